/*
 * Stand-in for com.jude.rollviewpager's LoopPagerAdapter, which no registry here serves: the
 * pages of a RollPagerView, one view from getView for each of getRealCount pages.
 */
package com.jude.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;

/**
 * 轮播适配器：子类给出页数与每页的视图；数据改变后各页重新生成
 */
public abstract class LoopPagerAdapter extends PagerAdapter {
    private final RollPagerView mRollPagerView;

    public LoopPagerAdapter(RollPagerView rollPagerView) {
        mRollPagerView = rollPagerView;
    }

    /**
     * 第position页的视图
     */
    public abstract View getView(ViewGroup container, int position);

    /**
     * 页数
     */
    public abstract int getRealCount();

    @Override
    public int getCount() {
        // Returns just getRealCount, so paging stops at the last page; the library's
        // LoopPagerAdapter reports a far larger count and wraps positions so the pages loop.
        return getRealCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // 每页的视图由数据生成，数据改变后都要重建
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mRollPagerView.showHint();
    }
}
