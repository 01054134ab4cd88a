/*
 * Shows the history videos in a RecyclerView, one inflated history_item row per video with its
 * name and author. Row clicks are reported, with their adapter position, to an optional listener.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.music.videotube.floating.R;
import com.music.videotube.floating.object.VideoObject;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final LayoutInflater inflater;
    /**
     * Starts empty, so getItemCount is zero before the first setVideos.
     */
    private ArrayList<VideoObject> videos = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public HistoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setVideos(ArrayList<VideoObject> videos) {
        // Keeps the caller's list itself, and notifyDataSetChanged rebinds every row.
        this.videos = videos;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        return new ViewHolder(inflater.inflate(R.layout.history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VideoObject video = videos.get(position);
        holder.txtName.setText(video.getName());
        holder.txtAuthor.setText(video.getAuthor());
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView txtName;
        final TextView txtAuthor;

        ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txt_name);
            txtAuthor = itemView.findViewById(R.id.txt_author);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks made before a listener is set are ignored.
            if (onItemClickListener != null) {
                // getAdapterPosition gives the row's current place in the data, and is NO_POSITION
                // (-1) while the row is being removed or awaiting layout.
                onItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
