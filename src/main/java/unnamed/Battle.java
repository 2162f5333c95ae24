/*
 * Runs the combat scene. loadSprites reads actor records from a stream into the static sprites
 * list. Each frame, update advances every actor and resolves melee hits, spell effects, bullets,
 * drops and status slots, and paint draws the result. The player is the actor with spriteId -100,
 * held in the static player field, and the hit logic branches on whether the attacker is that
 * player. Hits, kills and pickups feed the per-instance lists hitNumbers, effectAnims, dropItems
 * and messageLog, which paint and update drain a frame at a time. The static sprites, spriteById
 * and player outlive an instance, and dispose carries at most one actor into the next scene.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The per-battle lists (hit numbers, bullets, spells, drops, effect animations) belong to one
 * instance. The actor lists, camera, player and several images are static, so a new Battle reuses
 * what earlier instances left behind. paint calls tick on every actor and update calls update, so
 * animation and game logic advance in separate passes, and both must run each frame.
 */
public final class Battle extends Layer {

    /**
     * Each row is the (dx, dy) that paint adds to a kind 0 hit number after drawing it. With ten
     * rows the number lives ten painted frames. Its y moves by -3, -10, -16 and -20, then falls
     * back by 4 and 5s, a net rise of 20 px. setMovementTable can replace the table.
     */
    private static byte[][] hitFlyOffsets = new byte[][]{{0, -3}, {2, -10}, {3, -16}, {4, -20}, {5, 4},
                                                            {6, 5}, {0, 5}, {0, 5}, {0, 5}, {0, 5}};
    /**
     * Used for miss (kind 99) and reflected (kind 3) numbers. Only the first three rows move, for
     * a 12 px rise and a 3 px drift right, and the five zero rows hold the number still before it
     * is removed after the eighth step.
     */
    private static byte[][] missFlyOffsets = new byte[][]{{0, -3}, {1, -4}, {2, -5}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
    /**
     * When set, the next loadSprites call takes each sprite's hidden from hiddenById. It is cleared
     * after a stream is read without an IOException.
     */
    public static boolean needsReload = false;
    /**
     * Keys are sprite ids as decimal strings. The values are strings parsed with Integer.parseInt,
     * and "1" sets hidden.
     */
    public static ImageTable hiddenById = new ImageTable();
    /**
     * The player is the actor with spriteId -100. update reorders this list by depth every frame.
     */
    public static Vector sprites = new Vector();
    /**
     * Actors here are ticked at the start of paint but never drawn or updated by this class.
     * hasNoPlayer also searches this list, and dispose empties it.
     */
    public static Vector effectSprites = new Vector();
    /**
     * Maps an Integer spriteId to the actor's Event loaded from the stream. Player records are not
     * added.
     */
    public static ImageTable spriteById = new ImageTable();
    /**
     * MoveParams entries that paint draws and moves. An entry is removed once its step passes the
     * end of its offset table, or for kind 1 when barHeight reaches 0.
     */
    private Vector hitNumbers = new Vector();
    /**
     * HomingBullet objects that collectAttacks may add during update. update removes expired
     * bullets and any bullet whose update reports a hit.
     */
    private Vector bullets = new Vector();
    /**
     * SkillEffect objects created when an actor casts (magicIndex != -1). Each one is removed when
     * its AniPlayer reports finished.
     */
    private Vector magicEffects = new Vector();
    /**
     * DropItem entries from dropLoot. itemId -1 is a coin drop and any other value is an item id
     * given to the player on pickup.
     */
    private Vector dropItems = new Vector();
    /**
     * SpriteHolder one-shot animations (hit sparks, death bursts, bullet impacts). update removes
     * each one when its sprite goes idle.
     */
    private Vector effectAnims = new Vector();
    /**
     * Loaded again by every constructor call. update advances it each frame while player is
     * non-null.
     */
    public static AniPlayer jinglingAnim = null;
    /**
     * Drawn at the player's position while showLevelUp or player.showRevive is set. update resets
     * its finished flag so it can replay.
     */
    private AniPlayer levelUpAnim = null;
    /**
     * A single animation serves every coin drop. paint draws it at each drop's position and update
     * advances it once per frame, so all drops animate in step.
     */
    private AniPlayer coinAnim = null;
    private AniPlayer itemAnim = null;
    /**
     * Two digit sets indexed [kind][digit], where kind is the MoveParams kind 0 or 1. paint uses
     * digit 0's size as the cell size for the whole number.
     */
    private Image[][] numberImages = null;
    public static Image smallShadow = null;
    private static Image mediumShadow = null;
    private static Image largeShadow = null;
    /**
     * A strip of 11 equal cells. drawHitCount takes width / 11 as the cell width, draws digits
     * from it and draws the eleventh cell as a prefix to the left of the count.
     */
    private static Image battleDigits;
    private static Image timeBarFrame;
    private static Image timeBarFill;
    /**
     * Drawn for kind 3 (reflected damage) numbers with a 7 x 10 px cell.
     */
    private static Image digitsOne;
    private static Image digitsZero;
    private static Image attackIcon;
    private static Image critIcon;
    private static Image percentIcon;
    /**
     * Drawn once in each screen corner, mirrored or rotated, on frames when flashScreen is set.
     */
    private static Image speedLine;
    /**
     * Set by critical melee hits and by spell hits on enemies. paint clears it as it draws the
     * speed lines, so each set shows for exactly one painted frame.
     */
    private boolean flashScreen = false;
    /**
     * Set by levelUp. update clears it when levelUpAnim finishes or when its updateWait returns
     * true.
     */
    private boolean showLevelUp = false;
    /**
     * Assigned only in createActor, for the first kind 100 record while it is null. dispose may
     * keep it in sprites across scenes.
     */
    public static PlayerActor player = null;
    /**
     * An actor that PlayerActor's flight toggle moves from sprites to effectSprites (ticked, not
     * drawn) and back. Nothing in the game sets it, so it stays null.
     */
    public static Actor selectedItem = null;
    /**
     * GameMap draws cursorImage centred on the cursor's point while it is visible. Nothing in the
     * game sets either, so the cursor stays hidden.
     */
    public static Cursor cursor = new Cursor();
    public static Image cursorImage = null;
    /**
     * Receives pickup and level-up texts. update scrolls it each frame. dispose sets it to null
     * when Actor.current is null, after which the next update would find no log.
     */
    private FloatTextManager messageLog = new FloatTextManager();
    /**
     * Moved by scrollCamera a sixth of the way toward the player's first box point per call.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * X of the hitStreak number drawn by drawHitCount. It jumps to the screen width whenever the
     * value changes, then slides left.
     */
    private static int hitCountX;
    /**
     * The hitStreak value when drawHitCount last drew. paint compares it with the current streak
     * to restart the slide-in.
     */
    private static int lastHitCount;
    /**
     * The property 11 value of the last actor that dropped coins. Every coin pickup message shows
     * this latest value, not the amount of the coin actually picked up.
     */
    private int lastCoinGain;
    /**
     * Stays false until the first update, and paint returns right after the fade overlay while it
     * is false.
     */
    private boolean started = false;
    /**
     * Reset value for a kind 1 number's barHeight once it goes below zero, so the strip clip
     * cycles from 8 down to 0.
     */
    byte effectFrames = 8;
    /**
     * One counter shared by all drops. It grows once per drop per frame while that drop is out of
     * reach, and any pickup resets it. With several drops on the ground it passes 10 sooner than
     * with one.
     */
    private int dropFlyDelay = 0;
    /**
     * Set to 40 by checkPlayerDeath when the player dies in a saveable state. update counts it
     * down and revives the player on the frame it reaches 1.
     */
    private int testModeTimer = 0;
    /**
     * Counts paint calls while testModeTimer is positive. The red bar width is 106 * progress /
     * 40, so 20 paints draw 53 px.
     */
    private int testModeProgress = 0;

    /**
     * numberImages is always null at this point, so each instance reloads both digit sets. The
     * static images load only while their field is still null. Any exception ends loading at the
     * failing image and is only printed, so the images after it stay as they were.
     */
    public Battle() {
        try {
            jinglingAnim = AniPlayer.create("jingling.ani", (byte) 0);
            this.levelUpAnim = AniPlayer.create("shengji.ani", (byte) 0);
            this.coinAnim = AniPlayer.create("qianbi.ani", (byte) 0);
            // Both drop animations are fixed to action 0, frame 0 here, and nothing else in this
            // class changes their action.
            this.coinAnim.setAction(0, 0);
            this.itemAnim = AniPlayer.create("wupin.ani", (byte) 0);
            this.itemAnim.setAction(0, 0);
            if (this.numberImages == null) {
                this.numberImages = new Image[2][10];

                int digitIdx;
                // Builds paths by digit. For example, digitIdx 3 in set 0 loads
                // "/engine/systemimg/number0_3.png".
                for (digitIdx = 0; digitIdx < this.numberImages[0].length; ++digitIdx) {
                    this.numberImages[0][digitIdx] = Image.createImage((new StringBuffer()).insert(0, "/engine/systemimg/number0_").append(digitIdx).append(".png").toString());
                }

                for (digitIdx = 0; digitIdx < this.numberImages[1].length; ++digitIdx) {
                    this.numberImages[1][digitIdx] = Image.createImage((new StringBuffer()).insert(0, "/engine/systemimg/number1_").append(digitIdx).append(".png").toString());
                }

                if (battleDigits == null) {
                    battleDigits = Image.createImage("/engine/systemimg/zhanshuzi.png");
                }

                if (timeBarFrame == null) {
                    timeBarFrame = Image.createImage("/engine/systemimg/timebar_1.png");
                }

                if (timeBarFill == null) {
                    timeBarFill = Image.createImage("/engine/systemimg/timebar_2.png");
                }

                if (digitsOne == null) {
                    digitsOne = Image.createImage("/engine/systemimg/shuzi1.png");
                }

                if (digitsZero == null) {
                    digitsZero = Image.createImage("/engine/systemimg/shuzi0.png");
                }

                if (attackIcon == null) {
                    attackIcon = Image.createImage("/engine/systemimg/gongji.png");
                }

                if (critIcon == null) {
                    critIcon = Image.createImage("/engine/systemimg/baoji.png");
                }

                if (percentIcon == null) {
                    percentIcon = Image.createImage("/engine/systemimg/baifenhao.png");
                }

                if (speedLine == null) {
                    speedLine = Image.createImage("/engine/systemimg/suduxian.png");
                }

                if (smallShadow == null) {
                    smallShadow = Image.createImage("/engine/systemimg/xiaotouying.png");
                }

                if (mediumShadow == null) {
                    mediumShadow = Image.createImage("/engine/systemimg/zhongtouying.png");
                }

                if (largeShadow == null) {
                    largeShadow = Image.createImage("/engine/systemimg/datouying.png");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Record layout per sprite: name, id, kind, variant, a skipped short, x, y, action, action
     * parameter, speed, four booleans, three shorts, a boolean and a label. The Event data
     * follows. The read order must match the writer exactly.
     */
    public static void loadSprites(DataInputStream stream) {
        try {
            // The record count is a signed short, so a value of zero or less reads no records, and
            // needsReload is still cleared.
            short count = stream.readShort();

            for (int index = 0; index < count; ++index) {
                String name = stream.readUTF();
                short spriteId = stream.readShort();
                byte kind = stream.readByte();
                byte variant = stream.readByte();
                // This short is read only to keep the stream aligned with the writer's layout. Its
                // value is discarded.
                stream.readShort();
                short posX = stream.readShort();
                short posY = stream.readShort();
                // Kind 100 yields the existing player only when player was null. Otherwise it
                // yields a new PlayerStub that is not added to sprites later when a player is
                // already present.
                Actor actor = createActor(kind, spriteId);
                actor.subKind = variant;
                byte actionId = stream.readByte();
                byte actionParam = stream.readByte();
                // A player record loads its sprite only when no spriteId -100 actor is present. A
                // player carried over by dispose keeps its loaded sprite.
                if (kind != 100 || hasNoPlayer()) {
                    actor.loadSprite(name);
                    actor.setAction(actionId, actionParam);
                }

                int speed = stream.readInt();
                boolean noClip = stream.readBoolean();
                boolean frozen = stream.readBoolean();
                boolean unbounded = stream.readBoolean();
                boolean hidden = stream.readBoolean();
                short layer = stream.readShort();
                short statTableId = stream.readShort();
                short moveMode = stream.readShort();
                boolean showLabel = stream.readBoolean();
                String label = stream.readUTF();
                // Kinds 0 and 1 get no property table. For others, each row's column 0 takes the
                // base value from stat table 1, and rows 0 and 1 also copy it into column 2. A
                // 3-row table gives rows {v0, _, v0, _}, {v1, _, v1, _}, {v2, _, _, _}.
                if (actor.kind != 1 && actor.kind != 0) {
                    actor.propertyData = new int[ActionTable.getStatTable(statTableId, 1).length][4];
                    // dropLoot later reads stat table 3 under the same id, so this one id selects
                    // both the stats and the loot.
                    actor.dropTableId = statTableId;

                    for (int row = 0; row < actor.propertyData.length; ++row) {
                        actor.propertyData[row][0] = ActionTable.getStatTable(statTableId, 1)[row];
                        if (row == 0) {
                            actor.propertyData[row][2] = actor.propertyData[row][0];
                        }

                        if (row == 1) {
                            actor.propertyData[row][2] = actor.propertyData[row][0];
                        }
                    }
                }

                // Each record gets a fresh StatusFlags, so flags from an earlier load of the same
                // actor object are replaced.
                actor.status = new StatusFlags();
                actor.status.speed = speed;
                actor.status.noClip = noClip;
                actor.status.frozen = frozen;
                actor.status.unbounded = unbounded;
                actor.status.hidden = hidden;
                actor.status.showLabel = showLabel;
                actor.status.moveMode = moveMode;
                actor.layer = layer;
                actor.name = name;
                actor.label = label;
                // A kind 100 record that found a player already present skipped loadSprite, so its
                // sprite may be null here.
                if (actor.sprite != null) {
                    actor.sprite.name = name;
                }

                actor.event = new Event();
                // When needsReload is set, the hidden flag read from the stream is overridden by
                // hiddenById. A non-player id missing from the table is logged and hidden, while a
                // missing player keeps the stream value.
                if (needsReload) {
                    // look the sprite id up in the visibility table
                    String key = String.valueOf(spriteId);
                    TableEntry[] table = hiddenById.table;
                    int hashCode = key.hashCode();
                    // Masking with 0x7fffffff clears the sign bit so a negative hashCode still
                    // gives a bucket index from 0 to length - 1. The chain walk matches by hash
                    // first, then by equals.
                    TableEntry entry = table[(hashCode & 0x7fffffff) % table.length];
                    boolean found = false;
                    while (entry != null) {
                        if (entry.hash == hashCode && entry.key.equals(key)) {
                            found = true;
                            break;
                        }
                        entry = entry.next;
                    }

                    if (found) {
                        actor.status.hidden = Integer.parseInt((String) hiddenById.get(String.valueOf(spriteId))) == 1;
                    } else if (actor.kind != 100) {
                        System.out.println((new StringBuffer()).insert(0, "spriteID:").append(spriteId).toString());
                        actor.status.hidden = true;
                    }
                }

                // Event.load consumes the rest of this record from the stream, so every field
                // above must be read first for the next record to line up.
                actor.event.load(stream, actor);
                if (actor.kind != 100) {
                    // Non-player actors are placed at their recorded position. The player record
                    // only sets the map spawn below, so a player carried over keeps its position
                    // until the map uses that spawn.
                    actor.setX(posX, false);
                    actor.setY(posY, false);
                    sprites.addElement(actor);
                    // The key is the spriteId as an Integer. A later record with the same id
                    // replaces the earlier Event in the table, while both actors stay in sprites.
                    spriteById.put(new Integer(actor.spriteId), actor.event);
                } else {
                    GameMap.spawnX = posX;
                    GameMap.spawnY = posY;
                    GameMap.spawnAction = actionId;
                    // With a player already in sprites or effectSprites, this record's actor (a
                    // PlayerStub after the first player exists) is not added, so the scene keeps
                    // one player.
                    if (hasNoPlayer()) {
                        sprites.addElement(actor);
                    }
                }

                // Every actor, player included, records its spawn point. update uses it to respawn
                // dead actors whose property 17 is not -1.
                actor.spawnX = posX;
                actor.spawnY = posY;
            }

            // Reached only when every record was read, so an IOException leaves needsReload set
            // for the next load.
            needsReload = false;
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * True when no actor with spriteId -100 is in either sprites or effectSprites.
     */
    private static boolean hasNoPlayer() {
        // Scans both lists to the end without stopping early and returns false on the first match
        // or any later one.
        Actor actor = null;
        int count = sprites.size();
        boolean result = true;

        int index;
        for (index = 0; index < count; ++index) {
            actor = (Actor) sprites.elementAt(index);
            if (actor.spriteId == -100) {
                result = false;
            }
        }

        count = effectSprites.size();

        for (index = 0; index < count; ++index) {
            actor = (Actor) effectSprites.elementAt(index);
            if (actor.spriteId == -100) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Moves the camera a sixth of the distance toward the player's first box point each call, so
     * it eases in. With the camera at 0 and a target of 60 it moves 10, then 8, and so on. A gap
     * under 6 px gives a zero step, so the camera can stop up to 5 px short. Both branches return
     * false.
     */
    public static boolean scrollCamera() {
        int camX = cameraX;
        int camY = cameraY;
        if (player.sprite.getBoxFirst(0) == null) {
            return false;
        } else {
            if (player == null) {
                System.out.println("role is null");
            }

            if (player.sprite.getBoxFirst(0) == null) {
                System.out.println("&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&");
            }

            int targetX = player.sprite.getBoxFirst(0)[0] + player.sprite.x;
            int targetY = player.sprite.getBoxFirst(0)[1] + player.sprite.y;
            int diffX = Math.abs(camX - targetX);
            int diffY = Math.abs(camY - targetY);

            // Integer division truncates toward zero. A gap of 17 gives a step of 2.
            int stepX = diffX / 6;
            int stepY = diffY / 6;
            int moveX = camX > targetX ? -stepX : stepX;
            int moveY = camY > targetY ? -stepY : stepY;
            cameraX += moveX;
            cameraY += moveY;
            return false;
        }
    }

    /**
     * Nothing after the fade overlay is drawn until update has run once. Draw order: sprites,
     * level-up, drops, bullets, spells, effect anims, numbers, log, flash, revive box, tasks.
     */
    public final void paint(Graphics graphics) {
        // The fade overlay is drawn before the started check, so it appears even before the first
        // update.
        if (GameMap.hideOverlay) {
            ScreenEffects.drawFadeOut(graphics, (byte) 0, false);
        }

        if (!started) {
            return;
        }

        Actor actor;
        int index;
        int count;

        // effectSprites are ticked here during paint. Their animation advances only when a frame
        // is painted.
        count = effectSprites.size();
        for (index = 0; index < count; ++index) {
            actor = (Actor) effectSprites.elementAt(index);
            actor.tick();
        }

        // The rotating star is drawn only while no scripted event runs and the message box lacks
        // focus. Otherwise it is switched off and must be reactivated elsewhere.
        if (RotatingStar.instance != null) {
            RotatingStar star = RotatingStar.instance;
            short magicId = RotatingStar.magicId;
            if (!EventManager.hasRunningEvent() && !EventManager.INSTANCE.messageBox.focus) {
                if (star.active) {
                    // Magic 55 draws four stars 45 px apart, starting 50 px left of the center.
                    // Magics 56 and 58 draw one. Other values draw none.
                    switch (magicId) {
                        case 55:
                            for (index = 0; index < 4; ++index) {
                                star.centerX = RotatingStar.targetX + offsetX - 50 + index * 45;
                                star.centerY = RotatingStar.targetY + offsetY;
                                star.draw(graphics);
                            }
                            break;
                        case 56:
                        case 58:
                            star.centerX = RotatingStar.targetX + offsetX;
                            star.centerY = RotatingStar.targetY + offsetY;
                            star.draw(graphics);
                    }
                }
            } else {
                star.active = false;
            }
        }

        // Each actor is ticked even when culled or dead. Only the drawing below depends on the
        // visibility test.
        int spriteCount = sprites.size();

        for (index = 0; index < spriteCount; ++index) {
            actor = (Actor) sprites.elementAt(index);
            actor.tick();
            // An actor is drawn when it is alive, when it is not a kind 0 actor hidden by the
            // overlay, and when its bounds box, offset by getBounds()[0] and [1] from its screen
            // point, overlaps the screen rectangle.
            if (!actor.dead && (actor.kind != 0 || !GameMap.hideOverlay) && Display.intersects(
                    actor.sprite.getBounds()[0] + actor.getScreenX(),
                    actor.sprite.getBounds()[1] + actor.getScreenY(),
                    actor.sprite.getWidth(), actor.sprite.getHeight(), 0, 0,
                    Display.screenWidth, Display.screenHeight)) {
                // Shadows are chosen by animation file name and drawn centered (anchor 3 =
                // HCENTER|VCENTER). With hidden set, no shadow is drawn.
                if (!actor.status.hidden) {
                    if (actor.name.equals("mon-xz.ani")) {
                        graphics.drawImage(mediumShadow, actor.getScreenX(),
                                actor.getScreenY() - 15, 3);
                    }

                    if (actor.name.equals("mon-fly.ani")) {
                        graphics.drawImage(smallShadow, actor.getScreenX(),
                                actor.getScreenY() + 10, 3);
                    }

                    // This chain runs after the two independent checks above, so a name gets at
                    // most one shadow from each group. Names not listed get no shadow.
                    if (actor.name.equals("boss-sms_4.ani")
                            || actor.name.equals("boss-deity_3.ani")
                            || actor.name.equals("boss-tl_65.ani")
                            || actor.name.equals("boss-js-rw.ani")) {
                        graphics.drawImage(mediumShadow, actor.getScreenX(),
                                actor.getScreenY(), 3);
                    } else if (actor.name.equals("mon-hua.ani")
                            || actor.name.equals("hero.ani")
                            || actor.name.equals("mon-lec.ani")
                            || actor.name.equals("mon-ng.ani")) {
                        graphics.drawImage(smallShadow, actor.getScreenX(),
                                actor.getScreenY(), 3);
                    } else if (actor.name.equals("mon-mfs_1.ani")) {
                        graphics.drawImage(smallShadow, actor.getScreenX(),
                                actor.getScreenY() + 20, 3);
                    }
                }

                actor.drawSelf(graphics);
                // Status icons are drawn only for kinds other than 0, 1 and 2. iconPoint is the
                // first point of box 0, relative to the actor's screen position.
                if (actor.kind != 1 && actor.kind != 2
                        && actor.kind != 0) {
                    short[] iconPoint = actor.sprite.getBoxFirst(0);
                    boolean stunned = false;
                    boolean hasDebuff = false;
                    boolean hasPoison = false;

                    int slot;
                    for (slot = 0;
                         slot < actor.buffSlots.length; ++slot) {
                        // Column 1 of a buff slot holds the effect id, and its range picks the
                        // icon pair: 1-5, 6-10 and 16-20. Other ids draw nothing. Every active
                        // slot draws at the same point, 20 px left of the actor, so later slots
                        // cover earlier ones.
                        if (actor.buffSlots[slot][1] != -1) {
                            int iconX = actor.getScreenX() - 20;
                            int iconY = actor.getScreenY();
                            short iconKind = actor.buffSlots[slot][1];
                            if (iconKind > 0 && iconKind <= 5) {
                                graphics.drawImage(GameMenu.attackDownImg, iconX,
                                        iconY, 0);
                                graphics.drawImage(GameMenu.defenseUpImg,
                                        iconX + GameMenu.attackDownImg.getWidth(), iconY, 0);
                            } else if (iconKind >= 6 && iconKind <= 10) {
                                graphics.drawImage(GameMenu.attackUpImg, iconX,
                                        iconY, 0);
                                graphics.drawImage(GameMenu.defenseDownImg,
                                        iconX + GameMenu.attackUpImg.getWidth(), iconY, 0);
                            } else if (iconKind >= 16 && iconKind <= 20) {
                                graphics.drawImage(GameMenu.attackUpImg, iconX,
                                        iconY, 0);
                                graphics.drawImage(GameMenu.defenseUpImg,
                                        iconX + GameMenu.attackDownImg.getWidth(), iconY, 0);
                            }
                        }
                    }

                    // Here a debuff slot counts as active when column 1 (effect id) is not -1.
                    // update's stun test checks column 0 (caster) instead.
                    for (slot = 0;
                         slot < actor.debuffSlots.length; ++slot) {
                        if (actor.debuffSlots[slot][1] != -1) {
                            hasDebuff = true;
                            break;
                        }
                    }

                    if (hasDebuff) {
                        GameMenu.debuffAnim.draw(graphics, actor.getScreenX() + iconPoint[0],
                                actor.getScreenY() + iconPoint[1]);
                    }

                    for (slot = 0;
                         slot < actor.poisonSlots.length; ++slot) {
                        if (actor.poisonSlots[slot][1] != -1) {
                            hasPoison = true;
                            break;
                        }
                    }

                    if (hasPoison) {
                        GameMenu.immunityAnim.draw(graphics,
                                actor.getScreenX() + iconPoint[0], actor.getScreenY() + iconPoint[1]);
                    }

                    // An actor is shown stunned when any active debuff's effect data[4] is
                    // nonzero, the same condition that makes update skip that actor.
                    for (slot = 0;
                         slot < actor.debuffSlots.length; ++slot) {
                        if (actor.debuffSlots[slot][1] != -1) {
                            short[] debuffData = ActionTable.getEffectData(
                                    actor.debuffSlots[slot][1]);
                            if (debuffData[4] != 0) {
                                stunned = true;
                                break;
                            }
                        }
                    }

                    if (stunned) {
                        GameMenu.stunAnim.draw(graphics, actor.getScreenX(), actor.getScreenY() - 10);
                    }
                }
            }
        }

        // The level-up animation also plays while player.showRevive is set, which the revive sets.
        if (this.showLevelUp || player.showRevive) {
            this.levelUpAnim.draw(graphics, player.sprite.x + offsetX,
                    player.sprite.y + offsetY);
        }

        // coinAnim and itemAnim are shared, so drops of the same kind always show the same frame.
        for (index = 0; index < this.dropItems.size(); ++index) {
            DropItem drop = (DropItem) this.dropItems.elementAt(index);
            if (drop.itemId == -1) {
                this.coinAnim.draw(graphics, drop.x + offsetX, drop.y + offsetY);
            } else {
                this.itemAnim.draw(graphics, drop.x + offsetX, drop.y + offsetY);
            }
        }

        // The clip is reset to the full screen because drawing actors and their animations may
        // have left a smaller clip.
        graphics.setClip(0, 0, Display.screenWidth, Display.screenHeight);

        for (index = 0; index < this.bullets.size(); ++index) {
            HomingBullet bullet = (HomingBullet) this.bullets.elementAt(index);
            bullet.draw(graphics);
        }

        for (index = 0; index < this.magicEffects.size(); ++index) {
            SkillEffect effect = (SkillEffect) this.magicEffects.elementAt(index);
            effect.m_AniPlayer.draw(graphics,
                    effect.m_AniPlayer.x + offsetX,
                    effect.m_AniPlayer.y + offsetY);
        }

        for (index = 0; index < this.effectAnims.size(); ++index) {
            SpriteHolder holder = (SpriteHolder) this.effectAnims.elementAt(index);
            // Effect animations are drawn 10 px below their stored point.
            holder.sprite.draw(graphics,
                    holder.sprite.x + offsetX,
                    holder.sprite.y + offsetY + 10);
        }

        MoveParams number;
        for (index = 0; index < this.hitNumbers.size(); ++index) {
            number = (MoveParams) this.hitNumbers.elementAt(index);
            // Anchor 20 is TOP|LEFT, so (x, y) is the image's top-left corner. After the last step
            // the entry is removed and index is stepped back so the next entry is not skipped.
            if (number.kind == 99) {
                graphics.drawImage(GameMenu.missImg, number.x + offsetX,
                        number.y + offsetY, 20);
                number.x += Battle.missFlyOffsets[number.step][0];
                number.y += Battle.missFlyOffsets[number.step][1];
                ++number.step;
                if (number.step >= Battle.missFlyOffsets.length) {
                    this.hitNumbers.removeElementAt(index);
                    --index;
                }
            }

            // Kind 3 numbers show reflected damage using digitsZero cells of 7 x 10 px. They
            // follow the miss offsets, so they rise 12 px and then hold.
            if (number.kind == 3) {
                Display.drawNumber(graphics, digitsZero, number.value,
                        number.x + offsetX, number.y + offsetY, 7,
                        10, 20);
                number.x += Battle.missFlyOffsets[number.step][0];
                number.y += Battle.missFlyOffsets[number.step][1];
                ++number.step;
                if (number.step >= Battle.missFlyOffsets.length) {
                    this.hitNumbers.removeElementAt(index);
                    --index;
                }
            } else if (number.kind != 99) {
                // Kind 1 is a 12 px three-band strip across the screen. It is clipped to a height
                // of number.barHeight centered near barY + 14, and the barHeight shrinks each frame: at 8
                // the clip spans barY + 10 to barY + 18.
                if (number.kind == 1) {
                    int barY = number.y + offsetY;
                    // barHeight is decremented before drawing. When it goes below 0 it wraps back
                    // to effectFrames instead of removing the strip.
                    --number.barHeight;
                    if (number.barHeight < 0) {
                        number.barHeight = this.effectFrames;
                    }

                    graphics.setClip(0, barY - number.barHeight / 2 + 14,
                            Display.screenWidth, number.barHeight);
                    graphics.setColor(15786830);
                    graphics.fillRect(0, barY + 8, Display.screenWidth, 3);
                    graphics.setColor(16510647);
                    graphics.fillRect(0, barY + 11, Display.screenWidth, 6);
                    graphics.setColor(15786830);
                    graphics.fillRect(0, barY + 17, Display.screenWidth, 3);
                    graphics.setClip(0, 0, Display.screenWidth,
                            Display.screenHeight);
                }

                // Any change in hitStreak restarts drawHitCount's slide-in from the right edge.
                if (player.hitStreak != lastHitCount) {
                    hitCountX = Display.screenWidth;
                }

                // The cell size comes from digit 0 of the kind's set. Anchor 20 places the
                // number's top-left at (x, y).
                Display.drawNumber(graphics,
                        this.numberImages[number.kind], number.value,
                        number.x + offsetX, number.y + offsetY,
                        this.numberImages[number.kind][0].getWidth(),
                        this.numberImages[number.kind][0].getHeight(),
                        20);
                // Kind 0 follows hitFlyOffsets for as many frames as that table has rows. Kind 1
                // stays in place and is removed on the frame its barHeight reaches exactly 0.
                if (number.kind != 1) {
                    number.x += Battle.hitFlyOffsets[number.step][0];
                    number.y += Battle.hitFlyOffsets[number.step][1];
                    ++number.step;
                    if (number.step >= Battle.hitFlyOffsets.length) {
                        this.hitNumbers.removeElementAt(index);
                        --index;
                    }
                } else if (number.barHeight == 0) {
                    this.hitNumbers.removeElementAt(index);
                    --index;
                    number.barHeight = this.effectFrames;
                }
            }
        }

        // messages drawn with a black shadow under the colored text
        FloatTextManager log = this.messageLog;
        // Each message is drawn twice, first in black 1 px down and right as a shadow, then in
        // color on top. Anchor 17 (HCENTER|TOP) centres text.x.
        if (log.texts.size() != 0) {
            graphics.setClip(0, 0, Display.screenWidth, Display.screenHeight);
            for (int textIdx = 0; textIdx < log.texts.size(); ++textIdx) {
                FloatText text = (FloatText) log.texts.elementAt(textIdx);
                Display.setTextColors(0, 0);
                Display.drawText(graphics, text.text, text.x + 1, text.y + 1, 17);
                Display.setTextColors(16711680, 16776960);
                Display.drawText(graphics, text.text, text.x, text.y, 17);
            }
        }

        // The four copies are: top-left as is, top-right mirrored, bottom-left mirrored and
        // rotated 180 degrees, bottom-right rotated 180 degrees, each flush with its corner.
        if (this.flashScreen) {
            this.flashScreen = false;
            graphics.drawImage(speedLine, 0, 0, 0);
            Display.drawRegion(graphics, speedLine, 0, 0,
                    speedLine.getWidth(), speedLine.getHeight(),
                    Display.screenWidth - speedLine.getWidth(), 0, Sprite.TRANS_MIRROR);
            Display.drawRegion(graphics, speedLine, 0, 0,
                    speedLine.getWidth(), speedLine.getHeight(), 0,
                    Display.screenHeight - speedLine.getHeight(), Sprite.TRANS_MIRROR_ROT180);
            Display.drawRegion(graphics, speedLine, 0, 0,
                    speedLine.getWidth(), speedLine.getHeight(),
                    Display.screenWidth - speedLine.getWidth(),
                    Display.screenHeight - speedLine.getHeight(), Sprite.TRANS_ROT180);
        }

        // While the revive countdown runs, a 150 x 60 box is centred horizontally at y 100 with a
        // progress bar. The bar sits at fixed x 66 whatever the screen width, and its fill reaches
        // 106 px after 40 paints.
        if (this.testModeTimer > 0) {
            ++this.testModeProgress;
            GameMenu.drawItemBox(graphics, (Display.screenWidth - 150) / 2, 100,
                    150, 60, 0, false);
            Display.setTextColors(65535, -1);
            Display.drawText(graphics, "试玩中无限次免费赠送复活", Display.screenWidth >> 1,
                    115, 17);
            graphics.setColor(-1);
            graphics.fillRect(66, 142, 108, 8);
            graphics.setColor(16711680);
            graphics.fillRect(67, 143, 106 * this.testModeProgress / 40, 6);
        }

        // index is reused to hold the task count for the loop below.
        index = Task.activeTasks.size();
        int taskY = 0;

        // Each active task draws its name at y 65 + taskY and one line per target 15 px apart from
        // y 80 + taskY, then advances taskY by count * 15 + 15. Two active tasks with two targets
        // each put the second name at 110. Inactive tasks take no space.
        for (int progressIdx = 0; progressIdx < index; ++progressIdx) {
            Task task = (Task) Task.activeTasks.elementAt(progressIdx);
            if (task.active) {
                count = task.targetIds.length;
                Display.drawText(graphics,
                        (new StringBuffer()).insert(0, task.name).append("：").toString(),
                        5, taskY + 65, 0, 16560415, '\uffff');

                for (int subIdx = 0; subIdx < count; ++subIdx) {
                    Display.drawText(graphics,
                            (new StringBuffer()).insert(0, task.labels[subIdx]).append(task.progress[subIdx]).append("/").append(task.requiredCounts[subIdx]).toString(),
                            5, 80 + subIdx * 15 + taskY, 0, 16560415, '\uffff');
                }

                taskY += count * 15 + 15;
            }
        }

    }

    /**
     * Draws the hit streak only while it is nonzero and input mode is 1 or the overlay is hidden.
     * Each call slides the number 40 px left, clamped so its last digit ends at the right edge.
     * With width 240, cell 10 and streak 25, the clamp is 220, so a restart at 240 lands on 220 at
     * once.
     */
    public static void drawHitCount(Graphics graphics) {
        if (player.hitStreak != 0 && (GameMenu.inputMode == 1 || GameMap.hideOverlay)) {
            graphics.setClip(0, 0, Display.screenWidth, Display.screenHeight);
            // The eleventh cell is copied from the strip's right end and drawn 30 px left of the
            // number at y 72.
            Display.drawRegion(graphics, battleDigits, battleDigits.getWidth() - battleDigits.getWidth() / 11, 0, battleDigits.getWidth() / 11, battleDigits.getHeight(), hitCountX - 30, 72, 0);
            Display.drawNumber(graphics, battleDigits, player.hitStreak, hitCountX, 72, battleDigits.getWidth() / 11, battleDigits.getHeight(), 20);
            hitCountX -= 40;
            int tier = Display.digitCount(player.hitStreak);
            if (hitCountX < Display.screenWidth - tier * (battleDigits.getWidth() / 11)) {
                hitCountX = Display.screenWidth - tier * (battleDigits.getWidth() / 11);
            }

            lastHitCount = player.hitStreak;
            graphics.setClip(0, 0, Display.screenWidth, Display.screenHeight);
        }

    }

    /**
     * started is set first so paint draws the scene from the next frame on, even if the update
     * below throws.
     */
    public final void update() {
        this.started = true;
        int spriteCount = sprites.size();
        Actor actor;
        int index;
        int other;
        Actor targetSprite;
        int damage;
        if (player != null) {
            // The player's flight height and invulnerability timer advance before any actor acts,
            // so hits this frame see the updated invulnerability.
            player.updateFlyHeight();
            player.tickInvulnerable();
        }

        if (this.testModeTimer > 0) {
            --this.testModeTimer;
            // The revive runs when the timer reaches 1, not 0. The player is returned to action 0
            // and marked alive, and its property 0 and 1 values are passed to heal.
            // Setting showRevive plays the level-up animation, and invulnerableTimer 40 gives a grace
            // period.
            if (this.testModeTimer == 1 && player != null) {
                player.setAction((byte) 0, (byte) 0);
                player.setDead(false);
                PlayerActor revived = player;
                player.getProperty(0, true);
                int hpValue = player.getProperty(0, false);
                player.getProperty(1, true);
                GameMenu.heal(revived, hpValue, player.getProperty(1, false));
                player.showRevive = true;
                player.invulnerableTimer = 40;
            }
        }

        // spriteCount was read before the loop. A stunned actor skips update, attacks, casting and
        // knockback entirely, but its status slots still tick in tickEffects.
        for (index = 0; index < spriteCount; ++index) {
            actor = (Actor) sprites.elementAt(index);
            if (!actor.dead) {
                boolean stunned = false;

                int slot;
                for (slot = 0; slot < actor.debuffSlots.length; ++slot) {
                    // Stun is tested on slots whose caster column 0 is set, reading effect
                    // data[4]. Any nonzero value stops the actor for this frame.
                    if (actor.debuffSlots[slot][0] != -1) {
                        short[] debuffData = ActionTable.getEffectData(actor.debuffSlots[slot][1]);
                        if (debuffData[4] != 0) {
                            stunned = true;
                            break;
                        }
                    }
                }

                if (!stunned) {
                    actor.update();
                    // While a message box or a scripted event is running, only the player (spriteId
                    // -100) goes on to act and attack.
                    if ((EventManager.INSTANCE.messageBox.focus || EventManager.hasRunningEvent()) && actor.spriteId != -100) {
                        continue;
                    }

                    // Event bounds are refreshed only for actors that got past the message-box
                    // check, so other actors keep stale bounds while an event runs.
                    actor.updateEventBounds();
                    if (actor.equals(player)) {
                        // only the attack frames of the player's combo actions hit
                        if (actor.action == 12 || actor.action == 13 && actor.facing == 0 || actor.action == 14 || actor.action == 13 && actor.facing == 1 || actor.action == 15 || actor.action == 16 && actor.facing == 0 || actor.action == 17 || actor.action == 16 && actor.facing == 1 || actor.action == 18 || actor.action == 19 && actor.facing == 0 || actor.action == 20 || actor.action == 19 && actor.facing == 1 || actor.action == 21 || actor.action == 22 && actor.facing == 0 || actor.action == 23 || actor.action == 22 && actor.facing == 1) {
                            // Skips when the action and frame match those stored in lastHitAction
                            // and lastFrame, so a frame already recorded there deals no further
                            // hit.
                            if (actor.lastHitAction == actor.action && actor.lastFrame == actor.sprite.getFrame()) {
                                continue;
                            }

                            // Eligible targets are alive, visible, not kind 1 and not the player.
                            // collectAttacks returns -1 for no hit, otherwise the damage with 1 in
                            // the top nibble for a critical hit.
                            for (int otherIdx = 0; otherIdx < spriteCount; ++otherIdx) {
                                targetSprite = (Actor) sprites.elementAt(otherIdx);
                                if (targetSprite.kind != 1 && !targetSprite.dead && !targetSprite.equals(player) && !targetSprite.status.hidden) {
                                    int hit = actor.collectAttacks(targetSprite, this.bullets);
                                    int damageBonus = Battle.getDamageBonus(targetSprite);
                                    short[] targetBox = targetSprite.sprite.getBoxFirst(0);
                                    if (hit != -1) {
                                        // the top nibble marks a critical hit
                                        if (hit >> 28 == 1) {
                                            this.flashScreen = true;
                                            // The low 28 bits hold the damage. 0x10000032 is a
                                            // critical hit for 50.
                                            int critHit = hit & 0xfffffff;
                                            // A bonus of 999 from getDamageBonus is a sentinel that
                                            // forces the damage to exactly 1. Any other bonus is a
                                            // percentage added on top: 40 damage with a bonus of
                                            // 50 gives 40 + 20 = 60.
                                            if (damageBonus == 999) {
                                                damage = 1;
                                            } else {
                                                damage = critHit + critHit * damageBonus / 100;
                                            }

                                            // Critical hits show as a kind 1 strip number at the
                                            // target's first box point.
                                            this.addHitNumber(damage, targetBox[0] + targetSprite.sprite.x, targetBox[1] + targetSprite.sprite.y, (byte) 1, (byte) 0, (byte) 0);
                                            // Knockback is queued for non-boss targets other than
                                            // "mon-jiguan_2.ani". It is applied later in this same
                                            // loop when the target's own turn comes up, or next
                                            // frame if the target was already processed.
                                            if (!targetSprite.isBoss() && !targetSprite.name.equals("mon-jiguan_2.ani")) {
                                                targetSprite.knockBackPending = true;
                                            }
                                        } else {
                                            if (damageBonus == 999) {
                                                damage = 1;
                                            } else {
                                                damage = hit + hit * damageBonus / 100;
                                            }

                                            // A result of 0 or less shows a miss image, but the
                                            // value still goes to setProperty below.
                                            if (damage <= 0) {
                                                this.addHitNumber(targetBox[0] + targetSprite.sprite.x, targetBox[1] + targetSprite.sprite.y, (byte) 99, (byte) 0, (byte) 1);
                                            } else {
                                                this.addHitNumber(damage, targetBox[0] + targetSprite.sprite.x, targetBox[1] + targetSprite.sprite.y, (byte) 0, (byte) 0, (byte) 0);
                                            }
                                        }

                                        // Property 0 is lowered by the damage. The kill check
                                        // below reads it back with getProperty(0, true).
                                        targetSprite.setProperty(true, true, 0, -damage);
                                        // The spark animation name comes from getHitSparkName,
                                        // keyed by the current weapon's effect id, and is shown 20
                                        // px above the target.
                                        this.effectAnims.addElement(new SpriteHolder(this, targetSprite.sprite.x, targetSprite.sprite.y - 20, Battle.getHitSparkName(GameMenu.getWuQiEffect(GameMenu.currentWeaponId))));
                                        // levelUp and dropLoot run before dead is set, using the
                                        // target's properties 10 and 11 and its drop table.
                                        if (targetSprite.getProperty(0, true) <= 0) {
                                            this.levelUp(targetSprite);
                                            this.dropLoot(targetSprite);
                                            targetSprite.dead = true;
                                            this.effectAnims.addElement(new SpriteHolder(this,
                                                    targetSprite.sprite.x,
                                                    targetSprite.sprite.y - 20,
                                                    "xiaoguaisiwangtexiao.ani"));
                                        }

                                        // Weapon on-hit effect: a 50% chance, only for role ids
                                        // above 0, for targets that are still alive and not a
                                        // special type. Effect type 2 fills a debuff slot and type
                                        // 4 a periodic poison slot.
                                        if (GameMenu.currentWeaponId > 0
                                                && !Battle.isSpecialSprite(targetSprite)
                                                && !targetSprite.dead
                                                && GameMenu.getWuQiEffect(GameMenu.currentWeaponId) != -1
                                                && Display.random(0, 100) < 50) {
                                            Actor attacker = Battle.player;
                                            short effectId = GameMenu.getWuQiEffect(GameMenu.currentWeaponId);
                                            Actor eTargetSprite = targetSprite;
                                            // A slot already holding this caster's same effect is
                                            // refreshed in place. Otherwise the first free slot is
                                            // used, and if neither exists the effect is dropped.
                                            // The loop stops at a match, so a free slot after it
                                            // is never chosen.
                                            byte effectKind = ActionTable.getEffectType(effectId);
                                            int foundSlot = -1;
                                            int freeSlot = -1;
                                            int slotB;
                                            switch (effectKind) {
                                                case 2:
                                                    for (slotB = 0; slotB < eTargetSprite.debuffSlots.length; ++slotB) {
                                                        if (eTargetSprite.debuffSlots[slotB][0] == attacker.spriteId && eTargetSprite.debuffSlots[slotB][1] == effectId) {
                                                            foundSlot = slotB;
                                                            break;
                                                        }

                                                        if (eTargetSprite.debuffSlots[slotB][0] == -1 && freeSlot == -1) {
                                                            freeSlot = slotB;
                                                        }
                                                    }

                                                    if (foundSlot != -1 || freeSlot != -1) {
                                                        int useSlot = foundSlot != -1 ? foundSlot : freeSlot;
                                                        // A debuff slot stores caster, effect id and
                                                        // duration from effect data[5], and tickEffects
                                                        // counts that duration down.
                                                        short effectTime = ActionTable.getEffectData(effectId)[5];
                                                        eTargetSprite.debuffSlots[useSlot][0] = (short) attacker.spriteId;
                                                        eTargetSprite.debuffSlots[useSlot][1] = effectId;
                                                        eTargetSprite.debuffSlots[useSlot][2] = effectTime;
                                                    }
                                                    break;
                                                case 4:
                                                    for (slotB = 0; slotB < eTargetSprite.poisonSlots.length; ++slotB) {
                                                        if (eTargetSprite.poisonSlots[slotB][0] == attacker.spriteId && eTargetSprite.poisonSlots[slotB][1] == effectId) {
                                                            foundSlot = slotB;
                                                            break;
                                                        }

                                                        if (eTargetSprite.poisonSlots[slotB][0] == -1 && freeSlot == -1) {
                                                            freeSlot = slotB;
                                                        }
                                                    }

                                                    if (foundSlot != -1 || freeSlot != -1) {
                                                        int useSlot = foundSlot != -1 ? foundSlot : freeSlot;
                                                        short effectTime = ActionTable.getEffectData(effectId)[4];
                                                        short effectInterval = ActionTable.getEffectData(effectId)[3];
                                                        // Amount = data[1] + data[2] * target property 4 /
                                                        // 100, minus target property 3 when data[0] is 1, or
                                                        // property 5 otherwise. With 10, 20, property 4 = 50
                                                        // and a defence of 25, that gives 10 + 10 - 25 = -5,
                                                        // which is raised to 1.
                                                        short effectAmount = (short) (ActionTable.getEffectData(effectId)[1] + ActionTable.getEffectData(effectId)[2] * eTargetSprite.getProperty(4, false) / 100 - eTargetSprite.getProperty(ActionTable.getEffectData(effectId)[0] == 1 ? 3 : 5, false));
                                                        if (effectAmount <= 0) {
                                                            effectAmount = 1;
                                                        }

                                                        eTargetSprite.poisonSlots[useSlot][0] = (short) attacker.spriteId;
                                                        eTargetSprite.poisonSlots[useSlot][1] = effectId;
                                                        eTargetSprite.poisonSlots[useSlot][2] = effectAmount;
                                                        eTargetSprite.poisonSlots[useSlot][3] = effectInterval;
                                                        eTargetSprite.poisonSlots[useSlot][4] = effectTime;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }

                                        // Reflection is summed over the target's active buffs.
                                        // Effect data[4] from 10001 to 19999 adds a flat amount,
                                        // and any other positive value adds data[4] - 20000
                                        // percent. 10005 gives 5 flat and 20030 gives 30%.
                                        int flatReflect = 0;
                                        int reflectPercent = 0;

                                        for (int buffIdx = 0; buffIdx < targetSprite.buffSlots.length; ++buffIdx) {
                                            if (targetSprite.buffSlots[buffIdx][0] != -1) {
                                                short[] buffData = ActionTable.getEffectData(targetSprite.buffSlots[buffIdx][1]);
                                                if (buffData[4] > 0) {
                                                    if (buffData[4] > 10000 && buffData[4] < 20000) {
                                                        flatReflect += buffData[4] - 10000;
                                                    } else {
                                                        reflectPercent += buffData[4] - 20000;
                                                    }
                                                }
                                            }
                                        }

                                        // With damage 60, 30% and 5 flat, the player loses 18 + 5
                                        // = 23. No number is shown for this reflected amount.
                                        int reflected = damage * reflectPercent / 100 + flatReflect;
                                        if (reflected != 0) {
                                            actor.setProperty(true, true, 0, -reflected);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Enemies attack with the player's first combo actions plus action 11, but
                        // without actions 21 to 23.
                        if (actor.action == 12 || actor.action == 13 && actor.facing == 0 || actor.action == 14 || actor.action == 13 && actor.facing == 1 || actor.action == 15 || actor.action == 16 && actor.facing == 0 || actor.action == 17 || actor.action == 16 && actor.facing == 1 || actor.action == 18 || actor.action == 19 && actor.facing == 0 || actor.action == 20 || actor.action == 19 && actor.facing == 1 || actor.action == 11) {
                            // Actions 9, 10, 11 and 24 to 27 are the casting actions that cast
                            // types 1, 2 and 3 assign below. No enemy melee hit lands while the
                            // player is in one of them.
                            if (player.action == 9 || player.action == 10 || player.action == 11 || player.action == 24 || player.action == 25 || player.action == 26 || player.action == 27) {
                                continue;
                            }

                            if (actor.lastHitAction == actor.action && actor.lastFrame == actor.sprite.getFrame()) {
                                continue;
                            }

                            int hitVal;
                            if ((hitVal = actor.collectAttacks(player, this.bullets)) != -1) {
                                short[] playerBox = player.sprite.getBoxFirst(0);
                                // Invulnerability skips only the number, combo reset and damage.
                                // The death check and reflection below still run.
                                if (!player.isInvulnerable()) {
                                    if (hitVal >> 28 == 1) {
                                        hitVal &= 0xfffffff;
                                        player.knockBackPending = true;
                                        this.addHitNumber(hitVal, playerBox[0] + player.sprite.x, playerBox[1] + player.sprite.y, (byte) 1, (byte) 0, (byte) 1);
                                    } else if (hitVal <= 0) {
                                        this.addHitNumber(playerBox[0] + player.sprite.x, playerBox[1] + player.sprite.y, (byte) 99, (byte) 0, (byte) 1);
                                    } else {
                                        this.addHitNumber(hitVal, playerBox[0] + player.sprite.x, playerBox[1] + player.sprite.y, (byte) 0, (byte) 0, (byte) 1);
                                    }

                                    player.resetCombo();
                                    player.setProperty(true, true, 0, -hitVal);
                                }

                                // The player's death is checked before the reflected damage is
                                // applied to the enemy.
                                this.checkPlayerDeath();
                                int flatReflect = 0;
                                int reflectPercent = 0;

                                // Unlike the enemy-target case, a percentage is taken only when
                                // effect data[4] is above 20000.
                                for (int slotC = 0; slotC < player.buffSlots.length; ++slotC) {
                                    if (player.buffSlots[slotC][0] != -1) {
                                        short[] buffInfo = ActionTable.getEffectData(player.buffSlots[slotC][1]);
                                        if (buffInfo[4] > 0) {
                                            if (buffInfo[4] > 10000 && buffInfo[4] < 20000) {
                                                flatReflect += buffInfo[4] - 10000;
                                            } else if (buffInfo[4] > 20000) {
                                                reflectPercent += buffInfo[4] - 20000;
                                            }
                                        }
                                    }
                                }

                                // The same split as for enemy targets, except the percentage part
                                // is divided by 1050, not 100. For example, hitVal 50 with reflectPercent
                                // 100 gives 50 * 100 / 1050 = 4, plus any flat flatReflect. The result
                                // is taken from the enemy that struck the player.
                                int reflected = hitVal * reflectPercent / 1050 + flatReflect;
                                if (reflected > 0) {
                                    // Kind 3 number placed at the player's box offset added to the
                                    // enemy's sprite position.
                                    this.addHitNumber(reflected, playerBox[0] + actor.sprite.x, playerBox[1] + actor.sprite.y, (byte) 3, (byte) 0, (byte) 0);
                                    actor.setProperty(true, true, 0, -reflected);
                                }

                                // An enemy killed by reflected damage goes through the same kill
                                // sequence as one killed by the player's own hit.
                                if (actor.getProperty(0, true) <= 0) {
                                    this.levelUp(actor);
                                    this.dropLoot(actor);
                                    actor.dead = true;
                                    this.effectAnims.addElement(new SpriteHolder(this, actor.sprite.x, actor.sprite.y - 20, "xiaoguaisiwangtexiao.ani"));
                                }
                            }
                        }
                    }

                    // A pending cast (magicIndex != -1) is handled once and then cleared. dir is
                    // the action's direction slot, with 3 marking a side action facing 1. Action
                    // 10 with facing 1 gives 10 % 3 = 1, so dir becomes 3.
                    if (actor.magicIndex != -1) {
                        Vector magicList = this.magicEffects;
                        int dir = actor.action % 3;
                        if (dir == 1 && actor.facing == 1) {
                            dir = 3;
                        }

                        int flip = actor.facing == 1 ? 1 : 0;
                        short[] magicData = ActionTable.getActiveMagic(actor.magicIndex);
                        System.out.println((new StringBuffer()).insert(0, "m_MagicIndex==").append(actor.magicIndex).toString());
                        short castType = ActionTable.getActiveMagic(actor.magicIndex)[4];
                        // SubKinds 108 to 110 keep their current action. Others switch to a
                        // casting action chosen by cast type magicData[4] and dir, or to 9/10/11
                        // when magicData[11] is -1. dir 3 reuses the side action with the flip
                        // argument set to 1.
                        if (actor.subKind != 108 && actor.subKind != 109 && actor.subKind != 110) {
                            if (magicData[11] != -1) {
                                switch (castType) {
                                    case 1:
                                        switch (dir) {
                                            case 0:
                                                actor.setActionParams(27, 1, 0, 0);
                                                break;
                                            case 1:
                                                actor.setActionParams(27, 1, 1, 0);
                                                break;
                                            case 2:
                                                actor.setActionParams(27, 1, 2, 0);
                                                break;
                                            case 3:
                                                actor.setActionParams(27, 1, 1, 1);
                                        }
                                        break;
                                    case 2:
                                        switch (dir) {
                                            case 0:
                                                actor.setActionParams(9, 1, 0, 0);
                                                break;
                                            case 1:
                                                actor.setActionParams(10, 1, 1, 0);
                                                break;
                                            case 2:
                                                actor.setActionParams(11, 1, 2, 0);
                                                break;
                                            case 3:
                                                actor.setActionParams(10, 1, 1, 1);
                                        }
                                        break;
                                    case 3:
                                        switch (dir) {
                                            case 0:
                                                actor.setActionParams(24, 1, 0, 0);
                                                break;
                                            case 1:
                                                actor.setActionParams(25, 1, 1, 0);
                                                break;
                                            case 2:
                                                actor.setActionParams(26, 1, 2, 0);
                                                break;
                                            case 3:
                                                actor.setActionParams(25, 1, 1, 1);
                                        }
                                        break;
                                    default:
                                        switch (dir) {
                                            // Any other cast type uses magicData[11] as a base
                                            // action, with +1 for the side and +2 for direction 2.
                                            case 0:
                                                actor.setActionParams(magicData[11], 1, 0, 0);
                                                break;
                                            case 1:
                                                actor.setActionParams(magicData[11] + 1, 1, 1, 0);
                                                break;
                                            case 2:
                                                actor.setActionParams(magicData[11] + 2, 1, 2, 0);
                                                break;
                                            case 3:
                                                actor.setActionParams(magicData[11] + 1, 1, 1, 1);
                                        }
                                }
                            } else {
                                switch (dir) {
                                    case 0:
                                        actor.setActionParams(9, 1, 0, 0);
                                        break;
                                    case 1:
                                        actor.setActionParams(10, 1, 1, 0);
                                        break;
                                    case 2:
                                        actor.setActionParams(11, 1, 2, 0);
                                        break;
                                    case 3:
                                        actor.setActionParams(10, 1, 1, 1);
                                }
                            }
                        }

                        // Self effect: magicData[7] is the effect id, rolled against magicData[13]
                        // percent. Type 1 goes to a buff slot with duration data[5] and remembers
                        // the magic index. Type 3 goes to a regen slot. Other types do nothing.
                        if (magicData[7] != -1 && Display.random(0, 100) < magicData[13]) {
                            for (slot = 0; slot < actor.itemIds.size(); ++slot) {
                                actor.itemIds.elementAt(slot);
                            }

                            // Only effect types 1 (buff) and 3 (regen) land on the caster. Other
                            // types rolled here have no effect.
                            byte effectKind = ActionTable.getEffectType(magicData[7]);
                            int foundB = -1;
                            int freeB = -1;
                            int slotIdx;
                            switch (effectKind) {
                                case 1:
                                    for (slotIdx = 0; slotIdx < actor.buffSlots.length; ++slotIdx) {
                                        if (actor.buffSlots[slotIdx][0] == actor.spriteId && actor.buffSlots[slotIdx][1] == magicData[7]) {
                                            foundB = slotIdx;
                                            break;
                                        }

                                        if (actor.buffSlots[slotIdx][0] == -1 && freeB == -1) {
                                            freeB = slotIdx;
                                        }
                                    }

                                    if (foundB != -1 || freeB != -1) {
                                        int useB = foundB != -1 ? foundB : freeB;
                                        short buffTime = ActionTable.getEffectData(magicData[7])[5];
                                        actor.buffSlots[useB][0] = (short) actor.spriteId;
                                        actor.buffSlots[useB][1] = magicData[7];
                                        actor.buffSlots[useB][2] = buffTime;
                                        // Column 3 remembers which magic granted the buff, and
                                        // tickEffects resets it to -1 on expiry.
                                        actor.buffSlots[useB][3] = (short) actor.magicIndex;
                                    }
                                    break;
                                case 3:
                                    for (slotIdx = 0; slotIdx < actor.regenSlots.length; ++slotIdx) {
                                        if (actor.regenSlots[slotIdx][0] == actor.spriteId && actor.regenSlots[slotIdx][1] == magicData[7]) {
                                            foundB = slotIdx;
                                            break;
                                        }

                                        if (actor.regenSlots[slotIdx][0] == -1 && freeB == -1) {
                                            freeB = slotIdx;
                                        }
                                    }

                                    if (foundB != -1 || freeB != -1) {
                                        // Regen slots take their interval from data[2] and their
                                        // remaining frames from data[3]. Poison slots take the
                                        // interval from data[3] and the remaining frames from
                                        // data[4], so the two tables are not read alike.
                                        int useB = foundB != -1 ? foundB : freeB;
                                        short regenTime = ActionTable.getEffectData(magicData[7])[3];
                                        short regenInterval = ActionTable.getEffectData(magicData[7])[2];
                                        // Amount = data[0] + data[1] * caster property 4 / 100.
                                        // With 5, 10 and property 4 = 80 this gives 13 per tick.
                                        short regenAmount = (short) (ActionTable.getEffectData(magicData[7])[0] + ActionTable.getEffectData(magicData[7])[1] * actor.getProperty(4, false) / 100);
                                        actor.regenSlots[useB][0] = (short) actor.spriteId;
                                        actor.regenSlots[useB][1] = magicData[7];
                                        actor.regenSlots[useB][2] = regenAmount;
                                        actor.regenSlots[useB][3] = regenInterval;
                                        actor.regenSlots[useB][4] = regenTime;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                        // SubKind 109 always spawns its effect with direction 0.
                        if (actor.subKind == 109) {
                            dir = 0;
                        }

                        // magicData[15] 0 spawns the effect at the caster's sprite with dir and
                        // flip, and 1 spawns it at RotatingStar's target with dir 0. Any other
                        // value spawns nothing, though magicIndex is still cleared. The first
                        // argument is 1 for the player's casts and 0 otherwise.
                        if (magicData[15] == 0) {
                            magicList.addElement(new SkillEffect(actor.spriteId == -100 ? 1 : 0, actor.magicIndex, dir, flip, actor.sprite.x, actor.sprite.y, actor));
                        } else if (magicData[15] == 1) {
                            magicList.addElement(new SkillEffect(actor.spriteId == -100 ? 1 : 0, actor.magicIndex, 0, flip, RotatingStar.targetX, RotatingStar.targetY, actor));
                        }

                        actor.magicIndex = -1;
                    }

                    if (actor.knockBackPending) {
                        actor.knockBackPending = false;
                        // Maps the direction slot to a push direction: 0 to 1, 1 to 2, 2 to 0 and
                        // 3 to 3. An actor in action 4 facing 0 is pushed toward direction 2 by
                        // its property 15 distance.
                        byte[] pushDirs = new byte[]{1, 2, 0, 3};
                        int pushDir = actor.action % 3;
                        if (pushDir == 1 && actor.facing == 1) {
                            pushDir = 3;
                        }

                        actor.tryMove(pushDirs[pushDir], actor.getProperty(15, false));
                    }
                }
            } else if (actor.getProperty(17, false) != -1) {
                ++actor.deathTimer;
                if (actor.getProperty(17, false) == actor.deathTimer) {
                    actor.deathTimer = 0;
                    actor.dead = false;

                    for (int buffIdx = 0; buffIdx < actor.buffSlots.length; ++buffIdx) {
                        for (int field = 0; field < actor.buffSlots[buffIdx].length; ++field) {
                            actor.buffSlots[buffIdx][field] = -1;
                        }
                    }

                    for (int debuffIdx = 0; debuffIdx < actor.debuffSlots.length; ++debuffIdx) {
                        for (int field = 0; field < actor.debuffSlots[debuffIdx].length; ++field) {
                            actor.debuffSlots[debuffIdx][field] = -1;
                        }
                    }

                    for (int poisonIdx = 0; poisonIdx < actor.poisonSlots.length; ++poisonIdx) {
                        for (int field = 0; field < actor.poisonSlots[poisonIdx].length; ++field) {
                            actor.poisonSlots[poisonIdx][field] = -1;
                        }
                    }

                    for (int regenIdx = 0; regenIdx < actor.regenSlots.length; ++regenIdx) {
                        for (int field = 0; field < actor.regenSlots[regenIdx].length; ++field) {
                            actor.regenSlots[regenIdx][field] = -1;
                        }
                    }

                    actor.setX(actor.spawnX, false);
                    actor.setY(actor.spawnY, false);
                    actor.setAction((byte) 2, (byte) 0);
                    actor.setProperty(true, false, 0, actor.getProperty(0, false));
                }
            }
        }

        // getTarget is read before update. A bullet whose update returns true deals getDamage to
        // the player, unless the player is invulnerable. Its number and impact animation appear at
        // the target's position.
        for (index = 0; index < this.bullets.size(); ++index) {
            HomingBullet bullet = (HomingBullet) this.bullets.elementAt(index);
            if (bullet.isExpired()) {
                this.bullets.removeElement(bullet);
                --index;
            } else {
                targetSprite = bullet.getTarget();
                if (bullet.update()) {
                    short[] hitBox = targetSprite.sprite.getBoxFirst(0);
                    damage = bullet.getDamage();
                    if (!player.isInvulnerable()) {
                        if (damage >> 28 == 1) {
                            damage &= 0xfffffff;
                            this.addHitNumber(damage,
                                    hitBox[0] + targetSprite.sprite.x,
                                    hitBox[1] + targetSprite.sprite.y,
                                    (byte) 1,
                                    (byte) 0,
                                    (byte) 1);
                        } else if (damage <= 0) {
                            this.addHitNumber(hitBox[0] + targetSprite.sprite.x,
                                    hitBox[1] + targetSprite.sprite.y,
                                    (byte) 99,
                                    (byte) 0,
                                    (byte) 1);
                        } else {
                            this.addHitNumber(damage,
                                    hitBox[0] + targetSprite.sprite.x,
                                    hitBox[1] + targetSprite.sprite.y,
                                    (byte) 0,
                                    (byte) 0,
                                    (byte) 1);
                        }

                        player.resetCombo();
                        player.setProperty(true, true, 0, -damage);
                    }

                    this.effectAnims.addElement(new SpriteHolder(this, targetSprite.sprite.x, targetSprite.sprite.y - 20, HomingBullet.getAnimationName(bullet.getType())));
                    this.checkPlayerDeath();
                    // After removal, index is stepped back so the element that moved into this
                    // slot is not skipped.
                    this.bullets.removeElement(bullet);
                    --index;
                }
            }
        }

        for (index = 0; index < this.magicEffects.size(); ++index) {
            SkillEffect effect = (SkillEffect) this.magicEffects.elementAt(index);
            effect.m_AniPlayer.advance();
            switch ((short) effect.m_MagicIndex) {
                case 69:
                case 70:
                    // Effects 69 and 70 cycle m_Height through 0, 2, 4, 0 every frame.
                    if (effect.m_Height < 4) {
                        effect.m_Height += 2;
                    } else {
                        effect.m_Height = 0;
                    }
                    break;
                default:
                    break;
            }

            // The step comes from the animation's own movement. Flip mode 1 negates x and 2
            // negates y, and the step is applied only while getStopped is true.
            int stepX = effect.m_AniPlayer.getMoveX();
            int stepY = effect.m_AniPlayer.getMoveY();
            switch (effect.m_AniPlayer.getFlipMode()) {
                case 1:
                    stepX = -stepX;
                    break;
                case 2:
                    stepY = -stepY;
                    break;
                default:
                    break;
            }

            if (effect.m_AniPlayer.getStopped()) {
                effect.m_AniPlayer.x += stepX;
                effect.m_AniPlayer.y += stepY;
            }

            // Any finished effect, whether the player's or an enemy's, clears the player's casting
            // flag and restores the overlay, shake and HUD if the overlay was hidden.
            if (effect.m_AniPlayer.getFinished()) {
                player.setCasting(false);
                if (GameMap.hideOverlay) {
                    ScreenEffects.shakeTime = 0;
                    GameMenu.hudVisible = 1;
                    GameMap.hideOverlay = false;
                }

                AniPlayer.init();
                effect.m_AniPlayer = null;
                this.magicEffects.removeElement(effect);
                --index;
            } else if (effect.castByPlayer == 0) {
                // find the player sprite
                Actor target = null;
                for (int spriteIdx = 0; spriteIdx < sprites.size()
                        && (target = (Actor) sprites.elementAt(spriteIdx)).spriteId != -100; ++spriteIdx) {
                }

                // applyTo is evaluated first on every frame, before the player's dead and casting
                // states are checked.
                if (effect.applyTo(target) && !player.isDead() && !player.isCasting()) {
                    short[] targetBox = target.sprite.getBoxFirst(0);
                    this.addHitNumber(effect.m_Damage, targetBox[0] + target.sprite.x, targetBox[1] + target.sprite.y, (byte) 0, (byte) 0, (byte) 1);
                    // The struck player turns to hit-reaction action 6, 7 or 8 by direction, with
                    // 7 flipped for direction 3. The number and reaction appear even when
                    // invulnerability blocks the damage.
                    int direction = target.action % 3;
                    if (direction == 1 && target.facing == 1) {
                        direction = 3;
                    }

                    switch (direction) {
                        case 0:
                            target.setActionParams(6, 1, 0, 0);
                            break;
                        case 1:
                            target.setActionParams(7, 1, 1, 0);
                            break;
                        case 2:
                            target.setActionParams(8, 1, 2, 0);
                            break;
                        case 3:
                            target.setActionParams(7, 1, 1, 1);
                    }

                    // The magic's effect id data[7] is rolled against data[13] percent and applied
                    // to the player by addDamageEffect.
                    short[] effectData = ActionTable.getActiveMagic(effect.m_MagicIndex);
                    if (effectData[7] != -1 && Display.random(0, 100) < effectData[13]) {
                        Battle.addDamageEffect(effect.m_Caster, target, effectData);
                    }

                    player.resetCombo();
                    if (!player.isInvulnerable()) {
                        player.setProperty(true, true, 0, -effect.m_Damage);
                    }

                    this.checkPlayerDeath();
                }
            } else {
                // A player-cast effect shakes the screen every frame. It strikes at most once per
                // owner animation frame, tracked through m_LastAction and m_LastFrame.
                ScreenEffects.startShake((short) 4);
                // Damage is dealt only when the animation's action or frame differs from the
                // stored m_LastAction or m_LastFrame. Otherwise this frame is skipped.
                if (effect.m_LastAction != effect.m_AniPlayer.getActionId() || effect.m_LastFrame != effect.m_AniPlayer.getFrame()) {
                    for (int spriteIdx = 0; spriteIdx < sprites.size(); ++spriteIdx) {
                        actor = (Actor) sprites.elementAt(spriteIdx);
                        // Targets exclude the player, spriteId 0, dead actors, kind 1 and actors
                        // with hidden set.
                        if (actor.spriteId != -100 && actor.spriteId != 0 && !actor.dead && actor.kind != 1 && !actor.status.hidden && effect.applyTo(actor) && !actor.dead) {
                            this.flashScreen = true;
                            // Each landed spell hit adds one to hitStreak, capped at 1000.
                            // drawHitCount shows this count.
                            if (player.hitStreak < 1000) {
                                ++player.hitStreak;
                            }

                            short[] spriteBox = actor.sprite.getBoxFirst(0);

                            int effectDmg = effect.m_Damage;
                            int bonus;
                            int hitAmount;
                            // The same 999 rule as melee applies. With 40 damage and a bonus of 50
                            // the hit is 60.
                            if ((bonus = getDamageBonus(actor)) == 999) {
                                hitAmount = 1;
                            } else {
                                hitAmount = effectDmg + effectDmg * bonus / 100;
                            }

                            this.addHitNumber(hitAmount, spriteBox[0] + actor.getX(), spriteBox[1] + actor.getY(), (byte) 0, (byte) 0, (byte) 0);
                            this.effectAnims.addElement(new SpriteHolder(this, actor.getX(), actor.getY() - 20, Battle.getHitSparkName((short) 99)));
                            int direction = actor.action % 3;
                            if (direction == 1 && actor.getFacing() == 1) {
                                direction = 3;
                            }

                            switch (direction) {
                                case 0:
                                    actor.setActionParams(6, 1, 0, 0);
                                    break;
                                case 1:
                                    actor.setActionParams(7, 1, 1, 0);
                                    break;
                                case 2:
                                    actor.setActionParams(8, 1, 2, 0);
                                    break;
                                case 3:
                                    actor.setActionParams(7, 1, 1, 1);
                            }

                            short[] effectData2 = ActionTable.getActiveMagic(effect.m_MagicIndex);
                            System.out.println((new StringBuffer()).insert(0, "magicdata[Tools.MAGIC_ACTIVE_EFFECT]===").append(effectData2[7]).toString());
                            System.out.println((new StringBuffer()).insert(0, "magicdata[Tools.MAGIC_ACTIVE_EFFECTCHANGE]===").append(effectData2[13]).toString());
                            // Status effects from spells skip the special subKinds listed in
                            // isSpecialSprite.
                            if (effectData2[7] != -1 && Display.random(0, 100) < effectData2[13] && !Battle.isSpecialSprite(actor)) {
                                Battle.addDamageEffect(effect.m_Caster, actor, effectData2);
                            }

                            actor.setProperty(true, true, 0, -hitAmount);
                            if (actor.getProperty(0, true) <= 0) {
                                this.levelUp(actor);
                                this.dropLoot(actor);
                                actor.dead = true;
                                this.effectAnims.addElement(new SpriteHolder(this, actor.getX(), actor.getY() - 20, "xiaoguaisiwangtexiao.ani"));
                                // A kill sets the effect's AniPlayer finished flag, though the
                                // remaining actors are still checked on this frame.
                                effect.m_AniPlayer.finished = true;
                            }
                        }
                    }
                }
            }
        }

        for (index = 0; index < this.dropItems.size(); ++index) {
            DropItem drop = (DropItem) this.dropItems.elementAt(index);
            Actor picker = player;
            boolean picked;
            // A pickup happens when a 30 x 30 box above the player's feet (x - 15, y - 30) meets
            // the drop's 20 x 20 box at its point.
            if (Display.intersects(picker.getX() - 15, picker.getY() - 30, 30, 30, drop.x, drop.y, 20, 20)) {
                this.dropFlyDelay = 0;
                picked = true;
            } else {
                // after a short delay the drop flies towards the player
                if (this.dropFlyDelay++ > 10) {
                    int dropX = drop.x;
                    int dropY = drop.y;
                    int targetX = picker.getX();
                    int targetY = picker.getY() - 20;
                    int distX = Math.abs(dropX - targetX);
                    int distY = Math.abs(dropY - targetY);
                    int distSq = distX * distX + distY * distY;
                    if (distSq < 0) {
                        distSq = 0;
                    }

                    FixedMath.toIntRounded(FixedMath.sqrt(FixedMath.toFixed(distSq)));
                    // The drop closes a third of each axis gap to a point 20 px above the player
                    // per frame. A 30 px gap gives a 10 px step, and a gap under 3 px gives none.
                    int stepX = distX / 3;
                    int stepY = distY / 3;
                    int moveX = dropX > targetX ? -stepX : stepX;
                    int moveY = dropY > targetY ? -stepY : stepY;
                    drop.x += moveX;
                    drop.y += moveY;
                }

                picked = false;
            }

            // Items are added to the player on pickup. Coin value was already credited in
            // dropLoot, so picking up a coin only logs lastCoinGain.
            if (picked) {
                if (drop.itemId != -1) {
                    this.messageLog.addText((new StringBuffer()).insert(0, "获得：").append(ActionTable.getItemName(drop.itemId)).toString());
                    player.addItem(drop.itemId, 1, true);
                } else {
                    this.messageLog.addText((new StringBuffer()).insert(0, "获得：").append(this.lastCoinGain).append("金币").toString());
                }

                this.dropItems.removeElement(drop);
                --index;
            }
        }

        this.coinAnim.advance();
        this.itemAnim.advance();

        // updateWait runs before advance on each effect animation. An idle one is released through
        // AniPlayer.init, nulled and removed in the same pass.
        for (index = 0; index < this.effectAnims.size(); ++index) {
            SpriteHolder holder = (SpriteHolder) this.effectAnims.elementAt(index);
            holder.sprite.updateWait();
            holder.sprite.advance();
            boolean idle;
            // An idle effect animation is released and removed, and the player's effectPlaying
            // flag is cleared.
            if (idle = holder.sprite.isIdle()) {
                AniPlayer.init();
                holder.sprite = null;
                if (player != null) {
                    player.effectPlaying = false;
                }
            }

            if (idle) {
                this.effectAnims.removeElement(holder);
                --index;
            }
        }

        this.messageLog.scrollTexts();
        // Status slots tick only for actors in sprites, dead ones included. effectSprites are not
        // ticked.
        this.tickEffects(sprites);
        if (player != null) {
            jinglingAnim.advance();
        }

        // Either a finished animation or a true updateWait ends the level-up or revive display.
        // Only the finished path resets levelUpAnim.finished for the next play.
        if (this.showLevelUp || player.showRevive) {
            this.levelUpAnim.advance();
            if (this.levelUpAnim.getFinished()) {
                this.showLevelUp = false;
                player.showRevive = false;
                this.levelUpAnim.finished = false;
            }

            if (this.levelUpAnim.updateWait()) {
                this.showLevelUp = false;
                player.showRevive = false;
            }
        }

        // sort sprites by depth for drawing
        int secondLayer;
        int firstLayer;
        // An exchange sort ascending by screenY + layer, with the player's layer taken as 0, so
        // actors lower on screen are drawn later and on top. A at y 100 with layer 0 against B at
        // y 80 with layer 30 compares 100 with 110, so they are not swapped. Elements are re-read
        // each pass, so swaps are seen.
        for (index = 0; index < spriteCount; ++index) {
            for (other = index + 1; other < spriteCount; ++other) {
                actor = (Actor) sprites.elementAt(index);
                Actor actor2 = (Actor) sprites.elementAt(other);
                firstLayer = actor.layer;
                secondLayer = actor2.layer;
                if (actor.spriteId == -100) {
                    firstLayer = 0;
                }

                if (actor2.spriteId == -100) {
                    secondLayer = 0;
                }

                if (actor.getScreenY() + firstLayer > actor2.getScreenY() + secondLayer) {
                    sprites.setElementAt(actor, other);
                    sprites.setElementAt(actor2, index);
                }
            }
        }

        // Each active task re-checks its progress every frame, after kills and pickups.
        for (index = 0; index < Task.activeTasks.size(); ++index) {
            Task task = (Task) Task.activeTasks.elementAt(index);
            task.checkProgress();
        }

    }

    /**
     * Counts down every active slot by one frame. Buff column 2 holds the frames left, so a
     * duration of 3 clears the slot on the third call and resets all four columns to -1.
     */
    private void tickEffects(Vector vector) {
        for (int index = 0; index < vector.size(); ++index) {
            Actor actor = (Actor) vector.elementAt(index);

            for (int buffIdx = 0; buffIdx < actor.buffSlots.length; ++buffIdx) {
                if (actor.buffSlots[buffIdx][0] != -1) {
                    --actor.buffSlots[buffIdx][2];
                    if (actor.buffSlots[buffIdx][2] == 0) {
                        actor.buffSlots[buffIdx][0] = -1;
                        actor.buffSlots[buffIdx][1] = -1;
                        actor.buffSlots[buffIdx][2] = -1;
                        actor.buffSlots[buffIdx][3] = -1;
                    }
                }
            }

            // Debuff slots use three columns (caster, effect id, frames left) and clear on
            // reaching 0.
            for (int debuffIdx = 0; debuffIdx < actor.debuffSlots.length; ++debuffIdx) {
                if (actor.debuffSlots[debuffIdx][0] != -1) {
                    --actor.debuffSlots[debuffIdx][2];
                    if (actor.debuffSlots[debuffIdx][2] == 0) {
                        actor.debuffSlots[debuffIdx][0] = -1;
                        actor.debuffSlots[debuffIdx][1] = -1;
                        actor.debuffSlots[debuffIdx][2] = -1;
                    }
                }
            }

            // Regen slot columns are [0] caster spriteId, [1] effect id, [2] amount added to property
            // 0, [3] interval and [4] frames remaining. The amount is applied whenever the
            // remaining count is a multiple of the interval, so the interval must be nonzero or
            // the modulo throws. With 6 remaining and an interval of 2 it fires at 6, 4 and 2.
            for (int regenIdx = 0; regenIdx < actor.regenSlots.length; ++regenIdx) {
                if (actor.regenSlots[regenIdx][0] != -1) {
                    if (actor.regenSlots[regenIdx][4] % actor.regenSlots[regenIdx][3] == 0) {
                        actor.setProperty(true, true, 0, actor.regenSlots[regenIdx][2]);
                    }

                    --actor.regenSlots[regenIdx][4];
                    if (actor.regenSlots[regenIdx][4] == 0) {
                        actor.regenSlots[regenIdx][0] = -1;
                        actor.regenSlots[regenIdx][1] = -1;
                        actor.regenSlots[regenIdx][2] = -1;
                        actor.regenSlots[regenIdx][3] = -1;
                        actor.regenSlots[regenIdx][4] = -1;
                    }
                }
            }

            // Poison slot columns are [0] caster, [1] effect id, [2] amount, [3] interval and [4]
            // frames remaining, the same layout as regen slots. Here the amount is subtracted from
            // property 0 and shown as a number. Ticks only fire while property 0 is above 0, and a
            // tick that brings it to 0 or below runs the full kill sequence, or for the player
            // checkPlayerDeath.
            for (int poisonIdx = 0; poisonIdx < actor.poisonSlots.length; ++poisonIdx) {
                if (actor.poisonSlots[poisonIdx][0] != -1) {
                    if (actor.poisonSlots[poisonIdx][4] % actor.poisonSlots[poisonIdx][3] == 0
                            && actor.getProperty(0, true) > 0) {
                        actor.setProperty(true, true, 0, -actor.poisonSlots[poisonIdx][2]);
                        short[] hitBox = actor.sprite.getBoxFirst(0);
                        // Poison damage shows as a kind 0 number that rises straight.
                        this.addHitNumber(actor.poisonSlots[poisonIdx][2],
                                hitBox[0] + actor.sprite.x,
                                hitBox[1] + actor.sprite.y, (byte) 0, (byte) 0, (byte) 1);
                        if (actor.getProperty(0, true) <= 0) {
                            if (actor == player) {
                                this.checkPlayerDeath();
                            } else {
                                // A poison kill runs levelUp and dropLoot and sets dead, but adds
                                // no death animation.
                                this.levelUp(actor);
                                this.dropLoot(actor);
                                actor.dead = true;
                            }
                        }
                    }

                    --actor.poisonSlots[poisonIdx][4];
                    if (actor.poisonSlots[poisonIdx][4] == 0) {
                        actor.poisonSlots[poisonIdx][0] = -1;
                        actor.poisonSlots[poisonIdx][1] = -1;
                        actor.poisonSlots[poisonIdx][2] = -1;
                        actor.poisonSlots[poisonIdx][3] = -1;
                        actor.poisonSlots[poisonIdx][4] = -1;
                    }
                }
            }
        }

    }

    /**
     * Applies a magic's effect id magicData[7] to target. It uses the same slot search as the
     * weapon effect in update: refresh a slot with the same caster and effect, else take the first
     * free one, else drop the effect. Only type 2 (debuff) and type 4 (poison) apply here.
     */
    private static void addDamageEffect(Actor caster, Actor target, short[] magicData) {
        byte effectKind = ActionTable.getEffectType(magicData[7]);
        int slot;
        int foundSlot = -1;
        int freeSlot = -1;
        int useSlot;
        switch (effectKind) {
            case 2:
                for (slot = 0; slot < target.debuffSlots.length; ++slot) {
                    if (target.debuffSlots[slot][0] == caster.spriteId && target.debuffSlots[slot][1] == magicData[7]) {
                        foundSlot = slot;
                        break;
                    }

                    if (target.debuffSlots[slot][0] == -1 && freeSlot == -1) {
                        freeSlot = slot;
                    }
                }

                if (foundSlot != -1 || freeSlot != -1) {
                    useSlot = foundSlot != -1 ? foundSlot : freeSlot;
                    // The debuff duration comes from effect data[5], as it does for weapon
                    // debuffs.
                    short duration = ActionTable.getEffectData(magicData[7])[5];
                    target.debuffSlots[useSlot][0] = (short) caster.spriteId;
                    target.debuffSlots[useSlot][1] = magicData[7];
                    target.debuffSlots[useSlot][2] = duration;
                }
                break;
            case 4:
                for (slot = 0; slot < target.poisonSlots.length; ++slot) {
                    if (target.poisonSlots[slot][0] == caster.spriteId && target.poisonSlots[slot][1] == magicData[7]) {
                        foundSlot = slot;
                        break;
                    }

                    if (target.poisonSlots[slot][0] == -1 && freeSlot == -1) {
                        freeSlot = slot;
                    }
                }

                if (foundSlot != -1 || freeSlot != -1) {
                    useSlot = foundSlot != -1 ? foundSlot : freeSlot;
                    short effectTime = ActionTable.getEffectData(magicData[7])[4];
                    short effectInterval = ActionTable.getEffectData(magicData[7])[3];
                    // The same formula as the weapon poison: data[1] + data[2] * target property 4
                    // / 100 minus the target's property 3 or 5, with a floor of 1.
                    short effectAmount = (short) (ActionTable.getEffectData(magicData[7])[1] + ActionTable.getEffectData(magicData[7])[2] * target.getProperty(4, false) / 100 - target.getProperty(ActionTable.getEffectData(magicData[7])[0] == 1 ? 3 : 5, false));
                    if (effectAmount <= 0) {
                        effectAmount = 1;
                    }

                    target.poisonSlots[useSlot][0] = (short) caster.spriteId;
                    target.poisonSlots[useSlot][1] = magicData[7];
                    target.poisonSlots[useSlot][2] = effectAmount;
                    target.poisonSlots[useSlot][3] = effectInterval;
                    target.poisonSlots[useSlot][4] = effectTime;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Releases every actor except the player and Actor.current. One of them stays for the next
     * scene, the player taking priority when it is also current, and its sprite name is passed to
     * recacheSprite.
     */
    public final void dispose() {
        // Effect sprites, drops and the GameMap cache are cleared first. Only actors that are
        // neither player nor Actor.current are released.
        effectSprites.removeAllElements();
        this.dropItems.removeAllElements();
        int count = sprites.size();
        GameMap.cacheD.clear();

        for (int index = 0; index < count; ++index) {
            Actor actor = (Actor) sprites.elementAt(index);
            if ((player == null || !actor.equals(player)) && (Actor.current == null || !actor.equals(Actor.current))) {
                actor.release();
            }
        }

        sprites.removeAllElements();
        // When Actor.current is non-null, one of these two branches returns, so effectAnims and
        // messageLog are cleared only when current is null. If player and current differ, player
        // is neither released nor re-added.
        if (player != null && Actor.current != null && player.equals(Actor.current)) {
            sprites.addElement(player);
            GameCanvas.recacheSprite(player.sprite.name);
            return;
        }

        if (Actor.current != null) {
            sprites.addElement(Actor.current);
            GameCanvas.recacheSprite(Actor.current.sprite.name);
            return;
        }

        if (player != null) {
            sprites.addElement(player);
            GameCanvas.recacheSprite(player.sprite.name);
        }

        this.effectAnims.removeAllElements();
        this.messageLog = null;
    }

    /**
     * Kind 100 creates the single PlayerActor with spriteId -100 and makes it current and the map focus.
     * Later kind 100 records get a PlayerStub. Kind 0, used by addSprite, falls to the default.
     */
    private static Actor createActor(short kind, int spriteId) {
        // Each kind selects an Actor subclass, and the constructor receives kind and spriteId.
        // Kind 100 forces spriteId -100 for the first player, while later stubs keep the record's
        // id.
        switch (kind) {
            case 1:
                return new PassiveEntity(kind, spriteId);
            case 2:
                return new StillEntity(kind, spriteId);
            case 100:
                if (player == null) {
                    PlayerActor created = new PlayerActor(kind, -100);
                    player = created;
                    Actor.current = created;
                    GameMap.focusSprite = created;
                    return player;
                }

                return new PlayerStub((short) 100, spriteId);
            case 101:
                return new ChaseAi(kind, spriteId);
            case 102:
                return new WideChaseAi(kind, spriteId);
            case 105:
                return new PathEnemy(kind, spriteId);
            case 108:
                return new MeleeEnemy(kind, spriteId);
            case 109:
                return new Hero(kind, spriteId);
            case 110:
                return new RangedEnemy(kind, spriteId);
            default:
                return new PlayerStub(kind, spriteId);
        }
    }

    public static void selectSprite(int spriteId) {
        Actor actor;
        // Makes the first actor with this spriteId the controlled one. If none matches, a message is
        // logged and current stays as it was.
        if ((actor = findSprite(spriteId)) != null) {
            Actor.current = actor;
        } else {
            System.out.println("spriteLayer.getSpriteAt(xxxxxxxxxxxxxxxxxxxxxxxxxxx设置控制精灵时   本关卡 中  没有 这个id的 精灵xxxxxxxxxxxxxxxxxxxxxxxxxx)");
        }

    }

    /**
     * Returns the first actor with this spriteId in draw order, or null. update re-sorts sprites
     * by depth each frame, so with duplicate ids the match can change.
     */
    public static Actor findSprite(int spriteId) {
        Actor actor = null;
        int count = sprites.size();

        for (int index = 0; index < count; ++index) {
            actor = (Actor) sprites.elementAt(index);
            if (actor.spriteId == spriteId) {
                return actor;
            }
        }

        return null;
    }

    /**
     * Script-added ids are moved out of the range loaded actors may use. Any id from -100 to 100
     * becomes -999 and an id above 100 is negated, so 5 becomes -999, 150 becomes -150, and -150
     * stays. Several small ids therefore share -999. Kind 0 creates a PlayerStub, which gets no
     * property table and has its fields set here.
     */
    public static void addSprite(int spriteId, String name, int posX, int posY) {
        if (spriteId >= -100 && spriteId <= 100) {
            spriteId = -999;
        }

        if (spriteId > 100) {
            spriteId = -spriteId;
        }

        Actor actor = createActor((short) 0, spriteId);
        actor.loadSprite(name);
        actor.setX(posX, false);
        actor.setY(posY, false);
        actor.event = new Event();
        actor.status = new StatusFlags();
        actor.name = name;
        sprites.addElement(actor);
    }

    /**
     * Releases and removes only the first actor with this id, and returns at once so the changed
     * vector is not iterated further.
     */
    public static void removeSprite(int spriteId) {
        Actor actor = null;
        int count = sprites.size();

        for (int index = 0; index < count; ++index) {
            actor = (Actor) sprites.elementAt(index);
            if (actor.spriteId == spriteId) {
                actor.release();
                sprites.removeElement(actor);
                return;
            }
        }

    }

    /**
     * Only the first actor with this id is hidden. Hidden actors get no shadow and are skipped as
     * melee and spell targets.
     */
    public static void hideSprite(int spriteId) {
        Actor actor = null;
        int count = sprites.size();

        for (int index = 0; index < count; ++index) {
            actor = (Actor) sprites.elementAt(index);
            if (actor.spriteId == spriteId) {
                actor.status.hidden = true;
                return;
            }
        }

    }

    public static void showSprite(int spriteId) {
        Actor actor = null;
        int count = sprites.size();

        for (int index = 0; index < count; ++index) {
            actor = (Actor) sprites.elementAt(index);
            if (actor.spriteId == spriteId) {
                actor.status.hidden = false;
                return;
            }
        }

    }

    /**
     * Keeps the actor's facing and changes only its action.
     */
    public static void setSpriteState(int spriteId, byte action) {
        Actor actor = null;
        int count = sprites.size();

        for (int index = 0; index < count; ++index) {
            actor = (Actor) sprites.elementAt(index);
            if (actor.spriteId == spriteId) {
                actor.setAction(action, actor.facing);
                return;
            }
        }

    }

    /**
     * The current action is re-applied before the frame is set, so the frame lands on a freshly
     * set action.
     */
    public static void setSpriteFrame(int spriteId, byte frame) {
        Actor actor = null;
        int count = sprites.size();

        for (int index = 0; index < count; ++index) {
            actor = (Actor) sprites.elementAt(index);
            if (actor.spriteId == spriteId) {
                actor.setAction(actor.action, actor.facing);
                actor.sprite.setFrame(frame);
                return;
            }
        }

    }

    /**
     * Direction 0 sets action 0 and 1 sets action 2. Directions 2 and 3 both use action 1, with
     * the facing argument swapped between the player and other actors. Any other direction changes
     * nothing.
     */
    public static void turnSprite(int spriteId, byte direction) {
        Actor actor = null;
        int count = sprites.size();

        for (int index = 0; index < count; ++index) {
            actor = (Actor) sprites.elementAt(index);
            if (actor.spriteId == spriteId) {
                switch (direction) {
                    case 0:
                        actor.setAction((byte) 0, (byte) 0);
                        return;
                    case 1:
                        actor.setAction((byte) 2, (byte) 0);
                        return;
                    case 2:
                        if (spriteId == -100) {
                            actor.setAction((byte) 1, (byte) 0);
                        } else {
                            actor.setAction((byte) 1, (byte) 1);
                        }
                        break;
                    case 3:
                        if (spriteId == -100) {
                            actor.setAction((byte) 1, (byte) 1);
                        } else {
                            actor.setAction((byte) 1, (byte) 0);
                        }
                }

                return;
            }
        }

    }

    /**
     * Sets the facing field only. The sprite's action is not re-applied, so the change shows when
     * the next action is set.
     */
    public static void setSpriteFacing(int spriteId, byte facing) {
        Actor actor = null;
        int count = sprites.size();

        for (int index = 0; index < count; ++index) {
            actor = (Actor) sprites.elementAt(index);
            if (actor.spriteId == spriteId) {
                System.out.println((new StringBuffer()).insert(0, "spriteID===").append(spriteId).toString());
                actor.facing = facing;
                return;
            }
        }

    }

    public static void moveSprite(int spriteId, int posX, int posY) {
        Actor actor = null;
        int count = sprites.size();

        for (int index = 0; index < count; ++index) {
            actor = (Actor) sprites.elementAt(index);
            if (actor.spriteId == spriteId) {
                actor.setX(posX, false);
                actor.setY(posY, false);
                return;
            }
        }

    }

    public static void setSpriteActive(int spriteId, boolean active) {
        Actor actor = null;
        int count = sprites.size();

        for (int index = 0; index < count; ++index) {
            actor = (Actor) sprites.elementAt(index);
            if (actor.spriteId == spriteId) {
                // frozen is the inverse of active.
                if (active) {
                    actor.status.frozen = false;
                } else {
                    actor.status.frozen = true;
                }

                return;
            }
        }

    }

    /**
     * Replaces the animation of the first actor with this id, using mode 0.
     */
    public static void playSpriteAnim(int spriteId, String animName) {
        Actor actor = null;
        int count = sprites.size();

        for (int index = 0; index < count; ++index) {
            actor = (Actor) sprites.elementAt(index);
            if (actor.spriteId == spriteId) {
                AniPlayer.reload(animName, (byte) 0, actor.sprite);
                return;
            }
        }

    }

    /**
     * Wraps to action 0 past the last action. With 5 actions, action 4 becomes 0.
     */
    public static void nextSpriteAction(int spriteId) {
        Actor actor = null;
        int count = sprites.size();

        for (int index = 0; index < count; ++index) {
            actor = (Actor) sprites.elementAt(index);
            if (actor.spriteId == spriteId) {
                actor.action++;
                if (actor.action >= actor.sprite.getActionCount()) {
                    actor.action = 0;
                }

                actor.sprite.setAction(actor.action, 0);
                return;
            }
        }

    }

    /**
     * Wraps below 0 to the last action. With 5 actions, action 0 becomes 4.
     */
    public static void prevSpriteAction(int spriteId) {
        Actor actor = null;
        int count = sprites.size();

        for (int index = 0; index < count; ++index) {
            actor = (Actor) sprites.elementAt(index);
            if (actor.spriteId == spriteId) {
                actor.action--;
                if (actor.action < 0) {
                    actor.action = (byte) (actor.sprite.getActionCount() - 1);
                }

                actor.sprite.setAction(actor.action, 0);
                return;
            }
        }

    }

    /**
     * Move-route commands 8, 9 and 10 (Actor.update): switch n (0 switchA, 1 switchB, 2 switchC, as
     * ords 10 and 11 number them) of the event of the sprite with this spriteId is set to 1, set to
     * 0, or flipped between 0 and 1.
     */
    public static void setFlag(int spriteId, byte flag) {
        setSelfSwitch(spriteId, flag, 1);
    }

    public static void clearFlag(int spriteId, byte flag) {
        setSelfSwitch(spriteId, flag, 0);
    }

    public static void toggleFlag(int spriteId, byte flag) {
        setSelfSwitch(spriteId, flag, -1);
    }

    /**
     * value -1 flips the switch: 0 becomes 1 and anything else 0.
     */
    private static void setSelfSwitch(int spriteId, byte flag, int value) {
        Actor actor = findSprite(spriteId);
        if (actor == null || actor.event == null) {
            return;
        }

        Event event = actor.event;
        // Flags other than 0, 1 and 2 change nothing.
        switch (flag) {
            case 0:
                event.switchA = (byte) (value == -1 ? (event.switchA == 0 ? 1 : 0) : value);
                break;
            case 1:
                event.switchB = (byte) (value == -1 ? (event.switchB == 0 ? 1 : 0) : value);
                break;
            case 2:
                event.switchC = (byte) (value == -1 ? (event.switchC == 0 ? 1 : 0) : value);
                break;
        }

    }

    /**
     * The unused argument is ignored. Two zero bytes fill the MoveParams slots between kind and
     * riseStraight.
     */
    private void addHitNumber(int value, int posX, int posY, byte kind, byte unused, byte riseStraight) {
        this.hitNumbers.addElement(new MoveParams(this, value, posX, posY, kind, (byte) 0, (byte) 0, riseStraight));
    }

    /**
     * Always adds a kind 99 miss with riseStraight 1, whatever kind and riseStraight are passed.
     */
    private void addHitNumber(int posX, int posY, byte kind, byte unused, byte riseStraight) {
        this.hitNumbers.addElement(new MoveParams(this, posX, posY, (byte) 99, (byte) 0, (byte) 0, (byte) 1));
    }

    /**
     * Stat table 3 holds [0] coin chance, [1] item chance and [2..] item ids, and one id is picked
     * at random from index 2 on. Drops are scattered within 24 px of the sprite's x and of a point
     * 20 px above it. The coin value, the actor's property 11, is added to the player at once.
     */
    private void dropLoot(Actor actor) {
        if (ActionTable.getStatTable(actor.dropTableId, 3) != null) {
            if (Display.random(0, 100) <= ActionTable.getStatTable(actor.dropTableId, 3)[1]) {
                int itemIdx = Display.random(2, ActionTable.getStatTable(actor.dropTableId, 3).length - 1);
                int dropX = Display.random(actor.sprite.x - 24, actor.sprite.x + 24);
                int dropY = Display.random(actor.sprite.y - 20 - 24, actor.sprite.y - 20 + 24);
                this.dropItems.addElement(new DropItem(this, ActionTable.getStatTable(actor.dropTableId, 3)[itemIdx], dropX, dropY));
            }

            if (Display.random(0, 100) <= ActionTable.getStatTable(actor.dropTableId, 3)[0]) {
                int coinX = Display.random(actor.sprite.x - 24, actor.sprite.x + 24);
                int coinY = Display.random(actor.sprite.y - 20 - 24, actor.sprite.y - 20 + 24);
                this.dropItems.addElement(new DropItem(this, -1, coinX, coinY));
                player.setProperty(false, true, 11, actor.getProperty(11, false));
                this.lastCoinGain = actor.getProperty(11, false);
            }
        }

    }

    /**
     * Adds the victim's property 10 (experience) to the player. Each time the total reaches
     * levelExp[level], the threshold is subtracted and one level is processed. With 120 exp and a
     * threshold of 100, 20 remains and the level rises by one. Past level 255 no stat gains apply,
     * but the animation, items 0 and 1 and the message still repeat for each threshold passed.
     */
    private void levelUp(Actor actor) {
        int exp = actor.getProperty(10, false);
        player.setProperty(false, true, 10, exp);

        while (player.getProperty(10, false) >= Display.levelExp[player.getProperty(12, false)]) {
            exp = player.getProperty(10, false) - Display.levelExp[player.getProperty(12, false)];
            player.setProperty(false, false, 10, exp);
            if (player.propertyData[12][0] < 255) {
                int[] gains;
                if ((gains = ActionTable.getLevelBonus(player.propertyData[12][0])) == null) {
                    Display.showError("升级数据为空！！");
                }

                ++player.propertyData[12][0];
                player.propertyData[2][0] += gains[2];
                player.propertyData[9][0] += gains[9];
                player.propertyData[3][0] += gains[3];
                player.propertyData[6][0] += gains[6];
                player.propertyData[7][0] += gains[7];
                player.propertyData[8][0] += gains[8];
                // Gain column 11 feeds property row 14, unlike the other rows, which use the same
                // index.
                player.propertyData[14][0] += gains[11];
                player.propertyData[4][0] += gains[4];
                player.propertyData[5][0] += gains[5];
                player.propertyData[0][0] += gains[0];
                // Column 2 of rows 0 and 1 is refreshed from getProperty(·, false) after each
                // gain.
                player.propertyData[0][2] = player.getProperty(0, false);
                player.propertyData[1][0] += gains[1];
                player.propertyData[1][2] = player.getProperty(1, false);
            }

            this.levelUpAnim.play(0, 1, 0, 0);
            this.showLevelUp = true;
            player.addItem(0, 1, true);
            player.addItem(1, 1, true);
            this.messageLog.addText("主角升级！");
        }

    }

    /**
     * Returns early when the invincibility cheat is on, the player is invulnerable, or
     * ActionTable.countOf(5) is positive. At 0 or less property 0, flight ends. If saving is
     * allowed, action 33 plays, the player is marked dead and a 40-frame revive countdown starts
     * unless one is running. Otherwise the player's state becomes 7.
     */
    private void checkPlayerDeath() {
        if (CheatCodes.invincible) {
            return;
        }
        if (player.isInvulnerable()) {
            return;
        }
        short itemCount = (short) ActionTable.countOf(5);
        if (itemCount > 0) {
            return;
        }
        if (player.getProperty(0, true) <= 0) {
            player.flyHeight = 0;
            GameMenu.combatEnabled = 1;
            player.flying = false;
            if (GameMenu.canSaveGame()) {
                player.sprite.play(33, 1, 33, 0);
                player.setDead(true);
                if (this.testModeTimer <= 0) {
                    this.testModeProgress = 0;
                    this.testModeTimer = 40;
                    return;
                }
            } else {
                player.setState((byte) 7);
            }
        }
    }

    /**
     * These subKinds are exempt from weapon and spell status effects, and 105, 108 and 110 also
     * get weapon-quality damage bonuses.
     */
    private static boolean isSpecialSprite(Actor actor) {
        return actor.subKind == 108 || actor.subKind == 109 || actor.subKind == 101 || actor.subKind == 105 || actor.subKind == 110;
    }

    /**
     * Ids 21 and 99 share one spark, and any id not listed gets the default spark. Spell hits pass
     * 99.
     */
    private static String getHitSparkName(short effectId) {
        String name;
        switch (effectId) {
            case 11:
                name = "shoushangtexiao.ani";
                break;
            case 21:
                name = "dajitexiao_dazhao.ani";
                break;
            case 99:
                name = "dajitexiao_dazhao.ani";
                break;
            case 100:
                name = "huotexiao.ani";
                break;
            default:
                name = "dajitexiao_putong.ani";
        }
        return name;
    }

    /**
     * The bonus depends on the target's subKind and the current weapon's quality. 999 is the
     * sentinel that forces damage to 1, and 50 adds half. A subKind 105 target hit with quality 16
     * always takes 1, and any pair not listed gets 0.
     */
    private static int getDamageBonus(Actor actor) {
        int bonus = 0;
        short weaponQuality = GameMenu.getWuQiQuality(GameMenu.currentWeaponId);
        switch (actor.subKind) {
            case 105:
                switch (weaponQuality) {
                    case 15:
                        bonus = 50;
                        break;
                    case 16:
                        bonus = 999;
                        break;
                    case 17:
                        bonus = 0;
                }
                break;
            case 108:
                switch (weaponQuality) {
                    case 15:
                        bonus = 999;
                        break;
                    case 16:
                        bonus = 50;
                        break;
                    case 17:
                        bonus = 0;
                }
                break;
            case 109:
                switch (weaponQuality) {
                    case 15:
                    case 16:
                    case 17:
                    case 247:
                        bonus = 0;
                }
                break;
            case 110:
                switch (weaponQuality) {
                    case 15:
                        bonus = 0;
                        break;
                    case 16:
                        bonus = 50;
                        break;
                    case 17:
                        bonus = 999;
                }
        }

        return bonus;
    }

    /**
     * Replaces hitFlyOffsets for every instance. paint indexes rows by step until step reaches the
     * new length, so each row needs two entries.
     */
    static byte[][] setMovementTable(byte[][] table) {
        hitFlyOffsets = table;
        return table;
    }

    /**
     * The point GameMap draws cursorImage on, in map pixels.
     */
    public static final class Cursor {
        public boolean visible = false;
        public int x;
        public int y;

        /**
         * Adds the same map-to-screen offsets (offsetX, offsetY) that paint adds to sprite
         * positions.
         */
        public final int getScreenX() {
            return x + offsetX;
        }

        public final int getScreenY() {
            return y + offsetY;
        }
    }


}
