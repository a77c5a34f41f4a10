// In-memory stand-in for the app's server: HTTP front, route table and test accessors.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppServer {
    @FunctionalInterface
    interface Handler {
        Map<String, ?> handle(Call call);
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Map<String, Handler> routes = new HashMap<>();
    private final State state = new State();
    private final PayApi pay = new PayApi(state);
    private final MineApi mine = new MineApi(state);
    private final Relations relations = new Relations();
    private final AccountApi account;
    private final MatchApi match = new MatchApi(state);
    private final ProfileApi profile;
    private final VideoApi video;
    private final CallApi calls = new CallApi(state, relations);
    private final RoomApi room;
    private final MessageApi messages;
    private LiveApi live;
    private CardsApi cards;
    private final HomeApi home;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private AppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        CommonApi common = new CommonApi(state, baseUrl());
        room = new RoomApi(state, baseUrl());
        UserApi user = new UserApi(state);
        account = new AccountApi(state, baseUrl());
        profile = new ProfileApi(state, relations, baseUrl());
        route("/xchat/user/userApi/UploadImage", account::uploadImage);
        route("/xchat/user/userApi/VerifyGender", account::verifyGender);
        route("/xchat/user/userApi/SubmitInformation", account::submitInformation);
        route("/xchat/user/userApi/UpdateUserInfo", account::updateUserInfo);
        route("/xchat/common/commonApi/GetCountryList", common::countryList);
        route("/xchat/common/commonApi/GetConfig", common::config);
        route("/xchat/user/userApi/SendCode", user::sendCode);
        route("/xchat/user/userApi/LoginByCode", user::loginByCode);
        route("/xchat/user/userApi/QuickLogin", user::quickLogin);
        route("/xchat/user/userApi/GetUserInfo", user::getUserInfo);
        route("/xchat/user/userApi/Logout", user::logout);
        route("/xchat/paycenter/payCenterApi/GetVipInfo", pay::vipInfo);
        route("/xchat/user/userApi/RecordVisit", mine::recordVisit);
        route("/xchat/user/userApi/GetVisitors", mine::visitors);
        route("/xchat/user/userApi/GetVisitorUnreadCount", mine::unreadVisitors);
        route("/xchat/user/userApi/ReadVisitors", mine::readVisitors);
        route("/xchat/user/userApi/UpdateUserFcm", mine::updateFcm);
        route("/xchat/common/commonApi/CheckVersion", mine::checkVersion);
        route("/xchat/paycenter/payCenterApi/GetDiamondProducts", pay::diamondProducts);
        route("/xchat.paycenter/payCenterApiH5/getProductById", pay::productById);
        route("/xchat/paycenter/payCenterApi/GetPayChannels", pay::payChannels);
        route("/xchat/paycenter/payCenterApi/CreateOrder", pay::createOrder);
        route("/xchat/paycenter/payCenterApi/VerifyGooglePurchase", pay::verifyGooglePurchase);
        route("/xchat/paycenter/payCenterApi/PayCancel", pay::payCancel);
        route("/xchat/paycenter/payCenterApi/PayFail", pay::payFail);
        home = new HomeApi(state, pay, baseUrl());
        route("/xchat/home/homeApi/GetNewbieList", home::newbieList);
        route("/xchat/home/homeApi/GetNearbyList", home::nearbyList);
        route("/xchat/home/homeApi/GetLiveUsers", home::liveUsers);
        route("/xchat/home/homeApi/GetLureInfo", home::lureInfo);
        route("/xchat/home/homeApi/CloseLure", home::closeLure);
        route("/xchat/home/homeApi/GetLiveShowConfig", home::liveShowConfig);
        route("/xchat/home/homeApi/StartLive", home::startLive);
        route("/xchat/home/homeApi/GetLuckyGameConfig", home::luckyGameConfig);
        route("/xchat/home/homeApi/GetAdRewardInfo", home::adRewardInfo);
        route("/xchat/home/homeApi/AdReward", home::adReward);
        route("/xchat/nightclub/nightclubApi/GetConfig", home::clubConfig);
        route("/xchat/nightclub/nightclubApi/StartMatch", home::clubStartMatch);
        route("/xchat/nightclub/nightclubApi/CancelMatch", home::clubCancelMatch);
        ContactsApi contacts = new ContactsApi(state, relations);
        route("/xchat/user/userApi/getOtherUserInfo", contacts::otherUserInfo);
        route("/xchat/user/userApi/getOtherUserInfos", contacts::otherUserInfos);
        route("/xchat/user/userApi/GetFriendsByTime", contacts::friendsByTime);
        route("/xchat/user/userApi/delFriend", contacts::delFriend);
        route("/xchat/user/userApi/addBlock", contacts::addBlock);
        route("/xchat/user/userApi/DelBlock", contacts::delBlock);
        route("/xchat/user/userApi/FindUser", contacts::findUser);
        route("/xchat/user/userApi/SaveUserSource", contacts::saveUserSource);
        route("/xchat/patch/patchApi/MagicFaceTemplateList", profile::magicFaceTemplates);
        route("/xchat/patch/patchApi/MagicFaceHistoryList", profile::magicFaceHistory);
        route("/xchat/user/userApi/GetReceiveGifts", profile::receiveGifts);
        route("/xchat/user/userApi/GetLiveRoomInfo", profile::liveRoom);
        route("/xchat/user/userApi/GetChatTagVoice", profile::tagVoice);
        route("/xchat/user/userApi/AddFriend", profile::addFriend);
        route("/xchat/user/userApi/UploadUserLog", profile::uploadUserLog);
        route("/xchat/user/userApi/UploadFile", profile::uploadFile);
        route("/xchat/user/userApi/GetVideoMatchConfig", match::config);
        route("/xchat/common/commonApi/GetAppEnterSetting", match::enterSetting);
        route("/xchat/user/userApi/AddVideoMatchTimes", match::addTimes);
        route("/xchat/user/userApi/GetVideoMatchUsers", match::start);
        route("/xchat/user/userApi/VideoMatchCancel", match::cancel);
        route("/xchat/user/userApi/VideoMatchCharge", match::charge);
        route("/xchat/user/userApi/VideoMatchHangup", match::hangup);
        route("/xchat/user/userApi/VideoMatchRefuse", match::refuse);
        route("/xchat.paycenter/payCenterApi/costByTime", match::costByTime);
        video = new VideoApi(state, match, baseUrl());
        route("/xchat/video/videoApi/GetMatchHistory", video::matchHistory);
        route("/xchat/video/videoApi/GetInduceInfo", video::induceInfo);
        route("/xchat/video/videoApi/InduceMatch", video::induceMatch);
        route("/xchat/video/videoApi/InduceCall", video::induceCall);
        route("/xchat.paycenter/payCenterApi/getChargeInfoAndDiamond", calls::chargeInfo);
        route("/xchat.user/userApi/getCallInfo", calls::callInfo);
        route("/xchat/video/videoApi/CallCharge", calls::charge);
        route("/xchat/video/videoApi/GetGiftList", calls::giftList);
        TaskApi tasks = new TaskApi(state, match);
        route("/xchat/paycenter/payCenterApi/GetNewCheckInInfo", tasks::info);
        route("/xchat/paycenter/payCenterApi/NewCheckIn", tasks::checkIn);
        route("/xchat/paycenter/payCenterApi/NewCheckInAlerted", tasks::alerted);
        String v = "/xchat/voiceRoom/voiceRoomApi/";
        route(v + "GetVoiceRooms", room::rooms);
        route(v + "CreateVoiceRoom", room::create);
        route(v + "EnterVoiceRoom", room::enter);
        route(v + "GetCurrentRoom", room::current);
        route(v + "GetRoomInfo", room::info);
        route(v + "GetRoomDetail", room::detail);
        route(v + "LeaveVoiceRoom", room::leave);
        route(v + "CloseVoiceRoom", room::close);
        route(v + "OpenSeat", room::openSeat);
        route(v + "CloseSeat", room::closeSeat);
        route(v + "OpenMicrophone", room::openMic);
        route(v + "CloseMicrophone", room::closeMic);
        route(v + "AutoSit", room::autoSit);
        route(v + "InviteSit", room::inviteSit);
        route(v + "AgreeSit", room::agreeSit);
        route(v + "RefuseSit", room::refuseSit);
        route(v + "ApplySet", room::applySet);
        route(v + "KickOutSeat", room::kickOutSeat);
        route(v + "LeaveSeat", room::leaveSeat);
        route(v + "GetRoomUsers", room::users);
        route(v + "GetRoomGifts", room::roomGifts);
        route(v + "SendRoomGift", room::sendGift);
        route(v + "GetRoomCoinList", room::coinList);
        route(v + "GetRoomGameConfig", room::gameConfig);
        route(v + "StartRoomGame", room::startGame);
        route(v + "GetRoomGame", room::game);
        route(v + "StopRoomGame", room::stopGame);
        route(v + "GetWheelInfo", room::wheel);
        route(v + "GetVoiceBannerList", room::banners);
        route(v + "GetVoiceTime", room::voiceTime);
        messages = new MessageApi(state, pay);
        route("/xchat/group/groupApi/GetRecommendGroups", messages::recommendGroups);
        route("/xchat/group/groupApi/JoinGroup", messages::joinGroup);
        route("/xchat/group/groupApi/GetMyGroups", messages::myGroups);
        route("/xchat/group/groupApi/GetGroupInfo", messages::groupInfo);
        route("/xchat/group/groupApi/GetGroupMembers", messages::groupMembers);
        route("/xchat/group/groupApi/QuitGroup", messages::quitGroup);
        route("/xchat/group/groupApi/SetGroupMute", messages::setMute);
        route("/xchat/group/groupApi/ModifyGroupName", messages::modifyName);
        route("/xchat/paycenter/payCenterApi/GetSpenderList", messages::spenders);
        ChatApi chat = new ChatApi(state, baseUrl());
        route("/xchat/message/messageApi/GetGiftList", chat::giftList);
        route("/xchat/message/messageApi/SendGift", chat::sendGift);
        live = new LiveApi(state, baseUrl());
        route("/xchat/live/liveApi/GetLiveRooms", live::liveRooms);
        route("/xchat/live/liveApi/EnterRoom", live::enterRoom);
        route("/xchat/live/liveApi/LiveCharge", live::charge);
        route("/xchat/live/liveApi/GetRoomInfo", live::roomInfo);
        route("/xchat/live/liveApi/LeaveRoom", live::leave);
        route("/xchat/live/liveApi/GetCoinRecord", live::coinRecord);
        route("/xchat/nightclub/nightclubApi/EnterClub", live::enterClub);
        route("/xchat/nightclub/nightclubApi/ClubCharge", live::charge);
        route("/xchat/nightclub/nightclubApi/GetClubEvents", live::clubEvents);
        route("/xchat/nightclub/nightclubApi/LeaveClub", live::leave);
        route("/xchat/nightclub/nightclubApi/GetClubCoinRecord", live::coinRecord);
        RoomGiftApi roomGifts = new RoomGiftApi(state, pay, live, profile, baseUrl());
        route("/xchat/message/messageApi/GetLiveRoomGifts", roomGifts::liveGifts);
        route("/xchat/message/messageApi/SendLiveRoomGift", roomGifts::sendLiveGift);
        route("/xchat/paycenter/payCenterApi/GetFirstPayInfo", roomGifts::firstPay);
        cards = new CardsApi(state, live, calls, baseUrl());
        route("/xchat/match/matchApi/GetMatchCards", cards::cards);
        route("/xchat/match/matchApi/LikeUser", cards::like);
        route("/xchat/match/matchApi/IgnoreUser", cards::ignore);
        route("/xchat/nightclub/nightclubApi/GetUserHistory", cards::userHistory);
        route("/xchat/nightclub/nightclubApi/GetHostHistory", cards::hostHistory);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    public static AppServer start(int port) {
        try {
            return new AppServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot bind 127.0.0.1:" + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public String lastCode(String countryCode, String mobile) {
        return state.lastCode(countryCode.replaceFirst("^\\+", ""), mobile);
    }

    public void setPaid(long userId, int diamonds, boolean vip) {
        state.setPaid(userId, diamonds, vip);
    }

    /** The day the user's VIP ends (today or earlier: it has ended). */
    public void setVipEnd(long userId, java.time.LocalDate end) {
        state.setVipEnd(userId, end);
    }

    /** The server's time of day today, as the night club's open hours read it. */
    public void setTimeOfDay(java.time.LocalTime time) {
        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        home.setClock(java.time.Clock.fixed(java.time.LocalDate.now().atTime(time).atZone(zone).toInstant(), zone));
    }

    /** A user who signed up elsewhere (birthday dd/MM/yyyy), online, with no location. */
    public long addUser(String nickname, int sex, String birthday, int nation) {
        return state.addUser(nickname, sex, birthday, nation, Double.NaN, Double.NaN, true, 0, System.currentTimeMillis());
    }

    /** Gives a user a role of the company's (1 MCN host, 32 night club host). */
    public void setIdentity(long userId, int identity) {
        state.setIdentity(userId, identity);
    }

    /** Pays an open order as a verified purchase would (only a test's own call does this). */
    public void payOrder(String orderId) {
        pay.pay(orderId);
    }

    public java.util.List<String> orderIds(long userId) {
        return pay.orderIds(userId);
    }

    public String orderStatus(String orderId) {
        return pay.orderStatus(orderId);
    }

    /** The version the server offers as the latest (only a test's own call changes it). */
    public void setLatestVersion(int code, String name, String url, String desc) {
        mine.setLatestVersion(code, name, url, desc);
    }

    /** A group chat of the owner and the members; answers its IM id. */
    public String createGroup(String name, long owner, long... members) {
        MessageApi.Group g = messages.create(owner, name);
        for (long m : members) {
            g.members.add(m);
        }
        return g.ryId;
    }

    /** Closes a group (member null), or takes one member out of it. */
    public void removeFromGroup(String ryId, Long member) {
        messages.remove(ryId, member);
    }

    public java.util.Set<Long> groupMembers(String ryId) {
        return messages.members(ryId);
    }

    public String fcmToken(long userId) {
        return mine.fcmToken(userId);
    }

    /** Makes two users friends (both ways), as an accepted friend request does. */
    /** Diamonds a minute that the other side of a call with this user pays. */
    public void setCallPrice(long userId, int video, int voice) {
        calls.setPrice(userId, video, voice);
    }

    /** Diamonds a message to this user costs, and the free messages others have left with this user. */
    public void setMessagePrice(long userId, int charge, int free) {
        calls.setMessagePrice(userId, charge, free);
    }

    /** The video a video call to this user plays, after delaySeconds. */
    public void setCallVideo(long userId, String url, int delaySeconds) {
        calls.setCallVideo(userId, url, delaySeconds);
    }

    public void makeFriends(long a, long b) {
        relations.befriend(a, b);
    }

    /** How the owner came upon the other user, as the app reported it (null if never). */
    public Integer userSource(long owner, long other) {
        return relations.source(owner, other);
    }

    /**
     * Puts a user in the video match queue as its app would (filterSex 0: anyone). Answers the pairing
     * (channel_id, room_token, target_user_id: the one who waited) or null while the user waits. The match-call
     * IM messages of a pairing are for the test to deliver.
     */
    public Map<String, Object> queueForMatch(long userId, int filterSex) {
        return match.queue(userId, filterSex);
    }

    /** Makes the user an MCN host whose calls cost this many diamonds a minute. */
    public void setMcnPrice(long userId, int pricePerMinute) {
        match.setMcnPrice(userId, pricePerMinute);
    }

    /** The free-times countdown and the first MCN charge's time into a call, in seconds (600 and 10 at start). */
    public void setMatchTiming(int countdownSeconds, int mcnBillingBeginSeconds) {
        match.setTiming(countdownSeconds, mcnBillingBeginSeconds);
    }

    /** The user's ended matches, newest first: channel_id, target_user_id, duration, result, time. */
    public java.util.List<Map<String, Object>> matchHistory(long userId) {
        return match.history(userId);
    }

    /** How long an induce match runs and how much of it a user without VIP sees, in seconds (30 and 10 at start). */
    public void setInduceTiming(int matchSeconds, int previewSeconds) {
        video.setInduceTiming(matchSeconds, previewSeconds);
    }

    public void setSex(long userId, int sex) {
        state.setSex(userId, sex);
    }

    /** A club guest's gift to the host, as the gift screen would send it. */
    public void clubGift(long fromUserId, long hostId, String gift, int count, int coins) {
        live.clubGift(fromUserId, hostId, gift, count, coins);
    }

    /** A room's coin records (club: a night club's), oldest first: user, x_coin, from_type, create_at. */
    public java.util.List<Map<String, Object>> coinRecords(long hostId, boolean club) {
        return live.records(hostId, club);
    }

    /** Makes a user live (as an MCN host going live does) or not. */
    public void setLive(long userId, boolean isLive) {
        state.setLive(userId, isLive);
    }

    /** Another user's app calls a live room path (EnterRoom, LiveCharge, LeaveRoom) with that user's token. */
    public void liveAs(String token, String path, long roomId) {
        JsonObject params = new JsonObject();
        params.addProperty("room_id", roomId);
        routes.get("/xchat/live/liveApi/" + path).handle(new Call(params, token));
    }

    public int diamonds(long userId) {
        return state.diamonds(userId);
    }

    /** A gift the user was given (as a sent gift records it). */
    public void giveGift(long userId, long giftId, String name, String icon, int count) {
        profile.giveGift(userId, giftId, name, icon, count);
    }

    /** The voice the user recorded for a chat tag. */
    public void setTagVoice(long userId, long tagId, String tagName, String sound, int duration) {
        profile.setTagVoice(userId, tagId, tagName, sound, duration);
    }

    /** A magic face the user made. */
    public void addMagicFace(long userId, String faceImage, String headImage) {
        profile.addMagicFace(userId, faceImage, headImage);
    }

    /** The users whose logs an MCN host asked for. */
    public java.util.List<Long> logRequests(long userId) {
        return profile.logRequests(userId);
    }

    /** A voice room opened by its owner elsewhere, the owner on seat 0; answers its id. */
    public long openVoiceRoom(long ownerId, String name, int category, boolean needApply) {
        return room.openRoom(ownerId, name, category, needApply ? 1 : 0);
    }

    /** The voice rooms' open hours (server ms) and the entry shown while closed (0 ranking, 1 income, 2 boutique). */
    public void setVoiceTime(long start, long end, int type) {
        room.setVoiceTime(start, end, type);
    }

    /** A banner of the voice rooms (0 a web page, 1 a gift pack, 2 a local page). */
    public void addVoiceBanner(int type, String icon, String jumpAddress) {
        room.addBanner(type, icon, jumpAddress);
    }

    /** The users on a room's heart wheel and its drawn winner (0: not drawn yet). */
    public void setVoiceWheel(long roomId, java.util.List<Long> userIds, long winnerId) {
        room.setWheel(roomId, userIds, winnerId);
    }

    /** The next answers of the room list are error 3012 (busy). */
    public void failVoiceRoomList(int times) {
        room.failRoomList(times);
    }

    /** Who sits on a room's seat (0: nobody). */
    public long seatUser(long roomId, int seatId) {
        return room.seatUser(roomId, seatId);
    }

    public int seatMic(long roomId, int seatId) {
        return room.seatMic(roomId, seatId);
    }

    public java.util.List<Long> roomMembers(long roomId) {
        return room.members(roomId);
    }

    public boolean isRoomClosed(long roomId) {
        return room.isClosed(roomId);
    }

    /** The room the user is in, or null. */
    public Long voiceRoomOf(long userId) {
        return room.roomOf(userId);
    }

    /** Another user enters a room (and sits down) as its app would. */
    public void enterVoiceRoom(long userId, long roomId) {
        room.enterAs(userId, roomId);
    }

    public void sitInVoiceRoom(long userId, long roomId, int seatId) {
        room.sitAs(userId, roomId, seatId);
    }

    /** Another user asks the host of a room for a seat, as its app would. */
    public void askVoiceSeat(long userId, long roomId, int seatId) {
        room.askSeatAs(userId, roomId, seatId);
    }

    /** The host closes a room elsewhere. */
    public void closeVoiceRoom(long roomId) {
        room.closeAs(roomId);
    }

    /** The host of a room invites a user to a seat, as the host's app would. */
    public void inviteToVoiceSeat(long roomId, long userId, int seatId) {
        room.inviteAs(roomId, userId, seatId);
    }

    /** The seat the host invited the user to, or null. */
    public Integer voiceSeatInvitation(long roomId, long userId) {
        return room.invitation(roomId, userId);
    }

    /** The diamonds a user gave in a room. */
    public long roomCoins(long roomId, long userId) {
        return room.coins(roomId, userId);
    }

    /** A match card's chat tag: its name and the line the card shows. */
    public void setCardTag(long userId, String name, String tips) {
        cards.setTag(userId, name, tips);
    }

    /** The video a user's match card plays. */
    public void setCardVideo(long userId, String url) {
        cards.setVideo(userId, url);
    }

    /** The users whose match cards a user passed. */
    public java.util.Set<Long> passedCards(long userId) {
        return cards.passed(userId);
    }

    /** How long a round of match cards runs. */
    public void setCardRound(int seconds) {
        cards.setRoundSeconds(seconds);
    }

    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String page = path.replaceFirst("^/h5/(\\w+)\\.html$", "$1");
            if ("GET".equals(ex.getRequestMethod()) && CommonApi.H5_PAGES.contains(page)) {
                send(ex, "text/html; charset=utf-8", "<html><head><title>" + page + "</title></head><body><h1>"
                        + page + "</h1></body></html>");
                return;
            }
            // a country's flag or a gift's picture (the gift lists' gift_url), both a plain coloured picture
            java.util.regex.Matcher flag = java.util.regex.Pattern.compile("/(?:flags|gift)/(\\d{1,4})\\.png").matcher(path);
            if ("GET".equals(ex.getRequestMethod()) && flag.matches()) {
                send(ex, "image/png", MineApi.flag(Integer.parseInt(flag.group(1))));
                return;
            }
            byte[] file = "GET".equals(ex.getRequestMethod()) ? account.file(path) : null;
            file = file == null && "GET".equals(ex.getRequestMethod()) ? profile.file(path) : file;
            if (file != null) {
                send(ex, AccountApi.contentType(path), file);
                return;
            }
            Map<String, Object> out = new LinkedHashMap<>();
            try {
                Handler handler = routes.get(path);
                if (handler == null) {
                    throw new ApiException(404, "Unknown path: " + path);
                }
                if (!"POST".equals(ex.getRequestMethod())) {
                    throw new ApiException(405, "Use POST for " + path);
                }
                Map<String, ?> fields = handler.handle(new Call(body(ex), ex.getRequestHeaders().getFirst("token")));
                out.put("code", 0);
                out.put("message", "");
                out.putAll(fields);
            } catch (RuntimeException e) {
                ApiException a = e instanceof ApiException x ? x : new ApiException(500, "Server error: " + e);
                out.clear();
                out.put("code", a.code);
                out.put("message", a.getMessage());
            }
            send(ex, "application/json; charset=utf-8", GSON.toJson(out));
        } finally {
            ex.close();
        }
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        try {
            JsonElement e = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            if (!e.isJsonObject()) {
                throw new ApiException(400, "Request body must be a JSON object");
            }
            return e.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new ApiException(400, "Malformed JSON body");
        }
    }

    private static void send(HttpExchange ex, String type, String text) throws IOException {
        send(ex, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    public static void main(String[] args) {
        String env = System.getenv("VCHAT_SERVER_PORT");
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : env != null && !env.isBlank() ? Integer.parseInt(env.trim()) : 8080;
        AppServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("server on " + server.baseUrl());
    }
}
