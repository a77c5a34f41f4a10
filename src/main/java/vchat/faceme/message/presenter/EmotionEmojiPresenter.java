/*
 * Builds one emoji item for each code point of fixed Unicode ranges and hands the whole list to
 * the view at once, then enables deleting.
 */
package vchat.faceme.message.presenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The emojis of the emoji panel, from the Unicode faces and hearts blocks.
 */
public class EmotionEmojiPresenter extends EmotionEmojiContract.Presenter {
    /**
     * Both bounds are inclusive, which gives 80 faces plus 13 hearts, or 93 items.
     */
    private static final int[][] RANGES = {{0x1F600, 0x1F64F}, {0x1F493, 0x1F49F}};

    @Override
    public void loadEmojis() {
        List<EmotionEmojiContract.Item> items = new ArrayList<>();
        for (int[] range : RANGES) {
            for (int cp = range[0]; cp <= range[1]; cp++) {
                // Character.toChars gives a surrogate pair here, since every code point lies above
                // 0xFFFF.
                items.add(new EmotionEmojiContract.Item(EmotionEmojiContract.Item.TYPE_EMOJI, new String(Character.toChars(cp))));
            }
        }
        if (view != null) {
            view.showItems(items);
            view.setDeleteEnabled(true);
        }
    }
}
