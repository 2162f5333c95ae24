/*
 * Turns device key codes into bit flags and keeps the key state for each frame. Key callbacks OR
 * flags into pendingPressed and pendingReleased through queuePressed and queueReleased.
 * advanceFrame, run once per frame, copies them into pressedKeys and releasedKeys, folds them into
 * heldKeys and clears the pending sets. Masks are then tested with isPressed, isHeld and
 * isReleased, and hitPointer and hitPointerRect test the stored pointer position.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyFlags {
    /**
     * Starting at -1 makes BIT_0 = 1 << -1, which Java masks to 1 << 31 (Integer.MIN_VALUE). BIT_n
     * for n of 1 to 6 is 1 << (n - 1), and NUM_0 to POUND go on from 1 << 6, so the field order
     * below matters.
     */
    private static int bitCounter = -1;

    public static final int BIT_0 = 1 << bitCounter++;
    public static final int BIT_1 = 1 << bitCounter++;
    public static final int BIT_2 = 1 << bitCounter++;

    public static final int BIT_3 = 1 << bitCounter++;
    public static final int BIT_4 = 1 << bitCounter++;
    public static final int BIT_5 = 1 << bitCounter++;
    public static final int BIT_6 = 1 << bitCounter++;
    public static final int NUM_0 = 1 << bitCounter++;
    public static final int NUM_1 = 1 << bitCounter++;
    public static final int NUM_2 = 1 << bitCounter++;
    public static final int NUM_3 = 1 << bitCounter++;
    public static final int NUM_4 = 1 << bitCounter++;
    public static final int NUM_5 = 1 << bitCounter++;
    public static final int NUM_6 = 1 << bitCounter++;
    public static final int NUM_7 = 1 << bitCounter++;
    public static final int NUM_8 = 1 << bitCounter++;
    public static final int NUM_9 = 1 << bitCounter++;
    public static final int STAR = 1 << bitCounter++;
    public static final int POUND = 1 << bitCounter++;

    // The names the screens read the keys by.
    public static final int UP = BIT_0;
    public static final int DOWN = BIT_1;
    public static final int LEFT = BIT_2;
    public static final int RIGHT = BIT_3;
    public static final int FIRE = BIT_4;
    public static final int SOFT_LEFT = BIT_5;
    public static final int SOFT_RIGHT = BIT_6;
    /**
     * OR an _ALT name with its matching name, for example UP | UP_ALT, to accept either key.
     */
    public static final int UP_ALT = NUM_2;
    public static final int LEFT_ALT = NUM_4;
    public static final int FIRE_ALT = NUM_5;
    public static final int RIGHT_ALT = NUM_6;
    public static final int DOWN_ALT = NUM_8;
    public static final int IDLE_KEY = NUM_0;
    public static final int SKILL_KEY = STAR;
    public static final int QUICK_KEY = POUND;

    private static int heldKeys;
    private static int pressedKeys;
    private static int releasedKeys;
    private static int pendingPressed;
    private static int pendingReleased;

    private static int pointerX = 0;
    private static int pointerY = 0;

    /**
     * Negative codes are negated first, then a few lowercase letters are mapped onto keypad codes,
     * and the result selects one flag; any other code gives 0. Example: 'g' becomes KEY_NUM5 and
     * returns NUM_0 << 5, which is NUM_5 (1 << 11); keyCode -3 becomes 3 and returns BIT_2, the
     * LEFT flag.
     */
    private static final int keyToFlag(int keyCode) {
        int key;
        if (keyCode > 0) {
            key = keyCode;
        } else {
            key = -keyCode;
        }

        switch (key) {
            case 'b':
                key = Canvas.KEY_NUM8;
                break;
            case 'f':
                key = Canvas.KEY_NUM4;
                break;
            case 'g':
                key = Canvas.KEY_NUM5;
                break;
            case 'h':
                key = Canvas.KEY_NUM6;
                break;
            case 'j':
                key = Canvas.KEY_POUND;
                break;
            case 'm':
                key = Canvas.KEY_NUM0;
                break;
            case 'n':
                key = Canvas.KEY_NUM9;
                break;
            case 'r':
                key = Canvas.KEY_NUM1;
                break;
            case 't':
                key = Canvas.KEY_NUM2;
                break;
            case 'u':
                key = Canvas.KEY_STAR;
                break;
            case 'v':
                key = Canvas.KEY_NUM7;
                break;
            case 'y':
                key = Canvas.KEY_NUM3;
        }

        switch (key) {
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9:
                // '0' gives NUM_0 (1 << 6) and '9' gives NUM_9 (1 << 15).
                return NUM_0 << (key - Canvas.KEY_NUM0);
            case Canvas.KEY_STAR:
                return STAR;
            case Canvas.KEY_POUND:
                return POUND;
            // Codes 1 to 7 map to BIT_0 to BIT_6, that is UP, DOWN, LEFT, RIGHT, FIRE, SOFT_LEFT
            // and SOFT_RIGHT in that order.
            case 2:
                return BIT_1;
            case 1:
                return BIT_0;
            case 7:
                return BIT_6;
            case 4:
                return BIT_3;
            case 3:
                return BIT_2;
            case 6:
                return BIT_5;
            case 5:
                return BIT_4;
            default:
                return 0;
        }
    }

    /**
     * Fakes one tap of the flag: it sets GameCanvas.inputEnabled to false, clears the current
     * state and queues both a press and a release, so the next advanceFrame reports the flag
     * pressed and released but not held.
     */
    public static void pressFlag(int flag) {
        GameCanvas.inputEnabled = false;
        clearAll();
        pendingPressed |= flag;
        pendingReleased |= flag;
    }

    public static final void queuePressed(int keyCode) {
        pendingPressed |= keyToFlag(keyCode);
    }

    public static final void queueReleased(int keyCode) {
        pendingReleased |= keyToFlag(keyCode);
    }

    /**
     * A release in the same frame wins over a press because the AND runs after the OR: a tap of
     * FIRE within one frame makes isPressed and isReleased true and isHeld false.
     */
    public static final void advanceFrame() {
        pressedKeys = pendingPressed;
        releasedKeys = pendingReleased;

        heldKeys |= pressedKeys;
        heldKeys &= ~releasedKeys;

        pendingPressed = 0;
        pendingReleased = 0;
    }

    /**
     * The bounds are strict, so a pointer on an edge misses. A hit moves the pointer to -1, -1, so
     * at most one test succeeds for each stored position.
     */
    public static final boolean hitPointer(int x, int y, int w, int h) {
        if (x < pointerX && pointerX < x + w && y < pointerY && pointerY < y + h) {
            pointerX = -1;
            pointerY = -1;
            return true;
        }
        return false;
    }

    /**
     * rect is {x, y, width, height}, tested and consumed as in hitPointer.
     */
    public static final boolean hitPointerRect(int[] rect) {
        if (rect[0] < pointerX && pointerX < rect[0] + rect[2] && rect[1] < pointerY && pointerY < rect[1] + rect[3]) {
            pointerX = -1;
            pointerY = -1;
            return true;
        }
        return false;
    }

    /**
     * True if any bit of the mask is set, so masks can be combined with |.
     */
    public static final boolean isPressed(int keys) {
        return (pressedKeys & keys) != 0;
    }

    public static final boolean isHeld(int keys) {
        return (heldKeys & keys) != 0;
    }

    public static final boolean isReleased(int keys) {
        return (releasedKeys & keys) != 0;
    }

    public static final boolean anyPressed() {
        return pressedKeys != 0;
    }

    /**
     * The pending sets are left alone, so events queued before this call still take effect at the
     * next advanceFrame.
     */
    public static void clearAll() {
        pressedKeys = 0;
        releasedKeys = 0;
        heldKeys = 0;
    }

}
