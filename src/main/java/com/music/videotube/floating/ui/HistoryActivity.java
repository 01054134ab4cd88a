/*
 * Shows watch history in a RecyclerView and lets the user play an entry or clear them all.
 * loadHistory cancels any running load, shows the progress bar, reads every video from
 * HistoryDatabase on a BackgroundTask, then gives the list to the adapter and shows or hides the
 * empty view. Clearing deletes each entry and broadcasts ACTION_REFRESH_HISTORY, which this
 * activity's own receiver picks up to reload. The videos field is the list the click handler
 * indexes into; it is reset to empty when a load starts and replaced when the load finishes.
 */
package com.music.videotube.floating.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.music.videotube.floating.R;
import com.music.videotube.floating.object.VideoObject;

import java.util.ArrayList;

import unnamed.BackgroundTask;
import unnamed.HistoryAdapter;
import unnamed.HistoryDatabase;
import unnamed.Preferences;
import unnamed.VideoUtils;

public class HistoryActivity extends BaseAppCompatActivity {

    private HistoryAdapter adapter;
    private RecyclerView recyclerView;
    private View progressBar;
    private View emptyView;
    private TextView emptyText;

    //load history data
    private HistoryDatabase historyDatabase;
    /**
     * Holds the latest load so that a new loadHistory call can cancel it before starting another
     * one.
     */
    public BackgroundTask taskLoader;
    private ArrayList<VideoObject> videos;
    private Preferences settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.history_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });

        setTitle("History");

        historyDatabase = new HistoryDatabase(this);
        settings = new Preferences(this);
        adapter = new HistoryAdapter(this);
        videos = new ArrayList<>();

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setOnItemClickListener(new HistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Passes the whole current list along with the tapped index, not just the one
                // video.
                VideoUtils.playVideo(activity, videos, position);
            }
        });
        recyclerView.setAdapter(adapter);

        progressBar = findViewById(R.id.view_progressbar);
        // The progress bar and the empty view both start hidden, and loadHistory decides which of
        // them to show.
        progressBar.setVisibility(View.GONE);
        emptyView = findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);
        emptyText = findViewById(R.id.txt_empty);
        emptyText.setText("No result");

        // Registered before the first load, so a refresh broadcast sent during that load starts a
        // new load.
        registerRefreshReceiver();

        loadHistory();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_clear_all, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_clear_all) {

            //show dialog
            if (videos.size() > 0) {
                showClearDialog();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void showClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm");
        builder.setMessage("Clear all history?");
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Marks each video's history as 0 and deletes it from the database. The videos
                // list itself is not changed here; the refresh broadcast reloads it from the
                // database.
                for (int i = 0; i < videos.size(); i++) {
                    VideoObject video = videos.get(i);
                    video.setHistory(0);
                    historyDatabase.deleteVideo(video);
                }

                sendBroadcast(new Intent("action.ptmv.ACTION_REFRESH_HISTORY"));
            }
        });

        AlertDialog dialog = builder.create();

        dialog.getWindow().setType(VideoUtils.getWindowType());
        dialog.show();
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.ptmv.ACTION_REFRESH_HISTORY");

        registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Unregisters this class's own receiver before super.onDestroy, which then unregisters the
        // base receiver and the hardware receiver.
        unregisterReceiver(refreshReceiver);

        super.onDestroy();
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("action.ptmv.ACTION_REFRESH_HISTORY")) {
                loadHistory();
            }
        }
    };

    private void loadHistory() {
        if (taskLoader != null) {
            taskLoader.cancel();
        }
        // While loading, videos is an empty list and the recycler is hidden. Only the database
        // read runs in doInBackground; the views are touched in onPostExecute.
        videos = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        taskLoader = new BackgroundTask(this) {
            private ArrayList<VideoObject> loaded;

            @Override
            protected void doInBackground() {
                loaded = historyDatabase.getAllVideos();
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                videos = loaded;
                progressBar.setVisibility(View.GONE);
                adapter.setVideos(videos);
                recyclerView.setVisibility(View.VISIBLE);

                // Zero loaded videos shows the emptyView with its "No result" text.
                if (videos.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        taskLoader.start();
    }

    @Override
    public void onBackPressed() {

        // A float position above 0 broadcasts INTENT_FLOAT_SHOW with that position and leaves the
        // activity open. For example, a position of 3 sends showFloat=3. Otherwise the activity
        // finishes with the slide-out animation.
        if (settings.getFloatPosition() > 0) {
            Intent floatIntent = new Intent("action.ptmv.INTENT_FLOAT_SHOW");
            floatIntent.putExtra("showFloat", settings.getFloatPosition());
            sendBroadcast(floatIntent);
        } else {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * HardwareListener callback: the back key reported by HardwareReceiver finishes at once,
     * without the float check in onBackPressed, while the home key does nothing.
     */
    @Override
    public void onBackKeyPressed() {
        finish();
    }

    @Override
    public void onHomeKeyPressed() {

    }
}
