/*
 * Checks FixedMath's 20.12 fixed point, where one whole unit is 4096, through its rounding,
 * division and square root.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The 20.12 fixed-point rules that movement, bullets and skill arcs rest on. */
public class FixedMathTest {
   @Test
   public void roundsHalfAwayFromZero() {
      // 6144 is 1.5 and rounds up to 2; -6144 rounds away from zero to -2, and -5120 (-1.25)
      // rounds to -1.
      assertEquals(2, FixedMath.toIntRounded(6144));
      assertEquals(-2, FixedMath.toIntRounded(-6144));
      assertEquals(-1, FixedMath.toIntRounded(-FixedMath.toFixed(1)));
      assertEquals(-1, FixedMath.toIntRounded(-5120));
      assertEquals(1, FixedMath.toIntRounded(FixedMath.toFixed(1) + 100));
   }

   @Test
   public void dividesWholeAndFractionalDivisors() {
      assertEquals(FixedMath.toFixed(3), FixedMath.fixedDiv(FixedMath.toFixed(6), FixedMath.toFixed(2)));
      // 2048 is 0.5, so 2 / 0.5 gives 4, and the sign carries through for -2.
      assertEquals(FixedMath.toFixed(4), FixedMath.fixedDiv(FixedMath.toFixed(2), 2048));
      assertEquals(-FixedMath.toFixed(4), FixedMath.fixedDiv(-FixedMath.toFixed(2), 2048));
   }

   @Test
   public void squareRootConverges() {
      assertEquals(0, FixedMath.sqrt(0));
      // A root within 8 units (about 0.002) of 4 passes; the larger root is allowed 64 units.
      assertTrue(Math.abs(FixedMath.sqrt(FixedMath.toFixed(16)) - FixedMath.toFixed(4)) < 8);
      assertTrue(Math.abs(FixedMath.sqrt(FixedMath.toFixed(10000)) - FixedMath.toFixed(100)) < 64);
   }

   @Test(expected = ArithmeticException.class)
   public void negativeRootIsRefused() {
      FixedMath.sqrt(-1);
   }
}
