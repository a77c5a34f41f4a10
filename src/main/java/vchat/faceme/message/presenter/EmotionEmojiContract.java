/*
 * Contract between the emoji panel and its presenter: the presenter builds a list of Item values
 * and pushes it to the View, together with whether deleting is enabled.
 */
package vchat.faceme.message.presenter;

import java.util.List;

import vchat.common.mvp.ForegroundPresenter;

public interface EmotionEmojiContract {
    /**
     * One cell of the panel; type is one of the two constants below, and emoji is the text shown.
     */
    class Item {
        public static final int TYPE_EMOJI = 0;
        public static final int TYPE_EMPTY = 1;

        private final int type;
        private final String emoji;

        public Item(int type, String emoji) {
            this.type = type;
            this.emoji = emoji;
        }

        public int getType() {
            return type;
        }

        public String getEmoji() {
            return emoji;
        }
    }

    interface View {
        void showItems(List<Item> items);

        void setDeleteEnabled(boolean enabled);
    }

    abstract class Presenter extends ForegroundPresenter<View> {
        public abstract void loadEmojis();
    }
}
