/*
 * Shows one product and lets the user add one unit of it to the basket. onCreate reads the
 * "goodsItem" extra. Without it, only the "uri" image is shown and the add button is hidden. With
 * it, the JSON becomes mGoodsItem, which is drawn at once and then refreshed by a
 * PRODUCT_INFO_BY_ID request; onCallback stores the reply in mGoodsItem and redraws. Tapping add
 * checks for a logged-in user. Without one it opens LoginActivity, and onActivityResult retries
 * the add after a successful login.
 */
package com.torsadex.kinggon.online.mall.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.torsadex.kinggon.online.mall.KinggonOnlineMallApplication;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.activity.BaseActivity;
import com.torsadex.kinggon.online.mall.activity.my.LoginActivity;
import com.torsadex.kinggon.online.mall.commons.ActivityStartResultCode;
import com.torsadex.kinggon.online.mall.commons.Constants;
import com.torsadex.kinggon.online.mall.http.ApiGateway;
import com.torsadex.kinggon.online.mall.http.ApiResult;
import com.torsadex.kinggon.online.mall.http.HttpService;
import com.torsadex.scwsl.common.ViewUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding.view.RxView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 商品信息：显示商品（图片、名称、规格、价格），按商品ID重新获取并显示；加入购物车，未登录时先登录。
 * 由首页轮播图打开时只有图片地址（uri），仅显示图片，不能加入购物车。
 */
public class GoodsInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 商品信息（fid, fname, fmodel, fsaleprice, fimgurl），轮播图打开时为null
     */
    private JsonObject mGoodsItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_info);

        // 优化点击
        mCompositeSubscription.add(RxView.clicks(ViewUtils.getView(this, R.id.action_bar_back))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(mBackPressedAction));
        // The listener is set in both branches. The banner branch hides the button because
        // addToBasket reads mGoodsItem, which stays null there.
        View addBasketButton = ViewUtils.getView(this, R.id.goods_add_basket_button);
        addBasketButton.setOnClickListener(this);

        String goodsItem = getIntent().getStringExtra("goodsItem");
        if (goodsItem == null) {
            // 轮播图：只有图片地址
            ViewUtils.hideView(addBasketButton);
            setDraweeController((SimpleDraweeView) ViewUtils.getView(this, R.id.goods_image_view), getIntent().getStringExtra("uri"));
        } else {
            // The extra is shown as-is until the refresh reply arrives, so the page is filled
            // before the network answers.
            mGoodsItem = Constants.APP_GSON.fromJson(goodsItem, JsonObject.class);
            showGoods();
            // 重新获取商品信息
            HashMap<String, Object> params = new HashMap<>(2);
            // The id is sent as a long under "productId"; the map holds only this one entry.
            params.put("productId", getAsLong(mGoodsItem.get("fid")));
            HttpService.requestApiGateway(ApiGateway.API.PRODUCT_INFO_BY_ID, params, this);
        }
    }

    /**
     * Only the LOGIN request and result code pair triggers the add; every result is still passed
     * on to the superclass afterwards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 登录完成后加入购物车
        if (ActivityStartResultCode.LOGIN.requestCode == requestCode && ActivityStartResultCode.LOGIN.resultCode == resultCode) {
            // This path is reached only after a login started from onClick, so addToBasket can
            // read the user's "fid" without checking it.
            addToBasket();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View clickView) {
        if (clickView.getId() == R.id.goods_add_basket_button) {
            KinggonOnlineMallApplication application = KinggonOnlineMallApplication.getInstance();
            LinkedHashMap loginUserInfo = application.getLoginUserInfo();
            // The user counts as logged in only when the map is non-null, not empty and has a
            // non-null "fid", which is the value addToBasket sends as userId.
            if (loginUserInfo != null && !loginUserInfo.isEmpty() && loginUserInfo.get("fid") != null) {
                addToBasket();
            } else {
                // 请先登录
                ViewUtils.makeText(this, R.string.message_please_login);
                // The login result comes back through onActivityResult, which then performs the
                // add.
                startActivityForResult(new Intent(this, LoginActivity.class), ActivityStartResultCode.LOGIN.requestCode);
            }
        }
    }

    @Override
    public void onCallback(ApiGateway.API requestApi, ApiResult apiResult) {
        // Checks run in order. A null result or message shows a generic error. Any basket reply
        // shows the server message whatever its code. Any other reply with a nonzero code shows
        // its message. Only a product reply with code 0 and data redraws. For example, a product
        // reply with code 3 shows its message and keeps the item already on screen.
        if (apiResult == null || apiResult.actionMessage == null) {
            ViewUtils.makeText(this, R.string.message_result_data_null);
        } else if (ApiGateway.API.PRODUCT_BASKET_ADD.equals(requestApi)
                || getAsInt(apiResult.actionMessage.get("code")) != 0) {
            // 加入购物车的结果及出错时，显示服务端的消息
            ViewUtils.makeText(this, getAsString(apiResult.actionMessage.get("message"), ""));
        } else if (ApiGateway.API.PRODUCT_INFO_BY_ID.equals(requestApi) && apiResult.data != null) {
            // The whole item is replaced, so fields missing from the reply are drawn with their
            // defaults: empty text and price 0.
            mGoodsItem = apiResult.data.getAsJsonObject();
            showGoods();
        }
    }

    /**
     * 显示商品信息
     */
    private void showGoods() {
        // Every field falls back to "" or 0 when absent, so a partial item still renders without
        // error.
        ViewUtils.setTextViewValue(ViewUtils.getView(this, R.id.goods_name_text_view), getAsString(mGoodsItem.get("fname"), ""));
        ViewUtils.setTextViewValue(ViewUtils.getView(this, R.id.goods_model_text_view),
                getString(R.string.tab_basket_goods_model, getAsString(mGoodsItem.get("fmodel"), "")));
        ViewUtils.setTextViewValue(ViewUtils.getView(this, R.id.sale_price_text_view),
                Constants.DF_MONEY.format(getAsDouble(mGoodsItem.get("fsaleprice"), 0D)));
        // The image address is built from "fimgurl" through Constants.getImageUrl, not used
        // directly.
        setDraweeController((SimpleDraweeView) ViewUtils.getView(this, R.id.goods_image_view),
                Constants.getImageUrl(getAsString(mGoodsItem.get("fimgurl"))));
    }

    /**
     * 加入购物车（1件）
     */
    private void addToBasket() {
        KinggonOnlineMallApplication application = KinggonOnlineMallApplication.getInstance();
        HashMap<String, Object> params = new HashMap<>(5);
        // userId is the raw "fid" value from the login info, while productId is converted to a
        // long.
        params.put("userId", application.getLoginUserInfo().get("fid"));
        params.put("productId", getAsLong(mGoodsItem.get("fid")));
        // The quantity is fixed at one unit per tap.
        params.put("productNum", 1);
        HttpService.requestApiGateway(ApiGateway.API.PRODUCT_BASKET_ADD, params, this);
    }
}
