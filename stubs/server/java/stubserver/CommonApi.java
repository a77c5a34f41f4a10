// In-memory stand-in for the app's server: the /xchat/common/commonApi calls.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CommonApi {
    static final List<String> H5_PAGES =
            List.of("faq", "protocol", "policy", "become_vip", "luckyWheel", "newTaskCenter", "rankUrl",
                    "vip_center", "recharge", "pay", "view_more", "recommend", "wallet", "my_level", "set_cost", "mcn_center",
                    "host_center", "invite");
    static final List<String> INTERESTS = List.of("Music", "Movies", "Travel", "Sports", "Games", "Food");

    private final State state;
    private final String baseUrl;

    CommonApi(State state, String baseUrl) {
        this.state = state;
        this.baseUrl = baseUrl;
    }

    Map<String, ?> countryList(Call c) {
        return Map.of("list", state.countries.stream().map(x -> new State.Country(x.id(), x.name(), x.code(),
                baseUrl + "/flags/" + x.id() + ".png", x.pattern())).toList());
    }

    Map<String, ?> config(Call c) {
        List<Map<String, Object>> interests = new ArrayList<>();
        for (int i = 0; i < INTERESTS.size(); i++) {
            interests.add(Map.of("id", i + 1, "name", INTERESTS.get(i)));
        }
        Map<String, String> h5 = new LinkedHashMap<>();
        H5_PAGES.forEach(p -> h5.put(p, baseUrl + "/h5/" + p + ".html"));
        Map<String, Object> common = new LinkedHashMap<>();
        common.put("defaultNickname", "User");
        common.put("audioMinSecond", 1);
        common.put("audioMaxSecond", 60);
        common.put("getFreeRewardAdTimes", 5);
        common.put("audioMinSecond", 1);
        common.put("audioMaxSecond", 60);
        common.put("voice_list_update_time", 60);
        common.put("imageMaxWidth", 1080);
        common.put("imageMaxHeight", 1920);
        common.put("getFreeRewardAdTimes", 3);
        common.put("homeAdPosition", 3);
        // the fake incoming calls: three women's videos, and the diamonds they offer
        List<Map<String, Object>> calls = new ArrayList<>();
        state.publicUsers().stream().filter(u -> u.sex() == 2).limit(3).forEach(u -> calls.add(Map.of(
                "nickname", u.nickname(), "avatar", u.avatar(), "video", baseUrl + "/induce/" + u.userId() + ".mp4")));
        common.put("induceVideo", Map.of("productId", "102", "video_list", calls));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("interests", interests);
        out.put("h5", h5);
        out.put("commonConfig", common);
        out.put("headerBannerSetting", List.of(Map.of("key", 1, "badge_show", false), Map.of("key", 3, "badge_show", true)));
        out.put("logMonitor", Map.of("receive_targetId", ""));
        // the chat tags and the replies a user accepting a tag's voice reminder sends (tag 0: a chat opened for no tag)
        out.put("chatTags", List.of(
                Map.of("id", 0, "name", "Hello", "auto_list", List.of("Hi, nice to meet you!", "Hello! How are you?")),
                Map.of("id", 1, "name", "Movies", "auto_list", List.of("What did you watch lately?", "I love movies too!")),
                Map.of("id", 2, "name", "Music", "auto_list", List.of("Sing me something!", "What music do you like?"))));
        out.put("share", Map.of("list", List.of(Map.of("lineName", "default",
                "desc", "Meet new friends on video chat", "link", baseUrl + "/h5/invite.html"))));
        return out;
    }
}
