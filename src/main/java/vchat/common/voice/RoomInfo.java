/*
 * Holds one voice room for the app. The ids, token, owner and seat list are fixed at construction,
 * usually by ResRoomInfo.toRoomInfo, while the texts, flags and counts have setters. Detail, Coin
 * and CoinListRes are the shapes of server answers, read by the blocking calls syncDetail and
 * loadCoinList, which must run off the main thread. refresh fetches the room again through
 * RoomManager, and removeSeatUser edits the shared SeatInfo objects in place.
 */
package vchat.common.voice;

import com.google.gson.annotations.SerializedName;
import com.innotech.deercommon.bean.base.BaseResponse;
import com.kevin.core.http.net.RestClient;

import java.util.ArrayList;
import java.util.List;

import vchat.common.entity.RoomUser;
import vchat.common.entity.WebLink;
import vchat.common.voice.manager.RoomManager;

/**
 * A voice room: its ids for the IM chat room and the voice channel, its owner, seats, texts and counts.
 */
public class RoomInfo {
    private final long roomId;
    private final String rongyunId;
    private final String voiceToken;
    private final RoomUser owner;
    /**
     * The list given to the constructor is kept as is, so changes to its SeatInfo objects, such as
     * those removeSeatUser makes, are seen by every holder of the list.
     */
    private final List<SeatInfo> seats;
    private String roomName;
    private String announcement;
    private int category;
    private String tagUrl = "";
    private int onlineNum;
    private boolean isAd;
    private boolean isHeartRoom;
    private int itemType;
    private boolean micOpen;
    private boolean locked;
    private WebLink webLink;
    private Adventure game;
    private WheelInfo wheelInfo;
    /**
     * These three counts start at 0 and change only through updateStats, which syncDetail calls.
     */
    private long hot;
    private long support;
    private long diamond;

    /**
     * No argument is checked for null here; ResRoomInfo.toRoomInfo replaces a null id, token or
     * owner before calling.
     */
    public RoomInfo(long roomId, String rongyunId, String voiceToken, RoomUser owner, List<SeatInfo> seats) {
        this.roomId = roomId;
        this.rongyunId = rongyunId;
        this.voiceToken = voiceToken;
        this.owner = owner;
        this.seats = seats;
    }

    /** The room's counts as the server keeps them. */
    public static class Detail extends BaseResponse {
        /**
         * Gson fills these public fields; only online_num needs a mapped name, since the other
         * keys match the field names.
         */
        public long hot;
        public long support;
        public long diamond;
        @SerializedName("online_num")
        public int onlineNum;
    }

    /** A user's coins given in the room. */
    public static class Coin {
        public RoomUser user;
        public long coins;
        /** The cursor of the next page. */
        public long id;
    }

    public static class CoinListRes extends BaseResponse {
        /**
         * The list starts empty rather than null.
         */
        public List<Coin> list = new ArrayList<>();
    }

    public long getRoomId() {
        return roomId;
    }

    public String getRongyunId() {
        return rongyunId;
    }

    public String getVoiceToken() {
        return voiceToken;
    }

    public RoomUser getOwner() {
        return owner;
    }

    public List<SeatInfo> getSeats() {
        return seats;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getTagUrl() {
        return tagUrl;
    }

    public void setTagUrl(String tagUrl) {
        this.tagUrl = tagUrl;
    }

    public int getOnlineNum() {
        return onlineNum;
    }

    public void setOnlineNum(int onlineNum) {
        this.onlineNum = onlineNum;
    }

    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }

    public boolean isHeartRoom() {
        return isHeartRoom;
    }

    public void setHeartRoom(boolean heartRoom) {
        isHeartRoom = heartRoom;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public boolean getMicOpen() {
        return micOpen;
    }

    public void setMicOpen(boolean micOpen) {
        this.micOpen = micOpen;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public WebLink getWebLink() {
        return webLink;
    }

    public void setWebLink(WebLink webLink) {
        this.webLink = webLink;
    }

    /** The adventure game running in the room, or null. */
    public Adventure getGame() {
        return game;
    }

    public void setGame(Adventure game) {
        this.game = game;
    }

    public WheelInfo getWheelInfo() {
        return wheelInfo;
    }

    public void setWheelInfo(WheelInfo wheelInfo) {
        this.wheelInfo = wheelInfo;
    }

    public long getHot() {
        return hot;
    }

    public long getSupport() {
        return support;
    }

    public long getDiamond() {
        return diamond;
    }

    /**
     * The online count is not part of this call; syncDetail sets it on its own.
     */
    public void updateStats(long hot, long support, long diamond) {
        this.hot = hot;
        this.support = support;
        this.diamond = diamond;
    }

    /** Takes the user off every seat (at most one user per seat list). */
    public void removeSeatUser(long userId) {
        for (SeatInfo seat : seats) {
            // Seats with no user are skipped; a matching seat keeps its open and mic status and
            // only loses its user.
            if (seat.getUser() != null && seat.getUser().getUserId() == userId) {
                seat.setUser(null);
            }
        }
    }

    /** Reloads the room from the server into the current room (blocking). */
    public void refresh() {
        // getRoomInfoById loads a new RoomInfo by this room's id, and updateRoomInfo receives that
        // new object; this instance's fields are not written here.
        RoomManager.getInstance().updateRoomInfo(RoomManager.getInstance().getRoomInfoById(roomId));
    }

    /** Reloads the room's counts (blocking). */
    public void syncDetail() {
        // execute blocks until the answer comes; if it throws, none of the counts change.
        Detail detail = RestClient.builder()
                .url("/xchat/voiceRoom/voiceRoomApi/GetRoomDetail")
                .params("room_id", roomId)
                .build(Detail.class)
                .execute();
        updateStats(detail.hot, detail.support, detail.diamond);
        // onlineNum is assigned directly, because updateStats takes only the other three counts.
        onlineNum = detail.onlineNum;
    }

    /** A page of who gave the most coins in the room, from the cursor from (null: the first page). */
    public List<Coin> loadCoinList(Long from) {
        CoinListRes res = RestClient.builder()
                .url("/xchat/voiceRoom/voiceRoomApi/GetRoomCoinList")
                .params("room_id", roomId)
                .params("from", from == null ? 0L : from)
                .build(CoinListRes.class)
                .execute();
        return res.list;
    }

    @Override
    public String toString() {
        // Only the seat count is printed, not the seats themselves.
        return "RoomInfo{roomId=" + roomId + ", rongyunId=" + rongyunId + ", roomName=" + roomName
                + ", onlineNum=" + onlineNum + ", seats=" + seats.size() + "}";
    }
}
