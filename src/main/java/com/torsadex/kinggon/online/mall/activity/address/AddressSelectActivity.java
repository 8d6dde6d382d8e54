/*
 * Shows the logged-in user's saved receipt addresses as selectable cards and returns the chosen
 * one to the caller as JSON. onCreate wires the views and calls queryAddress, whose response
 * reaches onCallback; onCallback builds one card per address, and onRenderView fills each card and
 * preselects any address flagged default. A tap on a card's item layout moves the check mark and
 * rewrites the in-memory "fdefault" flags, and the OK button looks up the selected "fid" and
 * finishes with it. mSelectAddressId and mLastDefaultAddressId together hold the current selection
 * and are kept in step.
 */
package com.torsadex.kinggon.online.mall.activity.address;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torsadex.kinggon.online.mall.KinggonOnlineMallApplication;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.activity.BaseActivity;
import com.torsadex.kinggon.online.mall.commons.ActivityStartResultCode;
import com.torsadex.kinggon.online.mall.http.ApiGateway;
import com.torsadex.kinggon.online.mall.http.ApiResult;
import com.torsadex.kinggon.online.mall.http.HttpService;
import com.torsadex.scwsl.card.Card;
import com.torsadex.scwsl.card.CardLayout;
import com.torsadex.scwsl.card.CardRecyclerView;
import com.torsadex.scwsl.card.provider.CardProvider;
import com.torsadex.scwsl.card.simple.impl.SimpleCardProvider;
import com.torsadex.scwsl.common.ViewUtils;
import com.torsadex.scwsl.common.recycler.RecycleViewDivider;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AddressSelectActivity extends BaseActivity implements CardProvider.OnRenderViewAdapter<SimpleCardProvider>, View.OnClickListener {
    /**
     * Prefix for card view tags; a card's tag is this prefix plus the address "fid", so
     * findViewWithTag can locate a card.
     */
    private final String TAG_ADDRESS_CARD_LAYOUT = "TAG_ADDRESS_CARD_LAYOUT_";

    private CardRecyclerView mCardRecyclerView;
    private LinearLayout mAddAddressLayout;
    /**
     * Address array from the latest query response; null until the first response arrives, and its
     * "fdefault" flags are edited in place when the selection changes.
     */
    private JsonArray mAddressArray;
    private String mSelectAddressId;
    /**
     * Tag of the currently checked card, the prefix plus mSelectAddressId; while it is null or
     * empty nothing counts as chosen and OK only shows a prompt.
     */
    private String mLastDefaultAddressId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_select);
        mCardRecyclerView = ViewUtils.getView(this, R.id.card_recycler_view);
        mAddAddressLayout = ViewUtils.getView(this, R.id.address_add_layout);
        View tempView = ViewUtils.getView(this, R.id.action_bar_ok);
        tempView.setOnClickListener(this);
        mAddAddressLayout.setOnClickListener(this);
        RecycleViewDivider recycleViewDivider;
        // Context.getColorStateList(int) exists only from API 23, so older devices use the
        // Resources overload instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recycleViewDivider = new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, (int) getResources().getDimension(R.dimen.card_spacing), getColorStateList(R.color.colorCardDivisionBackground).getDefaultColor());
        } else {
            recycleViewDivider = new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, (int) getResources().getDimension(R.dimen.card_spacing), getResources().getColorStateList(R.color.colorCardDivisionBackground).getDefaultColor());
        }
        mCardRecyclerView.addItemDecoration(recycleViewDivider);
        tempView = ViewUtils.getView(this, R.id.action_bar_back);
        // throttleFirst keeps only the first back click in each one-second window, so quick
        // repeated taps run mBackPressedAction once.
        mCompositeSubscription.add(RxView.clicks(tempView).throttleFirst(1, TimeUnit.SECONDS).subscribe(mBackPressedAction));
        // The list stays empty until onCallback receives this response.
        queryAddress();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when both the request code and the result code match the add-address pair;
        // any other result is ignored here.
        if (ActivityStartResultCode.MY_RECEIPT_ADDRESS_ADD.requestCode == requestCode
                && ActivityStartResultCode.MY_RECEIPT_ADDRESS_ADD.resultCode == resultCode) {
            queryAddress();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View clickView) {
        if (clickView == mAddAddressLayout) {
            // "defaultAddress" is true when the list holds no cards, e.g. zero items gives true,
            // so the first address added can become the default.
            startActivityForResult(new Intent(this, AddressGatherActivity.class).putExtra("defaultAddress", mCardRecyclerView.getAdapter().getItemCount() == 0), ActivityStartResultCode.MY_RECEIPT_ADDRESS_ADD.requestCode);
        } else {
            int id = clickView.getId();
            if (id == R.id.click_item_layout) {
                // Reads the address object that onRenderView attached to this view.
                JsonObject jsonObject = (JsonObject) clickView.getTag(R.id.tag_view_data);
                checkBoxToggle(clickView, true);
                // The default flag changes only in memory; no request is sent from here.
                jsonObject.addProperty("fdefault", 1);
                mSelectAddressId = getAsString(jsonObject.get("fid"), "");
                // Unchecks the previous card only if one exists and differs from the clicked one,
                // e.g. previous tag prefix+"5" and clicked fid "7"; a card that is not currently
                // in view makes findViewWithTag return null, so only its data flag is cleared
                // below.
                if (!TextUtils.isEmpty(mLastDefaultAddressId) && !mLastDefaultAddressId.equals(TAG_ADDRESS_CARD_LAYOUT + mSelectAddressId)) {
                    CardLayout cardLayout = mCardRecyclerView.findViewWithTag(mLastDefaultAddressId);
                    if (cardLayout != null) {
                        clickView = ViewUtils.getView(cardLayout, R.id.address_default_layout);
                        checkBoxToggle(clickView, false);
                    }
                }

                // Clearing "fdefault" on every other entry means recycled cards re-rendered by
                // onRenderView show only the new selection as checked.
                Iterator<JsonElement> iterator = mAddressArray.iterator();

                while (iterator.hasNext()) {
                    jsonObject = iterator.next().getAsJsonObject();
                    if (!mSelectAddressId.equals(getAsString(jsonObject.get("fid"), ""))) {
                        jsonObject.addProperty("fdefault", 0);
                    }
                }
                mLastDefaultAddressId = TAG_ADDRESS_CARD_LAYOUT + mSelectAddressId;
            } else if (id == R.id.action_bar_ok) {
                if (!TextUtils.isEmpty(mLastDefaultAddressId)) {
                    JsonObject selectAddressObject = null;
                    Iterator<JsonElement> iterator = mAddressArray.iterator();
                    JsonObject jsonObject = null;
                    // Linear search by fid; after the loop jsonObject holds either the match or
                    // the last element.
                    while (iterator.hasNext()) {
                        jsonObject = iterator.next().getAsJsonObject();
                        if (mSelectAddressId.equals(getAsString(jsonObject.get("fid"), ""))) {
                            break;
                        }
                    }
                    // This second check tells a real match apart from the loop simply running out;
                    // an empty array leaves jsonObject null and nothing is returned.
                    if (null != jsonObject && mSelectAddressId.equals(getAsString(jsonObject.get("fid"), ""))) {
                        selectAddressObject = jsonObject;
                    }

                    if (null != selectAddressObject) {
                        // The whole address object is returned as a JSON string under
                        // "addressInfo", including the localArea ids added during rendering.
                        setResult(RESULT_OK, new Intent().putExtra("addressInfo", selectAddressObject.toString()));
                        finish();
                    }
                } else {
                    ViewUtils.makeText(this, R.string.distribution_mode_deliver_to_door_please_choose);
                }
            }
        }
    }

    /**
     * 渲染地址卡片：填充地址数据、默认勾选状态并绑定点击事件
     *
     * @param cardProvider
     * @param cardLayout
     */
    @Override
    public void onRenderView(@NonNull SimpleCardProvider cardProvider, @NonNull CardLayout cardLayout) {

        // Card data is the address object set in onCallback; the nested "province", "region" and
        // "county" objects must be present.
        JsonObject jsonObject = (JsonObject) cardLayout.getCardData();
        StringBuilder localAreaString = new StringBuilder(100);
        // Copies the nested area ids up to top-level fields so the object carries them when it is
        // returned.
        jsonObject.addProperty("localAreaRegionId", getAsLong(jsonObject.getAsJsonObject("region").get("fid")));
        jsonObject.addProperty("localAreaCountyId", getAsLong(jsonObject.getAsJsonObject("county").get("fid")));
        jsonObject.addProperty("localAreaProvinceId", getAsLong(jsonObject.getAsJsonObject("province").get("fid")));
        // The shown address joins the province, region and county names and then the street text
        // with no separators, e.g. "A"+"B"+"C"+"D" gives "ABCD".
        localAreaString.append(getAsString(jsonObject.getAsJsonObject("province").get("fname")));
        localAreaString.append(getAsString(jsonObject.getAsJsonObject("region").get("fname")));
        localAreaString.append(getAsString(jsonObject.getAsJsonObject("county").get("fname")));

        ViewUtils.setTextViewValue(cardLayout, R.id.address_phone_text_view, getAsString(jsonObject.get("fmobile")));
        ViewUtils.setTextViewValue(cardLayout, R.id.address_person_text_view, getAsString(jsonObject.get("fcontact")));
        ViewUtils.setTextViewValue(cardLayout, R.id.address_text_view, localAreaString.append(getAsString(jsonObject.get("fadress"))));

        ViewGroup view = ViewUtils.getView(cardLayout, R.id.address_default_layout);
        // A missing or unparsable "fdefault" counts as 0, so the card renders unchecked.
        Boolean isDefault = jsonObject.has("fdefault") && getAsInt(jsonObject.get("fdefault"), 0) == 1;
        checkBoxToggle(view, isDefault);
        // A default-flagged card becomes the current selection as it renders; if several are
        // flagged, the last one rendered wins.
        if (isDefault) {
            mSelectAddressId = getAsString(jsonObject.get("fid"));
            mLastDefaultAddressId = TAG_ADDRESS_CARD_LAYOUT + mSelectAddressId;
        }
        view = ViewUtils.getView(cardLayout, R.id.click_item_layout);
        // Stores the data that onClick reads back through tag_view_data.
        view.setTag(R.id.tag_view_data, jsonObject);
        view.setOnClickListener(this);
    }

    @Override
    public void onError(ApiGateway.API api, Throwable e) {
        // Only a failed set-default call triggers a reload; errors from other calls are ignored
        // here.
        if (ApiGateway.API.USER_ADDRESS_SET_DEFAULT.equals(api)) {
            queryAddress();
        }
    }

    @Override
    public void onCallback(ApiGateway.API api, ApiResult apiResult) {
        // Treats a null result, a missing actionMessage, or a zero code with no data as an empty
        // response.
        if (null == apiResult || null == apiResult.actionMessage ||
                (getAsInt(apiResult.actionMessage.get("code")) == 0 && null == apiResult.data)) {
            ViewUtils.makeText(this, R.string.message_result_data_null);
        } else {
            // A nonzero code shows the server's message text and skips all list handling.
            if (getAsInt(apiResult.actionMessage.get("code")) != 0) {
                ViewUtils.makeText(this, apiResult.actionMessage.getAsJsonPrimitive("message").getAsString());
            } else if (ApiGateway.API.USER_ADDRESS_QUERY.equals(api)) {
                mAddressArray = apiResult.data.getAsJsonArray();
                Iterator<JsonElement> iterator = mAddressArray.iterator();
                JsonObject jsonObject;
                // The list is sized to the array length, so one card is built per address.
                List<Card> cardList = new ArrayList<>(mAddressArray.size());
                while (iterator.hasNext()) {
                    jsonObject = iterator.next().getAsJsonObject();
                    // Each card is tagged with the prefix plus its fid and rendered through
                    // onRenderView on this activity.
                    cardList.add(new Card.Builder(this).setTag(TAG_ADDRESS_CARD_LAYOUT + getAsLong(jsonObject.get("fid"))).setData(jsonObject).withProvider(new SimpleCardProvider()).setLayoutId(R.layout.card_address_select_item).setOnRenderViewAdapter(this).endConfig().build());
                }
                // Clearing before adding makes the list show only the latest response.
                mCardRecyclerView.getAdapter().clearAll();
                mCardRecyclerView.getAdapter().addAll(cardList);
            } else if (ApiGateway.API.USER_ADDRESS_DELETE.equals(api)) {
                // A successful delete reloads the list from the server.
                queryAddress();
            }
        }
    }

    /**
     * 改变单选框状态
     *
     * @param layout
     * @param isChecked
     */
    private void checkBoxToggle(View layout, boolean isChecked) {
        // The checked state pairs the checked icon with the main-tone text color, and the
        // unchecked state pairs the empty icon with the normal text color.
        if (isChecked) {
            ViewUtils.setImageView(layout, R.id.image_view, R.mipmap.check_box_checked);
            ViewUtils.setTextViewColorStateList(layout, R.id.text_view, R.color.colorMainTone);
        } else {
            ViewUtils.setImageView(layout, R.id.image_view, R.mipmap.check_box_uncheck);
            ViewUtils.setTextViewColorStateList(layout, R.id.text_view, R.color.colorMainWords);
        }
    }

    /**
     * 查询地址
     */
    private void queryAddress() {
        KinggonOnlineMallApplication mallApplication = KinggonOnlineMallApplication.getInstance();
        HashMap<String, Object> data = new HashMap<String, Object>(10);
        // Requires login info with a "fid" entry; the id is sent as a string.
        data.put("userId", mallApplication.getLoginUserInfo().get("fid").toString());
        // The reply comes back through onCallback or onError tagged USER_ADDRESS_QUERY.
        HttpService.requestApiGateway(ApiGateway.API.USER_ADDRESS_QUERY, data, this);
    }
}
