/*
 * Base class for characters on the tile map. Each actor keeps its position on an AniPlayer sprite,
 * its flags in a StatusFlags, a property table, equipment, effect slots and path-following state.
 * Per frame, update runs one step of the scripted route, applies the animation's own movement and
 * clamps to the map, then walks any pending path through stepMove. tick then runs the subclass
 * logic, and paint draws the sprite, mount, health bar, label and overlay. A sprite must be
 * attached before update, tick, paint or tryMove, because those methods read it without a null
 * check. Combat goes through collectAttacks, which reads the property table and effect slots, and
 * equipItem adds item columns to that table and removes them again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Subclasses supply init, which the constructor calls, along with handleInput, updateSelf (run
 * from tick) and drawSelf (run from paint).
 */
public abstract class Actor {
    /**
     * collectAttacks fills slots 1 to 4 just before passing the array to Display.calcDamage. No
     * other slot is written in this class.
     */
    public int[] combatStats;
    /**
     * Holds Integer item ids. addItem keeps each id here at most once; the counts themselves live
     * in ActionTable.
     */
    public Vector itemIds;
    public Vector pendingEffects;
    public int spawnX;
    public int spawnY;
    public boolean hidden;
    public int cooldownTimer;
    public boolean knockBackPending;
    /**
     * When this actor is Battle.player, a true value makes tick advance mountSprite and paint draw
     * it. It also makes stepMove use actions 0, 1 and 2 and mirror them onto the mount.
     */
    public boolean flying;
    public boolean alive;
    /**
     * isBoss needs both kind and subKind to be one of 105, 108, 109 or 110.
     */
    public short subKind;
    /**
     * Holds the actor's map-pixel position in x and y, along with the current animation. Most
     * methods dereference it directly.
     */
    public AniPlayer sprite;
    /**
     * When set, updateEventBounds copies a screen rectangle into its bounds, and release clears
     * its ords before dropping it.
     */
    public Event event;
    /**
     * Created lazily by getStatus and by tryMove. update and tick read frozen and hidden from it
     * without creating it.
     */
    public StatusFlags status;
    /**
     * Advanced in tick and drawn 5 pixels above the sprite's top extent in paint.
     */
    public AniPlayer overlay;
    public AniPlayer minimapIcon;
    /**
     * Passed to the sprite as its flip mode on every update, so 0 and 1 select the two mirrorings
     * of an action.
     */
    public byte facing;
    public byte action;
    /**
     * The constructor stores id here. The value -100 lifts the sprite by the player's flyHeight,
     * swaps the walk actions in stepMove and hides the health bar.
     */
    public int spriteId;
    /**
     * Selects the attack model in collectAttacks. Kind 0 skips collision in tryMove, and kinds 0
     * and 1 get no health bar.
     */
    public short kind;
    public short moveIndex;
    public String name;
    public String label;
    public short rank;
    public static Actor current;
    /**
     * Holds the action that produced the latest hit, and lastFrame holds its frame. isReady resets
     * both to -1.
     */
    public int lastHitAction;
    public int lastFrame;
    public int holdTicks;
    public int tickCount;
    public int magicIndex;
    /**
     * One row per property. Column 0 is the base or maximum and column 2 the current value. Rows 2
     * and 3 feed attack and defense, rows 6 and 7 the ranged hit check, and rows 8 and 9 the
     * critical check. While null, reads return 0 and writes do nothing.
     */
    public int[][] propertyData;
    /**
     * Five equipment slots, indexed by item data column 12, holding item ids; -1 marks an empty
     * slot.
     */
    public int[] equipItems;
    /**
     * Ten buff slots. Column 0 of -1 marks a free slot, and column 1 is the effect id that
     * collectAttacks passes to ActionTable.getEffectData.
     */
    public short[][] buffSlots;
    /**
     * Same layout as buffSlots for debuffs. collectAttacks reads both the attacker's and the
     * target's slots.
     */
    public short[][] debuffSlots;
    public short[][] poisonSlots;
    public short[][] regenSlots;
    public short[] skillData;
    public byte state;
    public byte lastState;
    /**
     * Pose that update restores when the sprite reports its one-shot action finished. Both saved
     * fields are written by setActionParams.
     */
    private byte savedAction;
    private byte savedFacing;
    /**
     * Wander state. restTicks counts down the pause, walkTicks the remaining walk ticks, and
     * wanderDir holds the current direction, with -1 meaning a new one is picked next time.
     */
    private int restTicks;
    private int walkTicks;
    private int wanderDir;
    /**
     * Index into pathTiles of the waypoint being approached. It wraps to 0 when it runs past the
     * end.
     */
    public int pathIndex;
    /**
     * Each row holds a tile column in slot 0 and a tile row in slot 1. This must be non-null while
     * pathPending is true.
     */
    public int[][] pathTiles;
    /**
     * While true, update moves the actor one step along pathTiles per tick. It is cleared on
     * arrival, after the last waypoint, or when the path is empty.
     */
    public boolean pathPending;
    public PathFinder pathFinder;
    public int targetRow;
    public int targetColumn;
    /**
     * Largest number of pixels the path follower moves per tick.
     */
    public byte moveSpeed;
    /**
     * Last direction passed to stepMove (0 up, 1 down, 2 left, 3 right). When a path ends, it
     * becomes the final action number.
     */
    private byte moveDirection;
    /**
     * Tile under the sprite, refreshed by updatePathTile. stepMove uses it to snap back inside the
     * current tile when blocked.
     */
    public int tileColumn;
    public int tileRow;
    /**
     * Set by Battle when the actor is killed: it is then neither updated nor drawn until Battle
     * respawns it after deathTimer has counted up to property 17.
     */
    public boolean dead;
    public int deathTimer;
    /**
     * Stat table id from the sprite record: row 1 holds the properties, row 3 the drops.
     */
    public short dropTableId;
    /**
     * Depth bias from the sprite record, added to the screen y when Battle sorts sprites.
     */
    public int layer;
    /**
     * Task.checkProgress counts a dead target once while this is 0, and clears it when the target
     * is alive again.
     */
    public int killCounted;

    /**
     * Only state is written; lastState is left unchanged.
     */
    public void setState(byte newState) {
        state = newState;
    }

    public Actor(short type, int id) {
        combatStats = new int[10];
        itemIds = new Vector();
        pendingEffects = new Vector();
        spawnX = 0;
        spawnY = 0;
        hidden = false;
        cooldownTimer = 0;
        knockBackPending = false;
        flying = false;
        alive = true;
        // This value is overwritten by id further down in the same constructor.
        spriteId = -10000;
        rank = 0;
        holdTicks = 0;
        tickCount = 0;
        magicIndex = -1;
        propertyData = null;
        equipItems = new int[5];
        buffSlots = new short[10][4];
        debuffSlots = new short[10][3];
        poisonSlots = new short[10][5];
        regenSlots = new short[10][5];
        skillData = new short[20];
        savedAction = 0;
        savedFacing = 0;
        restTicks = 0;
        walkTicks = 0;
        wanderDir = -1;
        pathIndex = 0;
        pathTiles = null;
        pathPending = false;
        pathFinder = new PathFinder();
        moveSpeed = 8;
        kind = type;
        spriteId = id;
        // Every slot array starts filled with -1, because equipItem and collectAttacks treat -1 as
        // empty.
        for (int i = 0; i < equipItems.length; ++i) {
            equipItems[i] = -1;
        }
        for (int j = 0; j < buffSlots.length; ++j) {
            for (int k = 0; k < buffSlots[j].length; ++k) {
                buffSlots[j][k] = -1;
            }
        }
        for (int j = 0; j < debuffSlots.length; ++j) {
            for (int k = 0; k < debuffSlots[j].length; ++k) {
                debuffSlots[j][k] = -1;
            }
        }
        for (int j = 0; j < poisonSlots.length; ++j) {
            for (int k = 0; k < poisonSlots[j].length; ++k) {
                poisonSlots[j][k] = -1;
            }
        }
        for (int j = 0; j < regenSlots.length; ++j) {
            for (int k = 0; k < regenSlots[j].length; ++k) {
                regenSlots[j][k] = -1;
            }
        }
        // init is abstract and runs inside this constructor. A subclass's field initializers and
        // constructor body have not run yet when it is called, so init must not rely on them.
        init();
    }

    /**
     * When a sprite already exists, the static AniPlayer.init() runs first. Display.collectGarbage
     * runs before the new player is created, and the new player is named after fileName.
     */
    public final void loadSprite(String fileName) {
        if (sprite != null) {
            AniPlayer.init();
        }
        Display.collectGarbage();
        (sprite = AniPlayer.create(fileName, (byte) 0)).name = fileName;
    }

    /**
     * Per-tick update. Script commands from status.route run first, even when frozen or hidden
     * then stops the rest. Past that point status must not be null.
     */
    public final void update() {
        // The route runs at most one command per tick, and only while running is set.
        if (status != null && status.route != null && status.route.running) {
            // While waitTicks is positive, the script waits one tick per decrement. Command 20
            // sets waitTicks to its argument to pause for that many ticks.
            if (status.route.waitTicks > 0) {
                --status.route.waitTicks;
            } else {
                // pairs is a flat array of command and argument shorts. Index 3, for example,
                // reads pairs[6] as the command and pairs[7] as the argument.
                final short command = status.route.pairs[status.route.index << 1];
                final short argument = status.route.pairs[(status.route.index << 1) + 1];
                // Command numbers that no case handles do nothing, but they still advance the
                // index.
                switch (command) {
                    // Commands 0 to 3 step up, down, left and right by status.speed through
                    // tryMove, so they respect collision.
                    case 0: {
                        tryMove(0, -1);
                        break;
                    }
                    case 1: {
                        tryMove(1, -1);
                        break;
                    }
                    case 2: {
                        tryMove(2, -1);
                        break;
                    }
                    case 3: {
                        tryMove(3, -1);
                        break;
                    }
                    // Commands 8, 9 and 10 set, clear or toggle flag number argument, held by
                    // Battle under this actor's spriteId.
                    case 8: {
                        Battle.setFlag(spriteId, (byte) argument);
                        break;
                    }
                    case 9: {
                        Battle.clearFlag(spriteId, (byte) argument);
                        break;
                    }
                    case 10: {
                        Battle.toggleFlag(spriteId, (byte) argument);
                        break;
                    }
                    case 11: {
                        if (status != null) {
                            status.hidden = true;
                            break;
                        }
                        break;
                    }
                    case 12: {
                        if (status != null) {
                            status.hidden = false;
                            break;
                        }
                        break;
                    }
                    case 15: {
                        if (status != null) {
                            status.noClip = false;
                            break;
                        }
                        break;
                    }
                    case 16: {
                        if (status != null) {
                            status.noClip = true;
                            break;
                        }
                        break;
                    }
                    case 17: {
                        if (status != null) {
                            status.frozen = false;
                            break;
                        }
                        break;
                    }
                    case 18: {
                        if (status != null) {
                            status.frozen = true;
                            break;
                        }
                        break;
                    }
                    case 19: {
                        if (status != null) {
                            status.speed = argument;
                            break;
                        }
                        break;
                    }
                    case 20: {
                        if (status != null && status.route != null) {
                            status.route.waitTicks = argument;
                            break;
                        }
                        break;
                    }
                }
                // The index also advances after command 20, so the wait takes effect before the
                // next pair runs. With a pairs length of 6 there are three commands, and the index
                // wraps when it reaches 3.
                ++status.route.index;
                // After the last pair the script rewinds to 0 and clears running and locked, so it
                // runs once per activation.
                if (status.route.index >= status.route.pairs.length / 2) {
                    status.route.index = 0;
                    status.route.running = false;
                    status.route.locked = false;
                }
            }
        }
        // Frozen or hidden actors skip animation, movement, clamping and path following for this
        // tick. Script commands above still run.
        if (status.frozen) {
            return;
        }
        if (status.hidden) {
            return;
        }
        // updateWait reporting true means the one-shot action started by setActionParams has
        // ended, so the pose saved there is put back.
        if (sprite.updateWait()) {
            action = savedAction;
            facing = savedFacing;
        }
        sprite.advance();
        // The animation frame carries its own displacement. Flip mode 1 mirrors the x part and
        // flip mode 2 the y part, so the move follows the way the sprite faces.
        int partId = sprite.getMoveX();
        int partTime = sprite.getMoveY();
        switch (sprite.getFlipMode()) {
            case 1: {
                partId = -partId;
                break;
            }
            case 2: {
                partTime = -partTime;
                break;
            }
        }
        // The displacement is applied only once the sprite reports stopped, and it goes through
        // tryMove so collision still applies. For example, a partId of -5 calls tryMove(2, 5), a
        // leftward move of 5.
        if (sprite.getStopped()) {
            if (partId > 0) {
                tryMove(3, partId);
            } else {
                tryMove(2, -partId);
            }
            if (partTime > 0) {
                tryMove(1, partTime);
            } else {
                tryMove(0, -partTime);
            }
        }
        sprite.setFlipMode(facing);
        // The else-if chain corrects at most one axis per tick, x first. An actor at x -4 and y -2
        // gets x set to 0 on this tick and y fixed on the next.
        if (status != null && !status.unbounded) {
            final int mark = sprite.x;
            final int anchor = sprite.y;
            if (mark < 0) {
                setX(0, false);
            } else if (mark > TileLayer.getTotalWidth()) {
                setX(TileLayer.getTotalWidth(), false);
            } else if (anchor < 0) {
                setY(0, false);
            } else if (anchor > TileLayer.getTotalHeight()) {
                setY(TileLayer.getTotalHeight(), false);
            }
        }
        if (pathPending) {
            // targetColumn is compared with the column at x, and targetRow with the row at
            // y. So targetX is the x and targetY the y of the target tile's top-left corner.
            final int targetX = targetColumn * TileLayer.getTileW();
            final int targetY = targetRow * TileLayer.getTileH();
            boolean done;
            // An empty path cannot be followed, so it is logged and the move ends at once.
            if (pathTiles.length == 0) {
                Display.log("*****************我没有找到路！！！！！！！");
                done = true;
            } else {
                // flip becomes the facing of the final pose. moveDirection, the last axis stepMove
                // moved along, becomes its action number.
                final boolean flip = moveDirection == 1 && facing == 1;
                // Arrival is judged by the tile containing the sprite position, so reaching any
                // pixel of the target tile ends the path.
                if (sprite.x / TileLayer.getTileW() == targetColumn && sprite.y / TileLayer.getTileH() == targetRow) {
                    setAction(moveDirection, (byte) (flip ? 1 : 0));
                    done = true;
                } else {
                    // Guards against an index left past the end by a shorter, replaced path.
                    if (pathIndex >= pathTiles.length) {
                        pathIndex = 0;
                    }
                    // Waypoints aim at tile centres; the last one aims at the target position itself.
                    int waypointX = pathTiles[pathIndex][0] * TileLayer.getTileW() + (TileLayer.getTileW() >> 1);
                    int waypointY = pathTiles[pathIndex][1] * TileLayer.getTileH() + (TileLayer.getTileH() >> 1);
                    if (pathIndex == pathTiles.length - 1) {
                        waypointX = targetX;
                        waypointY = targetY;
                    }
                    int step;
                    // The step is the straight-line distance to the waypoint, capped at moveSpeed.
                    // A waypoint 20 pixels away gives 8 with the default speed, and one 5 pixels
                    // away gives 5.
                    if ((step = (int) Display.sqrt((waypointX - sprite.x) * (waypointX - sprite.x) + (waypointY - sprite.y) * (waypointY - sprite.y))) > moveSpeed) {
                        step = moveSpeed;
                    }
                    // The angle is multiplied by 25736/360 before Display.sin and Display.cos, and
                    // each product with step is divided by 4096. Integer division truncates toward
                    // zero, so a very short step can give two zero components, and no stepMove
                    // runs that tick.
                    final int angle = Display.angle(waypointY - sprite.y, waypointX - sprite.x);
                    final int sinStep = step * Display.sin(angle * 25736 / 360) / 4096;
                    final int cosStep = step * Display.cos(angle * 25736 / 360) / 4096;
                    // stepX is the horizontal step and stepY the vertical one, matching the stepMove
                    // directions they feed: 3 and 2 are horizontal, 1 and 0 vertical.
                    final short stepY = (short)(-cosStep);
                    final short stepX = (short)sinStep;
                    if (stepX == 0) {
                        if (stepY > 0) {
                            stepMove(stepY, (byte)1);
                        } else if (stepY < 0) {
                            stepMove((short)(-stepY), (byte)0);
                        }
                    } else if (stepY == 0) {
                        if (stepX > 0) {
                            stepMove(stepX, (byte)3);
                        } else if (stepX < 0) {
                            stepMove((short)(-stepX), (byte)2);
                        }
                    } else if (Math.abs(stepX) < Math.abs(stepY)) {
                        if (stepX > 0) {
                            stepMove(stepX, (byte)3);
                        } else if (stepX < 0) {
                            stepMove((short)(-stepX), (byte)2);
                        }
                        if (stepY > 0) {
                            stepMove(stepY, (byte)1);
                        } else if (stepY < 0) {
                            stepMove((short)(-stepY), (byte)0);
                        }
                    } else {
                        if (stepY >= 0) {
                            stepMove(stepY, (byte)1);
                        } else if (stepY <= 0) {
                            stepMove((short)(-stepY), (byte)0);
                        }
                        if (stepX >= 0) {
                            stepMove(stepX, (byte)3);
                        } else if (stepX <= 0) {
                            stepMove((short)(-stepX), (byte)2);
                        }
                    }
                    // Within one pixel on both axes, the actor is snapped exactly onto the
                    // waypoint and the next waypoint is taken.
                    if (Math.abs(sprite.x - waypointX) <= 1 && Math.abs(sprite.y - waypointY) <= 1) {
                        setX(waypointX, false);
                        setY(waypointY, false);
                        ++pathIndex;
                        if (pathIndex >= pathTiles.length) {
                            pathIndex = 0;
                            updatePathTile();
                            setAction(moveDirection, (byte) (flip ? 1 : 0));
                            done = true;
                        } else {
                            updatePathTile();
                            done = false;
                        }
                    } else {
                        // The tile is refreshed every tick so that a blocked stepMove on the next
                        // tick snaps into the right tile.
                        updatePathTile();
                        done = false;
                    }
                }
            }
            if (done) {
                pathPending = false;
            }
        }
    }

    /**
     * Runs the subclass logic and advances the mount and overlay animations. status must be
     * non-null here. tick does not call update; the two are driven separately.
     */
    public final void tick() {
        if (status.frozen) {
            return;
        }
        if (status.hidden) {
            return;
        }
        this.updateSelf();
        if (this.equals(Battle.player) && this.flying) {
            Battle.player.mountSprite.advance();
        }
        if (overlay != null) {
            this.overlay.advance();
        }
    }

    public final void paint(final Graphics graphics) {
        if (status.hidden) {
            return;
        }
        // For the flying player, mountSprite is drawn behind the actor unless action is 0 or 3; in
        // those two actions it is drawn afterwards, in front.
        if (this.equals(Battle.player) && this.flying && (Battle.player.action != 3 && Battle.player.action != 0)) {
            Battle.player.mountSprite.draw(graphics, this.getScreenX(), this.getScreenY() - Battle.player.flyHeight);
        }
        // An actor with spriteId -100 is drawn raised by Battle.player.flyHeight, the same lift mountSprite
        // gets.
        if (this.spriteId != -100) {
            sprite.draw(graphics, this.getScreenX(), this.getScreenY());
        } else {
            sprite.draw(graphics, this.getScreenX(), this.getScreenY() - Battle.player.flyHeight);
        }
        if (this.equals(Battle.player) && this.flying && (Battle.player.action == 3 || Battle.player.action == 0)) {
            Battle.player.mountSprite.draw(graphics, this.getScreenX(), this.getScreenY() - Battle.player.flyHeight);
        }
        this.drawSelf(graphics);
        // A health bar is drawn only when combat display is enabled, spriteId is not -100, kind is
        // neither 0 nor 1, the actor is not a boss, and the frame has a record keyed 6 giving the
        // bar's offset from the sprite.
        if (GameMenu.combatEnabled != 0 && this.spriteId != -100 && this.kind != 0 && this.kind != 1 && !this.isBoss()) {
            final short[] barBox = sprite.findFrameRecordByKey(6);
            if (barBox != null) {
                final int barX = barBox[0] + this.getScreenX();
                final int barY = barBox[1] + this.getScreenY();
                // Bar length is the current-to-maximum percentage of property row 0, scaled to 35
                // pixels. With 60 of 120, that is 50 percent and then 17 pixels. Column 0 of row 0
                // must not be 0 here.
                final int barWidth = this.getProperty(0, true) * 100 / this.getProperty(0, false) * 35 / 100;
                graphics.setColor(16777215);
                graphics.drawRect(barX, barY, 35, 3);
                final int[] colors = {15047464, 15624219, 16072464, 16071182, 15047464};
                // The loop runs for i equal to 1 and 2. It draws two one-pixel lines inside the
                // outline with the first two colors, spanning barX + 1 to barX + barWidth - 1.
                for (int i = 1; i < 3; ++i) {
                    if (i < colors.length - 1) {
                        graphics.setColor(colors[i - 1]);
                    }
                    graphics.drawLine(barX + 1, barY + i, barX + barWidth - 1, barY + i);
                }
            }
        }
        // The label is centered on the sprite x, with each character 12 pixels wide. A 3-character
        // label starts 18 pixels left of the sprite, and it sits 10 pixels above the sprite's top
        // extent.
        if (status.showLabel) {
            final int length = label.length();
            final char[] charArray = label.toCharArray();
            for (int j = 0; j < length; ++j) {
                Display.drawChar(graphics, charArray[j], this.getScreenX() - length * 6 + j * 12, this.getScreenY() - sprite.getExtentY() - 10, 0, 16560415, 65535);
            }
        }
        if (overlay != null) {
            overlay.draw(graphics, this.getScreenX(), this.getScreenY() - sprite.getExtentY() - 5);
        }
    }

    /**
     * Copies a rectangle of the current frame, in screen coordinates, into event.bounds. Kind
     * 0 uses getBounds with width and height, kind 1 the same origin with the extents, and kind 2
     * the frame record with id -10000. When that record is missing, bounds keep their old values.
     */
    public final void updateEventBounds() {
        final short[] record;
        if (event != null) {
            switch (event.getKind()) {
                case 0: {
                    sprite.getBounds();
                    final int x = sprite.getBounds()[0];
                    final int y = sprite.getBounds()[1];
                    final int width = sprite.getWidth();
                    final int height = sprite.getHeight();
                    event.bounds[2] = (short)width;
                    event.bounds[3] = (short)height;
                    // Bounds are in screen coordinates, so they follow Layer.offsetX and offsetY
                    // and must be recomputed after scrolling. Each value is narrowed to a short.
                    event.bounds[0] = (short)(x + this.getScreenX());
                    event.bounds[1] = (short)(y + this.getScreenY());
                    break;
                }
                case 1: {
                    sprite.getBounds();
                    final int x = sprite.bounds[0];
                    final int y = sprite.bounds[1];
                    final int extentX = sprite.getExtentX();
                    final int extentY = sprite.getExtentY();
                    event.bounds[2] = (short)extentX;
                    event.bounds[3] = (short)extentY;
                    event.bounds[0] = (short)(x + this.getScreenX());
                    event.bounds[1] = (short)(y + this.getScreenY());
                    break;
                }
                case 2: {
                    if ((record = sprite.findFrameRecord(-10000)) != null) {
                        event.bounds[0] = (short)(record[0] + this.getScreenX());
                        event.bounds[1] = (short)(record[1] + this.getScreenY());
                        event.bounds[2] = record[2];
                        event.bounds[3] = record[3];
                    } else {
                        Display.log("[" + name + "]" + "Ani.drawFrame1(没有找到  id为  -10000的精灵级别矩形)");
                    }
                    break;
                }
            }
        }
    }

    /**
     * Position is in map pixels; getScreenX and getScreenY add the layer offset.
     */
    public final int getX() {
        return sprite.x;
    }

    public final int getY() {
        return sprite.y;
    }

    /**
     * relative true adds value to the current x; relative false sets x to value.
     */
    public final void setX(final int value, final boolean relative) {
        if (relative) {
            sprite.x += value;
        } else {
            sprite.x = value;
        }
    }

    public final void setY(final int value, final boolean relative) {
        if (relative) {
            sprite.y += value;
        } else {
            sprite.y = value;
        }
    }

    /**
     * Moves by distance pixels toward direction: 0 up, 1 down, 2 left, 3 right. A distance of -1 uses
     * status.speed. Returns true when the actor moved or slid, and false when it is blocked or the
     * frame has no record with key 0. Kind 0 actors, and actors whose status has noClip set,
     * skip collision entirely.
     */
    public final boolean tryMove(final int direction, int distance) {
        boolean free = true;
        if (status == null) {
            status = new StatusFlags();
        }
        // Only -1 selects status.speed. Any other distance, including 0, is used as given.
        int step = status.speed;
        if (distance != -1) {
            step = distance;
        }
        // mark and anchor hold the candidate position. They are written back only when no probe
        // reports a blocked tile.
        int mark = sprite.x;
        int anchor = sprite.y;
        if (direction == 2) {
            mark -= step;
        } else if (direction == 3) {
            mark += step;
        }
        if (direction == 0) {
            anchor -= step;
        } else if (direction == 1) {
            anchor += step;
        }
        if (!status.noClip && this.kind != 0) {
            final TileLayer tileLayer = (TileLayer)GameMap.instance.getTileLayer((byte)1);
            final short[] box;
            // Record key 0 of the current frame is the collision box: x and y offsets from the
            // sprite, then width and height.
            if ((box = sprite.findFrameRecordByKey(0)) == null) {
                return false;
            }
            final int boxX = box[0] + sprite.x;
            final int boxY = box[1] + sprite.y;
            final short boxW = box[2];
            final short boxH = box[3];
            // Probe the leading edge cell by cell, then its far corner; when blocked, slide around a free corner.
            if (direction == 0) {
                // Probes the row just above the box, sampling every cellSize pixels from the left
                // edge. When no sample blocks, the right corner is tested too, because the
                // sampling can step past it. With boxW 20 and cellSize 8, x offsets 0, 8, 16 and
                // then 20 are tested.
                int i = 0;
                while (i <= boxW) {
                    if (TileLayer.getTileAt(boxX + i, boxY - step) < 0) {
                        free = false;
                        break;
                    }
                    i += tileLayer.cellSize;
                }
                if (i > boxW && TileLayer.getTileAt(boxX + boxW, boxY - step) < 0) {
                    free = false;
                }
                // A negative tile value blocks, but sliding needs a value above 0, so a tile of 0
                // neither blocks nor allows a slide. Blocked upward moves slide left first and
                // then right, by step.
                if (!free && TileLayer.getTileAt(boxX, boxY - step) > 0) {
                    sprite.x -= step;
                    return true;
                }
                if (!free && TileLayer.getTileAt(boxX + boxW, boxY - step) > 0) {
                    sprite.x += step;
                    return true;
                }
            }
            // Moving right probes the column just past the box's right edge, top to bottom. When
            // blocked, it slides up first, then down.
            if (direction == 3) {
                int j = 0;
                while (j <= boxH) {
                    if (TileLayer.getTileAt(boxX + boxW + step, boxY + j) < 0) {
                        free = false;
                        break;
                    }
                    j += tileLayer.cellSize;
                }
                if (j > boxH && TileLayer.getTileAt(boxX + boxW + step, boxY + boxH) < 0) {
                    free = false;
                }
                if (!free && TileLayer.getTileAt(boxX + boxW + step, boxY) > 0) {
                    sprite.y -= step;
                    return true;
                }
                if (!free && TileLayer.getTileAt(boxX + boxW + step, boxY + boxH) > 0) {
                    sprite.y += step;
                    return true;
                }
            }
            // Moving down probes the row just below the box. It slides left first, then right,
            // like the upward case.
            if (direction == 1) {
                int k = 0;
                while (k <= boxW) {
                    if (TileLayer.getTileAt(boxX + k, boxY + boxH + step) < 0) {
                        free = false;
                        break;
                    }
                    k += tileLayer.cellSize;
                }
                if (k > boxW && TileLayer.getTileAt(boxX + boxW, boxY + boxH + step) < 0) {
                    free = false;
                }
                if (!free && TileLayer.getTileAt(boxX, boxY + boxH + step) > 0) {
                    sprite.x -= step;
                    return true;
                }
                if (!free && TileLayer.getTileAt(boxX + boxW, boxY + boxH + step) > 0) {
                    sprite.x += step;
                    return true;
                }
            }
            // Moving left probes the column just left of the box. It slides up first, then down,
            // like the rightward case.
            if (direction == 2) {
                int l = 0;
                while (l <= boxH) {
                    if (TileLayer.getTileAt(boxX - step, boxY + l) < 0) {
                        free = false;
                        break;
                    }
                    l += tileLayer.cellSize;
                }
                if (l > boxH && TileLayer.getTileAt(boxX - step, boxY + boxH) < 0) {
                    free = false;
                }
                if (!free && TileLayer.getTileAt(boxX - step, boxY) > 0) {
                    sprite.y -= step;
                    return true;
                }
                if (!free && TileLayer.getTileAt(boxX - step, boxY + boxH) > 0) {
                    sprite.y += step;
                    return true;
                }
            }
        }
        if (!free) {
            return false;
        }
        sprite.x = mark;
        sprite.y = anchor;
        return true;
    }

    /**
     * After this, sprite and status are null, so update, tick, paint and tryMove can no longer run
     * on this actor. itemIds is emptied before it is dropped.
     */
    public final void release() {
        propertyData = null;
        equipItems = null;
        buffSlots = null;
        debuffSlots = null;
        poisonSlots = null;
        regenSlots = null;
        skillData = null;
        itemIds.removeAllElements();
        itemIds = null;
        AniPlayer.init();
        status = null;
        sprite = null;
        if (event != null) {
            event.clearOrds();
            event = null;
        }
    }

    /**
     * Creates the flags on first use, so callers always receive a non-null StatusFlags.
     */
    public final StatusFlags getStatus() {
        if (status == null) {
            status = new StatusFlags();
        }
        return status;
    }

    /**
     * Called from the Actor constructor, before subclass initializers run.
     */
    public abstract void init();

    public abstract void handleInput();

    /**
     * Called from tick once the frozen and hidden checks pass.
     */
    protected abstract void updateSelf();

    /**
     * Called from paint after the sprite and mount are drawn, and before the health bar, label and
     * overlay.
     */
    protected abstract void drawSelf(final Graphics p0);

    /**
     * Keeps the action and facing fields in step with the sprite. The saved pose used by update is
     * left untouched.
     */
    public final void setAction(final byte newAction, final byte newFacing) {
        this.action = newAction;
        this.facing = newFacing;
        sprite.setAction(newAction, newFacing);
    }

    /**
     * endAction is kept as the action that update restores once sprite.updateWait() reports true, and
     * facing flip is saved with it.
     */
    public final void setActionParams(final int actionId, final int time, final int endAction, final int flip) {
        this.action = (byte)actionId;
        this.savedAction = (byte)endAction;
        this.facing = (byte)flip;
        this.savedFacing = this.facing;
        sprite.play(actionId, 1, endAction, flip);
    }

    /**
     * Going idle clears lastHitAction and lastFrame to -1. collectAttacks sets them to the action and
     * frame of the latest hit.
     */
    public final boolean isReady() {
        if (sprite.isIdle()) {
            this.lastHitAction = -1;
            lastFrame = -1;
            return true;
        }
        return false;
    }

    /**
     * Adds the scroll offset of Layer to the map x. getScreenY does the same for y.
     */
    public final int getScreenX() {
        return sprite.x + Layer.offsetX;
    }

    public final int getScreenY() {
        return sprite.y + Layer.offsetY;
    }

    public final byte getFacing() {
        return facing;
    }

    /**
     * Returns -1 whenever no damage is dealt directly: for unknown kinds, for ranged kinds and for
     * melee misses. Melee kinds 100, 101, 104, 105, 106 and 108 return the damage at once, with
     * bit 0x10000000 set on a critical. Ranged kinds 102, 109 and 110 instead append a
     * HomingBullet carrying the damage to bullets.
     */
    public final int collectAttacks(final Actor target, final Vector bullets) {
        boolean critical = false;
        if (this.kind != 101 && this.kind != 100 && this.kind != 104 && this.kind != 105 && this.kind != 108 && this.kind != 106) {
            if (this.kind != 102 && this.kind != 109 && this.kind != 110) {
                return -1;
            }
            // The launch point is the first sub record whose slot 3 is 0, offset by slots 0 and 1
            // from the sprite position. With no such record, nothing is fired.
            for (int i = 0; i < sprite.getSubRecordCount(); ++i) {
                if (sprite.getSubRecord(i)[3] == 0) {
                    final short[] subRecord = sprite.getSubRecord(i);
                    final int launchX = subRecord[0] + sprite.x;
                    final int launchY = subRecord[1] + sprite.y;
                    lastHitAction = action;
                    lastFrame = sprite.getFrame();
                    // For kind 102, a row 6 value no greater than the target's row 7 always
                    // misses. A miss still fires a bullet, one carrying damage 0.
                    if (this.kind != 109 && this.kind != 110 && this.getProperty(6, false) <= target.getProperty(7, false)) {
                        bullets.addElement(new HomingBullet(this, target, launchX, launchY, HomingBullet.defaultSpeed, 0));
                        return -1;
                    }
                    // Otherwise the hit chance is the difference in percent. With 70 against 20
                    // the difference is 50, so a roll above 50 misses. Kinds 109 and 110 skip both
                    // checks.
                    if (this.kind != 109 && this.kind != 110 && Display.random(0, 100) > this.getProperty(6, false) - target.getProperty(7, false)) {
                        bullets.addElement(new HomingBullet(this, target, launchX, launchY, HomingBullet.defaultSpeed, 0));
                        return -1;
                    }
                    // Ranged damage uses base attack and defense only; effect slots and hit streak
                    // are not applied.
                    combatStats[1] = this.getProperty(2, false);
                    combatStats[2] = this.getProperty(3, false);
                    combatStats[3] = target.getProperty(2, false);
                    combatStats[4] = target.getProperty(3, false);
                    if (this == Battle.player) {
                        System.out.println("主角攻击===" + combatStats[1]);
                        System.out.println("主角防御===" + combatStats[2]);
                        System.out.println("目标攻击===" + combatStats[3]);
                        System.out.println("目标防御===" + combatStats[4]);
                        System.out.println("***************************************");
                    } else {
                        System.out.println("怪物攻击===" + combatStats[1]);
                        System.out.println("怪物防御===" + combatStats[2]);
                        System.out.println("主角攻击===" + combatStats[3]);
                        System.out.println("主角防御===" + combatStats[4]);
                        System.out.println("***************************************");
                    }
                    // Formula 0 from ActionTable is evaluated on combatStats, and any result at or
                    // below 0 becomes 1.
                    int calcDamage = Display.calcDamage(ActionTable.getFormula(0), combatStats);
                    if (calcDamage <= 0) {
                        calcDamage = 1;
                    }
                    if (this.getProperty(9, false) > target.getProperty(8, false) && Display.random(0, 100) < this.getProperty(9, false) - target.getProperty(8, false)) {
                        critical = true;
                        calcDamage <<= 1;
                    }
                    // Adds a random 1 to 10 percent. A damage of 50 with a roll of 7 becomes 50 +
                    // 350 / 100, which is 53.
                    final int total = calcDamage + calcDamage * Display.random(1, 10) / 100;
                    int result;
                    // The 0x10000000 bit marks a critical hit.
                    if (critical) {
                        result = (total | 0x10000000);
                    } else {
                        result = total;
                    }
                    // defaultSpeed is static, so the value set here also applies to later miss
                    // bullets from any actor. The damaging bullet itself flies 5 faster.
                    if (this.kind == 110) {
                        HomingBullet.defaultSpeed = 20;
                    } else {
                        HomingBullet.defaultSpeed = 12;
                    }
                    bullets.addElement(new HomingBullet(this, target, launchX, launchY, HomingBullet.defaultSpeed + 5, result));
                    return -1;
                }
            }
            return -1;
        }
        // Melee needs an overlap between the attacker's sprite, tested with 4, and the target's,
        // tested with 3. Without it, -1 is returned.
        if (Display.hitTest(sprite, 4, false, target.sprite, 3, true)) {
            lastHitAction = action;
            lastFrame = sprite.getFrame();
            int streakAttack = 0;
            int streakCrit = 0;
            if (this.equals(Battle.player)) {
                // The player's hitStreak counts landed melee hits, capped at 5000. Dividing it by
                // hitsPerStreakLevel picks a row of streakBonuses, clamped to the last row, so hitStreak 25 with
                // hitsPerStreakLevel 10 gives row 2. Column 0 of that row is an attack bonus and column 1 a
                // critical-chance bonus. hitsPerStreakLevel must not be zero.
                if (Battle.player.hitStreak < 5000) {
                    ++Battle.player.hitStreak;
                }
                int streakRow;
                if ((streakRow = Battle.player.hitStreak / Battle.player.hitsPerStreakLevel) >= Battle.player.streakBonuses.length) {
                    streakRow = Battle.player.streakBonuses.length - 1;
                }
                streakAttack = Battle.player.streakBonuses[streakRow][0];
                streakCrit = Battle.player.streakBonuses[streakRow][1];
            }
            // Only slots 0 and 3 are used: slot 0 boosts the attacker and slot 3 the target's
            // defense.
            final int[] bonus = new int[4];
            int buffAmount = 0;
            for (int i = 0; i < buffSlots.length; ++i) {
                if (buffSlots[i][0] != -1) {
                    final short[] actionData = ActionTable.getEffectData(buffSlots[i][1]);
                    System.out.println("this.m_EffectBuff[i][1]==" + buffSlots[i][1]);
                    System.out.println("data[Tools.EFFECT_BUFF_ACT]==" + actionData[0]);
                    // An effect value whose magnitude lies strictly between 10000 and 20000 is a
                    // flat amount equal to value % 10000, so 10050 gives +50 and -10030 gives -30.
                    // Any other value is a percentage of the base property: 25 gives 25 percent,
                    // and 20010 gives 10 percent.
                    if (Math.abs(actionData[0]) > 10000 && Math.abs(actionData[0]) < 20000) {
                        buffAmount += actionData[0] % 10000;
                    } else {
                        // Attack and defense contributions both pile into bonus[0], which then
                        // raises both the attacker's attack and its defense in combatStats.
                        bonus[0] += this.getProperty(2, false) * (actionData[0] % 20000) / 100;
                        System.out.println("data[Tools.EFFECT_BUFF_ACT] % 20000==" + actionData[0] % 20000);
                        System.out.println("property[0]==" + bonus[0]);
                    }
                    System.out.println("this.m_EffectBuff[i][1]==" + buffSlots[i][1]);
                    System.out.println("data[Tools.EFFECT_BUFF_DEF]==" + actionData[1]);
                    if (Math.abs(actionData[1]) > 10000 && Math.abs(actionData[1]) < 20000) {
                        buffAmount += actionData[1] % 10000;
                    } else {
                        bonus[0] += this.getProperty(3, false) * (actionData[1] % 20000) / 100;
                        System.out.println("data[Tools.EFFECT_BUFF_DEF] % 20000==" + actionData[1] % 20000);
                        System.out.println("property[0]==" + bonus[0]);
                    }
                }
            }
            // Flat amounts are added after all percentage parts have been summed.
            bonus[0] += buffAmount;
            int debuffAmount = 0;
            for (int i = 0; i < debuffSlots.length; ++i) {
                if (debuffSlots[i][0] != -1) {
                    final short[] actionData2 = ActionTable.getEffectData(debuffSlots[i][1]);
                    if (Math.abs(actionData2[0]) > 10000 && Math.abs(actionData2[0]) < 20000) {
                        debuffAmount += actionData2[0] % 10000;
                    } else {
                        bonus[0] += this.getProperty(2, false) * (actionData2[0] % 20000) / 100;
                    }
                    if (Math.abs(actionData2[1]) > 10000 && Math.abs(actionData2[1]) < 20000) {
                        debuffAmount += actionData2[1] % 10000;
                    } else {
                        bonus[0] += this.getProperty(3, false) * (actionData2[1] % 20000) / 100;
                    }
                }
            }
            bonus[0] += debuffAmount;
            int targetBuffAmount = 0;
            // Only column 1 of the target's buffs and debuffs counts. It lands in bonus[3], which
            // raises only the target's defense.
            for (int i = 0; i < target.buffSlots.length; ++i) {
                if (target.buffSlots[i][0] != -1) {
                    final short[] actionData3 = ActionTable.getEffectData(target.buffSlots[i][1]);
                    if (Math.abs(actionData3[1]) > 10000 && Math.abs(actionData3[1]) < 20000) {
                        targetBuffAmount += actionData3[1] % 10000;
                    } else {
                        bonus[3] += target.getProperty(3, false) * (actionData3[1] % 20000) / 100;
                    }
                }
            }
            bonus[3] += targetBuffAmount;
            int targetDebuffAmount = 0;
            for (int i = 0; i < target.debuffSlots.length; ++i) {
                if (target.debuffSlots[i][0] != -1) {
                    final short[] actionData4 = ActionTable.getEffectData(target.debuffSlots[i][1]);
                    if (Math.abs(actionData4[1]) > 10000 && Math.abs(actionData4[1]) < 20000) {
                        targetDebuffAmount += actionData4[1] % 10000;
                    } else {
                        bonus[3] += target.getProperty(3, false) * (actionData4[1] % 20000) / 100;
                    }
                }
            }
            bonus[3] += targetDebuffAmount;
            // combatStats slots 1 to 4 hold attacker attack, attacker defense, target attack and
            // target defense. streakAttack is the player's hit-streak bonus and is zero for every other
            // actor.
            combatStats[1] = this.getProperty(2, false) + bonus[0] + streakAttack;
            combatStats[2] = this.getProperty(3, false) + bonus[0];
            combatStats[3] = target.getProperty(2, false);
            combatStats[4] = target.getProperty(3, false) + bonus[3];
            if (this == Battle.player) {
                System.out.println("主角攻击===" + combatStats[1]);
                System.out.println("主角防御===" + combatStats[2]);
                System.out.println("目标攻击===" + combatStats[3]);
                System.out.println("目标防御===" + combatStats[4]);
                System.out.println("***************************************");
            } else {
                System.out.println("怪物攻击===" + combatStats[1]);
                System.out.println("怪物防御===" + combatStats[2]);
                System.out.println("主角攻击===" + combatStats[3]);
                System.out.println("主角防御===" + combatStats[4]);
                System.out.println("***************************************");
            }
            int calcDamage2 = Display.calcDamage(ActionTable.getFormula(0), combatStats);
            if (calcDamage2 <= 0) {
                calcDamage2 = 1;
            }
            // The streak bonus raises the critical chance on both sides of the comparison. A
            // critical doubles the damage and starts a screen shake of 4.
            if (this.getProperty(9, false) + streakCrit > target.getProperty(8, false) && Display.random(0, 100) < this.getProperty(9, false) + streakCrit - target.getProperty(8, false)) {
                critical = true;
                calcDamage2 <<= 1;
                ScreenEffects.startShake((short)4);
            }
            final int total = calcDamage2 + calcDamage2 * Display.random(1, 10) / 100;
            if (critical) {
                return total | 0x10000000;
            }
            return total;
        } else {
            return -1;
        }
    }

    /**
     * current false reads column 0 of row and current true reads column 2. With no property data the result
     * is 0.
     */
    public final int getProperty(final int row, final boolean current) {
        if (propertyData == null) {
            System.out.println("m_PropertyData=(GetPropertyValue())==" + propertyData);
            return 0;
        }
        if (!current) {
            return propertyData[row][0];
        }
        return propertyData[row][2];
    }

    /**
     * current picks column 2 (true) or column 0 (false) of row, and add adds value instead of assigning
     * it. Rows 0 and 1 then keep column 2 between 0 and column 0. With column 0 at 100 and column
     * 2 at 90, adding 30 to column 2 leaves 100; lowering column 0 to 60 pulls column 2 down to
     * 60.
     */
    public final void setProperty(final boolean current, final boolean add, final int row, final int value) {
        if (propertyData == null) {
            System.out.println("m_PropertyData=(SetProperty())==" + propertyData);
            return;
        }
        if (add) {
            if (current) {
                propertyData[row][2] += value;
            } else {
                propertyData[row][0] += value;
            }
        } else if (current) {
            propertyData[row][2] = value;
        } else {
            propertyData[row][0] = value;
        }
        if (row == 0 || row == 1) {
            if (propertyData[row][2] > this.getProperty(row, false)) {
                propertyData[row][2] = this.getProperty(row, false);
                return;
            }
            if (propertyData[row][2] < 0) {
                propertyData[row][2] = 0;
            }
        }
    }

    /**
     * ActionTable is updated first, so the count check below sees the new value. A positive count
     * adds itemId once; otherwise itemId leaves itemIds only when its count has dropped to 0 or below.
     * removeElement matches through Integer.equals, so a fresh Integer finds the stored one.
     */
    public final void addItem(final int itemId, final int count, final boolean b) {
        ActionTable.updateItem(itemId, count, true);
        // A linear scan keeps at most one entry per id, however many times the item is added.
        if (count > 0) {
            boolean found = false;
            for (int i = 0; i < itemIds.size(); ++i) {
                if (((Integer) itemIds.elementAt(i)).intValue() == itemId) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                itemIds.addElement(new Integer(itemId));
            }
        } else if (ActionTable.countOf(itemId) <= 0) {
            itemIds.removeElement(new Integer(itemId));
        }
    }

    /**
     * Reads the shared count in ActionTable, independent of any actor's itemIds.
     */
    public static int getItemCount(final int itemId) {
        return ActionTable.countOf(itemId);
    }

    /**
     * itemId picks the item. A negative itemId takes off whatever sits in the slot named by item data column
     * 12, and a positive itemId replaces it. Item columns 1 to 10 are added to, or subtracted from,
     * column 0 of property rows 0 to 9, together with the wuQiTable row when the item has one.
     */
    public final boolean equipItem(final int itemId) {
        if (itemId < 0) {
            // Unequipping looks up the slot from -itemId's item data. The columns subtracted come
            // from whatever item currently occupies that slot.
            final short[] itemData = ActionTable.getItemRow(-itemId, 1);
            if (equipItems[itemData[12]] != -1) {
                final short[] itemData2 = ActionTable.getItemRow(equipItems[itemData[12]], 1);
                this.setProperty(false, true, 0, -itemData2[1]);
                this.setProperty(false, true, 1, -itemData2[2]);
                this.setProperty(false, true, 2, -itemData2[3]);
                this.setProperty(false, true, 3, -itemData2[4]);
                this.setProperty(false, true, 4, -itemData2[5]);
                this.setProperty(false, true, 5, -itemData2[6]);
                this.setProperty(false, true, 6, -itemData2[7]);
                this.setProperty(false, true, 7, -itemData2[8]);
                this.setProperty(false, true, 8, -itemData2[9]);
                this.setProperty(false, true, 9, -itemData2[10]);
                // The wuQiTable row is found from the absolute item id, so the negated id of an
                // unequip reaches the same row.
                if (GameMenu.findWuQiIndex(Math.abs(itemId)) >= 0) {
                    for (int i = 0; i < 10; ++i) {
                        this.setProperty(false, true, i, -GameMenu.wuQiTable[GameMenu.findWuQiIndex(Math.abs(itemId))][i + 1]);
                    }
                }
                Display.log("prevdata[Tools.ITEM_HP]===" + itemData2[1]);
                Display.log("m_PropertyData[Tools.PROPERTY_HP][PROPERTY_BASE]===" + propertyData[0][0]);
                // If removing the item drops maximum HP to 0 or below, it is reset to the removed
                // item's HP column. A value of -10 with an item HP of 40 becomes 40.
                if (propertyData[0][0] <= 0) {
                    propertyData[0][0] = itemData2[1];
                }
                Display.log("m_PropertyData[Tools.PROPERTY_HP][PROPERTY_BASE]==111=" + propertyData[0][0]);
                equipItems[itemData[12]] = -1;
            }
            // For slot 0, currentWeaponId is set to the negative id passed in. The equip path
            // below stores the positive id.
            if (itemData[12] == 0) {
                GameMenu.currentWeaponId = (short)itemId;
                System.out.println("Stage_Scene.curWuQi===" + GameMenu.currentWeaponId);
            }
            // Unequipping a costume item resets its body part to suit 0. For the weapon slot,
            // costumes 900 and 1000 are also applied to the player and the preview.
            if (CostumeData.findCostume((short)Math.abs(itemId)) != null) {
                final byte part = (byte)CostumeData.findCostume((short)Math.abs(itemId))[1];
                System.out.println("goods.getRoleGoodsData((short) Math.abs(index))[goods.GOODS_BUWEI]===" + CostumeData.findCostume((short)Math.abs(itemId))[1]);
                // Costume changes always go to Battle.player's sprite and to
                // GameMenu.heroPreview, whichever actor this is.
                AniData.changeSuit(Battle.player.sprite.data, part, 0, (byte)0);
                AniData.changeSuit(GameMenu.heroPreview.data, part, 0, (byte)0);
                if (itemData[12] == 0) {
                    AniData.changeSuit(Battle.player.sprite.data, (byte)CostumeData.findCostume(900)[1], (byte)CostumeData.findCostume(900)[2], (byte)0);
                    AniData.changeSuit(Battle.player.sprite.data, CostumeData.findCostume(1000)[1], CostumeData.findCostume(1000)[2], (byte)0);
                    AniData.changeSuit(GameMenu.heroPreview.data, (byte)CostumeData.findCostume(900)[1], (byte)CostumeData.findCostume(900)[2], (byte)0);
                    AniData.changeSuit(GameMenu.heroPreview.data, CostumeData.findCostume(1000)[1], CostumeData.findCostume(1000)[2], (byte)0);
                }
            }
            return true;
        }
        final short[] itemData3 = ActionTable.getItemRow(itemId, 1);
        // Equipping into an occupied slot first takes off the old item's columns. The wuQiTable
        // row subtracted is the one for GameMenu.replacedItem, and it is looked up only when the
        // new itemId has a wuQiTable row.
        if (equipItems[itemData3[12]] != -1) {
            final short[] itemData4 = ActionTable.getItemRow(equipItems[itemData3[12]], 1);
            this.setProperty(false, true, 0, -itemData4[1]);
            this.setProperty(false, true, 1, -itemData4[2]);
            this.setProperty(false, true, 2, -itemData4[3]);
            this.setProperty(false, true, 3, -itemData4[4]);
            this.setProperty(false, true, 4, -itemData4[5]);
            this.setProperty(false, true, 5, -itemData4[6]);
            this.setProperty(false, true, 6, -itemData4[7]);
            this.setProperty(false, true, 7, -itemData4[8]);
            this.setProperty(false, true, 8, -itemData4[9]);
            this.setProperty(false, true, 9, -itemData4[10]);
            if (GameMenu.findWuQiIndex(Math.abs(itemId)) >= 0) {
                for (int j = 0; j < 10; ++j) {
                    this.setProperty(false, true, j, -GameMenu.wuQiTable[GameMenu.findWuQiIndex(GameMenu.replacedItem)][j + 1]);
                }
            }
            if (propertyData[0][2] > this.getProperty(0, false)) {
                propertyData[0][2] = this.getProperty(0, false);
            }
        }
        // Rows 0 and 1 go through setProperty's clamp, so current HP and row 1 never exceed the
        // new maximum after each addition.
        this.setProperty(false, true, 0, itemData3[1]);
        this.setProperty(false, true, 1, itemData3[2]);
        this.setProperty(false, true, 2, itemData3[3]);
        this.setProperty(false, true, 3, itemData3[4]);
        this.setProperty(false, true, 4, itemData3[5]);
        this.setProperty(false, true, 5, itemData3[6]);
        this.setProperty(false, true, 6, itemData3[7]);
        this.setProperty(false, true, 7, itemData3[8]);
        this.setProperty(false, true, 8, itemData3[9]);
        this.setProperty(false, true, 9, itemData3[10]);
        if (GameMenu.findWuQiIndex(Math.abs(itemId)) >= 0) {
            for (int k = 0; k < 10; ++k) {
                this.setProperty(false, true, k, GameMenu.wuQiTable[GameMenu.findWuQiIndex(Math.abs(itemId))][k + 1]);
            }
        }
        equipItems[itemData3[12]] = itemId;
        System.out.println("m_EquipItem[data[Tools.ITEM_TYPE]]==" + equipItems[itemData3[12]]);
        if (itemData3[12] == 0) {
            GameMenu.currentWeaponId = (short)Math.abs(itemId);
            System.out.println("Stage_Scene.curWuQi22===" + GameMenu.currentWeaponId);
        }
        if (CostumeData.findCostume((short)Math.abs(itemId)) != null) {
            AniData.changeSuit(Battle.player.sprite.data, (byte)CostumeData.findCostume((short)Math.abs(itemId))[1], (byte)CostumeData.findCostume((short)Math.abs(itemId))[2], (byte)0);
            AniData.changeSuit(GameMenu.heroPreview.data, (byte)CostumeData.findCostume((short)Math.abs(itemId))[1], (byte)CostumeData.findCostume((short)Math.abs(itemId))[2], (byte)0);
            System.out.println("Stage_Scene.getTempWuQiData((short) Math.abs(index))[Stage_Scene.TEMPWUQIDATA_DONG4]===" + GameMenu.getWuQiRow((short)Math.abs(itemId))[16]);
            // Column 16 of the weapon's wuQi row, when 0 or more, names a suit. For slot 0, that
            // suit and suit + 900 are applied. Otherwise slot 0 falls back to costumes 900 and
            // 1000.
            if (GameMenu.getWuQiRow((short)Math.abs(itemId))[16] >= 0) {
                final short suitId = GameMenu.getWuQiRow((short)Math.abs(itemId))[16];
                if (itemData3[12] == 0) {
                    AniData.changeSuit(Battle.player.sprite.data, (byte)CostumeData.findCostume(suitId)[1], (byte)CostumeData.findCostume(suitId)[2], (byte)0);
                    AniData.changeSuit(Battle.player.sprite.data, CostumeData.findCostume(suitId + 900)[1], CostumeData.findCostume(suitId + 900)[2], (byte)0);
                    AniData.changeSuit(GameMenu.heroPreview.data, (byte)CostumeData.findCostume(suitId)[1], (byte)CostumeData.findCostume(suitId)[2], (byte)0);
                    AniData.changeSuit(GameMenu.heroPreview.data, CostumeData.findCostume(suitId + 900)[1], CostumeData.findCostume(suitId + 900)[2], (byte)0);
                }
            } else if (itemData3[12] == 0) {
                AniData.changeSuit(Battle.player.sprite.data, (byte)CostumeData.findCostume(900)[1], (byte)CostumeData.findCostume(900)[2], (byte)0);
                AniData.changeSuit(Battle.player.sprite.data, CostumeData.findCostume(1000)[1], CostumeData.findCostume(1000)[2], (byte)0);
                AniData.changeSuit(GameMenu.heroPreview.data, (byte)CostumeData.findCostume(900)[1], (byte)CostumeData.findCostume(900)[2], (byte)0);
                AniData.changeSuit(GameMenu.heroPreview.data, CostumeData.findCostume(1000)[1], CostumeData.findCostume(1000)[2], (byte)0);
            }
        }
        return true;
    }

    /**
     * Moves actor near a spot. With beside true it tries the four tiles 24 pixels above, right of,
     * below and left of target, in random order, until one has a tile value above 0; at least one
     * must qualify, or the list runs out. With beside false it picks random tiles within 3 tiles of
     * actor's own position, clamped to the map, until one is not negative, and keeps looping for
     * as long as every candidate is blocked.
     */
    public static void placeNear(final Actor actor, final Actor target, final boolean beside) {
        GameMap.instance.getTileLayer((byte)1);
        // Tile coordinates use a fixed 24-pixel tile size here, not TileLayer's tile width.
        final int tileX = actor.sprite.x / 24;
        final int tileY = actor.sprite.y / 24;
        int x = 0;
        int y = 0;
        if (beside) {
            final int mark = target.sprite.x;
            final int anchor = target.sprite.y;
            final Vector<int[]> spots = new Vector<int[]>();
            spots.addElement(new int[] { mark, anchor - 24 });
            spots.addElement(new int[] { mark + 24, anchor });
            spots.addElement(new int[] { mark, anchor + 24 });
            spots.addElement(new int[] { mark - 24, anchor });
            int pick;
            while (true) {
                pick = Display.random(0, spots.size() - 1);
                x = spots.elementAt(pick)[0];
                y = spots.elementAt(pick)[1];
                if (TileLayer.getTileAt(x, y) > 0) {
                    break;
                }
                // A rejected spot is removed, so each of the four is tried at most once.
                spots.removeElementAt(pick);
            }
        } else {
            final int mapWidth = TileLayer.getMapWidth();
            final int mapHeight = TileLayer.getMapHeight();
            int minTileX;
            // The range is clamped to the map. A tileX of 2 gives columns 0 to 5, and the upper
            // bound may equal mapWidth itself.
            if (tileX - 3 >= 0) {
                minTileX = tileX - 3;
            } else {
                minTileX = 0;
            }
            int minTileY;
            if (tileY - 3 >= 0) {
                minTileY = tileY - 3;
            } else {
                minTileY = 0;
            }
            int maxTileX;
            if (tileX + 3 <= mapWidth) {
                maxTileX = tileX + 3;
            } else {
                maxTileX = mapWidth;
            }
            int maxTileY;
            if (tileY + 3 <= mapHeight) {
                maxTileY = tileY + 3;
            } else {
                maxTileY = mapHeight;
            }
            // Tile indices are scaled back to pixels, so the actor lands on a tile's top-left
            // corner.
            x = Display.random(minTileX, maxTileX) * 24;
            y = Display.random(minTileY, maxTileY) * 24;
            while (TileLayer.getTileAt(x, y) < 0) {
                x = Display.random(minTileX, maxTileX) * 24;
                y = Display.random(minTileY, maxTileY) * 24;
            }
        }
        actor.setX(x, false);
        actor.setY(y, false);
    }

    /**
     * Wander behaviour, run only while actor reports isReady. A walk in a random direction (0 up,
     * 1 down, 2 left, 3 right) lasts walkTicks ticks, 4 to 8. The matching standing pose is
     * then set, and the actor rests for restTicks ticks, 1 to 7, before picking again.
     */
    public final void wander(final Actor actor) {
        // Readiness is checked on actor, while moves and poses apply to this.
        if (!actor.isReady()) {
            return;
        }
        // The rest phase runs only between walks. With walkTicks 5 and restTicks 3, the actor
        // walks for 5 ticks and then pauses for 3.
        if (restTicks != 0 && walkTicks == 0) {
            --restTicks;
            return;
        }
        if (wanderDir == -1) {
            wanderDir = Display.random(0, 3);
        }
        if (restTicks == 0) {
            restTicks = Display.random(1, 7);
        }
        if (walkTicks == 0) {
            walkTicks = Display.random(4, 8);
        }
        // Walk poses are action 3 for up, 5 for down, and 4 for sideways, with facing 1 for left
        // and 0 for right. setAction is called only when the pose differs, so the animation is not
        // restarted every tick.
        switch (wanderDir) {
            case 0: {
                if (action != 3) {
                    this.setAction((byte)3, (byte)0);
                }
                this.tryMove(0, -1);
                break;
            }
            case 1: {
                if (action != 5) {
                    this.setAction((byte)5, (byte)0);
                }
                this.tryMove(1, -1);
                break;
            }
            case 2: {
                if (action == 4 && facing != 1) {
                    this.setAction((byte)4, (byte)1);
                } else if (action != 4) {
                    this.setAction((byte)4, (byte)1);
                }
                this.tryMove(2, -1);
                break;
            }
            case 3: {
                if (action != 4 || facing != 0) {
                    this.setAction((byte)4, (byte)0);
                }
                this.tryMove(3, -1);
                break;
            }
        }
        --walkTicks;
        if (walkTicks == 0) {
            // When the walk ends, the matching standing pose is set: action 0 for up, 2 for down,
            // and 1 for the sides, with the facing kept. wanderDir is then reset so a new
            // direction is picked after the rest.
            switch (wanderDir) {
                case 0: {
                    this.setAction((byte)0, (byte)0);
                    break;
                }
                case 1: {
                    this.setAction((byte)2, (byte)0);
                    break;
                }
                case 2: {
                    this.setAction((byte)1, (byte)1);
                    break;
                }
                case 3: {
                    this.setAction((byte)1, (byte)0);
                    break;
                }
            }
            wanderDir = -1;
        }
    }

    /**
     * Converts the sprite position into tileColumn and tileRow through TileLayer.
     */
    private void updatePathTile() {
        TileLayer.getInstance();
        tileColumn = TileLayer.toTileX(sprite.x);
        TileLayer.getInstance();
        tileRow = TileLayer.toTileY(sprite.y);
    }

    /**
     * moveDirection records direction even when the step is blocked. The target pixel must be passable.
     * Otherwise the actor is placed one pixel inside the edge of its current tile on that side;
     * moving up from tileRow 5 with 24-pixel tiles sets y to 121.
     */
    private void stepMove(final short distance, final byte direction) {
        boolean b2 = false;
        boolean b3 = false;
        boolean b4 = false;
        moveDirection = direction;
        switch (direction) {
            case 0: {
                b2 = GameMap.instance.isPixelPassable(sprite.x, sprite.y - distance);
                b3 = GameMap.instance.isPixelPassable(sprite.x, sprite.y - distance);
                b4 = GameMap.instance.isPixelPassable(sprite.x, sprite.y - distance);
                if (b2 && b3 && b4) {
                    // The flying actor uses actions 0, 2 and 1 and mirrors them onto
                    // Battle.player.mountSprite. Actors with spriteId -100 and the remaining actors use
                    // walk actions whose numbers or facings are swapped between the two groups.
                    if (flying) {
                        if (action != 0) {
                            this.setAction((byte)0, (byte)0);
                            Battle.player.mountSprite.setAction(0, 0);
                        }
                    } else if (spriteId != -100) {
                        if (action != 5) {
                            this.setAction((byte)5, (byte)0);
                        }
                    } else if (action != 3) {
                        this.setAction((byte)3, (byte)0);
                    }
                    sprite.y -= distance;
                    break;
                }
                // A blocked step snaps to just inside the current tile. Moving down from tileRow 5
                // with 24-pixel tiles sets y to 143, moving left from tileColumn 3 sets x to 73,
                // and moving right from it sets x to 95.
                sprite.y = tileRow * TileLayer.getTileH() + 1;
                break;
            }
            case 1: {
                b2 = GameMap.instance.isPixelPassable(sprite.x, sprite.y + distance);
                b3 = GameMap.instance.isPixelPassable(sprite.x, sprite.y + distance);
                b4 = GameMap.instance.isPixelPassable(sprite.x, sprite.y + distance);
                if (b2 && b3 && b4) {
                    if (flying) {
                        if (action != 2) {
                            this.setAction((byte)2, (byte)0);
                            Battle.player.mountSprite.setAction(2, 0);
                        }
                    } else if (spriteId != -100) {
                        if (action != 3) {
                            this.setAction((byte)3, (byte)0);
                        }
                    } else if (action != 5) {
                        this.setAction((byte)5, (byte)0);
                    }
                    sprite.y += distance;
                    break;
                }
                sprite.y = (tileRow + 1) * TileLayer.getTileH() - 1;
                break;
            }
            case 2: {
                b2 = GameMap.instance.isPixelPassable(sprite.x - distance, sprite.y);
                b3 = GameMap.instance.isPixelPassable(sprite.x - distance, sprite.y);
                b4 = GameMap.instance.isPixelPassable(sprite.x - distance, sprite.y);
                if (b2 && b3 && b4) {
                    if (flying) {
                        // Flying actors use action 1 with facing 0 for left and facing 1 for
                        // right, the reverse of the walking actors' facing for action 4. Each
                        // change is also sent to the mount sprite.
                        if (action == 1) {
                            if (facing != 0) {
                                this.setAction((byte)1, (byte)0);
                                Battle.player.mountSprite.setAction(1, 0);
                            }
                        } else {
                            this.setAction((byte)1, (byte)0);
                            Battle.player.mountSprite.setAction(1, 0);
                        }
                    } else if (spriteId != -100) {
                        if (action == 4) {
                            if (facing != 1) {
                                this.setAction((byte)4, (byte)1);
                            }
                        } else {
                            this.setAction((byte)4, (byte)1);
                        }
                    } else if (action == 4) {
                        if (facing != 0) {
                            this.setAction((byte)4, (byte)0);
                        }
                    } else {
                        this.setAction((byte)4, (byte)0);
                    }
                    sprite.x -= distance;
                    break;
                }
                sprite.x = tileColumn * TileLayer.getTileW() + 1;
                break;
            }
            case 3: {
                b2 = GameMap.instance.isPixelPassable(sprite.x + distance, sprite.y);
                b3 = GameMap.instance.isPixelPassable(sprite.x + distance, sprite.y);
                b4 = GameMap.instance.isPixelPassable(sprite.x + distance, sprite.y);
                if (b2 && b3 && b4) {
                    if (flying) {
                        if (action == 1) {
                            if (facing != 1) {
                                this.setAction((byte)1, (byte)1);
                                Battle.player.mountSprite.setAction(1, 1);
                            }
                        } else {
                            this.setAction((byte)1, (byte)1);
                            Battle.player.mountSprite.setAction(1, 1);
                        }
                    } else if (spriteId != -100) {
                        if (action == 4) {
                            if (facing != 0) {
                                this.setAction((byte)4, (byte)0);
                            }
                        } else {
                            this.setAction((byte)4, (byte)0);
                        }
                    } else if (action == 4) {
                        if (facing != 1) {
                            this.setAction((byte)4, (byte)1);
                        }
                    } else {
                        this.setAction((byte)4, (byte)1);
                    }
                    sprite.x += distance;
                    break;
                }
                sprite.x = (tileColumn + 1) * TileLayer.getTileW() - 1;
                break;
            }
        }
    }

    /**
     * Both kind and subKind must be one of 105, 108, 109 or 110. Kind 105 with subKind 110 counts
     * as a boss; kind 105 with subKind 0 does not.
     */
    public final boolean isBoss() {
        return (this.kind == 108 || this.kind == 109 || this.kind == 105 || this.kind == 110) && (this.subKind == 108 || this.subKind == 109 || this.subKind == 105 || this.subKind == 110);
    }
}
