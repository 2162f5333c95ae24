/*
 * A dialog box that shows text over many frames and waits for input before moving on. setDialog
 * loads the text and an optional portrait, then sizes and places the box by its kind. render draws
 * the box each frame, and drawText records in drawnChars how far the text got. update then reads
 * keys or the auto timer and does one of three things: it finishes the text scroll, moves to the
 * next page from drawnChars, or closes the box. When a kind-9 choice closes, update writes the
 * chosen value into EventManager.systemValues. The fade, option index and chat image are static,
 * so every instance shares them.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DialogPanel extends LayoutBox {

	public byte chatImageNumber = 0;
	/**
	 * Number of text rows used to size the fixed boxes of kinds 0, 3, 4 and 7.
	 */
	private byte lineCount = 3;

	private int lineHeight = 0;

	private byte padding = 5;

	private byte innerPadding = 5;
	private char[] textChars;

	public boolean showContent = true;

	/**
	 * Start of the current page in textChars; each advance moves it to drawnChars.
	 */
	private int charIndex;

	/**
	 * Length of the text; drawText sets it to -1 once a kind-2 scroll has left the band, which
	 * stops all further text drawing.
	 */
	private int charCount;

	/**
	 * Frame count of the opening animation, from 0 up to 5; in auto mode, update waits for 5 on
	 * every kind except 2.
	 */
	private int revealCount;

	private int counter = 0;

	/**
	 * Index that drawRichText returns after drawing; if it is below charCount, another page
	 * remains.
	 */
	private int drawnChars;

	private Image portrait = null;

	/**
	 * 0 draws the portrait at the bottom left; any other value draws it mirrored at the bottom
	 * right.
	 */
	private byte portraitAlign = 0;

	private byte kind;

	private int textColor = TextRenderer.palette[0];

	/**
	 * 0 runs the opening clip animation; any other value draws the frame at full size at once.
	 */
	private byte animPhase = 0;

	/**
	 * 0 draws the title bar, 1 fills the box background, and any other value draws no frame.
	 */
	private byte effectType;

	public static Image currentImage;
	public static AniPlayer animation;
	/**
	 * Set by render when a kind-5 animation ends or kind-2 text has scrolled away; update treats
	 * it like a key press.
	 */
	private boolean finished;

	/**
	 * True only for the single tickFrame call in which the threshold was passed.
	 */
	private static boolean tickFlag;

	private byte frameCounter = 0;

	/**
	 * Cast to byte in update, so only values from 0 to 127 keep their meaning.
	 */
	private static short autoDelay = 40;

	private static boolean autoMode = false;

	/**
	 * Chooses which key set advances the dialog in update; unknown values fall back to the same
	 * keys as mode 5.
	 */
	private static byte textMode = 5;

	public static Image transparentImage;

	public static Image transparentBackground;

	public static boolean showOverlay = false;

	public static boolean fillScreen = false;

	private static byte optionCount;

	/**
	 * Highlighted choice, kept between 0 and optionCount - 1 by render.
	 */
	private static byte optionIndex;

	private String[] optionTexts;

	private int[] optionValues = new int[5];

	/**
	 * Slot in EventManager.systemValues that receives the chosen value when a kind-9 box closes.
	 */
	public int slotIndex;

	/**
	 * In kind 2, the text climbs scrollStep px per frame inside a band scrollLimit px from the top
	 * and bottom of the screen.
	 */
	private short scrollStep = 2;
	private short scrollLimit = 50;

	/**
	 * X position of each option label; it drops by 2 each frame while the selected label scrolls.
	 */
	private int[] optionOffsets = null;

	public static boolean hasPendingChoice = false;

	private static Image chatImage = null;

	/**
	 * One screen-wide row of ARGB pixels, filled with fadeColor and drawn for every row of the
	 * screen.
	 */
	private static int[] fadeBuffer = null;

	/**
	 * Counts down from 13 to 0; fadeComplete becomes true at 0, and update resets both when it
	 * advances.
	 */
	private static int fadeStep = 13;

	private static int fadeColor = 0x00000000;

	private static boolean fadeComplete = false;

	public static void setTextMode(byte mode) {
		textMode = mode;
	}

	public static void setAutoMode(boolean enabled, short interval) {
		tickFlag = false;
		autoMode = enabled;
		autoDelay = interval;
	}

	/**
	 * frameCounter is compared before it is incremented, so with threshold 40 the flag fires on
	 * every 42nd call: old values 0 to 41 are compared, and 41 > 40 fires.
	 */
	private void tickFrame(byte threshold) {
		tickFlag = false;
		if (frameCounter++ > threshold) {
			frameCounter = 0;
			tickFlag = true;
		}
	}

	/**
	 * The images and animation are static, so each new panel replaces the ones that all panels
	 * share.
	 */
	public DialogPanel() {
		try {
			transparentImage = Image.createImage("/engine/systemimg/touming.png");
			transparentBackground = Image.createImage("/engine/systemimg/toumingbj.png");
		} catch (IOException exception) {
			exception.printStackTrace();
		}
		// Sets currentImage, which the next lines read.
		loadCachedImage("/engine/systemimg/", "item_icon.png");
		animation = AniPlayer.create("biaoqing.ani", (byte) 1);
		if (currentImage != null) {
			lineHeight = currentImage.getHeight() > 12 ? currentImage.getHeight() : 12;
		} else
			lineHeight = 12;
		lineHeight = 18;
		padding = 5;
		innerPadding = 5;
		width = Display.screenWidth - 6;
		// 5*3 + 18*3 = 69 px for three lines.
		height = (innerPadding * lineCount) + (lineHeight * lineCount);
	}

	/**
	 * The cache key is the file name alone, so the same name in a different folder returns the
	 * cached image. If loading fails, the stack trace is printed and currentImage is left as it
	 * was.
	 */
	public static void loadCachedImage(String folder, String fileName) {
		try {
			if (GameMap.persistentImages.get(fileName) == null) {
				currentImage = Image.createImage(folder + fileName);
				GameMap.persistentImages.put(fileName, currentImage);
			} else {
				currentImage = (Image) GameMap.persistentImages.get(fileName);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public final void setAnchor(byte anchor) {
		applyAnchor(this, anchor);
	}

	public final void setEffect(byte type, byte effect) {
		animPhase = type;
		effectType = effect;
	}

	/**
	 * Resets the paging state for the new text, which must not be null. optionLabels and
	 * optionIndices are read only for kind 9. If the portrait cannot be loaded, portrait stays
	 * null and no portrait is drawn.
	 */
	public final void setDialog(String text, byte kind, byte portraitIndex, byte align, int actorId, byte actionId,
			String optionLabels, String optionIndices) {
		try {
			portrait = null;
			if (portraitIndex != -1) {
				portrait = Image.createImage("/engine/touxiang/" + portraitIndex + ".png");
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		textChars = text.toCharArray();
		charCount = textChars.length;
		charIndex = 0;
		revealCount = 0;
		drawnChars = 0;
		textColor = TextRenderer.palette[0];
		portraitAlign = align;

		this.kind = kind;

		// Kinds 0, 3 and 7 use a fixed three-row box. Kinds 1, 2 and 10 measure the text at screen
		// width minus 60. Kind 4 is a bubble above an actor, kind 5 plays an animation at an
		// actor, and kind 9 is a choice list.
		switch (this.kind) {
		case 0:
			width = Display.screenWidth - 7;
			height = (innerPadding * lineCount) + (lineHeight * lineCount);
			LayoutBox.applyAnchor(this, 7);
			break;
		case 1:
			// The second entry of the measureText result is the text height; padding is then added
			// above and below.
			int[] centredMetric = TextRenderer.measureText(textChars, Display.screenWidth - 60, lineHeight);
			this.width = Display.screenWidth - 60;
			this.height = centredMetric[1] + (innerPadding << 1);
			LayoutBox.applyAnchor(this, 4);
			break;
		case 2:
			int[] scrollMetric = TextRenderer.measureText(textChars, Display.screenWidth - 60, lineHeight);
			this.width = Display.screenWidth - 60;
			this.height = scrollMetric[1] + (innerPadding << 1);
			LayoutBox.applyAnchor(this, 4);
			break;
		case 3:
		case 7:
			width = Display.screenWidth - 7;
			height = (innerPadding * lineCount) + (lineHeight * lineCount);
			LayoutBox.applyAnchor(this, 7);
			break;
		case 4:
			Actor bubbleActor;
			if ((bubbleActor = Battle.findSprite(actorId)) != null) {
				this.width = 72;
				// 5*3 + 18*3 - 18 = 51 px, with the bottom edge sitting on the actor's top bound.
				this.height = (innerPadding * lineCount) + (lineHeight * lineCount) - 18;
				this.posX = bubbleActor.event.bounds[0];
				this.posY = bubbleActor.event.bounds[1] - this.height;
			}
			break;
		case 5:
			Actor animActor;
			if ((animActor = Battle.findSprite(actorId)) != null) {
				this.width = 0;
				this.height = 0;
				this.posX = animActor.getScreenX();
				// Places the shared animation above the sprite's extent; if no actor is found,
				// size and position stay as they were.
				this.posY = animActor.getScreenY() - animActor.sprite.getExtentY();
				animation.setAction(actionId, 0);
			}
			break;
		case 6:
			break;
		case 9:
			// Cleared so that render rebuilds the offsets for the new labels.
			if (optionOffsets != null) {
				optionOffsets = null;
			}
			this.width = 0;
			this.height = 0;
			optionCount = 0;
			optionIndex = 0;
			int prevIndex = 0;
			char[] optionChars = optionLabels.toCharArray();
			int charLen = optionChars.length;
			// Options are the comma count plus one: "Yes,No,Later" has 2 commas and so 3 options.
			for (int i = 0; i < charLen; i++) {
				if (optionChars[i] == ',') {
					optionCount++;
				}
			}
			optionCount = (byte) (optionCount + 1);
			optionTexts = new String[optionCount];
			optionValues = new int[optionCount];
			// split the comma-separated option labels
			int writeIdx = 0;
			for (int j = 0; j < charLen; j++) {
				if (optionChars[j] == ',') {
					// The first piece starts at 0 and later pieces skip the comma at prevIndex.
					// For "Yes,No", the comma at 3 gives "Yes", and the tail substring(4, 6) gives
					// "No".
					if (prevIndex == 0) {
						optionTexts[writeIdx] = optionLabels.substring(prevIndex, j);
					} else {
						optionTexts[writeIdx] = optionLabels.substring(prevIndex + 1, j);
					}
					writeIdx++;
					prevIndex = j;
				}
			}
			optionTexts[writeIdx] = optionLabels.substring(writeIdx == 0 ? 0 : prevIndex + 1, charLen);

			// split the comma-separated option values
			writeIdx = 0;
			// Split the same way; every entry must parse with Integer.parseInt, and there must be
			// no more entries than labels.
			char[] indexChars = optionIndices.toCharArray();
			charLen = indexChars.length;
			prevIndex = 0;
			for (int k = 0; k < charLen; k++) {
				if (indexChars[k] == ',') {
					if (prevIndex == 0) {
						optionValues[writeIdx] = Integer.parseInt(optionIndices.substring(prevIndex, k));
					} else {
						optionValues[writeIdx] = Integer.parseInt(optionIndices.substring(prevIndex + 1, k));
					}
					writeIdx++;
					prevIndex = k;
				}
			}
			optionValues[writeIdx] = Integer.parseInt(optionIndices.substring(writeIdx == 0 ? 0 : prevIndex + 1, charLen));

			int[] textMetric = TextRenderer.measureText(textChars, Display.screenWidth - 80, lineHeight);
			// The choice box fits the measured text width plus padding on both sides.
			this.width = textMetric[0] + (padding << 1);
			this.height = textMetric[1] + (innerPadding << 1);
			LayoutBox.applyAnchor(this, 10);
			break;
		case 10:
			int[] dialogMetric = TextRenderer.measureText(textChars, Display.screenWidth - 60, lineHeight);
			this.width = Display.screenWidth - 60;
			this.height = dialogMetric[1] + (innerPadding << 1);
			LayoutBox.applyAnchor(this, 9);
			break;
		default:
			break;
		}

	}

	public final void setBounds(int x, int y, int w, int h) {
		this.posX = x;
		this.posY = y;
		this.width = w;
		this.height = h;
	}

	/**
	 * Returns true when a key finishes the text scroll or closes the box. It returns false when it
	 * moves to a new page or when nothing triggered.
	 */
	public final boolean update() {

		if (autoMode) {

			// In auto mode, kind 10 closes on the timer alone, with no key and no paging.
			if (kind == 10) {
				tickFrame((byte) autoDelay);
				if (!tickFlag)
					return false;
				TextRenderer.resetScroll();
				this.focus = false;
				this.portrait = null;
				this.finished = false;
				return true;
			}

			// Input is held back until the opening animation has finished.
			if (kind != 2 && revealCount < 5) {
				return false;
			}

			tickFrame((byte) autoDelay);
		}
		// keys that advance the dialog, depending on the text mode
		int requiredKeys;
		switch (DialogPanel.textMode) {
		case 0:
			requiredKeys = KeyFlags.NUM_0;
			break;
		case 1:
			requiredKeys = KeyFlags.NUM_1;
			break;
		case 2:
			requiredKeys = KeyFlags.NUM_2 | KeyFlags.BIT_0;
			break;
		case 3:
			requiredKeys = KeyFlags.NUM_3;
			break;
		case 4:
			requiredKeys = KeyFlags.NUM_4 | KeyFlags.BIT_2;
			break;
		case 5:
			requiredKeys = KeyFlags.NUM_5 | KeyFlags.BIT_4;
			break;
		case 6:
			requiredKeys = KeyFlags.NUM_6 | KeyFlags.BIT_3;
			break;
		case 7:
			requiredKeys = KeyFlags.NUM_7;
			break;
		case 8:
			requiredKeys = KeyFlags.NUM_8 | KeyFlags.BIT_1;
			break;
		case 9:
			requiredKeys = KeyFlags.NUM_9;
			break;
		case 10:
			requiredKeys = KeyFlags.BIT_5;
			break;
		case 11:
			requiredKeys = KeyFlags.BIT_6;
			break;
		default:
			requiredKeys = KeyFlags.NUM_5 | KeyFlags.BIT_4;
			break;
		}

		// Any of these triggers an advance: the mode's keys, a finished animation or scroll, or
		// the auto timer.
		if (KeyFlags.isPressed(requiredKeys) || finished || tickFlag) {

			// Kind 2 swallows every key until the fade has reached step 0.
			if (kind == 2 && !fadeComplete) {
				KeyFlags.clearAll();
				return false;
			}

			// The first press only completes the text scroll in TextRenderer; a later press pages
			// the text or closes the box.
			if (!TextRenderer.scrollDone && kind != 2 && kind != 10) {
				TextRenderer.scrollDone = true;
				return true;
			}

			// Drops the chat image and resets the fade so the next dialog starts fresh.
			chatImageNumber = 0;
			if (chatImage != null) {
				chatImage = null;
				System.gc();
			}
			TextRenderer.resetScroll();
			fadeStep = 13;
			fadeComplete = false;
			fadeBuffer = null;

			if (drawnChars < charCount) {
				charIndex = drawnChars;

				// Carries on the colour that was active where the last page stopped.
				textColor = TextRenderer.savedColor;

			} else {

				TextRenderer.resetScroll();
				focus = false;
				this.portrait = null;
				finished = false;
				if (kind == 9) {
					// Stores the value paired with the highlighted label.
					EventManager.systemValues[slotIndex] = optionValues[optionIndex];
					// enchanting the current weapon costs 4000 of property 11
					if (slotIndex == 50 && EventManager.systemValues[slotIndex] == 4) {
						if (Battle.player.getProperty(11, false) < 4000)
							EventManager.activeEvents.insertElementAt(Event.findByEventId(-21), 0);
						else {
							if (GameMenu.getWuQiRow(GameMenu.currentWeaponId)[12] == 1) {
								EventManager.activeEvents.insertElementAt(Event.findByEventId(-54), 0);
								System.out.println("该武器附魔已开启过，请选择未开启附魔的武器");
							} else {
								if (GameMenu.currentWeaponId >= 0) {
									GameMenu.getWuQiRow(GameMenu.currentWeaponId)[12] = 1;
									Battle.player.setProperty(false, true, 11, -4000);
									EventManager.activeEvents.insertElementAt(Event.findByEventId(-38), 0);
									System.out.println("该武器附魔已开启");
								} else {
									EventManager.activeEvents.insertElementAt(Event.findByEventId(-39), 0);
									System.out.println("当前没有装备任何武器");
								}
							}
						}
					}
					optionOffsets = null;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * The event layer is painted first, then the optional black fill and the curtain, so the
	 * dialog draws on top of them. Nothing of the box is drawn unless focus is set.
	 */
	public final void render(Graphics graphics) {

		EventManager.INSTANCE.paint(graphics);

		if (fillScreen) {
			graphics.setColor(0x000000);
			graphics.setClip(0, 0, Display.screenWidth, Display.screenHeight);
			graphics.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
		}

		if (showOverlay) {

			ScreenEffects.updateCurtain();
			ScreenEffects.drawCurtain(graphics);
		}

		if (!this.focus)
			return;

		switch (kind) {

		case 5:

			if (DialogPanel.animation != null) {
				DialogPanel.animation.advance();
				graphics.setClip(0, 0, Display.screenWidth, Display.screenHeight);
				DialogPanel.animation.draw(graphics, posX, posY);
				if (DialogPanel.animation.getFinished()) {
					this.finished = true;
					return;
				}
			}

			break;

		case 2:

			// Kind 2 waits until both curtain halves have finished.
			if (!ScreenEffects.topDone || !ScreenEffects.bottomDone)
				return;

			drawText(graphics);

			if (fadeBuffer == null)
				fadeBuffer = new int[Display.screenWidth];

			// The step drops on odd frames only, so going from 13 to 0 takes about 26 frames while
			// alpha falls from 0xEE to 0x11.
			if (GameCanvas.frameCounter % 2 != 0 && !fadeComplete) {
				fadeStep--;
			}

			// darkening overlay: alpha falls with each step
			switch (fadeStep) {
			case 0:
				fadeColor = 0x11000000;
				fadeComplete = true;
				break;
			case 1:
				fadeColor = 0x22000000;
				break;
			case 2:
				fadeColor = 0x33000000;
				break;
			case 3:
				fadeColor = 0x44000000;
				break;
			case 4:
				fadeColor = 0x55000000;
				break;
			case 5:
				fadeColor = 0x66000000;
				break;
			case 6:
				fadeColor = 0x77000000;
				break;
			case 7:
				fadeColor = 0x88000000;
				break;
			case 8:
				fadeColor = 0x99000000;
				break;
			case 9:
				fadeColor = 0xAA000000;
				break;
			case 10:
				fadeColor = 0xBB000000;
				break;
			case 11:
				fadeColor = 0xCC000000;
				break;
			case 12:
				fadeColor = 0xDD000000;
				break;
			case 13:
				fadeColor = 0xEE000000;
				fadeComplete = false;
				break;
			default:

				break;
			}

			for (int i = fadeBuffer.length - 1; i >= 0; i--) {
				fadeBuffer[i] = fadeColor;
			}

			if (fadeBuffer != null) {
				// With scanlength 0, drawRGB reads the same row for every line, so one row of
				// pixels covers the whole screen.
				graphics.drawRGB(fadeBuffer, 0, 0, 0, 0, Display.screenWidth, Display.screenHeight, true);
			}

			break;

		case 9:
			if (KeyFlags.isPressed(KeyFlags.BIT_0 | KeyFlags.NUM_2)) {
				optionIndex--;
				if (optionIndex <= 0) {
					optionIndex = 0;
				}
			} else if (KeyFlags.isPressed(KeyFlags.BIT_1 | KeyFlags.NUM_8)) {
				optionIndex++;
				if (optionIndex >= optionCount - 1) {
					optionIndex = (byte) (optionCount - 1);
				}
			}
			graphics.setClip(0, 0, Display.screenWidth, Display.screenHeight);
			int startX = 30;
			int oneRow = 20;
			// The options are centred as a block: 3 options on a 320 px screen give (320 - 60) / 2
			// = 130.
			int startY = (Display.screenHeight - (oneRow * optionTexts.length)) / 2;
			int oneHeight = 20;
			int totalWidth = Display.screenWidth - 60;
			int totalHeight = oneHeight * optionTexts.length;
			// fitChars is the number of 12 px glyphs that fit; with screenWidth 240 totalWidth is 180
			// and fitChars is 14. The scroll test below divides by fitChars - 3, so it needs screenWidth of
			// at least 118.
			int fitChars = (totalWidth - 10) / 12;
			System.out.println(fitChars);
			if (optionOffsets == null) {
				optionOffsets = new int[optionTexts.length];
				if (optionOffsets != null) {
					for (int i = 0; i < optionOffsets.length; i++) {
						optionOffsets[i] = startX + 5;
					}
				}

			}
			TextRenderer.fillBackground(graphics, startX, startY, totalWidth, totalHeight);

			// Nudges the highlight down 2 px on the first row and up 1 px on the last row.
			int adjust = 0;
			if (optionIndex == 0) {
				adjust = 2;
			} else if (optionIndex == optionTexts.length - 1) {
				adjust = -1;
			}
			graphics.setColor(0x5FFFF6);
			graphics.fillRect(startX + 2, (startY + ((optionIndex) * oneHeight) + 2 + adjust), totalWidth - 4,
					oneHeight - 4);

			for (int option = 0; option < optionTexts.length; option++) {
				int labelAdjust = 0;
				if (option == 0) {
					labelAdjust = 1;
				} else if (option == optionTexts.length - 1) {
					labelAdjust = -1;
				}

				graphics.setColor(0xB59451);
				graphics.setClip(startX, startY, totalWidth, totalHeight);

				// the selected option scrolls when it is too long to fit
				if (optionIndex == option && optionTexts[option].length() > fitChars) {
					optionOffsets[option] -= 2;
					// Once the label has moved far enough left, it jumps back to the right edge.
					// With fitChars 14 and a 20-character label, this happens when the offset
					// reaches -242, about 139 frames after the start at 35.
					if (-optionOffsets[option] / (fitChars - 3) > optionTexts[option].length() + 1) {
						optionOffsets[option] = startX + totalWidth - 15;
					}
				}
				Display.drawText(graphics, optionTexts[option], optionOffsets[option], (startY + ((option) * oneHeight) + 2 + labelAdjust), 0, 0xFF0000, 0xFEDB98);

			}

			graphics.setClip(0, 0, Display.screenWidth, Display.screenHeight);
			graphics.setColor(0x135063);
			graphics.drawRect(startX, startY, totalWidth - 1, totalHeight - 1);
			graphics.setColor(0x187BE);
			graphics.drawRect(startX + 1, startY + 1, totalWidth - 3, totalHeight - 3);
			graphics.setColor(0x5FFFF6);
			graphics.drawRect(startX + 2, startY + 2, totalWidth - 5, totalHeight - 5);
			graphics.setColor(63, 43, 16);
			graphics.drawRect(startX + 3, startY + 3, totalWidth - 7, totalHeight - 7);

			// Anchor 17 is HCENTER|TOP; the question box image sits 70 px above the options.
			graphics.drawImage(GameMenu.smallDialogImg, Display.screenWidth >> 1, startY - 70, 17);

			// question text above the options
			int questionY = startY - 45;
			graphics.setClip(0, 0, Display.screenWidth, Display.screenHeight);
			// The question is drawn at the fixed x of 38, starting from the current page.
			if (charIndex < charCount) {
				graphics.setColor(textColor);
				drawnChars = TextRenderer.drawRichText(graphics, textChars, 38, questionY + 8 + innerPadding,
						width - (padding << 1), height - (innerPadding << 1), charIndex, lineHeight);
			}
			break;

		case 10:
			graphics.setColor(0);
			graphics.setClip(0, 0, Display.screenWidth, Display.screenHeight);
			graphics.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
			int imageY = 10;
			if (chatImageNumber == 3) {
				imageY = 0;
			}
			if (chatImage != null) {
				// Anchor 17 is HCENTER|TOP; chat image 3 moves the illustration to the very top.
				graphics.drawImage(chatImage, Display.screenWidth >> 1, imageY, 17);
			}
			drawText(graphics);
			break;

		default:
			// Set while the opening clip is still growing, so that the text waits until the frame
			// is complete.
			boolean opening = false;
			if (showContent) {
				switch (this.animPhase) {

				case 0:
					// open animation: the clip grows until revealCount reaches 5
					if (revealCount < 5) {
						revealCount++;
						// The clip opens from the middle: at revealCount 1 it starts at posY + 27
						// with height 14, and at 5 it starts at posY - 1 with height 70.
						graphics.setClip(0, this.posY + 34 - revealCount * 7, Display.screenWidth, revealCount * 14);
					} else {
						graphics.setClip(0, this.posY - 25, this.width + 6, this.height + 30);
						if (portrait != null) {
							graphics.setClip(0, 0, Display.screenWidth, Display.screenHeight);
							if (this.portraitAlign == 0) {
								// Anchor 36 is BOTTOM|LEFT, so the portrait's bottom lines up with
								// the top of the box's height counted up from the screen bottom.
								graphics.drawImage(portrait, 0, Display.screenHeight - height, 36);
							} else {
								graphics.drawRegion(portrait, 0, 0, portrait.getWidth(),
										portrait.getHeight(), Sprite.TRANS_MIRROR, Display.screenWidth
												- portrait.getWidth(),
										Display.screenHeight - height, 0x24);
							}
						}
					}
					switch (this.effectType) {
					case 0:
						drawTitleBar(graphics, this.posY);
						break;
					case 1:
						TextRenderer.fillBackground(graphics, this.posX, this.posY, this.width, this.height);
						break;
					default:
						break;
					}
					graphics.setClip(0, 0, Display.screenWidth, Display.screenHeight);
					opening = revealCount < 5;

					break;

				default:
					switch (this.effectType) {
					case 0:
						drawTitleBar(graphics, this.posY);
						break;
					case 1:
						TextRenderer.fillBackground(graphics, this.posX, this.posY, this.width, this.height);
						break;
					default:
						break;
					}
					break;
				}
			}

			if (opening) {
				return;
			}

			drawText(graphics);

			break;
		}

	}

	/**
	 * Both render paths for plain text use this method; it stores drawnChars, which update uses
	 * for paging.
	 */
	private void drawText(Graphics graphics) {

		graphics.setClip(0, 0, Display.screenWidth, Display.screenHeight);

		if (kind == 2) {

			// Once the box is at or above scrollLimit, it climbs scrollStep px per frame and is
			// clipped to the band between the two limits.
			if (posY <= scrollLimit) {
				posY -= scrollStep;
				graphics.setClip(posX, scrollLimit, width, Display.screenHeight - (scrollLimit << 1));
			}

			// The scroll ends when the bottom edge is within 10 px of the limit. Setting charCount
			// to -1 makes drawnChars count as past the end, so the next update closes the box.
			if (posY + height - scrollLimit - 10 <= 0) {
				finished = true;
				charCount = -1;
			}
		}

		if (charIndex < charCount) {
			graphics.setColor(textColor);
			drawnChars = TextRenderer.drawRichText(graphics, textChars, posX + 5 + padding,
					posY + 8 + innerPadding, width - (padding << 1), height - (innerPadding << 1), charIndex,
					lineHeight);
			if (kind != 2 && kind != 10) {
				// Only the paged kinds get the scroll drawing that the first key press in update
				// completes.
				TextRenderer.drawScrolling(graphics, textChars, posX + 5 + padding, posY + 8 + innerPadding,
						0x10);
			}
		}
	}

	/**
	 * Fills a band as tall as dialogImage, underlines it, puts dialogImage at both ends, and
	 * places cornerImage mirrored on the left and unmirrored on the right, 12 px above the band.
	 */
	private static void drawTitleBar(Graphics graphics, int y) {

		graphics.setColor(0x135063);
		graphics.fillRect(0, y, Display.screenWidth, GameMenu.dialogImage.getHeight());

		graphics.setColor(0x3da6b9);
		graphics.drawLine(0, y + GameMenu.dialogImage.getHeight(), Display.screenWidth, y + GameMenu.dialogImage.getHeight());

		graphics.drawImage(GameMenu.dialogImage, 0, y, 0);
		graphics.drawImage(GameMenu.dialogImage, Display.screenWidth - GameMenu.dialogImage.getWidth(), y, 0);
		graphics.drawRegion(GameMenu.cornerImage, 0, 0, GameMenu.cornerImage.getWidth(), GameMenu.cornerImage.getHeight(), Sprite.TRANS_MIRROR, 0, y - GameMenu.cornerImage.getHeight() + 12, 0x14);
		graphics.drawImage(GameMenu.cornerImage, Display.screenWidth - GameMenu.cornerImage.getWidth(),
				y - GameMenu.cornerImage.getHeight() + 12, 0);

	}

	/**
	 * Loads only when no chat image is held, so a different number still returns the held image
	 * until update clears it. An unknown number returns the current image, which may be null.
	 */
	public static Image loadChatImage(byte number) {
		switch (number) {
		case 1:
			try {
				if (chatImage == null) {
					chatImage = Image.createImage("/engine/systemimg/chatu1.png");
				}
			} catch (IOException exc) {
				exc.printStackTrace();
			}
			break;
		case 2:
			try {
				if (chatImage == null) {
					chatImage = Image.createImage("/engine/systemimg/chatu2.png");
				}
			} catch (IOException exc) {
				exc.printStackTrace();
			}
			break;
		case 3:
			try {
				if (chatImage == null) {
					chatImage = Image.createImage("/engine/systemimg/chatu3.png");
				}
			} catch (IOException exc) {
				exc.printStackTrace();
			}
			break;
		}
		return chatImage;
	}
}
