/*
 * Logs alice and bob into two ZIM instances and has alice send bob a text message, which bob's
 * handler prints with the sender's id. No assertions are made, so the test fails only if a call
 * throws.
 */
package im.zego.zim;

import im.zego.zim.callback.ZIMEventHandler;
import im.zego.zim.entity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ChatExample {
    private ZIM login(String userID) {
        ZIM zim = ZIM.create(1, RuntimeEnvironment.getApplication());
        ZIMUserInfo user = new ZIMUserInfo();
        user.userID = userID;
        zim.login(user, "any token", e -> {});
        return zim;
    }

    @Test
    public void chat() {
        // Both instances are created with appID 1, so they share one ZIMServer, and alice's send
        // reaches bob's session as a peer message.
        ZIM alice = login("alice"), bob = login("bob");
        bob.setEventHandler(new ZIMEventHandler() {
            public void onReceivePeerMessage(ZIM zim, ZIMMessage message, String fromUserID) {
                System.out.println("bob got from " + fromUserID + ": " + ((ZIMTextMessage) message).message);
            }
        });
        ZIMTextMessage message = new ZIMTextMessage();
        message.message = "Hello, Bob";
        alice.sendPeerMessage(message, "bob", new ZIMMessageSendConfig(), (m, e) -> {});
    }
}
