/*
 * Drives PlayerService under Robolectric through three cases: tapping a history row, a drag onto
 * the dismiss zone, and a parcel round trip of the playlist. player finds the service's WebView
 * among the views the shadow window manager holds. touch sends one raw touch event to it and idles
 * the main looper, so the broadcasts it triggers reach ServiceFloating before the assertions run.
 */
package com.music.videotube.floating.service;

import static com.music.videotube.floating.ui.HistoryActivityTest.historyOfTwo;
import static com.music.videotube.floating.ui.HistoryActivityTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.music.videotube.floating.R;
import com.music.videotube.floating.Start;
import com.music.videotube.floating.object.PlaylistArrayVideoObject;
import com.music.videotube.floating.object.VideoObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;

import unnamed.HistoryDatabase;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static WebView player(PlayerService service) {
        WindowManager windowManager = (WindowManager) service.getSystemService(Service.WINDOW_SERVICE);
        // Returns null once onDestroy has removed the WebView, which the dismiss test checks.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof WebView) {
                return (WebView) view;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float y) {
        // x is fixed at 20, so only y matters to the dismiss zone.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 20, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingARowPlaysThatVideoAndMakesItTheNewest() throws Exception {
        // a1 is added first, so the list shows b2 in row 0 and a1 in row 1.
        HistoryDatabase db = historyOfTwo();
        Activity activity = Start.launch();
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        // Row 1 is a1; the click goes through VideoUtils.playVideo, and its intent is taken from
        // the started services to build the real service.
        list.getChildAt(1).performClick();
        ServiceController<PlayerService> controller =
                Robolectric.buildService(PlayerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The next started intent is the one onCreate sends to start ServiceFloating.
        assertEquals(ServiceFloating.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        WebView webView = player(controller.get());
        assertEquals("https://www.youtube.com/embed/a1", shadowOf(webView).getLastLoadedUrl());
        // The history refresh broadcast makes the list reload, with a1 now the newest in row 0 and
        // b2 moved to row 1.
        Start.waitForHistory(activity);
        assertEquals("a1", db.getAllVideos().get(0).getYtId());

        // So this second click on row 1 plays b2, delivered to the same service instance, which
        // must reuse its WebView.
        list.getChildAt(1).performClick();
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertEquals(webView, player(controller.get()));
        assertEquals("https://www.youtube.com/embed/b2", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void dragReleasedOverTheDismissZoneStopsThePlayer() {
        ArrayList<VideoObject> videos = new ArrayList<>();
        videos.add(video("a1", "First", "Ann"));
        Intent play = new Intent(app, PlayerService.class)
                .putExtra(PlayerService.EXTRA_PLAYLIST, new PlaylistArrayVideoObject("History", videos));
        // There is no position extra, so video 0 plays.
        ServiceController<PlayerService> controller = Robolectric.buildService(PlayerService.class, play).create().startCommand(0, 1);
        ServiceFloating floating = Robolectric.buildService(ServiceFloating.class).create().get();
        View zone = floating.dismissView.findViewById(R.id.view_root);
        WebView webView = player(controller.get());
        // One pixel above the screen bottom, which is inside the dismiss zone for any zone height
        // of at least one pixel.
        float bottom = app.getResources().getDisplayMetrics().heightPixels - 1;

        touch(webView, MotionEvent.ACTION_DOWN, 20);
        assertEquals(View.VISIBLE, floating.dismissView.getVisibility());
        // The first move lands outside the zone, so the zone is told to keep its normal color.
        touch(webView, MotionEvent.ACTION_MOVE, 60);
        assertEquals(ContextCompat.getColor(app, R.color.floating_bg), ((ColorDrawable) zone.getBackground()).getColor());
        // Crossing into the zone switches it to the focus color; releasing there hides the zone
        // and stops the service.
        touch(webView, MotionEvent.ACTION_MOVE, bottom);
        assertEquals(ContextCompat.getColor(app, R.color.floating_bg_focus), ((ColorDrawable) zone.getBackground()).getColor());
        touch(webView, MotionEvent.ACTION_UP, bottom);
        assertEquals(View.GONE, floating.dismissView.getVisibility());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        // Destroy removes the window and stops ServiceFloating.
        controller.destroy();
        assertNull(player(controller.get()));
        assertEquals(ServiceFloating.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void playlistComesBackWholeFromAParcel() {
        VideoObject video = video("a1", "First", "Ann");
        video.setUrl("https://www.youtube.com/watch?v=a1");
        video.setImage("https://i.ytimg.com/vi/a1/0.jpg");
        video.setView(42);
        video.setDuration(213);
        video.setHistory(1);
        video.setDatePublish("2026-01-02");
        ArrayList<VideoObject> videos = new ArrayList<>();
        videos.add(video);

        Parcel parcel = Parcel.obtain();
        new PlaylistArrayVideoObject("History", videos).writeToParcel(parcel, 0);
        // Rewinds to the start so that createFromParcel reads what writeToParcel wrote.
        parcel.setDataPosition(0);
        PlaylistArrayVideoObject copy = PlaylistArrayVideoObject.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("History", copy.getName());
        // toString compares the rebuilt video with the original, and the url is also checked on
        // its own below.
        assertEquals(video.toString(), copy.getVideos().get(0).toString());
        assertEquals("https://www.youtube.com/watch?v=a1", copy.getVideos().get(0).getUrl());
    }
}
