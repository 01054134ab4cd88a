/*
 * Checks HistoryActivity under Robolectric: loading and ordering the history, clearing it, and
 * leaving by up, back and recent apps. It also checks how the activity reacts to the player's
 * broadcasts about status bar color, full screen, lock, screen change and closing. Most tests
 * start the activity through Start.launch, which waits for the history load. They send broadcasts
 * through broadcast, so receivers have run before each assertion. video and historyOfTwo build
 * rows for these tests and for the player service tests.
 */
package com.music.videotube.floating.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.music.videotube.floating.R;
import com.music.videotube.floating.Start;
import com.music.videotube.floating.object.VideoObject;
import com.music.videotube.floating.service.PlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.BackgroundTask;
import unnamed.HistoryDatabase;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    public static VideoObject video(String ytId, String name, String author) {
        // Only id, name and author are set; the other fields keep VideoObject's defaults.
        VideoObject video = new VideoObject();
        video.setYtId(ytId);
        video.setName(name);
        video.setAuthor(author);
        return video;
    }

    /** "First" by Ann, then "Second" by Bob, the newest. */
    public static HistoryDatabase historyOfTwo() {
        // This is the same database file the activity reads, so rows written here show up after
        // launch.
        HistoryDatabase db = new HistoryDatabase(RuntimeEnvironment.getApplication());
        db.addVideo(video("a1", "First", "Ann"));
        db.addVideo(video("b2", "Second", "Bob"));
        return db;
    }

    private static String rowText(RecyclerView list, int row) {
        View item = list.getChildAt(row);
        // Formats a laid-out row as "name / author" for the ordering assertions.
        return ((TextView) item.findViewById(R.id.txt_name)).getText() + " / "
                + ((TextView) item.findViewById(R.id.txt_author)).getText();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast to registered receivers before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherOpensHistoryWithUpArrowAndClearAllMenu() throws Exception {
        // No rows were added, so the empty view shows its text.
        Activity activity = Start.launch();

        assertTrue(activity instanceof HistoryActivity);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("History", toolbar.getTitle().toString());
        assertNotNull(toolbar.getNavigationIcon());
        assertNotNull(toolbar.getMenu().findItem(R.id.action_clear_all));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_empty).getVisibility());
        assertEquals("No result", ((TextView) activity.findViewById(R.id.txt_empty)).getText().toString());
    }

    @Test
    public void historyLoadsInBackgroundNewestFirst() throws Exception {
        HistoryDatabase db = historyOfTwo();

        // create alone runs only onCreate, so the progress bar is caught before the load finishes.
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).create();
        HistoryActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_progressbar).getVisibility());
        // Runs the rest of the lifecycle, then waits for the background load.
        controller.start().postCreate(null).resume().visible();
        Start.waitForHistory(activity);

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(2, list.getChildCount());
        // b2 was added last, so it is the first row.
        assertEquals("Second / Bob", rowText(list, 0));
        assertEquals("First / Ann", rowText(list, 1));
        assertEquals(View.GONE, activity.findViewById(R.id.view_empty).getVisibility());
    }

    @Test
    public void clearAllAsksCancelKeepsOkDeletesAndEmptyListAsksNothing() throws Exception {
        HistoryDatabase db = historyOfTwo();
        Activity activity = Start.launch();

        shadowOf(activity).clickMenuItem(R.id.action_clear_all);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Clear all history?", shadowOf(dialog).getMessage().toString());
        // The negative button leaves both rows in place.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, db.getAllVideos().size());

        // The second request is confirmed with the positive button, which clears the table; the
        // list then reloads empty.
        shadowOf(activity).clickMenuItem(R.id.action_clear_all);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.waitForHistory(activity);
        assertEquals(0, db.getAllVideos().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_empty).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.action_clear_all);
        // With an empty list the menu item opens no new dialog, so the shown count stays at the
        // two from before.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void upAndBackFinishWithSlideUnlessTheFloatingPlayerIsShown() throws Exception {
        Activity activity = Start.launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The up arrow is the toolbar's ImageButton child; clicking it finishes the activity with
        // slide_from_left as the enter animation.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.slide_from_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

        // A non-zero floatPosition makes back broadcast INTENT_FLOAT_SHOW, carrying that value in
        // showFloat, instead of finishing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("floatPosition", 2).commit();
        activity = Start.launch();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        Intent floatShow = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("action.ptmv.INTENT_FLOAT_SHOW", floatShow.getAction());
        assertEquals(2, floatShow.getIntExtra("showFloat", 0));

        // With floatPosition back at 0, back finishes the activity with slide_to_right as the exit
        // animation.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("floatPosition", 0).commit();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.slide_to_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void homeKeyDoesNothingAndRecentAppsFinishes() throws Exception {
        Activity activity = Start.launch();

        // A homekey reason leaves the activity open, while recentapps finishes it.
        broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertFalse(activity.isFinishing());
        broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void statusBarColorFollowsThePreference() throws Exception {
        // true gives a black status bar and false gives colorPrimaryDark; either broadcast makes
        // the activity read the setting again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("statusBarColor", true).commit();
        Activity activity = Start.launch();
        assertEquals(ContextCompat.getColor(app, R.color.black), activity.getWindow().getStatusBarColor());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("statusBarColor", false).commit();
        broadcast(new Intent("action.ptmv.INTENT_CHANGE_STATUSBAR_COLOR"));
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimaryDark), activity.getWindow().getStatusBarColor());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("statusBarColor", true).commit();
        broadcast(new Intent("action.ptmv.INTENT_CHANGE_COLOR_STYLE"));
        assertEquals(ContextCompat.getColor(app, R.color.black), activity.getWindow().getStatusBarColor());
    }

    @Test
    public void fullScreenOnlyInLandscape() throws Exception {
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        Activity activity = controller.get();
        int fullScreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;

        // In portrait, even isScreen true sets no full-screen flag.
        broadcast(new Intent("action.ptmv.INTENT_IS_SCREEN").putExtra("isScreen", true));
        assertEquals(0, activity.getWindow().getAttributes().flags & fullScreen);

        // Switching to landscape sets the flag, and isScreen false then clears it again.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(fullScreen, activity.getWindow().getAttributes().flags & fullScreen);

        broadcast(new Intent("action.ptmv.INTENT_IS_SCREEN").putExtra("isScreen", false));
        assertEquals(0, activity.getWindow().getAttributes().flags & fullScreen);
    }

    @Test
    public void lockScreenKeepsOrientationUntilUnlocked() throws Exception {
        Activity activity = Start.launch();

        // Outside lock mode, this request turns the screen to landscape.
        broadcast(new Intent("action.ptmv.INTENT_CHANGE_FULL_SCREEN"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // Locking forces portrait, and a full-screen request then only shows the lock toast.
        broadcast(new Intent("action.ptmv.INTENT_LOCK_SCREEN"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        broadcast(new Intent("action.ptmv.INTENT_CHANGE_FULL_SCREEN"));
        assertEquals("In lock screen mode", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // A second lock broadcast unlocks and restores landscape.
        broadcast(new Intent("action.ptmv.INTENT_LOCK_SCREEN"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // Locks again, then sends the back-rotate broadcast: the orientation ends up landscape,
        // and the next full-screen request shows no second toast.
        broadcast(new Intent("action.ptmv.INTENT_LOCK_SCREEN"));
        broadcast(new Intent("action.ptmv.INTENT_BACK_ROTATE_SCREEN"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        broadcast(new Intent("action.ptmv.INTENT_CHANGE_FULL_SCREEN"));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void screenChangeIsAnnouncedAgainAfterTwoSeconds() throws Exception {
        Start.launch();
        // Measured from before the broadcast, so the delay check below holds.
        long start = System.currentTimeMillis();
        broadcast(new Intent("action.ptmv.INTENT_CHANGE_SCREEN").putExtra("change", true));

        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Polls every 50 ms for up to 5 seconds, idling the looper so the delayed post can run.
        while (sent.size() < 2 && System.currentTimeMillis() - start < 5000) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The follow-up arrives no sooner than 2000 ms later and carries change false.
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertEquals("action.ptmv.INTENT_CHANGE_SCREEN", sent.get(1).getAction());
        assertFalse(sent.get(1).getBooleanExtra("change", true));
    }

    @Test
    public void closeBroadcastsStopThePlayerAndFinish() throws Exception {
        // Each action gets a fresh activity; both must finish it and stop PlayerService.
        for (String action : new String[]{"action.ptmv.INTENT_SLEEP_TIMER_CLOSE_APP", "action.ptmv.ACTION_NOTIFICATION_CLOSE"}) {
            Activity activity = Start.launch();
            broadcast(new Intent(action));
            assertTrue(action, activity.isFinishing());
            assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        }
    }

    @Test
    public void cancelledTaskSkipsItsEnd() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        AtomicBoolean ended = new AtomicBoolean();
        // Start.launch only supplies an activity whose UI thread receives the end.
        BackgroundTask task = new BackgroundTask(Start.launch()) {
            @Override
            protected void doInBackground() {
                done.set(true);
            }

            @Override
            protected void onPostExecute() {
                ended.set(true);
            }
        };
        task.start();
        // Cancelled before the main looper runs, so the posted end sees the flag set even if
        // doInBackground has already finished.
        task.cancel();
        for (int i = 0; i < 20; i++) {
            // Sleeps 50 ms per round until the thread has run and 10 ms after that, idling the
            // looper each round, so the loop takes about 0.2 to 1 second in all.
            Thread.sleep(done.get() ? 10 : 50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // doInBackground still ran; only onPostExecute was skipped.
        assertTrue(done.get());
        assertFalse(ended.get());
    }
}
