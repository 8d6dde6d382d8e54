/*
 * Shows the logged-in user's shopping basket as a list of cards, with a bottom bar holding a
 * select-all toggle, the total for checked goods and a settle or remove button. The basket arrives
 * as a JSON array from a query request, and each basket card stores its index into that array.
 * Clicks, quantity edits and totals all read and write that same array's "checked" and "quantity"
 * fields. Server replies for the query, delete, modify and hot-product requests all come back
 * through one callback that branches on the request type. Whether the bar settles or removes is
 * decided by the action-bar label, which switches between the edit and complete strings, and an
 * empty basket is replaced by an empty card followed by hot products.
 */
package com.torsadex.kinggon.online.mall.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsadex.kinggon.online.mall.KinggonOnlineMallApplication;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.activity.BaseActivity;
import com.torsadex.kinggon.online.mall.activity.goods.GoodsInfoActivity;
import com.torsadex.kinggon.online.mall.activity.my.LoginActivity;
import com.torsadex.kinggon.online.mall.activity.order.MyOrderAddActivity;
import com.torsadex.kinggon.online.mall.activity.order.MyOrderDetailActivity;
import com.torsadex.kinggon.online.mall.commons.ActivityStartResultCode;
import com.torsadex.kinggon.online.mall.commons.Constants;
import com.torsadex.kinggon.online.mall.http.ApiGateway;
import com.torsadex.kinggon.online.mall.http.ApiResult;
import com.torsadex.kinggon.online.mall.http.HttpService;
import com.torsadex.scwsl.card.Card;
import com.torsadex.scwsl.card.CardLayout;
import com.torsadex.scwsl.card.CardRecyclerView;
import com.torsadex.scwsl.card.CardRecyclerViewAdapter;
import com.torsadex.scwsl.card.action.ViewClickAction;
import com.torsadex.scwsl.card.provider.CardProvider;
import com.torsadex.scwsl.card.simple.impl.SimpleCardProvider;
import com.torsadex.scwsl.common.NumberUtils;
import com.torsadex.scwsl.common.ViewUtils;
import com.torsadex.scwsl.common.recycler.RecycleViewDivider;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewAfterTextChangeEvent;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 购物车
 */
public class TabBasketFragment extends Fragment implements View.OnClickListener, CardProvider.OnRenderViewAdapter<SimpleCardProvider>,
        HttpService.ApiGatewayCallback, Action1<TextViewAfterTextChangeEvent> {
    /**
     * 商品信息展示对象
     */
    private CardRecyclerView mCardRecyclerView;
    /**
     * 标题标签
     */
    private AppCompatTextView mActionBarTitleTextView;
    /**
     * 右侧标签 - 购物车编辑
     */
    private AppCompatTextView mActionBarRightTextView;
    /**
     * 一键全选（一键全选/取消）标签
     */
    private TextView mChooseAllTextView;
    /**
     * 一键全选（一键全选/取消）图标
     */
    private ImageView mChooseAllImageView;
    /**
     * 结算（删除）布局
     */
    private LinearLayout mBasketHandleLayout;
    /**
     * 一键全选标示，true（全选）/false（取消全选）
     */
    private boolean mAllChoose = Boolean.FALSE;
    /**
     * true（编辑模式）/false（非编辑模式）
     */
    private boolean mEditModel = Boolean.FALSE;
    /**
     * 购物车商品
     */
    private JsonArray mBasketArray;
    /**
     * 最热商品、热门商品标签
     */
    private final String TAG_BEST_HOT_GOODS = "TAG_BEST_HOT_GOODS_";
    /**
     * 购物车商品选择点击事件
     */
    private ViewClickAction mChooseClickAction;
    /**
     * 购物车商品标签
     */
    private final String TAG_BASKET_CARD_ITEM = "TAG_BASKET_CARD_ITEM_";
    /**
     * 购物车空布局标签
     */
    private final String TAG_BASKET_CARD_EMPTY = "TAG_BASKET_CARD_EMPTY";
    /**
     * 商品数量输入监听的订阅集合
     */
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * 推荐商品标签
     */
    private final String TAG_FEATURED_PRODUCTS_ITEM = "TAG_FEATURED_PRODUCTS_ITEM_";

    /**
     * Only looks up views and wires the two select-all views; data loading waits for
     * onActivityCreated, which needs these references already set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View coreView = inflater.inflate(R.layout.fragment_tab_basket, container, false);
        mCardRecyclerView = ViewUtils.getView(coreView, R.id.card_recycler_view);
        mBasketHandleLayout = ViewUtils.getView(coreView, R.id.basket_handle_layout);
        mActionBarTitleTextView = ViewUtils.getView(coreView, R.id.action_bar_title_text_view);
        mActionBarRightTextView = ViewUtils.getView(coreView, R.id.action_bar_right_text_view);
        mChooseAllTextView = ViewUtils.getView(coreView, R.id.choose_all_text_view);
        mChooseAllImageView = ViewUtils.getView(coreView, R.id.choose_all_image_view);
        // Both the label and the icon lead to the same branch of onClick, so tapping either one
        // toggles select-all.
        mChooseAllTextView.setOnClickListener(this);
        mChooseAllImageView.setOnClickListener(this);
        return coreView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActionBarRightTextView.setOnClickListener(this);
        // Starts the bar at a zero total and a zero count, so it reads consistently before the
        // basket arrives.
        ViewUtils.setTextViewValue(mBasketHandleLayout, R.id.right_text_view, Constants.DF_MONEY.format(0D));
        ViewUtils.setTextViewValue(mBasketHandleLayout, R.id.settlement_button, getString(R.string.settlement, 0)).setOnClickListener(this);
        Activity activity = getActivity();
        // 检测是否已经登录
        KinggonOnlineMallApplication application = KinggonOnlineMallApplication.getInstance();
        LinkedHashMap loginUserInfo = application.getLoginUserInfo();
        // A user counts as logged in only when the stored info map is non-empty and has a "fid"
        // entry; that value is the user id sent with the basket requests.
        if (loginUserInfo != null && !loginUserInfo.isEmpty() && loginUserInfo.get("fid") != null) {
            this.queryBasketContentInfo();
            ViewUtils.setTextViewValue(mActionBarRightTextView, R.string.edit);
            RecycleViewDivider recycleViewDivider;
            // API 23 and later use the theme-aware color overload; older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                recycleViewDivider = new RecycleViewDivider(activity, LinearLayoutManager.VERTICAL,
                        (int) getResources().getDimension(R.dimen.card_spacing),
                        getResources().getColorStateList(R.color.colorCardDivisionBackground, activity.getTheme()).getDefaultColor());
            } else {
                recycleViewDivider = new RecycleViewDivider(activity, LinearLayoutManager.VERTICAL,
                        (int) getResources().getDimension(R.dimen.card_spacing),
                        getResources().getColorStateList(R.color.colorCardDivisionBackground).getDefaultColor());
            }
            // 设置分割线
            mCardRecyclerView.addItemDecoration(recycleViewDivider);
        } else {
            // 请先登录
            ViewUtils.makeText(activity, getString(R.string.message_please_login));
            // 跳转至登录页面
            startActivityForResult(new Intent(activity, LoginActivity.class), ActivityStartResultCode.LOGIN.requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and the result code must match; any other pair falls through to
        // the superclass without loading anything here.
        if (ActivityStartResultCode.LOGIN.requestCode == requestCode && ActivityStartResultCode.LOGIN.resultCode == resultCode) {
            // 登录完成
            this.queryBasketContentInfo();
        } else if (ActivityStartResultCode.MY_ORDER_ADD.requestCode == requestCode && ActivityStartResultCode.MY_ORDER_ADD.resultCode == resultCode) {
            // 订单创建完成，删除购物车中的商品
            deleteChooseProduct();
            // 直接跳转至订单详情
            startActivityForResult(new Intent(getActivity(), MyOrderDetailActivity.class).putExtras(data), ActivityStartResultCode.MY_ORDER_DETAIL.requestCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 购物车商品数量更改
     *
     * @param textViewAfterTextChangeEvent 购物车商品数量更改事件
     */
    @Override
    public void call(TextViewAfterTextChangeEvent textViewAfterTextChangeEvent) {
        // The position tag was set in onRenderView and indexes mBasketArray, so the event maps
        // back to its basket entry.
        EditText buyNumberEditText = (EditText) textViewAfterTextChangeEvent.view();
        int position = (int) buyNumberEditText.getTag(R.id.tag_view_data);
        JsonObject basketItem = mBasketArray.get(position).getAsJsonObject();
        CharSequence value = buyNumberEditText.getText();
        // Empty text is read as 0, and any value of 0 or below becomes 1, so the quantity sent is
        // at least 1; for example, clearing the field sends 1.
        if (TextUtils.isEmpty(value)) {
            value = "0";
        }
        Integer buyNumber = NumberUtils.createInteger(value.toString());
        if (buyNumber <= 0) {
            buyNumber = 1;
        }
        // Nothing is sent when the number equals the stored quantity; this also covers the text
        // that onRenderView writes on each bind, which echoes back through the listener.
        if (!buyNumber.equals(BaseActivity.getAsInt(basketItem.get("quantity")))) {
            // The local quantity is written before the request, and onCallback has no branch for
            // the modify reply, so the local change is kept whatever the reply says.
            basketItem.addProperty("quantity", buyNumber);
            JsonObject goodsInfo = basketItem.getAsJsonObject("product");
            // 登录用户信息
            KinggonOnlineMallApplication application = KinggonOnlineMallApplication.getInstance();
            LinkedHashMap loginUserInfo = application.getLoginUserInfo();
            HashMap<String, Object> params = new HashMap<>(5);
            params.put("productNum", buyNumber);
            params.put("userId", loginUserInfo.get("fid"));
            params.put("productId", BaseActivity.getAsLong(goodsInfo.get("fid")));
            HttpService.requestApiGateway(ApiGateway.API.PRODUCT_BASKET_MODIFY, params, this);
            // The new quantity counts in the total; in edit mode the total is hidden.
            if (TextUtils.equals(getString(R.string.edit), mActionBarRightTextView.getText())) {
                this.setBasketHandleInfo();
            }
        }
    }

    @Override
    public void onClick(View clickView) {
        // The action-bar label toggles the mode. Every switch clears all checks and resets the
        // total to zero, so a selection made for settling does not carry over into removing, or
        // the other way round.
        if (clickView == mActionBarRightTextView) {
            mAllChoose = Boolean.FALSE;
            this.setAllChooseStatus(mAllChoose);
            ViewUtils.setTextViewValue(this.mBasketHandleLayout, R.id.right_text_view, Constants.DF_MONEY.format(0));
            // A label reading edit means normal mode is being left: the label becomes complete,
            // the total is hidden and the button reads remove.
            if (TextUtils.equals(getString(R.string.edit), mActionBarRightTextView.getText())) {
                mEditModel = Boolean.TRUE;
                ViewUtils.setTextViewValue(mActionBarRightTextView, getString(R.string.complete));
                ViewUtils.getView(this.mBasketHandleLayout, R.id.total_layout).setVisibility(View.INVISIBLE);
                ViewUtils.setTextViewValue(this.mBasketHandleLayout, R.id.settlement_button, getString(R.string.remove));
            } else {
                mEditModel = Boolean.FALSE;
                // Leaving edit mode recomputes the bar from the now-cleared flags, which sets the
                // count back to zero.
                this.setBasketHandleInfo();
                ViewUtils.showView(this.mBasketHandleLayout, R.id.total_layout);
                ViewUtils.setTextViewValue(mActionBarRightTextView, getString(R.string.edit));
            }
        } else {
            int viewId = clickView.getId();
            if (viewId == R.id.settlement_button) {
                // In normal mode the button settles. Each checked entry's product object gets its
                // quantity as a string, and the collected products go to the order screen as JSON
                // text.
                if (TextUtils.equals(getString(R.string.edit), mActionBarRightTextView.getText())) {
                    JsonObject basketItem;
                    JsonObject goodsInfo;
                    JsonArray purchaseGoodsArray = new JsonArray();
                    int size = mBasketArray.size();
                    for (int i = 0; i < size; i++) {
                        basketItem = mBasketArray.get(i).getAsJsonObject();
                        if (BaseActivity.getAsBoolean(basketItem.get("checked"), false)) {
                            goodsInfo = basketItem.getAsJsonObject("product");
                            // The quantity is written into the product object held by the basket
                            // entry itself, so the property stays on that entry after the order
                            // screen opens.
                            goodsInfo.addProperty("quantity", BaseActivity.getAsLong(basketItem.get("quantity")).toString());
                            purchaseGoodsArray.add(goodsInfo);
                        }
                    }
                    if (purchaseGoodsArray.size() == 0) {
                        // 未选择需要购买的商品
                        ViewUtils.makeText(getActivity(), getString(R.string.tab_basket_purchase_not_null));
                    } else {
                        // The order screen's result returns to onActivityResult with the
                        // MY_ORDER_ADD codes.
                        startActivityForResult(new Intent(getActivity(), MyOrderAddActivity.class)
                                .putExtra("orderProductList", purchaseGoodsArray.toString()), ActivityStartResultCode.MY_ORDER_ADD.requestCode);
                    }
                } else {
                    // In edit mode the same button removes the checked entries.
                    this.deleteChooseProduct();
                }
            } else if (viewId == R.id.choose_all_text_view || viewId == R.id.choose_all_image_view) {
                // The flag flips first and every entry's checked property follows it.
                // setAllChooseStatus resets the icon and color to the unchecked look, and the
                // lines below then set the checked look when selecting.
                mAllChoose = !mAllChoose;
                this.setAllChooseStatus(mAllChoose);
                if (mAllChoose) {
                    ViewUtils.setImageView(mChooseAllImageView, R.mipmap.check_box_checked);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ViewUtils.setTextViewColor(mChooseAllTextView, getResources().getColor(R.color.colorMainTone, null));
                    } else {
                        ViewUtils.setTextViewColor(mChooseAllTextView, getResources().getColor(R.color.colorMainTone));
                    }
                } else {
                    ViewUtils.setImageView(mChooseAllImageView, R.mipmap.check_box_uncheck);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ViewUtils.setTextViewColor(mChooseAllTextView, getResources().getColor(R.color.colorMainWords, null));
                    } else {
                        ViewUtils.setTextViewColor(mChooseAllTextView, getResources().getColor(R.color.colorMainWords));
                    }
                }
                // 重新计算商品数量和价格
                int size = mBasketArray.size();
                if (size > 0) {
                    JsonObject basketItem;
                    JsonObject goodsInfo;
                    // Sums price times quantity over all entries when selecting; when deselecting
                    // nothing is added, so the total shows zero. For example, prices 12.5 and
                    // 0.333 with quantities 3 and 2 give 37.5 + 0.666 = 38.166, shown after
                    // HALF_UP rounding to two places as 38.17.
                    BigDecimal countMoney = new BigDecimal("0", MathContext.DECIMAL64);
                    for (int i = 0; i < size; i++) {
                        basketItem = mBasketArray.get(i).getAsJsonObject();
                        basketItem.addProperty("checked", mAllChoose);
                        if (mAllChoose) {
                            goodsInfo = basketItem.getAsJsonObject("product");
                            // DECIMAL64 rounds each double to 16 significant digits, so a price of
                            // 0.1 enters as 0.1000000000000000 rather than its longer binary
                            // value.
                            BigDecimal salePrice = new BigDecimal(BaseActivity.getAsDouble(goodsInfo.get("fsaleprice")), MathContext.DECIMAL64);
                            BigDecimal quantity = new BigDecimal(BaseActivity.getAsDouble(basketItem.get("quantity")), MathContext.DECIMAL64);
                            salePrice = salePrice.multiply(quantity);
                            countMoney = countMoney.add(salePrice);
                        }
                    }
                    ViewUtils.setTextViewValue(this.mBasketHandleLayout, R.id.right_text_view, Constants.DF_MONEY.format(countMoney.setScale(2, RoundingMode.HALF_UP).doubleValue()));
                    // The count shown is the number of entries when all are selected, otherwise 0.
                    ViewUtils.setTextViewValue(this.mBasketHandleLayout, R.id.settlement_button, getString(R.string.settlement, mAllChoose ? size : 0));
                    // Redraws every card so each checkbox image matches its new flag.
                    mCardRecyclerView.getAdapter().notifyDataSetChanged();
                }
                // The lines above write the settle label, so in edit mode the button text is set
                // back to remove.
                if (!TextUtils.equals(getString(R.string.edit), mActionBarRightTextView.getText())) {
                    ViewUtils.setTextViewValue(this.mBasketHandleLayout, R.id.settlement_button, getString(R.string.remove));
                }
            } else if (viewId == R.id.card_tab_home_hot_item_layout) {
                // 最热商品、热门商品
                CardLayout cardLayout = (CardLayout) clickView;
                // 跳转至商品信息页面
                Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
                // A hot item's card data is its JSON object, which is passed on as text.
                intent.putExtra("goodsItem", cardLayout.getCardData().toString());
                startActivityForResult(intent, ActivityStartResultCode.GOODS_INFO.requestCode);
            } else if (viewId == R.id.goods_buy_number_add_image_view) {
                // The add and subtract buttons only change the text field. The text-change
                // subscription then runs call(), which updates the model and the server after the
                // one-second throttle.
                int position = (int) clickView.getTag(R.id.tag_view_data);
                JsonObject basketItem = mBasketArray.get(position).getAsJsonObject();
                // The card is found by a tag built from the entry id, matching the tag given in
                // buildBasketCard.
                CardLayout cardLayout = mCardRecyclerView.findViewWithTag(TAG_BASKET_CARD_ITEM + BaseActivity.getAsInt(basketItem.get("id")));
                EditText buyNumberEditText = ViewUtils.getView(cardLayout, R.id.goods_buy_number_edit_text);
                CharSequence value = buyNumberEditText.getText();
                if (TextUtils.isEmpty(value)) {
                    value = "0";
                }
                Integer buyNumber = NumberUtils.createInteger(value.toString());
                if (buyNumber < 0) {
                    buyNumber = 1;
                }
                // Empty text counts as 0, so adding gives 1; a value of 3 becomes 4.
                buyNumberEditText.setText((++buyNumber).toString());
            } else if (viewId == R.id.goods_buy_number_subtract_image_view) {
                int position = (int) clickView.getTag(R.id.tag_view_data);
                JsonObject basketItem = mBasketArray.get(position).getAsJsonObject();
                CardLayout cardLayout = mCardRecyclerView.findViewWithTag(TAG_BASKET_CARD_ITEM + BaseActivity.getAsInt(basketItem.get("id")));
                EditText buyNumberEditText = ViewUtils.getView(cardLayout, R.id.goods_buy_number_edit_text);
                CharSequence value = buyNumberEditText.getText();
                if (TextUtils.isEmpty(value)) {
                    value = "0";
                }
                Integer buyNumber = NumberUtils.createInteger(value.toString());
                // Subtracting never goes below 1: "1" gives 0, which becomes 1, and empty text
                // gives -1, which also becomes 1.
                buyNumber = buyNumber - 1;
                if (buyNumber <= 0) {
                    buyNumber = 1;
                }
                // Setting the same text as before still fires the listener, but call() sends
                // nothing when the quantity has not changed.
                buyNumberEditText.setText(buyNumber.toString());
            }
        }
    }

    @Override
    public void onRenderView(@NonNull SimpleCardProvider cardProvider, @NonNull CardLayout cardLayout) {
        // Basket cards are recognised by their tag prefix and hot items by their layout id. Other
        // cards, such as the empty card and the hot-products header, get nothing bound here.
        String cardTag = (String) cardLayout.getCardTag();
        if (cardTag != null && cardTag.startsWith(TAG_BASKET_CARD_ITEM)) {
            // Card data holds the entry's index in mBasketArray, set in buildBasketCard; the index
            // stays valid only because every removal rebuilds all the cards.
            int position = (int) cardLayout.getCardData();
            JsonObject basketItem = mBasketArray.get(position).getAsJsonObject();
            if (basketItem != null && !basketItem.isJsonNull()) {
                JsonObject goodsInfo = basketItem.getAsJsonObject("product");
                SimpleDraweeView goodsDraweeView = ViewUtils.getView(cardLayout, R.id.goods_image_view);
                ViewUtils.setTextViewValue(cardLayout, R.id.goods_name_text_view, BaseActivity.getAsString(goodsInfo.get("fname")));
                ViewUtils.setTextViewValue(cardLayout, R.id.goods_buy_number_edit_text, BaseActivity.getAsString(basketItem.get("quantity")));
                ViewUtils.setTextViewValue(cardLayout, R.id.sale_price_text_view, Constants.DF_MONEY.format(BaseActivity.getAsDouble(goodsInfo.get("fsaleprice"))));
                ViewUtils.setTextViewValue(cardLayout, R.id.goods_model_text_view, getString(R.string.tab_basket_goods_model, BaseActivity.getAsString(goodsInfo.get("fmodel"))));
                BaseActivity.setDraweeController(goodsDraweeView, Constants.getImageUrl(BaseActivity.getAsString(goodsInfo.get("fimgurl"))));
                // The checkbox image follows the entry's checked flag, and a missing flag shows as
                // unchecked.
                if (BaseActivity.getAsBoolean(basketItem.get("checked"), false)) {
                    ViewUtils.setImageView(cardLayout, R.id.image_view, R.mipmap.check_box_checked);
                } else {
                    ViewUtils.setImageView(cardLayout, R.id.image_view, R.mipmap.check_box_uncheck);
                }
                View clickView = ViewUtils.getView(cardLayout, R.id.goods_buy_number_add_image_view);
                clickView.setOnClickListener(this);
                // Tagging the button with the position lets onClick map it back to its basket
                // entry.
                clickView.setTag(R.id.tag_view_data, position);

                clickView = ViewUtils.getView(cardLayout, R.id.goods_buy_number_subtract_image_view);
                clickView.setOnClickListener(this);
                clickView.setTag(R.id.tag_view_data, position);

                // 商品订单数量发生更改后监听
                EditText buyNumberEditText = ViewUtils.getView(cardLayout, R.id.goods_buy_number_edit_text);
                // call() reads this same position tag to find the entry it should update.
                buyNumberEditText.setTag(R.id.tag_view_data, position);
                // throttleLast passes on only the last change in each one-second window, so fast
                // typing such as "1", "12", "123" reaches call() once, as "123", on the main
                // thread. Every subscription is held until onDestroy.
                mCompositeSubscription.add(RxTextView.afterTextChangeEvents(buyNumberEditText).
                        throttleLast(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(this));
            }
        } else if (cardLayout.getId() == R.id.card_tab_home_hot_item_layout) {
            // A click on a hot item goes to the onClick branch that opens the goods page.
            cardLayout.setOnClickListener(this);
            JsonObject hotGoodsItem = (JsonObject) cardLayout.getCardData();
            BaseActivity.setDraweeController(ViewUtils.getView(cardLayout, R.id.image_view), Constants.getImageUrl(BaseActivity.getAsString(hotGoodsItem.get("fimgurl"))));
        }
    }

    @Override
    public void onCompleted(ApiGateway.API requestApi) {

    }

    @Override
    public void onError(ApiGateway.API requestApi, Throwable t) {

    }

    @Override
    public void onCallback(ApiGateway.API requestApi, ApiResult apiResult) {
        // Replies to every request this fragment makes end up here, and requestApi tells them
        // apart.
        Activity activity = getActivity();
        boolean emptyData = Boolean.FALSE;
        // A missing result, a missing action message, or a zero code with no data counts as an
        // empty reply and only shows a message. emptyData stays false in that case, so even a
        // basket query reply of this kind does not bring in the empty card.
        if (apiResult == null || apiResult.actionMessage == null || BaseActivity.getAsInt(apiResult.actionMessage.get("code")) == 0 && apiResult.data == null) {
            // 调用结果为空
            ViewUtils.makeText(activity, R.string.message_result_data_null);
        } else {
            // A nonzero code is an error: its message is shown, and for a basket query this also
            // leads to the empty card and hot products further down.
            if (BaseActivity.getAsInt(apiResult.actionMessage.get("code")) != 0) {
                emptyData = Boolean.TRUE;
                // 出现错误
                ViewUtils.makeText(activity, apiResult.actionMessage.getAsJsonPrimitive("message").getAsString());
            } else {
                // After a delete, a full selection reloads the basket from the server, while a
                // partial selection removes the checked entries locally.
                if (ApiGateway.API.PRODUCT_BASKET_DELETE.equals(requestApi)) {
                    // 购物车商品已更新
                    // 需要更新选择条目
                    if (mAllChoose) {
                        // 全部取消
                        this.queryBasketContentInfo();
                        // The list is cleared and the bar hidden; the query reply then rebuilds
                        // the cards or shows the empty card.
                        mCardRecyclerView.getAdapter().clearAll();
                        ViewUtils.hideView(mBasketHandleLayout);
                        ViewUtils.setTextViewValue(mActionBarRightTextView, null);
                    } else {
                        // 仅取消选择的项
                        JsonObject basketItem;
                        // Checked entries are gathered first and removed in a second pass, so
                        // removing them does not shift the indices the first loop is walking.
                        JsonArray removeArray = new JsonArray();
                        int i = 0;
                        int size = mBasketArray.size();
                        for (; i < size; i++) {
                            basketItem = mBasketArray.get(i).getAsJsonObject();
                            if (BaseActivity.getAsBoolean(basketItem.get("checked"), false)) {
                                removeArray.add(basketItem);
                            }
                        }
                        i = 0;
                        size = removeArray.size();
                        for (; i < size; i++) {
                            // Each collected entry is removed by element rather than by index.
                            mBasketArray.remove(removeArray.get(i));
                        }
                        // The cards are rebuilt so each card's index data matches the shortened
                        // array again.
                        mCardRecyclerView.getAdapter().clearAll();
                        buildBasketCard();
                    }
                } else if (ApiGateway.API.PRODUCT_BASKET_QUERY.equals(requestApi)) {
                    // 查询购物车已完成
                    if (mChooseClickAction == null) {
                        // The checkbox action is created once and reused by every card built
                        // afterwards. buildBasketCard attaches it to each card, so it must exist
                        // before the first build below.
                        mChooseClickAction = new ViewClickAction(activity).setOnClickListener(
                                new ViewClickAction.OnClickListener() {
                                    @Override
                                    public void onClick(@NonNull CardLayout cardLayout, @NonNull View clickView) {
                                        // Toggles the tapped entry's flag and image in place, then
                                        // recomputes the count, the total and the select-all
                                        // state.
                                        JsonObject basketItem = mBasketArray.get((int) cardLayout.getCardData()).getAsJsonObject();
                                        Boolean checked = BaseActivity.getAsBoolean(basketItem.get("checked"), false);
                                        if (!checked) {
                                            basketItem.addProperty("checked", true);
                                            ViewUtils.setImageView(cardLayout, R.id.image_view, R.mipmap.check_box_checked);
                                        } else {
                                            basketItem.addProperty("checked", false);
                                            ViewUtils.setImageView(cardLayout, R.id.image_view, R.mipmap.check_box_uncheck);
                                        }
                                        setBasketHandleInfo();
                                        // setBasketHandleInfo writes the settle label, so in edit
                                        // mode the button is set back to remove.
                                        if (!TextUtils.equals(getString(R.string.edit), mActionBarRightTextView.getText())) {
                                            ViewUtils.setTextViewValue(mBasketHandleLayout, R.id.settlement_button, getString(R.string.remove));
                                        }
                                    }
                                });
                    }
                    // A reply without the fcartInfos array is treated as an empty basket.
                    mBasketArray = apiResult.data.getAsJsonObject().getAsJsonArray("fcartInfos");
                    if (mBasketArray == null) {
                        mBasketArray = new JsonArray();
                    }
                    int size = mBasketArray.size();
                    if (size > 0) {
                        buildBasketCard();
                    } else {
                        emptyData = Boolean.TRUE;
                    }
                } else if (ApiGateway.API.PRODUCT_HOT.equals(requestApi)) {
                    // 最热商品、热门商品
                    JsonArray dataArray = apiResult.data.getAsJsonArray();
                    // Each hot product becomes a card tagged by its fid, with the JSON object as
                    // its data.
                    List<Card> cardList = new ArrayList<Card>(dataArray.size());
                    int size = dataArray.size();
                    for (int i = 0; i < size; i++) {
                        JsonObject dataItem = dataArray.get(i).getAsJsonObject();
                        cardList.add(new Card.Builder(activity).setData(dataItem).setTag(TAG_BEST_HOT_GOODS + BaseActivity.getAsString(dataItem.get("fid")))
                                .withProvider(new SimpleCardProvider()).setLayoutId(R.layout.card_tab_home_hot_item).setOnRenderViewAdapter(this).endConfig().build());
                    }
                    // A header card is put first only when there is at least one hot product.
                    if (cardList.size() > 0) {
                        cardList.add(0, new Card.Builder(activity).withProvider(new SimpleCardProvider())
                                .setLayoutId(R.layout.card_empty_may_want_to_buy).setOnRenderViewAdapter(this).endConfig().build());
                    }
                    // These cards are appended after the empty-basket card already in the adapter.
                    mCardRecyclerView.getAdapter().addAll(cardList);
                }
            }
        }
        // Only the basket query triggers the empty state. The list is replaced by one empty card,
        // the edit label is cleared, the title loses its count, and the first page of hot products
        // is requested.
        if (emptyData && ApiGateway.API.PRODUCT_BASKET_QUERY.equals(requestApi)) {
            CardRecyclerViewAdapter adapter = mCardRecyclerView.getAdapter();
            adapter.clearAll();
            adapter.add(new Card.Builder(getActivity()).setTag(TAG_BASKET_CARD_EMPTY)
                    .withProvider(new SimpleCardProvider()).setLayoutId(R.layout.card_tab_basket_empty).setOnRenderViewAdapter(this).endConfig().build());
            ViewUtils.setTextViewValue(mActionBarRightTextView, null);
            ViewUtils.setTextViewValue(getView(), R.id.action_bar_title_text_view, getString(R.string.main_tab_basket));
            HashMap<String, Object> params = new HashMap<>(2);
            params.put("pageNum", 1);
            HttpService.requestApiGateway(ApiGateway.API.PRODUCT_HOT, params, this);
        }
        if (Boolean.FALSE && ApiGateway.API.PRODUCT_BASKET_QUERY.equals(requestApi)) {
            HashMap<String, Object> params = new HashMap<>(10);
            HttpService.requestApiGateway(ApiGateway.API.PRODUCT_BASKET_QUERY, params, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends all the quantity listeners added in onRenderView, so none of them runs call() after
        // the fragment is gone.
        mCompositeSubscription.unsubscribe();
    }

    /**
     * 加载购物车商品信息
     */
    private void queryBasketContentInfo() {
        // Needs a logged-in user, since the stored user info's fid is sent as the user id. The
        // select-all flag, icon and color are reset right away, so the bar starts with nothing
        // selected for the new basket.
        KinggonOnlineMallApplication application = KinggonOnlineMallApplication.getInstance();
        LinkedHashMap loginUserInfo = application.getLoginUserInfo();
        HashMap<String, Object> params = new HashMap<>(10);
        params.put("userId", loginUserInfo.get("fid"));
        // 查询购物车内容
        HttpService.requestApiGateway(ApiGateway.API.PRODUCT_BASKET_QUERY, params, this);
        mAllChoose = Boolean.FALSE;
        ViewUtils.setImageView(mChooseAllImageView, R.mipmap.check_box_uncheck);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ViewUtils.setTextViewColor(mChooseAllTextView, getResources().getColor(R.color.colorMainWords, null));
        } else {
            ViewUtils.setTextViewColor(mChooseAllTextView, getResources().getColor(R.color.colorMainWords));
        }
    }

    /**
     * 设置结算（删除）布局
     */
    private void setBasketHandleInfo() {
        // Counts the checked entries and sums price times quantity over them, then sets the
        // select-all look and the bar. For example, checked entries of 9.99 x 2 and 5 x 1 give a
        // count of 2 and a total of 24.98.
        JsonObject basketItem;
        JsonObject goodsInfo;
        int size = mBasketArray.size();
        int chooseNum = 0;
        BigDecimal countMoney = new BigDecimal("0", MathContext.DECIMAL64);
        for (int i = 0; i < size; i++) {
            basketItem = mBasketArray.get(i).getAsJsonObject();
            if (BaseActivity.getAsBoolean(basketItem.get("checked"), false)) {
                chooseNum++;
                goodsInfo = basketItem.getAsJsonObject("product");
                BigDecimal salePrice = new BigDecimal(BaseActivity.getAsDouble(goodsInfo.get("fsaleprice")), MathContext.DECIMAL64);
                BigDecimal quantity = new BigDecimal(BaseActivity.getAsDouble(basketItem.get("quantity")), MathContext.DECIMAL64);
                salePrice = salePrice.multiply(quantity);
                countMoney = countMoney.add(salePrice);
            }
        }
        // Select-all turns on only when every entry is checked; an empty array also matches,
        // because 0 equals 0.
        if (chooseNum == size) {
            mAllChoose = Boolean.TRUE;
            ViewUtils.setImageView(mChooseAllImageView, R.mipmap.check_box_checked);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ViewUtils.setTextViewColor(mChooseAllTextView, getResources().getColor(R.color.colorMainTone, null));
            } else {
                ViewUtils.setTextViewColor(mChooseAllTextView, getResources().getColor(R.color.colorMainTone));
            }
        } else {
            mAllChoose = Boolean.FALSE;
            ViewUtils.setImageView(mChooseAllImageView, R.mipmap.check_box_uncheck);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ViewUtils.setTextViewColor(mChooseAllTextView, getResources().getColor(R.color.colorMainWords, null));
            } else {
                ViewUtils.setTextViewColor(mChooseAllTextView, getResources().getColor(R.color.colorMainWords));
            }
        }
        ViewUtils.setTextViewValue(mBasketHandleLayout, R.id.settlement_button, getString(R.string.settlement, chooseNum));
        ViewUtils.setTextViewValue(mBasketHandleLayout, R.id.right_text_view, Constants.DF_MONEY.format(countMoney.setScale(2, RoundingMode.HALF_UP).doubleValue()));
    }

    /**
     * 删除选择的商品
     */
    private void deleteChooseProduct() {
        // Collects the product fid of each checked entry plus one cart id, taken from the first
        // checked entry whose cartid is above zero. All of the ids go out in a single delete
        // request.
        JsonObject basketItem;
        int size = mBasketArray.size();
        JsonArray deleteArray = new JsonArray();
        long cartid = -1L;
        for (int i = 0; i < size; i++) {
            basketItem = mBasketArray.get(i).getAsJsonObject();
            if (BaseActivity.getAsBoolean(basketItem.get("checked"), false)) {
                if (cartid <= 0L) {
                    cartid = BaseActivity.getAsLong(basketItem.get("cartid"));
                }
                deleteArray.add(BaseActivity.getAsLong(basketItem.getAsJsonObject("product").get("fid")));
            }
        }
        // With nothing checked, no request is sent and only a message is shown.
        if (deleteArray.size() == 0) {
            // 未选择需要删除的商品
            ViewUtils.makeText(getActivity(), getString(R.string.tab_basket_remove_not_null));
        } else {
            HashMap<String, Object> params = new HashMap<>(10);
            params.put("cartId", cartid);
            params.put("productId", deleteArray);
            // 删除商品
            HttpService.requestApiGateway(ApiGateway.API.PRODUCT_BASKET_DELETE, params, this);
        }
    }

    /**
     * 设置所选择状态
     *
     * @param status true（全选状态）/false（取消全选）
     */
    private void setAllChooseStatus(boolean status) {
        // A null array is treated as empty, so this can run before the basket has loaded.
        int size = mBasketArray == null ? 0 : mBasketArray.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                mBasketArray.get(i).getAsJsonObject().addProperty("checked", status);
            }
        }
        // Always shows the unchecked look, whatever status is passed; callers that select all set
        // the checked look afterwards.
        ViewUtils.setImageView(mChooseAllImageView, R.mipmap.check_box_uncheck);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ViewUtils.setTextViewColor(mChooseAllTextView, getResources().getColor(R.color.colorMainWords, null));
        } else {
            ViewUtils.setTextViewColor(mChooseAllTextView, getResources().getColor(R.color.colorMainWords));
        }
        mCardRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * 构建购物车卡片
     */
    private void buildBasketCard() {
        // Builds one card per entry, using the entry's index as data and a tag made from its id,
        // then replaces the adapter content and shows the bar.
        Activity activity = getActivity();
        int size = mBasketArray.size();
        List<Card> cardList = new ArrayList<Card>(size);
        for (int i = 0; i < size; i++) {
            JsonObject itemInfo = mBasketArray.get(i).getAsJsonObject();
            // The click_item_layout area uses the shared checkbox action created in onCallback.
            cardList.add(new Card.Builder(activity).setData(i).setTag(TAG_BASKET_CARD_ITEM + BaseActivity.getAsInt(itemInfo.get("id")))
                    .withProvider(new SimpleCardProvider()).setLayoutId(R.layout.card_tab_basket_item)
                    .addAction(R.id.click_item_layout, mChooseClickAction).setOnRenderViewAdapter(this).endConfig().build());
        }
        CardRecyclerViewAdapter adapter = mCardRecyclerView.getAdapter();
        adapter.clearAll();
        adapter.addAll(cardList);
        // The bar is reset to a zero count and total; after a partial delete the remaining entries
        // are the unchecked ones, so zero matches them.
        ViewUtils.setTextViewValue(mBasketHandleLayout, R.id.right_text_view, Constants.DF_MONEY.format(0D));
        // The title shows the number of entries.
        ViewUtils.setTextViewValue(getView(), R.id.action_bar_title_text_view, getString(R.string.main_tab_basket_title, size));
        // The settle button's listener is set again here, together with its label.
        ViewUtils.setTextViewValue(mBasketHandleLayout, R.id.settlement_button, getString(R.string.settlement, 0)).setOnClickListener(this);
        ViewUtils.showView(mBasketHandleLayout);
    }
}
