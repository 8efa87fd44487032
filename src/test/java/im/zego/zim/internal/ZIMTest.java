package im.zego.zim.internal;

import im.zego.zim.ZIM;
import im.zego.zim.callback.ZIMEventHandler;
import im.zego.zim.entity.*;
import im.zego.zim.enums.ZIMMessageSentStatus;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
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
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ZIMTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final long appID = System.nanoTime();
    private final ArrayList<Object> got = new ArrayList<>();
    private ZIMMessage received;

    private ZIM login(String userID) {
        ZIM zim = ZIM.create(appID, RuntimeEnvironment.getApplication());
        zim.setEventHandler(new ZIMEventHandler() {
            public void onReceivePeerMessage(ZIM zim, ZIMMessage message, String fromUserID) { received = message; }
            public void onReceiveGroupMessage(ZIM zim, ZIMMessage message, String fromGroupID) { got.add(userID + " got " + fromGroupID); }
            public void onCallInvitationReceived(ZIM zim, String callID, String inviter, int timeout, String data) { got.add(userID + " invited by " + inviter + timeout + data); }
            public void onCallInvitationCancelled(ZIM zim, String callID, String inviter, String data) { got.add(userID + " cancelled by " + inviter); }
            public void onCallInvitationAccepted(ZIM zim, String callID, String invitee, String data) { got.add(invitee + " accepted " + data); }
            public void onCallInvitationRejected(ZIM zim, String callID, String invitee, String data) { got.add(invitee + " rejected " + data); }
        });
        ZIMUserInfo user = new ZIMUserInfo();
        user.userID = userID;
        zim.login(user, "token", this::code);
        return zim;
    }

    private ZIM relogin(ZIM zim, String userID, String cachePath) {
        zim.logout();
        ZIMCacheConfig cache = new ZIMCacheConfig();
        cache.cachePath = new File(folder.getRoot(), cachePath).getPath();
        ZIM.setCacheConfig(cache);
        return login(userID);
    }

    private ZIMMessage send(ZIM zim, String toUserID) {
        ZIMMessage message = new ZIMTextMessage();
        zim.sendPeerMessage(message, toUserID, new ZIMMessageSendConfig(), this::code);
        return message;
    }

    private String conversations(ZIM zim, int count, ZIMConversation next) {
        ZIMConversationQueryConfig config = new ZIMConversationQueryConfig();
        config.count = count;
        config.nextConversation = next;
        StringBuilder found = new StringBuilder();
        zim.queryConversationList(config, (list, e) -> list.forEach(c -> found.append(c.conversationID + c.unreadMessageCount + c.notificationStatus + " ")));
        return found.toString().trim();
    }

    private void code(ZIMError e) { got.add(e.code); }
    private void code(Object id, ZIMError e) { got.add(e.code); }
    private void code(Object id, Object type, ZIMError e) { got.add(e.code); }
    private void value(Object value, ZIMError e) { got.add(e.code == SUCCESS ? value : e.code); }
    private void value(Object id, Object value, ZIMError e) { value(value, e); }
    private void value(Object id, Object type, Object value, ZIMError e) { value(value, e); }

    @Test
    public void sessionCallsAndLog() throws Exception {
        assertEquals("1.0.0", ZIM.getVersion());
        ZIMLogConfig log = new ZIMLogConfig();
        log.logPath = folder.getRoot().getPath();
        log.logSize = 100;
        ZIM.setLogConfig(log);
        ZIM zim = ZIM.create(appID, RuntimeEnvironment.getApplication());
        ZIMUserInfo user = new ZIMUserInfo();
        zim.uploadLog(this::code);
        zim.login(user, "token", this::code);
        user.userID = "alice";
        zim.login(user, "", this::code);
        zim.login(user, "token", this::code);
        zim.renewToken("", this::value);
        zim.renewToken("new", this::value);
        zim.queryUsersInfo(List.of("bob", "alice"), this::value);
        zim.uploadLog(this::code);
        File file = new File(log.logPath, "zim.log");
        assertArrayEquals(Files.readAllBytes(file.toPath()), ZIMServer.get(appID).logs.get("alice"));
        assertTrue(file.length() <= 100);
        zim.destroy();
        zim.renewToken("new", this::value);
        ZIM.setLogConfig(new ZIMLogConfig());
        assertEquals(List.of(NOT_LOGGED_IN, PARAM_INVALID, TOKEN_INVALID, SUCCESS, TOKEN_INVALID, "new", List.of(user), SUCCESS, NOT_LOGGED_IN), got);
    }

    @Test
    public void messagesConversationsAndLocalCache() {
        ZIM alice = login("alice"), bob = login("bob"), carol = login("carol");
        ZIMMessage a = send(alice, "bob");
        assertTrue(a.messageID > 0 && a.orderKey == a.messageID && a.timestamp > 0 && a.senderUserID.equals("alice"));
        assertEquals("aliceRECEIVE", received.conversationID + received.direction);
        bob.logout();
        ZIMMessage b = send(alice, "bob"), c = new ZIMCommandMessage();
        alice.sendPeerMessage(c, "bob", new ZIMMessageSendConfig(), this::code);
        send(carol, "bob");
        alice.sendPeerMessage(new ZIMTextMessage(), "nobody", new ZIMMessageSendConfig(), (m, e) -> got.add(m.sentStatus));
        ZIM cached = relogin(bob, "bob", "cache");
        ZIMConversationQueryConfig first = new ZIMConversationQueryConfig();
        first.count = 1;
        cached.queryConversationList(first, (list, e) -> got.add(list.get(0).conversationID + conversations(cached, 9, list.get(0))));
        cached.clearConversationUnreadMessageCount("alice", PEER, this::code);
        cached.setConversationNotificationStatus(DO_NOT_DISTURB, "alice", PEER, this::code);
        cached.clearConversationUnreadMessageCount("nobody", PEER, this::code);
        cached.deleteConversation("nobody", PEER, new ZIMConversationDeleteConfig(), this::code);
        bob = relogin(cached, "bob", "cache");
        assertEquals(1, new File(folder.getRoot(), "cache").list().length);
        assertEquals("carol1NOTIFY alice0DO_NOT_DISTURB", conversations(bob, 9, null));
        ZIMConversationDeleteConfig server = new ZIMConversationDeleteConfig();
        server.isAlsoDeleteServerConversation = true;
        bob.deleteConversation("carol", PEER, new ZIMConversationDeleteConfig(), this::code);
        bob.deleteConversation("alice", PEER, server, this::code);
        assertEquals("", conversations(bob, 9, null));
        assertEquals("carol1NOTIFY", conversations(relogin(bob, "bob", "other"), 9, null));
        ZIMMessageQueryConfig query = new ZIMMessageQueryConfig();
        query.count = 2;
        alice.queryHistoryMessage("bob", PEER, query, this::value);
        query.nextMessage = c;
        alice.queryHistoryMessage("bob", PEER, query, this::value);
        query.reverse = true;
        query.nextMessage = a;
        alice.queryHistoryMessage("bob", PEER, query, this::value);
        ZIMMessageDeleteConfig local = new ZIMMessageDeleteConfig(), everywhere = new ZIMMessageDeleteConfig();
        everywhere.isAlsoDeleteServerMessage = true;
        alice.deleteMessages(List.of(a), "bob", PEER, local, this::code);
        alice.deleteMessages(List.of(b), "bob", PEER, everywhere, this::code);
        query.nextMessage = null;
        alice.queryHistoryMessage("bob", PEER, query, (id, type, list, e) -> got.add(list.size()));
        alice = relogin(alice, "alice", "fresh");
        alice.queryHistoryMessage("bob", PEER, query, (id, type, list, e) -> got.add(list.size()));
        alice.deleteAllMessage("bob", PEER, local, this::code);
        alice = relogin(alice, "alice", "fresh2");
        alice.queryHistoryMessage("bob", PEER, query, (id, type, list, e) -> got.add(list.size()));
        alice.deleteAllMessage("bob", PEER, everywhere, this::code);
        relogin(alice, "alice", "fresh3").queryHistoryMessage("bob", PEER, query, (id, type, list, e) -> got.add(list.size()));
        assertEquals(List.of(ZIMMessageSentStatus.FAILED, SUCCESS, "carolalice3NOTIFY", SUCCESS, SUCCESS, CONVERSATION_NOT_EXIST, CONVERSATION_NOT_EXIST,
                SUCCESS, SUCCESS, SUCCESS, SUCCESS, List.of(b, c), List.of(a, b), List.of(b, c), SUCCESS, SUCCESS, 1, SUCCESS, 2, SUCCESS, SUCCESS, 2, SUCCESS, SUCCESS, 0),
                got.subList(7, got.size()));
    }

    @Test
    public void groupsMembersAttributesAndGroupMessages() {
        ZIM alice = login("alice"), bob = login("bob"), carol = login("carol");
        ZIMGroupInfo group = new ZIMGroupInfo();
        group.groupID = "g";
        ZIMGroupAdvancedConfig config = new ZIMGroupAdvancedConfig();
        config.groupNotice = "n";
        config.groupAttributes = new HashMap<>(Map.of("k", "v"));
        alice.createGroup(group, List.of("bob", "nobody"), config, (info, list, e) -> got.add(info.groupNotice + info.groupAttributes + list.size()));
        bob.createGroup(group, List.of(), this::code);
        carol.queryGroupInfo("g", this::value);
        carol.joinGroup("x", this::value);
        carol.joinGroup("g", this::code);
        carol.queryGroupList(this::value);
        ZIMGroupMemberQueryConfig page = new ZIMGroupMemberQueryConfig();
        page.count = 2;
        carol.queryGroupMemberList("g", page, (id, list, next, e) -> got.add(list.size() + "," + next));
        page.nextFlag = 2;
        carol.queryGroupMemberList("g", page, (id, list, next, e) -> got.add(list.size() + "," + next));
        carol.leaveGroup("g", this::code);
        bob.inviteUsersIntoGroup(List.of("carol", "bob", "nobody"), "g", (id, list, e) -> got.add(list.size()));
        bob.kickGroupMembers(List.of("carol"), "g", this::value);
        alice.kickGroupMembers(List.of("carol", "nobody"), "g", this::value);
        bob.updateGroupName("g", "name", this::code);
        bob.updateGroupNotice("g", "notice", this::code);
        bob.setGroupAttributes(new HashMap<>(Map.of("x", "y")), "g", this::code);
        bob.deleteGroupAttributes(List.of("k"), "g", this::code);
        bob.queryGroupAttributes(List.of("k", "x"), "g", this::value);
        bob.queryGroupAllAttributes("g", this::value);
        bob.queryGroupInfo("g", (info, e) -> got.add(info.baseInfo.groupName + info.groupNotice));
        bob.setGroupMemberRole(2, "g", "alice", this::value);
        alice.setGroupMemberRole(2, "g", "bob", this::value);
        bob.setGroupMemberNickname("g", "b", "bob", this::value);
        bob.setGroupMemberNickname("g", "a", "alice", this::value);
        alice.setGroupMemberNickname("g", "bb", "bob", this::value);
        alice.queryGroupMemberInfo("g", "bob", (id, member, e) -> got.add(member.memberRole + member.memberNickname));
        alice.queryGroupMemberInfo("g", "carol", this::value);
        alice.transferGroupOwner("g", "carol", this::code);
        alice.transferGroupOwner("g", "bob", this::code);
        alice.queryGroupMemberInfo("g", "alice", (id, member, e) -> got.add(member.memberRole));
        carol.sendGroupMessage(new ZIMTextMessage(), "g", new ZIMMessageSendConfig(), this::code);
        bob.sendGroupMessage(new ZIMTextMessage(), "g", new ZIMMessageSendConfig(), this::code);
        bob.logout();
        alice.sendGroupMessage(new ZIMTextMessage(), "g", new ZIMMessageSendConfig(), this::code);
        alice.dismissGroup("g", this::code);
        bob = login("bob");
        assertEquals("g1NOTIFY", conversations(bob, 9, null));
        bob.dismissGroup("g", this::code);
        bob.queryGroupInfo("g", this::value);
        assertEquals(List.of("n{k=v}2", GROUP_ALREADY_EXIST, NO_PERMISSION, GROUP_NOT_EXIST, SUCCESS, List.of(group), "2,2", "1,0", SUCCESS, 1,
                NO_PERMISSION, List.of("carol"), SUCCESS, SUCCESS, SUCCESS, SUCCESS, Map.of("x", "y"), Map.of("x", "y"), "namenotice",
                NO_PERMISSION, 2, "b", NO_PERMISSION, "bb", "2bb", USER_NOT_EXIST, USER_NOT_EXIST, SUCCESS, 3,
                NO_PERMISSION, "alice got g", SUCCESS, SUCCESS, NO_PERMISSION, SUCCESS, SUCCESS, GROUP_NOT_EXIST), got.subList(3, got.size()));
    }

    @Test
    public void callInvitations() {
        ZIM alice = login("alice"), bob = login("bob"), carol = login("carol");
        ZIMCallInviteConfig invite = new ZIMCallInviteConfig();
        invite.extendedData = "x";
        ZIMCallAcceptConfig accept = new ZIMCallAcceptConfig();
        accept.extendedData = "y";
        alice.callInvite(List.of("bob", "carol"), invite, this::value);
        String first = (String) got.get(5);
        bob.callAccept(first, accept, this::code);
        bob.callAccept(first, accept, this::code);
        carol.callCancel(List.of("carol"), first, new ZIMCallCancelConfig(), this::code);
        alice.callCancel(List.of("bob", "carol"), first, new ZIMCallCancelConfig(), this::code);
        carol.callReject(first, new ZIMCallRejectConfig(), this::code);
        invite.timeout = 5;
        alice.callInvite(List.of("bob", "carol"), invite, this::value);
        String second = (String) got.get(got.size() - 1);
        bob.callReject(second, new ZIMCallRejectConfig(), this::code);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        carol.callAccept(second, accept, this::code);
        carol.callAccept("unknown", accept, this::code);
        assertEquals(List.of("bob invited by alice0x", "carol invited by alice0x", first, "bob accepted y", SUCCESS, CALL_NOT_EXIST, NO_PERMISSION,
                "carol cancelled by alice", SUCCESS, CALL_NOT_EXIST, "bob invited by alice5x", "carol invited by alice5x", second,
                "bob rejected null", SUCCESS, CALL_NOT_EXIST, CALL_NOT_EXIST), got.subList(3, got.size()));
    }
}
