/*
 * Robolectric tests of the home tab of TabMainActivity. startHome builds the activity from the
 * package's launch intent and idles the main looper past the first load's delay. rows counts the
 * rows of a SQLite table through the application, and hotGoods lists the hot goods card tags from
 * adapter position 3 on. One test loads from the server, checks that the carousel and product
 * types were cached, and stops the server to check that a second home shows the cache. It then
 * refreshes once the server is back. The other test draws the screen until all hot goods images
 * have loaded, then checks that no crash log was written.
 */
package com.torsadex.kinggon.online.mall.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonParser;
import com.jude.rollviewpager.RollPagerView;
import com.torsadex.kinggon.online.mall.KinggonOnlineMallApplication;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.StartApp;
import com.torsadex.kinggon.online.mall.TestSupport;
import com.torsadex.kinggon.online.mall.activity.goods.GoodsListActivity;
import com.torsadex.kinggon.online.mall.stub.MallApiServer;
import com.torsadex.scwsl.card.CardRecyclerView;
import com.torsadex.scwsl.card.CardRecyclerViewAdapter;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Home shows carousel, product types and hot goods, from the server and from SQLite. */
@RunWith(RobolectricTestRunner.class)
public class TabHomeFragmentTest {

    /** Starts the launcher's activity as the launcher does. */
    static TabMainActivity startHome() {
        Context app = KinggonOnlineMallApplication.getInstance();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Built with the launch intent, so the activity gets the same extras and flags as when the
        // app is started from the launcher.
        TabMainActivity activity = Robolectric.buildActivity(TabMainActivity.class, launch).setup().get();
        // the first load starts 100 ms after the cards are added
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    static int rows(String table) {
        // COUNT(*) returns one row, so moveToFirst followed by getInt(0) reads the count.
        // try-with-resources closes the cursor.
        try (Cursor cursor = ((KinggonOnlineMallApplication) KinggonOnlineMallApplication.getInstance())
                .execQuerySQL("SELECT COUNT(*) FROM " + table)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    static String hotGoods(CardRecyclerViewAdapter adapter) {
        StringBuilder tags = new StringBuilder();
        // Positions 0 to 2 hold the three fixed home cards, so hot goods start at index 3. Each
        // tag loses its TAG_BEST_HOT_GOODS_ prefix, so TAG_BEST_HOT_GOODS_101 gives 101, and the
        // fids are joined with spaces.
        for (int i = 3; i < adapter.getItemCount(); i++) {
            tags.append(String.valueOf(adapter.getCard(i).getTag()).replace("TAG_BEST_HOT_GOODS_", "")).append(' ');
        }
        return tags.toString().trim();
    }

    @Test
    public void homeLoadsFromServerCachesAndShowsCacheWhenServerIsDown() throws Exception {
        TestSupport.startedApplication();
        TabMainActivity activity = startHome();
        CardRecyclerView list = (CardRecyclerView) activity.findViewById(R.id.card_recycler_view);
        // More than 3 items means the hot goods have arrived after the three fixed cards.
        TestSupport.waitUntil("hot goods", () -> list.getAdapter().getItemCount() > 3);
        assertEquals("101 102 105 108 111 113 115 119 121 123", hotGoods(list.getAdapter()));
        RollPagerView carousel = (RollPagerView) activity.findViewById(R.id.roll_pager_view);
        // The roll pager's first child is its ViewPager, which should hold three carousel pages.
        TestSupport.waitUntil("the carousel", () -> ((ViewPager) carousel.getChildAt(0)).getAdapter().getCount() == 3);
        View types = activity.findViewById(R.id.product_type_roll_pager_view);
        TestSupport.waitUntil("product types", () -> StartApp.texts(types).containsAll(List.of("粮油", "乳品", "水果")));
        // Writing to SQLite can finish after the views show the data, so the cache is polled too.
        TestSupport.waitUntil("the cache", () -> rows("PRODUCT_CAROUSEL") == 3 && rows("PRODUCT_TYPE") == 3);

        MallApiServer.stop();
        try {
            // A second activity built while the server is down must fill the types and carousel
            // from the cache.
            TabMainActivity offline = startHome();
            CardRecyclerView offlineList = (CardRecyclerView) offline.findViewById(R.id.card_recycler_view);
            RollPagerView offlineCarousel = (RollPagerView) offline.findViewById(R.id.roll_pager_view);
            View offlineTypes = offline.findViewById(R.id.product_type_roll_pager_view);
            TestSupport.waitUntil("cached types", () -> StartApp.texts(offlineTypes).containsAll(List.of("粮油", "乳品", "水果")));
            assertEquals(3, ((ViewPager) offlineCarousel.getChildAt(0)).getAdapter().getCount());
            TestSupport.settle(300);
            // Hot goods come only from the server: after 300 ms the list still holds just the
            // three fixed cards.
            assertEquals(3, offlineList.getAdapter().getItemCount());

            TestSupport.startServer();
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) offline.findViewById(R.id.swipe_refresh_layout);
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            TestSupport.waitUntil("refreshed hot goods", () -> offlineList.getAdapter().getItemCount() > 3);
            // The refreshed list must match the first online load card for card.
            assertEquals(hotGoods(list.getAdapter()), hotGoods(offlineList.getAdapter()));

            // The left image on the first type page opens the goods list for product type fid 1.
            offlineTypes.findViewById(R.id.left_product_type_image_view).performClick();
            Intent started = shadowOf(offline).getNextStartedActivity();
            assertEquals(GoodsListActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(1, JsonParser.parseString(started.getStringExtra("product_type")).getAsJsonObject().get("fid").getAsInt());
        } finally {
            // Restarts the server whatever happened, so later tests find it running.
            TestSupport.startServer();
        }
    }

    static List<SimpleDraweeView> hotGoodsImages(ViewGroup list) {
        List<SimpleDraweeView> images = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Keeps only laid-out children with the hot item layout id, so images on other cards
            // are skipped.
            if (list.getChildAt(i).getId() == R.id.card_tab_home_hot_item_layout) {
                images.add((SimpleDraweeView) list.getChildAt(i).findViewById(R.id.image_view));
            }
        }
        return images;
    }

    /** Images are requested once a screen is drawn, as on a device; Fresco keeps their bytes in native memory. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void drawnHomeShowsHotGoodsImagesAndStaysOpen() {
        Context app = TestSupport.startedApplication();
        TabMainActivity activity = startHome();
        View screen = activity.getWindow().getDecorView();
        // The qualifiers give a 360×640 dp screen at xhdpi, which gives the decor view a nonzero
        // size for the bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.card_recycler_view);
        TestSupport.waitUntil("hot goods' images", () -> {
            // Each poll draws the whole screen again, which is what makes the drawee views request
            // their images.
            screen.draw(canvas);
            List<SimpleDraweeView> images = hotGoodsImages(list);
            // The wait ends only when at least one hot goods image view exists and every one of
            // them has an image.
            return !images.isEmpty() && images.stream().allMatch(image -> image.getHierarchy().hasImage());
        });
        File[] crashLogs = app.getExternalFilesDir("crash").listFiles();
        // A null listing of the external crash directory counts as no crash logs.
        assertEquals(0, crashLogs == null ? 0 : crashLogs.length);
        assertFalse(activity.isFinishing());
    }
}
