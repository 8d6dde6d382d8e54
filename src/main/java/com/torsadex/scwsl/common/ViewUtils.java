/*
 * Static helpers for Android views: finding children by id, setting text, colors, images and
 * visibility, converting dip and reading screen sizes, measuring heights, showing or hiding the
 * soft keyboard, and showing toasts. Most (parent, id) overloads find the child with findViewById
 * and pass it to the single-view overload, so each behavior is written once. The setters return
 * the view they changed, so calls can be chained. The setter and visibility helpers do not check
 * for a missing child, so the id must exist under the parent or the call ends in a
 * NullPointerException.
 */
package com.torsadex.scwsl.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsadex.scwsl.AbstractApplication;

/**
 * 视图工具
 */
public class ViewUtils {

    /**
     * 查找视图
     */
    public static <T extends View> T getView(Activity activity, @IdRes int id) {
        // T is erased to View at runtime, so this cast checks nothing here; a wrong target type
        // fails with ClassCastException at the caller's assignment, not inside this method.
        return (T) activity.findViewById(id);
    }

    /**
     * 查找视图
     */
    public static <T extends View> T getView(View parent, @IdRes int id) {
        return (T) parent.findViewById(id);
    }

    /**
     * 查找指定类型的视图
     */
    public static <T extends View> T getView(View parent, @IdRes int id, Class<T> clazz) {
        // Class.cast checks the type here and throws ClassCastException on a mismatch; a null from
        // findViewById passes through as null.
        return clazz.cast(parent.findViewById(id));
    }

    /**
     * 设置文本，value为null时清空
     *
     * @return 文本视图
     */
    public static TextView setTextViewValue(View textView, Object value) {
        TextView view = (TextView) textView;
        // A CharSequence is passed as is, so spans and styling survive; any other object goes
        // through toString, e.g. Integer 5 shows "5"; null clears the text.
        view.setText(value == null ? null : value instanceof CharSequence ? (CharSequence) value : value.toString());
        return view;
    }

    /**
     * 设置文本资源
     */
    public static TextView setTextViewValue(View textView, @StringRes int value) {
        TextView view = (TextView) textView;
        // The int is read as a string resource id, so setTextViewValue(view, 5) picks this
        // overload and looks up resource 5 rather than showing "5"; box the number to reach the
        // Object overload.
        view.setText(value);
        return view;
    }

    /**
     * 设置子视图的文本
     */
    public static TextView setTextViewValue(View parent, @IdRes int id, Object value) {
        return setTextViewValue(parent.findViewById(id), value);
    }

    /**
     * 设置子视图的文本资源
     */
    public static TextView setTextViewValue(View parent, @IdRes int id, @StringRes int value) {
        return setTextViewValue(parent.findViewById(id), value);
    }

    /**
     * 获取文本
     */
    public static String getTextViewValue(View textView) {
        // Converts to a plain String, which drops any spans; a null text stays null.
        CharSequence text = ((TextView) textView).getText();
        return text == null ? null : text.toString();
    }

    /**
     * 获取子视图的文本
     */
    public static String getTextViewValue(View parent, @IdRes int id) {
        return getTextViewValue(parent.findViewById(id));
    }

    /**
     * 设置文本颜色
     */
    public static TextView setTextViewColor(TextView textView, @ColorInt int color) {
        textView.setTextColor(color);
        return textView;
    }

    /**
     * 设置子视图的文本颜色
     */
    public static TextView setTextViewColorStateList(View parent, @IdRes int id, @ColorRes int colorRes) {
        TextView textView = (TextView) parent.findViewById(id);
        ColorStateList colors;
        // From API 23 the theme-aware overload is used, so color state lists that refer to theme
        // attributes resolve; older versions fall back to the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            colors = textView.getResources().getColorStateList(colorRes, textView.getContext().getTheme());
        } else {
            colors = textView.getResources().getColorStateList(colorRes);
        }
        textView.setTextColor(colors);
        return textView;
    }

    /**
     * 设置图片资源
     */
    public static ImageView setImageView(ImageView imageView, @DrawableRes int resId) {
        imageView.setImageResource(resId);
        return imageView;
    }

    /**
     * 设置图片
     */
    public static ImageView setImageView(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        return imageView;
    }

    /**
     * 设置子视图的图片资源
     */
    public static ImageView setImageView(View parent, @IdRes int id, @DrawableRes int resId) {
        return setImageView((ImageView) parent.findViewById(id), resId);
    }

    /**
     * 显示视图
     */
    public static View showView(View view) {
        view.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * 显示子视图
     */
    public static View showView(View parent, @IdRes int id) {
        return showView(parent.findViewById(id));
    }

    /**
     * 隐藏视图（不占位）
     */
    public static View hideView(View view) {
        // GONE removes the view from layout, so its space is given to its siblings, unlike
        // INVISIBLE.
        view.setVisibility(View.GONE);
        return view;
    }

    /**
     * 隐藏子视图（不占位）
     */
    public static View hideView(View parent, @IdRes int id) {
        return hideView(parent.findViewById(id));
    }

    /**
     * 按名称获取资源ID，没有时为0
     */
    public static int getIdentifier(Context context, String name, String defType, String defPackage) {
        // Returns 0 when no resource matches, so callers must check for 0 before using the id.
        return context.getResources().getIdentifier(name, defType, defPackage);
    }

    /**
     * dip转px
     */
    public static float dip2px(Context context, float dip) {
        // Multiplies by the display density, e.g. 16 dip at density 2.0 gives 32.0 px; the result
        // stays a float for the caller to round.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * 视图高度，未布局时为测量高度
     */
    public static int getViewHeight(View view) {
        // A view that has been laid out returns its real height; otherwise it is measured with
        // UNSPECIFIED in both directions, so it reports the size it wants with no parent limit.
        if (view.getHeight() > 0) {
            return view.getHeight();
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * 状态栏高度（px）
     */
    public static int getStateBarHeight(Context context) {
        // Looks up the framework dimension by name; when the platform has no such resource the id
        // is 0 and the method returns 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 按所有列表项的高度设置ListView高度（嵌套在滚动视图中时使用）
     */
    public static void calculateListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // Without an adapter there is nothing to measure, and the layout is left as it is.
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as convertView makes the adapter create a new view for every item; each
            // is measured unbounded and its height added.
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between items, so there are count - 1 of them, e.g. 3 items of 100 px
        // with a 2 px divider give 300 + 2 * 2 = 304; Math.max keeps an empty adapter at 0.
        int height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        if (params == null) {
            // A list with no layout params yet gets new ones that match the parent's width.
            listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            params.height = height;
            // Setting the params again is what makes the view lay out anew after height is changed
            // in place.
            listView.setLayoutParams(params);
        }
    }

    /**
     * 弹出输入法
     */
    public static void showInputMethod(View view) {
        // Focus comes first because showSoftInput acts on the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 隐藏输入法
     */
    public static void hideInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window for the keyboard
        // to close.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 弹出文本提示
     *
     * @param context 上下文，为null时使用应用程序
     * @param resId   文本资源
     */
    public static void makeText(Context context, @StringRes int resId) {
        // The string is read from the resolved context and then handed to the varargs overload.
        Context ctx = context == null ? AbstractApplication.getInstance() : context;
        makeText(ctx, ctx.getString(resId));
    }

    /**
     * 弹出文本提示，可在任意线程调用
     *
     * @param context 上下文，为null时使用应用程序
     * @param texts   依次连接的文本
     */
    public static void makeText(Context context, CharSequence... texts) {
        // The application context is kept rather than the given one, so a toast posted for later
        // does not hold on to an activity.
        final Context ctx = (context == null ? AbstractApplication.getInstance() : context).getApplicationContext();
        final StringBuilder message = new StringBuilder(100);
        // Null parts are skipped, e.g. ("Saved ", null, "3") shows "Saved 3".
        for (CharSequence text : texts) {
            if (text != null) {
                message.append(text);
            }
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, message.toString(), Toast.LENGTH_SHORT).show();
            }
        };
        // Toasts must be shown on a looper thread; on the main thread the runnable runs at once,
        // from any other thread it is posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
