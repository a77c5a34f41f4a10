package vchat.common.util;

import java.util.ArrayList;
import java.util.List;

import vchat.common.entity.response.ConfigInfo;
import vchat.common.manager.ConfigManager;

/**
 * Interest tags by their ids, named as the config lists them.
 */
public class TagUtils {

    /** The tag names of a user's interests ("Music/Travel"); null for none. */
    public static String[] splitTags(String interests) {
        if (interests == null || interests.trim().isEmpty()) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (String name : interests.split("/")) {
            if (!name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }
        return names.toArray(new String[0]);
    }

    /** The names of the tags, leaving out ids the config doesn't list; null for no ids. */
    public static String[] getTagNames(Integer[] ids) {
        if (ids == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (Integer id : ids) {
            for (ConfigInfo.UserTags tag : ConfigManager.getInstance().getConfig().interests) {
                if (id != null && tag.id == id) {
                    names.add(tag.name);
                }
            }
        }
        return names.toArray(new String[0]);
    }
}
