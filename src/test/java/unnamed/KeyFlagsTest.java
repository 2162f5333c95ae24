/*
 * Checks how KeyFlags turns key codes into flags and when those flags show. Events queued with
 * queuePressed or queueReleased take effect only at advanceFrame. A press then shows for that one
 * frame, and a hold stays until a queued release has been advanced.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The key-code-to-bit map every screen reads, and the one-frame life of a press. */
public class KeyFlagsTest {
   /**
    * Starts from cleared flags so that an earlier press or hold cannot make the check pass.
    */
   private static boolean pressGives(int keyCode, int flag) {
      KeyFlags.clearAll();
      KeyFlags.queuePressed(keyCode);
      KeyFlags.advanceFrame();
      return KeyFlags.isPressed(flag);
   }

   @Test
   public void phoneKeysMapToTheirNames() {
      assertTrue(pressGives(-1, KeyFlags.UP));
      assertTrue(pressGives(-2, KeyFlags.DOWN));
      assertTrue(pressGives(-3, KeyFlags.LEFT));
      assertTrue(pressGives(-4, KeyFlags.RIGHT));
      assertTrue(pressGives(-5, KeyFlags.FIRE));
      assertTrue(pressGives(-6, KeyFlags.SOFT_LEFT));
      assertTrue(pressGives(-7, KeyFlags.SOFT_RIGHT));
      // The number-pad digits set the _ALT direction flags, not the flags that the negative codes
      // set.
      assertTrue(pressGives('2', KeyFlags.UP_ALT));
      assertTrue(pressGives('8', KeyFlags.DOWN_ALT));
      assertTrue(pressGives('4', KeyFlags.LEFT_ALT));
      assertTrue(pressGives('6', KeyFlags.RIGHT_ALT));
      assertTrue(pressGives('5', KeyFlags.FIRE_ALT));
      assertTrue(pressGives('0', KeyFlags.NUM_0));
      assertTrue(pressGives('9', KeyFlags.NUM_9));
      assertTrue(pressGives('*', KeyFlags.SKILL_KEY));
      assertTrue(pressGives('#', KeyFlags.QUICK_KEY));
      assertFalse(pressGives(-1, KeyFlags.DOWN));
      // After the unmapped 'x', isPressed(-1) reads false.
      assertFalse(pressGives('x', -1));
   }

   @Test
   public void aPressLastsOneFrameAndAHoldUntilRelease() {
      assertTrue(pressGives(-5, KeyFlags.FIRE));
      assertTrue(KeyFlags.isHeld(KeyFlags.FIRE));
      // A second frame with no new event clears the press but keeps the hold.
      KeyFlags.advanceFrame();
      assertFalse(KeyFlags.isPressed(KeyFlags.FIRE));
      assertTrue(KeyFlags.isHeld(KeyFlags.FIRE));
      KeyFlags.queueReleased(-5);
      KeyFlags.advanceFrame();
      assertFalse(KeyFlags.isHeld(KeyFlags.FIRE));
   }
}
