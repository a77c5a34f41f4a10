/*
 * Checks the server's daily limit on induce matches and how the induce screen reacts to it. The
 * test calls the induce-match API until it refuses, then expects a countdown on the screen instead
 * of the start button.
 */
package vchat.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.exception.RestException;

import org.junit.Test;

import vchat.common.entity.InduceMatch;
import vchat.common.video.MatchTestCase;
import vchat.video.induce.InduceMatchActivity;

public class VideoRulesTest extends MatchTestCase {

    /**
     * Returns 0 when the call goes through, otherwise the code of the RestException it threw;
     * other exceptions pass up.
     */
    private static int failure(Runnable call) {
        try {
            call.run();
            return 0;
        } catch (RestException e) {
            return e.getCode();
        }
    }

    private static InduceMatch induce() {
        return RestClient.builder().url("/xchat/video/videoApi/InduceMatch").build(InduceMatch.class).execute();
    }

    @Test
    public void threeInduceMatchesADayThenTheCountdownShows() {
        // Three calls succeed on one day, and the fourth is refused with code 6040.
        for (int i = 0; i < 3; i++) {
            induce();
        }
        assertEquals(6040, failure(VideoRulesTest::induce));
        ARouter.getInstance().build("/video/match/new").navigation(app);
        InduceMatchActivity screen = openNext(InduceMatchActivity.class);
        TextView time = screen.findViewById(R.id.countdown_time);
        // The countdown shows two-digit hours, minutes and seconds.
        waitFor(() -> time.getVisibility() == View.VISIBLE && time.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(screen.findViewById(R.id.start_match_btn).getVisibility() != View.VISIBLE);
    }
}
