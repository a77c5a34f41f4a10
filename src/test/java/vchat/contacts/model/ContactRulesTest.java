/*
 * Checks the provider's edge rules: system users, unknown ids, incremental against full sync,
 * failed sync, and block limits. Sync progress is read from the owner's preference file, where the
 * time of the last successful sync is kept and 0 means none yet. Incremental behaviour is shown by
 * deleting a synced user locally and seeing that the next sync does not bring it back.
 */
package vchat.contacts.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.SPUtils;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.exception.RestException;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import vchat.common.greendao.user.User;

public class ContactRulesTest extends ContactsTestCase {

    private long syncTime() {
        // The per-owner preference file is named after the owner's user id; the default 0 means no
        // sync has finished.
        return SPUtils.getInstance(String.valueOf(me.userId)).getLong("Contact_sync_from_server_time", 0);
    }

    @Test
    public void systemUsersAreAnsweredLocallyAndNeverStored() {
        // The helper's profile is answered locally and is never written, so the user table stays
        // empty.
        assertEquals("FaceMe Helper", provider.getUser(User.HELPER_ID).getNickname());
        assertFalse(provider.saveUserBase(User.getHelper()));
        assertEquals(0, ctx.getCurManager().getDaoSession().getUserBaseDao().count());
    }

    @Test
    public void unknownUserFailsAndStoresNothing() {
        // Id 999 is unknown to the server, which answers with code 2012, and nothing is stored for
        // it.
        RestException e = assertThrows(RestException.class, () -> provider.getUserBaseSynced(999L));
        assertEquals(2012, e.getCode());
        assertNull(stored(999L));
        assertThrows(UnsupportedOperationException.class, () -> provider.fetchUserByRyId(""));
    }

    @Test
    public void syncAsksOnlyForChangesSinceTheLastOne() {
        server.makeFriends(me.userId, bob.userId);
        provider.syncFriends();
        waitFor(() -> syncTime() > 0);
        // Deleting bob after a finished sync shows the next sync only asks for newer changes and
        // so never restores him.
        ctx.getCurManager().getDaoSession().getUserBaseDao().deleteByKey(bob.userId);

        server.makeFriends(me.userId, ann.userId);
        provider.syncFriends();
        waitFor(() -> provider.getFriends().size() == 1);
        assertEquals(ann.userId, provider.getFriends().get(0).getUserId());
        assertNull(stored(bob.userId));
    }

    @Test
    public void fullSyncKeepsTheNewestFriendFirst() {
        server.makeFriends(me.userId, bob.userId);
        provider.syncFriends();
        waitFor(() -> provider.getFriends().size() == 1);
        server.makeFriends(me.userId, ann.userId);
        provider.syncFriends();
        waitFor(() -> provider.getFriends().size() == 2);

        // Clearing the preferences resets the sync time to 0, forcing a full sync, which puts ann,
        // the later friend, first.
        SPUtils.getInstance(String.valueOf(me.userId)).clear();
        provider.syncFriends();
        waitFor(() -> syncTime() > 0);
        assertEquals(ann.userId, provider.getFriends().get(0).getUserId());
    }

    @Test
    public void failedSyncShowsTheErrorAndKeepsTheTime() {
        server.makeFriends(me.userId, bob.userId);
        // A token the server rejects makes the sync fail; the error becomes a toast and the sync
        // time stays 0.
        RestClient.setToken("stale");
        provider.syncFriends();
        waitFor(() -> "Please log in again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, syncTime());
        assertTrue(provider.getFriends().isEmpty());
    }

    @Test
    public void blocksOneOtherUserAtATime() {
        // Blocking two users in one call throws, and unblocking the owner fails on the server with
        // code 1000.
        assertThrows(RuntimeException.class, () -> provider.addBlockUsers(ctx,
                provider.getUserBase(bob.userId, false), provider.getUserBase(ann.userId, false)));
        RestException self = assertThrows(RestException.class, () -> provider.removeBlockUsers(ctx, me.userId));
        assertEquals(1000, self.getCode());
        assertTrue(provider.getBlockedUsers(ctx).isEmpty());
    }
}
