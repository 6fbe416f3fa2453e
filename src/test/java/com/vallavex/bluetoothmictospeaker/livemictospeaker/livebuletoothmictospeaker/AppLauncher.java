/*
 * Finds every activity that the manifest registers for the launcher and builds each one up to a
 * resumed, visible screen. For each it prints the title, the class name and the visible texts of
 * its window, then the latest toast if one was shown. The test asserts nothing, so it fails only
 * when building an activity throws.
 */
package com.vallavex.bluetoothmictospeaker.livemictospeaker.livebuletoothmictospeaker;

import android.app.Activity;
import android.app.Application;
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
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app the way a phone's launcher does, with Robolectric as the phone: each launcher
 * activity of the manifest, printing the texts that its screen shows. Left out of the plain test
 * run; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        // Setting the package limits matches to this app's own activities. An empty result prints
        // nothing, and the test still passes.
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            // setup() runs create, start, postCreate, resume and visible, so the printed views
            // belong to a resumed screen. A manifest name that is missing from the classpath fails
            // with ClassNotFoundException.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class)).setup().get();
            System.out.println("== " + activity.getTitle() + " (" + info.activityInfo.name + ")");
            print(activity.getWindow().getDecorView());
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /**
     * Walks the view tree depth first and prints the text of each non-empty TextView, indented by
     * two spaces. A GONE or INVISIBLE view ends its branch, so none of its children print, even
     * ones that are visible themselves.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextView subclasses, so their labels and contents print too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
