/*
 * Shows the user's orders in four tabs on a ViewPager. Each tab is a PlaceholderFragment, and its
 * status filter is the string SectionsPagerAdapter.getPageId gives for that position, stored in
 * the fragment's arguments. Each fragment pages through the ORDER_LIST API. It appends each page
 * to mOrderList and rebuilds its whole card list from that array. pageIndex and lastQueryType are
 * shared between a request and its callback, so the callback knows whether it is replacing or
 * appending and onError can step the page back. When a normal query returns no orders, an
 * empty-order card is shown and hot products are fetched and listed below it. The tab reloads from
 * page 1 after a successful cancel or after a return from the order detail screen with its result
 * code.
 */
package com.torsadex.kinggon.online.mall.activity.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsadex.kinggon.online.mall.KinggonOnlineMallApplication;
import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.activity.BaseActivity;
import com.torsadex.kinggon.online.mall.activity.goods.GoodsInfoActivity;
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
import com.torsadex.scwsl.common.recycler.RecycleViewDivider;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 描述:订单列表
 */
public class MyOrderListActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    /**
     * 我的订单标签列表
     */
    private TabLayout mTabLayout;

    /**
     * Builds the four-tab pager, ties the tab strip to it, and routes the back button to onClick.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // Create the adapter that will return a fragment for each of the four
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // setupWithViewPager reads the tab titles from the adapter's getPageTitle, so the adapter
        // has to be attached to the pager before this call.
        mTabLayout.setupWithViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(this);

        // The action-bar back view reports to this activity's onClick, which finishes the
        // activity.
        findViewById(R.id.action_bar_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View clickView) {
        if (clickView.getId() == R.id.action_bar_back) {
            this.finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mSectionsPagerAdapter.getPageId(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment implements CardRecyclerView.OnLoadListener, SwipeRefreshLayout.OnRefreshListener,
            CardRecyclerViewAdapter.OnRenderFooterViewAdapter, CardProvider.OnRenderViewAdapter<SimpleCardProvider>, View.OnClickListener, HttpService.ApiGatewayCallback {

        /**
         * The fragment argument representing the section ID for this fragment.
         */
        private static final String ARG_SECTION_ID = "arg_section_id";

        /**
         * 下拉刷新
         */
        private SwipeRefreshLayout mSwipeRefreshLayout;

        /**
         * 卡片列表
         */
        private CardRecyclerView mCardRecyclerView;

        /**
         * 订单卡片标签前缀
         */
        private static final String CARD_ITEM_TAG = "CARD_ITEM_";

        /**
         * 订单为空卡片标签
         */
        private final String TAG_ORDER_CARD_EMPTY = "TAG_ORDER_CARD_EMPTY";

        /**
         * 订单列表分页索引
         */
        private int pageIndex = 1;

        /**
         * 最后一次查询类型：1-普通查询；2-滚动查询
         */
        private int lastQueryType = 1;

        /**
         * 请求获取的类型
         */
        private AtomicInteger mPostType = new AtomicInteger(0);

        /**
         * 订单数据列表
         */
        private JsonArray mOrderList = new JsonArray();

        /**
         * The framework uses this no-argument constructor when it re-creates the fragment. The
         * section id travels in the arguments Bundle that newInstance fills, not in a constructor
         * parameter.
         */
        public PlaceholderFragment() {

        }

        /**
         * Returns a new instance of this fragment for the given section
         * id.
         */
        public static PlaceholderFragment newInstance(String sectionId) {
            // The section id is kept in the arguments Bundle so it survives re-creation;
            // queryMyOrder reads it back as the status filter of every ORDER_LIST request.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putString(ARG_SECTION_ID, sectionId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The inflated root is the SwipeRefreshLayout itself. The card list is looked up
            // inside it, and both views are kept in fields for the refresh, load-more and callback
            // code.
            mSwipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_my_order, container, false);
            mCardRecyclerView = ViewUtils.getView(mSwipeRefreshLayout, R.id.card_recycler_view);
            return mSwipeRefreshLayout;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The footer shows loading, loaded and no-more messages from string resources while
            // later pages are fetched.
            mCardRecyclerView.showFooter(R.layout.card_footer);
            mCardRecyclerView.setMessageLoading(getString(R.string.loading));
            mCardRecyclerView.setMessageLoadingComplete(getString(R.string.loading_successfully));
            mCardRecyclerView.setMessageLoadingNoMore(getString(R.string.message_result_data_not_more));
            mCardRecyclerView.setDateFormat(Constants.DF_YYYY_MM_DD_HH_MM_SS);

            Activity activity = getActivity();
            RecycleViewDivider recycleViewDivider;
            // On API 23 and up the divider color is resolved against the activity theme; older
            // versions use the getColorStateList overload without a theme. In both cases the
            // divider height is card_spacing in pixels, truncated to int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                recycleViewDivider = new RecycleViewDivider(
                        activity,
                        LinearLayoutManager.VERTICAL,
                        (int) getResources().getDimension(R.dimen.card_spacing),
                        getResources().getColorStateList(R.color.colorCardDivisionBackground, activity.getTheme()).getDefaultColor());
            } else {
                recycleViewDivider = new RecycleViewDivider(
                        activity,
                        LinearLayoutManager.VERTICAL,
                        (int) getResources().getDimension(R.dimen.card_spacing),
                        getResources().getColorStateList(R.color.colorCardDivisionBackground).getDefaultColor());
            }
            // 增加列表分割线
            mCardRecyclerView.addItemDecoration(recycleViewDivider);
            //  设置加载更多
            mCardRecyclerView.setOnLoadListener(this);
            // 设置刷新
            mSwipeRefreshLayout.setOnRefreshListener(this);
            //  设置当显示加载更多时显示数据
            mCardRecyclerView.setOnRenderFooterViewAdapter(this);

            // An empty mOrderList means nothing is loaded yet, or the last normal query found no
            // orders, so pageIndex is fetched. Otherwise the view is being rebuilt for a fragment
            // that still holds its orders, and those are rendered again without a request.
            if (mOrderList.size() == 0) {
                queryMyOrder(1);
            } else {
                renderMyOrder();
            }
        }

        @Override
        public void onRefresh() {
            // Pull-to-refresh restarts at page 1 as a normal query, which replaces mOrderList
            // instead of appending to it.
            pageIndex = 1;
            queryMyOrder(1);
        }

        @Override
        public void onLoad() {
            // The page number is advanced before the scroll query is sent, and onError steps it
            // back if that request fails. Example: after pages 1 and 2 are loaded, pageIndex
            // becomes 3; a failure returns it to 2, and the next load asks for 3 again.
            pageIndex++;
            queryMyOrder(2);
        }

        @Override
        public void onRenderFooterView(@NonNull CardLayout cardLayout, int state) {
            // The footer image's background is started as a frame animation and the image is shown
            // only for footer state 1. The background must be an AnimationDrawable, or the cast
            // throws ClassCastException.
            if (state == 1) {
                ImageView imageView = ViewUtils.getView(cardLayout, R.id.recycler_view_footer_image_view);
                AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
                animationDrawable.start();
                ViewUtils.showView(imageView);
            }
        }

        /**
         * Binds one card by its layout id. Hot-product cards get a click listener and an image.
         * The two empty-state layouts need no data. Every other layout is treated as an order
         * card, whose data is an order JSON object from ORDER_LIST.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onRenderView(@NonNull SimpleCardProvider cardProvider, @NonNull CardLayout cardLayout) {
            Activity activity = getActivity();
            int color;
            int cardViewId = cardLayout.getId();
            if (cardViewId == R.id.card_tab_home_hot_item_layout) {
                cardLayout.setOnClickListener(this);
                // The card data is one JSON object from the PRODUCT_HOT answer. Only its fimgurl
                // is bound here, turned into a full URL by Constants.getImageUrl.
                JsonObject hotGoodsItem = (JsonObject) cardLayout.getCardData();

                BaseActivity.setDraweeController(
                        (DraweeView) ViewUtils.getView(cardLayout, R.id.image_view),
                        Constants.getImageUrl(BaseActivity.getAsString(hotGoodsItem.get("fimgurl"))));
            } else if (cardViewId == R.id.card_empty_may_want_to_buy_layout || cardViewId == R.id.card_my_order_empty_layout) {
                // 无订单数据
            } else {
                JsonObject orderItem = (JsonObject) cardLayout.getCardData();

                TextView payTextView = ViewUtils.getView(cardLayout, R.id.pay_order_text_view);
                TextView cancelTextView = ViewUtils.getView(cardLayout, R.id.cancel_order_text_view);

                // The card and its pay and cancel buttons all report to this fragment's onClick.
                // The order JSON is set as a tag on both buttons so the cancel dialog can read the
                // order from the button alone.
                cardLayout.setOnClickListener(this);
                payTextView.setOnClickListener(this);
                cancelTextView.setOnClickListener(this);

                payTextView.setTag(R.id.tag_view_data, orderItem);
                cancelTextView.setTag(R.id.tag_view_data, orderItem);

                // A canCancel of 1 shows the operation row and its divider, and any other value
                // hides them. Both cases are set explicitly, so a reused card view does not keep
                // the row from an earlier order.
                int canCancel = BaseActivity.getAsInt(orderItem.get("canCancel"));
                if (canCancel == 1) {
                    // 显示取消
                    ViewUtils.showView(cardLayout, R.id.operation_order_layout);
                    ViewUtils.showView(cardLayout, R.id.operation_order_divider);
                } else {
                    ViewUtils.hideView(cardLayout, R.id.operation_order_layout);
                    ViewUtils.hideView(cardLayout, R.id.operation_order_divider);
                }
                // 商品数据列表
                JsonArray appOrderList = orderItem.getAsJsonArray("appOrderList");

                // 显示数据
                ViewUtils.setTextViewValue(cardLayout, R.id.order_no_text_view, getString(R.string.tab_my_order_no, BaseActivity.getAsString(orderItem.get("fbillNo"))));
                // fdate is read as epoch milliseconds and formatted by DateFormat.format to a date
                // without time.
                ViewUtils.setTextViewValue(cardLayout, R.id.order_date_text_view, DateFormat.format(Constants.DF_YYYY_MM_DD, BaseActivity.getAsLong(orderItem.get("fdate")).longValue()));
                TextView orderStateTextView = ViewUtils.getView(cardLayout, R.id.order_state_text_view);
                ViewUtils.setTextViewValue(orderStateTextView, BaseActivity.getAsString(orderItem.get("fstatusDes")));
                if (Boolean.TRUE) {
                    orderStateTextView.setBackgroundResource(R.drawable.order_state_complete_btn_bg);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        orderStateTextView.setTextColor(getResources().getColorStateList(R.color.colorMainTone, activity.getTheme()));
                    } else {
                        orderStateTextView.setTextColor(getResources().getColorStateList(R.color.colorMainTone));
                    }
                } else {
                    if (7 == BaseActivity.getAsInt(orderItem.get("fstatus"))) {
                        orderStateTextView.setBackgroundResource(R.drawable.order_state_complete_btn_bg);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            orderStateTextView.setTextColor(getResources().getColorStateList(R.color.colorMainTone, activity.getTheme()));
                        } else {
                            orderStateTextView.setTextColor(getResources().getColorStateList(R.color.colorMainTone));
                        }
                    } else if (BaseActivity.getAsInt(orderItem.get("fstatus")) == 0) {
                        orderStateTextView.setBackgroundResource(R.drawable.order_state_audit_btn_bg);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            orderStateTextView.setTextColor(getResources().getColorStateList(R.color.colorCancelOrder, activity.getTheme()));
                        } else {
                            orderStateTextView.setTextColor(getResources().getColorStateList(R.color.colorCancelOrder));
                        }
                    } else {
                        orderStateTextView.setBackgroundResource(R.drawable.order_state_deliver_btn_bg);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            orderStateTextView.setTextColor(getResources().getColorStateList(R.color.colorPayPerson, activity.getTheme()));
                        } else {
                            orderStateTextView.setTextColor(getResources().getColorStateList(R.color.colorPayPerson));
                        }
                    }
                }
                // Rows from a previous bind are removed first. Card views can be bound again, and
                // without this every re-render would stack another copy of the goods rows.
                LinearLayout goodsListLayout = ViewUtils.getView(cardLayout, R.id.order_item_goods_list_layout);
                if (goodsListLayout.getChildCount() > 0){
                    goodsListLayout.removeAllViews();
                }
                JsonObject orderEntryItem;
                int size = appOrderList.size();
                for (int i = 0; i < size; i++) {
                    orderEntryItem = appOrderList.get(i).getAsJsonObject();
                    // 产品信息
                    JsonObject productItem = orderEntryItem.getAsJsonObject("product");
                    // 加载每一项产品
                    LinearLayout goodsItemLayout = (LinearLayout) View.inflate(activity, R.layout.part_my_order_item_product_item, null);

                    // Each row shows the product's fsaleprice formatted by DF_MONEY together with
                    // the entry's fqty, then the product's name and model.
                    String amountInfo = getString(R.string.tab_my_order_goods_price_amount, Constants.DF_MONEY.format(BaseActivity.getAsDouble(productItem.get("fsaleprice"))), BaseActivity.getAsInt(orderEntryItem.get("fqty")));
                    ViewUtils.setTextViewValue(goodsItemLayout, R.id.amount_text_view, amountInfo);
                    ViewUtils.setTextViewValue(goodsItemLayout, R.id.goods_name_text_view, BaseActivity.getAsString(productItem.get("fname")));
                    ViewUtils.setTextViewValue(goodsItemLayout, R.id.spec_text_view, getString(R.string.tab_my_order_goods_model, BaseActivity.getAsString(productItem.get("fmodel"))));
                    // 商品图片
                    SimpleDraweeView goodsItemDraweeView = ViewUtils.getView(goodsItemLayout, R.id.goods_image_view);
                    // Progressive rendering lets the image appear in passes while it downloads.
                    // setOldController hands Fresco the view's current controller, if it has one,
                    // for reuse.
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(Constants.getImageUrl(BaseActivity.getAsString(productItem.get("fimgurl")))))
                            .setProgressiveRenderingEnabled(true)
                            .build();

                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setAutoPlayAnimations(true)
                            .setOldController(goodsItemDraweeView.getController())
                            .build();

                    goodsItemDraweeView.setController(controller);
                    goodsListLayout.addView(goodsItemLayout);

                    // A white spacer divider_height_big high goes between rows but not after the
                    // last one; three entries give row, spacer, row, spacer, row.
                    if (i != (size - 1)) {
                        View emptyView = new View(activity);
                        emptyView.setBackgroundResource(R.color.colorWhite);
                        goodsListLayout.addView(emptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.divider_height_big)));
                    }
                }
                // 总金额
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The total amount color is resolved the same way as the divider color, with
                    // the theme on API 23 and up.
                    color = getResources().getColorStateList(R.color.colorUnitPrice, activity.getTheme()).getDefaultColor();
                } else {
                    color = getResources().getColorStateList(R.color.colorUnitPrice).getDefaultColor();
                }
                // The summary text gets the number of line entries, not the sum of their
                // quantities, and the order's famount formatted by DF_MONEY.
                String money = Constants.DF_MONEY.format(BaseActivity.getAsDouble(orderItem.get("famount")));
                SpannableString statistics = new SpannableString(getString(R.string.tab_my_order_no_statistics, appOrderList.size(), money));
                // Both spans cover the last money.length() characters, so the summary template has
                // to end with the amount. Example: if money is 5 characters long, the final 5
                // characters are enlarged 1.2 times and colored colorUnitPrice.
                statistics.setSpan(new RelativeSizeSpan(1.2f), statistics.length() - money.length(), statistics.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                statistics.setSpan(new ForegroundColorSpan(color), statistics.length() - money.length(), statistics.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ViewUtils.setTextViewValue(cardLayout, R.id.order_total_text_view, statistics);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // 订单详情返回后刷新列表
            if (requestCode == ActivityStartResultCode.MY_ORDER_DETAIL.requestCode && resultCode == ActivityStartResultCode.MY_ORDER_DETAIL.resultCode) {
                pageIndex = 1;
                queryMyOrder(1);
                // The list is reloaded from page 1 as a normal query.
                mSwipeRefreshLayout.setRefreshing(true);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onClick(View clickView) {
            int viewId = clickView.getId();
            // A tap on the whole order card opens its detail screen. The instanceof check guards
            // the cast, the order's fid is passed as a string extra, and the request code links
            // the result back to onActivityResult.
            if (viewId == R.id.card_layout && clickView instanceof CardLayout) {
                CardLayout cardLayout = (CardLayout) clickView;
                JsonObject orderItem = (JsonObject) cardLayout.getCardData();
                startActivityForResult(new Intent(getActivity(), MyOrderDetailActivity.class).putExtra("orderId", BaseActivity.getAsString(orderItem.get("fid"))), ActivityStartResultCode.MY_ORDER_DETAIL.requestCode);
            } else if (viewId == R.id.cancel_order_text_view) {
                // Cancelling asks for confirmation first. Only the positive button sends
                // ORDER_CANCEL, and the list is reloaded only when onCallback receives a success
                // code for that request.
                BaseActivity.showConfirmDialog(
                        getActivity(),
                        R.string.tab_my_order_detail_prompt_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The order JSON comes from the tag set in onRenderView. Here fid
                                // is sent as a long, while opening the detail screen passes it as
                                // a string.
                                JsonObject orderItem = (JsonObject) clickView.getTag(R.id.tag_view_data);
                                KinggonOnlineMallApplication application = KinggonOnlineMallApplication.getInstance();
                                HashMap<String, Object> params = new HashMap<>(3);
                                params.put("orderId", BaseActivity.getAsLong(orderItem.get("fid")));
                                params.put("userId", application.getLoginUserInfo().get("fid").toString());
                                HttpService.requestApiGateway(ApiGateway.API.ORDER_CANCEL, params, PlaceholderFragment.this);
                                dialog.dismiss();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
            } else if (viewId == R.id.pay_order_text_view) {
                //支付
            } else if (viewId == R.id.card_tab_home_hot_item_layout) {
                // Hot-product cards open the goods screen, passing the product JSON serialized to
                // a string extra; the GOODS_INFO request code has no handler in this fragment's
                // onActivityResult.
                CardLayout cardLayout = (CardLayout) clickView;
                Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
                intent.putExtra("goodsItem", cardLayout.getCardData().toString());
                startActivityForResult(intent, ActivityStartResultCode.GOODS_INFO.requestCode);
            }
        }

        /**
         * 查询我的订单
         *
         * @param queryType 查询类型：1-普通查询；2-滚动查询
         */
        private void queryMyOrder(int queryType) {
            // The request carries the current pageIndex, this tab's section id as status, and the
            // logged-in user's fid as a string.
            Bundle bundle = getArguments();
            KinggonOnlineMallApplication application = KinggonOnlineMallApplication.getInstance();
            HashMap<String, Object> params = new HashMap<>(3);
            params.put("pageNum", pageIndex);
            params.put("status", bundle.getString(ARG_SECTION_ID));
            params.put("userId", application.getLoginUserInfo().get("fid").toString());
            HttpService.requestApiGateway(ApiGateway.API.ORDER_LIST, params, this);
            // lastQueryType is recorded for onCallback and onError. For a normal query, mOrderList
            // is replaced with an empty array so the ORDER_LIST answer rebuilds the list; for a
            // scroll query the answer is appended to the orders already loaded.
            lastQueryType = queryType;
            if (queryType == 1) {
                mOrderList = new JsonArray();
            }
        }

        @Override
        public void onCallback(ApiGateway.API requestApi, ApiResult apiResult) {
            Activity activity = getActivity();
            // A missing result or action message only shows a toast, and so does a nonzero code,
            // which shows the server's message. Code 0 counts as success and is then dispatched by
            // which API answered.
            if (apiResult == null || apiResult.actionMessage == null) {
                ViewUtils.makeText(activity, R.string.message_result_data_null);
            } else if (BaseActivity.getAsInt(apiResult.actionMessage.get("code")) != 0) {
                ViewUtils.makeText(activity, apiResult.actionMessage.getAsJsonPrimitive("message").getAsString());
            } else {
                if (ApiGateway.API.ORDER_LIST.equals(requestApi)) {
                    // An empty page means different things per query type. On a normal query the
                    // tab has no orders, so the list becomes the empty-order card and page 1 of
                    // hot products is requested. On a scroll query there are simply no more pages.
                    if (apiResult.data == null || apiResult.data.getAsJsonArray().size() == 0) {
                        if (lastQueryType == 1) {
                            CardRecyclerViewAdapter adapter = mCardRecyclerView.getAdapter();
                            adapter.clearAll();

                            //订单数据不存在
                            adapter.add(new Card.Builder(getActivity())
                                    .setTag(TAG_ORDER_CARD_EMPTY)
                                    .withProvider(new SimpleCardProvider<>())
                                    .setLayoutId(R.layout.card_my_order_empty)
                                    .setOnRenderViewAdapter(this)
                                    .endConfig()
                                    .build());
                            //查询热销商品
                            HashMap<String, Object> params = new HashMap<>(2);
                            params.put("pageNum", 1);
                            // The refresh spinner stays on until the PRODUCT_HOT answer is handled
                            // below, where it is stopped.
                            HttpService.requestApiGateway(ApiGateway.API.PRODUCT_HOT, params, this);
                        } else {
                            mSwipeRefreshLayout.setRefreshing(false);
                            mCardRecyclerView.loadFinish(false);
                            ViewUtils.makeText(activity, R.string.message_result_data_not_more);
                        }
                    } else {
                        JsonArray pageOrderList = apiResult.data.getAsJsonArray();
                        // The new page is appended to mOrderList, which queryMyOrder emptied first
                        // for a normal query, and then every accumulated order is rendered again.
                        mOrderList.addAll(pageOrderList);

                        renderMyOrder();

                        mSwipeRefreshLayout.setRefreshing(false);
                        mCardRecyclerView.loadFinish(pageOrderList.size() > 0);
                    }
                } else if (ApiGateway.API.ORDER_CANCEL.equals(requestApi)) {
                    // A successful cancel reloads the tab from page 1 with the refresh spinner
                    // shown, so the order's new state comes from the server.
                    pageIndex = 1;
                    queryMyOrder(1);
                    mSwipeRefreshLayout.setRefreshing(true);
                    ViewUtils.makeText(activity, R.string.message_operation_success);
                } else if (ApiGateway.API.PRODUCT_HOT.equals(requestApi)) {
                    // PRODUCT_HOT is requested only after an empty order list. Its cards are
                    // appended after the empty-order card, which is already in the adapter.
                    // No data shows no hot products.
                    JsonArray dataArray = apiResult.data == null ? new JsonArray() : apiResult.data.getAsJsonArray();
                    List<Card> cardList = new ArrayList<>(dataArray.size());
                    JsonObject dataItem;
                    int size = dataArray.size();
                    for (int i = 0; i < size; i++) {
                        dataItem = dataArray.get(i).getAsJsonObject();
                        cardList.add(new Card.Builder(activity)
                                .setData(dataItem)
                                .withProvider(new SimpleCardProvider<>())
                                .setLayoutId(R.layout.card_tab_home_hot_item)
                                .setOnRenderViewAdapter(this)
                                .endConfig()
                                .build());
                    }

                    // The header card that introduces the hot products is put first only when at
                    // least one product came back.
                    if (cardList.size() > 0) {
                        cardList.add(0, new Card.Builder(activity)
                                .withProvider(new SimpleCardProvider<>())
                                .setLayoutId(R.layout.card_empty_may_want_to_buy)
                                .setOnRenderViewAdapter(this)
                                .endConfig()
                                .build());
                    }
                    mCardRecyclerView.getAdapter().addAll(cardList);

                    mSwipeRefreshLayout.setRefreshing(false);
                    // loadFinish(false) is the same call made when a scroll query finds no more
                    // orders.
                    mCardRecyclerView.loadFinish(false);
                }
            }
        }

        /**
         * Only a failed ORDER_LIST scroll query rolls pageIndex back. Failed refreshes, cancels
         * and hot-product requests leave it unchanged.
         */
        @Override
        public void onError(ApiGateway.API requestApi, Throwable t) {
            // On any request failure, both the load-more footer and the pull-to-refresh spinner
            // are stopped; a failed next page is asked for again on the next load.
            if (ApiGateway.API.ORDER_LIST.equals(requestApi) && lastQueryType == 2) {
                pageIndex--;
            }
            mCardRecyclerView.loadFinish();
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onCompleted(ApiGateway.API requestApi) {
        }

        /**
         * 显示我的订单结果到卡片列表
         */
        private void renderMyOrder() {
            Activity activity = getActivity();
            //将订单数据显示到订单列表中
            List<Card> addCardList = new ArrayList<>(mOrderList.size());
            JsonObject itemObject;
            int size = mOrderList.size();
            for (int i = 0; i < size; i++) {
                itemObject = mOrderList.get(i).getAsJsonObject();
                // Each order card's tag is CARD_ITEM_ followed by its fid read as an int; for
                // example, fid 42 gives CARD_ITEM_42.
                addCardList.add(new Card.Builder(activity)
                        .setData(itemObject)
                        .setTag(CARD_ITEM_TAG + BaseActivity.getAsInt(itemObject.get("fid")))
                        .withProvider(new SimpleCardProvider<>())
                        .setLayoutId(R.layout.card_my_order_iem)
                        .setOnRenderViewAdapter(this)
                        .endConfig()
                        .build());
            }
            CardRecyclerViewAdapter adapter = mCardRecyclerView.getAdapter();
            // Cards are built from the whole of mOrderList, not just the latest page, so the adapter
            // is emptied first and shows exactly the accumulated orders.
            adapter.clearAll();
            adapter.addAll(addCardList);
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Supplies the four order tabs, with their titles and their status ids, to the ViewPager.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter keeps the fragments it creates in the FragmentManager and reuses
         * them. This builds a page's fragment, with its section id, only when one does not exist
         * yet.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class).
            return PlaceholderFragment.newInstance(getPageId(position));
        }

        @Override
        public int getCount() {
            // Show 4 total pages.
            return 4;
        }

        /**
         * Gives the titles of the four tabs, in the order all, audit, deliver, complete. Any other
         * position returns null.
         */
        @Override
        public String getPageTitle(int position) {
            String pageTitle = null;

            switch (position) {
                case 0:
                    pageTitle = getString(R.string.tab_my_order_tab_all);
                    break;
                case 1:
                    pageTitle = getString(R.string.tab_my_order_tab_audit);
                    break;
                case 2:
                    pageTitle = getString(R.string.tab_my_order_tab_deliver);
                    break;
                case 3:
                    pageTitle = getString(R.string.tab_my_order_tab_complete);
                    break;
            }

            return pageTitle;
        }

        /**
         * Maps a tab position to the status string that queryMyOrder sends, by way of the fragment
         * arguments. Positions outside 0 to 3 give null.
         */
        public String getPageId(int position) {
            String pageId = null;

            switch (position) {
                case 0:
                    pageId = getString(R.string.tab_my_order_tab_all_id);
                    break;
                case 1:
                    pageId = getString(R.string.tab_my_order_tab_audit_id);
                    break;
                case 2:
                    pageId = getString(R.string.tab_my_order_tab_deliver_id);
                    break;
                case 3:
                    pageId = getString(R.string.tab_my_order_tab_complete_id);
                    break;
            }

            return pageId;
        }
    }
}
