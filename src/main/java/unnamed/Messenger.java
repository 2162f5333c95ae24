/*
 * Builds a fixed-format message from a type code and the application's "key" property, and starts
 * a BackgroundTask with the destination and message. Calling buildMessage before sendMessage gives
 * the send the current content. The short state field is set to 0 when a send starts; setState
 * lets other code move it on.
 */
package unnamed;

import com.hf.base.GameMidlet;

public final class Messenger {

    private static String destId = "";				// destination id
    private static String message = "";			// The message content
    private static String appKey = "";
    // -1 until a send is started, 0 while sending
    private static short state = -1;
    private static String[] typeCodes = {"02", "02", "02", "02", "04", "02", "04"};

    public static void setState(short newState) {
        state = newState;
    }

    public static short getState() {
        return state;
    }

    public static void sendMessage() {
        state = 0; // start sending
        new BackgroundTask(destId, message);
    }

    public static void buildMessage(byte type) {
        String typeCode = "";
        // Types 1, 3 and 5 use entries 0 to 2 and types 7 to 13 share entry 3, all "02"; any other
        // type leaves the code empty, making the message two characters shorter.
        switch (type) {
            case 1:
                typeCode = typeCodes[0];
                break;
            case 3:
                typeCode = typeCodes[1];
                break;
            case 5:
                typeCode = typeCodes[2];
                break;
            case 7:
                typeCode = typeCodes[3];
                break;
            case 9:
                typeCode = typeCodes[3];
                break;
            case 11:
                typeCode = typeCodes[3];
                break;
            case 13:
                typeCode = typeCodes[3];
                break;
        }
        // app key from the "key" application property
        String key = GameMidlet.instance.getAppProperty("key");
        // A missing or empty property clears any key kept from an earlier call.
        if (key != null && !"".equals(key)) {
            appKey = key;
        } else {
            appKey = "";
        }
        // Example: type 1 with no key gives "12C0000102" followed by 32 digits, 42 characters in
        // all.
        message = "12C00001" + typeCode + "1000000000000000" + "0000000000000000" + appKey;

        Display.log("messageCnt:=" + message);
        Display.log("destID:=" + destId);
    }
}
