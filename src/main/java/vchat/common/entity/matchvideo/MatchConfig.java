package vchat.common.entity.matchvideo;

import com.google.gson.annotations.SerializedName;
import com.innotech.deercommon.bean.base.BaseResponse;

/**
 * The video match settings of the user (/xchat/user/userApi/GetVideoMatchConfig, AddVideoMatchTimes).
 */
public class MatchConfig extends BaseResponse {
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
    /** Diamonds of a plain match once the free ones are used up. */
    @SerializedName("match_cost")
    private int matchCost;
    /** Diamonds of a match filtered by gender. */
    @SerializedName("filter_cose")
    private int filterCose;
    @SerializedName("matching_tips")
    private String[] matchingTips;
    /** 1: free times may be offered when none are left. */
    @SerializedName("is_can_hal_time")
    private int isCanHalTime;

    public int getLeftMatchCounts() {
        return leftMatchCounts;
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

    public int getMatchCost() {
        return matchCost;
    }

    public int getFilterCose() {
        return filterCose;
    }

    public String[] getMatchingTips() {
        return matchingTips;
    }

    public int getIsCanHalTime() {
        return isCanHalTime;
    }
}
