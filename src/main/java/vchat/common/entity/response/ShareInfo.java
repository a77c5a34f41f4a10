package vchat.common.entity.response;

import java.util.List;

/**
 * The texts the app shares to invite friends, one per share line (e.g. "default").
 */
public class ShareInfo {
    public List<BaseShare> list;

    public static class BaseShare {
        public String lineName;
        public String desc;
        public String link;
    }
}
