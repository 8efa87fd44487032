/*
 * Runs every ZIM request against the ZIMServer obtained for appID, so the instances of different
 * users see one set of users, sessions, rooms, groups, calls and stored message copies. Each
 * public request goes through answer, serve or query. The request body checks its preconditions
 * with require, a failed check throws Refusal, and the callback then receives a ZIMError holding
 * SUCCESS or that code, synchronously, before the method returns. login must come first: it sets
 * userID, registers the session and loads the local message and conversation store from the cache
 * file, which logout writes back.
 */
package im.zego.zim.internal;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;

import im.zego.zim.ZIM;
import im.zego.zim.callback.*;
import im.zego.zim.entity.*;
import im.zego.zim.enums.*;
import im.zego.zim.internal.ZIMServer.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.function.*;
import java.util.stream.*;

import static im.zego.zim.enums.ZIMConversationType.*;
import static im.zego.zim.enums.ZIMErrorCode.*;

/**
 * The SDK behind ZIM: each request reads and changes the server's state, answers its callback at
 * once and pushes to the other users' instances.
 */
public class ZIMImpl extends ZIM {
    /**
     * Shared by every instance and read at each file access, so setLogConfig affects the later log
     * writes of all instances.
     */
    private static ZIMLogConfig logConfig = new ZIMLogConfig();
    /**
     * Read by cacheFile at login and logout, so a change applies to the next cache read or write.
     */
    private static ZIMCacheConfig cacheConfig = new ZIMCacheConfig();

    private final long appID;
    private final Application application;
    private final ZIMServer server;
    /**
     * An empty handler, so pushes from other sessions have a target before setEventHandler is
     * called.
     */
    private ZIMEventHandler handler = new ZIMEventHandler() {};
    /**
     * userID is null while logged out; serve then refuses with NOT_LOGGED_IN, and logout returns
     * early.
     */
    private String userID, token;
    /**
     * Local message store keyed by key(conversationID, type); each list holds messages in the
     * order enter added them. It stays null until login loads it.
     */
    private HashMap<String, ArrayList<ZIMMessage>> messages;
    /**
     * Conversation summaries under the same keys as messages, kept current by enter.
     */
    private HashMap<String, ZIMConversation> conversations;

    private ZIMImpl(long appID, Application application) {
        this.appID = appID;
        this.application = application;
        // Every request reads and changes this server object; pushes reach other users' instances
        // through its sessions map.
        server = ZIMServer.get(appID);
    }

    public static String getVersion() {
        return "1.0.0";
    }

    /**
     * Each call builds a new instance; nothing is registered on the server until login.
     */
    public static ZIM createZIM(long appID, Application application) {
        return new ZIMImpl(appID, application);
    }

    public static void setLogConfig(ZIMLogConfig config) {
        logConfig = config;
    }

    public static void setCacheConfig(ZIMCacheConfig config) {
        cacheConfig = config;
    }

    /**
     * Only logs out, so an instance that never logged in does nothing here.
     */
    public void destroy() {
        logout();
    }

    public void setEventHandler(ZIMEventHandler eventHandler) {
        handler = eventHandler;
    }

    public void login(ZIMUserInfo userInfo, String token, ZIMLoggedInCallback callback) {
        // Goes through answer rather than serve, because serve's NOT_LOGGED_IN check would refuse
        // every first login.
        answer(callback::onLoggedIn, () -> {
            // Both checks run before any state changes, so a refused login leaves the previous
            // user and store untouched.
            require(!TextUtils.isEmpty(userInfo.userID), PARAM_INVALID);
            require(!TextUtils.isEmpty(token), TOKEN_INVALID);
            userID = userInfo.userID;
            this.token = token;
            server.users.put(userID, userInfo);
            // Registering the session lets other users' sends and call requests push straight to
            // this instance.
            server.sessions.put(userID, this);
            // cacheFile builds the file name from userID, so it must be called after userID is set
            // above.
            File cache = cacheFile();
            // The cache holds the two maps in the order logout wrote them, messages first and
            // conversations second; without a cache file both maps start empty.
            Object[] cached = cache.exists() ? object(read(cache)) : new Object[] {new HashMap<>(), new HashMap<>()};
            messages = (HashMap<String, ArrayList<ZIMMessage>>) cached[0];
            conversations = (HashMap<String, ZIMConversation>) cached[1];
            // Largest messageID already stored locally, or 0 when the store is empty; for example,
            // cached IDs 3, 7 and 5 give 7.
            long newest = messages.values().stream().flatMap(List::stream).mapToLong(m -> m.messageID).max().orElse(0);
            // Only server copies with a messageID above that value are entered. With newest at 7,
            // copies 6 and 7 are skipped and 9 is entered, raising the unread count if it is a
            // received message. Each copy is duplicated so that the server's list is not shared.
            for (ZIMMessage message : copies(userID)) if (message.messageID > newest) enter(copy(message));
            log("login " + userID);
        });
    }

    public void uploadLog(ZIMLogUploadedCallback callback) {
        // serve requires login, so the log is stored in server.logs under the current userID; a
        // missing log file is refused with FAILED.
        serve(callback::onLogUploaded, () -> {
            File file = logFile();
            require(file.exists(), FAILED);
            server.logs.put(userID, read(file));
        });
    }

    public void logout() {
        if (userID == null) return;
        // leave acts only on rooms that contain this user, and it stamps their gone time.
        server.rooms.values().forEach(this::leave);
        // The two-argument remove drops the entry only while it still maps to this instance, so a
        // later login of the same user on another instance stays registered.
        server.sessions.remove(userID, this);
        // The cache is written before userID is cleared, because cacheFile builds the file name
        // from it; the array order matches what login reads.
        io(() -> Files.write(cacheFile().toPath(), bytes(new Object[] {messages, conversations})));
        log("logout " + userID);
        userID = null;
    }

    public void renewToken(String token, ZIMTokenRenewedCallback callback) {
        // The answer carries the token as passed, even when the request was refused.
        serve(e -> callback.onTokenRenewed(token, e), () -> {
            require(!TextUtils.isEmpty(token), TOKEN_INVALID);
            this.token = token;
        });
    }

    public void queryUsersInfo(List<String> userIDs, ZIMUsersInfoQueriedCallback callback) {
        // IDs with no login record are dropped, so the answer can be shorter than userIDs.
        query(callback::onUsersInfoQueried, () -> list(userIDs.stream().filter(server.users::containsKey).map(server.users::get)));
    }

    public void queryConversationList(ZIMConversationQueryConfig config, ZIMConversationListQueriedCallback callback) {
        ZIMConversation next = config.nextConversation;
        // Sorted newest first by orderKey; with next set, only strictly older conversations pass.
        // For example, keys 9, 7, 4 and 2 with next at 7 and count 2 give 4 and 2.
        query(callback::onConversationListQueried, () -> list(conversations.values().stream()
                .sorted((a, b) -> Long.compare(b.orderKey, a.orderKey))
                .filter(c -> next == null || c.orderKey < next.orderKey).limit(config.count)));
    }

    public void deleteConversation(String conversationID, ZIMConversationType conversationType, ZIMConversationDeleteConfig config, ZIMConversationDeletedCallback callback) {
        serve(e -> callback.onConversationDeleted(conversationID, conversationType, e), () -> {
            // conversation refuses with CONVERSATION_NOT_EXIST before anything is removed, so a
            // missing conversation keeps its messages.
            conversations.values().remove(conversation(conversationID, conversationType));
            // Removes every local message of the conversation, and also this user's server copies
            // when the config asks for it.
            removeMessages(key(conversationID, conversationType), m -> true, config.isAlsoDeleteServerConversation);
        });
    }

    public void clearConversationUnreadMessageCount(String conversationID, ZIMConversationType conversationType, ZIMConversationUnreadMessageCountClearedCallback callback) {
        // Refuses with CONVERSATION_NOT_EXIST for a conversation that has never held a message,
        // since only enter creates conversations.
        serve(e -> callback.onConversationUnreadMessageCountCleared(conversationID, conversationType, e),
                () -> conversation(conversationID, conversationType).unreadMessageCount = 0);
    }

    public void setConversationNotificationStatus(ZIMConversationNotificationStatus status, String conversationID, ZIMConversationType conversationType, ZIMConversationNotificationStatusSetCallback callback) {
        serve(e -> callback.onConversationNotificationStatusSet(conversationID, conversationType, e),
                () -> conversation(conversationID, conversationType).notificationStatus = status);
    }

    public void sendPeerMessage(ZIMMessage message, String toUserID, ZIMMessageSendConfig config, ZIMMessageSentCallback callback) {
        send(message, toUserID, PEER, callback);
    }

    public void sendRoomMessage(ZIMMessage message, String roomID, ZIMMessageSendConfig config, ZIMMessageSentCallback callback) {
        send(message, roomID, ROOM, callback);
    }

    public void sendGroupMessage(ZIMMessage message, String groupID, ZIMMessageSendConfig config, ZIMMessageSentCallback callback) {
        send(message, groupID, GROUP, callback);
    }

    public void queryHistoryMessage(String conversationID, ZIMConversationType conversationType, ZIMMessageQueryConfig config, ZIMMessageQueriedCallback callback) {
        query((list, e) -> callback.onMessageQueried(conversationID, conversationType, list, e), () -> {
            // A conversation with no messages yields an empty list instead of a refusal.
            ArrayList<ZIMMessage> all = messages.getOrDefault(key(conversationID, conversationType), new ArrayList<>());
            ZIMMessage next = config.nextMessage;
            // before counts the messages older than next, which is next's index when the list is
            // ordered by orderKey.
            int before = next == null ? all.size() : (int) all.stream().filter(m -> m.orderKey < next.orderKey).count();
            // after counts the messages not newer than next, which is the index just past next in
            // such a list.
            int after = next == null ? 0 : (int) all.stream().filter(m -> m.orderKey <= next.orderKey).count();
            // Example with orderKeys 1 to 5, count 2 and next at 4: before is 3, so the default
            // returns 2 and 3, while reverse gets after 4 and returns only 5. With no next, the
            // default returns 4 and 5 and reverse returns 1 and 2.
            return new ArrayList<>(config.reverse ? all.subList(after, Math.min(all.size(), after + config.count))
                    : all.subList(Math.max(0, before - config.count), before));
        });
    }

    public void deleteMessages(List<ZIMMessage> messages, String conversationID, ZIMConversationType conversationType, ZIMMessageDeleteConfig config, ZIMMessageDeletedCallback callback) {
        // IDs are collected up front, so matching goes by messageID and not by the identity of the
        // passed objects.
        List<Long> messageIDs = list(messages.stream().map(m -> m.messageID));
        serve(e -> callback.onMessageDeleted(conversationID, conversationType, e), () -> removeMessages(
                key(conversationID, conversationType), m -> messageIDs.contains(m.messageID), config.isAlsoDeleteServerMessage));
    }

    public void deleteAllMessage(String conversationID, ZIMConversationType conversationType, ZIMMessageDeleteConfig config, ZIMMessageDeletedCallback callback) {
        serve(e -> callback.onMessageDeleted(conversationID, conversationType, e),
                () -> removeMessages(key(conversationID, conversationType), m -> true, config.isAlsoDeleteServerMessage));
    }

    public void createRoom(ZIMRoomInfo roomInfo, ZIMRoomCreatedCallback callback) {
        createRoom(roomInfo, new ZIMRoomAdvancedConfig(), callback);
    }

    public void createRoom(ZIMRoomInfo roomInfo, ZIMRoomAdvancedConfig config, ZIMRoomCreatedCallback callback) {
        query(callback::onRoomCreated, () -> {
            // room first prunes empty rooms whose gone time has passed, so the ID of such a room
            // can be created again.
            require(room(roomInfo.roomID) == null, ROOM_ALREADY_EXIST);
            Room room = new Room();
            room.info = roomInfo;
            // Delay in seconds, which leave multiplies into milliseconds.
            room.delay = config.roomDestroyDelayTime;
            // Copied so that later changes to the config map do not reach the room.
            room.attributes = config.roomAttributes == null ? new HashMap<>() : new HashMap<>(config.roomAttributes);
            room.members.add(userID);
            server.rooms.put(roomInfo.roomID, room);
            // Answers with the caller's own roomInfo object, which joinRoom later hands to others
            // as room.info.
            return roomInfo;
        });
    }

    public void joinRoom(String roomID, ZIMRoomJoinedCallback callback) {
        query(callback::onRoomJoined, () -> {
            Room room = room(roomID);
            // Only joinRoom reports ROOM_NOT_EXIST; the other room requests go through myRoom and
            // report NO_PERMISSION for a missing room.
            require(room != null, ROOM_NOT_EXIST);
            room.members.add(userID);
            return room.info;
        });
    }

    public void leaveRoom(String roomID, ZIMRoomLeftCallback callback) {
        // myRoom refuses with NO_PERMISSION unless the caller is a member, so leave runs only for
        // a room the caller is in.
        serve(e -> callback.onRoomLeft(roomID, e), () -> leave(myRoom(roomID)));
    }

    public void queryRoomMemberList(String roomID, ZIMRoomMemberQueryConfig config, ZIMRoomMemberQueriedCallback callback) {
        // next stays 0 when the page reaches the end of the list, and the callback then gets an
        // empty flag.
        int[] next = {0};
        // The flag is the next start index as text. For example, 5 members with an empty flag and
        // count 2 give members 0 and 1 with flag 2; a later flag 4 gives member 4 with an empty
        // flag.
        query((list, e) -> callback.onRoomMemberQueried(roomID, list, next[0] > 0 ? "" + next[0] : "", e), () -> page(list(myRoom(roomID).members.stream()
                .map(server.users::get)), TextUtils.isEmpty(config.nextFlag) ? 0 : Integer.parseInt(config.nextFlag), config.count, next));
    }

    public void queryRoomOnlineMemberCount(String roomID, ZIMRoomOnlineMemberCountQueriedCallback callback) {
        int[] count = {0};
        // The count lives in an array because the lambda cannot assign a local variable; it stays
        // 0 on refusal.
        serve(e -> callback.onRoomOnlineMemberCountQueried(roomID, count[0], e), () -> count[0] = myRoom(roomID).members.size());
    }

    public void setRoomAttributes(HashMap<String, String> roomAttributes, String roomID, ZIMRoomAttributesSetConfig config, ZIMRoomAttributesOperatedCallback callback) {
        throw new UnsupportedOperationException();
    }

    public void deleteRoomAttributes(List<String> attributeKeys, String roomID, ZIMRoomAttributesDeleteConfig config, ZIMRoomAttributesOperatedCallback callback) {
        throw new UnsupportedOperationException();
    }

    public void beginRoomAttributesBatchOperation(String roomID, ZIMRoomAttributesBatchOperationConfig config) {
        throw new UnsupportedOperationException();
    }

    public void endRoomAttributesBatchOperation(String roomID, ZIMRoomAttributesBatchOperatedCallback callback) {
        throw new UnsupportedOperationException();
    }

    public void queryRoomAllAttributes(String roomID, ZIMRoomAttributesQueriedCallback callback) {
        // Answers with a copy of the room's attribute map, so the caller cannot change the room
        // through it.
        query((attributes, e) -> callback.onRoomAttributesQueried(roomID, attributes, e), () -> new HashMap<>(myRoom(roomID).attributes));
    }

    public void createGroup(ZIMGroupInfo groupInfo, List<String> userIDs, ZIMGroupCreatedCallback callback) {
        createGroup(groupInfo, userIDs, new ZIMGroupAdvancedConfig(), callback);
    }

    public void createGroup(ZIMGroupInfo groupInfo, List<String> userIDs, ZIMGroupAdvancedConfig groupAdvancedConfig, ZIMGroupCreatedCallback callback) {
        // group is null when the request was refused, so both results are null in that case.
        query((group, e) -> callback.onGroupCreated(group == null ? null : group.info,
                group == null ? null : new ArrayList<>(group.members.values()), e), () -> {
            require(!server.groups.containsKey(groupInfo.groupID), GROUP_ALREADY_EXIST);
            Group group = new Group();
            group.info.baseInfo = groupInfo;
            group.info.groupNotice = groupAdvancedConfig.groupNotice;
            group.info.groupAttributes = groupAdvancedConfig.groupAttributes == null ? new HashMap<>() : new HashMap<>(groupAdvancedConfig.groupAttributes);
            // The creator is added first with role 1, so putIfAbsent keeps the creator as owner
            // even if their ID also appears in userIDs.
            addMember(group, userID, 1);
            // IDs without a login record are skipped, and addMember keeps each duplicate only
            // once.
            for (String id : userIDs) if (server.users.containsKey(id)) addMember(group, id, 3);
            server.groups.put(groupInfo.groupID, group);
            return group;
        });
    }

    public void dismissGroup(String groupID, ZIMGroupDismissedCallback callback) {
        serve(e -> callback.onGroupDismissed(groupID, e), () -> {
            // owned refuses with GROUP_NOT_EXIST or NO_PERMISSION unless the caller is the owner,
            // with role 1.
            owned(groupID);
            server.groups.remove(groupID);
        });
    }

    public void joinGroup(String groupID, ZIMGroupJoinedCallback callback) {
        query(callback::onGroupJoined, () -> {
            Group group = group(groupID);
            // addMember's false for an existing member is ignored, so a repeated join succeeds and
            // keeps the member's old role and nickname.
            addMember(group, userID, 3);
            return group.info;
        });
    }

    public void leaveGroup(String groupID, ZIMGroupLeftCallback callback) {
        serve(e -> callback.onGroupLeft(groupID, e), () -> myGroup(groupID).members.remove(userID));
    }

    public void inviteUsersIntoGroup(List<String> userIDs, String groupID, ZIMGroupUsersInvitedCallback callback) {
        query((invited, e) -> callback.onGroupUsersInvited(groupID, invited, e), () -> {
            Group group = myGroup(groupID);
            ArrayList<ZIMGroupMemberInfo> invited = new ArrayList<>();
            // Only IDs with a login record that were not already members are added and reported.
            for (String id : userIDs) if (server.users.containsKey(id) && addMember(group, id, 3)) invited.add(group.members.get(id));
            return invited;
        });
    }

    public void kickGroupMembers(List<String> userIDs, String groupID, ZIMGroupMemberKickedCallback callback) {
        query((kicked, e) -> callback.onGroupMemberKicked(groupID, kicked, e), () -> {
            Group group = owned(groupID);
            // remove returns null for non-members, so only the IDs actually removed are reported.
            return list(userIDs.stream().filter(id -> group.members.remove(id) != null));
        });
    }

    public void transferGroupOwner(String groupID, String toUserID, ZIMGroupOwnerTransferredCallback callback) {
        serve(e -> callback.onGroupOwnerTransferred(groupID, toUserID, e), () -> {
            Group group = owned(groupID);
            // member refuses with USER_NOT_EXIST when the target is not in the group, before any
            // role changes.
            ZIMGroupMemberInfo to = member(group, toUserID);
            // The owner is demoted before the target is promoted; if toUserID is the caller, the
            // next line sets role 1 back and ownership is unchanged.
            group.members.get(userID).memberRole = 3;
            to.memberRole = 1;
        });
    }

    public void updateGroupName(String groupID, String groupName, ZIMGroupNameUpdatedCallback callback) {
        serve(e -> callback.onGroupNameUpdated(groupID, groupName, e), () -> myGroup(groupID).info.baseInfo.groupName = groupName);
    }

    public void updateGroupNotice(String groupID, String groupNotice, ZIMGroupNoticeUpdatedCallback callback) {
        serve(e -> callback.onGroupNoticeUpdated(groupID, groupNotice, e), () -> myGroup(groupID).info.groupNotice = groupNotice);
    }

    public void queryGroupInfo(String groupID, ZIMGroupInfoQueriedCallback callback) {
        query(callback::onGroupInfoQueried, () -> myGroup(groupID).info);
    }

    public void setGroupAttributes(HashMap<String, String> groupAttributes, String groupID, ZIMGroupAttributesOperatedCallback callback) {
        // putAll overwrites existing keys and adds new ones.
        serve(e -> callback.onGroupAttributesOperated(groupID, e), () -> myGroup(groupID).info.groupAttributes.putAll(groupAttributes));
    }

    public void deleteGroupAttributes(List<String> attributeKeys, String groupID, ZIMGroupAttributesOperatedCallback callback) {
        // Keys that are not present are ignored.
        serve(e -> callback.onGroupAttributesOperated(groupID, e), () -> myGroup(groupID).info.groupAttributes.keySet().removeAll(attributeKeys));
    }

    public void queryGroupAttributes(List<String> attributeKeys, String groupID, ZIMGroupAttributesQueriedCallback callback) {
        query((attributes, e) -> callback.onGroupAttributesQueried(groupID, attributes, e), () -> {
            // Copied before retainAll so the group's own map keeps every key; requested keys that
            // are absent simply do not appear in the answer.
            HashMap<String, String> attributes = new HashMap<>(myGroup(groupID).info.groupAttributes);
            attributes.keySet().retainAll(attributeKeys);
            return attributes;
        });
    }

    public void queryGroupAllAttributes(String groupID, ZIMGroupAttributesQueriedCallback callback) {
        query((attributes, e) -> callback.onGroupAttributesQueried(groupID, attributes, e), () -> new HashMap<>(myGroup(groupID).info.groupAttributes));
    }

    public void setGroupMemberRole(int role, String groupID, String forUserID, ZIMGroupMemberRoleUpdatedCallback callback) {
        // Only the owner may set roles, and the role is stored as given.
        serve(e -> callback.onGroupMemberRoleUpdated(groupID, forUserID, role, e), () -> member(owned(groupID), forUserID).memberRole = role);
    }

    public void setGroupMemberNickname(String groupID, String nickname, String forUserID, ZIMGroupMemberNicknameUpdatedCallback callback) {
        // Changing one's own nickname needs membership only; changing someone else's nickname
        // needs ownership.
        serve(e -> callback.onGroupMemberNicknameUpdated(groupID, forUserID, nickname, e),
                () -> member(forUserID.equals(userID) ? myGroup(groupID) : owned(groupID), forUserID).memberNickname = nickname);
    }

    public void queryGroupMemberInfo(String groupID, String forUserID, ZIMGroupMemberInfoQueriedCallback callback) {
        // Any member may query any other member, and the answer is the stored member object, not a
        // copy.
        query((member, e) -> callback.onGroupMemberInfoQueried(groupID, member, e), () -> member(myGroup(groupID), forUserID));
    }

    public void queryGroupList(ZIMGroupListQueriedCallback callback) {
        // Lists the base info of every group that has the caller as a member.
        query(callback::onGroupListQueried, () -> list(server.groups.values().stream()
                .filter(group -> group.members.containsKey(userID)).map(group -> group.info.baseInfo)));
    }

    public void queryGroupMemberList(String groupID, ZIMGroupMemberQueryConfig config, ZIMGroupMemberListQueriedCallback callback) {
        int[] next = {0};
        // Here nextFlag is already an int start index, and 0 in the answer means there are no more
        // pages.
        query((list, e) -> callback.onGroupMemberListQueried(groupID, list, next[0], e),
                () -> page(new ArrayList<>(myGroup(groupID).members.values()), config.nextFlag, config.count, next));
    }

    public void callInvite(List<String> invitees, ZIMCallInviteConfig config, ZIMCallInvitationSentCallback callback) {
        query(callback::onCallInvitationSent, () -> {
            // The call ID is the server's next ID, as text.
            String callID = String.valueOf(server.nextID());
            Call call = new Call();
            call.inviter = userID;
            // timeout is in seconds: 30 sets the deadline 30000 ms after now, and 0 or less means
            // no deadline.
            call.deadline = config.timeout > 0 ? SystemClock.elapsedRealtime() + config.timeout * 1000L : 0;
            // Every invitee is marked waiting, online or not; others then skips offline invitees
            // and the inviter itself when pushing.
            call.waiting.addAll(invitees);
            server.calls.put(callID, call);
            others(invitees, session -> session.handler.onCallInvitationReceived(session, callID, userID, config.timeout, config.extendedData));
            return callID;
        });
    }

    public void callCancel(List<String> invitees, String callID, ZIMCallCancelConfig config, ZIMCallCancelSentCallback callback) {
        serve(e -> callback.onCallCancelSent(callID, e), () -> {
            // With false, the caller needs only a live call and does not have to be waiting on it.
            Call call = call(callID, false);
            // Only the inviter may cancel a call.
            require(call.inviter.equals(userID), NO_PERMISSION);
            // remove serves as the filter, so only invitees still waiting are notified, and they
            // leave the waiting set.
            others(list(invitees.stream().filter(call.waiting::remove)),
                    session -> session.handler.onCallInvitationCancelled(session, callID, userID, config.extendedData));
        });
    }

    public void callAccept(String callID, ZIMCallAcceptConfig config, ZIMCallAcceptanceSentCallback callback) {
        // call with true removes the caller from waiting and refuses unless the caller was
        // waiting; the inviter is notified if online.
        serve(e -> callback.onCallAcceptanceSent(callID, e), () -> others(List.of(call(callID, true).inviter),
                session -> session.handler.onCallInvitationAccepted(session, callID, userID, config.extendedData)));
    }

    public void callReject(String callID, ZIMCallRejectConfig config, ZIMCallRejectionSentCallback callback) {
        // Follows the same path as accept; once the last invitee has answered, waiting is empty
        // and the call is treated as gone.
        serve(e -> callback.onCallRejectionSent(callID, e), () -> others(List.of(call(callID, true).inviter),
                session -> session.handler.onCallInvitationRejected(session, callID, userID, config.extendedData)));
    }

    private void send(ZIMMessage message, String toID, ZIMConversationType type, ZIMMessageSentCallback callback) {
        // A refusal from any check below marks the message FAILED before the callback sees it.
        serve(e -> {
            if (e.code != SUCCESS) message.sentStatus = ZIMMessageSentStatus.FAILED;
            callback.onMessageSent(message, e);
        }, () -> {
            // These fields are stamped before the checks, so a refused message still carries them
            // along with its new messageID.
            message.conversationID = toID;
            message.conversationType = type;
            message.senderUserID = userID;
            message.direction = ZIMMessageDirection.SEND;
            message.timestamp = System.currentTimeMillis();
            // messageID and orderKey take the same server value, which the history queries and the
            // login catch-up compare.
            message.messageID = message.orderKey = server.nextID();
            // A peer must have logged in at least once; for rooms and groups, myRoom and myGroup
            // instead require the sender to be a member.
            require(type != PEER || server.users.containsKey(toID), USER_NOT_EXIST);
            // A peer message goes to the one ID; room and group messages go to every current
            // member, the sender included.
            Collection<String> to = type == PEER ? List.of(toID) : type == ROOM ? myRoom(toID).members : myGroup(toID).members.keySet();
            message.sentStatus = ZIMMessageSentStatus.SUCCESS;
            // The caller's own object is stored locally, while the server keeps a serialized copy
            // for the sender's next login.
            enter(message);
            copies(userID).add(copy(message));
            // Each other recipient gets a stored received copy for a later login, whether online
            // or not.
            for (String id : to) if (!id.equals(userID)) copies(id).add(received(message));
            // Online recipients also get a fresh copy entered at once; at their next login the
            // stored copy is skipped only if its messageID is not above their newest cached one.
            others(to, session -> {
                ZIMMessage received = received(message);
                session.enter(received);
                // The peer event names the sender; room and group events name the room or group
                // ID.
                if (type == PEER) session.handler.onReceivePeerMessage(session, received, userID);
                else if (type == ROOM) session.handler.onReceiveRoomMessage(session, received, toID);
                else session.handler.onReceiveGroupMessage(session, received, toID);
            });
        });
    }

    private ZIMMessage received(ZIMMessage message) {
        // Copied first so the sender's message keeps its SEND direction.
        ZIMMessage copy = copy(message);
        copy.direction = ZIMMessageDirection.RECEIVE;
        // This runs on the sender's instance, so for a peer message conversationID becomes the
        // sender's ID, which is the conversation key on the receiving side.
        if (copy.conversationType == PEER) copy.conversationID = userID;
        return copy;
    }

    private void enter(ZIMMessage message) {
        // A conversation is created on its first message, starting at NOTIFY with 0 unread.
        String key = key(message.conversationID, message.conversationType);
        messages.computeIfAbsent(key, k -> new ArrayList<>()).add(message);
        ZIMConversation conversation = conversations.computeIfAbsent(key, k -> new ZIMConversation());
        conversation.conversationID = message.conversationID;
        conversation.type = message.conversationType;
        conversation.lastMessage = message;
        // lastMessage and orderKey always follow the message entered most recently.
        conversation.orderKey = message.orderKey;
        // Only received messages count as unread.
        if (message.direction == ZIMMessageDirection.RECEIVE) conversation.unreadMessageCount++;
    }

    private void removeMessages(String key, Predicate<ZIMMessage> which, boolean alsoServer) {
        // A missing conversation makes this a no-op; the conversation summary is left as it is,
        // lastMessage included.
        messages.getOrDefault(key, new ArrayList<>()).removeIf(which);
        // Server copies left in place can be entered again at login when their messageID is above
        // the newest one still cached, so alsoServer also removes this user's matching copies.
        if (alsoServer) copies(userID).removeIf(m -> key(m.conversationID, m.conversationType).equals(key) && which.test(m));
    }

    private ArrayList<ZIMMessage> copies(String id) {
        // This user's list of stored copies on the server, created empty on first use.
        return server.messages.computeIfAbsent(id, k -> new ArrayList<>());
    }

    private static String key(String conversationID, ZIMConversationType type) {
        // Joins the enum name, a colon and the ID: key("g1", GROUP) gives GROUP:g1, so a peer and
        // a group with the same ID stay apart.
        return type + ":" + conversationID;
    }

    private ZIMConversation conversation(String conversationID, ZIMConversationType type) {
        ZIMConversation conversation = conversations.get(key(conversationID, type));
        require(conversation != null, CONVERSATION_NOT_EXIST);
        return conversation;
    }

    private Room room(String roomID) {
        // Every lookup first drops rooms that have no members and whose gone time has passed.
        server.rooms.values().removeIf(room -> room.members.isEmpty() && SystemClock.elapsedRealtime() >= room.gone);
        return server.rooms.get(roomID);
    }

    private Room myRoom(String roomID) {
        Room room = room(roomID);
        // A missing room and a non-member both refuse with NO_PERMISSION.
        require(room != null && room.members.contains(userID), NO_PERMISSION);
        return room;
    }

    private void leave(Room room) {
        // Stamps gone only when this user was a member; for example, delay 60 sets it 60000 ms
        // ahead, after which room drops the room once it is empty.
        if (room.members.remove(userID)) room.gone = SystemClock.elapsedRealtime() + room.delay * 1000L;
    }

    private static <T> ArrayList<T> page(List<T> all, int from, int count, int[] next) {
        // to is clamped to the list size, and next[0] is set only when members remain after this
        // page.
        int to = Math.min(all.size(), from + count);
        if (to < all.size()) next[0] = to;
        // subList is a view, so it is copied to keep the answer independent of all.
        return new ArrayList<>(all.subList(from, to));
    }

    private Group group(String groupID) {
        Group group = server.groups.get(groupID);
        require(group != null, GROUP_NOT_EXIST);
        return group;
    }

    private Group myGroup(String groupID) {
        Group group = group(groupID);
        require(group.members.containsKey(userID), NO_PERMISSION);
        return group;
    }

    private Group owned(String groupID) {
        Group group = myGroup(groupID);
        // Role 1 marks the owner.
        require(group.members.get(userID).memberRole == 1, NO_PERMISSION);
        return group;
    }

    private ZIMGroupMemberInfo member(Group group, String id) {
        ZIMGroupMemberInfo member = group.members.get(id);
        require(member != null, USER_NOT_EXIST);
        return member;
    }

    private boolean addMember(Group group, String id, int role) {
        ZIMGroupMemberInfo member = new ZIMGroupMemberInfo();
        member.userID = id;
        // server.users must hold id; the callers check containsKey first or pass the logged-in
        // user.
        member.userName = server.users.get(id).userName;
        member.memberRole = role;
        // putIfAbsent leaves an existing member as it is and makes this return false.
        return group.members.putIfAbsent(id, member) == null;
    }

    private Call call(String callID, boolean reply) {
        Call call = server.calls.get(callID);
        // The call must exist, must still have someone waiting and, when it has a deadline, must
        // not be past it; otherwise the request is refused with CALL_NOT_EXIST.
        require(call != null && !call.waiting.isEmpty()
                && (call.deadline == 0 || SystemClock.elapsedRealtime() < call.deadline), CALL_NOT_EXIST);
        // For a reply the caller must be waiting, and the check itself removes the caller from
        // waiting.
        require(!reply || call.waiting.remove(userID), CALL_NOT_EXIST);
        return call;
    }

    private void others(Collection<String> userIDs, Consumer<ZIMImpl> push) {
        // Iterates over a snapshot, so a push that changes the given collection does not disturb
        // the loop.
        for (String id : new ArrayList<>(userIDs)) {
            ZIMImpl session = server.sessions.get(id);
            // Offline users and the caller itself are skipped.
            if (session != null && !id.equals(userID)) push.accept(session);
        }
    }

    private File file(String dir, String name) {
        // A null folder falls back to the app's files dir, and the parent folders are created as
        // needed.
        File file = new File(dir != null ? dir : application.getFilesDir().getPath(), name);
        file.getParentFile().mkdirs();
        return file;
    }

    private File cacheFile() {
        // One cache file per appID and user, so different users on the same device keep separate
        // stores.
        return file(cacheConfig.cachePath, "zim_" + appID + "_" + userID + ".cache");
    }

    private File logFile() {
        return file(logConfig.logPath, "zim.log");
    }

    private void log(String text) {
        File file = logFile();
        byte[] line = (new Date() + " " + text + "\n").getBytes();
        // Appends unless a positive logSize would be exceeded; for example, logSize 100, a 95-byte
        // file and a 10-byte line truncate the file so it starts over with this line.
        boolean append = logConfig.logSize <= 0 || file.length() + line.length <= logConfig.logSize;
        io(() -> Files.write(file.toPath(), line, StandardOpenOption.CREATE,
                append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING));
    }

    /** What crosses to another user is a serialized copy, as a network makes. */
    private static <T> T copy(T value) {
        // The round trip needs the value and everything it holds to be Serializable; otherwise the
        // failure surfaces as an IllegalStateException from io.
        return object(bytes(value));
    }

    private static byte[] bytes(Object value) {
        return io(() -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // try-with-resources closes the stream, which flushes it before the bytes are taken.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(value);
            }
            return bytes.toByteArray();
        });
    }

    private static <T> T object(byte[] bytes) {
        // Unchecked cast: the caller gets whatever type was written.
        return io(() -> (T) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject());
    }

    private static byte[] read(File file) {
        return io(() -> Files.readAllBytes(file.toPath()));
    }

    private static <T> T io(Callable<T> action) {
        try {
            return action.call();
        } catch (Exception e) {
            // Any failure leaves as an IllegalStateException, which answer does not catch, so the
            // callback is then not called.
            throw new IllegalStateException(e);
        }
    }

    private static <T> ArrayList<T> list(Stream<T> stream) {
        // Collects into an ArrayList because the callbacks take ArrayList.
        return stream.collect(Collectors.toCollection(ArrayList::new));
    }

    private static void require(boolean condition, ZIMErrorCode code) {
        // The thrown Refusal unwinds to answer, which turns its code into the callback's ZIMError.
        if (!condition) throw new Refusal(code);
    }

    /** Answers SUCCESS, or the code the request was refused with. */
    private void answer(Consumer<ZIMError> answer, Runnable request) {
        // A new ZIMError already reads SUCCESS, so only a Refusal changes it.
        ZIMError error = new ZIMError();
        try {
            request.run();
        } catch (Refusal refusal) {
            error.code = refusal.code;
            log("error " + refusal.code);
        }
        // Called once per request, after the body has finished or been refused.
        answer.accept(error);
    }

    private void serve(Consumer<ZIMError> answer, Runnable request) {
        answer(answer, () -> {
            // Runs before the body, so no request changes any state while logged out.
            require(userID != null, NOT_LOGGED_IN);
            request.run();
        });
    }

    /** As serve, with a result: null when refused. */
    private <T> void query(BiConsumer<T, ZIMError> answer, Supplier<T> request) {
        // A one-slot array carries the result out of the lambda; it stays null when the request is
        // refused.
        Object[] result = new Object[1];
        serve(e -> answer.accept((T) result[0], e), () -> result[0] = request.get());
    }

    /**
     * Unchecked, so require can throw it from any lambda without declaring it.
     */
    private static class Refusal extends RuntimeException {
        final ZIMErrorCode code;

        Refusal(ZIMErrorCode code) {
            this.code = code;
        }
    }

}
