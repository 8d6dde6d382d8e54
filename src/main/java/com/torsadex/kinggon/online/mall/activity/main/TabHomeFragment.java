/*
 * Shows a shopping home screen as a card list: an image carousel, a paged grid of product types, a
 * fixed best-sellers header, then one card per hot-goods item. onActivityCreated adds the three
 * header cards and posts this fragment as a Runnable, whose run starts queryData. queryData first
 * shows rows cached in local SQL tables, then requests three gateway APIs whose answers reach
 * onCallback. onCallback rewrites the cache tables and refreshes the pager adapters or the
 * hot-goods cards. The pager adapters are only created in onRenderView, so data loading depends on
 * the header cards having rendered first.
 */
package com.torsadex.kinggon.online.mall.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsadex.kinggon.online.mall.KinggonOnlineMallApplication;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.activity.BaseActivity;
import com.torsadex.kinggon.online.mall.activity.goods.GoodsInfoActivity;
import com.torsadex.kinggon.online.mall.activity.goods.GoodsListActivity;
import com.torsadex.kinggon.online.mall.commons.ActivityStartResultCode;
import com.torsadex.kinggon.online.mall.commons.Constants;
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
import com.torsadex.scwsl.qrcode.activity.CaptureActivity;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as its own click, refresh, API callback, card render and Runnable handler, so its callbacks
 * tell sources apart by view identity, card tag, view id or API value.
 */
public class TabHomeFragment extends Fragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, HttpService.ApiGatewayCallback, CardProvider.OnRenderViewAdapter, Runnable {

    // UI references.
    private CardRecyclerView mCardRecyclerView;
    /**
     * Pull-to-refresh triggers onRefresh; its spinner is stopped only when the PRODUCT_HOT request
     * answers or fails.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mScanButton;
    private View mSearchBox;
    private View mAddressButton;

    /**
     * Created in onRenderView for the carousel card; queryData and onCallback call
     * notifyDataSetChanged on it, so they need that card rendered first.
     */
    private LoopPagerAdapter mLoopPagerAdapter;
    /**
     * Same for the product-type pager, assigned when the product-type card renders.
     */
    private LoopPagerAdapter mProductTypeLoopPagerAdapter;

    /**
     * Card tags tell onRenderView which header card it is rendering.
     */
    private final String TAG_ROLL_PAGER_VIEW = "TAG_ROLL_PAGER_VIEW";
    private final String TAG_PRODUCT_TYPE_CONTAINER = "TAG_PRODUCT_TYPE_CONTAINER";
    private final String TAG_BEST_SELLERS_GOODS = "TAG_BEST_SELLERS_GOODS";
    /**
     * Prefix for hot-goods card tags; each card's tag appends the item's fid, so fid 42 gives
     * TAG_BEST_HOT_GOODS_42.
     */
    private final String TAG_BEST_HOT_GOODS = "TAG_BEST_HOT_GOODS_";

    /**
     * Number of product-type color variants, read from an integer resource; getDrawableIndex wraps
     * indices into this range.
     */
    private int mProductTypeColorCount = 0;

    /**
     * Page number sent as pageNum to PRODUCT_HOT: reset to 1 by a full query and pre-incremented
     * for each next-page query.
     */
    private int pageIndex = 1;
    /**
     * Query type of the latest queryData call; onCallback reads it to decide whether hot goods
     * replace the list (1) or are appended.
     */
    private int lastQueryType = 1;


    /**
     * Product-type objects with keys fid, fname, fprice, fnubmer, fvipbaltype, vipbaltype and
     * fimgurl, from either the cache table or the server; null until one of them supplies rows.
     */
    private JsonArray mProductTypeList = null;

    /**
     * Carousel image URLs, already resolved through Constants.getImageUrl, indexed by pager
     * position.
     */
    private List<String> mRollImageList = null;

    /**
     * Selects the work run performs; value 0 starts a full query.
     */
    private AtomicInteger mRunType = new AtomicInteger(0);


    public TabHomeFragment() {
        // Required empty public constructor
    }

    /**
     * Only inflates and looks up views; listeners and cards are attached later in
     * onActivityCreated, once the activity exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View coreView = inflater.inflate(R.layout.fragment_tab_home, container, false);
        mScanButton = ViewUtils.getView(coreView,R.id.action_bar_scan);
        mSearchBox = ViewUtils.getView(coreView,R.id.action_bar_search_box);
        mAddressButton = ViewUtils.getView(coreView,R.id.action_bar_address);
        mCardRecyclerView = ViewUtils.getView(coreView,R.id.card_recycler_view);
        mSwipeRefreshLayout = ViewUtils.getView(coreView, R.id.swipe_refresh_layout);

        // Read once here because getDrawableIndex uses it as the wrap modulus.
        mProductTypeColorCount = getResources().getInteger(R.integer.product_type_color_count);
        return coreView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every clickable header view shares onClick, which tells them apart by identity.
        mSearchBox.setOnClickListener(this);
        mScanButton.setOnClickListener(this);
        mAddressButton.setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        Activity activity = getActivity();
        // The three header cards are added in this order; onCallback later relies on positions 0
        // to 2 holding exactly these cards when it rebuilds the hot-goods list.
        CardRecyclerViewAdapter adapter = mCardRecyclerView.getAdapter();
        adapter.addAll(new Card.Builder(activity)
                                .setTag(TAG_ROLL_PAGER_VIEW)
                                .withProvider(new SimpleCardProvider<>())
                                .setLayoutId(R.layout.card_tab_home_roll_page_view)
                                .setOnRenderViewAdapter(this)
                                .endConfig()
                                .build(),
                        new Card.Builder(activity)
                                .setTag(TAG_PRODUCT_TYPE_CONTAINER)
                                .withProvider(new SimpleCardProvider<>())
                                .setLayoutId(R.layout.card_tab_home_product_type)
                                .setOnRenderViewAdapter(this)
                                .endConfig()
                                .build(),
                        new Card.Builder(activity)
                                .setTag(TAG_BEST_SELLERS_GOODS)
                                .withProvider(new SimpleCardProvider<>())
                                .setLayoutId(R.layout.card_tab_home_best_sellers_goods)
                                .setOnRenderViewAdapter(this)
                                .endConfig()
                                .build());
        // Delaying the first query by 100 ms gives the recycler view time to render the header
        // cards, whose onRenderView creates the pager adapters that queryData notifies.
        mCardRecyclerView.postDelayed(this, 100);
    }

    @Override
    public void run() {
        // Only type 0 is handled; any other value makes run do nothing.
        switch (mRunType.get()){
            case 0:
                queryData(1);
                break;
        }
    }

    @Override
    public void onRenderView(@NonNull final CardProvider cardProvider, @NonNull final CardLayout cardLayout) {
        final Activity activity = getActivity();
        final Object cardTag = cardLayout.getCardTag();
        if(TAG_ROLL_PAGER_VIEW.equals(cardTag)){
            final RollPagerView rollPagerView = ViewUtils.getView(cardLayout, R.id.roll_pager_view);
            int chooseColor;
            int unchooseColor;
            // Resources.getColor with a theme exists only from API 23, so older versions use the
            // overload without one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                unchooseColor = getResources().getColor(R.color.colorWhite, activity.getTheme());
                chooseColor = getResources().getColor(R.color.colorMainTone, activity.getTheme());
            } else {
                unchooseColor = getResources().getColor(R.color.colorWhite);
                chooseColor = getResources().getColor(R.color.colorMainTone);
            }
            rollPagerView.setHintView(new ColorPointHintView(activity, chooseColor, unchooseColor));
            final ViewGroup.LayoutParams layoutParams = rollPagerView.getLayoutParams();
            // Banner height is the larger of a quarter of ViewUtils.getHeight and the minimum
            // dimension: a value of 1920 gives 480, which wins over a smaller minimum such as 360.
            layoutParams.height = Math.max(ViewUtils.getHeight(activity)/4, (int)getResources().getDimension(R.dimen.tab_home_slide_height));
            // Assigning the field inside setAdapter keeps a reference for later
            // notifyDataSetChanged calls.
            rollPagerView.setAdapter(mLoopPagerAdapter = new LoopPagerAdapter(rollPagerView) {

                @Override
                public View getView(final ViewGroup container, int position) {
                    // Builds a fresh image view per page with a placeholder, then loads the URL at
                    // this position.
                    SimpleDraweeView draweeView = new SimpleDraweeView(getActivity());
                    // The id and the tag holding the URL are what onClick uses to open the goods
                    // page with this URL as uri.
                    draweeView.setId(R.id.roll_image_view);
                    draweeView.setBackgroundResource(R.color.colorPlaceholder);
                    BaseActivity.setHierarchy(draweeView, R.mipmap.placeholder_goods_info);
                    BaseActivity.setDraweeController(draweeView, mRollImageList.get(position));
                    draweeView.setTag(R.id.tag_view_data, mRollImageList.get(position));
                    draweeView.setOnClickListener(TabHomeFragment.this);
                    return draweeView;
                }

                @Override
                public int getRealCount() {
                    // Zero pages while no list has been loaded yet.
                    return mRollImageList == null?0:mRollImageList.size();
                }
            });
        }else if(TAG_PRODUCT_TYPE_CONTAINER.equals(cardTag)){
            final RollPagerView rollPagerView = ViewUtils.getView(cardLayout, R.id.product_type_roll_pager_view);
            int chooseColor;
            int unchooseColor;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                unchooseColor = getResources().getColor(R.color.colorWhite, activity.getTheme());
                chooseColor = getResources().getColor(R.color.colorMainTone, activity.getTheme());
            } else {
                unchooseColor = getResources().getColor(R.color.colorWhite);
                chooseColor = getResources().getColor(R.color.colorMainTone);
            }
            rollPagerView.setHintView(new ColorPointHintView(activity, chooseColor, unchooseColor));
            ViewGroup.LayoutParams layoutParams = rollPagerView.getLayoutParams();
            // Three row heights, matching six types per page laid out two per row.
            layoutParams.height = (int)getResources().getDimension(R.dimen.tab_home_product_type_height) * 3;
            rollPagerView.setAdapter(mProductTypeLoopPagerAdapter = new LoopPagerAdapter(rollPagerView) {

                // Number of product types shown on one page (two per row).
                private final int mLoopPagerSize = 6;

                @Override
                public View getView(final ViewGroup container, int position) {
                    // First data index of this page: 0, 6, 12 and so on.
                    final int index = position * mLoopPagerSize;
                    final int size = mProductTypeList.size();
                    LinearLayout rollPagerCardLayout = (LinearLayout)View
                            .inflate(activity, R.layout.card_tab_home_product_type_new, null);
                    if(index >= 0 && index < size){
                        LinearLayout rowLayout = null;
                        JsonObject productType = null;
                        // Each page covers data indices from position * mLoopPagerSize up to
                        // (position + 1) * mLoopPagerSize, capped at the list size. For example, 8
                        // types gives page 0 items 0 to 5 and page 1 items 6 and 7.
                        for(int dataIndex = index, len = (position + 1) * mLoopPagerSize; dataIndex < len && dataIndex < size; ++dataIndex){
                            productType = mProductTypeList.get(dataIndex).getAsJsonObject();
                            TextView textView = null;
                            SimpleDraweeView draweeView = null;
                            // Pages start at a multiple of six, so each page's first item is even
                            // and creates a row; every odd item fills the right half of the row
                            // created just before it.
                            if(dataIndex % 2 == 0){
                                rowLayout = (LinearLayout)View.inflate(activity, R.layout.card_tab_home_product_type_item_row, null);
                                rollPagerCardLayout.addView(rowLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                                textView = ViewUtils.getView(rowLayout, R.id.left_product_type_text_view);
                                draweeView = ViewUtils.getView(rowLayout, R.id.left_product_type_image_view);
                            }else{
                                textView = ViewUtils.getView(rowLayout, R.id.right_product_type_text_view);
                                draweeView = ViewUtils.getView(rowLayout, R.id.right_product_type_image_view);
                            }

                            // Each filled slot is made visible and tagged with its JsonObject;
                            // onClick sends that object's JSON text to the goods list as
                            // product_type.
                            ViewUtils.showView(draweeView);
                            draweeView.setOnClickListener(TabHomeFragment.this);
                            draweeView.setTag(R.id.tag_view_data, productType);
                            ViewUtils.setTextViewValue(textView, BaseActivity.getAsString(productType.get("fname")));
                            // Both cached and server rows keep the raw fimgurl, so the full URL is
                            // built here at render time.
                            BaseActivity.setDraweeController(draweeView, Constants.getImageUrl(BaseActivity.getAsString(productType.get("fimgurl"))));
                        }
                    }
                    return rollPagerCardLayout;
                }


                @Override
                public int getRealCount() {
                    int count = 0;
                    if(mProductTypeList != null){
                        // Ceiling of size / 6: 8 types give 1 + 1 = 2 pages, 12 give 2 + 0 = 2,
                        // and 0 gives 0.
                        count = (mProductTypeList.size() / mLoopPagerSize) + ((mProductTypeList.size() % mLoopPagerSize == 0)?0:1);
                    }
                    return count;
                }
            });

        }else if(TAG_BEST_SELLERS_GOODS.equals(cardTag)){
            // The best-sellers header card cannot be dismissed.
            cardLayout.getCard().setDismissible(false);
        }else{
            // Remaining cards are data cards, identified by the id of their inflated layout rather
            // than by tag, since hot-goods tags vary per item.
            final int viewId = cardLayout.getId();
            if(viewId == R.id.card_tab_home_hot_item_layout){
                cardLayout.setOnClickListener(this);
                // Card data is the JsonObject given to setData when onCallback built the card.
                final JsonObject hotGoodsItem = (JsonObject)cardLayout.getCardData();
                BaseActivity.setDraweeController((DraweeView)ViewUtils.getView(cardLayout, R.id.image_view),Constants.getImageUrl(BaseActivity.getAsString(hotGoodsItem.get("fimgurl"))));

            }else if(viewId == R.id.card_tab_home_card_product_type_item_layout){
                // Loads this item's image from its fimgurl and routes clicks to onClick.
                final JsonObject productItem = (JsonObject)cardLayout.getCardData();
                SimpleDraweeView draweeView = ViewUtils.getView(cardLayout, R.id.image_view);
                BaseActivity.setDraweeController(draweeView ,Constants.getImageUrl(BaseActivity.getAsString(productItem.get("fimgurl"))));
                cardLayout.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View clickView) {
        final Activity activity = getActivity();
        if(clickView == mSearchBox){
            // Each screen is started for result with its own request code from
            // ActivityStartResultCode.
            startActivityForResult(new Intent(activity,  SearchActivity.class),  ActivityStartResultCode.SEARCH.requestCode);
        }else if(clickView == mScanButton){
            startActivityForResult(new Intent(activity, CaptureActivity.class),  ActivityStartResultCode.SCAN.requestCode);
        }else if(clickView == mAddressButton){

        }else{
            final int viewId = clickView.getId();
            final Intent intent = new Intent();
            switch (viewId) {
                case R.id.roll_image_view:{
                    intent.setClass(activity, GoodsInfoActivity.class);
                    // The tag holds the already resolved carousel image URL.
                    intent.putExtra("uri", clickView.getTag(R.id.tag_view_data).toString());
                    startActivityForResult(intent,  ActivityStartResultCode.GOODS_INFO.requestCode);
                }
                break;
                case R.id.left_product_type_image_view:case R.id.right_product_type_image_view:{
                    intent.setClass(activity, GoodsListActivity.class);
                    intent.putExtra("product_type", clickView.getTag(R.id.tag_view_data).toString());
                    startActivityForResult(intent,  ActivityStartResultCode.GOODS_TYPE_LIST.requestCode);
                }
                break;
                case R.id.card_tab_home_hot_item_layout:{
                    final CardLayout cardLayout = (CardLayout)clickView;
                    intent.setClass(activity, GoodsInfoActivity.class);
                    // The hot-goods JsonObject is passed as its JSON text.
                    intent.putExtra("goodsItem", cardLayout.getCardData().toString());
                    startActivityForResult(intent,  ActivityStartResultCode.GOODS_INFO.requestCode);
                }
                break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh runs the same full query as the first load, resetting to page 1 and
        // replacing all hot-goods cards.
        queryData(1);
    }

    @Override
    public void onCallback(final ApiGateway.API requestApi, final ApiResult apiResult) {
        final Activity activity = getActivity();
        switch(requestApi){
            case PRODUCT_CAROUSEL:{
                // The empty-carousel message appears only when nothing was cached, so cached
                // images stay up when the server has none.
                if(apiResult == null || apiResult.actionMessage == null){
                    if(mRollImageList == null || mRollImageList.isEmpty()){
                        ViewUtils.makeText(getActivity(), R.string.main_home_carousel_is_null);
                    }
                }else if(apiResult.actionMessage.getAsJsonPrimitive("code").getAsInt() != 0){
                    ViewUtils.makeText(getActivity(), apiResult.actionMessage.getAsJsonPrimitive("message").getAsString());
                }else{
                    if(apiResult.data == null || apiResult.data.getAsJsonArray().size() == 0){
                        if(mRollImageList == null || mRollImageList.isEmpty()){
                            ViewUtils.makeText(getActivity(), R.string.main_home_carousel_is_null);
                        }
                    }else{
                        JsonArray dataArray = apiResult.data.getAsJsonArray();
                        int size = dataArray.size();
                        mRollImageList = new ArrayList<>(size);
                        KinggonOnlineMallApplication kinggonOnlineMallApplication = KinggonOnlineMallApplication.getInstance();
                        // Capacity is one delete plus one insert per item.
                        List<KinggonOnlineMallApplication.ExecSQLInfo> execSQLInfoList = new ArrayList<>(size + 1);
                        // The delete goes first in the ordered batch so the table ends up holding
                        // only this response.
                        execSQLInfoList.add(new KinggonOnlineMallApplication.ExecSQLInfo("delete from " + Constants.Table.PRODUCT_CAROUSEL.getTableName()));
                        StringBuilder sql = new StringBuilder(200);
                        sql.append("insert into ").append(Constants.Table.PRODUCT_CAROUSEL.getTableName());
                        sql.append("(").append(Constants.Table.PRODUCT_CAROUSEL.ROW_ID).append(",");
                        // Two placeholders, bound per item to fid and the resolved image URL.
                        sql.append(Constants.Table.PRODUCT_CAROUSEL.FIMG_URL).append(") VALUES( ?, ?) ");
                        String itemImageUrl = null;
                        for(int i = 0; i < size; ++i){
                            JsonObject itemObject = dataArray.get(i).getAsJsonObject();
                            // The resolved URL is both shown and cached, so queryData can show
                            // cached values without resolving them again; this response uses the
                            // key fimgUrl.
                            itemImageUrl = Constants.getImageUrl(BaseActivity.getAsString(itemObject.get("fimgUrl")));
                            mRollImageList.add(itemImageUrl);
                            execSQLInfoList.add(new KinggonOnlineMallApplication.ExecSQLInfo(sql, BaseActivity.getAsString(itemObject.get("fid")), itemImageUrl));
                        }
                        // Executes the delete and inserts in list order.
                        kinggonOnlineMallApplication.orderlyExecWritableSQL(execSQLInfoList);
                        mLoopPagerAdapter.notifyDataSetChanged();

                    }
                }
            }
            break;
            case PRODUCT_TYPE_LIST:{
                // Unlike the carousel, a failed or empty product-type answer always shows its
                // message, even while cached types are displayed.
                if(apiResult == null || apiResult.actionMessage == null){
                    removeProduct();
                    ViewUtils.makeText(getActivity(), R.string.main_home_hot_goods_type_is_null);
                }else if(apiResult.actionMessage.getAsJsonPrimitive("code").getAsInt() != 0){
                    removeProduct();
                    ViewUtils.makeText(getActivity(), apiResult.actionMessage.getAsJsonPrimitive("message").getAsString());
                }else{
                    if(apiResult.data == null || apiResult.data.getAsJsonArray().size() == 0){
                        removeProduct();
                        ViewUtils.makeText(getActivity(), R.string.main_home_hot_goods_type_is_null);
                    }else{
                        JsonArray dataArray = apiResult.data.getAsJsonArray();
                        KinggonOnlineMallApplication kinggonOnlineMallApplication = KinggonOnlineMallApplication.getInstance();
                        List<KinggonOnlineMallApplication.ExecSQLInfo> execSQLInfoList = new ArrayList<>(dataArray.size() + 1);
                        execSQLInfoList.add(new KinggonOnlineMallApplication.ExecSQLInfo("delete from " + Constants.Table.PRODUCT_TYPE.getTableName()));
                        JsonObject productType = null;
                        StringBuilder sql = new StringBuilder(200);
                        sql.append("insert into ").append(Constants.Table.PRODUCT_TYPE.getTableName());
                        sql.append("(").append(Constants.Table.PRODUCT_TYPE.ROW_ID).append(",");
                        sql.append(Constants.Table.PRODUCT_TYPE.FNUMBER).append(",");
                        sql.append(Constants.Table.PRODUCT_TYPE.FNAME).append(",");
                        sql.append(Constants.Table.PRODUCT_TYPE.FPRICE).append(",");
                        sql.append(Constants.Table.PRODUCT_TYPE.FVIPBAL_TYPE).append(",");
                        sql.append(Constants.Table.PRODUCT_TYPE.VIPBAL_TYPE).append(",");
                        // Seven placeholders, bound in column order from the keys fid, fnubmer,
                        // fname, fprice, fvipbaltype, vipbaltype and fimgurl.
                        sql.append(Constants.Table.PRODUCT_TYPE.FIMG_URL).append(") VALUES( ?, ?, ?, ?, ?, ?, ?) ");
                        for(int i = 0, size = dataArray.size(); i < size; ++i){
                            productType = dataArray.get(i).getAsJsonObject();
                            // Only fimgurl is read with an empty-string fallback and trimmed
                            // before storing.
                            execSQLInfoList.add(new KinggonOnlineMallApplication.ExecSQLInfo(sql,
                                    BaseActivity.getAsString(productType.get("fid")),
                                    BaseActivity.getAsString(productType.get("fnubmer")),
                                    BaseActivity.getAsString(productType.get("fname")),
                                    BaseActivity.getAsString(productType.get("fprice")),
                                    BaseActivity.getAsString(productType.get("fvipbaltype")),
                                    BaseActivity.getAsString(productType.get("vipbaltype")),
                                    BaseActivity.getAsString(productType.get("fimgurl"), "").trim()));
                        }
                        kinggonOnlineMallApplication.orderlyExecWritableSQL(execSQLInfoList);
                        // The server array becomes the displayed list directly, with the same keys
                        // as the one queryData builds from the table.
                        mProductTypeList = dataArray;
                        mProductTypeLoopPagerAdapter.notifyDataSetChanged();
                    }
                }
            }
            break;
            case PRODUCT_HOT:{
                // The refresh spinner stops whatever the outcome of this request.
                mSwipeRefreshLayout.setRefreshing(false);
                if(apiResult == null || apiResult.actionMessage == null){
                    ViewUtils.makeText(getActivity(), R.string.main_home_hot_goods_is_null);
                }else if(apiResult.actionMessage.getAsJsonPrimitive("code").getAsInt() != 0){
                    ViewUtils.makeText(getActivity(), apiResult.actionMessage.getAsJsonPrimitive("message").getAsString());
                }else{
                    if(apiResult.data == null || apiResult.data.getAsJsonArray().size() == 0){
                        ViewUtils.makeText(getActivity(), R.string.main_home_hot_goods_is_null);
                    }else{
                        JsonArray dataArray = apiResult.data.getAsJsonArray();
                        List<Card> cards = new ArrayList<>(dataArray.size());
                        for(int i = 0, size = dataArray.size(); i < size; ++i){
                            JsonObject dataItem = dataArray.get(i).getAsJsonObject();
                            cards.add(new Card.Builder(activity)
                                                .setData(dataItem)
                                                .setTag(TAG_BEST_HOT_GOODS + BaseActivity.getAsString(dataItem.get("fid")))
                                                .withProvider(new SimpleCardProvider<>())
                                                .setLayoutId(R.layout.card_tab_home_hot_item)
                                                .setOnRenderViewAdapter(this)
                                                .endConfig()
                                                .build());
                        }

                        CardRecyclerViewAdapter cardRecyclerViewAdapter = mCardRecyclerView.getAdapter();
                        // On a fresh query keep the three header cards and replace the hot goods.
                        if(lastQueryType == 1){
                            // Header cards are copied out before clearAll, so 10 hot goods give 13
                            // cards: 3 headers then the 10 items; for a next-page query the new
                            // cards are just appended.
                            cards.add(0, cardRecyclerViewAdapter.getCard(0));
                            cards.add(1, cardRecyclerViewAdapter.getCard(1));
                            cards.add(2, cardRecyclerViewAdapter.getCard(2));
                            cardRecyclerViewAdapter.clearAll();
                        }
                        cardRecyclerViewAdapter.addAll(cards);
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onCompleted(ApiGateway.API requestApi) {
    }

    @Override
    public void onError(ApiGateway.API requestApi, Throwable t) {
        switch(requestApi){
            case PRODUCT_TYPE_LIST:
                removeProduct();
                break;
            case PRODUCT_HOT:
                mSwipeRefreshLayout.setRefreshing(false);
                break;
        }
    }

    /**
     * Type 1 shows the cached carousel and product types at once, then requests a fresh carousel,
     * product types and the first hot-goods page; type 2 only requests the next hot-goods page.
     * Any other type just records itself in lastQueryType.
     */
    private void queryData(int queryType){
        // Recorded before requests go out, since onCallback reads it when the hot-goods answer
        // arrives.
        lastQueryType = queryType;
        if(queryType == 1){
            KinggonOnlineMallApplication kinggonOnlineMallApplication = KinggonOnlineMallApplication.getInstance();
            StringBuilder sql = new StringBuilder(200);
            // The carousel list is reset to empty before reading, so an empty table clears it.
            mRollImageList = new ArrayList<>();
            sql.append("SELECT  ").append(Constants.Table.PRODUCT_CAROUSEL.ROW_ID).append(",");
            sql.append(Constants.Table.PRODUCT_CAROUSEL.FIMG_URL).append(",");
            sql.append(Constants.Table.PRODUCT_CAROUSEL.SYSN_TIMESTAMP).append(" FROM ");
            sql.append(Constants.Table.PRODUCT_CAROUSEL.getTableName());
            Cursor cursor = kinggonOnlineMallApplication.execQuerySQL(sql);
            try{
                if(cursor != null){
                    // getColumnIndexOrThrow throws IllegalArgumentException if the column is
                    // missing; the finally block still closes the cursor.
                    final int fimageUrlIndex = cursor.getColumnIndexOrThrow(Constants.Table.PRODUCT_CAROUSEL.FIMG_URL.toString());
                    while(cursor.moveToNext()){
                        mRollImageList.add(cursor.getString(fimageUrlIndex));
                    }
                }
            }finally {
                if(cursor != null && !cursor.isClosed()){
                    cursor.close();
                }
            }
            // Cached images show before the network answer arrives.
            mLoopPagerAdapter.notifyDataSetChanged();
            HttpService.requestApiGateway(ApiGateway.API.PRODUCT_CAROUSEL, null, this);

            sql.setLength(0);
            sql.append("SELECT  ").append(Constants.Table.PRODUCT_TYPE.ROW_ID).append(",");
            sql.append(Constants.Table.PRODUCT_TYPE.FNUMBER).append(",");
            sql.append(Constants.Table.PRODUCT_TYPE.FNAME).append(",");
            sql.append(Constants.Table.PRODUCT_TYPE.FPRICE).append(",");
            sql.append(Constants.Table.PRODUCT_TYPE.FVIPBAL_TYPE).append(",");
            sql.append(Constants.Table.PRODUCT_TYPE.VIPBAL_TYPE).append(",");
            sql.append(Constants.Table.PRODUCT_TYPE.FIMG_URL).append(",");
            sql.append(Constants.Table.PRODUCT_TYPE.SYSN_TIMESTAMP).append(" FROM ");
            sql.append(Constants.Table.PRODUCT_TYPE.getTableName());
            cursor = kinggonOnlineMallApplication.execQuerySQL(sql);
            try{
                // The list is replaced only when the table has rows, so an empty cache leaves the
                // current product types as they are.
                if(cursor != null && cursor.getCount() > 0){
                    final JsonArray data = new JsonArray();
                    final JsonObject queryResultJsonObject = new JsonObject();
                    queryResultJsonObject.addProperty("code", 0);
                    final int fidIndex = cursor.getColumnIndexOrThrow(Constants.Table.PRODUCT_TYPE.ROW_ID.toString());
                    final int fnameIndex = cursor.getColumnIndexOrThrow(Constants.Table.PRODUCT_TYPE.FNAME.toString());
                    final int fpriceIndex = cursor.getColumnIndexOrThrow(Constants.Table.PRODUCT_TYPE.FPRICE.toString());
                    final int fnubmerIndex = cursor.getColumnIndexOrThrow(Constants.Table.PRODUCT_TYPE.FNUMBER.toString());
                    final int fvipbalTypeIndex = cursor.getColumnIndexOrThrow(Constants.Table.PRODUCT_TYPE.FVIPBAL_TYPE.toString());
                    final int vipbalTypeIndex = cursor.getColumnIndexOrThrow(Constants.Table.PRODUCT_TYPE.VIPBAL_TYPE.toString());
                    final int fimgUrlIndex = cursor.getColumnIndexOrThrow(Constants.Table.PRODUCT_TYPE.FIMG_URL.toString());

                    JsonObject item = null;
                    while(cursor.moveToNext()){
                        item = new JsonObject();
                        // Items are rebuilt with the server's keys so the pager and onClick treat
                        // cached and fresh types alike.
                        item.addProperty("fid", cursor.getInt(fidIndex));
                        item.addProperty("fname", cursor.getString(fnameIndex));
                        item.addProperty("fprice", cursor.getDouble(fpriceIndex));
                        item.addProperty("fnubmer", cursor.getString(fnubmerIndex));
                        item.addProperty("fvipbaltype", cursor.getInt(fvipbalTypeIndex));
                        item.addProperty("vipbaltype", cursor.getString(vipbalTypeIndex));
                        item.addProperty("fimgurl", cursor.getString(fimgUrlIndex));
                        data.add(item);
                    }
                    mProductTypeList = data;
                    mProductTypeLoopPagerAdapter.notifyDataSetChanged();
                }
            }finally {
                if(cursor != null && !cursor.isClosed()){
                    cursor.close();
                }
            }


            // The three requests go out together; each answer is handled separately by API in
            // onCallback.
            HttpService.requestApiGateway(ApiGateway.API.PRODUCT_TYPE_LIST, null, this);

            HashMap<String, Object> parameters = new HashMap<>(2);
            // A full query always restarts paging.
            pageIndex = 1;
            parameters.put("pageNum", pageIndex);

            HttpService.requestApiGateway(ApiGateway.API.PRODUCT_HOT, parameters, this);
        }else if(queryType == 2){
            HashMap<String, Object> parameters = new HashMap<>(2);
            // Pre-increment: after a full query at page 1, the first next-page query asks for page
            // 2.
            parameters.put("pageNum", ++pageIndex);

            HttpService.requestApiGateway(ApiGateway.API.PRODUCT_HOT, parameters, this);
        }
    }


    private void removeProduct(){

    }

    /**
     * Maps an index to a 1-based variant number: with 4 variants, 2 gives 3 and 5 gives 5 % 4 + 1
     * = 2; indices below the count just add one.
     */
    private int getDrawableIndex(int index){
        int idx = index;
        if(idx >= mProductTypeColorCount){
            idx %= mProductTypeColorCount;
        }
        ++idx;
        return idx;
    }

    /**
     * Looks up the drawable named product_type_<n>_btn_bg; the themed getDrawable overload needs
     * API 21.
     */
    private Drawable getBackgroundDrawable(int drawableIndex, Context context, String packageName){
        int resId = ViewUtils.getIdentifier(context, "product_type_" + drawableIndex + "_btn_bg", "drawable", packageName);
        Drawable backgroundDrawable = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            backgroundDrawable = getResources().getDrawable(resId, context.getTheme());
        }else{
            backgroundDrawable = getResources().getDrawable(resId);
        }
        return backgroundDrawable;

    }

    /**
     * Looks up product_type_<n>_btn_text among drawable resources and loads it as a color state
     * list, using the themed overload from API 23.
     */
    private ColorStateList getTextColorStateList(int drawableIndex, Context context, String packageName){
        int resId = ViewUtils.getIdentifier(context, "product_type_" + drawableIndex + "_btn_text", "drawable", packageName);
        ColorStateList textColorStateList = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            textColorStateList = getResources().getColorStateList(resId, context.getTheme());
        }else{
            textColorStateList = getResources().getColorStateList(resId);
        }
        return textColorStateList;
    }
}
