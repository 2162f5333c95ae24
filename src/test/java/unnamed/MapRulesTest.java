package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import org.junit.Test;

/** The map's rules that need no running game: the enemies' path search and passability by pixel. */
public class MapRulesTest {
   /** The step code the search leaves at the target (1 up, 2 down, 3 left, 4 right), 0 for none. */
   static int stepAtTarget(int width, byte[] terrain, int fromX, int fromY, int toX, int toY) {
      WindowPathFinder.findPath((short) width, (short) (terrain.length / width), terrain, 8, 8, (short) fromX, (short) fromY, (short) toX, (short) toY);
      return WindowPathFinder.nodes[WindowPathFinder.targetY][WindowPathFinder.targetX][4];
   }

   @Test
   public void pathLeavesTheStartDownward() {
      byte[] corridor = {1, 1, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1};
      assertEquals(1, stepAtTarget(3, corridor, 1, 1, 1, 3));
   }

   @Test
   public void pathCrossesCostlyTerrain() {
      byte[] row = {0, 127, 127, 0};
      assertEquals(3, stepAtTarget(4, row, 0, 0, 3, 0));
   }

   static void set(String name, Object value) throws Exception {
      Field f = TileLayer.class.getDeclaredField(name);
      f.setAccessible(true);
      f.set(null, value);
   }

   @Test
   public void pixelOfATallTileMap() throws Exception {
      // 4 x 4 tiles of 24 x 48 pixels, passable but for the right column.
      set("tileW", Short.valueOf((short) 24));
      set("tileH", Short.valueOf((short) 48));
      set("mapWidth", Integer.valueOf(4));
      set("mapHeight", Integer.valueOf(4));
      set("tileIds", new byte[]{1, 1, 1, -1, 1, 1, 1, -1, 1, 1, 1, -1, 1, 1, 1, -1});
      assertFalse(new GameMap().isPixelPassable(80, 30));
   }
}
