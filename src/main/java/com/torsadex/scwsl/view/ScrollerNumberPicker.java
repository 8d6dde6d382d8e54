/*
 * Wheel picker whose whole state is mPosition, a pixel offset where row i is centered when
 * mPosition equals i times the row height. On a touch down any settle is stopped and the current
 * row is saved; each move shifts the position by the finger's change through moveTo, which clamps
 * it, updates the selected row and calls selecting. On release a target row is chosen from the
 * position and the fling speed, the Scroller animates toward it, and mSettleRunnable steps it each
 * frame and calls endSelect at the end if the row differs from the one at touch down. setData and
 * setDefault change the selection without any callback.
 */
package com.torsadex.scwsl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖向排列文字行，居中的一行为选中行并高亮显示；上下拖动或甩动滚动，
 * 松手后停在最近的一行并回调 endSelect，滚动中选中行变化时回调 selecting
 */
public class ScrollerNumberPicker extends View {

    /** 可见行数 */
    private static final int VISIBLE_ROWS = 5;
    /** 甩动距离按速度折算的时间(秒) */
    private static final float FLING_SECONDS = 0.2f;

    /**
     * Holds a copy of the caller's list, filled in setData, so later changes to that list do not
     * show here.
     */
    private final List<String> mData = new ArrayList<String>();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final Scroller mScroller;
    /**
     * 40 dp in pixels; every resting position is a whole multiple of this.
     */
    private final float mRowHeight;

    /** 居中行的位置(像素，等于 行号 × 行高) */
    private float mPosition;
    private int mSelected;
    private int mDownSelected;
    private float mLastY;
    private VelocityTracker mVelocityTracker;
    private OnSelectListener mOnSelectListener;

    /** 松手后逐帧停靠到目标行 */
    private final Runnable mSettleRunnable = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset is true while the animation runs; each frame goes through moveTo
            // so selecting fires as rows pass, and postOnAnimation schedules the next frame.
            if (mScroller.computeScrollOffset()) {
                moveTo(mScroller.getCurrY());
                postOnAnimation(this);
            } else {
                // The last step lands on the exact row boundary.
                moveTo(mScroller.getFinalY());
                // Compared with the row saved at touch down, so a drag that returns to the same
                // row fires no endSelect.
                if (mSelected != mDownSelected && mOnSelectListener != null) {
                    mOnSelectListener.endSelect(mSelected, getSelectedText());
                }
            }
        }
    };

    public ScrollerNumberPicker(Context context) {
        this(context, null);
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mRowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(0xFF888888);
        mSelectedPaint.setTextSize(textSize * 1.2f);
        mSelectedPaint.setTextAlign(Paint.Align.CENTER);
        mSelectedPaint.setColor(0xFFE4393C);
        mLinePaint.setColor(0xFFE5E5E5);
        // At least 1 px, otherwise 1 dp, since the row is 40 dp, e.g. a 120 px row gives a 3 px
        // line.
        mLinePaint.setStrokeWidth(Math.max(1, mRowHeight / 40));
    }

    /**
     * 设置显示的文字行，选中行不超出新数据
     */
    public void setData(List<String> data) {
        // Stops any running settle first, so the old animation cannot move over the new data.
        mScroller.forceFinished(true);
        removeCallbacks(mSettleRunnable);
        mData.clear();
        mData.addAll(data);
        // Keeps the current index but clamps it to the new data, e.g. row 7 with a new list of 5
        // becomes row 4.
        setDefault(mSelected);
    }

    /**
     * 选中指定行(不回调监听)
     */
    public void setDefault(int index) {
        // With no data, min gives -1 and max lifts it to 0, so mSelected is 0 and getSelectedText
        // guards the empty case.
        mSelected = Math.max(0, Math.min(index, mData.size() - 1));
        mPosition = mSelected * mRowHeight;
        invalidate();
    }

    /**
     * 当前选中行号
     */
    public int getSelected() {
        return mSelected;
    }

    /**
     * 当前选中行的文字，无数据时为空字符串
     */
    public String getSelectedText() {
        return mData.isEmpty() ? "" : mData.get(mSelected);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height asks for five rows unless the parent's spec limits it; width takes the default
        // from the spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (mRowHeight * VISIBLE_ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - mRowHeight / 2, getWidth(), centerY - mRowHeight / 2, mLinePaint);
        canvas.drawLine(0, centerY + mRowHeight / 2, getWidth(), centerY + mRowHeight / 2, mLinePaint);
        for (int i = 0, size = mData.size(); i < size; i++) {
            // Row i is placed relative to the view's center, e.g. with 120 px rows and mPosition
            // 240 row 2 is centered and row 0 sits 240 px above it.
            float rowCenterY = centerY + i * mRowHeight - mPosition;
            // Rows more than one row outside the view are skipped.
            if (rowCenterY < -mRowHeight || rowCenterY > getHeight() + mRowHeight) {
                continue;
            }
            Paint paint = i == mSelected ? mSelectedPaint : mTextPaint;
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Ascent is negative, so shifting the baseline by half of ascent plus descent centers
            // the glyphs on rowCenterY.
            canvas.drawText(mData.get(i), centerX, rowCenterY - (metrics.ascent + metrics.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                removeCallbacks(mSettleRunnable);
                mDownSelected = mSelected;
                mLastY = event.getY();
                if (getParent() != null) {
                    // Keeps scrolling parents from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging down gives a positive change and lowers the position, bringing earlier
                // rows to the center.
                moveTo(mPosition - (event.getY() - mLastY));
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                // Velocity is in px per second, so 2000 px/s gives 400 px, about 3.3 rows of 120
                // px; a cancel gets no fling.
                float flingDistance = event.getActionMasked() == MotionEvent.ACTION_UP
                        ? mVelocityTracker.getYVelocity() * FLING_SECONDS : 0;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // Subtracted because a downward fling lowers the position, matching the drag
                // direction; clampRow keeps the target row in range.
                int target = clampRow(Math.round((mPosition - flingDistance) / mRowHeight));
                // Animates over 250 ms from the current pixel position to the target row's
                // position.
                mScroller.startScroll(0, Math.round(mPosition), 0, Math.round(target * mRowHeight - mPosition), 250);
                post(mSettleRunnable);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * 滚动到指定位置(不超出首尾行)，居中行变化时回调 selecting
     */
    private void moveTo(float position) {
        // Clamps to 0 through (count - 1) times the row height; an empty list pins it to 0.
        mPosition = Math.max(0, Math.min(position, Math.max(0, mData.size() - 1) * mRowHeight));
        // The nearest row is selected, e.g. position 170 with 120 px rows gives 1.42, which rounds
        // to row 1.
        int selected = clampRow(Math.round(mPosition / mRowHeight));
        if (selected != mSelected) {
            mSelected = selected;
            if (mOnSelectListener != null) {
                mOnSelectListener.selecting(mSelected, getSelectedText());
            }
        }
        invalidate();
    }

    private int clampRow(int row) {
        // With empty data the upper bound is -1, which max lifts to 0.
        return Math.max(0, Math.min(row, mData.size() - 1));
    }

    /**
     * 选中监听
     */
    public interface OnSelectListener {
        /** 滚动停止，停在第 id 行 */
        void endSelect(int id, String text);

        /** 滚动中，居中行变为第 id 行 */
        void selecting(int id, String text);
    }
}
