/*
 * Robolectric tests that start GoodsInfoActivity with either a goodsItem JSON extra or a uri
 * extra, then check what the screen shows and what its add-to-basket button does. open starts the
 * application and builds the activity through setup. basket reads the basket lines back from the
 * server, so the assertions check server state and not just the screen. Server answers arrive
 * asynchronously, so each test polls with TestSupport.waitUntil before asserting.
 */
package com.torsadex.kinggon.online.mall.activity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.TestSupport;
import com.torsadex.kinggon.online.mall.activity.my.LoginActivity;
import com.torsadex.kinggon.online.mall.commons.ActivityStartResultCode;
import com.torsadex.kinggon.online.mall.http.ApiGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Goods info shows a product, refreshed by id, and adds it to the basket (login first when signed out). */
@RunWith(RobolectricTestRunner.class)
public class GoodsInfoActivityTest {

    /**
     * extra selects the kind of start: goodsItem carries product JSON, and uri carries an image
     * address.
     */
    private static GoodsInfoActivity open(String extra, String value) {
        TestSupport.startedApplication();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsInfoActivity.class).putExtra(extra, value);
        return Robolectric.buildActivity(GoodsInfoActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JsonArray basket() {
        // Queries the basket of user id 1 and returns the lines under the fcartInfos array of the
        // answer object.
        return TestSupport.call(ApiGateway.API.PRODUCT_BASKET_QUERY, "userId", 1).getAsJsonObject().getAsJsonArray("fcartInfos");
    }

    @Test
    public void showsTheServersProductAndAddsItToTheBasket() {
        TestSupport.signIn("demo", "123456");
        // the list's copy is stale: the screen shows the server's answer for the id
        GoodsInfoActivity activity = open("goodsItem", "{\"fid\":101,\"fname\":\"old\",\"fmodel\":\"1kg\",\"fsaleprice\":1.0,\"fimgurl\":\"x.png\"}");
        // When the name matches, the refresh by fid 101 has replaced the intent's stale fields.
        // The model and price then come from the same answer: the model is shown after a 规格：
        // prefix and the price as ¥39.90.
        TestSupport.waitUntil("the product by id", () -> text(activity, R.id.goods_name_text_view).equals("东北大米"));
        assertEquals("规格：5kg", text(activity, R.id.goods_model_text_view));
        assertEquals("¥39.90", text(activity, R.id.sale_price_text_view));

        // The user is signed in, so the click adds the product directly, and the server's 操作成功
        // toast confirms the add.
        activity.findViewById(R.id.goods_add_basket_button).performClick();
        TestSupport.waitUntil("the server's message", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray basket = basket();
        // One line with product 101 and quantity 1 shows that a single click makes one line of one
        // unit.
        assertEquals(1, basket.size());
        assertEquals(101, basket.get(0).getAsJsonObject().getAsJsonObject("product").get("fid").getAsInt());
        assertEquals(1, basket.get(0).getAsJsonObject().get("quantity").getAsInt());
    }

    @Test
    public void signedOutAddOpensLoginAndAddsAfterIt() {
        // No signIn happens here, so the add must go through login. The fid alone is enough
        // because the screen refreshes the product by its id.
        GoodsInfoActivity activity = open("goodsItem", "{\"fid\":102}");
        activity.findViewById(R.id.goods_add_basket_button).performClick();
        // Login is started for a result, which lets the activity resume the add when login
        // returns.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(ActivityStartResultCode.LOGIN.requestCode, login.requestCode);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        TestSupport.signIn("demo", "123456");
        // Signing in before delivering the result mirrors a successful login. The LOGIN result
        // code then leads the activity to add fid 102, which the server's basket confirms.
        shadowOf(activity).receiveResult(login.intent, ActivityStartResultCode.LOGIN.resultCode, null);
        TestSupport.waitUntil("the server's message", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray basket = basket();
        assertEquals(1, basket.size());
        assertEquals(102, basket.get(0).getAsJsonObject().getAsJsonObject("product").get("fid").getAsInt());
    }

    @Test
    public void carouselImageHasNoAddButton() {
        // With a uri extra the screen shows only an image: the add button is GONE and the drawee
        // view has a controller set for that address.
        GoodsInfoActivity activity = open("uri", "http://127.0.0.1:18090/images/carousel-1.png");
        assertEquals(View.GONE, activity.findViewById(R.id.goods_add_basket_button).getVisibility());
        assertTrue(((SimpleDraweeView) activity.findViewById(R.id.goods_image_view)).hasController());
    }
}
