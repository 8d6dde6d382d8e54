/*
 * Shows the logged-in user's receipt addresses as cards in a recycler view and lets the user add
 * one, delete one, or make one the default. queryAddress sends USER_ADDRESS_QUERY. onCallback
 * turns the returned array into cards, each tagged with a prefix plus the address fid.
 * onRenderView fills each card and stores the address JsonObject on its delete and default
 * controls, which open confirm dialogs that send delete or set-default requests. A delete reply, a
 * failed or refused set-default, and a matching result from the add screen each trigger a fresh
 * query; mLastDefaultAddressId lets the previous default be unchecked locally.
 */
package com.torsadex.kinggon.online.mall.activity.address;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the render adapter for every address card and as the click listener for the back
 * button, the add button and each card's delete and default controls.
 */
public class AddressManagerActivity extends BaseActivity implements CardProvider.OnRenderViewAdapter<SimpleCardProvider>, View.OnClickListener {

    private ViewGroup mBackLayout;
    private CardRecyclerView mCardRecyclerView;
    private TextView mAddAddressTextView;
    /**
     * Joined with an address fid to form a card tag, e.g. fid 42 gives
     * "TAG_ADDRESS_CARD_LAYOUT_42"; the same string is passed to findViewWithTag to reach that
     * card's layout.
     */
    private final String TAG_ADDRESS_CARD_LAYOUT = "TAG_ADDRESS_CARD_LAYOUT_";
    /**
     * Card tag of the address currently shown as default; null until a default card is rendered or
     * a new default is confirmed.
     */
    private String mLastDefaultAddressId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manager);
        mBackLayout = ViewUtils.getView(this, R.id.action_bar_back);
        mCardRecyclerView = ViewUtils.getView(this, R.id.card_recycler_view);
        mAddAddressTextView = ViewUtils.getView(this, R.id.address_add_text_view);
        mBackLayout.setOnClickListener(this);
        mAddAddressTextView.setOnClickListener(this);
        RecycleViewDivider divider;
        // Context.getColorStateList(int) exists only from API 23, so older devices read the same
        // colour through Resources; both branches build an identical divider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            divider = new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, (int) getResources().getDimension(R.dimen.card_spacing), getColorStateList(R.color.colorCardDivisionBackground).getDefaultColor());
        } else {
            divider = new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, (int) getResources().getDimension(R.dimen.card_spacing), getResources().getColorStateList(R.color.colorCardDivisionBackground).getDefaultColor());
        }
        mCardRecyclerView.addItemDecoration(divider);
        // First load; cards appear only once onCallback receives the USER_ADDRESS_QUERY reply.
        this.queryAddress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when both the request code and the result code match the add-address pair;
        // any other result leaves the list as it is.
        if (ActivityStartResultCode.MY_RECEIPT_ADDRESS_ADD.requestCode == requestCode && ActivityStartResultCode.MY_RECEIPT_ADDRESS_ADD.resultCode == resultCode) {
            this.queryAddress();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v == this.mAddAddressTextView) {
            final Intent addReceiptAddressIntent = new Intent(this, AddressGatherActivity.class);
            // Tells the add screen whether the list was empty at the moment of the click, e.g.
            // zero cards gives true.
            addReceiptAddressIntent.putExtra("defaultAddress", this.mCardRecyclerView.getAdapter().getItemCount() == 0);
            this.startActivityForResult(addReceiptAddressIntent, ActivityStartResultCode.MY_RECEIPT_ADDRESS_ADD.requestCode);
        } else if (v == this.mBackLayout) {
            this.finish();
        } else {
            // Remaining clicks come from per-card controls wired in onRenderView, which carry
            // their address object under R.id.tag_view_data.
            switch (v.getId()) {
                case R.id.address_default_layout:
                    final View clickView = v;
                    final JsonObject addressItem = (JsonObject) clickView.getTag(R.id.tag_view_data);
                    // A dialog is offered only when fdefault is present and reads 0 (0 is also the
                    // fallback), so tapping the current default, or an address without the field,
                    // does nothing.
                    if (addressItem.has("fdefault") && getAsInt(addressItem.get("fdefault"), 0) == 0) {
                        this.showConfirmDialog(this, R.string.tab_my_receipt_address_manager_prompt_default, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                JsonObject addressItem = (JsonObject) clickView.getTag(R.id.tag_view_data);
                                // The check mark and the card data change before the request is
                                // sent; a failed or refused reply reloads the list to undo this.
                                checkBoxToggle(clickView, true);
                                addressItem.addProperty("fdefault", 1);
                                // The old default is unchecked only when one is recorded and its
                                // tag differs from this card's, so the card just checked is never
                                // unchecked again.
                                if (!TextUtils.isEmpty(mLastDefaultAddressId) && !mLastDefaultAddressId.equals(TAG_ADDRESS_CARD_LAYOUT + getAsLong(addressItem.get("fid")))) {
                                    // A card that is currently laid out is found by its tag, and
                                    // both its view and its data are flipped directly.
                                    CardLayout lastDefaultAddressCardLayout = mCardRecyclerView.findViewWithTag(mLastDefaultAddressId);
                                    if (lastDefaultAddressCardLayout != null) {
                                        JsonObject lastDefaultAddressInfo = (JsonObject) lastDefaultAddressCardLayout.getCardData();
                                        checkBoxToggle(ViewUtils.getView(lastDefaultAddressCardLayout, R.id.address_default_layout), false);
                                        lastDefaultAddressInfo.addProperty("fdefault", 0);
                                    } else {
                                        // Off screen, or gone since a reload: its card data, if listed,
                                        // is changed and the list rebound.
                                        for (int i = 0; mCardRecyclerView.getAdapter().getCard(i) != null; i++) {
                                            // The loop runs until getCard yields null for an
                                            // index.
                                            Card card = mCardRecyclerView.getAdapter().getCard(i);
                                            if (mLastDefaultAddressId.equals(card.getTag())) {
                                                ((JsonObject) card.getData()).addProperty("fdefault", 0);
                                            }
                                        }
                                        // Rebinding makes onRenderView redraw any bound view of
                                        // that card from its cleared flag.
                                        mCardRecyclerView.getAdapter().notifyDataSetChanged();
                                    }
                                }
                                // Recorded now so that the next confirmed default unchecks this
                                // card.
                                mLastDefaultAddressId = TAG_ADDRESS_CARD_LAYOUT + getAsLong(addressItem.get("fid"));
                                KinggonOnlineMallApplication kinggonOnlineMallApplication = KinggonOnlineMallApplication.getInstance();
                                HashMap<String, Object> formConfig = new HashMap<String, Object>(3);
                                formConfig.put("isOpen", "1");
                                formConfig.put("addressId", getAsLong(addressItem.get("fid")));
                                // Needs a logged-in user; the user id is the fid from the login
                                // info, sent as a string.
                                formConfig.put("userId", kinggonOnlineMallApplication.getLoginUserInfo().get("fid").toString());
                                // This activity receives the reply in onCallback or the failure in
                                // onError.
                                HttpService.requestApiGateway(ApiGateway.API.USER_ADDRESS_SET_DEFAULT, formConfig, AddressManagerActivity.this);
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                    break;
                case R.id.remove_text_view:
                    final View clickViewDelete = v;
                    // Nothing is removed locally; the list is refreshed only after a successful
                    // USER_ADDRESS_DELETE reply.
                    this.showConfirmDialog(this, R.string.tab_my_receipt_address_manager_prompt_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JsonObject addressItem = (JsonObject) clickViewDelete.getTag(R.id.tag_view_data);
                            KinggonOnlineMallApplication kinggonOnlineMallApplication = KinggonOnlineMallApplication.getInstance();
                            HashMap<String, Object> formConfig = new HashMap<String, Object>(10);
                            formConfig.put("addressId", getAsLong(addressItem.get("fid")));
                            formConfig.put("userId", kinggonOnlineMallApplication.getLoginUserInfo().get("fid").toString());
                            HttpService.requestApiGateway(ApiGateway.API.USER_ADDRESS_DELETE, formConfig, AddressManagerActivity.this);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void onRenderView(@NonNull SimpleCardProvider cardProvider, @NonNull CardLayout cardLayout) {
        // The same JsonObject instance is stored on the controls below, so edits made in the click
        // handlers stay in the card's data across rebinds.
        JsonObject addressItem = (JsonObject) cardLayout.getCardData();
        StringBuilder localArea = new StringBuilder(100);
        // Copies the nested region, county and province fids to top-level fields on every render;
        // each of the three nested objects must be present, or the chained get fails.
        addressItem.addProperty("localAreaRegionId", getAsLong(addressItem.getAsJsonObject("region").get("fid")));
        addressItem.addProperty("localAreaCountyId", getAsLong(addressItem.getAsJsonObject("county").get("fid")));
        addressItem.addProperty("localAreaProvinceId", getAsLong(addressItem.getAsJsonObject("province").get("fid")));
        // Area names are joined with no separator and the street field is appended at the end,
        // e.g. province "P", region "R", county "C" and fadress "12 Main St" display as "PRC12
        // Main St".
        localArea.append(getAsString(addressItem.getAsJsonObject("province").get("fname")));
        localArea.append(getAsString(addressItem.getAsJsonObject("region").get("fname")));
        localArea.append(getAsString(addressItem.getAsJsonObject("county").get("fname")));
        // phone
        ViewUtils.setTextViewValue(cardLayout, R.id.address_phone_text_view, getAsString(addressItem.get("fmobile")));
        // person
        ViewUtils.setTextViewValue(cardLayout, R.id.address_person_text_view, getAsString(addressItem.get("fcontact")));
        ViewUtils.setTextViewValue(cardLayout, R.id.address_text_view, localArea.append(getAsString(addressItem.get("fadress"))));
        TextView deleteTextView = ViewUtils.getView(cardLayout, R.id.remove_text_view);
        deleteTextView.setTag(R.id.tag_view_data, addressItem);
        ViewGroup addressDefaultLayout = ViewUtils.getView(cardLayout, R.id.address_default_layout);
        addressDefaultLayout.setTag(R.id.tag_view_data, addressItem);
        // Checked only when fdefault is exactly 1.
        Boolean isChecked = addressItem.has("fdefault") && getAsInt(addressItem.get("fdefault"), 0) == 1;
        this.checkBoxToggle(addressDefaultLayout, isChecked);
        // After a reload this is where the default tag is learned again, as each default card is
        // rendered.
        if (isChecked) {
            this.mLastDefaultAddressId = TAG_ADDRESS_CARD_LAYOUT + getAsLong(addressItem.get("fid"));
        }
        deleteTextView.setOnClickListener(this);
        addressDefaultLayout.setOnClickListener(this);
    }

    @Override
    public void onError(ApiGateway.API requestApi, Throwable cause) {
        // A failed set-default request reloads the list to undo the check mark already shown;
        // failures of other requests are ignored.
        if (ApiGateway.API.USER_ADDRESS_SET_DEFAULT.equals(requestApi)) {
            this.queryAddress();
        }
    }

    @Override
    public void onCallback(ApiGateway.API requestApi, ApiResult result) {
        // Treated as empty when there is no result, no actionMessage, or a zero code without data.
        if (result == null || (result.actionMessage == null || (getAsInt(result.actionMessage.get("code")) == 0 && result.data == null))) {
            ViewUtils.makeText(this, R.string.message_result_data_null);
        } else if (getAsInt(result.actionMessage.get("code")) != 0) {
            ViewUtils.makeText(this, result.actionMessage.getAsJsonPrimitive("message").getAsString());
            // A refused default change was already shown, so the list is reloaded as in onError.
            if (ApiGateway.API.USER_ADDRESS_SET_DEFAULT.equals(requestApi)) {
                this.queryAddress();
            }
        } else {
            // A zero code means success; a successful set-default needs no action, because the
            // view was already updated.
            if (ApiGateway.API.USER_ADDRESS_QUERY.equals(requestApi)) {
                JsonArray addressArray = result.data.getAsJsonArray();
                Iterator<JsonElement> iterator = addressArray.iterator();
                // Cards are built in the order the server returns the addresses.
                List<Card> cardList = new ArrayList<Card>(addressArray.size());
                while (iterator.hasNext()) {
                    JsonObject addressItem = iterator.next().getAsJsonObject();
                    cardList.add(new Card.Builder(this)
                            .setTag(this.TAG_ADDRESS_CARD_LAYOUT + getAsLong(addressItem.get("fid")))
                            .setData(addressItem)
                            .withProvider(new SimpleCardProvider())
                            .setLayoutId(R.layout.card_address_item)
                            .setOnRenderViewAdapter(this)
                            .endConfig()
                            .build()
                    );
                }
                // Clearing before adding replaces the whole list, so a reload never duplicates
                // cards.
                this.mCardRecyclerView.getAdapter().clearAll();
                this.mCardRecyclerView.getAdapter().addAll(cardList);
            } else if (ApiGateway.API.USER_ADDRESS_DELETE.equals(requestApi)) {
                this.queryAddress();
            }
        }
    }

    /**
     * Only swaps the icon and the text colour of the image_view and text_view inside the given
     * view; callers update fdefault themselves.
     */
    private void checkBoxToggle(View clickView, boolean isChecked) {
        if (isChecked) {
            ViewUtils.setImageView(clickView, R.id.image_view, R.mipmap.check_box_checked);
            ViewUtils.setTextViewColorStateList(clickView, R.id.text_view, R.color.colorMainTone);
        } else {
            ViewUtils.setImageView(clickView, R.id.image_view, R.mipmap.check_box_uncheck);
            ViewUtils.setTextViewColorStateList(clickView, R.id.text_view, R.color.colorMainWords);
        }
    }

    /**
     * Sends only the login user's id; called on create, after an add, after a successful delete
     * and after a failed or refused set-default.
     */
    private void queryAddress() {
        KinggonOnlineMallApplication kinggonOnlineMallApplication = KinggonOnlineMallApplication.getInstance();
        HashMap<String, Object> formConfig = new HashMap<String, Object>(10);
        formConfig.put("userId", kinggonOnlineMallApplication.getLoginUserInfo().get("fid").toString());
        HttpService.requestApiGateway(ApiGateway.API.USER_ADDRESS_QUERY, formConfig, this);
    }

}
