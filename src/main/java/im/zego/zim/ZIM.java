package im.zego.zim;

import android.app.Application;

import im.zego.zim.callback.ZIMCallAcceptanceSentCallback;
import im.zego.zim.callback.ZIMCallCancelSentCallback;
import im.zego.zim.callback.ZIMCallInvitationSentCallback;
import im.zego.zim.callback.ZIMCallRejectionSentCallback;
import im.zego.zim.callback.ZIMConversationDeletedCallback;
import im.zego.zim.callback.ZIMConversationListQueriedCallback;
import im.zego.zim.callback.ZIMConversationNotificationStatusSetCallback;
import im.zego.zim.callback.ZIMConversationUnreadMessageCountClearedCallback;
import im.zego.zim.callback.ZIMEventHandler;
import im.zego.zim.callback.ZIMGroupAttributesOperatedCallback;
import im.zego.zim.callback.ZIMGroupAttributesQueriedCallback;
import im.zego.zim.callback.ZIMGroupCreatedCallback;
import im.zego.zim.callback.ZIMGroupDismissedCallback;
import im.zego.zim.callback.ZIMGroupInfoQueriedCallback;
import im.zego.zim.callback.ZIMGroupJoinedCallback;
import im.zego.zim.callback.ZIMGroupLeftCallback;
import im.zego.zim.callback.ZIMGroupListQueriedCallback;
import im.zego.zim.callback.ZIMGroupMemberInfoQueriedCallback;
import im.zego.zim.callback.ZIMGroupMemberKickedCallback;
import im.zego.zim.callback.ZIMGroupMemberListQueriedCallback;
import im.zego.zim.callback.ZIMGroupMemberNicknameUpdatedCallback;
import im.zego.zim.callback.ZIMGroupMemberRoleUpdatedCallback;
import im.zego.zim.callback.ZIMGroupNameUpdatedCallback;
import im.zego.zim.callback.ZIMGroupNoticeUpdatedCallback;
import im.zego.zim.callback.ZIMGroupOwnerTransferredCallback;
import im.zego.zim.callback.ZIMGroupUsersInvitedCallback;
import im.zego.zim.callback.ZIMLogUploadedCallback;
import im.zego.zim.callback.ZIMLoggedInCallback;
import im.zego.zim.callback.ZIMMessageDeletedCallback;
import im.zego.zim.callback.ZIMMessageQueriedCallback;
import im.zego.zim.callback.ZIMMessageSentCallback;
import im.zego.zim.callback.ZIMRoomAttributesBatchOperatedCallback;
import im.zego.zim.callback.ZIMRoomAttributesOperatedCallback;
import im.zego.zim.callback.ZIMRoomAttributesQueriedCallback;
import im.zego.zim.callback.ZIMRoomCreatedCallback;
import im.zego.zim.callback.ZIMRoomJoinedCallback;
import im.zego.zim.callback.ZIMRoomLeftCallback;
import im.zego.zim.callback.ZIMRoomMemberQueriedCallback;
import im.zego.zim.callback.ZIMRoomOnlineMemberCountQueriedCallback;
import im.zego.zim.callback.ZIMTokenRenewedCallback;
import im.zego.zim.callback.ZIMUsersInfoQueriedCallback;
import im.zego.zim.entity.ZIMCacheConfig;
import im.zego.zim.entity.ZIMCallAcceptConfig;
import im.zego.zim.entity.ZIMCallCancelConfig;
import im.zego.zim.entity.ZIMCallInviteConfig;
import im.zego.zim.entity.ZIMCallRejectConfig;
import im.zego.zim.entity.ZIMConversationDeleteConfig;
import im.zego.zim.entity.ZIMConversationQueryConfig;
import im.zego.zim.entity.ZIMGroupAdvancedConfig;
import im.zego.zim.entity.ZIMGroupInfo;
import im.zego.zim.entity.ZIMGroupMemberQueryConfig;
import im.zego.zim.entity.ZIMLogConfig;
import im.zego.zim.entity.ZIMMessage;
import im.zego.zim.entity.ZIMMessageDeleteConfig;
import im.zego.zim.entity.ZIMMessageQueryConfig;
import im.zego.zim.entity.ZIMMessageSendConfig;
import im.zego.zim.entity.ZIMRoomAdvancedConfig;
import im.zego.zim.entity.ZIMRoomAttributesBatchOperationConfig;
import im.zego.zim.entity.ZIMRoomAttributesDeleteConfig;
import im.zego.zim.entity.ZIMRoomAttributesSetConfig;
import im.zego.zim.entity.ZIMRoomInfo;
import im.zego.zim.entity.ZIMRoomMemberQueryConfig;
import im.zego.zim.entity.ZIMUserInfo;
import im.zego.zim.enums.ZIMConversationNotificationStatus;
import im.zego.zim.enums.ZIMConversationType;
import im.zego.zim.internal.ZIMImpl;

import java.util.HashMap;
import java.util.List;

/**
 * Public entry point of the SDK. Every instance operation is abstract and returns void, so results
 * reach the caller only through the callback argument. Argument order varies between methods: some
 * take the ID first, others the list or map first, and setGroupMemberNickname takes three Strings
 * in a row, so a swapped call still compiles.
 */
public abstract class ZIM {

    /**
     * get sdk version
     *
     * @return the version info
     */
    public static String getVersion() {
        // Static, so the version can be read without creating an instance, before create() or
        // after destroy().
        return ZIMImpl.getVersion();
    }

    /**
     * create ZIM instance
     *
     * @param appID        Application's ID
     * @param application
     * @return ZIM instance
     */
    public static ZIM create(long appID, Application application) {
        // This is the only instance factory in this class. The object comes straight from
        // ZIMImpl.createZIM, and destroy() is the declared counterpart for releasing it.
        return ZIMImpl.createZIM(appID, application);
    }

    /**
     * Static and needs no instance, so log settings can be supplied before create(). Whether a
     * later call affects instances that already exist is decided inside ZIMImpl.
     */
    public static void setLogConfig(ZIMLogConfig config) {
        ZIMImpl.setLogConfig(config);
    }

    /**
     * Same shape as setLogConfig: static, needs no instance, and passes the config object to
     * ZIMImpl as given.
     */
    public static void setCacheConfig(ZIMCacheConfig config) {
        ZIMImpl.setCacheConfig(config);
    }

    /**
     * destroy ZIM instance
     */
    public abstract void destroy();

    /**
     * set the global event handler of the zim instance
     *
     * @param eventHandler zim event callback
     */
    public abstract void setEventHandler(ZIMEventHandler eventHandler);

    /**
     * login to zim server
     *
     * @param userInfo user information
     * @param token    Signed token for logging in ZIM
     * @param callback login callback
     */
    public abstract void login(ZIMUserInfo userInfo, String token, ZIMLoggedInCallback callback);

    /**
     * upload the SDK log
     *
     * @param callback
     */
    public abstract void uploadLog(ZIMLogUploadedCallback callback);

    /**
     * logout of zim server
     */
    public abstract void logout();

    /**
     * renew token
     *
     * @param token    renewed token
     * @param callback
     */
    public abstract void renewToken(String token, ZIMTokenRenewedCallback callback);

    /**
     * query users information
     *
     * @param userIDs  userIDs to query
     * @param callback query users info callback
     */
    public abstract void queryUsersInfo(List<String> userIDs, ZIMUsersInfoQueriedCallback callback);

    /**
     * query the list of session information, support paging
     *
     * @param callback     query the session list back
     */
    public abstract void queryConversationList(ZIMConversationQueryConfig config, ZIMConversationListQueriedCallback callback);


    /**
     * The target is selected by the pair of conversationID and conversationType, as in the other
     * conversation methods. The config carries isAlsoDeleteServerConversation, which is false on a
     * newly constructed config unless it is set.
     */
    public abstract void deleteConversation(String conversationID, ZIMConversationType conversationType, ZIMConversationDeleteConfig config, ZIMConversationDeletedCallback callback);

    /**
     * Unlike deleteConversation, this takes no config object. Only the ID and type pair select the
     * conversation.
     */
    public abstract void clearConversationUnreadMessageCount(String conversationID, ZIMConversationType conversationType, ZIMConversationUnreadMessageCountClearedCallback callback);

    /**
     * set conversation notification status
     * @param status
     * @param conversationID
     * @param conversationType
     * @param callback
     */
    public abstract void setConversationNotificationStatus(ZIMConversationNotificationStatus status, String conversationID, ZIMConversationType conversationType, ZIMConversationNotificationStatusSetCallback callback);


    /**
     * send peer to peer message
     *
     * @param message
     * @param toUserID the user ID to receive the message
     * @param config   ZIMMessageSendConfig
     * @param callback
     */
    public abstract void sendPeerMessage(ZIMMessage message, String toUserID, ZIMMessageSendConfig config, ZIMMessageSentCallback callback);

    /**
     * send room message
     * Send room messages to users in the chat room
     *
     * @param message
     * @param roomID   room id
     * @param config   ZIMMessageSendConfig
     * @param callback
     */
    public abstract void sendRoomMessage(ZIMMessage message, String roomID, ZIMMessageSendConfig config, ZIMMessageSentCallback callback);

    /**
     * send group message
     *
     * @param message
     * @param groupID  group id
     * @param config   ZIMMessageSendConfig
     * @param callback
     */
    public abstract void sendGroupMessage(ZIMMessage message, String groupID, ZIMMessageSendConfig config, ZIMMessageSentCallback callback);


    /**
     * Query the history message list according to the session
     *
     * @param conversationID   conversation ID
     * @param conversationType conversation type
     * @param config           ZIMMessageQueryConfig
     * @param callback
     */
    public abstract void queryHistoryMessage(String conversationID, ZIMConversationType conversationType, ZIMMessageQueryConfig config, ZIMMessageQueriedCallback callback);

    /**
     * The list comes first, then the ID. setRoomAttributes, deleteRoomAttributes,
     * inviteUsersIntoGroup, kickGroupMembers and callCancel use the same order, while others take
     * the ID first, so check the signature rather than copying a neighbouring call.
     * isAlsoDeleteServerMessage is false on a fresh config.
     */
    public abstract void deleteMessages(List<ZIMMessage> messages, String conversationID, ZIMConversationType conversationType, ZIMMessageDeleteConfig config, ZIMMessageDeletedCallback callback);

    /**
     * This shares ZIMMessageDeleteConfig and ZIMMessageDeletedCallback with deleteMessages. One
     * callback class can therefore serve both, but the callback type alone does not tell which
     * call produced it.
     */
    public abstract void deleteAllMessage(String conversationID, ZIMConversationType conversationType, ZIMMessageDeleteConfig config, ZIMMessageDeletedCallback callback);


    /**
     * Create a room with the current user as the owner
     *
     * @param roomInfo ZIMRoomInfo
     */
    public abstract void createRoom(ZIMRoomInfo roomInfo, ZIMRoomCreatedCallback callback);

    /**
     * Create a room with the current user as the owner
     *
     * @param roomInfo ZIMRoomInfo
     * @param config   Configuration of room
     * @param callback
     */
    public abstract void createRoom(ZIMRoomInfo roomInfo, ZIMRoomAdvancedConfig config, ZIMRoomCreatedCallback callback);

    /**
     * log in to room
     *
     * @param roomID
     * @param callback
     */
    public abstract void joinRoom(String roomID, ZIMRoomJoinedCallback callback);

    /**
     *  Exit the room actively
     *
     * @param roomID
     *@param callback  ZIMRoomLeftCallback
     */
    public abstract void leaveRoom(String roomID, ZIMRoomLeftCallback callback);


    /**
     * Paging uses ZIMRoomMemberQueryConfig.nextFlag, which is a String, whereas
     * ZIMGroupMemberQueryConfig.nextFlag is an int. The two cursors are not interchangeable.
     */
    public abstract void queryRoomMemberList(String roomID, ZIMRoomMemberQueryConfig config, ZIMRoomMemberQueriedCallback callback);

    /**
     * Queries the total number of online members in a room
     *
     * @param roomID room id
     *@param callback Asynchronous callback for query the total number of online members in the room
     */
    public abstract void queryRoomOnlineMemberCount(String roomID, ZIMRoomOnlineMemberCountQueriedCallback callback);


    /**
     * The parameter type is HashMap, not Map, so a caller holding another Map implementation must
     * copy the entries into a HashMap first. The map comes before roomID.
     */
    public abstract void setRoomAttributes(HashMap<String, String> roomAttributes, String roomID, ZIMRoomAttributesSetConfig config, ZIMRoomAttributesOperatedCallback callback);


    /**
     * Batch delete room attributes, after the deletion is successful, the room attribute change
     * callback and room attribute deletion callback of other users in the room will be triggered
     *
     * @param attributeKeys A list of attributeKey for the set of room properties to be deleted
     * @param roomID        Room ID
     * @param config        Advanced configuration for room attribute operations
     *@param callback ZIMRoomAttributesOperatedCallback
     */
    public abstract void deleteRoomAttributes(List<String> attributeKeys, String roomID, ZIMRoomAttributesDeleteConfig config, ZIMRoomAttributesOperatedCallback callback);

    /**
     * Begin a batch operation on room attributes
     *
     * @param roomID        roomID Room ID
     * @param config        Advanced configuration for room attribute operations
     */
    public abstract void beginRoomAttributesBatchOperation(String roomID, ZIMRoomAttributesBatchOperationConfig config);

    /**
     * End the batch operation on room attributes
     *
     * @param roomID        roomID Room ID
     *@param callback
     */
    public abstract void endRoomAttributesBatchOperation(String roomID, ZIMRoomAttributesBatchOperatedCallback callback);

    /**
     * Query all attributes of the room, if the query is successful,
     * a callback containing all attributes of the room will be returned,
     * if the query fails, the corresponding error code will be returned
     *
     * @param roomID room ID
     * @param callback
     */
    public abstract void queryRoomAllAttributes(String roomID, ZIMRoomAttributesQueriedCallback callback);


    /**
     * Create a group with the current user as the owner
     *
     * @param groupInfo ZIMGroupInfo
     * @param userIDs  user id list
     * @param callback
     */
    public abstract void createGroup(ZIMGroupInfo groupInfo, List<String> userIDs, ZIMGroupCreatedCallback callback);

    /**
     * Create a group with the current user as the owner
     *
     * @param groupInfo ZIMGroupInfo
     * @param userIDs  user id list
     * @param groupAdvancedConfig ZIMGroupAdvancedConfig
     * @param callback
     */
    public abstract void createGroup(ZIMGroupInfo groupInfo, List<String> userIDs, ZIMGroupAdvancedConfig groupAdvancedConfig, ZIMGroupCreatedCallback callback);

    /**
     * Dissolve the group, the call will return whether the group was successfully dissolved
     *
     * @param groupID group id
     * @param callback
     */
    public abstract void dismissGroup(String groupID, ZIMGroupDismissedCallback callback);
    /**
     * join a group
     * Enter the group ID to join a group
     *
     * @param groupID group id
     * @param callback
     */
    public abstract void joinGroup(String groupID, ZIMGroupJoinedCallback callback);
    /**
     * leave a group
     *
     * @param callback
     */
    public abstract void leaveGroup(String groupID, ZIMGroupLeftCallback callback);

    /**
     * Invite other users to join the specified group
     *
     * @param userIDs userIDs to be invited
     * @param groupID group id
     * @param callback
     */
    public abstract void inviteUsersIntoGroup(List<String> userIDs, String groupID, ZIMGroupUsersInvitedCallback callback);

    /**
     * Batch remove specified users from the group
     *
     * @param groupID group id
     * @param userIDs userIDs to be kicked
     * @param callback
     */
    public abstract void kickGroupMembers(List<String> userIDs, String groupID, ZIMGroupMemberKickedCallback callback);

    /**
     * Transfer the group ownership
     *
     * @param groupID   group id
     * @param toUserID
     * @param callback
     */
    public abstract void transferGroupOwner(String groupID, String toUserID, ZIMGroupOwnerTransferredCallback callback);

    /**
     * Modify the group name
     *
     * @param groupID   group id
     * @param groupName
     * @param callback
     */
    public abstract void updateGroupName(String groupID, String groupName, ZIMGroupNameUpdatedCallback callback);

    /**
     * update group notice
     *
     * @param groupID     group id
     * @param groupNotice
     * @param callback
     */
    public abstract void updateGroupNotice(String groupID, String groupNotice, ZIMGroupNoticeUpdatedCallback callback);

    /**
     * Get current group information
     *
     * @param callback
     */
    public abstract void queryGroupInfo(String groupID, ZIMGroupInfoQueriedCallback callback);

    /**
     * Set group attributes, you can set multiple Key-Values at one time
     *
     * @param groupID         group id
     * @param groupAttributes groupAttributes for the set of groupAttributes to be set
     * @param callback        ZIMGroupAttributesOperatedCallback
     */
    public abstract void setGroupAttributes(HashMap<String, String> groupAttributes, String groupID, ZIMGroupAttributesOperatedCallback callback);

    /**
     * Delete groups attributes in batches
     *
     * @param groupID      group id
     * @param attributeKeys keys A list of attributeKey for the set of groupAttributes to be deleted
     * @param callback     ZIMGroupAttributesOperatedCallback
     */
    public abstract void deleteGroupAttributes(List<String> attributeKeys, String groupID, ZIMGroupAttributesOperatedCallback callback);

    /**
     * Query the specified group attributes
     *
     * @param groupID      group id
     * @param attributeKeys attributeKeys
     * @param callback     ZIMGroupAttributesQueriedCallback
     */
    public abstract void queryGroupAttributes(List<String> attributeKeys, String groupID, ZIMGroupAttributesQueriedCallback callback);

    /**
     * Query all group attributes
     *
     * @param groupID  group id
     * @param callback ZIMGroupAttributesQueriedCallback
     */
    public abstract void queryGroupAllAttributes(String groupID, ZIMGroupAttributesQueriedCallback callback);

    /**
     * Set a member's role
     *
     * @param role     role
     * @param groupID  group id
     * @param userID userID
     * @param callback
     */
    public abstract void setGroupMemberRole(int role, String groupID, String userID, ZIMGroupMemberRoleUpdatedCallback callback);

    /**
     * set own or other members nickname
     *
     * @param groupID     group id
     * @param nickname    nick name
     * @param userID      userID
     * @param callback
     */
    public abstract void setGroupMemberNickname(String groupID, String nickname, String userID, ZIMGroupMemberNicknameUpdatedCallback callback);

    /**
     * Query the information of a group member
     * @param groupID  group id
     * @param userID userID
     * @param callback ZIMGroupMemberInfoQueriedCallback
     */

    public abstract void queryGroupMemberInfo(String groupID, String userID, ZIMGroupMemberInfoQueriedCallback callback);

    /**
     * Query the user's group list
     *
     * @param callback ZIMGroupListQueriedCallback
     */
    public abstract void queryGroupList(ZIMGroupListQueriedCallback callback);

    /**
     * Query the member list according to the group
     *
     * @param groupID  group id
     * @param config   ZIMGroupMemberQueryConfig
     * @param callback ZIMGroupMemberListQueriedCallback
     */
    public abstract void queryGroupMemberList(String groupID, ZIMGroupMemberQueryConfig config, ZIMGroupMemberListQueriedCallback callback);

    /**
     * Call invitation / audio and video chat
     *
     * @param invitees userIDs to be invited
     * @param config   sets the call invitation configuration.
     * @param callback CallInvitationSentCallback
     */
    public abstract void callInvite(List<String> invitees, ZIMCallInviteConfig config, ZIMCallInvitationSentCallback callback);

    /**
     * Call cancel / cancel the call
     *
     * @param callID   callID
     * @param invitees userIDs of the invitees
     * @param config   ZIMCallCancelConfig
     * @param callback ZIMCallCancelSentCallback
     */
    public abstract void callCancel(List<String> invitees, String callID, ZIMCallCancelConfig config, ZIMCallCancelSentCallback callback);

    /**
     * Call accept, accept the call invitation
     *
     * @param callID   callID
     * @param config   ZIMCallAcceptConfig
     * @param callback ZIMCallAcceptanceSentCallback
     */
    public abstract void callAccept(String callID, ZIMCallAcceptConfig config, ZIMCallAcceptanceSentCallback callback);

    /**
     * Call reject, reject the call
     *
     * @param callID   callID
     * @param config   ZIMCallRejectConfig
     * @param callback ZIMCallRejectionSentCallback
     */

    public abstract void callReject(String callID, ZIMCallRejectConfig config, ZIMCallRejectionSentCallback callback);

}
