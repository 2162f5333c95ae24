package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the billing SDK: answers unpaid.
 *
 * The real billing SDK is outside code that is not to be had. This stand-in keeps only the members
 * the game calls (create, show, purchase) and charges nothing: purchase always answers false
 * ("unpaid"). Only code under src/test may make it answer paid, by setting answersPaid; nothing in
 * src/main or stubs sets it.
 */
public final class PayDialog {
    /** Set to true only by test code (src/test). The game never sets it. */
    static boolean answersPaid = false;

    private PayDialog() {
    }

    /** The SDK's factory: the MIDlet, the application id and the charge id. */
    public static PayDialog create(MIDlet midlet, String appId, String chargeId) {
        return new PayDialog();
    }

    /** The SDK would bring up its dialog here; the stand-in shows nothing. */
    public void show() {
    }

    /**
     * Asks for the charge described by text. The stand-in answers unpaid (false) unless test code
     * has set answersPaid.
     *
     * @param screen the screen the SDK returns to
     * @param text the description of what is bought
     * @param chargePoint the charge point the caller asks for
     * @param option the caller's last argument (its meaning is the SDK's; the stand-in ignores it)
     */
    public boolean purchase(Displayable screen, String text, int chargePoint, boolean option) {
        return answersPaid;
    }
}
