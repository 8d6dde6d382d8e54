/*
 * Stand-in for com.jude.rollviewpager's ColorPointHintView, which no registry here serves: a row
 * of round points, one a page, the current page's in the focus colour.
 */
package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 圆点页码指示：每页一个点，当前页为选中色
 */
public class ColorPointHintView extends LinearLayout {
    private final int mFocusColor;
    private final int mNormalColor;

    public ColorPointHintView(Context context, int focusColor, int normalColor) {
        super(context);
        mFocusColor = focusColor;
        mNormalColor = normalColor;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * 显示count个点，第current个为选中色
     */
    public void show(int count, int current) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        while (getChildCount() < count) {
            LayoutParams layoutParams = new LayoutParams(size, size);
            layoutParams.setMargins(size / 2, size, size / 2, size);
            addView(new View(getContext()), layoutParams);
        }
        for (int i = 0; i < count; i++) {
            GradientDrawable point = new GradientDrawable();
            point.setShape(GradientDrawable.OVAL);
            point.setColor(i == current ? mFocusColor : mNormalColor);
            getChildAt(i).setBackground(point);
        }
    }
}
