/*
 * Holds pairs of shorts read from a stream in one flat array, alongside public index, waitTicks,
 * running and locked fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ShortPairData {

    public short[] pairs = null;

    private boolean loaded = false;

    public int index;

    public boolean running = false;

    public int waitTicks;

    public boolean locked = false;

    public final void readPairs(DataInputStream inputStream, short count) {
        try {
            // Pair i occupies slots 2i and 2i+1, so count 3 gives six shorts with pair 1 at
            // indices 2 and 3; a read error leaves the later slots zero.
            pairs = new short[count << 1];
            for (int i = 0; i < count; i++) {
                pairs[i << 1] = inputStream.readShort();
                pairs[(i << 1) + 1] = inputStream.readShort();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
