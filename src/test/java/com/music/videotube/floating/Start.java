/*
 * launch finds the launcher activity from the package manager's launch intent, takes it through
 * the full lifecycle with setup, and then blocks until its history has loaded. The other tests
 * reuse launch and waitForHistory. run then prints the activity title, each laid-out row and, when
 * the list is empty, the empty text.
 */
package com.music.videotube.floating;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, run by the README's start command (its name keeps it out of the test run): Robolectric is the
 * host; this opens the manifest's launcher activity, waits for its history and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The component name is resolved by reflection, so the launcher is whatever activity the
        // manifest declares.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        waitForHistory(activity);
        return activity;
    }

    /** Lets the BackgroundTask that loads the history finish on its thread, then runs its end on the main one. */
    public static void waitForHistory(Activity activity) throws InterruptedException {
        View progressBar = activity.findViewById(R.id.view_progressbar);
        // A first idle runs work that is already posted, so a load that finished early ends at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
        // Polls every 10 ms while the progress bar is visible, giving up after 500 rounds, about
        // five seconds.
        for (int i = 0; i < 500 && progressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void run() throws Exception {
        Activity activity = launch();
        System.out.println("[" + activity.getTitle() + "]");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Prints each laid-out row as "name - author".
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.txt_name)).getText() + " - "
                    + ((TextView) row.findViewById(R.id.txt_author)).getText());
        }
        // The empty text is printed only when the empty view is visible.
        if (activity.findViewById(R.id.view_empty).getVisibility() == View.VISIBLE) {
            System.out.println(((TextView) activity.findViewById(R.id.txt_empty)).getText());
        }
    }
}
