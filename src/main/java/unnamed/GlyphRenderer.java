/*
 * Draws text from FontLoader glyph bitmaps, colouring each pixel row with a vertical gradient
 * between topColor and bottomColor. Each glyph is expanded into the shared pixelBuffer, one opaque
 * int per set bit and 0 per clear bit, and handed to Display.drawRGB. drawString anchors the text,
 * walks its characters, switches the colour pair on each '$' and advances x per character;
 * drawChar places one character without the colour handling. The colour pair and colorToggled are
 * static, so an odd count of '$' in one call leaves the flat pair active for the next call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GlyphRenderer {
    /**
     * -16777216 is 0xFF000000, so ORing it into a row colour gives a fully opaque pixel.
     */
    private static int baseColor = -16777216;    // 画笔颜色 (alpha 通道)
    private static int colorShift = 1;

    /**
     * Shared by both draw methods, so each draw overwrites what the previous glyph left.
     */
    private static int[] pixelBuffer;            // 像素缓冲 (RGB)
    private static int topColor = 14085119;   // 渐变起始颜色
    private static int bottomColor = 4491468;  // 渐变结束颜色
    private static int offset = 0;

    private static int savedTopColor;
    private static int savedBottomColor;
    private static boolean colorToggled;

    /**
     * 绘制单个字符位图（正向）。
     *
     * @param graphics    Graphics
     * @param fontSize    字符宽度
     * @param glyphData   字形点阵数据
     * @param x           目标 x
     * @param y           目标 y
     */
    public static void drawBitmap(Graphics graphics, int fontSize, byte[] glyphData, int x, int y) {
        if (glyphData == null) return;

        // byteWidth 决定每行字节数，如 fontSize=16 → byteWidth=2 → 每行 16 像素
        int byteWidth = fontSize / 8;
        // For fontSize 16 the buffer holds 2 * 8 * 16 = 256 ints, one per pixel, and it is
        // reallocated only when that size changes.
        if (pixelBuffer == null || pixelBuffer.length != byteWidth * 8 * fontSize) {
            pixelBuffer = new int[byteWidth * 8 * fontSize];
        }

        int pixIdx = 0;
        for (int row = 0; row < fontSize; row++) {
            // 每行的渐变颜色：从 topColor → bottomColor
            int rowColor = blendColor(fontSize, row % fontSize);
            for (int col = 0; col < byteWidth; col++) {
                for (int bit = 0; bit < 8; bit++) {
                    // 检查对应位是否为 1
                    if ((glyphData[row * byteWidth + col] & (0x80 >> bit)) != 0) {
                        pixelBuffer[pixIdx] = baseColor | rowColor;
                    } else {
                        // Setting the pixel to 0 also clears its alpha, and it wipes whatever the
                        // previous glyph left in that slot.
                        pixelBuffer[pixIdx] &= 0; // 透明
                    }
                    pixIdx++;
                }
            }
        }
        Display.drawRGB(graphics, pixelBuffer, 0, byteWidth * 8, x, y, fontSize, fontSize, true);
    }

    /**
     * 绘制单个字符位图（水平翻转）。
     */
    private static void drawBitmapReversed(Graphics graphics, int fontSize, byte[] glyphData, int x, int y) {
        if (glyphData == null) return;

        int byteWidth = fontSize / 8;
        if (pixelBuffer == null || pixelBuffer.length != byteWidth * 8 * fontSize) {
            pixelBuffer = new int[byteWidth * 8 * fontSize];
        }

        int pixIdx = 0;
        for (int row = 0; row < fontSize; row++) {
            int rowColor = blendColor(fontSize, row % fontSize);
            // 水平翻转：从最右列到最左列
            for (int col = byteWidth - 1; col >= 0; col--) {
                for (int bit = 7; bit >= 0; bit--) {
                    if ((glyphData[row * byteWidth + col] & (0x80 >> bit)) != 0) {
                        pixelBuffer[pixIdx] = baseColor | rowColor;
                    } else {
                        pixelBuffer[pixIdx] &= 0;
                    }
                    pixIdx++;
                }
            }
        }
        Display.drawRGB(graphics, pixelBuffer, 0, byteWidth * 8, x, y, fontSize, fontSize, true);
    }

    /**
     * 绘制字符串，支持颜色标签。
     *
     * 控制字符：
     *   $  — 切换 $... $ 区间颜色替换
     *
     * @param graphics  Graphics
     * @param fontSize  字号
     * @param text      文本内容
     * @param x         绘制锚点 x
     * @param y         绘制锚点 y
     * @param anchor    锚点标志（包括上下对其，左右对齐）
     */
    public static void drawString(Graphics graphics, int fontSize, String text, int x, int y, int anchor) {
        if (text == null || text.equals("")) return;

        // 垂直锚点描点修正方法
        int baseY;
        // The offsets 8 and 16 fit a 16-pixel glyph height whatever the fontSize argument is; the
        // glyphs themselves are drawn at FontLoader.fontSize.
        if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            baseY = y - 8;
        } else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            baseY = y - 16;
        } else {
            baseY = y;
        }

        // 水平锚点描点修正方法
        int totalWidth = measureString(text, 12);
        int startX;
        if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            startX = x - totalWidth / 2;
        } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            startX = x - totalWidth;
        } else {
            startX = x;
        }

        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            switch (ch) {
                case '$':
                    // 切换颜色对模式
                    if (colorToggled) {
                        topColor = savedTopColor;
                        bottomColor = savedBottomColor;
                    } else {
                        pushColors(15516745, 15516745);
                    }
                    colorToggled = !colorToggled;
                    break;
                default:
                    // 字符码模 1000000 为 1 时翻转绘制
                    if (ch % 1000000 != 1) {
                        drawBitmap(graphics, FontLoader.fontSize, FontLoader.getGlyph(ch), startX, baseY);
                    } else {
                        drawBitmapReversed(graphics, FontLoader.fontSize, FontLoader.getGlyph(ch), startX, baseY);
                    }
                    // x moves by 6 or 12 pixels, while the bitmap drawn is FontLoader.fontSize
                    // wide.
                    startX += charAdvance(ch, 12);
                    break;
            }
        }
    }

    /**
     * 绘制单个字符
     */
    public static void drawChar(Graphics graphics, int fontSize, char ch, int x, int y, int anchor) {
        int modifiedY;
        if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            modifiedY = y - 8;
        } else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            modifiedY = y - 16;
        } else {
            modifiedY = y;
        }

        int modifiedX;
        if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            // These horizontal offsets treat the character as 12 pixels wide and use half of that
            // for HCENTER.
            modifiedX = x - 6;
        } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            modifiedX = x - 12;
        } else {
            modifiedX = x;
        }

        if (ch % 1000000 != 1) {
            drawBitmap(graphics, FontLoader.fontSize, FontLoader.getGlyph(ch), modifiedX, modifiedY);
        } else {
            drawBitmapReversed(graphics, FontLoader.fontSize, FontLoader.getGlyph(ch), modifiedX, modifiedY);
        }
    }

    /**
     * Widths at the given size: '$' takes no room, codes below 128 take half the size, and all
     * others take the full size.
     */
    private static int charAdvance(char ch, int fontSize) {
        if (ch == '$') return 0;
        if (ch < 128) return fontSize / 2;
        return fontSize;
    }

    /**
     * 按行混合渐变颜色
     * @param fontSize 字号
     * @param y        当前行
     * @return         混合后的颜色
     */
    private static int blendColor(int fontSize, int y) {
        int r0 = (topColor >> 16) & 0xFF;
        int r1 = (bottomColor >> 16) & 0xFF;
        int g0 = (topColor >> 8) & 0xFF;
        int g1 = (bottomColor >> 8) & 0xFF;
        int b0 = topColor & 0xFF;
        int b1 = bottomColor & 0xFF;

        int r = lerpChannel(fontSize, r0, r1, y);
        int g = lerpChannel(fontSize, g0, g1, y);
        int b = lerpChannel(fontSize, b0, b1, y);

        return (r << 16) | (g << 8) | b;
    }

    private static int lerpChannel(int fontSize, int v0, int v1, int y) {
        if (v0 == v1) return v0;
        int delta = v0 > v1 ? v0 - v1 : v1 - v0;
        // Dividing before multiplying truncates the step: with v0 200, v1 100 and fontSize 16 the
        // step is 6 per row, so row 10 gives 140 and row 15 gives 110, never 100. A difference
        // smaller than fontSize gives a step of 0 and a flat colour.
        int step = (delta / fontSize) * y;
        return v0 > v1 ? v0 - step : v0 + step;
    }

    /**
     * 计算字符串在指定字号下的总像素宽度。
     */
    private static int measureString(String text, int fontSize) {
        int width = 0;
        try {
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                width += charAdvance(chars[i], fontSize);
            }
        } catch (Exception e) {
            // ignore
        }
        return width;
    }

    /**
     * 设置新的颜色对，并保存旧颜色对以便恢复。
     */
    public static void pushColors(int top, int bottom) {
        // Only one pair is saved, so two pushes in a row lose the first saved pair.
        savedTopColor = topColor;
        savedBottomColor = bottomColor;
        topColor = top;
        bottomColor = bottom;
    }

}
