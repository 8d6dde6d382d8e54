/*
 * Base activity that the app's screens extend, holding shared lifecycle, keyboard and networking
 * plumbing plus static helpers that other code can call without an instance. Rx subscriptions
 * collected in mCompositeSubscription live until onDestroy, where they are all released together.
 * The three HttpService.ApiGatewayCallback methods are empty, so a subclass overrides only the
 * ones its requests need. The static helpers cover Fresco image loading, a standard OK/Cancel
 * dialog, null-tolerant reading of Gson JsonElement values and a confirm-then-dial phone dialog.
 */
package com.torsadex.kinggon.online.mall.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torsadex.kinggon.online.mall.R;
import com.torsadex.kinggon.online.mall.http.ApiGateway;
import com.torsadex.kinggon.online.mall.http.ApiResult;
import com.torsadex.kinggon.online.mall.http.HttpService;
import com.torsadex.scwsl.AbstractCompatActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.math.BigDecimal;
import java.math.BigInteger;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public abstract  class BaseActivity extends AbstractCompatActivity implements HttpService.ApiGatewayCallback
{
    /**
     * Add each Rx subscription a screen starts here so onDestroy can release them in one call;
     * once this composite is unsubscribed, RxJava unsubscribes anything added later at once.
     */
    protected final CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    /**
     * Ignores its Void argument and runs the activity's back handling, so any Rx stream emitting
     * Void can be subscribed straight to back navigation.
     */
    protected Action1 mBackPressedAction = new Action1<Void>()
    {
        @Override
        public void call(Void aVoid)
        {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState)
    {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    public void openKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Shows the keyboard for the focused view; a toggle would hide one already shown.
        if(imm.isActive() && getCurrentFocus() != null)
        {
            imm.showSoftInput(getCurrentFocus(),InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Shows the keyboard for this view only when the input method reports the view as its current
     * target; flag 0 makes it an explicit request rather than SHOW_IMPLICIT.
     */
    public void openKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if(imm.isActive(view))
        {
            imm.showSoftInput(view,0);
        }
    }

    /**
     * Hides the keyboard through the focused view's window token, and does nothing when no view
     * has focus; HIDE_NOT_ALWAYS leaves a keyboard shown with SHOW_FORCED open.
     */
    public void closeKeyboard()
    {
        if(getCurrentFocus() != null)
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Hides only when the given view is the input method's active target, so calling it for an
     * unrelated view has no effect.
     */
    public void closeKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if(imm.isActive(view))
        {
            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Released after super.onDestroy so no pending Rx callback reaches this activity once it
        // is destroyed.
        mCompositeSubscription.unsubscribe();
    }

    /**
     * Empty callback defaults; a subclass that issues API requests overrides the ones it needs and
     * can branch on requestApi.
     */
    @Override
    public void onCompleted(ApiGateway.API requestApi)
    {

    }

    @Override
    public void onError(ApiGateway.API requestApi, Throwable t)
    {

    }

    @Override
    public void onCallback(ApiGateway.API requestApi, ApiResult apiResult)
    {

    }

    /**
     * Parses uri into a Fresco request with progressive rendering, so a partially loaded
     * progressive JPEG is drawn as it arrives, and auto-playing animations. Passing the view's
     * current controller as the old one lets Fresco reuse it. The controller is both set on the
     * view and returned.
     */
    public static DraweeController setDraweeController(@NonNull DraweeView draweeView,@NonNull String uri)
    {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                .setProgressiveRenderingEnabled(true)
                .build();
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
                .setOldController(draweeView.getController())
                .build();
        draweeView.setController(draweeController);
        return draweeController;
    }

    /**
     * Replaces the view's whole hierarchy with a default one whose only customisation is this
     * placeholder, so any scale type or rounding set before is dropped.
     */
    public static void setHierarchy(@NonNull DraweeView draweeView, @DrawableRes int imageResource)
    {
        Resources resources = draweeView.getContext().getResources();
        GenericDraweeHierarchyBuilder builder =  GenericDraweeHierarchyBuilder.newInstance(resources);
        Drawable drawable;
        // The theme-taking getDrawable exists only from API 21; older versions fall back to the
        // deprecated single-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            drawable = resources.getDrawable(imageResource,null);
        }
        else
        {
            drawable = resources.getDrawable(imageResource);
        }
        builder.setPlaceholderImage(drawable);
        draweeView.setHierarchy(builder.build());
    }

    /**
     * Resolves the string resource and delegates to the String overload.
     */
    public static void showConfirmDialog(@NonNull Context context, @StringRes int message,
                                         @NonNull DialogInterface.OnClickListener okClickListener,
                                         @Nullable DialogInterface.OnClickListener cancelClickListener)
    {
        showConfirmDialog(context,context.getString(message),okClickListener,cancelClickListener);
    }

    /**
     * Title, OK and Cancel texts come from app resources; a null cancel listener still works
     * because an AlertDialog button dismisses the dialog by default.
     */
    public static void showConfirmDialog(@NonNull Context context, @NonNull String message,
                                         @NonNull DialogInterface.OnClickListener okClickListener,
                                         @Nullable DialogInterface.OnClickListener cancelClickListener)
    {
        new AlertDialog.Builder(context).setMessage(message).setTitle(R.string.prompt)
                .setPositiveButton(R.string.ok,okClickListener).setNegativeButton(R.string.cancel,cancelClickListener)
                .show();
    }

    /**
     * Each one-argument getAs overload below passes null as the default, so a missing value comes
     * back as a Java null the caller must check.
     */
    public static String getAsString(JsonElement jsonPrimitive)
    {
        return getAsString(jsonPrimitive,null);
    }

    /**
     * Returns the default for a Java null or JsonNull, otherwise delegates to Gson, which throws
     * for an object or for an array that does not hold exactly one element.
     */
    public static String getAsString(JsonElement jsonPrimitive, String nullDefaultValue)
    {
        return jsonPrimitive==null||jsonPrimitive instanceof JsonNull ? nullDefaultValue : jsonPrimitive.getAsString();
    }

    public static Integer getAsInt(JsonElement jsonPrimitive)
    {
        return getAsInt(jsonPrimitive,null);
    }

    public static Integer getAsInt(JsonElement jsonPrimitive, Integer nullDefaultValue)
    {
        // Gson parses string primitives, so "12" gives 12, while "abc" throws
        // NumberFormatException; JsonNull with default 0 gives 0.
        return jsonPrimitive==null||jsonPrimitive instanceof JsonNull ? nullDefaultValue : Integer.valueOf(jsonPrimitive.getAsInt());
    }

    public static Long getAsLong(JsonElement jsonPrimitive)
    {
        return getAsLong(jsonPrimitive,null);
    }

    public static Long getAsLong(JsonElement jsonPrimitive, Long nullDefaultValue)
    {
        return jsonPrimitive==null||jsonPrimitive instanceof JsonNull ? nullDefaultValue : Long.valueOf(jsonPrimitive.getAsLong());
    }

    public static Double getAsDouble(JsonElement jsonPrimitive)
    {
        return getAsDouble(jsonPrimitive,null);
    }

    public static Double getAsDouble(JsonElement jsonPrimitive, Double nullDefaultValue)
    {
        return jsonPrimitive==null||jsonPrimitive instanceof JsonNull ? nullDefaultValue : Double.valueOf(jsonPrimitive.getAsDouble());
    }

    public static BigInteger getAsBigInteger(JsonElement jsonPrimitive)
    {
        return getAsBigInteger(jsonPrimitive,null);
    }

    public static BigInteger getAsBigInteger(JsonElement jsonPrimitive, BigInteger nullDefaultValue)
    {
        return jsonPrimitive==null||jsonPrimitive instanceof JsonNull ? nullDefaultValue : jsonPrimitive.getAsBigInteger();
    }

    public static BigDecimal getAsBigDecimal(JsonElement jsonPrimitive)
    {
        return getAsBigDecimal(jsonPrimitive,null);
    }

    public static  BigDecimal getAsBigDecimal(JsonElement jsonPrimitive, BigDecimal nullDefaultValue)
    {
        return jsonPrimitive==null||jsonPrimitive instanceof JsonNull ? nullDefaultValue : jsonPrimitive.getAsBigDecimal();
    }

    public static Boolean getAsBoolean(JsonElement jsonPrimitive)
    {
        return getAsBoolean(jsonPrimitive,null);
    }

    public static Boolean getAsBoolean(JsonElement jsonPrimitive, Boolean nullDefaultValue)
    {
        // Gson reads a string primitive as true only for "true", ignoring case; any other text
        // gives false rather than an error.
        return jsonPrimitive==null||jsonPrimitive instanceof JsonNull ? nullDefaultValue : Boolean.valueOf(jsonPrimitive.getAsBoolean());
    }

    /**
     * Converts the number with toString, so Integer 12345 becomes "12345"; a null number becomes
     * an empty string and leads to the warning dialog.
     */
    public static void callPhone(final Context context, Number phoneNumber)
    {
        callPhone(context,phoneNumber == null ? "" : phoneNumber.toString());
    }

    public static void callPhone(final Context context, final String phoneNumber)
    {
        // TextUtils.isEmpty treats only null or zero length as empty, so a blank string of spaces
        // still reaches the confirmation dialog.
        if(!TextUtils.isEmpty(phoneNumber))
        {
            new android.app.AlertDialog.Builder(context).setTitle(R.string.prompt)
                    .setMessage(context.getString(R.string.message_call_phone,phoneNumber))
                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // ACTION_CALL dials straight away instead of opening the dialer, which
                            // needs the CALL_PHONE permission; without it startActivity throws
                            // SecurityException.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                            // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the call,
                            // and EXCLUDE_FROM_RECENTS keeps the call screen out of the
                            // recent-tasks list.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            context.startActivity(intent);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            }).show();
        }
        else
        {
            // Empty input only shows a warning with a single OK button that closes it.
            new android.app.AlertDialog.Builder(context).setTitle(R.string.warn)
                    .setMessage(R.string.message_call_phone_not_null).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            }).show();
        }
    }
}
