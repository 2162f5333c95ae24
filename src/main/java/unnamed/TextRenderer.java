/*
 * Draws bitmap text at 12 pixels per character inside a box, following $ markup for colours, icons
 * and line breaks. drawRichText wraps lines and returns the index where it stopped, so a caller
 * can page through long text. drawScrolling reveals drawn text over time by painting the
 * background colour over the parts not yet shown, using shared static counters that resetScroll
 * clears. measureText gives the size such text would need, and drawMenuImages draws four lazily
 * loaded menu images.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {

	// Markup: "$cNN" sets a palette colour, "$iNN"/"$fNN"/"$sNN" place an inline icon, "$n" breaks the line.
	public static final int drawRichText(Graphics g, char[] src, int x, int y, int boxWidth, int boxHeight, int start, int lineHeight) {
		int w = 0;
		int currentX = x;
		int currentY = y;
		int from = start;
		int to = src.length;
		int i = start;
		int lastIndex = 0;
		savedColor = g.getColor();
		Display.setTextColors(savedColor, 0xfffe98);
		while (i < to) {
			char c = src[i];
			lastIndex = i;
			if (c == '$') {
				// Each $ must be followed by a letter, and by two digits for c, i, f and s, or the
				// reads run past the array.
				char m = src[i + 1];
				if (m == 'c') {
					if (lastIndex - from > 0) {
						int j = from;
						while (j < lastIndex) {
							GlyphRenderer.drawBitmap(g, FontLoader.fontSize, FontLoader.getGlyph(src[j]), currentX + (j - from) * 12, currentY);
							++j;
						}
						currentX += w;
						w = 0;
					}
					if (currentX + 12 >= x + boxWidth) {
						currentX = x;
						if (currentY + (lineHeight << 1) > y + boxHeight) {
							return i;
						}
						currentY += lineHeight;
					}
					// Example: "$c05" selects palette[5], 0xff0000. The i += 3 and ++i together
					// skip the four markup characters.
					int colorIndex = Integer.parseInt(String.valueOf(src, i + 2, 2));
					g.setColor(palette[colorIndex]);
					Display.setTextColors(palette[colorIndex], 0xfffe98);
					i += 3;
					savedColor = palette[colorIndex];
					from = i + 1;
					++i;
					continue;
				} else if (m == 'i' || m == 'f' || m == 's') {
					if (lastIndex - from > 0) {
						int j = from;
						while (j < lastIndex) {
							GlyphRenderer.drawBitmap(g, FontLoader.fontSize, FontLoader.getGlyph(src[j]), currentX + (j - from) * 12, currentY);
							++j;
						}
						currentX += w;
						w = 0;
					}
					int iconIndex = Integer.parseInt(String.valueOf(src, i + 2, 2));
					// An 'f' code is parsed and may wrap the line, but it draws nothing and does
					// not move currentX.
					int iconWidth = 16;
					if (m == 'i') {
						iconWidth = 16;
					} else if (m == 's' && DialogPanel.animation != null) {
						// The widest frame is measured when the action changes (or while none has been
						// measured) and kept for the later frames.
						if (DialogPanel.animation.getActionIndex() != iconIndex || maxFrameWidth == 0) {
							DialogPanel.animation.setAction(iconIndex, 0);
							maxFrameWidth = 0;
							DialogPanel.animation.setFrame(-1);
							int lastFrame = DialogPanel.animation.getFrameCount() - 1;
							for (int frame = 0; frame < lastFrame; ++frame) {
								DialogPanel.animation.setFrame(DialogPanel.animation.getFrame() + 1);
								int frameWidth = DialogPanel.animation.getWidth();
								if (frameWidth < maxFrameWidth) continue;
								maxFrameWidth = frameWidth;
							}
							DialogPanel.animation.setFrame(0);
						}
						iconWidth = maxFrameWidth;
					}
					if (currentX + iconWidth + 2 >= x + boxWidth) {
						currentX = x;
						if (currentY + (lineHeight << 1) > y + boxHeight) {
							return i;
						}
						currentY += lineHeight;
					}
					if (m == 'i') {
						if (DialogPanel.currentImage != null) {
							// The image is a strip of cells as wide as the icon, so "$i03" copies
							// the cell starting at x 48.
							Display.drawRegion(g, DialogPanel.currentImage, iconIndex * iconWidth, 0, iconWidth, DialogPanel.currentImage.getHeight(), currentX + 1, currentY, 0);
						}
						currentX = currentX + iconWidth + 2;
					} else if (m == 's') {
						if (DialogPanel.animation != null) {
							DialogPanel.animation.advance();
							DialogPanel.animation.draw(g, currentX + 1 + iconWidth / 2 + 5, currentY + DialogPanel.animation.getHeight());
						}
						currentX = currentX + iconWidth + 9 + 2;
					}
					// The clip is reset because drawRegion and the animation draw can leave it
					// narrowed.
					g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
					i += 3;
					from = i + 1;
					// When an icon ends the text, the return is 100000, a value larger than any
					// index in src.
					if (i >= to) {
						return 100000;
					}
					++i;
					continue;
				} else if (m == 'n') {
					if (lastIndex - from > 0) {
						int j = from;
						while (j < lastIndex) {
							GlyphRenderer.drawBitmap(g, FontLoader.fontSize, FontLoader.getGlyph(src[j]), currentX + (j - from) * 12, currentY);
							++j;
						}
					}
					// If no further line fits, the returned i + 2 points just past "$n".
					if (currentY + (lineHeight << 1) > y + boxHeight) {
						return i + 2;
					}
					currentY += lineHeight;
					currentX = x;
					i++;
					w = 0;
					from = i + 1;
				}
			}
			// An overflowing character is not drawn here: i-- makes the loop handle it again at
			// the start of the new line.
			if ((w += 12) + currentX > x + boxWidth) {
				int m = from;
				while (m < lastIndex) {
					GlyphRenderer.drawBitmap(g, FontLoader.fontSize, FontLoader.getGlyph(src[m]), currentX + (m - from) * 12, currentY);
					++m;
				}
				from = i;
				w = 0;
				i--;
				currentX = x;
				if (currentY + (lineHeight << 1) > y + boxHeight) {
					return i + 1;
				}
				currentY += lineHeight;
			}
			++i;
		}
		if (from <= lastIndex) {
			int j = from;
			while (j < lastIndex + 1) {
				GlyphRenderer.drawBitmap(g, FontLoader.fontSize, FontLoader.getGlyph(src[j]), currentX + (j - from) * 12, currentY);
				++j;
			}
			if (lastIndex == src.length - 1) {
				return to;
			}
		}
		return src.length;
	}

	public static final void fillBackground(Graphics g, int x, int y, int w, int h) {
		g.setColor(1265763);
		g.fillRect(x, y, w, h);
	}

	/**
	 * Rows are estimated as length divided by characters per row, (screenWidth - 10) / 12, plus
	 * one for every 'n' character anywhere in src. The result is capped at 2. Example: a 240-wide
	 * screen fits 19 per row, so 45 characters with no 'n' give 2.
	 */
	private static byte countLines(char[] src) {
		byte lines = (byte)(src.length / ((Display.screenWidth - 10) / 12));
		int cur = 0;
		while (cur < src.length) {
			if (src[cur] == 'n') {
				++lines;
			}
			++cur;
		}
		if (lines > 2) {
			lines = 2;
		}
		return lines;
	}

	/**
	 * Meant to run once per frame after the text is drawn, advancing one character per call. Rows
	 * are 18 pixels apart and 14 high, and the current row is uncovered up to scrollTick * 12
	 * pixels. resetScroll does not clear charIndex, so the caller sets it.
	 */
	public static void drawScrolling(Graphics g, char[] src, int startX, int startY, int width) {
		if (charIndex >= src.length) {
			return;
		}
		if (!scrollDone) {
			if (scrollRow > TextRenderer.countLines(src)) {
				scrollDone = true;
				return;
			}
			if (charIndex < src.length - 1) {
				++scrollTick;
			} else {
				scrollDone = true;
			}
			if (src[charIndex] == '$') {
				if (src[charIndex + 1] == 'n') {
					++scrollRow;
					charIndex += 2;
					scrollTick = 0;
				} else if (src[charIndex + 1] == 'c') {
					charIndex += 4;
				}
			} else {
				++charIndex;
			}
			// After 16 ticks the reveal moves to the next row. It wraps to row 0 once scrollRow
			// exceeds the line estimate by more than 4.
			if (scrollTick > 16) {
				scrollTick = 0;
				++scrollRow;
				if (scrollRow - 3 > TextRenderer.countLines(src) + 1) {
					scrollTick = 0;
					scrollRow = 0;
				}
			}
			// cover the part of each row not yet revealed
			g.setColor(1265763);
			for (int i = scrollRow; i < TextRenderer.countLines(src) + 1; ++i) {
				if (i == scrollRow) {
					g.fillRect(startX + scrollTick * 12, startY + i * 18, Display.screenWidth - 22 - scrollTick * 12, 14);
					continue;
				}
				g.fillRect(startX, startY + i * 18, Display.screenWidth - 22, 14);
			}
		} else {
			// Once finished, no mask is painted and the row is parked at the last line.
			scrollTick = 0;
			scrollRow = TextRenderer.countLines(src);
		}
	}

	public static void resetScroll() {
		scrollRow = 0;
		scrollTick = 0;
		scrollDone = false;
	}

	/**
	 * Returns {width, height}. Height is h times the line count. Width is w if any wrap happened,
	 * otherwise the widest row. "$c" codes take no width, "$tNN" reserves NN characters, and for
	 * other codes only the '$' is skipped, so "$i03" counts as three characters. Example: "ab$ncd"
	 * with a large w gives {24, 2h}.
	 */
	public static final int[] measureText(char[] src, int w, int h) {
		int rowW = 0;
		int lines = 1;
		int[] size = new int[2];
		int maxRowW = 0;
		int wrapped = 0;
		for (int i = 0; i < src.length; ++i) {
			char c = src[i];
			if (c == '$') {
				if (src[i + 1] == 'n') {
					maxRowW = Math.max(maxRowW, rowW);
					++lines;
					++i;
					rowW = 0;
					continue;
				}
				if (src[i + 1] == 'c') {
					i += 3;
					continue;
				}
				if (src[i + 1] == 'i') continue;
				if (src[i + 1] != 't') continue;
				int length = Integer.parseInt(String.valueOf(src, i + 2, 2));
				rowW += length * 12;
				i += 3;
				continue;
			}
			// The overflowing character is counted again on the new row because of --i.
			if ((rowW += 12) <= w) continue;
			++lines;
			rowW = 0;
			--i;
			wrapped = 1;
		}
		size[1] = h * lines;
		if (wrapped != 0) {
			size[0] = w;
		} else if (maxRowW == 0) {
			size[0] = rowW;
		} else {
			size[0] = Math.max(maxRowW, rowW);
		}
		return size;
	}

	/**
	 * Each image is loaded once and kept. A load failure is only printed, so a later drawImage may
	 * receive a null image. Anchor 3 centres the image both ways, and 17 centres it horizontally
	 * at its top edge.
	 */
	public static final void drawMenuImages(Graphics g) {
		try {
			if (coverImage == null) {
				coverImage = Image.createImage("/engine/systemSprite/feng-mian.png");
			}
			if (backImage == null) {
				backImage = Image.createImage("/back.png");
			}
			if (confirmImage == null) {
				confirmImage = Image.createImage("/confirm.png");
			}
			if (payImage == null) {
				payImage = Image.createImage("/pay.png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		g.drawImage(coverImage, Display.screenWidth >> 1, Display.screenHeight >> 1, 3);
		g.drawImage(payImage, Display.screenWidth >> 1, Display.screenHeight - payImage.getHeight(), 17);
		g.drawImage(confirmImage, 0, Display.screenHeight - confirmImage.getHeight(), 0);
		g.drawImage(backImage, Display.screenWidth - backImage.getWidth(), Display.screenHeight - backImage.getHeight(), 0);
	}

	public static int savedColor = 0;
	/**
	 * Indexed by the two digits of "$c", so only 00 to 09 are valid.
	 */
	public static final int[] palette = new int[]{
		65535, 0xffffff, 0xfcb11f, 65280, 255, 0xff0000, 0xffffff, 0xffffff,
		0xffffff, 0xffffff};
	/**
	 * Widest measured frame of the dialog animation, kept across calls; 0 means not yet measured.
	 */
	private static int maxFrameWidth = 0;
	private static int scrollRow = 0;
	private static int scrollTick = 0;
	public static int charIndex = 0;
	public static boolean scrollDone = false;
	public static boolean dirty;
	public static Image backImage;
	public static Image confirmImage;
	public static Image payImage;
	private static Image coverImage;
}
