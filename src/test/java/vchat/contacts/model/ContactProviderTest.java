/*
 * Exercises the relation provider against the test server through the public calls the app uses.
 * Each test seeds users or friendships on the server, drives one provider operation, then checks
 * the local store through stored(), the provider's own read methods, and the events posted on the
 * bus. Syncs and source saves run in the background, so those tests poll with waitFor instead of
 * reading results at once. Users come from ContactsTestCase, where me is the owner and bob and ann
 * are other accounts.
 */
package vchat.contacts.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import vchat.common.event.ContactsUserChangeEvent;
import vchat.common.event.UserBeFriendEvent;
import vchat.common.event.UserChangeEvent;
import vchat.common.event.VisitorChangeEvent;
import vchat.common.greendao.user.ContactBase;
import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;
import vchat.common.greendao.user.Visitor;
import vchat.common.model.GroupChatMember;

public class ContactProviderTest extends ContactsTestCase {

    @Test
    public void syncsFriendsFromServer() {
        // The friendship exists only on the server until syncFriends pulls it down asynchronously,
        // so the test polls until the local friend list holds exactly one entry.
        server.makeFriends(me.userId, bob.userId);
        provider.syncFriends();
        waitFor(() -> provider.getFriends().size() == 1);
        assertEquals(bob.userId, provider.getFriends().get(0).getUserId());
        // The befriend event carries bob's ry id rather than his numeric user id.
        assertTrue(event(UserBeFriendEvent.class).getUserIds().contains(bob.ryId));
        // The helper is put in front of the synced friends, so one real friend gives a list of
        // two: helper, then bob.
        List<UserBase> withHelper = provider.getFriendListWithHelper();
        assertEquals(User.HELPER_ID, withHelper.get(0).getUserId());
        assertEquals(2, withHelper.size());
    }

    @Test
    public void looksUpUsers() {
        // Passing false answers from the server without writing locally, which the null from
        // stored() then confirms.
        assertEquals(bob.ryId, provider.getUserBase(bob.userId, false).getRyId());
        assertNull(stored(bob.userId));
        provider.getUserBaseSynced(bob.userId);
        // The synced copy is written locally, with a global id built from the login's country code
        // 1 and its mobile number.
        assertEquals("+12025550101", stored(bob.userId).getGlobalId());
        assertEquals(ann.userId, provider.getUserByRyId(ann.ryId).getUserId());
        assertEquals(bob.userId, provider.findUserBaseByRyId(bob.ryId).getUserId());

        // Fetching by id returns all three, because the helper is answered locally and both real
        // users come from the server.
        Map<Long, User> fetched = provider.getUsersByIds(ctx, Arrays.asList(bob.userId, ann.userId, User.HELPER_ID));
        assertEquals(3, fetched.size());
        // Only local records count here: bob (stored above) and the helper, so 2 entries, and ann
        // is absent because she was only looked up, never synced.
        Map<Long, UserBase> local = provider.getUserBasesByIds(ctx, Arrays.asList(bob.userId, ann.userId, User.HELPER_ID));
        assertEquals(2, local.size());
        assertFalse(local.containsKey(ann.userId));
        // Only bob is stored, so of the two ry ids one resolves.
        assertEquals(1, provider.getUserBasesByRyIds(Arrays.asList(bob.ryId, ann.ryId)).size());
    }

    @Test
    public void savesUserAndLinksItsContact() {
        // A phone contact with bob's number but no user id yet; saving bob should fill that id in.
        ctx.getCurManager().getDaoSession().getContactBaseDao().insert(new ContactBase(null, "+12025550101", 0));
        User user = provider.getUser(bob.userId);
        // Sets both friend bits so the save also raises the befriend and contacts events.
        user.setRelation(UserBase.RELATION_FRIEND | UserBase.RELATION_OWNER_FRIEND);

        assertTrue(provider.saveUserBase(UserBase.fromUser(user)));
        assertTrue(event(UserChangeEvent.class).getUserIds().contains(bob.userId));
        // Called only to wait until the event has been posted; the returned event is not checked.
        event(UserBeFriendEvent.class);
        event(ContactsUserChangeEvent.class);
        assertEquals(bob.userId, ctx.getCurManager().getDaoSession().getContactBaseDao().loadAll().get(0).getUserId());
        // Saving the same unchanged user again returns false.
        assertFalse(provider.saveUserBase(UserBase.fromUser(user)));
    }

    @Test
    public void removesFriend() {
        server.makeFriends(me.userId, bob.userId);
        // The synced record carries the owner-friend bit from the server friendship.
        provider.getUserBaseSynced(bob.userId);
        assertTrue(stored(bob.userId).isOwnerFriend());

        provider.removeFriend(bob.userId);
        // Removing clears the whole relation to 0 in the local record, so the friend list empties
        // too.
        assertEquals(0, stored(bob.userId).getRelation());
        assertTrue(provider.getFriends().isEmpty());
        assertFalse(provider.getUser(bob.userId).isOwnerFriend());
    }

    @Test
    public void blocksAndUnblocks() {
        provider.addBlockUsers(ctx, provider.getUserBase(bob.userId, false));
        assertEquals(bob.userId, provider.getBlockedUsers(ctx).get(0).getUserId());
        // Blocking alone leaves the relation at 8.
        assertEquals(8, provider.getUser(bob.userId).getRelation());

        provider.removeBlockUsers(ctx, bob.userId);
        assertTrue(provider.getBlockedUsers(ctx).isEmpty());
        assertEquals(0, provider.getUser(bob.userId).getRelation());
    }

    @Test
    public void keepsRecentVisitors() {
        // Visit times are whole seconds since the epoch, matching the int access_time field.
        long now = System.currentTimeMillis() / 1000;
        provider.saveVisitor(visit(provider.getUser(bob.userId), now - 60));
        assertEquals(bob.userId, event(VisitorChangeEvent.class).getUserIds().iterator().next().longValue());
        // Eight days back, this visit lies outside what getVisitors returns, so the list below
        // holds only bob.
        provider.saveVisitor(visit(provider.getUser(ann.userId), now - 8 * 24 * 3600));

        List<Visitor> visitors = provider.getVisitors(ctx);
        assertEquals(1, visitors.size());
        assertEquals(bob.ryId, visitors.get(0).getUser().getRyId());
        // Before marking, the pair is 0 read and 1 unread; after marking it turns to 1 and 0.
        assertEquals(new Pair<>(0L, 1L), provider.getVisitorCounts(ctx));

        provider.markVisitorsRead(ctx);
        assertEquals(new Pair<>(1L, 0L), provider.getVisitorCounts(ctx));
        assertEquals(0, provider.getUnreadVisitorCount(ctx));
    }

    @Test
    public void updatesGroupMembers() {
        // Storing ann first makes her a known user while bob is still unknown locally.
        provider.getUserBaseSynced(ann.userId);
        GroupChatMember newcomer = member(bob.userId, bob.ryId, "Bob");
        GroupChatMember known = member(ann.userId, ann.ryId, "Ann");

        provider.updateGroupMembers(ctx, Arrays.asList(newcomer, known));
        assertEquals("Bob", stored(bob.userId).getNickname());
        assertEquals("Ann", stored(ann.userId).getNickname());
        // Her stored global id survives because the member passed in carries an empty one.
        assertEquals("+12025550102", stored(ann.userId).getGlobalId());
        // Both members are reported in one change event.
        assertEquals(2, event(UserChangeEvent.class).getUserIds().size());
    }

    @Test
    public void savesWhereUserWasFound() {
        provider.saveUserSource(bob.userId, 1);
        // The source is posted in the background, so the test polls the server until it records 1
        // for bob.
        waitFor(() -> Integer.valueOf(1).equals(server.userSource(me.userId, bob.userId)));
    }

    /**
     * Builds a member with an empty global id, which updateGroupMembers must not write over a
     * stored one.
     */
    private static GroupChatMember member(long uid, String ryId, String nickname) {
        GroupChatMember m = new GroupChatMember();
        m.setUserId(uid);
        m.setRyId(ryId);
        m.setGlobalId("");
        m.setNickname(nickname);
        return m;
    }
}
