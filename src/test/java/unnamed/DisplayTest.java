/*
 * Checks Display's pure rules without the emulator: damage formulas over a variable array,
 * rectangle overlap, and text split into lines by pixel width.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Display's rules that fights and text rest on. */
public class DisplayTest {
   @Test
   public void formulasKeepPrecedenceAndVariables() {
      // A formula's vN reads v[N], so v1=50, v2=10, v3=5 and v4=2; v0 is not used here.
      int[] v = {0, 50, 10, 5, 2};
      assertEquals(85, Display.calcDamage("(v1-v2)*v4+v3", v));
      assertEquals(70, Display.calcDamage("v1+v2*v4", v));
      assertEquals(-40, Display.calcDamage("v2-v1", v));
      // A division by zero gives 0 rather than throwing.
      assertEquals(0, Display.calcDamage("v1/0", v));
   }

   @Test
   public void rectanglesOverlapAtTheirEdgesAndPointsCount() {
      // Rectangles that share only the corner at 10,10 still count as overlapping; one that starts
      // a pixel further, at 11, does not.
      assertTrue(Display.intersects(0, 0, 10, 10, 10, 10, 5, 5));
      assertFalse(Display.intersects(0, 0, 10, 10, 11, 0, 5, 5));
      assertTrue(Display.intersects(0, 0, 10, 10, 5, 5, 0, 0));
      assertFalse(Display.intersects(0, 0, 10, 10, 5, 11, 0, 0));
   }

   @Test
   public void textWrapsByCharacterWidthAndNewlines() {
      // ASCII is 6 px wide, other characters 12.
      assertArrayEquals(new String[]{"abcd", "ef"}, Display.splitText("abcdef", 24, 0));
      assertArrayEquals(new String[]{"主角", "升级"}, Display.splitText("主角升级", 24, 0));
      assertArrayEquals(new String[]{"a", "bc"}, Display.splitText("xa\nbc", 60, 1));
   }
}
