/*
 * Builds and submits an order from items chosen in the basket. onCreate parses the
 * "orderProductList" extra and draws one row per item. It copies only fid and quantity into
 * mOrderProductList, which is the product data sent to the server. It then requests the default
 * address and the order total. onCallback routes replies by API. The default address and an
 * address picked in AddressSelectActivity both pass through showAddress, which sets mAddressId.
 * Submitting needs mAddressId; it sends ORDER_ADD and, on success, returns the new order's fid as
 * "orderId" and finishes.
 */
package com.torsadex.kinggon.online.mall.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.torsadex.kinggon.online.mall.KinggonOnlineMallApplication;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.activity.BaseActivity;
import com.torsadex.kinggon.online.mall.activity.address.AddressSelectActivity;
import com.torsadex.kinggon.online.mall.commons.ActivityStartResultCode;
import com.torsadex.kinggon.online.mall.commons.Constants;
import com.torsadex.kinggon.online.mall.http.ApiGateway;
import com.torsadex.kinggon.online.mall.http.ApiResult;
import com.torsadex.kinggon.online.mall.http.HttpService;
import com.torsadex.scwsl.common.ViewUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding.view.RxView;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * 我的订单 添加：列出购物车中选择的商品，收货地址（默认地址，可另选），合计金额，提交订单。
 * 提交成功后以{@link ActivityStartResultCode#MY_ORDER_ADD}返回，附带订单ID（orderId）。
 */
public class MyOrderAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 订单商品：[{fid, quantity}]
     */
    private final JsonArray mOrderProductList = new JsonArray();

    /**
     * 收货地址ID，未选择时为null
     */
    private String mAddressId;

    /**
     * Needs a logged-in user with a "fid", because getLoginUserId is called without a check.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_add);

        // 优化点击
        mCompositeSubscription.add(RxView.clicks(ViewUtils.getView(this, R.id.action_bar_back))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(mBackPressedAction));
        ViewUtils.getView(this, R.id.address_layout).setOnClickListener(this);
        ViewUtils.getView(this, R.id.submit_order_button).setOnClickListener(this);

        // 购物车选择的商品，每项带购买数量 quantity
        JsonArray goodsArray = Constants.APP_GSON.fromJson(getIntent().getStringExtra("orderProductList"), JsonArray.class);
        // Rows are added to this layout in the same order as the extra's array.
        LinearLayout goodsListLayout = ViewUtils.getView(this, R.id.order_item_goods_list_layout);
        // Each entry yields both a request entry and a display row. Price, name, model and image
        // are for display only; the total comes from the server.
        for (int i = 0, size = goodsArray.size(); i < size; i++) {
            JsonObject productItem = goodsArray.get(i).getAsJsonObject();
            JsonObject orderProduct = new JsonObject();
            // fid is copied as the original JSON element, while quantity is re-added as an int
            // through getAsInt.
            orderProduct.add("fid", productItem.get("fid"));
            orderProduct.addProperty("quantity", getAsInt(productItem.get("quantity")));
            mOrderProductList.add(orderProduct);

            View goodsItemLayout = View.inflate(this, R.layout.part_my_order_item_product_item, null);
            // The formatted sale price and the quantity are the two format arguments of the row's
            // amount text.
            ViewUtils.setTextViewValue(goodsItemLayout, R.id.amount_text_view, getString(R.string.tab_my_order_goods_price_amount
                    , Constants.DF_MONEY.format(getAsDouble(productItem.get("fsaleprice"))), getAsInt(productItem.get("quantity"))));
            ViewUtils.setTextViewValue(goodsItemLayout, R.id.goods_name_text_view, getAsString(productItem.get("fname")));
            ViewUtils.setTextViewValue(goodsItemLayout, R.id.spec_text_view
                    , getString(R.string.tab_my_order_goods_model, getAsString(productItem.get("fmodel"))));
            setDraweeController((SimpleDraweeView) ViewUtils.getView(goodsItemLayout, R.id.goods_image_view)
                    , Constants.getImageUrl(getAsString(productItem.get("fimgurl"))));
            goodsListLayout.addView(goodsItemLayout);
        }

        // The address request gets its own map holding only userId.
        HashMap<String, Object> params = new HashMap<>(3);
        params.put("userId", getLoginUserId());
        // 默认收货地址
        HttpService.requestApiGateway(ApiGateway.API.USER_ADDRESS_GET_DEFAULT, params, this);
        // A new map is made for the total request, which also carries the product list.
        params = new HashMap<>(3);
        params.put("userId", getLoginUserId());
        params.put("orderProductList", mOrderProductList);
        // 合计金额
        HttpService.requestApiGateway(ApiGateway.API.ORDER_SALE_PRICE, params, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 选择了其他收货地址
        if (ActivityStartResultCode.MY_ADDRESS_SELECT.requestCode == requestCode
                && ActivityStartResultCode.MY_ADDRESS_SELECT.resultCode == resultCode && data != null) {
            // Only a returned "addressInfo" with a matching request and result code replaces the
            // shown address and mAddressId.
            showAddress(Constants.APP_GSON.fromJson(data.getStringExtra("addressInfo"), JsonObject.class));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View clickView) {
        int viewId = clickView.getId();
        if (viewId == R.id.address_layout) {
            // The picked address comes back through onActivityResult.
            startActivityForResult(new Intent(this, AddressSelectActivity.class), ActivityStartResultCode.MY_ADDRESS_SELECT.requestCode);
        } else if (viewId == R.id.submit_order_button) {
            // mAddressId is set only in showAddress, so submission is blocked until a default or
            // picked address has been shown.
            if (TextUtils.isEmpty(mAddressId)) {
                ViewUtils.makeText(this, R.string.distribution_mode_deliver_to_door_please_choose);
            } else {
                HashMap<String, Object> params = new HashMap<>(5);
                params.put("userId", getLoginUserId());
                params.put("addressId", mAddressId);
                params.put("orderProductList", mOrderProductList);
                // The same product list that priced the total is submitted, so the order matches
                // the shown sum.
                HttpService.requestApiGateway(ApiGateway.API.ORDER_ADD, params, this);
            }
        }
    }

    @Override
    public void onCallback(ApiGateway.API requestApi, ApiResult apiResult) {
        // Checks run in order. A null result or message shows a generic error. A nonzero code
        // shows the server message, read without a default. A zero code with null data does
        // nothing, which covers a user with no default address. Only then is the reply routed by
        // API.
        if (apiResult == null || apiResult.actionMessage == null) {
            ViewUtils.makeText(this, R.string.message_result_data_null);
        } else if (getAsInt(apiResult.actionMessage.get("code")) != 0) {
            ViewUtils.makeText(this, apiResult.actionMessage.getAsJsonPrimitive("message").getAsString());
        } else if (apiResult.data == null) {
            // 没有默认地址时，等待选择地址
        } else if (ApiGateway.API.USER_ADDRESS_GET_DEFAULT.equals(requestApi)) {
            // The default address sets mAddressId and so enables submission.
            showAddress(apiResult.data.getAsJsonObject());
        } else if (ApiGateway.API.ORDER_SALE_PRICE.equals(requestApi)) {
            // The total shown is the server's "famount", not a sum of the rows.
            ViewUtils.setTextViewValue(ViewUtils.getView(this, R.id.order_total_text_view)
                    , Constants.DF_MONEY.format(getAsDouble(apiResult.data.getAsJsonObject().get("famount"))));
        } else if (ApiGateway.API.ORDER_ADD.equals(requestApi)) {
            ViewUtils.makeText(this, R.string.message_operation_success);
            // The caller receives MY_ORDER_ADD with the new order's "fid" as "orderId".
            setResult(ActivityStartResultCode.MY_ORDER_ADD.resultCode, new Intent()
                    .putExtra("orderId", getAsString(apiResult.data.getAsJsonObject().get("fid"))));
            finish();
        }
    }

    /**
     * 显示收货地址
     *
     * @param address {fid, fcontact, fmobile, fadress, province{fname}, region{fname}, county{fname}}
     */
    private void showAddress(JsonObject address) {
        // mAddressId is set before any view is filled. The address must contain "province",
        // "region" and "county" objects, because their names are read without a null check.
        mAddressId = getAsString(address.get("fid"));
        // Parts are joined with no separator: province, region, county, then the street field
        // "fadress". For example, "A", "B", "C" and "D" give "ABCD", and a missing name adds "".
        StringBuilder addressInfo = new StringBuilder(100);
        addressInfo.append(getAsString(address.getAsJsonObject("province").get("fname"), ""));
        addressInfo.append(getAsString(address.getAsJsonObject("region").get("fname"), ""));
        addressInfo.append(getAsString(address.getAsJsonObject("county").get("fname"), ""));
        addressInfo.append(getAsString(address.get("fadress"), ""));
        ViewUtils.setTextViewValue(ViewUtils.getView(this, R.id.address_person_text_view)
                , getString(R.string.tab_my_order_add_address_contact, getAsString(address.get("fcontact"), "")));
        ViewUtils.setTextViewValue(ViewUtils.getView(this, R.id.address_phone_text_view), getAsString(address.get("fmobile")));
        ViewUtils.setTextViewValue(ViewUtils.getView(this, R.id.address_text_view)
                , getString(R.string.tab_my_order_add_address_info, addressInfo));
    }

    /**
     * 登录用户ID
     */
    private String getLoginUserId() {
        KinggonOnlineMallApplication application = KinggonOnlineMallApplication.getInstance();
        // Assumes login info with a non-null "fid"; its value is converted with toString.
        return application.getLoginUserInfo().get("fid").toString();
    }
}
