/*
 * Lists the products that match a keyword as pages of cards in a CardRecyclerView. searchText
 * either keeps the keyword until the fragment is attached, or sends a PRODUCT_LIST_BY_NAME request
 * for the current page number and then advances that number. onCallback turns the returned JSON
 * array into cards, adds them to the end of the adapter and tells the list whether more pages may
 * follow. The list's load-more callback, onLoad, sends the stored keyword again for the next page,
 * and onError steps the page number back. onRenderView fills each card's views from its JSON item,
 * and a click opens GoodsInfoActivity with that item as a string.
 */
package com.torsadex.kinggon.online.mall.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own API callback, card renderer, load-more listener and item click listener, so
 * every request and render lands back in this class.
 */
public class SearchListFragment extends Fragment implements HttpService.ApiGatewayCallback, CardProvider.OnRenderViewAdapter<SimpleCardProvider>, CardRecyclerView.OnLoadListener, CardRecyclerViewAdapter.OnItemClickListener {
    /**
     * 搜索商品RecyclerView
     */
    private CardRecyclerView mCardRecyclerView;
    /**
     * 分页行数
     */
    private final int PAGE_SIZE = 10;
    /**
     * 商品项Tag前缀
     */
    private final String TAG_CARD_GOODS_ITEM = "TAG_CARD_GOODS_ITEM_";
    /**
     * 当前页
     */
    private int mPageIndex = 1;

    /**
     * 当前搜索文本
     */
    private String mSearchText;
    /**
     * 是否已经加载完成
     */
    private boolean mAttached = false;
    /**
     * 是否还未加载完成，但是已经触发了搜索事件
     */
    private boolean mAttachQuery = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view is the CardRecyclerView itself, so the inflated view is cast and
        // returned directly.
        mCardRecyclerView = (CardRecyclerView) inflater.inflate(R.layout.fragment_search_list, container, false);
        return mCardRecyclerView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners and footer messages are set here, once the view from onCreateView exists.
        mCardRecyclerView.setOnLoadListener(this);
        mCardRecyclerView.getAdapter().setOnItemClickListener(this);
        mCardRecyclerView.showFooter(R.layout.card_footer);
        mCardRecyclerView.setMessageLoading(getString(R.string.loading));
        mCardRecyclerView.setMessageLoadingComplete(getString(R.string.loading_successfully));
        mCardRecyclerView.setMessageLoadingNoMore(getString(R.string.message_result_data_not_more));
        mCardRecyclerView.setDateFormat(Constants.DF_YYYY_MM_DD_HH_MM_SS);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // From now on, searchText sends requests instead of only storing the keyword.
        mAttached = true;
        /**
         * 如果已经触发事件，则执行搜索
         */
        if (mAttachQuery) {
            // A search that arrived before attach is replayed through onLoad with the stored
            // keyword. mPageIndex is still 1 at that point, so the request asks for page 1 even
            // though firstPage is false.
            onLoad();
        }
    }

    /**
     * 单项点击事件处理
     *
     * @param view     视图界面
     * @param position 当前项位置序号
     */
    @Override
    public void onItemClick(@NonNull CardLayout view, @NonNull int position) {
        Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
        // The card's JSON item is passed as a string under the key "goodsItem".
        intent.putExtra("goodsItem", view.getCardData().toString());
        startActivityForResult(intent, ActivityStartResultCode.GOODS_INFO.requestCode);
    }

    @Override
    public void onCompleted(ApiGateway.API requestApi) {

    }

    @Override
    public void onError(ApiGateway.API requestApi, Throwable throwable) {
        // HttpService has shown the error. The failed page is asked for again on the next load.
        mPageIndex--;
        // The plain loadFinish, the form used when more rows may exist, keeps load-more active so
        // the failed page can be requested again.
        mCardRecyclerView.loadFinish();
    }

    @Override
    public void onCallback(ApiGateway.API requestApi, ApiResult response) {
        Activity activity = getActivity();
        // A missing response or actionMessage only shows the "no data" message; the list is left
        // as it is.
        if (response == null || response.actionMessage == null) {
            ViewUtils.makeText(activity, R.string.message_result_data_null);
        } else {
            // A code of 0 means success; any other code shows the server's message text.
            int code = response.actionMessage.getAsJsonPrimitive("code").getAsInt();
            if (code != 0)
                ViewUtils.makeText(activity, response.actionMessage.getAsJsonPrimitive("message").getAsString());
            else if(response.data == null || response.data.getAsJsonArray().size() == 0){
                /**
                 * 数据没有更多记录
                 */
                mCardRecyclerView.loadFinish(false);
                // An empty page, for example page 3 after two full pages, turns load-more off
                // through loadFinish(false).
                ViewUtils.makeText(getActivity(), R.string.message_result_data_null);
            }else {
                int rowCount = response.data.getAsJsonArray().size();
                // With PAGE_SIZE 10, a page of 7 rows is taken as the last one and turns load-more
                // off. A page of exactly 10 keeps load-more on; if the next page then comes back
                // empty, the branch above turns it off.
                if (rowCount < PAGE_SIZE) {
                    /**
                     * 数据没有更多记录
                     */
                    mCardRecyclerView.loadFinish(false);
                } else {
                    /**
                     * 有可能存在更多记录
                     */
                    mCardRecyclerView.loadFinish();
                }
                JsonArray jsonArray = response.data.getAsJsonArray();
                List<Card> listCard = new ArrayList<>(rowCount);
                for (int iPos = 0; iPos < rowCount; iPos++) {
                    // Each element must be a JSON object with an "fid" field, whose value is added
                    // to TAG_CARD_GOODS_ITEM to form the card tag.
                    JsonObject goodsItem = jsonArray.get(iPos).getAsJsonObject();
                    /**
                     * 构建商品信息Card
                     */
                    listCard.add(new Card.Builder(activity).setData(goodsItem).setTag(TAG_CARD_GOODS_ITEM + goodsItem.getAsJsonPrimitive("fid").getAsString()).withProvider(new SimpleCardProvider()).setLayoutId(R.layout.card_goods_list_item).setOnRenderViewAdapter(this).endConfig().build());
                }
                /**
                 * 把新加载的记录数据插入队列尾部
                 */
                mCardRecyclerView.getAdapter().addAll(listCard);
            }
        }
    }

    @Override
    public void onRenderView(@NonNull SimpleCardProvider provider, @NonNull CardLayout view) {
        // The card data is the JsonObject set by onCallback.
        JsonObject goodsItem = (JsonObject) view.getCardData();
        // The model is shown after a slash, so a model value of "box" is displayed as "/box".
        String modelFmt = "/" + BaseActivity.getAsString(goodsItem.get("fmodel"));
        ViewUtils.setTextViewValue(view, R.id.sale_model_text_view, modelFmt);
        ViewUtils.setTextViewValue(view, R.id.goods_name_text_view, BaseActivity.getAsString(goodsItem.get("fname")));
        // The sale price is read as a double and formatted with Constants.DF_MONEY.
        ViewUtils.setTextViewValue(view, R.id.sale_price_text_view, Constants.DF_MONEY.format(BaseActivity.getAsDouble(goodsItem.get("fsaleprice"))));
        SimpleDraweeView simpleDraweeView = ViewUtils.getView(view, R.id.goods_image_view);
        // The image address is built by Constants.getImageUrl from the item's fimgurl value.
        BaseActivity.setDraweeController(simpleDraweeView, Constants.getImageUrl(BaseActivity.getAsString(goodsItem.get("fimgurl"))));
    }

    /**
     * 上拉加载数据回掉事件
     */
    @Override
    public void onLoad() {
        // Load-more keeps the current keyword and page, so it fetches the next page without
        // clearing the list.
        searchText(mSearchText, false);
    }

    /**
     * 根据搜索关键字调用API接口查询匹配的商品列表
     *
     * @param searchText 搜索关键字
     * @param firstPage  是否查询首页
     */
    public void searchText(String searchText, boolean firstPage) {
        // Before attach, the adapter and view cannot be used yet, so only the keyword is kept and
        // onAttach replays it.
        if (!mAttached) {
            mAttachQuery = true;
            mSearchText = searchText;
        } else {
            if (firstPage) {
                // A new search starts again at page 1 and removes the cards of the previous
                // keyword.
                mPageIndex = 1;
                mCardRecyclerView.getAdapter().clearAll();
            }
            HashMap<String, Object> params = new HashMap<>(5);
            // The post-increment sends the current page and advances the counter: a request for
            // page 1 leaves mPageIndex at 2, and onError brings it back to 1.
            params.put("pageNum", mPageIndex++);
            mSearchText = searchText;
            params.put("productName", searchText);
            // The result arrives in onCallback, or in onError if the request fails.
            HttpService.requestApiGateway(ApiGateway.API.PRODUCT_LIST_BY_NAME, params, this);
        }
    }
}
