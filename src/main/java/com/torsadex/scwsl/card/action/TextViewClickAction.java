package com.torsadex.scwsl.card.action;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.torsadex.scwsl.card.CardLayout;

import java.util.Locale;

/**
 * T is the concrete subclass, so chained setters keep returning that type.
 */
public class TextViewClickAction<T extends TextViewClickAction> extends ViewClickAction<T> {
    private String mActionText;
    private ColorStateList mActionTextColorStateList;

    public TextViewClickAction(@NonNull Context context) {
        super(context);
    }

    /**
     * Set action text color
     *
     * @param color color
     * @return This for the builder pattern.
     */
    @NonNull
    public T setTextColor(@ColorInt int color) {
        setTextColors(ColorStateList.valueOf(color));
        return (T) this;
    }

    /**
     * Set TextColors ColorStateList
     *
     * @param textColorStateList TextColors ColorStateList
     * @return This for the builder pattern.
     */
    @NonNull
    public T setTextColors(@ColorRes int textColorStateList) {
        // From API 23 the theme is passed, so theme attributes in the color list resolve. Older
        // releases only offer the deprecated overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.mActionTextColorStateList = mContext.getResources().getColorStateList(textColorStateList, mContext.getTheme());
        } else {
            //noinspection deprecation
            this.mActionTextColorStateList = mContext.getResources().getColorStateList(textColorStateList);
        }
        notifyActionChanged();
        return (T) this;
    }


    /**
     * Set TextColors ColorStateList
     *
     * @param textColorStateList TextColors ColorStateList
     * @return This for the builder pattern.
     */
    @NonNull
    public T setTextColors(ColorStateList textColorStateList) {
        this.mActionTextColorStateList = textColorStateList;
        notifyActionChanged();
        return (T) this;
    }

    /**
     * Get action text colors.
     *
     * @return ColorStateList
     */
    @Nullable
    public ColorStateList getTextColors() {
        return this.mActionTextColorStateList;
    }

    /**
     * Get action text.
     *
     * @return text
     */
    @Nullable
    public String getText() {
        return this.mActionText;
    }

    /**
     * Set action text.
     *
     * @return This for the builder pattern.
     */
    @NonNull
    public T setText(@Nullable String text) {
        this.mActionText = text;
        notifyActionChanged();
        return (T) this;
    }

    /**
     * Set action text.
     *
     * @return This for the builder pattern.
     */
    @NonNull
    public T setText(@StringRes int textId) {
        // The string is resolved once, here. A later locale change does not update the stored
        // text.
        return setText(getContext().getString(textId));
    }


    /**
     * render view
     *
     * @param cardLayout current card layout
     * @param clickView  action click dom
     */
    @Override
    public void onRender(@NonNull CardLayout cardLayout, @NonNull View clickView) {
        super.onRender(cardLayout, clickView);
        // The action view must be a TextView, or this cast throws a ClassCastException.
        TextView textView = (TextView) clickView;
        // The stored text stays as given, and only the displayed copy is upper-cased using the
        // device default locale. Null text clears the view.
        textView.setText(mActionText != null ? mActionText.toUpperCase(Locale.getDefault()) : null);
        // With no color list set, the TextView keeps whatever color it already has.
        if (this.mActionTextColorStateList != null) {
            textView.setTextColor(this.mActionTextColorStateList);
        }
    }
}
