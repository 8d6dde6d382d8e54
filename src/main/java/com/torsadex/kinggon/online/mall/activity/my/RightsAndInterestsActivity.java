/*
 * Shows the logged-in user's rights and interests as a list of cards. onCreate sets up a
 * CardRecyclerView with dividers and requests USER_RIGHTS_AND_INTERESTS, passing the stored user
 * fid as userId. onCallback turns each element of the returned JSON array into a Card that carries
 * the raw JsonObject and names this activity as its render adapter. onRenderView then fills each
 * card layout from that object.
 */
package com.torsadex.kinggon.online.mall.activity.my;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;

import com.torsadex.kinggon.online.mall.KinggonOnlineMallApplication;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.activity.BaseActivity;
import com.torsadex.kinggon.online.mall.http.ApiGateway;
import com.torsadex.kinggon.online.mall.http.ApiResult;
import com.torsadex.kinggon.online.mall.http.HttpService;
import com.torsadex.scwsl.card.Card;
import com.torsadex.scwsl.card.CardLayout;
import com.torsadex.scwsl.card.CardRecyclerView;
import com.torsadex.scwsl.card.CardRecyclerViewAdapter;
import com.torsadex.scwsl.card.provider.CardProvider;
import com.torsadex.scwsl.card.simple.impl.SimpleCardProvider;
import com.torsadex.scwsl.common.ViewUtils;
import com.torsadex.scwsl.common.recycler.RecycleViewDivider;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RightsAndInterestsActivity extends BaseActivity
        implements CardProvider.OnRenderViewAdapter<SimpleCardProvider> {

    /**
     * Prefix for card tags; each tag is this prefix plus the item's fid, so fid 15 gives
     * TAG_CARD_ITEM_15.
     */
    private final String TAG_CARD_ITEM = "TAG_CARD_ITEM_";
    private CardRecyclerView mCardRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rights_and_interests);

        mCardRecyclerView = ViewUtils.getView(this, R.id.card_recycler_view);
        RecycleViewDivider recycleViewDivider;
        // The theme-aware getColorStateList overload exists from API 23, and older versions use
        // the deprecated one-argument form. Both branches pass the small divider height, cast to
        // an int pixel value, and the default divider colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recycleViewDivider = new RecycleViewDivider(this , LinearLayoutManager.VERTICAL,
                    (int) getResources().getDimension(R.dimen.divider_height_small),
                    getResources().getColorStateList(R.color.colorDivider, getTheme()).getDefaultColor());
        } else {
            //noinspection deprecation
            recycleViewDivider = new RecycleViewDivider(this , LinearLayoutManager.VERTICAL,
                    (int) getResources().getDimension(R.dimen.divider_height_small),
                    getResources().getColorStateList(R.color.colorDivider).getDefaultColor());
        }
        mCardRecyclerView.addItemDecoration(recycleViewDivider);

        mCompositeSubscription.add(RxView.clicks(ViewUtils.getView(this, R.id.action_bar_back))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(mBackPressedAction));

        KinggonOnlineMallApplication application =
                KinggonOnlineMallApplication.getInstance();
        LinkedHashMap<String, String> userInfo = application.getLoginUserInfo();
        HashMap<String, Object> params = new HashMap<>(5);
        // userInfo is dereferenced directly, so a stored login record must exist before this
        // screen is opened.
        params.put("userId", userInfo.get("fid"));
        HttpService.requestApiGateway(ApiGateway.API.USER_RIGHTS_AND_INTERESTS, params, this);
    }

    @Override
    public void onCallback(ApiGateway.API requestApi, ApiResult apiResult) {
        // A missing result, a missing actionMessage, or a success code without data shows the
        // generic message; a non-zero code shows the server's message.
        if (apiResult == null
                || apiResult.actionMessage == null
                || (getAsInt(apiResult.actionMessage.get("code")) == 0 && apiResult.data == null)) {
            ViewUtils.makeText(this, R.string.message_result_data_null);
        } else if (getAsInt(apiResult.actionMessage.get("code")) != 0) {
            ViewUtils.makeText(this, apiResult.actionMessage.getAsJsonPrimitive("message").getAsString());
        } else {
            // Only the rights request is handled here; its data must be a JSON array whose
            // elements are objects that each carry a fid.
            if (ApiGateway.API.USER_RIGHTS_AND_INTERESTS.equals(requestApi)) {
                JsonArray dataArray = apiResult.data.getAsJsonArray();
                CardRecyclerViewAdapter adapter = mCardRecyclerView.getAdapter();
                int size = dataArray.size();
                List<Card> cardList = new ArrayList<>(size);

                for (int i = 0; i < size; i++) {
                    JsonObject item = dataArray.get(i).getAsJsonObject();
                    cardList.add(new Card.Builder(this)
                            .setData(item)
                            .setTag(TAG_CARD_ITEM  + item.getAsJsonPrimitive("fid").getAsString())
                            .withProvider(new SimpleCardProvider<>())
                            .setLayoutId(R.layout.card_rights_and_interests_list_item)
                            .setOnRenderViewAdapter(this)
                            .endConfig()
                            .build());
                }

                // The new cards are appended to whatever the adapter already holds; an empty array
                // adds nothing.
                adapter.addAll(cardList);
            }
        }
    }

    @Override
    public void onRenderView(@NonNull SimpleCardProvider cardProvider, @NonNull CardLayout cardLayout) {
        // The card data is the JsonObject set in onCallback. The model label is a fixed string,
        // fqty is shown as a long, and balName is shown as text.
        JsonObject item = (JsonObject) cardLayout.getCardData();
        ViewUtils.setTextViewValue(cardLayout, R.id.rights_and_interests_model, "(\u4efd)");
        ViewUtils.setTextViewValue(cardLayout, R.id.rights_and_interests_number, item.getAsJsonPrimitive("fqty").getAsLong());
        ViewUtils.setTextViewValue(cardLayout, R.id.rights_and_interests_name, item.getAsJsonPrimitive("balName").getAsString());
    }
}
