/*
 * Turns the system's close-system-dialogs broadcast into home and back callbacks on one listener,
 * chosen by the broadcast's "reason" extra. register and unregister are paired on the context
 * given to the constructor. setListener is expected before register, since onReceive calls the
 * listener directly.
 */
package com.music.videotube.floating.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HardwareReceiver extends BroadcastReceiver {

    public interface HardwareListener {
        void onHomeKeyPressed();

        void onBackKeyPressed();
    }

    private final Context context;
    private HardwareListener listener;

    public HardwareReceiver(Context context) {
        this.context = context;
    }

    public void setListener(HardwareListener listener) {
        this.listener = listener;
    }

    public void register() {
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        // Any other reason is ignored.
        if ("homekey".equals(reason)) {
            listener.onHomeKeyPressed();
        } else if ("recentapps".equals(reason)) {
            // the system announces no back key: recents is the other navigation key it reports
            listener.onBackKeyPressed();
        }
    }
}
