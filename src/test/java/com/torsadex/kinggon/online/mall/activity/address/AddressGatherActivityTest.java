/*
 * Covers AddressGatherActivity after signing in as demo and waiting for the region table to sync.
 * The save button checks the person, phone, area and detail fields in that order, each with its
 * own toast. Scrolling the province wheel refills the city and county wheels, and a province
 * without cities is refused. A new address also makes the round trip from the address manager,
 * whose result brings back the new card. The save button is throttled on RxJava's computation
 * scheduler, which is swapped for a TestScheduler before each test and restored after, so every
 * save advances that clock by hand.
 */
package com.torsadex.kinggon.online.mall.activity.address;

import static com.torsadex.kinggon.online.mall.activity.address.AddressTestSupport.card;
import static com.torsadex.kinggon.online.mall.activity.address.AddressTestSupport.serverAddresses;
import static com.torsadex.kinggon.online.mall.activity.address.AddressTestSupport.text;
import static com.torsadex.kinggon.online.mall.activity.address.AddressTestSupport.waitForCards;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torsadex.kinggon.online.mall.KinggonOnlineMallApplication;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.TestSupport;
import com.torsadex.scwsl.view.ScrollerNumberPicker;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** Adding an address, with the field checks and the province/city/county wheels. */
@RunWith(RobolectricTestRunner.class)
public class AddressGatherActivityTest {
    /** Time of the save button's one-second throttle (RxJava's computation scheduler). */
    private final TestScheduler throttleClock = new TestScheduler();

    @Before
    public void signInWithTheRegionsSynced() {
        // Every use of the computation scheduler now gets throttleClock, whose time moves only
        // when save() advances it.
        RxJavaHooks.setOnComputationScheduler(scheduler -> throttleClock);
        TestSupport.signIn("demo", "123456");
        // Fourteen rows is the full synced region set; the wheels read this table, so the
        // activities are built only after it is complete.
        TestSupport.waitUntil("the region sync", () -> {
            try (Cursor regions = TestSupport.startedApplication().execQuerySQL("SELECT * FROM ADMINISTRATIVE_REGION")) {
                return regions.getCount() == 14;
            }
        });
    }

    @After
    public void resetHooks() {
        // Restores the real schedulers so that the TestScheduler does not carry over into later
        // tests.
        RxJavaHooks.reset();
    }

    @Test
    public void eachEmptyFieldShowsItsOwnMessageAndNothingIsSaved() {
        AddressGatherActivity gather = Robolectric.buildActivity(AddressGatherActivity.class).setup().get();
        // All fields are empty, so the first check, the receipt person, is the one reported.
        save(gather);
        assertToast(gather, R.string.tab_my_receipt_address_add_receipt_person_not_null);
        type(gather, R.id.receipt_person_text_view, "王五");
        save(gather);
        assertToast(gather, R.string.tab_my_receipt_address_add_phone_not_null);
        type(gather, R.id.phone_text_view, "13700000003");
        save(gather);
        assertToast(gather, R.string.tab_my_receipt_address_add_local_area_not_null);
        // Opening the area picker and confirming its preselected wheels is what fills the area
        // field.
        gather.findViewById(R.id.local_area_layout).performClick();
        gather.findViewById(R.id.ok_text_view).performClick();
        save(gather);
        assertToast(gather, R.string.tab_my_receipt_address_add_detail_not_null);

        // Gives any request time to reach the server; the demo user still has only its two seeded
        // addresses.
        TestSupport.settle(300);
        assertFalse(gather.isFinishing());
        assertEquals(2, serverAddresses().size());
    }

    @Test
    public void theProvinceWheelRefillsCityAndCountyAndTheSavedAddressShowsInTheManager() {
        AddressManagerActivity manager = Robolectric.buildActivity(AddressManagerActivity.class).setup().get();
        waitForCards(manager, 2);
        // The add button starts the gather activity for a result; building it from that intent
        // lets its result go back to the manager below.
        manager.findViewById(R.id.address_add_text_view).performClick();
        ShadowActivity.IntentForResult add = shadowOf(manager).getNextStartedActivityForResult();
        AddressGatherActivity gather = Robolectric.buildActivity(AddressGatherActivity.class, add.intent).setup().get();

        gather.findViewById(R.id.local_area_layout).performClick();
        assertEquals("广东省广州市天河区", wheels(gather));
        // One row down moves to the next province, and the city and county wheels reset to that
        // province's first entries.
        scrollOneRow((ScrollerNumberPicker) gather.findViewById(R.id.province_number_picker_height));
        assertEquals("浙江省杭州市西湖区", wheels(gather));
        gather.findViewById(R.id.ok_text_view).performClick();
        assertEquals("浙江省杭州市西湖区", text(gather.getWindow().getDecorView(), R.id.local_area_text_view));

        type(gather, R.id.receipt_person_text_view, "王五");
        type(gather, R.id.phone_text_view, "13700000003");
        type(gather, R.id.detail_text_view, "文二路8号");
        save(gather);
        // The activity finishes only once the save has gone through.
        TestSupport.waitUntil("the saved address", gather::isFinishing);
        JsonObject saved = null;
        for (JsonElement address : serverAddresses()) {
            if ("王五".equals(address.getAsJsonObject().get("fcontact").getAsString())) {
                saved = address.getAsJsonObject();
            }
        }
        // The saved county is the one picked on the wheels, and a new address is not made the
        // default.
        assertEquals(330106, saved.getAsJsonObject("county").get("fid").getAsInt());
        assertEquals(0, saved.get("fdefault").getAsInt());

        // Hands the gather's result to the manager as the system would, after which the manager
        // lists a third card.
        shadowOf(manager).receiveResult(add.intent, shadowOf(gather).getResultCode(), shadowOf(gather).getResultIntent());
        waitForCards(manager, 3);
        // The card shows the region names and the detail run together.
        assertEquals("浙江省杭州市西湖区文二路8号", text(card(manager, saved.get("fid").getAsInt()), R.id.address_text_view));
    }

    @Test
    public void aProvinceWithoutCitiesLeavesTheAreaPickedBefore() {
        // A province row with no city rows under it; it is queued like all writable SQL, so the
        // count below is awaited.
        TestSupport.startedApplication().orderlyExecWritableSQL(new KinggonOnlineMallApplication.ExecSQLInfo(
                "INSERT INTO ADMINISTRATIVE_REGION (ROW_ID, FNAME, FTYPE, FSUB_ID, FBUSINESS) VALUES (?, ?, ?, ?, ?)",
                "810000", "香港特别行政区", "1", "0", "1"));
        TestSupport.waitUntil("a province without cities", () -> {
            try (Cursor regions = TestSupport.startedApplication().execQuerySQL("SELECT * FROM ADMINISTRATIVE_REGION")) {
                return regions.getCount() == 15;
            }
        });
        AddressGatherActivity gather = Robolectric.buildActivity(AddressGatherActivity.class).setup().get();
        gather.findViewById(R.id.local_area_layout).performClick();
        // Confirming the preselected area first leaves an earlier pick for the refused one to
        // keep.
        gather.findViewById(R.id.ok_text_view).performClick();
        gather.findViewById(R.id.local_area_layout).performClick();
        ScrollerNumberPicker provinces = (ScrollerNumberPicker) gather.findViewById(R.id.province_number_picker_height);
        scrollOneRow(provinces);
        // Two rows down lands on the inserted province; it has no cities, so the other two wheels
        // stay empty.
        scrollOneRow(provinces);
        assertEquals("香港特别行政区", wheels(gather));
        gather.findViewById(R.id.ok_text_view).performClick();
        // Confirming a province without cities is refused with this toast.
        assertToast(gather, R.string.tab_my_receipt_address_add_local_area_not_vaild);
        gather.findViewById(R.id.cancel_text_view).performClick();
        // Cancel keeps the area that was confirmed before.
        assertEquals("广东省广州市天河区", text(gather.getWindow().getDecorView(), R.id.local_area_text_view));

        type(gather, R.id.receipt_person_text_view, "王五");
        type(gather, R.id.phone_text_view, "13700000003");
        type(gather, R.id.detail_text_view, "体育东路1号");
        save(gather);
        TestSupport.waitUntil("the saved address", gather::isFinishing);
        // Index 2 is the third address, the one just saved after the two seeded ones.
        JsonObject saved = serverAddresses().get(2).getAsJsonObject();
        assertEquals(440000, saved.getAsJsonObject("province").get("fid").getAsInt());
        assertEquals(440106, saved.getAsJsonObject("county").get("fid").getAsInt());
    }

    private void save(Activity gather) {
        // Moving the clock a full second first puts each click outside the previous one's
        // one-second window, so repeated saves are not dropped.
        throttleClock.advanceTimeBy(1, TimeUnit.SECONDS);
        gather.findViewById(R.id.action_bar_right_text_view).performClick();
    }

    private static void assertToast(Activity activity, int message) {
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    private static String wheels(Activity gather) {
        return ((ScrollerNumberPicker) gather.findViewById(R.id.province_number_picker_height)).getSelectedText()
                + ((ScrollerNumberPicker) gather.findViewById(R.id.city_number_picker_height)).getSelectedText()
                + ((ScrollerNumberPicker) gather.findViewById(R.id.area_number_picker_height)).getSelectedText();
    }

    /** Drags the wheel up by one row, slowly, and lets it settle. */
    private static void scrollOneRow(ScrollerNumberPicker wheel) {
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        // One row is a fifth of the wheel's height; for a 500 px wheel the moves go to y minus 25,
        // 50, 75 and 100.
        float row = wheel.getHeight() / 5f;
        long down = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Quarter-row steps 100 ms apart keep the drag slow, and ACTION_UP comes at 500 ms, one
        // full row up.
        for (int step = 1; step <= 4; step++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 100, MotionEvent.ACTION_MOVE, x, y - row * step / 4, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, x, y - row, 0));
        // Runs the wheel's settling on the main looper for one second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
