/*
 * Runs the in-game play screen and the map state that carries over between visits. Each frame,
 * logic counts down timers, updates events, and picks the flags passed to the HUD adjust methods.
 * It then drinks potions automatically and advances the animations chosen by the static stage.
 * enter loads the map from GameMap.lastPath, places the player, reads the event table from the
 * "maprecord" record store and copies layer ids onto events and actors. exit writes the table back
 * to the same record and, in autoMode, resets the whole game. enter must run before logic, because
 * enter assigns player and idInput, which logic and exit use.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameMenu implements GameScreen {
	private short state = 0;
	/**
	 * resetGame refills this with 1, 2, 3, … and so needs it already allocated.
	 */
	public static short[] activeMagic;
	private short[] altSlotOrder;
	/**
	 * Static, so it is shared by every instance; logic uses it to choose which animations to
	 * advance.
	 */
	private static byte stage = 0;
	/**
	 * Rebuilt by filterByCategory from Battle.player.activeTasks.
	 */
	private Vector items = new Vector();
	/**
	 * resetGame replaces this with a new array of 140 entries set to -1.
	 */
	public static short[] itemIds = new short[140];
	/**
	 * resetGame sets every one of the 40 entries to -1.
	 */
	public static short[] cellRefs = new short[40];
	/**
	 * Shared animation; enter and resetGame set it to action 12, stage 14 switches it to action
	 * 10, and findEntryByTypeId searches its frames.
	 */
	public static AniPlayer background = null;
	private Scene currentScene = null;
	private Actor player;
	private Image borderImg;
	private Image imageRight;
	private Image barImage;
	private Image barImage2;
	public static Image panelImage;
	private static Image mapFrameImg;
	private byte craftMode = 0;
	private byte magicPhase = 0;
	private byte equipMode = 0;
	private byte activeMagicPhase = 0;
	private byte passiveMagicPhase = 0;
	public byte selectedIndex = 0;
	private byte cursorIndex = 0;
	private byte colCount = 0;
	private byte itemPage = 0;
	public static int inputMode = 1;
	public static int resumeFlag = 1;
	public static int loadStep = 1;
	private boolean paused = false;
	/**
	 * When true, exit also runs resetGame and then clears the flag.
	 */
	public static boolean autoMode = false;
	/**
	 * Chooses savedX/savedY over the map spawn point in enter and skips the record-store read;
	 * enter clears it afterwards.
	 */
	private boolean fromSave = false;
	/**
	 * resetGame copies this into GameMap.lastPath.
	 */
	public String description = null;
	/**
	 * Map path saved by enter; exit parses it as the integer record id to overwrite.
	 */
	private String idInput = null;
	public String mapName;
	private int[] cachedValues = null;
	public static AniPlayer heroAnim;
	public static AniPlayer buffer2Anim;
	public static AniPlayer buffPanel;
	public static AniPlayer buffer1Anim;
	private AniPlayer currentPanel;
	public static boolean overlayShown = false;
	public static Image overlayImage = null;
	private short energyValue = 0;
	/**
	 * Remaining height in pixels of the cooldown overlay for each of six skill slots;
	 * fillDamageBar sets a slot to 17 and drawSkillCooldown shrinks it.
	 */
	private static short[] damageBars = { 0, 0, 0, 0, 0, 0 };
	private int animFrame;
	public static int savedX = 0;
	public static int savedY = 0;
	/**
	 * Set to 40 after an automatic heal; logic counts it down once per frame.
	 */
	private short autoUsePoolLeftFrames = 0;
	private String autoUseItemName = "";
	private short remainingCount = 0;

	/**
	 * Starts a slot's overlay at full height, so drawSkillCooldown has something to shrink.
	 */
	public static void fillDamageBar(int slot) {
		damageBars[slot] = 17;
	}

	// Draws the shrinking cooldown overlay for one skill slot
	private void drawSkillCooldown(Graphics graphics, int x, int y, int slot) {
		// The full-screen clip is set first and restored at the end, so this cell's clip never
		// limits drawing done later.
		graphics.setClip(0, 0, Display.width, Display.height);
		graphics.setColor(0);
		if (Battle.player.skillCooldowns[slot] > 0) {
			// The step per frame is 170 / cooldown / 10 in integer maths, e.g. cooldown 5 gives 34
			// / 10 = 3, so the bar falls 17, 14, 11, …; cooldowns above 17 give a step of 0.
			damageBars[slot] -= 170 / Battle.player.skillCooldowns[slot] / 10;
			short height = damageBars[slot];
			// Clipping to the current height means the 16-pixel hatch below shows only in the part
			// that is still left.
			graphics.setClip(x, y, 16, height);
			graphics.drawRect(x, y, 15, height);
			// Horizontal lines every 2 pixels, then vertical ones, draw a grid over the slot.
			for (int i = 0; i < 16; i += 2) {
				graphics.drawLine(x, y + i, x + 15, y + i);
			}
			for (int i = 0; i < 16; i += 2) {
				graphics.drawLine(x + i, y, x + i, y + height);
			}
			graphics.setClip(0, 0, Display.width, Display.height);
		}
	}

	public final void logic(long time) {
		// While a scene is set, the whole frame is skipped; the reference is dropped once the
		// scene's visible flag is true.
		if (currentScene != null) {
			if (currentScene.visible) {
				currentScene = null;
			}
			return;
		}

		// Counts down while nonzero; only a counter that was already negative is set back to 0 and
		// has the item name cleared.
		if (autoUsePoolLeftFrames != 0 && autoUsePoolLeftFrames-- < 0) {
			autoUsePoolLeftFrames = 0;
			autoUseItemName = "";
		}
		// The attack and hurt timers tick down the same way and are clamped to 0 once they pass
		// below zero.
		if (Battle.player != null && (Battle.player.attackTimer != 0 || Battle.player.hurtTimer != 0)) {
			if (Battle.player.attackTimer-- < 0) {
				Battle.player.attackTimer = 0;
			}
			if (Battle.player.hurtTimer-- < 0) {
				Battle.player.hurtTimer = 0;
			}
		}
		EventManager.instance.update();

		// When an event is running or the dialog is finished, with no spirit search, move or play
		// pending, a player in an action above 2 is set back to the base action action % 3 (e.g. 4
		// becomes 1). Action 33 is left alone.
		if ((EventManager.hasRunningEvent() ||
				EventManager.instance.dialog.finished == true)
				&& EventManager.spiritSearchPending != true
				&& EventManager.spiritMovePending != true
				&& !EventManager.spiritPlayPending
				&& player.action != 0
				&& player.action != 1
				&& player.action != 2) {
			int walkAction = player.action % 3;
			int boPang = walkAction == 1
					&& player.facing == 1 ? 1 : 0;

			if (player.sprite.getActionId() != 33) {
				player.setAction((byte) walkAction, (byte) boPang);
			}
		}

		// The player's screen position is the sprite position plus the camera offset; these
		// regions choose the flag passed to each adjust method.
		if (player.sprite.x + Camera.offsetX < 136
				&& player.sprite.y + Camera.offsetY > 246) {
			adjustSpirit(true);
		} else {
			adjustSpirit(false);
		}

		if (player.sprite.y + Camera.offsetY > 280) {
			adjustHealth(true);
		} else {
			adjustHealth(false);
		}
		if (player.sprite.x + Camera.offsetX > 150
				&& player.sprite.y + Camera.offsetY - Battle.player.jumpHeight < 110) {
			adjustEnergy(true);
		} else {
			adjustEnergy(false);
		}

		switch (stage) {
		case 0: {
			Actor player = this.player;
			int health = this.player.getProperty(0, true);
			int maxHealth = this.player.getProperty(0, false);
			int energy = this.player.getProperty(1, true);
			int maxEnergy = this.player.getProperty(1, false);
			// Action 33 cancels the pickup countdown and skips the automatic potions.
			if (player.sprite.getActionId() == 33) {
				autoUsePoolLeftFrames = 0;
			} else {
				// Automatically use a potion when health or energy runs low
				short healCount = (short) Inventory.getCount(5);
				short manaCount = (short) Inventory.getCount(6);
				// Example: if property 1 reads 200 with false, the threshold is 80 and the refill
				// is 140; a reading of 80 or less with a stock of item 6 refills it to 140.
				short healAmount1 = (short) (maxHealth * 70 / 100);
				short manaAmount1 = (short) (maxEnergy * 70 / 100);

				short healAmount2 = (short) (maxHealth * 40 / 100);
				short manaAmount2 = (short) (maxEnergy * 40 / 100);
				// Both checks can fire in the same frame; the second then overwrites the item name
				// and the remaining count.
				if (health <= healAmount2
						&& healCount > 0) {
					player.setProperty(true, true, 0, healAmount1);
					player.setEffect(5, -1, true);
					autoUsePoolLeftFrames = 40;
					autoUseItemName = "\u63d0\u4e9a\u795e\u6c34";
					remainingCount = (short) (healCount - 1);
				}
				if (energy <= manaAmount2
						&& manaCount > 0) {
					player.setProperty(true, true, 1, manaAmount1);
					player.setEffect(6, -1, true);

					autoUseItemName = "\u5996\u7cbe\u4e4b\u8840";
					remainingCount = (short) (manaCount - 1);
				}
			}
			// The panel, map and buff animations advance only in stage 0.
			currentPanel.advance();

			GameMap.instance.update(0L);

			background.advance();
			buffPanel.advance();
			buffer2Anim.advance();
			buffer1Anim.advance();
			break;
		}
		case 1: {
			Tick.advance();
			background.advance();
			heroAnim.advance();
			break;
		}
		case 2: {
			background.advance();
			heroAnim.advance();
			break;
		}
		case 3: {
			background.advance();
			break;
		}
		case 17: {
			background.advance();
			break;
		}
		case 4: {
			background.advance();
			break;
		}
		case 5:
		case 22: {
			background.advance();
			break;
		}
		case 6: {
			background.advance();
			break;
		}
		case 7: {
			background.advance();
			break;
		}
		case 8:
		case 25: {
			background.advance();
			break;
		}
		case 9: {
			background.advance();
			break;
		}
		case 21: {
			background.advance();
			break;
		}
		// Stage 20 advances nothing, so the screen freezes.
		case 20:
			break;

		case 10: {
			background.advance();
			break;
		}
		case 12: {
			background.advance();
			break;
		}
		case 13: {
			background.advance();
			break;
		}
		case 14: {
			// On the first frame the action switches to 10 without advancing; the frames after
			// that advance it.
			if (background.getActionIndex() != 10) {
				background.setAction(10, 0);
				break;
			}
			background.advance();
			break;
		}
		case 19: {
			background.advance();
			break;
		}
		case 16: {
			background.advance();
			break;
		}
		case 15:
		case 23: {
			background.advance();
			break;
		}
		case 26: {
			background.advance();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Checks frames in order and returns the first box of the first frame whose element 3 equals
	 * id, or null if there is none.
	 */
	private static short[] findEntryByTypeId(int id) {
		for (int i = 0; i < background.getFrameCount(); i++) {
			if (background.getBoxFirst(i)[3] == id) {
				return background.getBoxFirst(i);
			}
		}
		return null;
	}

	/**
	 * Keeps, in their original order, the task ids whose item data entry 12 equals the category; a
	 * category outside 0 to 5 leaves the list empty.
	 */
	private void filterByCategory(int category) {
		items.removeAllElements();

		switch (category) {
			case 0:
				for (int i = 0; i < Battle.player.activeTasks.size(); i++) {
					short j = Inventory.getItemData(
							((Integer) Battle.player.activeTasks.elementAt(i)).intValue(),
							1)[12];
					if (j == 0) {
						items.addElement(Battle.player.activeTasks
								.elementAt(i));
					}
				}
				break;

			case 1:
				for (int i = 0; i < Battle.player.activeTasks.size(); i++) {
					short j = Inventory.getItemData(
							((Integer) Battle.player.activeTasks.elementAt(i)).intValue(),
							1)[12];
					if (j == 1) {
						items.addElement(Battle.player.activeTasks
								.elementAt(i));
					}
				}
				break;

			case 2:
				for (int i = 0; i < Battle.player.activeTasks.size(); i++) {
					short j = Inventory.getItemData(
							((Integer) Battle.player.activeTasks.elementAt(i)).intValue(),
							1)[12];
					if (j == 2) {
						items.addElement(Battle.player.activeTasks
								.elementAt(i));
					}
				}
				break;

			case 3:
				for (int i = 0; i < Battle.player.activeTasks.size(); i++) {
					short j = Inventory.getItemData(
							((Integer) Battle.player.activeTasks.elementAt(i)).intValue(),
							1)[12];
					if (j == 3) {
						items.addElement(Battle.player.activeTasks
								.elementAt(i));
					}
				}
				break;
			case 4:
				for (int i = 0; i < Battle.player.activeTasks.size(); i++) {
					short j = Inventory.getItemData(
							((Integer) Battle.player.activeTasks.elementAt(i)).intValue(),
							1)[12];
					if (j == 4) {
						items.addElement(Battle.player.activeTasks
								.elementAt(i));
					}
				}
				break;
			case 5:
				for (int i = 0; i < Battle.player.activeTasks.size(); i++) {
					short j = Inventory.getItemData(
							((Integer) Battle.player.activeTasks.elementAt(i)).intValue(),
							1)[12];
					if (j == 5) {
						items.addElement(Battle.player.activeTasks
								.elementAt(i));
					}
				}
				break;
			default:
				break;
		}
	}

	// Draws the minimap frame and a marker for every sprite on the map
	private void drawHud(Graphics graphics) {
		// energyValue shifts the minimap frame and every marker sideways by the same amount.
		graphics.drawImage(mapFrameImg, Display.width - 67 + energyValue, 5, 0);
		graphics.setClip(0, 0, Display.width, Display.height);
		graphics.setColor(0xffffff);
		int SCREEN_RESIZE_RATIO = 60;
		int mapWidth = TileLayer.getMapWidth();
		int mapHeight = TileLayer.getMapHeight();
		FixedMath.divide(FixedMath.toFixed(mapWidth), FixedMath.toFixed(56));
		FixedMath.divide(FixedMath.toFixed(mapHeight), FixedMath.toFixed(56));

		int spriteCount = Battle.sprites.size();
		for (int i = 0; i < spriteCount; i++) {
			Actor actor = (Actor) Battle.sprites.elementAt(i);
			// Map pixels are scaled to a 60-pixel minimap using 24-pixel tiles. Example: a map 40
			// tiles wide is 960 pixels, so a sprite at x 480 maps to 60 * 480 / 960 = 30. The map
			// size must not be zero.
			int x = SCREEN_RESIZE_RATIO * actor.sprite.x / (mapWidth * 24);
			int y = SCREEN_RESIZE_RATIO * actor.sprite.y / (mapHeight * 24);
			drawActorMarker(graphics, actor, x, y);
		}

		int effectCount = Battle.effectSprites.size();

		for (int i = 0; i < effectCount; i++) {
			Actor actor = (Actor) Battle.effectSprites.elementAt(i);
			int x = SCREEN_RESIZE_RATIO * actor.sprite.x / (mapWidth * 24);
			int y = SCREEN_RESIZE_RATIO * actor.sprite.y / (mapHeight * 24);
			drawActorMarker(graphics, actor, x, y);
		}

	}

	private void drawActorMarker(Graphics graphics, Actor actor, int x, int y) {
		int px = actor.sprite.x;
		int py = actor.sprite.y;
		// Actors with a shadow animation draw that animation and return before any kind check.
		if (actor.shadow != null) {
			actor.shadow.advance();
			actor.shadow.draw(graphics, Display.width - 65 + x
					+ energyValue, y + 4);
			return;
		}

		// Kind 0, hidden actors and disabled actors get no marker.
		if (actor.kind == 0 || actor.hidden || actor.status.disabled) {
			return;
		}

		switch (actor.kind) {
			case 1:
				graphics.setColor(0x00FF00);
				graphics.drawRect(
						Display.width - 65 + x
								+ energyValue,
						y + 7, 1, 1);
				break;

			case 2:
				graphics.setColor(0x00FFFF);
				graphics.drawRect(
						Display.width - 65 + x
								+ energyValue,
						y + 7, 2, 2);
				break;

			case 100:
				// Blinking marker with a shrinking ring
				animFrame++;
				if (animFrame > 18) {
					animFrame = 0;
				}

				// Odd frames are yellow and even frames red, which makes the marker blink.
				if (animFrame % 2 != 0) {
					graphics.setColor(0xffff00);
				} else {
					graphics.setColor(0xff0000);
				}
				graphics.drawRect(
						Display.width - 65 + x
								+ energyValue,
						y + 7, 1, 1);

				graphics.setColor(0xffff00);
				// The ring's diameter is 12 - animFrame and it moves by animFrame / 2, which keeps
				// it centred. Example: at frame 6 the diameter is 6 and the ring starts 3 pixels
				// left of and above the marker.
				graphics.drawArc(Display.width - 65 + x
						+ energyValue + (-6)
						+ (animFrame / 2),
						(y + 7 - 6) + (animFrame / 2),
						12 - animFrame, 12 - animFrame, 0, 360);
				break;
			case 101:
			case 102:
			case 103:
			case 104:
			case 105:
			case 106:
			case 107:
			case 108:
				graphics.setColor(0xff0000);
				graphics.drawRect(
						Display.width - 65 + x
								+ energyValue,
						y + 7, 1, 1);
				break;
			default:
		}
	}

	public final void enter() {
		if (GameMap.resumePending) {
			resumeFlag = 1;
			GameMap.resumePending = false;
		}
		// Special mode and its effect are turned off before the map is entered.
		if (Battle.player != null && Battle.player.isSpecialMode()) {
			Battle.player.setSpecialMode(false);

			Battle.player.setSpecialEffect(false);
		}
		if (WeatherEffect.current != null) {
			WeatherEffect.current = null;
		}
		Banner.reset();
		GameMap.instance.changed(GameMap.lastPath);

		// The path is kept in idInput so exit writes back to the same record.
		mapName = idInput = GameMap.lastPath;

		setStage((byte) 0);
		GameMenu.background.setAction(12, 0);

		autoUsePoolLeftFrames = 0;
		if (Battle.player != null) {
			Battle.player.resetState();

			if (fromSave) {
				Battle.player.setPositionX(savedX, false);
				Battle.player.setPositionY(savedY, false);
			} else {
				Battle.player.setPositionX(GameMap.spawnX, false);
				Battle.player.setPositionY(GameMap.spawnY, false);
			}

			// The anchor is the origin of collision box 0 in map coordinates, and the tile cell
			// comes from integer division by the tile size.
			Battle.anchorX = Battle.player.sprite.getCollisionBox(0)[0]
					+ Battle.player.sprite.x;
			Battle.anchorY = Battle.player.sprite.getCollisionBox(0)[1]
					+ Battle.player.sprite.y;
			Battle.player.tileCol = (Battle.player.sprite.x / TileLayer
					.getTileW());
			Battle.player.tileRow = (Battle.player.sprite.y / TileLayer
					.getTileH());

			GameMap.centerViewOn(Battle.player.sprite.x,
					Battle.player.sprite.y);

			TileLayer layer = (TileLayer) GameMap.instance.getTileLayer((byte) 1);
			layer.resetView();

			// Spawn direction 3 becomes action 1 with flag 0; any other direction is used as the
			// action with flag 1.
			Battle.player
					.setAction((byte) (GameMap.spawnDir == 3 ? 1
							: GameMap.spawnDir), (byte) (GameMap.spawnDir == 3 ? 0
							: 1));
		}

		// Set only once, from Battle.player, so it must follow the player setup above.
		if (player == null) {
			player = Battle.player;
		}

		// The hero animation is built once, with garbage collection before and after the load.
		if (heroAnim == null) {
			Display.collectGarbage();
			heroAnim = AniPlayer.create("hero.ani", (byte) 0);
			heroAnim.setAction(2, 0);
			Display.collectGarbage();
			drawRoleEffects();
		}

		if (!fromSave) {
			RecordStore rms = null;
			try {
				rms = RecordStore.openRecordStore("maprecord", false);
				// The record number is the map path parsed as an integer; a path that is not
				// numeric throws, and the exception is caught below.
				byte[] data = rms.getRecord(Integer
						.parseInt(GameMap.lastPath));
				if (data == null) {
					System.out.println("关卡rms读取出错   ");
					// Returning here still runs the finally block, so layers are applied even when
					// no record exists.
					return;
				}
				ByteArrayInputStream i = new ByteArrayInputStream(data);
				if (i.available() <= 4) {
					System.out.println("关卡rms读取出错！");
				}
				DataInputStream input = new DataInputStream(i);

				// A new game skips loading the saved table once; the flag is then cleared, so
				// later entries do load it.
				if (!TitleScreen.newGameStarted) {
					Event.loadTable(input);
				}

				TitleScreen.newGameStarted = false;

				input.close();
				rms.closeRecordStore();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				// Whether or not the read worked, layer ids from Event.eventTable are copied onto
				// every list entry and every actor event that has one.
				Vector spriteEvents = EntryList.entries;

				for (int i = 0, l = spriteEvents.size(); i < l; i++) {
					Event event = (Event) spriteEvents
							.elementAt(i);
					Byte layerId = null;
					if (event == null) {
						continue;
					}

					if ((layerId = (Byte) Event.eventTable
							.get(new Integer(event.eventId)))
							!= null) {
						event.layer = layerId.byteValue();
					}
				}

				Vector actors = Battle.sprites;

				for (int i = 0, l = actors.size(); i < l; i++) {
					Actor actor = (Actor) actors.elementAt(i);
					Byte layerId = null;
					if (actor.event == null) {
						continue;
					}

					if ((layerId = (Byte) Event.eventTable
							.get(new Integer(actor.event.eventId))) != null) {
						actor.event.layer = layerId.byteValue();
					}
				}
			}
		} else {
			// A save load skips the record store and applies the table as it is already in memory.
			Vector spriteEvents = EntryList.entries;
			for (int i = 0, l = spriteEvents.size(); i < l; i++) {
				Event event = (Event) spriteEvents
						.elementAt(i);
				Byte layerId = null;
				if (event == null) {
					continue;
				}

				if ((layerId = (Byte) Event.eventTable
						.get(new Integer(event.eventId)))
						!= null) {
					event.layer = layerId.byteValue();
				}
			}

			Vector actors = Battle.sprites;
			for (int i = 0, l = actors.size(); i < l; i++) {
				Actor actor = (Actor) actors.elementAt(i);
				Byte layerId = null;
				if (actor.event == null) {
					continue;
				}

				if ((layerId = (Byte) Event.eventTable
						.get(new Integer(actor.event.eventId))) != null) {
					actor.event.layer = layerId.byteValue();
				}
			}

			// Cleared so the next enter reads the record store again.
			fromSave = false;
		}
		// Every cooldown overlay starts empty on a new map.
		for (int i = 0; i < damageBars.length; i++) {
			damageBars[i] = 0;
		}
	}

	/**
	 * Returns the player, tables, cursors and counters to their start values; Battle.player must
	 * be non-null when this is called.
	 */
	private void resetGame() {
		Actor.current = null;
		Battle.player.release();
		Battle.player = null;
		Battle.sprites.removeAllElements();
		EventManager.messageBox.removeAllElements();
		for (int i = 0; i < activeMagic.length; i++) {
			activeMagic[i] = (short) (i + 1);
		}
		for (int i = 0; i < altSlotOrder.length; i++) {
			altSlotOrder[i] = (short) (i + 1);
		}
		setStage((byte) 0);
		items.removeAllElements();
		// The array is reallocated before the fill below, so the new array also holds -1
		// throughout.
		itemIds = new short[140];
		for (int i = 0; i < cellRefs.length; i++) {
			cellRefs[i] = (short) -1;
		}
		for (int i = 0; i < itemIds.length; i++) {
			itemIds[i] = (short) -1;
		}
		craftMode = 0;
		magicPhase = 0;
		equipMode = 0;
		activeMagicPhase = 0;
		passiveMagicPhase = 0;
		selectedIndex = 0;
		cursorIndex = 0;
		colCount = 0;
		itemPage = 0;
		inputMode = 1;
		loadStep = 1;
		GameMap.lastPath = description;
		background.setAction(12, 0);
		player = null;
		idInput = null;
		EventManager.systemValues = null;
		// Replaced by 200 zeroed values.
		EventManager.systemValues = new int[200];
		Inventory.reset();
		Task.resetStates();

	}

	/**
	 * Saves the event table to record idInput of the existing "maprecord" store; a failure is
	 * printed and the cleanup below runs anyway.
	 */
	public final void exit() {

		RecordStore recordstore = null;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream dataoutputstream = new DataOutputStream(buffer);
		try {
			recordstore = RecordStore.openRecordStore("maprecord", false);

			Event.save(dataoutputstream);
			byte[] barr = buffer.toByteArray();
			recordstore.setRecord(Integer.parseInt(idInput),
					barr, 0, barr.length);
			dataoutputstream.close();
			buffer.close();
			recordstore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Battle.spriteById.clear();
		Event.eventTable.clear();
		// Lookups and the map are cleared on every exit, before the autoMode check.
		GameMap.instance.dispose();

		if (!autoMode) {
			return;
		}

		resetGame();

		autoMode = false;
	}
}
