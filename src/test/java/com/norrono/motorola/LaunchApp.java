/*
 * Starts the app the way the home-screen launcher would and prints the visible text of its first
 * screen to standard output. start finds the MAIN/LAUNCHER activity in the app's own package
 * through the package manager, builds that class with Robolectric and runs it through setup. print
 * then walks the window's view tree depth first. Backend.server() is called before anything else
 * so the back end the activity calls is up before onCreate runs.
 */
package com.norrono.motorola;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app from its launcher activity against the back end stand-in and prints
 * what the first screen shows. Kept out of the normal test run (README, Start).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Backend.server();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // resolveActivity returns null when this package declares no launcher activity, and the
        // next line would then fail on launcher.activityInfo.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(context, launcher.activityInfo.name);
        // setup() runs create, start, post-create, resume and visible, so the views printed below
        // are the laid-out first screen.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        System.out.println("== " + launcher.activityInfo.name);
        print(activity.getWindow().getDecorView());
    }

    /**
     * The visibility check comes before the recursion, so an invisible or gone group is skipped
     * along with all its children; text views with empty text print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
