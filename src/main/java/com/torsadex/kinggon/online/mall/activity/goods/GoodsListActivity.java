/*
 * Shows a paged list of goods for one product type, which arrives as JSON in the intent, with
 * sales and price sort headers and a drop-down for ascending or descending order. onCreate reads
 * the type, wires the views and starts the first load. Every later load comes from the list's load
 * callback or a sort choice, and each goes through queryData, which sends the current sort field,
 * sort type and page number and then advances the page counter. onCallback turns each returned
 * item into a card and either replaces the list on the first page or appends to it. onError and
 * refused replies step the counter back.
 */
package com.torsadex.kinggon.online.mall.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.activity.BaseActivity;
import com.torsadex.kinggon.online.mall.activity.main.TabMainActivity;
import com.torsadex.kinggon.online.mall.commons.ActivityStartResultCode;
import com.torsadex.kinggon.online.mall.commons.Constants;
import com.torsadex.kinggon.online.mall.commons.JsonUtils;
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click, network, card rendering, load-more and item click listener, so every
 * callback runs on this object and shares its fields.
 */
public class GoodsListActivity extends BaseActivity implements View.OnClickListener,
        HttpService.ApiGatewayCallback, CardProvider.OnRenderViewAdapter<SimpleCardProvider>,
        CardRecyclerView.OnLoadListener, CardRecyclerViewAdapter.OnItemClickListener {

    /**
     * Each goods card's tag is this prefix followed by the item's "fid".
     */
    private final String TAG_CARD_GOODS_ITEM = "TAG_CARD_GOODS_ITEM_";
    private final String TAG_CARD_GOODS_SORT = "TAG_CARD_GOODS_SORT_LAYOUT";

    /**
     * Values sent as "sortType"; each drop-down line sets one of them.
     */
    private final String SORT_TYPE_ASC  = "ASC";
    private final String SORT_TYPE_DESC = "DESC";
    /**
     * Values sent as "sortField". The sales header carries the first and the price header the
     * second in its tag_view_type tag. The drop-down labels compare the field with the sales
     * value.
     */
    private final String SORT_FIELD_SALES  = "FVIPprice";
    private final String SORT_FIELD_PRICE  = "FSaleprice";


    /**
     * A page shorter than this tells the list there is nothing more to load.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Page number the next query will send. queryData sends it and then adds one, so while a
     * request is in flight it is one past that page; a sort change resets it to 1.
     */
    private int mPageIndex = 1;
    private View mLastSortView = null;
    /**
     * Parsed "product_type" extra. Its "fname" becomes the title and its "fid" is sent as
     * "productType" with every query.
     */
    private JsonObject mProductType = null;
    /**
     * Sort state sent with every query; it starts as the sales field in descending order.
     */
    private String mSortField = null;
    private String mSortType = null;

    private CardRecyclerView mCardRecyclerView;
    private LinearLayout mSalesSortLayout;
    private LinearLayout mPriceSortLayout;
    private LinearLayout mSortListLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);

        // Without the type there is nothing to query, so the screen shows a message and closes
        // before any view is wired.
        String productTypeString = getIntent().getStringExtra("product_type");
        if (TextUtils.isEmpty(productTypeString)) {
            ViewUtils.makeText(this, R.string.goods_product_type_not_null);
            finish();
            return;
        }

        mSortListLayout = ViewUtils.getView(this, R.id.sort_list_layout);
        mSortListLayout.setOnClickListener(this);
        ViewUtils.getView(this, R.id.action_bar_back).setOnClickListener(this);
        ViewUtils.getView(this, R.id.action_bar_right).setOnClickListener(this);

        mCardRecyclerView = ViewUtils.getView(this, R.id.card_recycler_view);
        mCardRecyclerView.setOnLoadListener(this);
        mCardRecyclerView.getAdapter().setOnItemClickListener(this);
        mCardRecyclerView.showFooter(R.layout.card_footer);
        mCardRecyclerView.setMessageLoading(getString(R.string.loading));
        mCardRecyclerView.setMessageLoadingComplete(getString(R.string.loading_successfully));
        mCardRecyclerView.setMessageLoadingNoMore(getString(R.string.message_result_data_not_more));
        mCardRecyclerView.setDateFormat(Constants.DF_YYYY_MM_DD_HH_MM_SS);

        // Expects a JSON object holding a string "fname", which becomes the action bar title.
        mProductType = JsonUtils.toJson(productTypeString).getAsJsonObject();
        ViewUtils.setTextViewValue(ViewUtils.getView(this, R.id.action_bar_title_text_view),
                mProductType.getAsJsonPrimitive("fname").getAsString());


        View sortLayout = ViewUtils.getView(this, R.id.sort_layout);
        mSalesSortLayout = ViewUtils.getView(sortLayout, R.id.sales_sort_layout);
        mPriceSortLayout = ViewUtils.getView(sortLayout, R.id.price_sort_layout);

        mPriceSortLayout.setOnClickListener(this);
        mSalesSortLayout.setOnClickListener(this);

        // Each header keeps three tags: the other header under tag_view_data, its sort field under
        // tag_view_type and a starting order under tag_view_position. onClick reads the field from
        // the tapped header.
        mPriceSortLayout.setTag(R.id.tag_view_data, mSalesSortLayout);
        mSalesSortLayout.setTag(R.id.tag_view_data, mPriceSortLayout);
        mPriceSortLayout.setTag(R.id.tag_view_type, SORT_FIELD_PRICE);
        mPriceSortLayout.setTag(R.id.tag_view_position, SORT_TYPE_ASC);
        mSalesSortLayout.setTag(R.id.tag_view_type, SORT_FIELD_SALES);
        mSalesSortLayout.setTag(R.id.tag_view_position, SORT_TYPE_DESC);

        // The defaults match the sales header (sales field, descending order) before the first
        // load.
        mLastSortView = mSalesSortLayout;
        mSortField = SORT_FIELD_SALES;
        mSortType = SORT_TYPE_DESC;

        // Shows the loading state, then requests page 1 directly, since no scroll has asked for
        // data yet.
        mCardRecyclerView.setLoading();
        onLoad();
    }

    @Override
    public void onClick(View clickView) {
        int viewId = clickView.getId();
        if (viewId == R.id.action_bar_back) {
            finish();
        } else if (viewId == R.id.action_bar_right) {
            // The basket is a tab of the main screen, picked by the "selectedTab" extra.
            Intent intent = new Intent(this, TabMainActivity.class);
            intent.putExtra("selectedTab", "basket");
            startActivityForResult(intent, ActivityStartResultCode.BASKET.requestCode);
        } else if (viewId == R.id.sort_list_layout) {
            // Tapping the drop-down's own area, outside its lines, closes it without changing the
            // sort.
            ViewUtils.hideView(mSortListLayout);
        } else if (viewId == R.id.goods_list_sort_asc) {
            // Choosing a line keeps the field picked from a header, sets the order and reloads
            // from page 1. The query goes out before the headers are restyled.
            mSortType = SORT_TYPE_ASC;
            mPageIndex = 1;
            mCardRecyclerView.setLoading();
            onLoad();
            ViewUtils.hideView(mSortListLayout);
            // The header for the current field gets the main tone colour, the selected arrow and
            // the chosen line's text, such as the formatted ascending sales label. The other
            // header goes back to its plain label, the unselected arrow and the subordinate
            // colour.
            if (SORT_FIELD_SALES.equals(mSortField)) {
                ViewUtils.setTextViewValue(mPriceSortLayout, R.id.text_view, R.string.price);
                ViewUtils.setImageView(mSalesSortLayout, R.id.image_view, R.mipmap.sort_down_selected);
                ViewUtils.setImageView(mPriceSortLayout, R.id.image_view, R.mipmap.sort_down_unselect);

                ViewUtils.setTextViewColorStateList(mSalesSortLayout, R.id.text_view, R.color.colorMainTone);
                ViewUtils.setTextViewColorStateList(mPriceSortLayout, R.id.text_view, R.color.colorSubordinateWords);
                ViewUtils.setTextViewValue(mSalesSortLayout, R.id.text_view,
                        ViewUtils.getTextViewValue(clickView, R.id.text_view));
            } else {
                ViewUtils.setTextViewValue(mSalesSortLayout, R.id.text_view, R.string.sales);
                ViewUtils.setImageView(mPriceSortLayout, R.id.image_view, R.mipmap.sort_down_selected);
                ViewUtils.setImageView(mSalesSortLayout, R.id.image_view, R.mipmap.sort_down_unselect);

                ViewUtils.setTextViewColorStateList(mPriceSortLayout, R.id.text_view, R.color.colorMainTone);
                ViewUtils.setTextViewColorStateList(mSalesSortLayout, R.id.text_view, R.color.colorSubordinateWords);
                ViewUtils.setTextViewValue(mPriceSortLayout, R.id.text_view,
                        ViewUtils.getTextViewValue(clickView, R.id.text_view));
            }
        } else if (viewId == R.id.goods_list_sort_desc) {
            // Same steps as the ascending line, but with descending order.
            mSortType = SORT_TYPE_DESC;
            mPageIndex = 1;
            mCardRecyclerView.setLoading();
            onLoad();
            ViewUtils.hideView(mSortListLayout);
            if (SORT_FIELD_SALES.equals(mSortField)) {
                ViewUtils.setTextViewValue(mPriceSortLayout, R.id.text_view, R.string.price);
                ViewUtils.setImageView(mSalesSortLayout, R.id.image_view, R.mipmap.sort_down_selected);
                ViewUtils.setImageView(mPriceSortLayout, R.id.image_view, R.mipmap.sort_down_unselect);

                ViewUtils.setTextViewColorStateList(mSalesSortLayout, R.id.text_view, R.color.colorMainTone);
                ViewUtils.setTextViewColorStateList(mPriceSortLayout, R.id.text_view, R.color.colorSubordinateWords);
                ViewUtils.setTextViewValue(mSalesSortLayout, R.id.text_view,
                        ViewUtils.getTextViewValue(clickView, R.id.text_view));
            } else {
                ViewUtils.setTextViewValue(mSalesSortLayout, R.id.text_view, R.string.sales);
                ViewUtils.setImageView(mPriceSortLayout, R.id.image_view, R.mipmap.sort_down_selected);
                ViewUtils.setImageView(mSalesSortLayout, R.id.image_view, R.mipmap.sort_down_unselect);

                ViewUtils.setTextViewColorStateList(mPriceSortLayout, R.id.text_view, R.color.colorMainTone);
                ViewUtils.setTextViewColorStateList(mSalesSortLayout, R.id.text_view, R.color.colorSubordinateWords);
                ViewUtils.setTextViewValue(mPriceSortLayout, R.id.text_view,
                        ViewUtils.getTextViewValue(clickView, R.id.text_view));
            }
        } else if (viewId == R.id.price_sort_layout || viewId == R.id.sales_sort_layout) {
            // A header tap only records which field the drop-down is for. The order is chosen from
            // the drop-down, so no query is sent here.
            mSortField = (String)clickView.getTag(R.id.tag_view_type);
            if (Boolean.TRUE) {
                // Place the sort drop-down right above the list
                int[] location = new int[2];
                mCardRecyclerView.getLocationOnScreen(location);

                // The top margin is the list's screen y minus the status bar height. For a list at
                // 300px with a 60px bar, the drop-down starts 240px down.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)mSortListLayout.getLayoutParams();
                layoutParams.setMargins(0, location[1] - ViewUtils.getStateBarHeight(this), 0, 0);
                ViewUtils.showView(mSortListLayout);

                // The lines are built only on first opening: ascending line, 1px divider,
                // descending line. Children 0 and 2 are therefore the two choices.
                if (mSortListLayout.getChildCount() == 0) {
                    View splitView = new View(this);
                    splitView.setBackgroundResource(R.color.colorDivider);

                    LinearLayout ascLayout = (LinearLayout)View.inflate(this, R.layout.part_goods_list_sort_line, null);
                    LinearLayout descLayout = (LinearLayout)View.inflate(this, R.layout.part_goods_list_sort_line, null);
                    ascLayout.setId(R.id.goods_list_sort_asc);
                    descLayout.setId(R.id.goods_list_sort_desc);
                    ascLayout.setOnClickListener(this);
                    descLayout.setOnClickListener(this);
                    mSortListLayout.addView(ascLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    mSortListLayout.addView(splitView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    mSortListLayout.addView(descLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }

                // Labels are refreshed on every opening, because the same two lines serve both
                // fields.
                if (SORT_FIELD_SALES.equals(mSortField)) {
                    ViewUtils.setTextViewValue(mSortListLayout.getChildAt(0), R.id.text_view,
                            getString(R.string.sort_asc, getString(R.string.sales)));
                    ViewUtils.setTextViewValue(mSortListLayout.getChildAt(2), R.id.text_view,
                            getString(R.string.sort_desc, getString(R.string.sales)));
                } else {
                    ViewUtils.setTextViewValue(mSortListLayout.getChildAt(0), R.id.text_view,
                            getString(R.string.sort_asc, getString(R.string.price)));
                    ViewUtils.setTextViewValue(mSortListLayout.getChildAt(2), R.id.text_view,
                            getString(R.string.sort_desc, getString(R.string.price)));
                }
                // Remembers the header that last opened the drop-down.
                mLastSortView = clickView;
            } else {
                mSortType = (String)clickView.getTag(R.id.tag_view_position);
                if (mLastSortView != null && viewId == mLastSortView.getId()) {
                    if (SORT_TYPE_ASC.equals(mSortType)) {
                        mSortType = SORT_TYPE_DESC;
                    } else {
                        mSortType = SORT_TYPE_ASC;
                    }
                    clickView.setTag(R.id.tag_view_position, mSortType);
                } else {
                    mLastSortView = clickView;

                    View otherView = (View)clickView.getTag(R.id.tag_view_data);
                    ViewUtils.setTextViewColorStateList(clickView, R.id.text_view, R.color.colorMainTone);
                    ViewUtils.setTextViewColorStateList(otherView, R.id.text_view, R.color.colorSubordinateWords);

                    if (SORT_FIELD_SALES.equals(mSortField)) {
                        mSortType = SORT_TYPE_DESC;
                    } else {
                        mSortType = SORT_TYPE_ASC;
                    }
                    clickView.setTag(R.id.tag_view_position, mSortType);
                }
                mPageIndex = 1;
                mCardRecyclerView.setLoading();
                onLoad();
            }
        }
    }

    @Override
    public void onItemClick(@NonNull CardLayout cardLayout, @NonNull int position) {
        // The detail screen gets the card's whole JSON as a string under "goodsItem".
        Intent intent = new Intent(this, GoodsInfoActivity.class);
        intent.putExtra("goodsItem", cardLayout.getCardData().toString());
        startActivityForResult(intent, ActivityStartResultCode.GOODS_INFO.requestCode);
    }

    @Override
    public void onRenderView(@NonNull SimpleCardProvider cardProvider, @NonNull CardLayout cardLayout) {
        // The card data is the JsonObject stored when onCallback built the card.
        JsonObject goodsItem = (JsonObject)cardLayout.getCardData();
        // The model is shown after a slash; a model of X appears as "/X".
        String model = "/" + getAsString(goodsItem.get("fmodel"));

        ViewUtils.setTextViewValue(cardLayout, R.id.sale_model_text_view, model);
        ViewUtils.setTextViewValue(cardLayout, R.id.goods_name_text_view, getAsString(goodsItem.get("fname")));
        // The price comes from "fsaleprice" and is formatted with the shared money format.
        ViewUtils.setTextViewValue(cardLayout, R.id.sale_price_text_view,
                Constants.DF_MONEY.format(getAsDouble(goodsItem.get("fsaleprice"))));
        SimpleDraweeView draweeView = ViewUtils.getView(cardLayout, R.id.goods_image_view);
        setDraweeController(draweeView, Constants.getImageUrl(getAsString(goodsItem.get("fimgurl"))));
    }

    @Override
    public void onLoad() {
        // Called by the list when it needs more, and directly after each sort change.
        queryData();
    }

    @Override
    public void onCompleted(ApiGateway.API requestApi) {
    }

    @Override
    public void onError(ApiGateway.API requestApi, Throwable tr) {
        // HttpService has shown the error. The failed page is asked for again on the next load.
        mPageIndex--;
        mCardRecyclerView.loadFinish();
    }

    @Override
    public void onCallback(ApiGateway.API requestApi, final ApiResult apiResult) {
		// Breaking out of the labelled block ends the method. Only a successful, non-empty page
		// reaches the return further down.
		Validate : if (apiResult != null && apiResult.actionMessage != null) {
            if (getAsInt(apiResult.actionMessage.get("code")) != 0) {
                ViewUtils.makeText(this, apiResult.actionMessage.getAsJsonPrimitive("message").getAsString());
                // A refused page ends loading and is asked for again, as after an error.
                mPageIndex--;
                mCardRecyclerView.loadFinish();
                break Validate;
            }
            // A zero code counts as success. Any other code shows the server's "message" text. An
            // empty or missing data array is reported the same way as a missing result; loading
            // ends there, and an empty first page leaves no goods of an earlier sort.
            if (apiResult.data == null || apiResult.data.getAsJsonArray().size() == 0) {
                ViewUtils.makeText(this, R.string.message_result_data_null);
                mCardRecyclerView.loadFinish(false);
                if (mPageIndex == 2) {
                    mCardRecyclerView.getAdapter().clearAll();
                }
                break Validate;
            }

            // With PAGE_SIZE at 10, a full page of 10 keeps loading open, while a page of 7 items
            // marks the end of the list.
            int size = apiResult.data.getAsJsonArray().size();
            if (size < PAGE_SIZE) {
                mCardRecyclerView.loadFinish(false);
            } else {
                mCardRecyclerView.loadFinish();
            }

            JsonArray dataArray = apiResult.data.getAsJsonArray();
            List<Card> cards = new ArrayList<Card>(size);
            JsonObject item;
            for (int i = 0; i < size; i++) {
                item = dataArray.get(i).getAsJsonObject();
                // Each item becomes a card of the goods layout, tagged by its "fid" and drawn by
                // onRenderView.
                cards.add(new Card.Builder<SimpleCardProvider>(this)
                        .setData(item)
                        .setTag(TAG_CARD_GOODS_ITEM + item.getAsJsonPrimitive("fid").getAsString())
                        .withProvider(new SimpleCardProvider<SimpleCardProvider>())
                        .setLayoutId(R.layout.card_goods_list_item)
                        .setOnRenderViewAdapter(this)
                        .endConfig()
                        .build());
            }

            CardRecyclerViewAdapter adapter = mCardRecyclerView.getAdapter();
            // The page index is already advanced in queryData, so 2 means the first page was loaded
            if (mPageIndex == 2) {
                adapter.clearAll();
            }
            // On later pages the new cards are appended after the existing ones.
            adapter.addAll(cards);
            return;
        } else {
            // A null result, or one without an action message, only shows a message.
            ViewUtils.makeText(this, R.string.message_result_data_null);
        }
    }

    private void queryData() {
        // Four entries go out: sort type, sort field, page number and the product type's "fid".
        HashMap<String, Object> params = new HashMap<>(5);
        params.put("sortType", mSortType);
        params.put("sortField", mSortField);
        // Post-increment sends the current page and leaves the counter one higher. For example, it
        // sends 1 and stores 2; onCallback checks for that 2 to spot the first page, and onError
        // undoes it.
        params.put("pageNum", mPageIndex++);
        params.put("productType", mProductType.getAsJsonPrimitive("fid").getAsString());
        // The reply comes back to this object through onCallback, onError or onCompleted.
        HttpService.requestApiGateway(ApiGateway.API.PRODUCT_LIST_BY_TYPE, params, this);
    }
}
