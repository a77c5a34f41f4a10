/*
 * Shows a grid of local media items, each with a thumbnail and a selection badge, and tracks which
 * ones the user picked. Items wider or taller than the limits in the config read at construction
 * are marked invalid and take no clicks. Selections are kept as file paths in the order tapped,
 * which gives each badge its number, capped at twelve; every change is reported to the listener
 * and redraws the whole list.
 */
package vchat.video.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.imageloader.FaceImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vchat.common.entity.MediaInfo;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.manager.ConfigManager;
import vchat.video.R;

public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.ViewHolder> {

    private List<MediaInfo> mediaList = new ArrayList<>();
    private OnClickListener listener;
    /**
     * Selection keys on filePath, so items sharing a path are selected together; a path is added
     * only when absent, so it never appears twice.
     */
    private List<String> selectedPaths = new ArrayList<>();
    private ConfigInfo config;

    public PictureAdapter() {
        config = ConfigManager.getInstance().getConfig();
    }

    /**
     * Keeps the given list itself and rebinds every cell; selected paths are not cleared, so paths
     * from an earlier list stay selected.
     */
    public void setMediaList(List<MediaInfo> mediaList) {
        this.mediaList = mediaList;
        notifyDataSetChanged();
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final MediaInfo info = mediaList.get(position);
        File file = new File(info.thumbPath);
        // Falls back to the full file when the thumbnail path is empty or no file exists there,
        // e.g. thumbPath "" loads filePath.
        String path = info.thumbPath.isEmpty() || !file.exists() ? info.filePath : info.thumbPath;
        holder.thumbnail.setPlaceholder(R.drawable.common_default_background);
        holder.thumbnail.loadImage(path);

        // Example: with imageMaxWidth 4000, a 5000x300 image is invalid even though its height is
        // small.
        if (info.width > config.commonConfig.imageMaxWidth || info.height > config.commonConfig.imageMaxHeight) {
            holder.mediaInvalid.setVisibility(View.VISIBLE);
            holder.pictureSelect.setBackgroundResource(R.drawable.image_select_normal);
            holder.pictureSelect.setText("");
            // Listeners are cleared because cells are recycled; a cell that last showed a valid
            // item would otherwise keep that item's handlers.
            holder.pictureSelectLayout.setOnClickListener(null);
            holder.itemView.setOnClickListener(null);
        } else {
            holder.mediaInvalid.setVisibility(View.GONE);

            // Finds the item's place in selection order, 0-based, so the first picked path shows
            // badge "1".
            int selectIndex = -1;
            for (int i = 0; i < selectedPaths.size(); i++) {
                if (selectedPaths.get(i).equals(info.filePath)) {
                    selectIndex = i;
                }
            }

            if (selectIndex >= 0) {
                holder.pictureSelect.setBackgroundResource(R.drawable.image_select);
                // Evaluates left to right as an int sum, then string concatenation: index 2 gives
                // "3", not "21".
                holder.pictureSelect.setText(selectIndex + 1 + "");
            } else {
                holder.pictureSelect.setBackgroundResource(R.drawable.image_select_normal);
                holder.pictureSelect.setText("");
            }

            holder.pictureSelectLayout.setOnClickListener(v -> {
                if (selectedPaths.contains(info.filePath)) {
                    // Removing a path shifts every later one down a place, so all badges need
                    // renumbering, hence the full refresh.
                    selectedPaths.remove(info.filePath);
                    if (listener != null) {
                        // The listener receives this adapter's own list, so it sees later changes
                        // unless it copies it.
                        listener.onSelectionChanged(selectedPaths);
                    }
                    notifyDataSetChanged();
                } else {
                    // At twelve selections a further tap shows a toast and changes nothing.
                    if (selectedPaths.size() >= 12) {
                        Toast.makeText(v.getContext(), R.string.image_count_max_invalid, Toast.LENGTH_SHORT).show();
                    } else {
                        selectedPaths.add(info.filePath);
                        if (listener != null) {
                            listener.onSelectionChanged(selectedPaths);
                        }
                        notifyDataSetChanged();
                    }
                }
            });

            holder.itemView.setOnClickListener(v -> {
               if (listener != null) {
                   listener.onItemClick(info);
               }
            });
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against parent without attaching gives the item RecyclerView layout params,
        // which the ViewHolder constructor then casts and resizes.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_picture, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final FaceImageView thumbnail;
        final TextView videoDuration;
        final TextView pictureSelect;
        final FrameLayout pictureSelectLayout;
        final ImageView mediaInvalid;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail_image);
            videoDuration = itemView.findViewById(R.id.video_duration);
            pictureSelect = itemView.findViewById(R.id.picture_select);
            pictureSelectLayout = itemView.findViewById(R.id.picture_select_layout);
            mediaInvalid = itemView.findViewById(R.id.media_invalid);

            int width = itemView.getResources().getDisplayMetrics().widthPixels;

            // square cells, three per row
            ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Example: a 1080px-wide screen with a 12px margin gives (1080 - 48) / 3 = 344px;
            // integer division drops any remainder.
            lp.height = lp.width = (width - itemView.getResources().getDimensionPixelOffset(R.dimen.media_margin) * 4) / 3;
            itemView.setLayoutParams(lp);
        }
    }

    public interface OnClickListener {
        void onSelectionChanged(List<String> selectedPaths);

        void onItemClick(MediaInfo info);
    }
}
