/*
 * Shows a YouTube embed in a WebView that floats over other apps, plays whichever video each start
 * command picks from the passed playlist, and records that video in the history database. onCreate
 * builds the overlay window once and starts ServiceFloating, which draws the dismiss zone; every
 * later start only reloads the same WebView. During a drag, the touch listener moves the window
 * and tells the zone by broadcast when to show, when to highlight and when to hide. A release over
 * the zone stops the service, and its onDestroy then removes the window and stops ServiceFloating.
 */
package com.music.videotube.floating.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.music.videotube.floating.R;
import com.music.videotube.floating.object.PlaylistArrayVideoObject;
import com.music.videotube.floating.object.VideoObject;

import unnamed.HistoryDatabase;
import unnamed.VideoUtils;

public class PlayerService extends Service {
    public static final String EXTRA_PLAYLIST = "playlist";
    public static final String EXTRA_POSITION = "position";

    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private WebView webView;
    private HistoryDatabase historyDatabase;

    /**
     * Window position and raw touch point captured on ACTION_DOWN; each move adds the finger's
     * offset from touchX/touchY to startX/startY.
     */
    private int startX, startY;
    private float touchX, touchY;
    /**
     * Which side of the dismiss zone the last broadcast reported; it is null until the first move
     * of a drag, so that move always broadcasts.
     */
    private Boolean overZone;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        historyDatabase = new HistoryDatabase(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // Half the screen width with a 16:9 height: on a screen 1080 pixels wide the window is 540
        // by 303, since 4860/16 truncates.
        int width = getResources().getDisplayMetrics().widthPixels / 2;
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
        params = new WindowManager.LayoutParams(width, width * 9 / 16, VideoUtils.getWindowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // TOP|START makes params.x and params.y offsets from the top-left corner, which the drag
        // code adds to.
        params.gravity = Gravity.TOP | Gravity.START;

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setOnTouchListener(dragListener);
        windowManager.addView(webView, params);

        startService(new Intent(this, ServiceFloating.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PlaylistArrayVideoObject playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
        // Without a position extra the first video plays.
        VideoObject video = playlist.getVideos().get(intent.getIntExtra(EXTRA_POSITION, 0));
        webView.loadUrl("https://www.youtube.com/embed/" + video.getYtId());

        // Recorded on every start, so replaying a video moves it to the top of the history, and
        // the broadcast lets an open history list reload.
        historyDatabase.addVideo(video);
        sendBroadcast(new Intent("action.ptmv.ACTION_REFRESH_HISTORY"));
        // A killed service is not recreated with a null intent, so the extras read above are
        // always present.
        return START_NOT_STICKY;
    }

    private boolean overDismissZone(MotionEvent event) {
        // The zone is the bottom strip, as tall as dismiss_zone_height: with a 1920-pixel screen
        // and a 200-pixel zone, a raw Y of 1720 or more counts as over.
        int zoneTop = getResources().getDisplayMetrics().heightPixels
                - getResources().getDimensionPixelSize(R.dimen.dismiss_zone_height);
        return event.getRawY() >= zoneTop;
    }

    // drags the player; the WebView still gets the touches, so its own controls work
    private final View.OnTouchListener dragListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startX = params.x;
                    startY = params.y;
                    touchX = event.getRawX();
                    touchY = event.getRawY();
                    overZone = null;
                    sendBroadcast(new Intent("action.ptmv.INTENT_SHOW_DELETE_FLOATING"));
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: with the window at x 100 and the finger down at 300 and now at 350,
                    // x becomes 150; the cast drops any fraction of the offset.
                    params.x = startX + (int) (event.getRawX() - touchX);
                    params.y = startY + (int) (event.getRawY() - touchY);
                    windowManager.updateViewLayout(webView, params);
                    // the zone is told only when this drag first shows its side or crosses its edge
                    Boolean over = overDismissZone(event);
                    if (!over.equals(overZone)) {
                        overZone = over;
                        sendBroadcast(new Intent(over
                                ? "action.ptmv.INTENT_MOVE_TO_FLOATING" : "action.ptmv.INTENT_REMOVE_TO_FLOATING"));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    sendBroadcast(new Intent("action.ptmv.INTENT_HIDDEN_DELETE_FLOATING"));
                    // Decided from the release point itself, not from overZone.
                    if (overDismissZone(event)) {
                        stopSelf();
                    }
                    break;
            }
            return false;
        }
    };

    @Override
    public void onDestroy() {
        // The view is taken out of the window manager before destroy, because a WebView must be
        // detached before it is destroyed.
        windowManager.removeView(webView);
        webView.destroy();
        stopService(new Intent(this, ServiceFloating.class));

        super.onDestroy();
    }
}
