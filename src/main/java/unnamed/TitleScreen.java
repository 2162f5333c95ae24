package unnamed;

import com.hf.base.GameMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Title screen; state picks between main menu, load, sound settings and new-game slot choice.
 */
public final class TitleScreen implements GameScreen {
	private AniPlayer sprite;
	private byte state;  // 0主菜单 1读档 2声音设置 3新游戏选档
	/**
	 * Menu index 0..5: new game, load, dialog(true), dialog(false), sound, exit. It also selects
	 * which sixth of fontImage is shown.
	 */
	private static byte option = 0;
	private Image fontImage;
	private Image cursorImage;
	private boolean overwriteConfirm = false;
	public static boolean newGameStarted = false;
	private Dialog dialog = null;
	private Image arrowImage;
	public final void enter() {
		sprite = AniPlayer.create("waibujiemian.ani", (byte)1);
		sprite.setAction(5, 0);
		try {
			arrowImage = Image.createImage("/engine/systemSprite/jiantou.png");
			fontImage = Image.createImage("/engine/systemimg/ziti.png");
			cursorImage = Image.createImage("/engine/systemimg/ui/18.png");
		} catch (IOException e) { e.printStackTrace(); }
		// Stored so the unmute path can replay the same track with the same loop count.
		game.musicPlayer.midiId = 0;
		game.musicPlayer.loopCount = -1;
		state = 0;
		option = 0;
		// The cursor starts on "load" if any slot holds a save; a null saveNames leaves it on "new
		// game".
		if (Util.saveNames != null) {
			for (int i = 0; i < Util.saveNames.length; i++) {
				if (!Util.saveNames[i].equals("无存档")) { option = 1; break; }
			}
		}
		Util.selectedIndex = 0;
		game.musicPlayer.play(0, -1);
	}

	public final void exit() {
		// cacheC is not cleared here.
		MapEvent.cacheD.clear();
		MapEvent.cacheA.clear();
		MapEvent.cacheE.clear();
		MapEvent.cacheB.clear();
		sprite = null;
		fontImage = null;
		cursorImage = null;
		arrowImage = null;
	}

	public final void logic() {
		// An open dialog takes all input; closing only sets its flag, and tick then drops it and
		// restores action 5.
		if (dialog != null) {
			Dialog d = dialog;
			if (Input.isHeld(Input.SOFT_RIGHT) || Input.hitPointer(Util.screenWidth - 48, Util.screenHeight - 24, 48, 24))
				d.closed = true;
			else {
				TextBox tb = d.textBox;
				if (Input.isHeld(Input.UP | Input.UP_ALT)) tb.scroll(true);
				else if (Input.isHeld(Input.DOWN | Input.DOWN_ALT)) tb.scroll(false);
			}
			return;
		}
		switch (state) {
			case 0:
				if (Input.isPressed(Input.FIRE | Input.FIRE_ALT)) {
					switch (option) {
						case 0:
							sprite.setAction(2, 0);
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
							dialog = new Dialog(true);
							break;
						case 3:
							sprite.setAction(1, 0);
							dialog = new Dialog(false);
							break;
						case 4:
							sprite.setAction(4, 0);
							state = 2;
							break;
						case 5:
							GameMidlet.exitGame();
							break;
					}
				} else if (Input.isPressed(Input.LEFT | Input.LEFT_ALT)) {
					// option wraps within 0..5.
					if (--option < 0) option = 5;
				} else if (Input.isPressed(Input.RIGHT | Input.RIGHT_ALT)) {
					if (++option > 5) option = 0;
				}
				break;

			case 1:
				if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE_ALT | Input.FIRE) || Input.hitPointer(0, Util.screenHeight - 30, 30, 30)) {
					// On failure the screen stays on the slot list.
					if (!game.mainScene.loadSlot(Util.selectedIndex)) {
						Util.log("读取失败");
						return;
					}
				} else if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointer(Util.screenWidth - 30, Util.screenHeight - 30, 30, 30)) {
					state = 0;
					sprite.setAction(5, 0);
				} else if (Input.isPressed(Input.UP | Input.UP_ALT)) {
					// The slot index wraps over 0..2, the three saveNames drawn in render.
					if (--Util.selectedIndex < 0) Util.selectedIndex = 2;
				} else if (Input.isPressed(Input.DOWN | Input.DOWN_ALT)) {
					if (++Util.selectedIndex > 2) Util.selectedIndex = 0;
				}
				break;

			case 2:
				if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE_ALT | Input.FIRE) || Input.hitPointer(0, Util.screenHeight - 30, 30, 30)) {
					MidiPlayer mp = game.musicPlayer;
					// Unmuting replays the stored midiId and loopCount; if already unmuted this
					// just returns to the menu.
					if (mp.muted) {
						try {
							game.musicPlayer.muted = false;
							game.musicPlayer.play(game.musicPlayer.midiId, game.musicPlayer.loopCount);
						} catch (Exception e) { e.printStackTrace(); }
					}
					state = 0;
					sprite.setAction(5, 0);
					return;
				} else if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointer(Util.screenWidth - 30, Util.screenHeight - 30, 30, 30)) {
					game.musicPlayer.muted = true;
					try {
						game.musicPlayer.release();
					} catch (MediaException e) { e.printStackTrace(); }
					state = 0;
					sprite.setAction(5, 0);
					return;
				}
				break;

			case 3:
				if (Input.isPressed(Input.SOFT_LEFT | Input.FIRE_ALT | Input.FIRE) || Input.hitPointer(0, Util.screenHeight - 30, 30, 30)) {
					// An occupied slot needs two confirms: the first only raises the prompt. An
					// empty slot proceeds at once.
					if (!Util.saveNames[Util.selectedIndex].equals("无存档") && !overwriteConfirm) {
						System.out.println("是否覆盖");
						overwriteConfirm = true;
						break;
					}
					// maprecord is rebuilt only if it already exists. A newly created store has no
					// records, so 100 empty ones are always added, with ids 1 to 100.
					String[] rcname = RecordStore.listRecordStores();
					for (int k = 0; k < rcname.length; k++) {
						Util.log("rcname[k]===" + rcname[k]);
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
					newGameStarted = true;
					game.showLoadingTip(2);
					try {
						game.musicPlayer.release();
					} catch (MediaException e) { e.printStackTrace(); }
				} else if (overwriteConfirm) {
					if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointer(Util.screenWidth - 30, Util.screenHeight - 30, 30, 30))
						overwriteConfirm = false;
				} else if (Input.isPressed(Input.SOFT_RIGHT) || Input.hitPointer(Util.screenWidth - 30, Util.screenHeight - 30, 30, 30)) {
					state = 0;
					sprite.setAction(5, 0);
				} else if (Input.isPressed(Input.UP | Input.UP_ALT)) {
					if (--Util.selectedIndex < 0) Util.selectedIndex = 2;
				} else if (Input.isPressed(Input.DOWN | Input.DOWN_ALT)) {
					if (++Util.selectedIndex > 2) {
						Util.selectedIndex = 0;
						break;
					}
				}
				break;
		}
	}

	public final void tick(long dt) {
		switch (state) {
			case 0:
				sprite.advance();
				WeatherEffect.respawnClouds(10, 300, 300, 100);
				WeatherEffect.updateClouds();
				break;
			case 1:
				sprite.advance();
				break;
		}
		if (dialog != null && dialog.closed) {
			dialog = null;
			sprite.setAction(5, 0);
		}
	}

	public final void render(Graphics g) {
		// The clip is reset first because the menu label leaves a narrow clip from the previous
		// frame.
		g.setClip(0, 0, Util.screenWidth, Util.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, Util.screenWidth, Util.screenHeight);

		if (dialog != null) {
			sprite.draw(g, Util.screenWidth / 2, Util.screenHeight / 2);
			Dialog d = dialog;
			// 绘制对话框文字
			TextBox tb = d.textBox;
			g.setClip(tb.left, tb.top, tb.width, tb.height);
			g.setColor(tb.textColor);
			Util.setColors(-1, tb.textColor);
			int textY = tb.top + tb.textOffsetY;
			int textX = 5;
			// Align bit 1 centres the text block in the box, bit 4 left-aligns it to the box;
			// otherwise x is a fixed 5.
			if ((tb.align & 1) != 0) textX = tb.left + (tb.width - tb.textWidth) / 2;
			if ((tb.align & 4) != 0) textX = tb.left;
			for (int line = tb.firstLine; line < tb.firstLine + tb.visibleLines && line < tb.lineCount; line++) {
				// lineBreaks holds start/end pairs: line 3 uses entries 6 and 7.
				String s = tb.text.substring(tb.lineBreaks[line << 1], tb.lineBreaks[(line << 1) + 1]);
				int w = Util.stringWidth(s);
				Util.drawString(g, s, textX + ((tb.align & 1) != 0 ? (tb.textWidth - w) / 2 : 0), textY, 20);
				textY += 12 + tb.lineSpacing;
			}
			// 滚动条
			if (tb.showScrollBar && tb.lineCount > 0) {
				int barX = tb.left + tb.width - 1;
				int barY = tb.top;
				int barH = tb.height;
				// Position and size are percentages of lineCount. With 40 lines, first line 10 and
				// 8 visible: pos 26, size 20. On a 100 px track, the thumb starts 26 px down and
				// is 20 px tall.
				int thumbPos = tb.firstLine * 100 / tb.lineCount + 1;
				int thumbSize = tb.visibleLines * 100 / tb.lineCount;
				tb.scrollBarHeight = barH;
				g.setClip(0, 0, Util.screenWidth, Util.screenHeight);
				int oldColor = g.getColor();
				g.setColor(tb.barColor);
				g.fillRect(barX, barY, tb.scrollBarWidth, barH);
				g.setColor(tb.arrowColor);
				int arrowX = barX + tb.scrollBarWidth / 2;
				Util.drawArrow(g, arrowX, barY + 2, tb.arrowWidth, tb.arrowHeight, 1);
				Util.drawArrow(g, arrowX, barY + barH - 2, tb.arrowWidth, tb.arrowHeight, 2);
				int thumbColor = g.getColor();
				int track = tb.scrollBarHeight - (tb.arrowMargin << 1);
				int thumbY = barY + tb.arrowMargin + Math.max(1, thumbPos * track / 100);
				int thumbH = thumbSize * track / 100;
				// The thumb is at least 2 px and never taller than the track.
				if (thumbH == 0) thumbH = 2;
				else if (thumbH > track) thumbH = track;
				g.setColor(0);
				g.fillRect(barX + 1, thumbY, tb.scrollBarWidth - 1, thumbH);
				g.setColor(thumbColor);
				g.setColor(tb.barColor);
				g.drawRect(barX, barY, tb.scrollBarWidth, barH);
				int lineY = barY + tb.arrowMargin + 1;
				g.drawLine(barX, lineY, barX + tb.scrollBarWidth, lineY);
				lineY = barY + tb.scrollBarHeight - tb.arrowMargin - 1;
				g.drawLine(barX, lineY, barX + tb.scrollBarWidth, lineY);
				g.setColor(oldColor);
			}
			g.setClip(0, 0, Util.screenWidth, Util.screenHeight);
			return;
		}

		if (state != 0) {
			g.setColor(0x2A30);
			g.fillRect(0, 0, Util.screenWidth, Util.screenHeight);
		}

		short[] fr;
		switch (state) {
			case 0:
				overwriteConfirm = false;
				sprite.draw(g, Util.screenWidth / 2, Util.screenHeight / 2);
				// Both arrows bob 0..3 px with frameCounter, moving in opposite directions.
				g.drawImage(arrowImage, 50 + 4 + (GameCanvas.frameCounter % 4), Util.screenHeight - 22 - 4, 0);
				Util.drawImageRegion(g, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), Util.screenWidth - 83 - (GameCanvas.frameCounter % 4), Util.screenHeight - 22 - 4, Util.anchor);
				WeatherEffect.drawClouds(g);
				// fontImage stacks six labels. The clip shows one sixth, and the image shifts up
				// by option sixths: at height 120, option 2 draws it 40 px higher.
				g.setClip(Util.screenWidth / 2 - fontImage.getWidth() / 2, Util.screenHeight - 25, fontImage.getWidth(), fontImage.getHeight() / 6);
				g.drawImage(fontImage, Util.screenWidth / 2, Util.screenHeight - 25 - (option * fontImage.getHeight() / 6), Graphics.HCENTER | Graphics.TOP);
				break;
			case 1:
			case 3:
				sprite.draw(g, Util.screenWidth / 2, Util.screenHeight / 2);
				Util.setColors(0xFFFF00, -1);
				// The animation must contain sub-records of types 0, 1, 2 and the selected index;
				// otherwise findFrame returns null.
				fr = findFrame(0);
				// Anchor 17 is HCENTER | TOP.
				Util.drawString(g, Util.saveNames[0], GameMenu.centerX + fr[0], GameMenu.centerY + fr[1] - 6, 17);
				fr = findFrame(1);
				Util.drawString(g, Util.saveNames[1], GameMenu.centerX + fr[0], GameMenu.centerY + fr[1] - 6, 17);
				fr = findFrame(2);
				Util.drawString(g, Util.saveNames[2], GameMenu.centerX + fr[0], GameMenu.centerY + fr[1] - 6, 17);
				fr = findFrame(Util.selectedIndex);
				g.drawImage(cursorImage, GameMenu.centerX + fr[0], GameMenu.centerY + fr[1], Graphics.HCENTER | Graphics.VCENTER);
				Util.setColors(0, 0);
				if (overwriteConfirm) {
					g.setColor(0);
					// A 120x50 box centred on screen, framed by rings 2, 1 and 1 px wide.
					g.fillRect((Util.screenWidth - 120) / 2 - 4, (Util.screenHeight - 50) / 2 - 4, 120 + 8, 50 + 8);
					g.setColor(0x117A86);
					g.fillRect((Util.screenWidth - 120) / 2 - 2, (Util.screenHeight - 50) / 2 - 2, 120 + 4, 50 + 4);
					g.setColor(0x2BE5F6);
					g.fillRect((Util.screenWidth - 120) / 2 - 1, (Util.screenHeight - 50) / 2 - 1, 120 + 2, 50 + 2);
					g.setColor(0x2B31);
					g.fillRect((Util.screenWidth - 120) / 2, (Util.screenHeight - 50) / 2, 120, 50);
					Util.setColors(0xFFFF3C, -1);
					Util.drawString(g, "是否覆盖游戏", Util.screenWidth >> 1, Util.screenHeight / 2 - 8, 17);
				}
				g.setColor(0xFFFFFF);
				break;
			case 2:
				sprite.draw(g, Util.screenWidth / 2, Util.screenHeight / 2);
				break;
		}
	}

	/**
	 * Returns the first sub-record whose element 3 equals type; elements 0 and 1 are offsets from
	 * GameMenu.centerX/centerY.
	 */
	private short[] findFrame(int type) {
		for (int i = 0; i < sprite.getDuration(); i++) {
			if (sprite.getSubRecord(i)[3] == type)
				return sprite.getSubRecord(i);
		}
		return null;
	}
}
