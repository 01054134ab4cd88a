/*
 * playVideo wraps the videos in a playlist named "History" and starts PlayerService with it and
 * the chosen index; if the service is already running, it gets these in onStartCommand.
 * getWindowType picks the overlay window type for the platform version.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.WindowManager;

import com.music.videotube.floating.object.PlaylistArrayVideoObject;
import com.music.videotube.floating.object.VideoObject;
import com.music.videotube.floating.service.PlayerService;

import java.util.ArrayList;

public class VideoUtils {

    public static void playVideo(Activity activity, ArrayList<VideoObject> videos, int position) {
        Intent intent = new Intent(activity, PlayerService.class);
        intent.putExtra(PlayerService.EXTRA_PLAYLIST, new PlaylistArrayVideoObject("History", videos));
        intent.putExtra(PlayerService.EXTRA_POSITION, position);
        activity.startService(intent);
    }

    public static int getWindowType() {
        // Before Android O, TYPE_PHONE serves; from O on, windows over other apps must use
        // TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_PHONE;
        }
        return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }
}
