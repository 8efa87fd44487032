package im.zego.zim.internal;

import im.zego.zim.entity.*;

import java.util.*;

/**
 * Stand-in for the IM server, which can't be had here: one per appID, shared by the process's ZIM
 * instances, holding what the server holds. A push to a user is a call on that user's session.
 */
public class ZIMServer {
    private static final HashMap<Long, ZIMServer> servers = new HashMap<>();

    public static synchronized ZIMServer get(long appID) {
        return servers.computeIfAbsent(appID, id -> new ZIMServer());
    }

    final HashMap<String, ZIMUserInfo> users = new HashMap<>();
    final HashMap<String, ZIMImpl> sessions = new HashMap<>();
    final HashMap<String, ArrayList<ZIMMessage>> messages = new HashMap<>();
    final HashMap<String, Room> rooms = new HashMap<>();
    final HashMap<String, Group> groups = new HashMap<>();
    final HashMap<String, Call> calls = new HashMap<>();
    final HashMap<String, byte[]> logs = new HashMap<>();
    private long lastID;

    long nextID() {
        return ++lastID;
    }

    static class Room {
        ZIMRoomInfo info;
        int delay;
        long gone;
        final LinkedHashSet<String> members = new LinkedHashSet<>();
        HashMap<String, String> attributes;
    }

    static class Group {
        final ZIMGroupFullInfo info = new ZIMGroupFullInfo();
        final LinkedHashMap<String, ZIMGroupMemberInfo> members = new LinkedHashMap<>();
    }

    static class Call {
        String inviter;
        long deadline;
        final LinkedHashSet<String> waiting = new LinkedHashSet<>();
    }
}
