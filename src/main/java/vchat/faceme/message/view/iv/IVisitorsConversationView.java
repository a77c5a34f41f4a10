package vchat.faceme.message.view.iv;

import kotlin.Pair;

/**
 * Gets the profile's visitor counts: (read, unread).
 */
public interface IVisitorsConversationView {
    void onVisitorCountLoaded(Pair<Long, Long> counts);
}
