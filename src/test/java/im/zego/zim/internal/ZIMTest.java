/*
 * Exercises ZIM end to end against the ZIMServer kept for the test's appID, with one test each for
 * session and log calls, peer messages with conversations and the local cache, groups, rooms, and
 * call invitations. Every event handler and callback appends to the shared got list, and each test
 * ends by comparing that whole list. The tests read got right after each call, so they expect
 * callbacks and pushes to have run by the time the call returns.
 */
package im.zego.zim.internal;

import im.zego.zim.ZIM;
import im.zego.zim.callback.ZIMEventHandler;
import im.zego.zim.entity.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import static im.zego.zim.enums.ZIMConversationNotificationStatus.DO_NOT_DISTURB;
import static im.zego.zim.enums.ZIMConversationType.PEER;
import static im.zego.zim.enums.ZIMErrorCode.*;
import static im.zego.zim.enums.ZIMMessageSentStatus.FAILED;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ZIMTest {
    /**
     * JUnit builds a new instance for every test, and nanoTime gives each one its own appID, so
     * each test starts on a server with no users, messages, groups, rooms or calls.
     */
    private final long appID = System.nanoTime();
    private final ArrayList<Object> got = new ArrayList<>();
    private final File files = RuntimeEnvironment.getApplication().getFilesDir();
    /**
     * These are declared after appID and got because login reads both. Moved above them, login
     * would see an uninitialized appID and a null list.
     */
    private ZIM alice = login("alice"), bob = login("bob"), carol = login("carol");

    /**
     * Each call builds a new instance whose handler tags events with userID. Accept and reject
     * events are tagged with the invitee instead, so they show up under the inviter's handler. A
     * failed login appears in got as its error code.
     */
    private ZIM login(String userID) {
        ZIM zim = ZIM.create(appID, RuntimeEnvironment.getApplication());
        zim.setEventHandler(new ZIMEventHandler() {
            public void onReceivePeerMessage(ZIM zim, ZIMMessage message, String fromUserID) { got.add(userID + " got " + message.conversationID + message.direction); }
            public void onReceiveRoomMessage(ZIM zim, ZIMMessage message, String fromRoomID) { got.add(userID + " got " + fromRoomID); }
            public void onReceiveGroupMessage(ZIM zim, ZIMMessage message, String fromGroupID) { got.add(userID + " got " + fromGroupID); }
            public void onCallInvitationReceived(ZIM zim, String callID, String inviter, int timeout, String data) { got.add(userID + " invited" + timeout + data); }
            public void onCallInvitationCancelled(ZIM zim, String callID, String inviter, String data) { got.add(userID + " cancelled"); }
            public void onCallInvitationAccepted(ZIM zim, String callID, String invitee, String data) { got.add(invitee + " accepted " + data); }
            public void onCallInvitationRejected(ZIM zim, String callID, String invitee, String data) { got.add(invitee + " rejected"); }
        });
        ZIMUserInfo user = new ZIMUserInfo();
        user.userID = userID;
        zim.login(user, "token", this::code);
        return zim;
    }

    /**
     * The old instance is only logged out, not destroyed. The cache path is set statically before
     * the login that follows, so reusing "cache" lets the new session see earlier local
     * conversation changes.
     */
    private ZIM relogin(ZIM zim, String userID, String cachePath) {
        zim.logout();
        ZIMCacheConfig cache = new ZIMCacheConfig();
        cache.cachePath = new File(files, cachePath).getPath();
        ZIM.setCacheConfig(cache);
        return login(userID);
    }

    /**
     * The returned object is the one passed to sendPeerMessage. The send fills in its timestamp,
     * sender and sent status, which the messages test checks.
     */
    private ZIMMessage send(ZIM zim, String toUserID) {
        ZIMMessage message = new ZIMTextMessage();
        zim.sendPeerMessage(message, toUserID, new ZIMMessageSendConfig(), this::code);
        return message;
    }

    /**
     * Lists up to 9 conversations after next, or from the start when next is null, as id plus
     * unread count plus notification status, space separated, for example "carol1NOTIFY
     * alice0DO_NOT_DISTURB". Only entries the callback appends before queryConversationList
     * returns reach the string.
     */
    private String conversations(ZIM zim, ZIMConversation next) {
        ZIMConversationQueryConfig config = new ZIMConversationQueryConfig();
        config.count = 9;
        config.nextConversation = next;
        StringBuilder found = new StringBuilder();
        zim.queryConversationList(config, (list, e) -> list.forEach(c -> found.append(c.conversationID + c.unreadMessageCount + c.notificationStatus + " ")));
        return found.toString().trim();
    }

    /**
     * The code overloads record only failures, while the value overloads record the result or the
     * error code. Their extra Object parameters exist only so that method references fit callbacks
     * of two, three or four arguments.
     */
    private void code(ZIMError e) { if (e.code != SUCCESS) got.add(e.code); }
    private void code(Object id, ZIMError e) { code(e); }
    private void code(Object id, Object type, ZIMError e) { code(e); }
    private void value(Object value, ZIMError e) { got.add(e.code == SUCCESS ? value : e.code); }
    private void value(Object id, Object value, ZIMError e) { value(value, e); }
    private void value(Object id, Object type, Object value, ZIMError e) { value(value, e); }

    @Test
    public void sessionCallsAndLog() throws Exception {
        assertEquals("1.0.0", ZIM.getVersion());
        ZIMLogConfig log = new ZIMLogConfig();
        log.logSize = 100;
        ZIM.setLogConfig(log);
        ZIMUserInfo user = new ZIMUserInfo();
        // userID is still null, giving PARAM_INVALID. With the id set, the empty token below gives
        // TOKEN_INVALID.
        alice.login(user, "token", this::code);
        user.userID = "alice";
        alice.login(user, "", this::code);
        alice.renewToken("new", this::value);
        // The first entry is bob, not the unknown "nobody".
        alice.queryUsersInfo(List.of("nobody", "bob"), (list, e) -> got.add(list.get(0).userID));
        alice.uploadLog(this::code);
        File file = new File(files, "zim.log");
        // uploadLog stores the log file's bytes on the server under the user's id, and the file
        // stays within the 100-byte logSize.
        assertArrayEquals(Files.readAllBytes(file.toPath()), ZIMServer.get(appID).logs.get("alice"));
        assertTrue(file.length() <= 100);
        alice.destroy();
        alice.renewToken("new", this::value);
        // setLogConfig is static, so a default config is put back to keep the 100-byte limit out
        // of later tests.
        ZIM.setLogConfig(new ZIMLogConfig());
        assertEquals(List.of(PARAM_INVALID, TOKEN_INVALID, "new", "bob", NOT_LOGGED_IN), got);
    }

    @Test
    public void messagesConversationsAndLocalCache() {
        // bob is online, so his handler records "bob got aliceRECEIVE": the conversation id bob
        // sees is the sender's id.
        ZIMMessage a = send(alice, "bob");
        assertTrue(a.timestamp > 0 && a.senderUserID.equals("alice"));
        // With bob logged out, b, c and carol's message push nothing to him, and they wait on the
        // server until the relogin below.
        bob.logout();
        ZIMMessage b = send(alice, "bob"), c = new ZIMCommandMessage();
        alice.sendPeerMessage(c, "bob", new ZIMMessageSendConfig(), this::code);
        send(carol, "bob");
        // Sending to an unknown user records USER_NOT_EXIST from the callback, then the message's
        // FAILED status.
        got.add(send(alice, "nobody").sentStatus);
        ZIM cached = relogin(bob, "bob", "cache");
        ZIMConversationQueryConfig first = new ZIMConversationQueryConfig();
        first.count = 1;
        // count 1 returns the newest conversation, carol's. The query after it gives
        // "alice3NOTIFY": a, b and c are all unread, a included even though it was pushed live.
        cached.queryConversationList(first, (list, e) -> got.add(list.get(0).conversationID + conversations(cached, list.get(0))));
        cached.clearConversationUnreadMessageCount("alice", PEER, this::code);
        cached.setConversationNotificationStatus(DO_NOT_DISTURB, "alice", PEER, this::code);
        // Clearing a conversation bob never had gives CONVERSATION_NOT_EXIST.
        cached.clearConversationUnreadMessageCount("nobody", PEER, this::code);
        // The same cache path means the new session keeps alice's cleared count and
        // DO_NOT_DISTURB, and carol's conversation stays first.
        bob = relogin(cached, "bob", "cache");
        got.add(conversations(bob, null));
        bob.deleteConversation("alice", PEER, new ZIMConversationDeleteConfig(), this::code);
        got.add(conversations(bob, null));
        ZIMMessageQueryConfig query = new ZIMMessageQueryConfig();
        query.count = 2;
        // Paging back from c with count 2 gives [a, b], and reversed from a gives [b, c]. The
        // paging message itself is never included.
        query.nextMessage = c;
        alice.queryHistoryMessage("bob", PEER, query, this::value);
        query.reverse = true;
        query.nextMessage = a;
        alice.queryHistoryMessage("bob", PEER, query, this::value);
        ZIMMessageDeleteConfig everywhere = new ZIMMessageDeleteConfig();
        everywhere.isAlsoDeleteServerMessage = true;
        // a is also removed on the server, while deleteAllMessage with the default config empties
        // only the local copy. So the local query gives [], but under a fresh cache path the
        // server returns b and c, hence 2.
        alice.deleteMessages(List.of(a), "bob", PEER, everywhere, this::code);
        alice.deleteAllMessage("bob", PEER, new ZIMMessageDeleteConfig(), this::code);
        query.nextMessage = null;
        query.count = 9;
        alice.queryHistoryMessage("bob", PEER, query, this::value);
        relogin(alice, "alice", "fresh").queryHistoryMessage("bob", PEER, query, (id, type, list, e) -> got.add(list.size()));
        assertEquals(List.of("bob got aliceRECEIVE", USER_NOT_EXIST, FAILED, "carolalice3NOTIFY", CONVERSATION_NOT_EXIST,
                "carol1NOTIFY alice0DO_NOT_DISTURB", "carol1NOTIFY", List.of(a, b), List.of(b, c), List.of(), 2), got);
    }

    @Test
    public void groupsMembersAttributesAndGroupMessages() {
        ZIMGroupInfo group = new ZIMGroupInfo();
        group.groupID = "g";
        alice.createGroup(group, List.of("bob", "nobody"), (info, list, e) -> got.add(list.size()));
        // Reusing the id gives GROUP_ALREADY_EXIST, and carol, not yet a member, gets
        // NO_PERMISSION when querying the group.
        bob.createGroup(group, List.of(), this::code);
        carol.queryGroupInfo("g", this::value);
        carol.joinGroup("g", this::code);
        carol.queryGroupList(this::value);
        carol.leaveGroup("g", this::code);
        bob.inviteUsersIntoGroup(List.of("carol", "bob"), "g", (id, list, e) -> got.add(list.size()));
        // bob's kick gives NO_PERMISSION while alice's succeeds, listing only carol and leaving
        // out the unknown "nobody". bob's name and notice updates below do succeed.
        bob.kickGroupMembers(List.of("carol"), "g", this::value);
        alice.kickGroupMembers(List.of("carol", "nobody"), "g", this::value);
        bob.updateGroupName("g", "name", this::code);
        bob.updateGroupNotice("g", "notice", this::code);
        bob.queryGroupInfo("g", (info, e) -> got.add(info.baseInfo.groupName + info.groupNotice));
        bob.setGroupAttributes(new HashMap<>(Map.of("x", "1", "y", "2")), "g", this::code);
        bob.deleteGroupAttributes(List.of("y"), "g", this::code);
        // Only keys still present come back, so y, deleted above, is missing from both queries.
        bob.queryGroupAttributes(List.of("x", "y"), "g", this::value);
        bob.queryGroupAllAttributes("g", this::value);
        alice.setGroupMemberRole(2, "g", "bob", this::value);
        bob.setGroupMemberNickname("g", "bb", "bob", this::value);
        // Even with role 2, bob can set his own nickname, but setting alice's gives NO_PERMISSION.
        bob.setGroupMemberNickname("g", "a", "alice", this::value);
        ZIMGroupMemberQueryConfig page = new ZIMGroupMemberQueryConfig();
        // With carol kicked, the members are alice and bob. Flag 1 with count 1 skips alice,
        // giving "2bb" with next flag 0.
        page.count = page.nextFlag = 1;
        alice.queryGroupMemberList("g", page, (id, list, next, e) -> got.add(list.get(0).memberRole + list.get(0).memberNickname + next));
        // carol was kicked, so her lookup gives USER_NOT_EXIST. After the transfer, alice's role
        // reads 3.
        alice.queryGroupMemberInfo("g", "carol", this::value);
        alice.transferGroupOwner("g", "bob", this::code);
        alice.queryGroupMemberInfo("g", "alice", (id, member, e) -> got.add(member.memberRole));
        // Only alice gets this message; the sender, bob, is not notified.
        bob.sendGroupMessage(new ZIMTextMessage(), "g", new ZIMMessageSendConfig(), this::code);
        bob.dismissGroup("g", this::code);
        bob.queryGroupInfo("g", this::value);
        assertEquals(List.of(2, GROUP_ALREADY_EXIST, NO_PERMISSION, List.of(group), 1, NO_PERMISSION, List.of("carol"), "namenotice", Map.of("x", "1"),
                Map.of("x", "1"), 2, "bb", NO_PERMISSION, "2bb0", USER_NOT_EXIST, 3, "alice got g", GROUP_NOT_EXIST), got);
    }

    @Test
    public void roomsMembersAndRoomMessages() {
        ZIMRoomInfo room = new ZIMRoomInfo();
        room.roomID = "r";
        ZIMRoomAdvancedConfig config = new ZIMRoomAdvancedConfig();
        config.roomAttributes = new HashMap<>(Map.of("x", "1"));
        // The room outlives its last member by this many seconds, which the end of the test relies
        // on.
        config.roomDestroyDelayTime = 5;
        alice.createRoom(room, config, this::code);
        bob.createRoom(room, this::code);
        // bob hasn't joined yet, so sending gives NO_PERMISSION.
        bob.sendRoomMessage(new ZIMBarrageMessage(), "r", new ZIMMessageSendConfig(), this::code);
        bob.joinRoom("r", this::code);
        carol.joinRoom("r", this::code);
        alice.queryRoomAllAttributes("r", this::value);
        ZIMRoomMemberQueryConfig page = new ZIMRoomMemberQueryConfig();
        page.count = 1;
        page.nextFlag = "1";
        // Members are kept in join order (alice, bob, carol), so flag "1" with count 1 gives bob
        // and next flag "2".
        alice.queryRoomMemberList("r", page, (id, list, next, e) -> got.add(list.get(0).userID + next));
        carol.leaveRoom("r", this::code);
        // Two members remain after carol leaves, and alice's message reaches only bob.
        alice.queryRoomOnlineMemberCount("r", this::value);
        alice.sendRoomMessage(new ZIMTextMessage(), "r", new ZIMMessageSendConfig(), this::code);
        alice.leaveRoom("r", this::code);
        // After alice leaves and bob logs out the room has no one, yet carol can still join and
        // leave within the 5 s delay. Six seconds later the room is gone and joining gives
        // ROOM_NOT_EXIST.
        bob.logout();
        carol.joinRoom("r", this::code);
        carol.leaveRoom("r", this::code);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        carol.joinRoom("r", this::code);
        assertEquals(List.of(ROOM_ALREADY_EXIST, NO_PERMISSION, Map.of("x", "1"), "bob2", 2, "bob got r", ROOM_NOT_EXIST), got);
    }

    @Test
    public void callInvitations() {
        ZIMCallInviteConfig invite = new ZIMCallInviteConfig();
        invite.extendedData = "x";
        ZIMCallAcceptConfig accept = new ZIMCallAcceptConfig();
        accept.extendedData = "y";
        // Both invitees' handlers fire before the invite callback records the call id, so the id
        // is got entry 2. Timeout is still 0 here.
        alice.callInvite(List.of("bob", "carol"), invite, this::value);
        String first = (String) got.get(2);
        bob.callAccept(first, accept, this::code);
        // bob is no longer waiting after accepting, so his second accept gives CALL_NOT_EXIST.
        // carol, who is not the inviter, then gets NO_PERMISSION cancelling.
        bob.callAccept(first, accept, this::code);
        carol.callCancel(List.of("carol"), first, new ZIMCallCancelConfig(), this::code);
        // Only carol is still waiting, so only she is told of the cancel.
        alice.callCancel(List.of("bob", "carol"), first, new ZIMCallCancelConfig(), this::code);
        invite.timeout = 5;
        alice.callInvite(List.of("bob", "carol"), invite, this::value);
        // The second call's id is entry 9, just after the two new invite events.
        bob.callReject((String) got.get(9), new ZIMCallRejectConfig(), this::code);
        // Past the 5 s timeout the call is gone, so carol's accept gives CALL_NOT_EXIST.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        carol.callAccept((String) got.get(9), accept, this::code);
        assertEquals(List.of("bob invited0x", "carol invited0x", first, "bob accepted y", CALL_NOT_EXIST, NO_PERMISSION, "carol cancelled",
                "bob invited5x", "carol invited5x", got.get(9), "bob rejected", CALL_NOT_EXIST), got);
    }
}
