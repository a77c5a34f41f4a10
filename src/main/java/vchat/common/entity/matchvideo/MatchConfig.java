package vchat.common.entity.matchvideo;

import com.google.gson.annotations.SerializedName;
import com.innotech.deercommon.bean.base.BaseResponse;

/**
 * The video match settings of the user (/xchat/user/userApi/GetVideoMatchConfig, AddVideoMatchTimes).
 */
public class MatchConfig extends BaseResponse {
    @SerializedName("matching_tips")
    private String[] matchingTips;
    @SerializedName("left_match_counts")
    private int leftMatchCounts;
    /** Seconds of the free-times countdown; null when there is none. */
    @SerializedName("half_count_down")
    private Integer halfCountDown;
    /** Seconds into a call with an MCN user of its first per-minute charge. */
    @SerializedName("mcn_billing_begin_time")
    private long mcnBillingBeginTime;
    /** Free matches the countdown's end gives. */
    @SerializedName("reward_free_times")
    private int rewardFreeTimes;
    /** Percent chance that halving the countdown shows a reward ad rather than an interstitial. */
    @SerializedName("ad_probability")
    private int adProbability;
    /** Diamonds of a match with anyone, once the free matches are used up. */
    @SerializedName("match_cost")
    private int matchCost;
    /** Diamonds of a match with one sex. */
    @SerializedName("filter_cose")
    private int filterCose;
    /** 1 when a user who can't pay may wait out the countdown for free matches. */
    @SerializedName("is_can_hal_time")
    private int isCanHalTime;

    public int getMatchCost() {
        return matchCost;
    }

    public int getFilterCose() {
        return filterCose;
    }

    public int getIsCanHalTime() {
        return isCanHalTime;
    }

    public int getLeftMatchCounts() {
        return leftMatchCounts;
    }

    public String[] getMatchingTips() {
        return matchingTips;
    }

    public Integer getHalfCountDown() {
        return halfCountDown;
    }

    public long getMcnBillingBeginTime() {
        return mcnBillingBeginTime;
    }

    public int getRewardFreeTimes() {
        return rewardFreeTimes;
    }

    public int getAdProbability() {
        return adProbability;
    }
}
