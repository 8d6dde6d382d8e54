/*
 * Shows a list of points records on a CardRecyclerView whose own nested scrolling is turned off.
 * onCreate sets the layout and wires the back button. It then posts a task that, 400 ms later,
 * turns each map from getData into a Card and adds all of them to the adapter. Every card names
 * this activity as its render adapter, so onRenderView later copies three values from that card's
 * map into its inflated card_integral_item layout. onClick finishes the activity when the back
 * button is tapped.
 */
package com.torsadex.kinggon.online.mall.activity.my;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.activity.BaseActivity;
import com.torsadex.scwsl.card.Card;
import com.torsadex.scwsl.card.CardLayout;
import com.torsadex.scwsl.card.CardRecyclerView;
import com.torsadex.scwsl.card.provider.CardProvider;
import com.torsadex.scwsl.card.simple.impl.SimpleCardProvider;
import com.torsadex.scwsl.common.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 嵌套CardRecyclerView列表
 */
public class ScrollingIntegralActivity extends BaseActivity implements View.OnClickListener
        , CardProvider.OnRenderViewAdapter<SimpleCardProvider> {

    /**
     * Prefix for card tags: the tag is this prefix plus the record's id, so the first record gets
     * "TAG_INTEGRAL_CARD_LAYOUT_9001", and the distinct ids in getData keep every tag distinct.
     */
    private final String TAG_INTEGRAL_CARD_LAYOUT = "TAG_INTEGRAL_CARD_LAYOUT_";
    private CardRecyclerView mCardRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scrolling_integral);

        mCardRecyclerView = ViewUtils.getView(this, R.id.card_recycler_view);
        // Stops the recycler from taking part in nested scrolling, so it does not share scroll
        // gestures with a nested-scrolling parent.
        ViewCompat.setNestedScrollingEnabled(mCardRecyclerView, false);

        ViewUtils.getView(this, R.id.action_bar_back).setOnClickListener(this);

        // The Runnable runs on the view's UI thread after a 400 ms delay, so the adapter is filled
        // on the main thread after layout has been set.
        mCardRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<Map<String, Object>> dataList = getData();
                // Presized to the record count because exactly one card is built per map.
                List<Card> cardList = new ArrayList<>(dataList.size());
                for (int i = 0, size = dataList.size(); i < size; i++) {
                    Map<String, Object> dataInfo = dataList.get(i);
                    // Each card gets its own SimpleCardProvider, and its data map comes back from
                    // cardLayout.getCardData() in onRenderView.
                    final Card card = new Card.Builder(ScrollingIntegralActivity.this)
                            .setTag(TAG_INTEGRAL_CARD_LAYOUT + dataInfo.get("id"))
                            .setData(dataInfo)
                            .withProvider(new SimpleCardProvider<>())
                            .setLayoutId(R.layout.card_integral_item)
                            .setOnRenderViewAdapter(ScrollingIntegralActivity.this)
                            .endConfig()
                            .build();
                    cardList.add(card);
                }
                // All cards are handed to the adapter in a single addAll call, after the loop has
                // built them.
                mCardRecyclerView.getAdapter().addAll(cardList);
            }
        }, 400L);
    }

    @Override
    public void onClick(View clickView) {
        // Only the back button is handled here; any other id falls through to default and does
        // nothing.
        switch (clickView.getId()) {

            case R.id.action_bar_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onRenderView(@NonNull SimpleCardProvider cardProvider, @NonNull CardLayout cardLayout) {

        // The unchecked cast holds because every card was built with one of getData's maps passed
        // to setData.
        Map<String, Object> dataInfo = (Map<String, Object>) cardLayout.getCardData();
        // The keys read here must match the keys put in getData; a key that is absent would pass
        // null to setTextViewValue.
        ViewUtils.setTextViewValue(cardLayout, R.id.integral_balance_text_view, dataInfo.get("integral"));
        ViewUtils.setTextViewValue(cardLayout, R.id.integral_type_text_view, dataInfo.get("integral_type"));
        ViewUtils.setTextViewValue(cardLayout, R.id.integral_balance_date_text_view, dataInfo.get("balance_date"));
    }

    /**
     * Builds nine fixed records, ordered from the highest id down, by reusing one HashMap: each
     * block overwrites the same four keys and then stores a clone of the map.
     */
    private List<Map<String, Object>> getData() {

        List<Map<String, Object>> listData = new ArrayList<>(10);
        HashMap<String, Object> dataInfo = new HashMap<>(10);
        dataInfo.put("id", "9001");
        dataInfo.put("integral_type", "订单积分");
        dataInfo.put("integral", "+15.00");
        dataInfo.put("balance_date", "2015-05-06");
        // HashMap.clone makes a new map holding the current entries, so the later puts on dataInfo
        // do not change records already added to the list.
        listData.add((HashMap<String, Object>) dataInfo.clone());

        dataInfo.put("id", "9000");
        dataInfo.put("integral_type", "活动积分");
        dataInfo.put("integral", "+15.00");
        dataInfo.put("balance_date", "2015-05-04");
        listData.add((HashMap<String, Object>) dataInfo.clone());

        dataInfo.put("id", "8999");
        dataInfo.put("integral_type", "订单积分");
        dataInfo.put("integral", "-10.05");
        dataInfo.put("balance_date", "2015-05-03");
        listData.add((HashMap<String, Object>) dataInfo.clone());

        dataInfo.put("id", "8998");
        dataInfo.put("integral_type", "商品兑换");
        dataInfo.put("integral", "-19.98");
        dataInfo.put("balance_date", "2015-05-02");
        listData.add((HashMap<String, Object>) dataInfo.clone());

        dataInfo.put("id", "8997");
        dataInfo.put("integral_type", "商品兑换");
        dataInfo.put("integral", "-17.50");
        dataInfo.put("balance_date", "2015-05-01");
        listData.add((HashMap<String, Object>) dataInfo.clone());

        dataInfo.put("id", "8996");
        dataInfo.put("integral_type", "商品兑换");
        dataInfo.put("integral", "-19.98");
        dataInfo.put("balance_date", "2015-04-30");
        listData.add((HashMap<String, Object>) dataInfo.clone());

        dataInfo.put("id", "8995");
        dataInfo.put("integral_type", "订单积分");
        dataInfo.put("integral", "+20.98");
        dataInfo.put("balance_date", "2015-04-29");
        listData.add((HashMap<String, Object>) dataInfo.clone());

        dataInfo.put("id", "8994");
        dataInfo.put("integral_type", "充值积分");
        dataInfo.put("integral", "+50.00");
        dataInfo.put("balance_date", "2015-04-28");
        listData.add((HashMap<String, Object>) dataInfo.clone());

        dataInfo.put("id", "8990");
        dataInfo.put("integral_type", "注册积分");
        dataInfo.put("integral", "+100.00");
        dataInfo.put("balance_date", "2015-04-20");
        listData.add((HashMap<String, Object>) dataInfo.clone());

        return listData;
    }
}
