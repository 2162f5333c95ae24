package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * The game's static helpers: the fixed 240x320 screen, logging, image and table loading, random
 * numbers, integer trigonometry, rectangle and animation box tests, the damage formulas, text in
 * the game's bitmap font (FontLoader glyphs drawn by GlyphRenderer), image strips and the save
 * slots. Not to be confused with javax.microedition.lcdui.Display, which code in this package
 * must spell out in full.
 */
public final class Display {

    // ===== the screen =====

    /**
     * The logical screen is fixed at 240x320 whatever the canvas size. The callers read it under
     * two pairs of names, width/height and screenWidth/screenHeight; both pairs hold the same
     * numbers (GameCanvas writes 240 and 320 into width and height again when it is built).
     */
    public static int width = 240;
    public static int height = 320;
    public static int screenWidth = 240;
    public static int screenHeight = 320;

    /**
     * The system font GameCanvas sets before each scene draws; all game text goes through the
     * bitmap font instead. Null until init, which Graphics.setFont treats as the default font.
     */
    public static Font font;

    /**
     * Runs once, after GameCanvas has made the "record" store (records 1 to 3 = save slots 0 to 2):
     * picks the font and reads which slots hold a save into saveNames.
     */
    public static void init() {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        String[] names = new String[3];
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("record", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < names.length; i++) {
            names[i] = EMPTY_SLOT;
            if (store != null) {
                try {
                    // As in GameMenu.loadSlot: a missing record, or one of 4 bytes or fewer, is an
                    // empty slot.
                    byte[] data = store.getRecord(i + 1);
                    if (data != null && data.length > 4) {
                        names[i] = slotName(i);
                    }
                } catch (Exception e) {
                    // no such record: the slot stays empty
                }
            }
        }
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        saveNames = names;
    }

    // ===== logging =====

    public static void log(String message) {
        System.out.println(message);
    }

    /**
     * Reports a fault in the game's data (a missing file, a missing table row) on the error
     * stream, with the place it was found.
     */
    public static void showError(String message) {
        System.err.println("错误：" + message);
        new Exception(message).printStackTrace();
    }

    // ===== loading =====

    /**
     * Called before and after loading images, so that memory freed by dropped images is reclaimed
     * before the next one is decoded.
     */
    public static void collectGarbage() {
        System.gc();
    }

    /**
     * Loads a PNG resource; null (and a trace) when it is missing or unreadable.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.err.println("图片加载失败：" + path);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Whether images come packed in one archive. They do not: every image is a plain PNG resource
     * loaded by loadImage.
     */
    public static boolean isPacked() {
        return false;
    }

    /**
     * Reads a table of shorts from a resource. File format (big-endian, as DataInputStream reads
     * it):
     * <pre>
     * short rowCount
     * short columnCount
     * short[rowCount * columnCount]   row 0 first, each row's columns in order
     * </pre>
     * Every row has columnCount entries. Used for /engine/systemdata/huanzhuang.dat (CostumeData:
     * [0] costume id, [1] body part, [2] suit index) and /engine/systemdata/tmpwuqi.dat (GameMenu's
     * weapon table: [0] weapon id, [1..10] stat bonuses, [12] enchant hole opened, [13..16] stones
     * per hole, 17 columns, at least 21 rows). A missing file is logged and gives an empty table
     * (no rows).
     */
    public static short[][] loadShortTable(String path) {
        InputStream in = Display.class.getResourceAsStream(path);
        if (in == null) {
            log("表格文件缺失：" + path);
            return new short[0][0];
        }
        DataInputStream data = new DataInputStream(in);
        short[][] table = new short[0][0];
        try {
            int rows = data.readShort();
            int columns = data.readShort();
            table = new short[rows][columns];
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < columns; c++) {
                    table[r][c] = data.readShort();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            data.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return table;
    }

    // ===== random numbers =====

    private static final Random generator = new Random();

    /**
     * A whole number from lo to hi, both included: random(1, 10) gives 1 ... 10. When hi is below
     * lo the answer is lo.
     */
    public static int random(int lo, int hi) {
        if (hi <= lo) {
            return lo;
        }
        return lo + generator.nextInt(hi - lo + 1);
    }

    /**
     * A whole number from 0 to n - 1, for picking an index among n; 0 when n is not positive.
     */
    public static int randomInt(int n) {
        if (n <= 0) {
            return 0;
        }
        return generator.nextInt(n);
    }

    // ===== integer trigonometry =====

    /**
     * A full turn, 2 pi, in the 4096-per-radian scale of sin and cos.
     */
    private static final int TURN = 25736;

    /**
     * sin of whole degrees (any value) times 4096.
     */
    private static int sinDegrees(int degrees) {
        degrees %= 360;
        if (degrees < 0) {
            degrees += 360;
        }
        if (degrees <= 90) {
            return FixedMath.SINE_TABLE[degrees];
        }
        if (degrees <= 180) {
            return FixedMath.SINE_TABLE[180 - degrees];
        }
        if (degrees <= 270) {
            return -FixedMath.SINE_TABLE[degrees - 180];
        }
        return -FixedMath.SINE_TABLE[360 - degrees];
    }

    /**
     * The sine of an angle given in radians times 4096 (so a full turn is 25736, and callers
     * holding degrees pass degrees * 25736 / 360), as a value times 4096: sin(6434) is 4096.
     * Between whole degrees the table is interpolated.
     */
    public static int sin(int angle) {
        angle %= TURN;
        if (angle < 0) {
            angle += TURN;
        }
        int scaled = angle * 360;
        int degrees = scaled / TURN;
        int rest = scaled % TURN;
        int a = sinDegrees(degrees);
        int b = sinDegrees(degrees + 1);
        return a + (b - a) * rest / TURN;
    }

    /**
     * The cosine, in the same units as sin.
     */
    public static int cos(int angle) {
        return sin(angle + TURN / 4);
    }

    /**
     * The direction of the offset (dx, dy) on the screen (y grows downwards) as a bearing in whole
     * degrees, clockwise from straight up: up 0, right 90, down 180, left 270. So an offset of
     * length d is (d * sin(b), -d * cos(b)) with b the bearing in the sin/cos scale. (0, 0) gives 0.
     */
    public static int angle(int dy, int dx) {
        long ax = dx < 0 ? -(long) dx : dx;
        long ay = dy < 0 ? -(long) dy : dy;
        if (ax == 0 && ay == 0) {
            return 0;
        }
        // The angle from the vertical axis, 0..90, has tangent ax / ay: take the largest whole
        // degree whose tangent does not pass it, then the next one if the half degree is passed.
        int off = 0;
        while (off < 90 && FixedMath.SINE_TABLE[off + 1] * ay <= FixedMath.SINE_TABLE[89 - off] * ax) {
            off++;
        }
        if (off < 90 && (FixedMath.SINE_TABLE[off] + FixedMath.SINE_TABLE[off + 1]) * ay <= (FixedMath.SINE_TABLE[90 - off] + FixedMath.SINE_TABLE[89 - off]) * ax) {
            off++;
        }
        int bearing;
        if (dx >= 0) {
            bearing = dy < 0 ? off : 180 - off;
        } else {
            bearing = dy < 0 ? 360 - off : 180 + off;
        }
        return bearing % 360;
    }

    /**
     * The integer square root: the largest r with r * r <= n (0 for n <= 0).
     */
    public static long sqrt(long n) {
        if (n <= 0) {
            return 0;
        }
        long root = 0;
        long bit = 1L << 62;
        while (bit > n) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (n >= root + bit) {
                n -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return root;
    }

    /**
     * The number of decimal digits of value (sign left out): 0..9 give 1, 100..999 give 3. This is
     * how many cells drawNumber draws for it.
     */
    public static int digitCount(int value) {
        return digitsOf(value).length();
    }

    private static String digitsOf(int value) {
        String text = String.valueOf(value);
        return value < 0 ? text.substring(1) : text;
    }

    /**
     * Experience needed to rise from level n to level n + 1 (the player's level is property 12,
     * at most 255): 100 at level 0, 200 at 1, 400 at 2, 700 at 3, ..., 50 * n * (n + 1) + 100.
     * Monster experience (property 10 of their stat rows) is made to fit this curve.
     */
    public static final int[] levelExp = new int[256];

    static {
        for (int n = 0; n < levelExp.length; n++) {
            levelExp[n] = 50 * n * (n + 1) + 100;
        }
    }

    // ===== rectangles and animation boxes =====

    /**
     * Whether two rectangles (x, y, width, height) overlap. Edges count, so rectangles that touch
     * overlap, and a rectangle of size 0 is a point that overlaps any rectangle it lies in or on.
     */
    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 <= x2 + w2 && x2 <= x1 + w1 && y1 <= y2 + h2 && y2 <= y1 + h1;
    }

    /**
     * Whether a box of animation a overlaps a box of animation b, both placed at their players'
     * positions (x, y). For each side, spriteLevel true takes the animation's sprite-level
     * rectangle with that key (.ani rect key: 0 movement, 3 body, 5 sight, 6 HP bar; as
     * findFrameRecordByKey returns it, not mirrored); false takes every record of the current
     * frame whose flag equals type (the frame's hit boxes, 4 = attack; drawn records have negative
     * flags and never match), mirrored with the frame as AniPlayer.draw mirrors it. An animation
     * without such a box overlaps nothing.
     */
    public static boolean hitTest(AniPlayer a, int typeA, boolean spriteLevelA, AniPlayer b, int typeB, boolean spriteLevelB) {
        int[] boxesA = boxesOf(a, typeA, spriteLevelA);
        int[] boxesB = boxesOf(b, typeB, spriteLevelB);
        for (int i = 0; i < boxesA.length; i += 4) {
            for (int j = 0; j < boxesB.length; j += 4) {
                if (intersects(boxesA[i], boxesA[i + 1], boxesA[i + 2], boxesA[i + 3],
                        boxesB[j], boxesB[j + 1], boxesB[j + 2], boxesB[j + 3])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The boxes as x, y, width, height quadruples in map coordinates.
     */
    private static int[] boxesOf(AniPlayer player, int type, boolean spriteLevel) {
        if (spriteLevel) {
            short[] rect = player.findFrameRecordByKey(type);
            if (rect == null) {
                return new int[0];
            }
            return new int[]{rect[0] + player.x, rect[1] + player.y, rect[2], rect[3]};
        }
        AniData data = player.data;
        int start = data.frameRanges[player.partIndex << 2];
        int stop = data.frameRanges[(player.partIndex << 2) + 1];
        int count = 0;
        for (int i = start; i < stop; i++) {
            if (data.partRecords[i * 9 + 8] == type) {
                count++;
            }
        }
        int[] boxes = new int[count << 2];
        int k = 0;
        for (int i = start; i < stop; i++) {
            if (data.partRecords[i * 9 + 8] != type) {
                continue;
            }
            int w = data.partRecords[i * 9 + 2];
            int h = data.partRecords[i * 9 + 3];
            int dx = data.partRecords[i * 9 + 4];
            int dy = data.partRecords[i * 9 + 5];
            if (player.getFlipMode() == 1) {
                dx = -dx - w;
            } else if (player.getFlipMode() == 2) {
                dy = -dy - h;
            }
            boxes[k++] = player.x + dx;
            boxes[k++] = player.y + dy;
            boxes[k++] = w;
            boxes[k++] = h;
        }
        return boxes;
    }

    // ===== formulas =====

    /**
     * Evaluates a formula of ActionTable (melee damage, spell damage) over values: whole numbers,
     * variables v0, v1, ... (vi = values[i]; beyond the array 0), + - * / with the usual
     * precedence, unary minus and parentheses, spaces ignored; integer arithmetic, a division by 0
     * gives 0. "(v1-v2)*v4+v3" over {0, 50, 10, 5, 2} is 85. A null formula gives 0; text that does
     * not parse is evaluated up to the fault and logged.
     */
    public static int calcDamage(String formula, int[] values) {
        if (formula == null) {
            log("公式为空");
            return 0;
        }
        int[] pos = new int[1];
        int result = parseSum(formula, pos, values);
        skipSpaces(formula, pos);
        if (pos[0] < formula.length()) {
            log("公式无法解析：" + formula);
        }
        return result;
    }

    private static void skipSpaces(String text, int[] pos) {
        while (pos[0] < text.length() && text.charAt(pos[0]) == ' ') {
            pos[0]++;
        }
    }

    private static int parseSum(String text, int[] pos, int[] values) {
        int value = parseProduct(text, pos, values);
        while (true) {
            skipSpaces(text, pos);
            if (pos[0] >= text.length()) {
                return value;
            }
            char op = text.charAt(pos[0]);
            if (op == '+') {
                pos[0]++;
                value += parseProduct(text, pos, values);
            } else if (op == '-') {
                pos[0]++;
                value -= parseProduct(text, pos, values);
            } else {
                return value;
            }
        }
    }

    private static int parseProduct(String text, int[] pos, int[] values) {
        int value = parseFactor(text, pos, values);
        while (true) {
            skipSpaces(text, pos);
            if (pos[0] >= text.length()) {
                return value;
            }
            char op = text.charAt(pos[0]);
            if (op == '*') {
                pos[0]++;
                value *= parseFactor(text, pos, values);
            } else if (op == '/') {
                pos[0]++;
                int divisor = parseFactor(text, pos, values);
                value = divisor == 0 ? 0 : value / divisor;
            } else {
                return value;
            }
        }
    }

    private static int parseFactor(String text, int[] pos, int[] values) {
        skipSpaces(text, pos);
        if (pos[0] >= text.length()) {
            return 0;
        }
        char c = text.charAt(pos[0]);
        if (c == '-') {
            pos[0]++;
            return -parseFactor(text, pos, values);
        }
        if (c == '+') {
            pos[0]++;
            return parseFactor(text, pos, values);
        }
        if (c == '(') {
            pos[0]++;
            int value = parseSum(text, pos, values);
            skipSpaces(text, pos);
            if (pos[0] < text.length() && text.charAt(pos[0]) == ')') {
                pos[0]++;
            }
            return value;
        }
        boolean variable = false;
        if (c == 'v') {
            variable = true;
            pos[0]++;
        }
        int number = 0;
        while (pos[0] < text.length() && text.charAt(pos[0]) >= '0' && text.charAt(pos[0]) <= '9') {
            number = number * 10 + (text.charAt(pos[0]) - '0');
            pos[0]++;
        }
        if (!variable) {
            return number;
        }
        return number < values.length ? values[number] : 0;
    }

    // ===== text in the bitmap font =====

    /**
     * Sets the two colours the following text is drawn in: each glyph shades from top (first
     * colour, its top row) to bottom (second colour, its bottom row); -1 is white, equal colours
     * give flat text.
     */
    public static void setTextColors(int top, int bottom) {
        GlyphRenderer.pushColors(top, bottom);
    }

    /**
     * Draws text in the bitmap font (loaded by GameCanvas from /engine/systemdata/Font12.dat,
     * glyphs 16 pixels high, 6 pixels wide for ASCII and 12 otherwise) and the current colours.
     * anchor is a Graphics anchor: HCENTER, RIGHT, VCENTER and BOTTOM move the text, anything else
     * is TOP|LEFT. '$' switches a highlight colour on and off and takes no room.
     */
    public static void drawText(Graphics g, String text, int x, int y, int anchor) {
        GlyphRenderer.drawString(g, FontLoader.fontSize, text, x, y, anchor);
    }

    /**
     * drawText in the colours top and bottom, which stay the current colours afterwards.
     */
    public static void drawText(Graphics g, String text, int x, int y, int anchor, int top, int bottom) {
        setTextColors(top, bottom);
        drawText(g, text, x, y, anchor);
    }

    /**
     * One character, anchored as drawText anchors text (with a 12 by 16 cell).
     */
    public static void drawChar(Graphics g, char c, int x, int y, int anchor) {
        GlyphRenderer.drawChar(g, FontLoader.fontSize, c, x, y, anchor);
    }

    public static void drawChar(Graphics g, char c, int x, int y, int anchor, int top, int bottom) {
        setTextColors(top, bottom);
        drawChar(g, c, x, y, anchor);
    }

    /**
     * The room a character takes in drawText: 6 pixels for ASCII, 12 for the rest, 0 for '$'.
     */
    public static int charWidth(char c) {
        if (c == '$') {
            return 0;
        }
        return c < 128 ? 6 : 12;
    }

    public static int stringWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += charWidth(text.charAt(i));
        }
        return width;
    }

    /**
     * Cuts text, from index start on, into lines no wider than width pixels (as charWidth measures
     * them); '\n' also ends a line. A character wider than width still gets a line of its own.
     */
    public static String[] splitText(String text, int width, int start) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int lineWidth = 0;
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
                lineWidth = 0;
                continue;
            }
            int w = charWidth(c);
            if (lineWidth + w > width && line.length() > 0) {
                lines.addElement(line.toString());
                line.setLength(0);
                lineWidth = 0;
            }
            line.append(c);
            lineWidth += w;
        }
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Graphics.drawRGB as a phone draws it: cut to the graphics' clip, and with processAlpha the
     * transparent pixels let the background show. MicroEmulator's drawRGB writes straight into the
     * screen image: it throws for any pixel past its edge (which would end the frame's painting at
     * the first glyph that overhangs the screen) and copies transparent pixels as black. So the
     * pixels are drawn as an RGB image, which the emulator clips and blends.
     */
    public static void drawRGB(Graphics g, int[] rgb, int offset, int scanLength, int x, int y, int w, int h, boolean processAlpha) {
        int[] pixels = new int[w * h];
        for (int row = 0; row < h; row++) {
            System.arraycopy(rgb, offset + row * scanLength, pixels, row * w, w);
        }
        g.drawImage(Image.createRGBImage(pixels, w, h, processAlpha), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * A filled triangle in the current colour with its tip at (x, y), width wide and height high:
     * direction 1 points up (base below the tip), 2 points down (base above the tip).
     */
    public static void drawArrow(Graphics g, int x, int y, int width, int height, int direction) {
        if (direction == 1) {
            g.fillTriangle(x, y, x - width / 2, y + height, x + width / 2, y + height);
        } else if (direction == 2) {
            g.fillTriangle(x, y, x - width / 2, y - height, x + width / 2, y - height);
        }
    }

    // ===== image regions, transforms and number strips =====

    /**
     * Draws the w by h region at (sx, sy) of image, transformed, with its top left corner at
     * (dx, dy).
     */
    public static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int dx, int dy, int transform) {
        g.drawRegion(image, sx, sy, w, h, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
    }

    private static int anchorX(int x, int width, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            return x - width / 2;
        }
        if ((anchor & Graphics.RIGHT) != 0) {
            return x - width;
        }
        return x;
    }

    private static int anchorY(int y, int height, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            return y - height / 2;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            return y - height;
        }
        return y;
    }

    /**
     * Draws value (its digits, sign left out) from a number strip: a row of equal cells, cellWidth
     * by cellHeight, holding 0 to 9 in cells 0 to 9 (the strips the game uses have 11 cells, the
     * 11th a sign such as the '/' of drawFraction). anchor is a Graphics anchor for the whole
     * number. The pages call it right after cutting the clip to a bar or a text box, so it first
     * sets the full-screen clip (and leaves it so).
     */
    public static void drawNumber(Graphics g, Image strip, int value, int x, int y, int cellWidth, int cellHeight, int anchor) {
        g.setClip(0, 0, screenWidth, screenHeight);
        String digits = digitsOf(value);
        x = anchorX(x, digits.length() * cellWidth, anchor);
        y = anchorY(y, cellHeight, anchor);
        for (int i = 0; i < digits.length(); i++) {
            g.drawRegion(strip, (digits.charAt(i) - '0') * cellWidth, 0, cellWidth, cellHeight, Sprite.TRANS_NONE,
                    x + i * cellWidth, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * drawNumber from ten separate digit images, digits[d] showing d, placed cellWidth apart.
     */
    public static void drawNumber(Graphics g, Image[] digits, int value, int x, int y, int cellWidth, int cellHeight, int anchor) {
        g.setClip(0, 0, screenWidth, screenHeight);
        String text = digitsOf(value);
        x = anchorX(x, text.length() * cellWidth, anchor);
        y = anchorY(y, cellHeight, anchor);
        for (int i = 0; i < text.length(); i++) {
            g.drawImage(digits[text.charAt(i) - '0'], x + i * cellWidth, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws "value/total" from an 11-cell number strip (cell 10 is the slash), its top left corner
     * at (x, y).
     */
    public static void drawFraction(Graphics g, Image strip, int value, int total, int x, int y, int cellWidth, int cellHeight) {
        drawNumber(g, strip, value, x, y, cellWidth, cellHeight, Graphics.TOP | Graphics.LEFT);
        x += digitCount(value) * cellWidth;
        g.drawRegion(strip, 10 * cellWidth, 0, cellWidth, cellHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
        drawNumber(g, strip, total, x + cellWidth, y, cellWidth, cellHeight, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Height of one label in the label image of drawOptionMenu.
     */
    private static final int LABEL_HEIGHT = 16;

    /**
     * The menus' pop-up list of options, centred on the screen. labels (wenzi.png) is a column of
     * labels LABEL_HEIGHT (16) pixels high and the image's width wide, label n at y = 16 * n;
     * options holds the label numbers of the rows, top to bottom, and the row at cursor is
     * highlighted. When costLabel is not negative a first row shows label costLabel followed by
     * cost drawn from digits, an 11-cell number strip. corner is put in the four corners of the
     * box: as it is top left, mirrored top right, flipped bottom left, turned bottom right.
     */
    public static void drawOptionMenu(Graphics g, int cost, int costLabel, int[] options, int cursor, Image corner, Image labels, Image digits) {
        int labelWidth = labels.getWidth();
        int rowHeight = 20;
        int rows = options.length;
        int digitWidth = digits.getWidth() / 11;
        int boxWidth = labelWidth + 24;
        if (costLabel >= 0) {
            rows++;
            boxWidth = Math.max(boxWidth, labelWidth + digitCount(cost) * digitWidth + 20);
        }
        int boxHeight = rows * rowHeight + 8;
        int left = (screenWidth - boxWidth) / 2;
        int top = (screenHeight - boxHeight) / 2;
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x2B31);
        g.fillRect(left, top, boxWidth, boxHeight);
        g.setColor(0x2BE5F6);
        g.drawRect(left, top, boxWidth - 1, boxHeight - 1);
        int rowY = top + 4;
        if (costLabel >= 0) {
            drawRegion(g, labels, 0, costLabel * LABEL_HEIGHT, labelWidth, LABEL_HEIGHT, left + 8, rowY + (rowHeight - LABEL_HEIGHT) / 2, Sprite.TRANS_NONE);
            drawNumber(g, digits, cost, left + 12 + labelWidth, rowY + rowHeight / 2, digitWidth, digits.getHeight(), Graphics.LEFT | Graphics.VCENTER);
            rowY += rowHeight;
        }
        for (int i = 0; i < options.length; i++) {
            if (i == cursor) {
                g.setColor(0x117A86);
                g.fillRect(left + 4, rowY, boxWidth - 8, rowHeight);
            }
            drawRegion(g, labels, 0, options[i] * LABEL_HEIGHT, labelWidth, LABEL_HEIGHT, left + (boxWidth - labelWidth) / 2, rowY + (rowHeight - LABEL_HEIGHT) / 2, Sprite.TRANS_NONE);
            rowY += rowHeight;
        }
        if (corner != null) {
            int cw = corner.getWidth();
            int ch = corner.getHeight();
            drawRegion(g, corner, 0, 0, cw, ch, left, top, Sprite.TRANS_NONE);
            drawRegion(g, corner, 0, 0, cw, ch, left + boxWidth - cw, top, Sprite.TRANS_MIRROR);
            drawRegion(g, corner, 0, 0, cw, ch, left, top + boxHeight - ch, Sprite.TRANS_MIRROR_ROT180);
            drawRegion(g, corner, 0, 0, cw, ch, left + boxWidth - cw, top + boxHeight - ch, Sprite.TRANS_ROT180);
        }
    }

    // ===== save slots =====

    private static final String EMPTY_SLOT = "无存档";

    /**
     * What the title's slot lists show for slots 0 to 2: "无存档" for an empty slot, "存档1" ...
     * "存档3" for one holding a save. Null until init; selectSlot marks a slot being saved.
     */
    public static String[] saveNames;

    /**
     * The save slot in use (0 to 2): chosen on the title screen, loaded from, and saved to at a
     * save point.
     */
    public static byte currentSlot;

    private static String slotName(int slot) {
        return "存档" + (slot + 1);
    }

    /**
     * Makes slot the one in use and names it as holding a save (GameMenu.saveSlot calls it before
     * writing the slot's record, record slot + 1 of "record").
     */
    public static void selectSlot(int slot) {
        currentSlot = (byte) slot;
        if (saveNames != null) {
            saveNames[slot] = slotName(slot);
        }
    }
}
