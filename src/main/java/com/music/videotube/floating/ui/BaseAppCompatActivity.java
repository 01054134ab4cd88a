/*
 * Base activity that sets a status bar color from preferences and reacts to app-wide broadcasts
 * about rotation, locking, fullscreen and shutdown. onCreate reads the settings, records the
 * starting orientation, starts a HardwareReceiver with this activity as its listener, and
 * registers one receiver for ten actions. onDestroy undoes both registrations. The receiver calls
 * private helpers that share the fullScreen and screenLocked flags: lockScreen pins the current
 * orientation, unlockScreen and toggleRotation request the opposite one, and applyFullScreen
 * re-checks the fullscreen window flag whenever the flag or the configuration changes. Subclasses
 * supply the HardwareListener key callbacks.
 */
package com.music.videotube.floating.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.music.videotube.floating.R;
import com.music.videotube.floating.service.PlayerService;
import com.music.videotube.floating.utils.HardwareReceiver;

import unnamed.BackgroundTask;
import unnamed.ContextColors;
import unnamed.Preferences;

public abstract class BaseAppCompatActivity extends AppCompatActivity implements HardwareReceiver.HardwareListener {
    private Preferences settings;
    private int originalOrientation;
    /**
     * Set from the isScreen extra of INTENT_IS_SCREEN. While it is true, the window is fullscreen
     * only in landscape.
     */
    private boolean fullScreen = false;
    /**
     * True after lockScreen has pinned the orientation. While it is set, toggleRotation refuses to
     * rotate and INTENT_LOCK_SCREEN unlocks instead of locking.
     */
    private boolean screenLocked = false;

    protected Activity activity;
    /**
     * Null whenever it is not registered; onDestroy unregisters it and sets it back to null.
     */
    HardwareReceiver hardwareReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Kept so that anonymous inner classes, such as the Toast in toggleRotation, have the
        // activity at hand.
        activity = BaseAppCompatActivity.this;
        settings = new Preferences(this);

        applyStatusBarColor(settings.getStatusBarColor());

        originalOrientation = getResources().getConfiguration().orientation;

        initHardwareReceiver();
        registerActions();
    }

    /**
     * The null check stops a second registration if this runs again while a receiver already
     * exists.
     */
    private void initHardwareReceiver() {
        if (hardwareReceiver == null) {
            hardwareReceiver = new HardwareReceiver(this);
            hardwareReceiver.setListener(this);
            hardwareReceiver.register();
        }
    }

    private void registerActions() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.ptmv.INTENT_CHANGE_STATUSBAR_COLOR");
        filter.addAction("action.ptmv.INTENT_IS_SCREEN");
        filter.addAction("action.ptmv.INTENT_CHANGE_SCREEN");
        filter.addAction("action.ptmv.INTENT_LOCK_SCREEN");
        filter.addAction("action.ptmv.INTENT_BACK_ROTATE_SCREEN");
        filter.addAction("action.ptmv.INTENT_CHANGE_FULL_SCREEN");
        filter.addAction("action.ptmv.ACTION_FORCE");
        filter.addAction("action.ptmv.INTENT_SLEEP_TIMER_CLOSE_APP");
        filter.addAction("action.ptmv.INTENT_CHANGE_COLOR_STYLE");
        filter.addAction("action.ptmv.ACTION_NOTIFICATION_CLOSE");

        registerReceiver(receiver, filter);
    }

    /**
     * Comparing the constant against action means a null action matches nothing and throws
     * nothing.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.ptmv.INTENT_CHANGE_STATUSBAR_COLOR".equals(action)) {
                applyStatusBarColor(settings.getStatusBarColor());

            } else if ("action.ptmv.INTENT_IS_SCREEN".equals(action)) {
                fullScreen = intent.getBooleanExtra("isScreen", false);
                applyFullScreen();
            } else if ("action.ptmv.INTENT_CHANGE_SCREEN".equals(action)) {
                // A true value starts a 2000 ms delay, after which delayScreenChange broadcasts
                // this same action with change=false. That echo reaches this receiver too, but the
                // false value does nothing, so the round ends after one pass.
                boolean change = intent.getBooleanExtra("change", false);
                if (change) {
                    delayScreenChange(2000);
                }
            } else if ("action.ptmv.INTENT_LOCK_SCREEN".equals(action)) {
                // Each INTENT_LOCK_SCREEN toggles the lock: the first one pins the orientation and
                // the next one releases it.
                if (!screenLocked) {
                    lockScreen();
                } else {
                    unlockScreen();
                }
            } else if ("action.ptmv.ACTION_NOTIFICATION_CLOSE".equals(action)) {
                // Stops the player service before finishing. A failure to stop is printed and does
                // not stop finish() from running.
                try {
                    Intent playerIntent = new Intent(BaseAppCompatActivity.this.getApplicationContext(),
                            PlayerService.class);
                    stopService(playerIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                finish();

            } else if ("action.ptmv.INTENT_SLEEP_TIMER_CLOSE_APP".equals(action)) {
                try {
                    Intent playerIntent = new Intent(BaseAppCompatActivity.this.getApplicationContext(),
                            PlayerService.class);
                    stopService(playerIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                finish();
            } else if ("action.ptmv.INTENT_BACK_ROTATE_SCREEN".equals(action)) {
                unlockScreen();
            } else if ("action.ptmv.INTENT_CHANGE_COLOR_STYLE".equals(action)) {
                applyStatusBarColor(settings.getStatusBarColor());
            } else if ("action.ptmv.INTENT_CHANGE_FULL_SCREEN".equals(action)) {
                boolean full = intent.getBooleanExtra("full", false);
                toggleRotation(full);
            } else if ("action.ptmv.ACTION_FORCE".equals(action)) {
                // finish() is followed by System.exit(0), which ends the whole process, including
                // anything else running in it.
                finish();
                System.exit(0);
            }
        }
    };

    /**
     * Both branches set FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and clear FLAG_TRANSLUCENT_STATUS, which
     * setStatusBarColor needs before it can take effect. Only the color differs: black for the
     * dark setting, colorPrimaryDark otherwise.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void applyStatusBarColor(boolean isDarkColor) {
        if (isDarkColor) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(ContextColors.getColor(this, R.color.black));
        } else {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(ContextColors.getColor(this, R.color.colorPrimaryDark));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with registerActions in onCreate. The hardware receiver is released afterwards and
        // nulled, so initHardwareReceiver could register a new one.
        unregisterReceiver(receiver);
        if (hardwareReceiver != null) {
            hardwareReceiver.unregister();
            hardwareReceiver = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-checks fullscreen for the new orientation. For example, with fullScreen true,
        // rotating to portrait clears FLAG_FULLSCREEN and rotating back to landscape sets it
        // again.
        applyFullScreen();
    }

    /**
     * The flag is set only when fullScreen is true and the configuration is landscape; every other
     * case clears it.
     */
    private void applyFullScreen() {
        if (fullScreen) {
            int orient = getResources().getConfiguration().orientation;
            if (orient == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Pins the orientation by combining display rotation with configuration orientation. Rotations
     * 0 and 90 map to the normal portrait or landscape, and rotations 180 and 270 to the reverse
     * one. For example, rotation 270 with a landscape configuration requests REVERSE_LANDSCAPE.
     */
    private void lockScreen() {
        if (!screenLocked) {

            int originOrient = getResources().getConfiguration().orientation;
            int rotation = getWindowManager().getDefaultDisplay().getOrientation();

            switch (rotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_90:
                    if (originOrient == Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (originOrient == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    break;
                case Surface.ROTATION_180:
                case Surface.ROTATION_270:
                    if (originOrient == Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    } else if (originOrient == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                    break;
            }
            // Set even when the orientation was neither portrait nor landscape and nothing was
            // requested.
            screenLocked = true;
        }
    }

    /**
     * Requests the orientation opposite to the current one rather than returning to the sensor;
     * for example, portrait requests LANDSCAPE. It then clears the lock. It runs whether or not
     * the screen was locked.
     */
    private void unlockScreen() {

        int originOrient = getResources().getConfiguration().orientation;

        if (originOrient == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (originOrient == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        screenLocked = false;
    }

    /**
     * The full argument is not read; the new orientation comes only from the current one, so
     * portrait flips to landscape and landscape to portrait.
     */
    private void toggleRotation(boolean full) {
        if (!screenLocked) {
            int originOrient = getResources().getConfiguration().orientation;
            if (originOrient == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (originOrient == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            Toast.makeText(activity, "In lock screen mode", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sleeps for delay milliseconds in doInBackground, then broadcasts INTENT_CHANGE_SCREEN with
     * change=false from onPostExecute. The receiver ignores that broadcast because change is
     * false.
     */
    private void delayScreenChange(int delay) {
        BackgroundTask backgroundTask = new BackgroundTask(this) {
            @Override
            protected void doInBackground() {
                try {
                    Thread.sleep(delay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();

                Intent intent = new Intent("action.ptmv.INTENT_CHANGE_SCREEN");
                intent.putExtra("change", false);
                BaseAppCompatActivity.this.sendBroadcast(intent);
            }
        };

        backgroundTask.start();
    }
}
