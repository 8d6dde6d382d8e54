/*
 * Stand-in for com.jude.rollviewpager's RollPagerView, which no registry here serves: a ViewPager
 * that pages the views of a LoopPagerAdapter, with a ColorPointHintView over its bottom edge that
 * shows the current page. Only what the app calls; pages are neither looped nor auto-played.
 */
package com.jude.rollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;

/**
 * 轮播视图：翻页显示适配器的视图，底部的指示点标出当前页
 */
public class RollPagerView extends FrameLayout {
    private final ViewPager mViewPager;
    private ColorPointHintView mHintView;

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showHint();
            }
        });
    }

    /**
     * 设置指示点视图，取代之前的
     */
    public void setHintView(ColorPointHintView hintView) {
        if (mHintView != null) {
            removeView(mHintView);
        }
        mHintView = hintView;
        addView(hintView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        showHint();
    }

    public void setAdapter(LoopPagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
        showHint();
    }

    /**
     * 按适配器的页数与当前页刷新指示点
     */
    public void showHint() {
        LoopPagerAdapter adapter = (LoopPagerAdapter) mViewPager.getAdapter();
        if (mHintView != null && adapter != null) {
            mHintView.show(adapter.getRealCount(), mViewPager.getCurrentItem());
        }
    }
}
