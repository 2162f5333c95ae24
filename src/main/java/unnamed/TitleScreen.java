/*
 * Title menu driven by a small state machine: enter loads the menu animation and images, starts
 * the music and picks a default option. logic turns key presses and touches into state changes,
 * tick advances the animation and clouds, and render draws whichever state is active. While dialog
 * is non-null it takes over input and drawing, and tick clears it once dismissed. exit empties the
 * shared GameMap caches.
 */
package unnamed;

import com.hf.base.GameMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class TitleScreen implements GameScreen {
	private AniPlayer sprite;
	private byte state;  // 0主菜单 1读档 2声音设置 3新游戏选档
	/**
	 * Static, so it survives between instances, although enter resets it every time.
	 */
	private static byte option = 0;
	private Image fontImage;
	private Image cursorImage;
	/**
	 * In the new-game slot list, the first confirm on an occupied slot only sets this flag, and a
	 * second confirm overwrites. Rendering state 0 clears it.
	 */
	private boolean overwriteConfirm = false;
	/**
	 * Set when a new game is started from state 3; nothing in this class resets it.
	 */
	public static boolean newGameStarted = false;
	private HelpScreen dialog = null;
	private Image arrowImage;
	public final void enter() {
		// Action 5 is the pose used whenever the screen returns to state 0.
		sprite = AniPlayer.create("waibujiemian.ani", (byte)1);
		sprite.setAction(5, 0);
		// A failed load is only printed, and the image fields stay null.
		try {
			arrowImage = Image.createImage("/engine/systemSprite/jiantou.png");
			fontImage = Image.createImage("/engine/systemimg/ziti.png");
			cursorImage = Image.createImage("/engine/systemimg/ui/18.png");
		} catch (IOException e) { e.printStackTrace(); }
		// Stores MIDI id 0 and loop count -1 so that unmuting in state 2 can replay them.
		game.musicPlayer.m_CurrentMidi = 0;
		game.musicPlayer.m_LoopCount = -1;
		state = 0;
		option = 0;
		// The default option is 1 when any slot name differs from "无存档", otherwise 0.
		if (Display.saveNames != null) {
			for (int i = 0; i < Display.saveNames.length; i++) {
				if (!Display.saveNames[i].equals("无存档")) { option = 1; break; }
			}
		}
		Display.currentSlot = 0;
		game.musicPlayer.play(0, -1);
	}

	public final void exit() {
		// frameImages is not cleared here.
		GameMap.cacheD.clear();
		GameMap.mapImages.clear();
		GameMap.cacheE.clear();
		GameMap.persistentImages.clear();
		sprite = null;
		fontImage = null;
		cursorImage = null;
		arrowImage = null;
	}

	public final void logic() {
		// While a help dialog is open, soft right or a tap in the bottom-right 48x24 area
		// dismisses it, and up or down scrolls it. Returning skips the state machine.
		if (dialog != null) {
			if (KeyFlags.isHeld(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointer(Display.screenWidth - 48, Display.screenHeight - 24, 48, 24))
				dialog.dismissed = true;
			else {
				TextLayout layout = dialog.textLayout;
				if (KeyFlags.isHeld(KeyFlags.UP | KeyFlags.UP_ALT)) layout.scroll(true);
				else if (KeyFlags.isHeld(KeyFlags.DOWN | KeyFlags.DOWN_ALT)) layout.scroll(false);
			}
			return;
		}
		switch (state) {
			case 0:
				// Fire acts on option: 0 goes to slot selection for a new game (state 3), 1 goes
				// to loading (state 1), 2 and 3 open HelpScreen with true or false, 4 opens sound
				// settings (state 2) and 5 exits. Each changes the animation action.
				if (KeyFlags.isPressed(KeyFlags.FIRE | KeyFlags.FIRE_ALT)) {
					switch (option) {
						case 0:
							sprite.setAction(2, 0);
							// Clearing the flag makes each fresh visit to state 3 ask again before
							// overwriting.
							overwriteConfirm = false;
							GameMenu.loadWuQiTable();
							state = 3;
							break;
						case 1:
							sprite.setAction(3, 0);
							state = 1;
							break;
						case 2:
							sprite.setAction(0, 0);
							dialog = new HelpScreen(true);
							break;
						case 3:
							sprite.setAction(1, 0);
							dialog = new HelpScreen(false);
							break;
						case 4:
							sprite.setAction(4, 0);
							state = 2;
							break;
						case 5:
							GameMidlet.exitGame();
							break;
					}
				} else if (KeyFlags.isPressed(KeyFlags.LEFT | KeyFlags.LEFT_ALT)) {
					// Option wraps within 0..5, so left from 0 gives 5 and right from 5 gives 0.
					if (--option < 0) option = 5;
				} else if (KeyFlags.isPressed(KeyFlags.RIGHT | KeyFlags.RIGHT_ALT)) {
					if (++option > 5) option = 0;
				}
				break;

			case 1:
				// Confirm is a key or a tap on the bottom-left 30x30 square. A failed load is
				// logged and the screen stays in state 1.
				if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE_ALT | KeyFlags.FIRE) || KeyFlags.hitPointer(0, Display.screenHeight - 30, 30, 30)) {
					if (!game.mainScene.loadSlot(Display.currentSlot)) {
						Display.log("读取失败");
						return;
					}
				} else if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointer(Display.screenWidth - 30, Display.screenHeight - 30, 30, 30)) {
					state = 0;
					sprite.setAction(5, 0);
				} else if (KeyFlags.isPressed(KeyFlags.UP | KeyFlags.UP_ALT)) {
					// The slot wraps within 0..2, so up from 0 gives 2.
					if (--Display.currentSlot < 0) Display.currentSlot = 2;
				} else if (KeyFlags.isPressed(KeyFlags.DOWN | KeyFlags.DOWN_ALT)) {
					if (++Display.currentSlot > 2) Display.currentSlot = 0;
				}
				break;

			case 2:
				if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE_ALT | KeyFlags.FIRE) || KeyFlags.hitPointer(0, Display.screenHeight - 30, 30, 30)) {
					// Unmuting replays the stored MIDI id and loop count; if already unmuted this
					// just returns to the menu.
					if (game.musicPlayer.m_Muted) {
						try {
							game.musicPlayer.m_Muted = false;
							game.musicPlayer.play(game.musicPlayer.m_CurrentMidi, game.musicPlayer.m_LoopCount);
						} catch (Exception e) { e.printStackTrace(); }
					}
					state = 0;
					sprite.setAction(5, 0);
					return;
				} else if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointer(Display.screenWidth - 30, Display.screenHeight - 30, 30, 30)) {
					// The muted flag is set before release, so unmuting later knows to replay the
					// music.
					game.musicPlayer.m_Muted = true;
					try {
						game.musicPlayer.release();
					} catch (MediaException e) { e.printStackTrace(); }
					state = 0;
					sprite.setAction(5, 0);
					return;
				}
				break;

			case 3:
				if (KeyFlags.isPressed(KeyFlags.SOFT_LEFT | KeyFlags.FIRE_ALT | KeyFlags.FIRE) || KeyFlags.hitPointer(0, Display.screenHeight - 30, 30, 30)) {
					// An empty slot skips confirmation; an occupied one needs a second confirm.
					if (!Display.saveNames[Display.currentSlot].equals("无存档") && !overwriteConfirm) {
						System.out.println("是否覆盖");
						overwriteConfirm = true;
						break;
					}
					// If a store named maprecord exists, it is deleted and recreated. A new store
					// has 0 records, so the guard passes and 100 empty records are added.
					String[] rcname = RecordStore.listRecordStores();
					for (int k = 0; k < rcname.length; k++) {
						Display.log("rcname[k]===" + rcname[k]);
						if (rcname[k] != null && rcname[k].equals("maprecord")) {
							try {
								RecordStore.deleteRecordStore("maprecord");
								RecordStore mapRS = RecordStore.openRecordStore("maprecord", true);
								if (mapRS.getNumRecords() <= 100) {
									for (int i = 1; i <= 100; i++)
										mapRS.addRecord(null, 0, 0);
								}
								mapRS.closeRecordStore();
							} catch (RecordStoreNotFoundException e) { e.printStackTrace();
							} catch (RecordStoreException e) { e.printStackTrace(); }
						}
					}
					// The flag is set before loading starts, and the title music is released
					// afterwards.
					newGameStarted = true;
					game.startLoading(2);
					try {
						game.musicPlayer.release();
					} catch (MediaException e) { e.printStackTrace(); }
				} else if (overwriteConfirm) {
					if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointer(Display.screenWidth - 30, Display.screenHeight - 30, 30, 30))
						overwriteConfirm = false;
				} else if (KeyFlags.isPressed(KeyFlags.SOFT_RIGHT) || KeyFlags.hitPointer(Display.screenWidth - 30, Display.screenHeight - 30, 30, 30)) {
					state = 0;
					sprite.setAction(5, 0);
				} else if (KeyFlags.isPressed(KeyFlags.UP | KeyFlags.UP_ALT)) {
					if (--Display.currentSlot < 0) Display.currentSlot = 2;
				} else if (KeyFlags.isPressed(KeyFlags.DOWN | KeyFlags.DOWN_ALT)) {
					if (++Display.currentSlot > 2) {
						Display.currentSlot = 0;
						break;
					}
				}
				break;
		}
	}

	/**
	 * The animation advances only in states 0 and 1, and clouds respawn and move only in state 0.
	 */
	public final void tick(long dt) {
		switch (state) {
			case 0:
				sprite.advance();
				ScreenEffects.respawnClouds(10, 300, 300, 100);
				ScreenEffects.updateClouds();
				break;
			case 1:
				sprite.advance();
				break;
		}
		// A dismissal set in logic takes effect here, restoring the menu pose.
		if (dialog != null && dialog.dismissed) {
			dialog = null;
			sprite.setAction(5, 0);
		}
	}

	public final void render(Graphics g) {
		// Each frame starts with a full-screen clip and a black fill.
		g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);

		if (dialog != null) {
			sprite.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
			// 绘制对话框文字
			TextLayout layout = dialog.textLayout;
			// Text is clipped to the layout box, so lines outside it are cut off.
			g.setClip(layout.left, layout.top, layout.maxWidth, layout.height);
			g.setColor(layout.color);
			Display.setTextColors(-1, layout.color);
			int textY = layout.top + layout.topOffset;
			// The default x is 5. Align bit 1 centers the text block and bit 4 pins it to the left
			// edge; bit 4 is checked last, so it wins when both are set.
			int textX = 5;
			if ((layout.align & 1) != 0) textX = layout.left + (layout.maxWidth - layout.maxLineWidth) / 2;
			if ((layout.align & 4) != 0) textX = layout.left;
			// Draws up to visibleLines lines starting at scrollIndex, stopping at lineCount.
			for (int line = layout.scrollIndex; line < layout.scrollIndex + layout.visibleLines && line < layout.lineCount; line++) {
				// lineBounds holds start/end pairs: line 3 uses entries 6 and 7.
				String s = layout.text.substring(layout.lineBounds[line << 1], layout.lineBounds[(line << 1) + 1]);
				int w = Display.stringWidth(s);
				// Centered lines move right by half their slack: with maxLineWidth 100 and a 60 px
				// line, the offset is 20.
				Display.drawText(g, s, textX + ((layout.align & 1) != 0 ? (layout.maxLineWidth - w) / 2 : 0), textY, 20);
				// The line pitch is 12 px plus lineSpacing.
				textY += 12 + layout.lineSpacing;
			}
			// 滚动条
			if (layout.showScrollBar && layout.lineCount > 0) {
				int barX = layout.left + layout.maxWidth - 1;
				int barY = layout.top;
				int barH = layout.height;
				// Position and size are percentages of lineCount: with scrollIndex 5, lineCount 20
				// and visibleLines 8, thumbPos is 26 and thumbSize is 40.
				int thumbPos = layout.scrollIndex * 100 / layout.lineCount + 1;
				int thumbSize = layout.visibleLines * 100 / layout.lineCount;
				layout.scrollBarHeight = barH;
				// The clip is widened because the bar sits at the box's right edge.
				g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
				int oldColor = g.getColor();
				g.setColor(layout.barColor);
				g.fillRect(barX, barY, layout.scrollBarWidth, barH);
				g.setColor(layout.arrowColor);
				int arrowX = barX + layout.scrollBarWidth / 2;
				Display.drawArrow(g, arrowX, barY + 2, layout.arrowWidth, layout.arrowHeight, 1);
				Display.drawArrow(g, arrowX, barY + barH - 2, layout.arrowWidth, layout.arrowHeight, 2);
				int thumbColor = g.getColor();
				// With height 100 and padding 10, the track is 80, thumbY is barY+10+20 and thumbH
				// is 32.
				int track = layout.scrollBarHeight - (layout.padding << 1);
				int thumbY = barY + layout.padding + Math.max(1, thumbPos * track / 100);
				int thumbH = thumbSize * track / 100;
				// A zero-height thumb is drawn 2 px tall, and a thumb taller than the track is
				// capped at the track.
				if (thumbH == 0) thumbH = 2;
				else if (thumbH > track) thumbH = track;
				g.setColor(0);
				g.fillRect(barX + 1, thumbY, layout.scrollBarWidth - 1, thumbH);
				g.setColor(thumbColor);
				g.setColor(layout.barColor);
				g.drawRect(barX, barY, layout.scrollBarWidth, barH);
				// Separator lines mark the inner ends of the padding at the top and bottom.
				int lineY = barY + layout.padding + 1;
				g.drawLine(barX, lineY, barX + layout.scrollBarWidth, lineY);
				lineY = barY + layout.scrollBarHeight - layout.padding - 1;
				g.drawLine(barX, lineY, barX + layout.scrollBarWidth, lineY);
				g.setColor(oldColor);
			}
			// Returning here keeps the menu states from drawing over the dialog.
			g.setClip(0, 0, Display.screenWidth, Display.screenHeight);
			return;
		}

		// Every state other than the main menu gets a dark colored background instead of black.
		if (state != 0) {
			g.setColor(0x2A30);
			g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
		}

		short[] fr;
		switch (state) {
			case 0:
				overwriteConfirm = false;
				sprite.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
				// Both arrows shift by 0..3 px with frameCounter, the mirrored one in the opposite
				// direction.
				g.drawImage(arrowImage, 50 + 4 + (GameCanvas.frameCounter % 4), Display.screenHeight - 22 - 4, 0);
				Display.drawRegion(g, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), Display.screenWidth - 83 - (GameCanvas.frameCounter % 4), Display.screenHeight - 22 - 4, Sprite.TRANS_MIRROR);
				ScreenEffects.drawClouds(g);
				// fontImage holds six stacked labels, one per option. Clipping to one sixth and
				// shifting the image up shows only the selected label: with a 120 px image and
				// option 2, it is drawn 40 px higher.
				g.setClip(Display.screenWidth / 2 - fontImage.getWidth() / 2, Display.screenHeight - 25, fontImage.getWidth(), fontImage.getHeight() / 6);
				g.drawImage(fontImage, Display.screenWidth / 2, Display.screenHeight - 25 - (option * fontImage.getHeight() / 6), Graphics.HCENTER | Graphics.TOP);
				break;
			case 1:
			case 3:
				sprite.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
				Display.setTextColors(0xFFFF00, -1);
				// Slot names are placed at animation sub-record offsets from GameMenu's center,
				// raised 6 px; anchor 17 is HCENTER|TOP.
				fr = findFrame(0);
				Display.drawText(g, Display.saveNames[0], GameMenu.centerX + fr[0], GameMenu.centerY + fr[1] - 6, 17);
				fr = findFrame(1);
				Display.drawText(g, Display.saveNames[1], GameMenu.centerX + fr[0], GameMenu.centerY + fr[1] - 6, 17);
				fr = findFrame(2);
				Display.drawText(g, Display.saveNames[2], GameMenu.centerX + fr[0], GameMenu.centerY + fr[1] - 6, 17);
				// The cursor centers on the sub-record of the selected slot.
				fr = findFrame(Display.currentSlot);
				g.drawImage(cursorImage, GameMenu.centerX + fr[0], GameMenu.centerY + fr[1], Graphics.HCENTER | Graphics.VCENTER);
				Display.setTextColors(0, 0);
				if (overwriteConfirm) {
					g.setColor(0);
					// Three frames 4, 2 and 1 px wider than the 120x50 box give a layered border
					// around it.
					g.fillRect((Display.screenWidth - 120) / 2 - 4, (Display.screenHeight - 50) / 2 - 4, 120 + 8, 50 + 8);
					g.setColor(0x117A86);
					g.fillRect((Display.screenWidth - 120) / 2 - 2, (Display.screenHeight - 50) / 2 - 2, 120 + 4, 50 + 4);
					g.setColor(0x2BE5F6);
					g.fillRect((Display.screenWidth - 120) / 2 - 1, (Display.screenHeight - 50) / 2 - 1, 120 + 2, 50 + 2);
					g.setColor(0x2B31);
					g.fillRect((Display.screenWidth - 120) / 2, (Display.screenHeight - 50) / 2, 120, 50);
					Display.setTextColors(0xFFFF3C, -1);
					Display.drawText(g, "是否覆盖游戏", Display.screenWidth >> 1, Display.screenHeight / 2 - 8, 17);
				}
				g.setColor(0xFFFFFF);
				break;
			case 2:
				sprite.draw(g, Display.screenWidth / 2, Display.screenHeight / 2);
				break;
		}
	}

	/**
	 * Returns the first sub-record whose element 3 equals type, or null if there is none. render
	 * reads elements 0 and 1 as x and y offsets, so the animation needs records of types 0, 1 and
	 * 2.
	 */
	private short[] findFrame(int type) {
		for (int i = 0; i < sprite.getSubRecordCount(); i++) {
			if (sprite.getSubRecord(i)[3] == type)
				return sprite.getSubRecord(i);
		}
		return null;
	}
}
