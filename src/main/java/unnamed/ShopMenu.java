package unnamed;

import com.hf.base.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The paid shop: GameMenu mode 30, and what the shop records in a record store of its own ("shop",
 * record 1: the purchase flags, the two gift flags and the total spent).
 *
 * Page 21 hands over one of five items by its stage: 8 activation (purchaseFlags[0]), 4 flight
 * (purchaseFlags[1]), 0 the third one-time item (purchaseFlags[2]), 6 and 2 the two repeatable
 * items. The page shows the item and its price; confirm asks the billing SDK (PayDialog), back
 * returns to page 21. Only a paid answer sets a flag or adds to the total.
 */
public final class ShopMenu {
    /** [0] game activated (the start-up gate), [1] flight, [2] the third one-time item; 1 = bought. */
    public static byte[] purchaseFlags = new byte[3];
    /** Total spent in the shop, in yuan. The gift page (mode 26) asks for 6 and 8. */
    public static int purchaseTier = 0;
    /** Gift 1 (spend 6) has been claimed. */
    public static boolean vipActive = false;
    /** Gift 2 (spend 8) has been claimed. */
    public static boolean tutorialDone = false;

    private static final String STORE_NAME = "shop";
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String CHARGE_ID = "YOUR_CHARGE_ID";

    /** The item mode 30 shows: 8, 4, 0, 6 or 2, as page 21 sets it. */
    private static byte stage = 0;
    /** The line under the price after a refused payment; null shows nothing. */
    private static String notice = null;

    public static void setStage(byte newStage) {
        stage = newStage;
        notice = null;
    }

    /** The total spent, in yuan. */
    public static int getPurchaseTotal() {
        return purchaseTier;
    }

    /** Reads the shop record, and creates it (all zero) when the store has none. */
    public static void loadRecord() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() < 1) {
                byte[] data = toBytes();
                store.addRecord(data, 0, data.length);
            } else {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                in.readFully(purchaseFlags);
                vipActive = in.readBoolean();
                tutorialDone = in.readBoolean();
                purchaseTier = in.readInt();
                in.close();
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Writes the purchase flags, the gift flags and the total to the shop record. */
    public static void saveRecord() {
        try {
            byte[] data = toBytes();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() < 1) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static byte[] toBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(purchaseFlags);
        out.writeBoolean(vipActive);
        out.writeBoolean(tutorialDone);
        out.writeInt(purchaseTier);
        out.close();
        return bytes.toByteArray();
    }

    /** The purchaseFlags entry of a one-time item, or -1 for a repeatable one. */
    private static int flagIndex() {
        switch (stage) {
            case 8:
                return 0;
            case 4:
                return 1;
            case 0:
                return 2;
            default:
                return -1;
        }
    }

    /** The prices page 21 shows: 4 yuan for the activation, 2 for the others. */
    private static int price() {
        return stage == 8 ? 4 : 2;
    }

    private static String itemName() {
        switch (stage) {
            case 8:
                return "激活游戏，同时开启游戏所有关卡";
            case 4:
                return "开启飞行";
            case 0:
                return "付费项目3";
            case 6:
                return "付费项目4";
            default:
                return "付费项目5";
        }
    }

    /**
     * Mode 30 has no case in GameMenu's input handling, so the page reads its keys here: confirm
     * asks PayDialog, right soft returns to page 21. Handled keys are cleared so a second paint in
     * the same frame does not act on them again.
     */
    public static void paint(Graphics g) {
        if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT)) {
            KeyFlags.clearAll();
            notice = null;
            GameMenu.setMode((byte) 21);
        } else if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE_ALT | KeyFlags.FIRE)) {
            KeyFlags.clearAll();
            buy();
        }

        g.setColor(0);
        g.fillRect(0, 0, Display.width, Display.height);
        Display.setTextColors(16776960, -1);
        Display.drawText(g, itemName(), Display.width >> 1, (Display.height >> 1) - 40, 17);
        Display.drawText(g, new StringBuffer("价格：").append(price()).append("元").toString(), Display.width >> 1, (Display.height >> 1) - 16, 17);
        if (notice != null) {
            Display.drawText(g, notice, Display.width >> 1, (Display.height >> 1) + 20, 17);
        }
        Display.drawText(g, "购买", 0, Display.height - 12 - 2, 0);
        Display.drawText(g, "返回", Display.width - 24, Display.height - 12 - 2, 0);
    }

    /** Asks the billing SDK; only a paid answer marks the item and adds its price to the total. */
    private static void buy() {
        PayDialog payDialog = PayDialog.create(GameMidlet.app, APP_ID, CHARGE_ID);
        payDialog.show();
        if (payDialog.purchase(GameMidlet.canvas, itemName(), stage, false)) {
            System.out.println("付费成功");
            int flag = flagIndex();
            if (flag >= 0) {
                purchaseFlags[flag] = 1;
            }
            purchaseTier += price();
            saveRecord();
            notice = null;
            GameMenu.setMode((byte) 21);
        } else {
            System.out.println("付费失败");
            notice = "付费失败";
        }
    }
}
