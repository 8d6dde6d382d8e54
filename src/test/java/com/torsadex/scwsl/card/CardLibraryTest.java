/*
 * Tests the card library on a bare Activity whose only content is a CardRecyclerView. card()
 * builds a card on the footer layout through a SimpleCardProvider. It adds a click action on the
 * timestamp view and a render adapter that writes "card " plus the card's data into the text view.
 * addCards() adds a batch and idles the main looper so the views exist before tests read them. The
 * tests cover the footer's load-more states, action, item and long clicks, and a list card filled
 * from an ArrayAdapter.
 */
package com.torsadex.scwsl.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v7.widget.ListViewCompat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torsadex.kinggon.online.mall.TestSupport;
import com.torsadex.scwsl.card.action.ViewClickAction;
import com.torsadex.scwsl.card.simple.impl.SimpleCardProvider;
import com.torsadex.scwsl.card.simple.impl.SimpleListCardProvider;
import com.torsadex.scwsl.card.simple.impl.list.SimpleRenderListViewCompatAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Card lists, their footer and load-more, card actions and the list card provider. */
@RunWith(RobolectricTestRunner.class)
public class CardLibraryTest {
    private Activity activity;
    private CardRecyclerView list;
    /**
     * Shared by the listeners: slot 0 holds the card that an action or a list item reported, slot
     * 1 the position, negated for a long click.
     */
    private final Object[] clicked = new Object[2];

    @Before
    public void setUp() {
        TestSupport.startedApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new CardRecyclerView(activity);
        activity.setContentView(list);
    }

    /** A card of the footer layout, its text filled by the render adapter from the card's data. */
    private Card card(int i) {
        return new Card.Builder(activity).setData(i).setTag("CARD_" + i)
                .withProvider(new SimpleCardProvider<>())
                .setLayoutId(R.layout.card_footer)
                .addAction(R.id.recycler_view_footer_timestamp_text_view, new ViewClickAction(activity)
                        .setOnClickListener((cardLayout, view) -> clicked[0] = cardLayout.getCard()))
                .setOnRenderViewAdapter((provider, cardLayout) -> ((TextView) cardLayout
                        .findViewById(R.id.recycler_view_footer_text_view)).setText("card " + cardLayout.getCardData()))
                .endConfig().build();
    }

    private void addCards(int count) {
        List<Card> cards = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            cards.add(card(i));
        }
        list.getAdapter().addAll(cards);
        // Until the main looper runs, the adapter change and the layout pass are still queued, and
        // getChildAt would find no card views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks the footer up by its root id, so it works only while the footer row is laid out.
     */
    private View footer(int id) {
        return list.findViewById(R.id.recycler_view_footer).findViewById(id);
    }

    private String footerText() {
        return ((TextView) footer(R.id.recycler_view_footer_text_view)).getText().toString();
    }

    @Test
    public void cardsRenderThroughProviderAndFooterLoadsMore() {
        int[] loads = {0};
        // The footer's setters return the footer, so they chain, and the load listener only counts
        // how often it is called.
        list.showFooter(R.layout.card_footer).setMessageLoading("loading").setMessageLoadingComplete("complete")
                .setMessageLoadingNoMore("no more").setOnLoadListener(() -> loads[0]++);
        addCards(20);

        CardLayout first = (CardLayout) list.getChildAt(0);
        assertEquals("CARD_0", first.getTag());
        assertEquals("CARD_0", first.getCardTag());
        assertEquals("card 0", ((TextView) first.findViewById(R.id.recycler_view_footer_text_view)).getText().toString());
        assertEquals(0, loads[0]);

        // Twenty cards take positions 0 to 19, so position 20 is the footer row. Showing it fires
        // the load listener once and displays the loading text with the animated image.
        list.scrollToPosition(20);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loads[0]);
        assertEquals("loading", footerText());
        assertEquals(View.VISIBLE, footer(R.id.recycler_view_footer_image_view).getVisibility());
        assertTrue(footer(R.id.recycler_view_footer_image_view).getBackground() instanceof AnimationDrawable);

        // loadFinish() without an argument leaves more to load: the text switches to complete and
        // the image is hidden.
        list.loadFinish();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("complete", footerText());
        assertEquals(View.GONE, footer(R.id.recycler_view_footer_image_view).getVisibility());

        // loadFinish(false) marks the end of the data. Scrolling away and back to the footer must
        // then leave the count at 1 and the text at no more.
        list.loadFinish(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no more", footerText());
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(20);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loads[0]);
        assertEquals("no more", footerText());
    }

    @Test
    public void actionAndItemClicksReachTheirListenersWithTheCard() {
        // The long-click listener stores the negated position so the assertions can tell which
        // listener ran last.
        list.getAdapter().setOnItemClickListener((cardLayout, position) -> clicked[1] = position);
        list.getAdapter().setOnItemLongClickListener((cardLayout, position) -> clicked[1] = -position);
        addCards(3);
        CardLayout second = (CardLayout) list.getChildAt(1);

        second.findViewById(R.id.recycler_view_footer_timestamp_text_view).performClick();
        // The action listener gets the CardLayout, and getCard must return the very card object
        // the adapter holds.
        assertSame(list.getAdapter().getCard(1), clicked[0]);
        second.performClick();
        assertEquals(1, clicked[1]);
        // a long press is consumed, so no click follows it on release
        assertTrue(list.getChildAt(2).performLongClick());
        // Position 2 stored as -2 shows that the long-click listener ran and that no click
        // listener overwrote it.
        assertEquals(-2, clicked[1]);
    }

    @Test
    public void listCardProviderRendersRowsAndReportsItemClick() {
        ArrayAdapter<String> rows = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c"));
        Card card = new Card.Builder<SimpleListCardProvider>(activity)
                .withProvider(new SimpleListCardProvider<SimpleListCardProvider, ListViewCompat>())
                .setListViewAdapter(rows)
                .setOnRenderListViewAdapter(new SimpleRenderListViewCompatAdapter())
                .setOnItemClickListener((cardLayout, listView, view, position) -> {
                    clicked[0] = cardLayout.getCard();
                    clicked[1] = position;
                })
                .endConfig().build();
        CardLayout cardLayout = new CardLayout(activity);
        ListViewCompat listView = new ListViewCompat(activity);
        cardLayout.addView(listView);
        activity.setContentView(cardLayout);
        // The test expects build to fill the ListViewCompat from the card's ArrayAdapter and give
        // it an explicit positive height, as the checks below show.
        cardLayout.build(card);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, listView.getChildCount());
        assertEquals("b", ((TextView) listView.getChildAt(1)).getText().toString());
        assertTrue(listView.getLayoutParams().height > 0);
        // Position and id 2 reach the card's item listener, which records the card and the
        // position.
        listView.performItemClick(listView.getChildAt(2), 2, 2);
        assertSame(card, clicked[0]);
        assertEquals(2, clicked[1]);
    }
}
