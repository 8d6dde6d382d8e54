/*
 * Loads one order's details from the API gateway, fills the detail screen with them and lets the
 * user cancel the order. onCreate takes orderId from the launching intent, keeps it in mOrderId
 * and sends an ORDER_DETAIL request with this activity as the callback. onCallback finishes the
 * screen when the result is missing or its code is non-zero, renders the detail for ORDER_DETAIL,
 * or sets RESULT_OK and finishes for ORDER_CANCEL. Tapping the cancel view opens a confirm dialog
 * whose positive button sends ORDER_CANCEL with mOrderId and the logged-in user's fid. onError
 * finishes the screen whichever request failed.
 */
package com.torsadex.kinggon.online.mall.activity.order;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsadex.kinggon.online.mall.KinggonOnlineMallApplication;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.activity.BaseActivity;
import com.torsadex.kinggon.online.mall.commons.Constants;
import com.torsadex.kinggon.online.mall.http.ApiGateway;
import com.torsadex.kinggon.online.mall.http.ApiResult;
import com.torsadex.kinggon.online.mall.http.HttpService;
import com.torsadex.scwsl.common.ViewUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding.view.RxView;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * 我的订单 查看详情
 */
public class MyOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shown or hidden from the server's canCancel flag, and matched by identity in onClick.
     */
    private TextView mCancelOrderTextView;
    /**
     * Set once in onCreate and read again by the cancel request; it is null if the intent carries
     * no orderId extra.
     */
    private String mOrderId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_order_detail);

        mCancelOrderTextView = ViewUtils.getView(this, R.id.cancel_order_text_view);
        mCancelOrderTextView.setOnClickListener(this);

        // 优化点击
        mCompositeSubscription.add(RxView.clicks(ViewUtils.getView(this, R.id.action_bar_back))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(mBackPressedAction));

        HashMap<String, Object> params = new HashMap<>(2);
        // The assignment inside the put both stores the id for the later cancel request and sends
        // it as the request parameter.
        params.put("orderId", (mOrderId = getIntent().getStringExtra("orderId")));
        // The response comes back to this activity's onCallback, or to onError on failure.
        HttpService.requestApiGateway(ApiGateway.API.ORDER_DETAIL, params, this);
    }

    @Override
    public void onError(ApiGateway.API requestApi, Throwable error) {
        // Any failure closes the screen, including a failed ORDER_CANCEL request.
        finish();
    }

    @Override
    public void onCallback(ApiGateway.API requestApi, ApiResult apiResult) {
        // Checks run in this order: missing result or actionMessage, then a non-zero code, then
        // handling for the specific API, so the API branches only see results whose code is 0.
        if (apiResult == null || apiResult.actionMessage == null) {
            ViewUtils.makeText(this, R.string.message_result_data_null);
            finish();
        } else if (getAsInt(apiResult.actionMessage.get("code")) != 0) {
            ViewUtils.makeText(this, apiResult.actionMessage
                    .getAsJsonPrimitive("message").getAsString());
            finish();
        } else if (ApiGateway.API.ORDER_DETAIL.equals(requestApi)) {
            if (apiResult.data == null) {
                ViewUtils.makeText(this, R.string.message_result_data_null);
                finish();
            } else {
                JsonObject orderItem = apiResult.data.getAsJsonObject();

                // fdate is read as a long and passed to DateFormat.format(CharSequence, long),
                // which takes milliseconds since the epoch.
                CharSequence datetime = DateFormat.format(Constants.DF_YYYY_MM_DD, getAsLong(orderItem.get("fdate")));
                ViewUtils.setTextViewValue(ViewUtils.getView(this, R.id.order_date_text_view)
                        , getString(R.string.tab_my_order_detail_datetime, datetime));

                datetime = DateFormat.format(Constants.DF_YYYY_MM_DD, getAsLong(orderItem.get("fdeliverDate")));
                ViewUtils.setTextViewValue(ViewUtils.getView(this, R.id.order_deliver_date_text_view)
                        , getString(R.string.tab_my_order_detail_deliver_datetime, datetime));

                // Values that go into a string template pass "" as getAsString's second argument,
                // while plain text values use the one-argument form.
                ViewUtils.setTextViewValue(ViewUtils.getView(this, R.id.order_no_text_view)
                        , getString(R.string.tab_my_order_detail_no, getAsString(orderItem.get("fbillNo"), "")));

                ViewUtils.setTextViewValue(ViewUtils.getView(this, R.id.deliver_type_text_view)
                        , getAsString(orderItem.get("deliverType")));

                ViewUtils.setTextViewValue(ViewUtils.getView(this, R.id.order_total_text_view), Constants.DF_MONEY
                        .format(getAsDouble(orderItem.get("famount"))));

                // The delivery-type flag is read from "fdelivertype", a separate key from
                // "deliverType" shown above. Value 1 uses the store-pickup address template and
                // the raw contact; any other value uses the address-info and contact templates.
                if (getAsInt(orderItem.get("fdelivertype")) == 1) {

                    ViewUtils.setTextViewValue(ViewUtils.getView(this, R.id.address_phone_text_view)
                            , getAsString(orderItem.get("ftelephone")));

                    ViewUtils.setTextViewValue(ViewUtils.getView(this, R.id.address_text_view)
                            , getString(R.string.tab_my_order_add_stores_picked_address
                                    , getAsString(orderItem.get("fdeliverAdd"), "")));

                    ViewUtils.setTextViewValue(ViewUtils.getView(this, R.id.address_person_text_view)
                            , getAsString(orderItem.get("fcontact")));
                } else {

                    ViewUtils.setTextViewValue(ViewUtils.getView(this, R.id.address_phone_text_view)
                            , getAsString(orderItem.get("ftelephone")));

                    ViewUtils.setTextViewValue(ViewUtils.getView(this, R.id.address_text_view)
                            , getString(R.string.tab_my_order_add_address_info
                                    , getAsString(orderItem.get("fdeliverAdd"), "")));

                    ViewUtils.setTextViewValue(ViewUtils.getView(this, R.id.address_person_text_view)
                            , getString(R.string.tab_my_order_add_address_contact
                                    , getAsString(orderItem.get("fcontact"), "")));
                }

                ViewUtils.setTextViewValue(ViewUtils.getView(this, R.id.order_state_text_view)
                        , getString(R.string.tab_my_order_detail_state, getAsString(orderItem.get("fstatusDes"), "")));

                // Only a canCancel value of exactly 1 shows the cancel view; any other value hides
                // it.
                if (getAsInt(orderItem.get("canCancel")) == 1) {
                    ViewUtils.showView(mCancelOrderTextView);
                } else {
                    ViewUtils.hideView(mCancelOrderTextView);
                }

                JsonArray appOrderList = orderItem.getAsJsonArray("appOrderList");
                if (appOrderList.size() > 0) {

                    LinearLayout goodsListLayout = ViewUtils.getView(this, R.id.order_item_goods_list_layout);

                    // Clears rows from an earlier render, so a repeated ORDER_DETAIL callback does
                    // not duplicate the product list.
                    if (goodsListLayout.getChildCount() > 0) {
                        goodsListLayout.removeAllViews();
                    }

                    JsonObject orderEntryItem = null;
                    JsonObject productItem = null;
                    // For each entry, the quantity comes from the entry itself, while price, name,
                    // model and image come from its nested "product" object.
                    for (int i = 0, size = appOrderList.size(); i < size; i++) {

                        orderEntryItem = appOrderList.get(i).getAsJsonObject();
                        productItem = orderEntryItem.getAsJsonObject("product");

                        LinearLayout goodsItemLayout = (LinearLayout) View.inflate(this
                                , R.layout.part_my_order_item_product_item, null);

                        // The template receives two arguments: the sale price formatted with
                        // DF_MONEY and fqty as an int.
                        String amountInfo = getString(R.string.tab_my_order_goods_price_amount
                                , Constants.DF_MONEY.format(getAsDouble(productItem.get("fsaleprice")))
                                , getAsInt(orderEntryItem.get("fqty")));

                        ViewUtils.setTextViewValue(goodsItemLayout, R.id.amount_text_view, amountInfo);
                        ViewUtils.setTextViewValue(goodsItemLayout, R.id.goods_name_text_view
                                , getAsString(productItem.get("fname")));
                        ViewUtils.setTextViewValue(goodsItemLayout, R.id.spec_text_view
                                , getString(R.string.tab_my_order_goods_model, getAsString(productItem.get("fmodel"))));

                        SimpleDraweeView goodsItemDraweeView = ViewUtils.getView(goodsItemLayout, R.id.goods_image_view);
                        // The image address is built by passing fimgurl through
                        // Constants.getImageUrl. Progressive rendering lets Fresco draw
                        // progressive JPEG scans as they arrive.
                        ImageRequest request = ImageRequestBuilder
                                .newBuilderWithSource(Uri.parse(Constants.getImageUrl(getAsString(productItem.get("fimgurl")))))
                                .setProgressiveRenderingEnabled(true)
                                .build();
                        DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setImageRequest(request)
                                .setAutoPlayAnimations(true)
                                .setOldController(goodsItemDraweeView.getController())
                                .build();
                        goodsItemDraweeView.setController(controller);

                        goodsListLayout.addView(goodsItemLayout);

                        // A white spacer of divider_height_big is added after every product,
                        // including the last.
                        View emptyView = new View(this);
                        emptyView.setBackgroundResource(R.color.colorWhite);
                        // getDimension returns pixels as a float, and the cast truncates it to the
                        // spacer's int height.
                        goodsListLayout.addView(emptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                                , (int) getResources().getDimension(R.dimen.divider_height_big)));

                    }
                }
            }
        } else if (ApiGateway.API.ORDER_CANCEL.equals(requestApi)) {

            // RESULT_OK is set before finishing, so an activity that started this one for a result
            // can see that the cancel succeeded.
            ViewUtils.makeText(this, R.string.message_operation_success);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View clickView) {

        // Compared by reference, since only the cancel view has this activity as its click
        // listener.
        if (mCancelOrderTextView == clickView) {

            showConfirmDialog(this, R.string.tab_my_order_detail_prompt_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    KinggonOnlineMallApplication application = KinggonOnlineMallApplication.getInstance();

                    HashMap<String, Object> params = new HashMap<>(3);
                    params.put("orderId", mOrderId);
                    // Relies on the login user info holding "fid"; toString turns the stored value
                    // into the request string.
                    params.put("userId", application.getLoginUserInfo().get("fid").toString());
                    HttpService.requestApiGateway(ApiGateway.API.ORDER_CANCEL, params, MyOrderDetailActivity.this);
                    // The dialog is dismissed right after the request is sent, and the outcome
                    // arrives later in onCallback or onError.
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }
}
