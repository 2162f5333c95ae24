package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

final class TextLayout {

    String text;
    int color;
    int top;
    // start and end index of each line, in pairs
    int[] lineBounds;
    int lineCount;
    int visibleLines;
    int topOffset;
    int scrollBarWidth;
    int padding;
    int maxWidth;
    int maxLineWidth;
    int scrollIndex;
    // The box and scroll bar as TitleScreen draws them: left edge, height, line spacing and
    // alignment flags are kept from wrapText, the scroll bar is shown when setText had to narrow
    // the text for it.
    int left;
    int height;
    int lineSpacing;
    int align;
    boolean showScrollBar;
    int scrollBarHeight;
    int barColor;
    int arrowColor;
    int arrowWidth;
    int arrowHeight;

    TextLayout(HelpScreen screen) {
        scrollBarWidth = 4;
        padding = 7;
        text = null;
        topOffset = 0;
        visibleLines = 0;
        lineBounds = null;
        barColor = 16763994;
        arrowColor = 0;
        arrowWidth = 4;
        arrowHeight = 4;
    }

    public final void setText(String text, int left, int top, int maxWidth, int maxHeight, int lineSpacing, int color, int flags, boolean fitWidth) {
        // HelpScreen passes flags 6, which include bit 2, so topOffset centres only the lines that
        // actually exist, and spacing 1, so the lines are 13 pixels apart (spacing 1 plus 12).
        wrapText(text, left, top, maxWidth, maxHeight, lineSpacing, color, flags);
        if (visibleLines < lineCount) {
            // wrap again with a narrower width when the text does not fit
            wrapText(text, left, top, maxWidth - scrollBarWidth, maxHeight, lineSpacing, color, flags);
            showScrollBar = fitWidth;
        }
    }

    /**
     * Moves the first shown line by one: up stops at the first line, down stops once the last
     * line is shown.
     */
    public final void scroll(boolean up) {
        if (up) {
            if (scrollIndex > 0) {
                scrollIndex--;
            }
        } else if (scrollIndex + visibleLines < lineCount) {
            scrollIndex++;
        }
    }

    /**
     * Splits text into lines no wider than maxWidth and stores start/end index pairs in
     * lineBounds. It also works out how many lines fit and the top offset that centres them.
     */
    private void wrapText(String text, int left, int top, int maxWidth, int maxHeight, int lineSpacing, int color, int flags) {
        this.text = text;
        this.color = color;
        this.top = top;
        this.left = left;
        this.height = maxHeight;
        this.lineSpacing = lineSpacing;
        this.align = flags;
        this.maxWidth = maxWidth;
        maxLineWidth = 0;
        lineCount = 0;
        scrollIndex = 0;
        // Example: maxHeight 200 with spacing 1 gives 200 / 13 = 15 visible lines.
        visibleLines = maxHeight / (lineSpacing + 12);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        int pos = 0;
        int lineLength = 0;
        int lineStart = 0;
        try {
            // A null text throws here and is caught, which leaves zero lines.
            while (pos < text.length()) {
                int charWidth = Display.charWidth(text.charAt(pos));
                char c = text.charAt(pos);
                boolean lineBreak = c == '\n' || c == '\r';
                int escapeLength = 0;
                // a literal "\n" sequence also ends the line
                if (pos + 1 < text.length() && c == '\\' && text.charAt(pos + 1) == 'n') {
                    escapeLength = 1;
                    lineBreak = true;
                }
                if ((lineLength += charWidth) <= this.maxWidth && !lineBreak) {
                    pos++;
                    continue;
                }
                dos.writeInt(lineStart);
                if (lineBreak) {
                    // The end index is the break character itself, so the break is left out of the
                    // line.
                    dos.writeInt(pos);
                    pos++;
                    if (pos < text.length()) {
                        char next = text.charAt(pos);
                        // "\r\n" and "\n\r" count as one break
                        if (c != next && (next == '\r' || next == '\n')) {
                            pos++;
                        }
                    }
                    // Skips the 'n' of a literal "\n".
                    pos += escapeLength;
                } else {
                    lineLength -= charWidth;
                    // The line ends one character before the one that overflowed, and the next
                    // line restarts from that index; a line keeps at least its first character.
                    pos = Math.max(pos - 1, lineStart + 1);
                    dos.writeInt(pos);
                }
                if (lineLength > maxLineWidth) {
                    maxLineWidth = lineLength;
                }
                lineLength = 0;
                lineStart = pos;
            }
            // Text that ends with a break adds no empty last line.
            if (lineLength > 0) {
                dos.writeInt(lineStart);
                dos.writeInt(text.length());
            }
        } catch (Exception ex) {
        }
        byte[] bytes = bos.toByteArray();
        // Each int takes 4 bytes and each line takes two ints.
        lineBounds = new int[bytes.length / 4];
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes));
        try {
            for (int m = 0; m < bytes.length / 4; m++) {
                lineBounds[m] = stream.readInt();
            }
            lineCount = lineBounds.length / 2;
        } catch (Exception ex) {
            lineBounds = null;
        }
        int lines = visibleLines;
        if ((flags & 2) != 0 && lines > lineCount) {
            lines = lineCount;
        }
        // Centres the lines vertically. Example: maxHeight 100 with 5 lines at spacing 1 gives
        // (100 - 65 + 1) / 2 = 18.
        topOffset = (maxHeight - lines * (lineSpacing + 12) + lineSpacing) / 2;
        if (maxLineWidth == 0 || maxLineWidth > this.maxWidth) {
            maxLineWidth = this.maxWidth;
        }
    }
}
