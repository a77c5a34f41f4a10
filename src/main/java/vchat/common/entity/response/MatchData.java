package vchat.common.entity.response;

import com.google.gson.annotations.SerializedName;
import com.innotech.deercommon.bean.base.BaseResponse;

import java.util.List;

import vchat.common.entity.RecommendUser;
import vchat.common.greendao.user.User;

/**
 * One round of match cards: the users recommended, when the next round is due (server times in ms), the
 * ranking, and where the lure card goes (1-based, 0 none).
 */
public class MatchData extends BaseResponse {
    private List<RecommendUser> users;
    @SerializedName("rank_users")
    private List<User> rankUsers;
    @SerializedName("rank_url")
    private String rankUrl;
    @SerializedName("cover_user_position")
    private int coverUserPosition;
    @SerializedName("cur_time")
    private long curTime;
    @SerializedName("next_time")
    private long nextTime;
    @SerializedName("game_center_url")
    private String gameCenterUrl;
    /** When this answer came, so that the server's time runs on. */
    private transient long receivedAt = System.currentTimeMillis();

    public List<RecommendUser> getUsers() {
        return users;
    }

    public List<User> getRankUsers() {
        return rankUsers;
    }

    public boolean hasRank() {
        return rankUsers != null && !rankUsers.isEmpty();
    }

    public String getRankUrl() {
        return rankUrl;
    }

    public boolean hasCoverUser() {
        return coverUserPosition > 0;
    }

    public int getCoverUserPosition() {
        return coverUserPosition;
    }

    /** The server's time now. */
    public long getCurTime() {
        return curTime + System.currentTimeMillis() - receivedAt;
    }

    public long getNextTime() {
        return nextTime;
    }

    public String getGameCenterUrl() {
        return gameCenterUrl;
    }

    @Override
    public String toString() {
        return "MatchData{users=" + (users == null ? 0 : users.size()) + ", nextTime=" + nextTime + "}";
    }
}
