/*
 * Walks the weekly check-in against the server. The first fetch returns the seven-day week with
 * Day 1 current, and a second fetch returns null. Checking in today succeeds once with value 1 and
 * leaves 4 matches, and a repeat check-in fails with code 6040.
 */
package vchat.common.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.kevin.core.http.net.exception.RestException;

import org.junit.Test;

import kotlin.Pair;
import vchat.common.video.MatchTestCase;

public class CheckInTest extends MatchTestCase {

    @Test
    public void checkInWeekShowsOnceAndTodaysCheckInGivesFreeMatches() {
        Pair<TaskCheckContract.TasksInfo, TaskCheckContract.TaskInfo> week = TaskCheckContract.Companion.fetchCheckInTask();
        assertEquals(7, week.getFirst().getInfo().size());
        assertEquals("Day 1", week.getSecond().getIconTitle());
        assertTrue(week.getSecond().getCur());
        assertNull(TaskCheckContract.Companion.fetchCheckInTask());

        TaskCheckContract.TaskInfo today = TaskCheckContract.Companion.fetchNewCheckIn();
        assertEquals(1, today.getStatus());
        assertEquals(1, today.getValue());
        // The match config is reloaded so that the count read below reflects the check-in just
        // made.
        matches.loadMatchConfig();
        assertEquals(4, matches.getMatchConfig().getLeftMatchCounts());
        try {
            TaskCheckContract.Companion.fetchNewCheckIn();
            fail();
        } catch (RestException e) {
            assertEquals(6040, e.getCode());
        }
    }
}
