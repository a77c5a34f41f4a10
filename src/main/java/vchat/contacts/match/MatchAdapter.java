package vchat.contacts.match;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vchat.common.entity.LureInfo;
import vchat.common.entity.ProductInfo;
import vchat.common.entity.RecommendUser;
import vchat.common.widget.MatchLureView;

/**
 * The pages of the match cards: a card per user, the lure offer where the round puts it, and the count down
 * page after the last card.
 */
public class MatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_USER = 0;
    private static final int TYPE_COUNT_DOWN = 1;
    private static final int TYPE_LURE = 2;

    /** What the user does with a card. */
    public interface IMatchUser {
        /** The card's video played to its end (its chat tag shows then). */
        void onVideoPlayed(RecommendUser user, int position);

        /** The user passed the card's chat tag. */
        void onUserIgnored(RecommendUser user, int position);

        void onUserLiked(RecommendUser user, int position);

        /** A video call with the card's user. */
        void openConversation(RecommendUser user, int position);

        void onPopupShown(RecommendUser user, int position, ProductInfo info);
    }

    private final MatchLastView lastView;
    MatchLureView lureView;
    private List<Object> data = new ArrayList<>();
    private IMatchUser userListener;
    private int currentPosition;

    public MatchAdapter(MatchLastView lastView) {
        this.lastView = lastView;
    }

    public void setUserListener(IMatchUser userListener) {
        this.userListener = userListener;
    }

    /** The page shown: its card plays, the others wait. */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public List<Object> getData() {
        return data;
    }

    public void setData(List<Object> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = data.get(position);
        if (item instanceof RecommendUser) {
            return TYPE_USER;
        }
        return item instanceof LureInfo ? TYPE_LURE : TYPE_COUNT_DOWN;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_USER) {
            view = new MatchUserView(parent.getContext(), null);
        } else if (viewType == TYPE_LURE) {
            if (lureView == null) {
                lureView = new MatchLureView(parent.getContext(), null);
            }
            view = new FrameLayout(parent.getContext());
        } else {
            view = new FrameLayout(parent.getContext());
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = data.get(position);
        if (item instanceof RecommendUser) {
            MatchUserView view = (MatchUserView) holder.itemView;
            view.setListener(userListener);
            view.setPosition(position);
            view.setUser((RecommendUser) item);
            if (position == currentPosition) {
                view.playBackgroundVideo();
            } else {
                view.pauseBackgroundVideo();
            }
        } else if (item instanceof LureInfo) {
            moveInto((ViewGroup) holder.itemView, lureView);
            lureView.setData((LureInfo) item, position);
            lureView.setListener(product -> {
                if (userListener != null) {
                    userListener.onPopupShown(null, position, product);
                }
            });
        } else {
            moveInto((ViewGroup) holder.itemView, lastView);
        }
    }

    /** The one count down view (and the one lure view) goes to the page that shows it now. */
    private static void moveInto(ViewGroup page, View view) {
        if (view.getParent() != page) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            page.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
