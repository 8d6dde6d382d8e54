package com.torsadex.kinggon.online.mall;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsadex.scwsl.card.CardRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as its host does and prints what the home screen shows (README, "Start the app"):
 * under Robolectric the Application from the manifest (its test form starts the stand-in server
 * first), then the manifest's launcher activity; once Home has loaded, its texts. Not a test: its
 * name keeps it out of the suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) throws Exception {
        // what the build's test runs are given: the android-all jar from the local repository, offline
        File androidAll = new File(Activity.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        System.setProperty("robolectric.offline", "true");
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("robolectric.dependency.dir", androidAll.getParent());
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Texts of the visible text views under the view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        KinggonOnlineMallApplication app = TestSupport.startedApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends FragmentActivity> launcher = (Class<? extends FragmentActivity>) Class.forName(launch.getComponent().getClassName());
        FragmentActivity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        CardRecyclerView home = (CardRecyclerView) activity.findViewById(R.id.card_recycler_view);
        View types = activity.findViewById(R.id.product_type_roll_pager_view);
        TestSupport.waitUntil("Home", () -> home.getAdapter().getItemCount() > 3 && !texts(types).isEmpty());
        ViewGroup carousel = (ViewGroup) activity.findViewById(R.id.roll_pager_view);
        System.out.println(app.getString(R.string.app_name) + " (" + launcher.getSimpleName() + "): "
                + String.join(" | ", texts(activity.getWindow().getDecorView())));
        System.out.println("tab: " + activity.getSupportFragmentManager().findFragmentById(R.id.container).getTag()
                + ", carousel images: " + ((ViewPager) carousel.getChildAt(0)).getAdapter().getCount()
                + ", hot goods: " + (home.getAdapter().getItemCount() - 3));
    }
}
