package vchat.common.entity;

import com.google.gson.annotations.SerializedName;

import vchat.common.greendao.user.User;

/**
 * A user recommended to the signed-in user, as a match card shows them: their video, chat tag and call price,
 * and what the signed-in user did with the card.
 */
public class RecommendUser extends User {
    /** Diamonds a minute of a video call with this user. */
    @SerializedName("call_cost")
    public int callCost;
    @SerializedName("recommend_video")
    private String recommendVideo;
    private ChatTag tag;
    @SerializedName("is_liked")
    private boolean liked;
    private transient boolean videoPlayed;
    private transient boolean tagIgnore;
    private transient boolean showAnimation;

    public String getRecommendVideo() {
        return recommendVideo;
    }

    public ChatTag getTag() {
        return tag;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isVideoPlayed() {
        return videoPlayed;
    }

    public void setVideoPlayed(boolean videoPlayed) {
        this.videoPlayed = videoPlayed;
    }

    public boolean isTagIgnore() {
        return tagIgnore;
    }

    public void setTagIgnore(boolean tagIgnore) {
        this.tagIgnore = tagIgnore;
    }

    public boolean isShowAnimation() {
        return showAnimation;
    }

    public void setShowAnimation(boolean showAnimation) {
        this.showAnimation = showAnimation;
    }
}
