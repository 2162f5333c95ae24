/*
 * Reads a bitmap font resource into two parallel static arrays, glyph codes and glyph bitmaps, and
 * hands out a glyph by its code; load must run before getGlyph. The file is big-endian: a 16-bit
 * size that is printed and then replaced by 16, a 16-bit glyph count, then for each glyph two
 * 16-bit halves forming a 32-bit code, followed by its bitmap.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FontLoader {
    public static int fontSize;
    private static byte[][] glyphData;
    private static int[] glyphCodes;
    public static boolean loaded = false;

    /**
     * Linear search; a code missing from the table falls back to index 0, so an unknown character
     * draws the first glyph.
     */
    public static byte[] getGlyph(int charCode) {
        int index = 0;
        for (int i = 0; i < glyphCodes.length; i++) {
            if (charCode == glyphCodes[i]) {
                index = i;
                break;
            }
        }
        return glyphData[index];
    }

    public static void load(String name) throws IOException {
        InputStream is = new Object().getClass().getResourceAsStream(name);
        DataInputStream dis = new DataInputStream(is);

        fontSize = readU16(dis);
        System.out.println("FONTSIZE------------------>" + fontSize);
        fontSize = 16;

        int codeCount = readU16(dis);
        glyphCodes = new int[codeCount];

        System.out.println("len---------------------->" + codeCount);
        int bytesPerRow = fontSize / 8 + (fontSize % 8 == 0 ? 0 : 1);
        glyphData = new byte[codeCount][];

        for (int i = 0; i < codeCount; i++) {
            int high = readU16(dis);
            int low = readU16(dis);
            glyphCodes[i] = (high << 16) | low;

            // bytesPerRow is 2 for size 16, so each glyph is 2*2*8 = 32 bytes. That is 16 rows of 2
            // bytes, as drawBitmap reads them.
            glyphData[i] = new byte[bytesPerRow * bytesPerRow << 3];
            for (int j = 0; j < bytesPerRow * bytesPerRow << 3; j++) {
                glyphData[i][j] = (byte) readU8(dis);
            }
        }

        dis.close();
        is.close();
        loaded = true;
    }

    private static int readU16(DataInputStream dis) {
        // Java evaluates the left operand first, so the first byte read becomes the high byte.
        return (readU8(dis) << 8) | readU8(dis);
    }

    /**
     * Returns 0 on a read error, so a truncated file yields zero-filled data instead of an
     * exception.
     */
    private static int readU8(DataInputStream dis) {
        try {
            return dis.readByte() & 0xFF;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
