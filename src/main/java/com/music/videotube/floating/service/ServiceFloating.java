/*
 * Runs as a started service that lays a full-width dismiss bar over the bottom of the screen,
 * hidden until it is told to show. onCreate registers a broadcast receiver, then inflates the bar
 * and adds it to the WindowManager. The receiver switches the bar's visibility, and its background
 * between two colors, in response to four action strings. onDestroy removes the bar and
 * unregisters the receiver, so both last exactly as long as the service.
 */
package com.music.videotube.floating.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.music.videotube.floating.R;

import unnamed.VideoUtils;

public class ServiceFloating extends Service {

    private WindowManager windowManager;
    LayoutInflater inflater;

    RelativeLayout dismissView;
    private RelativeLayout root;

    /**
     * Returning null means clients can't bind; the service only runs when it is started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerActions();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // VideoUtils supplies the window type, and HistoryActivity uses the same value for its
        // dialog window.
        int layoutType = VideoUtils.getWindowType();

        // The bar spans the full width and wraps its height. Because it is not focusable, key
        // input stays with the app underneath, and because it is not touch-modal, touches outside
        // the bar reach other windows.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;
        dismissView = (RelativeLayout) inflater.inflate(R.layout.view_dismiss_floating, null);
        root = dismissView.findViewById(R.id.view_root);
        // Sets the focus color first and hides the bar, so the first show broadcast reveals it in
        // that color.
        updateBackground(false);
        dismissView.setVisibility(View.GONE);
        windowManager.addView(dismissView, params);
    }

    /**
     * The argument picks the color: true gives floating_bg and false gives floating_bg_focus.
     * INTENT_REMOVE_TO_FLOATING passes true and INTENT_MOVE_TO_FLOATING passes false.
     */
    private void updateBackground(boolean remove) {
        if (remove){
            root.setBackgroundColor(getResources().getColor(R.color.floating_bg));
        }else {
            root.setBackgroundColor(getResources().getColor(R.color.floating_bg_focus));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (dismissView != null) {
            windowManager.removeView(dismissView);
        }

        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }


    /**
     * Reads the root and dismissView fields. Receivers registered without a handler run on the
     * main thread, so they can't fire before onCreate has set those views, even though
     * registration comes first.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("action.ptmv.INTENT_SHOW_DELETE_FLOATING")){
                dismissView.setVisibility(View.VISIBLE);
            }else if (action.equals("action.ptmv.INTENT_HIDDEN_DELETE_FLOATING")){
                dismissView.setVisibility(View.GONE);
            }else if (action.equals("action.ptmv.INTENT_MOVE_TO_FLOATING")){
                updateBackground(false);
            }else if (action.equals("action.ptmv.INTENT_REMOVE_TO_FLOATING")){
                updateBackground(true);
            }
        }
    };

    /**
     * Called at the start of onCreate. It subscribes the receiver to the four actions it handles,
     * and onDestroy unregisters it.
     */
    public void registerActions() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.ptmv.INTENT_SHOW_DELETE_FLOATING");
        filter.addAction("action.ptmv.INTENT_HIDDEN_DELETE_FLOATING");
        filter.addAction("action.ptmv.INTENT_MOVE_TO_FLOATING");
        filter.addAction("action.ptmv.INTENT_REMOVE_TO_FLOATING");

        registerReceiver(receiver, filter);
    }
}
