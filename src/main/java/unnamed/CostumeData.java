/*
 * Loads a table of short rows once and finds a row by the value held in its first element.
 */
package unnamed;

public final class CostumeData {
    private static short[][] costumes;

    public static void ensureLoaded() {
        if (costumes == null) {
            costumes = Display.loadShortTable("/engine/systemdata/huanzhuang.dat");
        }
    }

    public static short[] findCostume(int costumeId) {
        // ensureLoaded must run first, or costumes is still null here; the first matching row wins
        // and no match gives null.
        for (int i = 0; i < costumes.length; i++) {
            if (costumes[i][0] == costumeId) {
                return costumes[i];
            }
        }
        return null;
    }
}
