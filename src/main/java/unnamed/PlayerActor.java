/*
 * Player actor that takes key and pointer input, casts magic from four slots, toggles flight on a
 * mount, and chains a four-hit combo. handleInput reads input and picks an action. It checks a
 * chosen slot's cooldown and MP cost, and queues combo presses in comboStep and comboTimer.
 * updateSelf then starts the queued attacks and counts down the combo, cooldown, streak and
 * MP-regeneration timers, so the two calls share those fields. save and load go through the same
 * fields in the same order and must be changed together.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Player-controlled actor that turns key and touch input into moves, flight toggling, four-slot
 * magic and a four-hit combo. It also writes and reads its own save record.
 */
public final class PlayerActor extends Actor {
    /**
     * Frames left in the current hit-streak window; reset to 140 only when hitStreak sets a new
     * peak, and decremented once per updateSelf call.
     */
    private short streakTimer = 0;
    /**
     * Highest hitStreak seen in the current window, so that only a strictly larger streak restarts
     * streakTimer.
     */
    private short peakStreak = 0;
    public byte hitsPerStreakLevel = 10;
    public short[][] streakBonuses = new short[][]{{5, 5}, {10, 10}, {20, 20}, {30, 30}};
    /**
     * Raised outside this class; updateSelf clears it together with peakStreak when streakTimer
     * runs out.
     */
    public short hitStreak = 0;
    /**
     * Combo progress: 0 is idle, odd values 1, 3, 5 and 7 are presses queued by handleInput, and
     * even values 2, 4, 6 and 8 mean updateSelf has started that attack. No press advances step 8,
     * so the combo stays finished until resetCombo or a standing action 0 to 2 clears it.
     */
    private byte comboStep = 0;
    /**
     * -1 means no combo has started. Each accepted press sets it to 10 and updateSelf counts it
     * down, but only to 0. At 0 no press is accepted, because the first press needs -1 and the
     * later ones need a value above 0; only a reset brings it back to -1.
     */
    private byte comboTimer = -1;
    /**
     * One magic index per slot, -1 for empty; all six are saved, but handleInput only reads slots
     * 0 to 3.
     */
    public short[] magicSlots = new short[6];
    /**
     * Frames until each slot can be cast again; a value above 0 blocks the cast, and updateSelf
     * lowers each one to 0.
     */
    public short[] magicCooldowns = new short[6];
    /**
     * Counts updateSelf calls between one-point MP restores.
     */
    private byte mpRegenTimer = 0;
    /**
     * Mount animation that mirrors the player's action and facing while flying.
     */
    public AniPlayer mountSprite = null;
    private boolean frozen = false;
    /**
     * Counts down in state 7 only; setState(7) sets it back to 20.
     */
    public short stunTimer = 20;
    private boolean dead = false;
    public boolean locked = false;
    public boolean showRevive = false;
    public short flyHeight = 0;
    private boolean casting = false;
    public byte invulnerableTimer = 0;
    /**
     * One pointer rectangle per magic slot, whose first values step up by 21; handleInput passes
     * only the first four to KeyFlags.hitPointerRect.
     */
    private static int[][] slotRects = new int[][]{{57, 300, 18, 18}, {78, 300, 18, 18}, {99, 300, 18, 18}, {120, 300, 18, 18}, {141, 300, 18, 18}, {162, 300, 18, 18}};
    /**
     * Set to 40 when a slot that is still cooling down is picked, and to 0 when a slot is picked
     * successfully; nothing in this class counts it down.
     */
    public byte cooldownTipTimer = 0;
    /**
     * Set to 40 when a cast costs more MP than the player has; nothing in this class counts it
     * down.
     */
    public byte lowMpTipTimer = 0;
    /**
     * Allows the '0' key to toggle flight (flying). Nothing in the game sets it; CheatCodes
     * prints it.
     */
    public boolean canUseSkill = false;
    /**
     * Set while the hit effect of a type 3 boss bullet plays; Battle clears it when a float-text
     * animation ends.
     */
    public boolean effectPlaying = false;
    /**
     * While set, EventManager.handleTouchDown and handleTouchUp start no event. Ord 1034 clears it.
     */
    public boolean inputBlocked = false;

    /**
     * Once a non-empty slot is picked, handleInput keeps this true; it only becomes false again
     * through setCasting.
     */
    public final boolean isCasting() {
        return this.casting;
    }

    /**
     * The only setter that can clear casting; handleInput only ever ORs it to true.
     */
    public final void setCasting(boolean flag) {
        this.casting = flag;
    }

    public final boolean isInvulnerable() {
        return this.invulnerableTimer > 0;
    }

    /**
     * Ticks invulnerableTimer toward zero only when called; nothing else in this class decrements it.
     */
    public final void tickInvulnerable() {
        if (this.invulnerableTimer > 0) {
            this.invulnerableTimer = (byte) (this.invulnerableTimer - 1);
        }
    }

    public final void clearInvulnerable() {
        this.invulnerableTimer = 0;
    }

    /**
     * Moves flyHeight in steps of 5, capped at 40 while the player is flying and draining to 0
     * otherwise. From 0 it takes 8 calls to reach 40.
     */
    public final void updateFlyHeight() {
        if (this.flying) {
            if (this.flyHeight < 40) {
                this.flyHeight = (short) (this.flyHeight + 5);
            }
        } else if (this.flyHeight > 0) {
            this.flyHeight = (short) (this.flyHeight - 5);
        }
    }

    public final boolean isDead() {
        return this.dead;
    }

    /**
     * setState(7) is the other place that sets dead, and setState never clears it, so reviving
     * depends on setDead(false).
     */
    public final void setDead(boolean flag) {
        this.dead = flag;
    }

    public final boolean isFrozen() {
        return this.frozen;
    }

    /**
     * While frozen, updateSelf stops counting stunTimer down even in state 7.
     */
    public final void setFrozen(boolean flag) {
        this.frozen = flag;
    }

    /**
     * Writes the record in a fixed order. Only propertyData, itemIds and equipItems are preceded
     * by a count; the magic, buff, debuff, poison, regen and event arrays rely on both sides
     * having the same lengths.
     */
    public final void save(DataOutputStream dos) throws IOException {
        int i;
        for (i = 0; i < this.magicSlots.length; i++) {
            dos.writeShort(this.magicSlots[i]);
        }
        for (i = 0; i < this.magicCooldowns.length; i++) {
            dos.writeShort(this.magicCooldowns[i]);
        }
        Actor actor = this;
        // load rebuilds every propertyData row with exactly 4 ints, so the record only reads back
        // correctly if each row here has 4 entries.
        dos.writeInt(actor.propertyData.length);
        for (i = 0; i < actor.propertyData.length; i++) {
            for (int j = 0; j < actor.propertyData[i].length; j++) {
                dos.writeInt(actor.propertyData[i][j]);
            }
        }
        dos.writeInt(actor.itemIds.size());
        for (i = 0; i < actor.itemIds.size(); i++) {
            dos.writeInt(((Integer) actor.itemIds.elementAt(i)).intValue());
        }
        dos.writeInt(actor.equipItems.length);
        for (i = 0; i < actor.equipItems.length; i++) {
            dos.writeInt(actor.equipItems[i]);
        }
        for (i = 0; i < actor.buffSlots.length; i++) {
            for (int j = 0; j < actor.buffSlots[i].length; j++) {
                dos.writeShort(actor.buffSlots[i][j]);
            }
        }
        for (i = 0; i < actor.debuffSlots.length; i++) {
            for (int j = 0; j < actor.debuffSlots[i].length; j++) {
                dos.writeShort(actor.debuffSlots[i][j]);
            }
        }
        for (i = 0; i < actor.poisonSlots.length; i++) {
            for (int j = 0; j < actor.poisonSlots[i].length; j++) {
                dos.writeShort(actor.poisonSlots[i][j]);
            }
        }
        for (i = 0; i < actor.regenSlots.length; i++) {
            for (int j = 0; j < actor.regenSlots[i].length; j++) {
                dos.writeShort(actor.regenSlots[i][j]);
            }
        }
        // load reads the name back first and uses it to reload the sprite before it applies the
        // saved action.
        dos.writeUTF(actor.name);
        dos.writeByte(actor.action);
        dos.writeByte(actor.facing);
        dos.writeInt(actor.status.speed);
        dos.writeBoolean(actor.status.noClip);
        dos.writeBoolean(actor.status.frozen);
        dos.writeBoolean(actor.status.unbounded);
        dos.writeBoolean(actor.status.hidden);
        dos.writeShort(actor.status.moveMode);
        dos.writeShort(actor.moveIndex);
        dos.writeBoolean(actor.flying);
        for (i = 0; i < actor.event.bounds.length; i++) {
            dos.writeShort(actor.event.bounds[i]);
        }
        dos.writeShort(actor.event.eventId);
        dos.writeByte(actor.event.state);
        dos.writeByte(actor.event.kind);
        // load does not put this position back on the sprite; it stores it in GameMenu.savedX and
        // savedY.
        dos.writeInt(actor.sprite.x);
        dos.writeInt(actor.sprite.y);
    }

    /**
     * Reads the record in exactly the order save writes it; reading any field out of order shifts
     * every value after it.
     */
    public final void load(DataInputStream dis) throws IOException {
        int i;
        for (i = 0; i < this.magicSlots.length; i++) {
            this.magicSlots[i] = dis.readShort();
        }
        for (i = 0; i < this.magicCooldowns.length; i++) {
            this.magicCooldowns[i] = dis.readShort();
        }
        Actor actor = this;
        // Row count comes from the record, and each row is allocated with 4 columns.
        actor.propertyData = new int[dis.readInt()][4];
        for (i = 0; i < actor.propertyData.length; i++) {
            for (int j = 0; j < actor.propertyData[i].length; j++) {
                actor.propertyData[i][j] = dis.readInt();
            }
        }
        // These entries are appended to whatever itemIds already holds.
        int count = dis.readInt();
        for (i = 0; i < count; i++) {
            actor.itemIds.addElement(new Integer(dis.readInt()));
        }
        // equipItems is not reallocated, so the stored count must not exceed its length; entries
        // beyond the count keep their earlier values.
        count = dis.readInt();
        for (i = 0; i < count; i++) {
            actor.equipItems[i] = dis.readInt();
            Display.log(new StringBuffer().append("m_EquipItem[").append(i).append("]====").append(actor.equipItems[i]).toString());
        }
        for (i = 0; i < actor.buffSlots.length; i++) {
            for (int j = 0; j < actor.buffSlots[i].length; j++) {
                actor.buffSlots[i][j] = dis.readShort();
            }
        }
        for (i = 0; i < actor.debuffSlots.length; i++) {
            for (int j = 0; j < actor.debuffSlots[i].length; j++) {
                actor.debuffSlots[i][j] = dis.readShort();
            }
        }
        for (i = 0; i < actor.poisonSlots.length; i++) {
            for (int j = 0; j < actor.poisonSlots[i].length; j++) {
                actor.poisonSlots[i][j] = dis.readShort();
            }
        }
        for (i = 0; i < actor.regenSlots.length; i++) {
            for (int j = 0; j < actor.regenSlots[i].length; j++) {
                actor.regenSlots[i][j] = dis.readShort();
            }
        }
        actor.name = dis.readUTF();
        // The sprite must be loaded from the name before setAction below applies an action to it.
        actor.loadSprite(actor.name);
        // Java evaluates arguments left to right, so action is read before facing, matching the
        // order save writes them.
        actor.setAction(dis.readByte(), dis.readByte());
        // A fresh StatusFlags replaces the old one. route and showLabel are not in the record, so
        // they come back as their defaults.
        actor.status = new StatusFlags();
        actor.status.speed = dis.readInt();
        actor.status.noClip = dis.readBoolean();
        actor.status.frozen = dis.readBoolean();
        actor.status.unbounded = dis.readBoolean();
        actor.status.hidden = dis.readBoolean();
        actor.status.moveMode = dis.readShort();
        actor.moveIndex = dis.readShort();
        actor.flying = dis.readBoolean();
        // A new Event replaces the old one before its bounds, id, state and kind are filled from
        // the record.
        actor.event = new Event();
        for (i = 0; i < actor.event.bounds.length; i++) {
            actor.event.bounds[i] = dis.readShort();
        }
        actor.event.eventId = dis.readShort();
        actor.event.state = dis.readByte();
        actor.event.kind = dis.readByte();
        GameMenu.savedX = dis.readInt();
        GameMenu.savedY = dis.readInt();
    }

    public PlayerActor(short type, int id) {
        // Actor is constructed with -100 as its id.
        super(type, -100);
        this.casting = false;
        // Every slot starts empty, so no cast happens until a magic index is assigned.
        for (int i = 0; i < this.magicSlots.length; i++) {
            this.magicSlots[i] = -1;
        }
        if (this.mountSprite == null) {
            this.mountSprite = AniPlayer.create("hero_zuoji.ani", (byte) 0);
        }
        this.cooldownTipTimer = 0;
        this.lowMpTipTimer = 0;
    }

    public final void handleInput() {
        // Action 33 is the death animation set by setState(7), so no input is taken while it
        // plays.
        if (this.dead || this.locked || this.sprite.getActionId() == 33) {
            return;
        }
        // Releasing a direction key sets that direction's standing action without moving; key 6
        // reuses action 1 with facing 1 for the right side.
        if (KeyFlags.isReleased(KeyFlags.NUM_2 | KeyFlags.BIT_0) && isReady()) {
            setAction((byte) 0, (byte) 0);
        } else if (KeyFlags.isReleased(KeyFlags.NUM_8 | KeyFlags.BIT_1) && isReady()) {
            setAction((byte) 2, (byte) 0);
        } else if (KeyFlags.isReleased(KeyFlags.NUM_4 | KeyFlags.BIT_2) && isReady()) {
            setAction((byte) 1, (byte) 0);
        } else if (KeyFlags.isReleased(KeyFlags.NUM_6 | KeyFlags.BIT_3) && isReady()) {
            setAction((byte) 1, (byte) 1);
        }

        int magicSlot = 0;
        // A slot is picked either by its number key (1, 3, 7 or 9), which also needs isReady, or
        // by a pointer hit on its rectangle, which does not.
        if ((KeyFlags.isPressed(KeyFlags.NUM_1) && isReady()) || KeyFlags.hitPointerRect(slotRects[0])) {
            if (this.magicCooldowns[0] > 0) {
                // A slot still cooling down sets cooldownTipTimer and ends all input handling for this
                // frame.
                this.cooldownTipTimer = 40;
                return;
            }
            this.cooldownTipTimer = 0;
            magicSlot = 0;
            this.magicIndex = this.magicSlots[0];
            // An empty slot sets magicIndex to -1, so the MP check below is skipped and casting
            // keeps its earlier value.
            this.casting = this.casting || this.magicIndex != -1;
        } else if ((KeyFlags.isPressed(KeyFlags.NUM_3) && isReady()) || KeyFlags.hitPointerRect(slotRects[1])) {
            if (this.magicCooldowns[1] > 0) {
                this.cooldownTipTimer = 40;
                return;
            }
            this.cooldownTipTimer = 0;
            magicSlot = 1;
            this.magicIndex = this.magicSlots[1];
            this.casting = this.casting || this.magicIndex != -1;
        } else if ((KeyFlags.isPressed(KeyFlags.NUM_7) && isReady()) || KeyFlags.hitPointerRect(slotRects[2])) {
            if (this.magicCooldowns[2] > 0) {
                this.cooldownTipTimer = 40;
                return;
            }
            this.cooldownTipTimer = 0;
            magicSlot = 2;
            this.magicIndex = this.magicSlots[2];
            this.casting = this.casting || this.magicIndex != -1;
        } else if ((KeyFlags.isPressed(KeyFlags.NUM_9) && isReady()) || KeyFlags.hitPointerRect(slotRects[3])) {
            if (this.magicCooldowns[3] > 0) {
                this.cooldownTipTimer = 40;
                return;
            }
            this.cooldownTipTimer = 0;
            magicSlot = 3;
            this.magicIndex = this.magicSlots[3];
            this.casting = this.casting || this.magicIndex != -1;
        } else {
            byte[] purchaseFlags = ShopMenu.purchaseFlags;
            // Toggling flight also sets invulnerableTimer to 40, but this branch gates on
            // canUseSkill.
            if (canUseSkill && KeyFlags.isPressed(KeyFlags.NUM_0) && isReady()) {
                if (this.flying) {
                    this.invulnerableTimer = 40;
                    // noClip is cleared while the four tryMove probes run and put back if any
                    // probe returns false.
                    this.status.noClip = false;
                    // stay flying if any neighbouring cell is blocked
                    if (!tryMove(0, 0) || !tryMove(3, 0) || !tryMove(1, 0) || !tryMove(2, 0)) {
                        this.status.noClip = true;
                        return;
                    }
                    this.flying = false;
                    if (Battle.selectedItem != null) {
                        // Removing from both lists before re-adding keeps selectedItem in exactly
                        // one list. Landing moves it to sprites; flying moves it to effectSprites.
                        Battle.sprites.removeElement(Battle.selectedItem);
                        Battle.effectSprites.removeElement(Battle.selectedItem);
                        Battle.sprites.addElement(Battle.selectedItem);
                    }
                } else {
                    this.invulnerableTimer = 40;
                    this.flying = true;
                    if (Battle.selectedItem != null) {
                        Battle.effectSprites.removeElement(Battle.selectedItem);
                        Battle.sprites.removeElement(Battle.selectedItem);
                        Battle.effectSprites.addElement(Battle.selectedItem);
                    }
                    System.out.println(new StringBuffer().append("this.getSpriteState()===").append(this.action).toString());
                    // The mount copies the player's action; only the side action 1 also copies
                    // facing, and every other action is shown with facing 0.
                    if (this.action != 1) {
                        this.mountSprite.setAction(this.action, 0);
                    } else if (this.facing == 1) {
                        this.mountSprite.setAction(this.action, 1);
                    } else {
                        this.mountSprite.setAction(this.action, 0);
                    }
                }
                // combatEnabled is 0 in the air and 1 on the ground; the combo branch below only
                // runs when it is 1.
                if (this.flying) {
                    GameMenu.combatEnabled = 0;
                } else {
                    GameMenu.combatEnabled = 1;
                }
                // Flying turns noClip on and landing turns it off, so it always follows the new
                // flight state here.
                this.status.noClip = this.flying;
            }
        }
        // combatEnabled is 0 right after starting the flight here, and that cancels any cast chosen
        // above.
        if (GameMenu.combatEnabled == 0) {
            this.magicIndex = -1;
        }
        if (this.magicIndex != -1) {
            System.out.println(new StringBuffer().append("GameRes.GetActiveMagicData(m_MagicIndex)[Tools.MAGIC_ACTIVE_CONSUME]===").append(ActionTable.getActiveMagic(this.magicIndex)[3]).toString());
            System.out.println(new StringBuffer().append("this.GetPropertyValue(Tools.PROPERTY_MP, true)===").append(getProperty(1, true)).toString());
            // Index 3 is the MP cost. A cost equal to current MP is allowed; for example, a cost
            // of 12 with MP 10 fails and starts lowMpTipTimer.
            if (ActionTable.getActiveMagic(this.magicIndex)[3] > getProperty(1, true)) {
                this.lowMpTipTimer = 40;
                this.magicIndex = -1;
            } else {
                // Index 2 of the magic data is the cooldown that gets stored for the slot.
                // GameMenu.startCooldown then gets the same slot, and MP drops by the cost. For
                // example, a cost of 4 with MP 10 leaves 6.
                this.magicCooldowns[magicSlot] = ActionTable.getActiveMagic(this.magicIndex)[2];
                System.out.println(new StringBuffer().append("m_MagicCoolDown[").append(magicSlot).append("]===").append(this.magicCooldowns[magicSlot]).toString());
                GameMenu.startCooldown(magicSlot);
                setProperty(true, true, 1, -ActionTable.getActiveMagic(this.magicIndex)[3]);
            }
        }
        // Key 5 first offers the player's event bounds to EventManager.handleTouchUp, and it only
        // counts as an attack press when that returns false.
        if (KeyFlags.isPressed(KeyFlags.NUM_5 | KeyFlags.BIT_4)) {
            if (EventManager.INSTANCE.handleTouchUp(this.event.bounds[0], this.event.bounds[1], this.event.bounds[2], this.event.bounds[3], this)) {
                return;
            }
            if (GameMenu.combatEnabled == 1) {
                // A first press when idle queues step 1. Once updateSelf has turned a queued step
                // into the next even step, a press made while comboTimer is above 0 queues the
                // next odd step. A press while a step is still queued (odd) matches no branch and
                // is dropped.
                if (this.comboTimer == -1 && this.comboStep == 0) {
                    this.comboStep = 1;
                    this.comboTimer = 10;
                } else if (this.comboTimer > 0 && this.comboStep == 2) {
                    this.comboStep = 3;
                    this.comboTimer = 10;
                } else if (this.comboTimer > 0 && this.comboStep == 4) {
                    this.comboStep = 5;
                    this.comboTimer = 10;
                } else if (this.comboTimer > 0 && this.comboStep == 6) {
                    this.comboStep = 7;
                    this.comboTimer = 10;
                }
            }
        } else if (KeyFlags.isHeld(KeyFlags.NUM_2 | KeyFlags.BIT_0) && isReady()) {
            // With the mount ridden, walking uses actions 0, 2 and 1; without it, 3, 5 and 4. The
            // action is only set when it changes, so a held key does not restart the animation.
            if (this.flying) {
                if (this.action != 0) {
                    setAction((byte) 0, (byte) 0);
                    this.mountSprite.setAction(0, 0);
                }
            } else if (this.action != 3) {
                setAction((byte) 3, (byte) 0);
            }
            // Held keys 2, 8, 4 and 6 move in directions 0, 1, 2 and 3; the earlier flight toggle
            // probes the same four directions with 0 instead of -1.
            tryMove(0, -1);
        } else if (KeyFlags.isHeld(KeyFlags.NUM_8 | KeyFlags.BIT_1) && isReady()) {
            if (this.flying) {
                if (this.action != 2) {
                    setAction((byte) 2, (byte) 0);
                    this.mountSprite.setAction(2, 0);
                }
            } else if (this.action != 5) {
                setAction((byte) 5, (byte) 0);
            }
            tryMove(1, -1);
        } else if (KeyFlags.isHeld(KeyFlags.NUM_4 | KeyFlags.BIT_2) && isReady()) {
            if (this.flying) {
                // Actions 1 and 4 serve both left and right, so facing must also match before the
                // action is left unchanged; otherwise a turn would not show.
                if (this.action == 1) {
                    if (this.facing != 0) {
                        setAction((byte) 1, (byte) 0);
                        this.mountSprite.setAction(1, 0);
                    }
                } else {
                    setAction((byte) 1, (byte) 0);
                    this.mountSprite.setAction(1, 0);
                }
            } else if (this.action == 4) {
                // On foot, left re-applies action 4 only when facing is not already 0, so holding
                // the key does not restart the walk animation.
                if (this.facing != 0) {
                    setAction((byte) 4, (byte) 0);
                }
            } else {
                setAction((byte) 4, (byte) 0);
            }
            tryMove(2, -1);
        } else if (KeyFlags.isHeld(KeyFlags.NUM_6 | KeyFlags.BIT_3) && isReady()) {
            if (this.flying) {
                if (this.action == 1) {
                    if (this.facing != 1) {
                        setAction((byte) 1, (byte) 1);
                        this.mountSprite.setAction(1, 1);
                    }
                } else {
                    setAction((byte) 1, (byte) 1);
                    this.mountSprite.setAction(1, 1);
                }
            } else if (this.action == 4) {
                if (this.facing != 1) {
                    setAction((byte) 4, (byte) 1);
                }
            } else {
                setAction((byte) 4, (byte) 1);
            }
            tryMove(3, -1);
        }
    }

    public final void init() {
    }

    /**
     * Draws nothing unless Battle.jinglingAnim exists and systemValues[0] is between 15 and 46
     * inclusive. Otherwise it draws that animation near the camera, shifted by the layer offset,
     * and then scrolls the camera.
     */
    public final void drawSelf(Graphics g) {
        if (Battle.jinglingAnim == null || EventManager.systemValues[0] < 15 || EventManager.systemValues[0] > 46) {
            return;
        }
        Battle.jinglingAnim.draw(g, Battle.cameraX + 10 + Layer.offsetX, (Battle.cameraY - 15) + Layer.offsetY);
        Battle.scrollCamera();
    }

    /**
     * Returns the combo to idle; apart from standing actions 0 to 2 in updateSelf, this is the
     * only way out of the finished step 8.
     */
    public final void resetCombo() {
        this.comboStep = 0;
        this.comboTimer = -1;
    }

    protected final void updateSelf() {
        // stunTimer counts down only in death state 7 and only while not frozen.
        if (this.state == 7 && !this.frozen) {
            this.stunTimer--;
        }
        int i;
        if (this.comboStep == 1 && isReady()) {
            this.comboStep = 2;
            // The selector is action % 3, except that action % 3 == 1 with facing 1 becomes 3. For
            // example, action 3 gives 0 (attack 12), action 5 gives 2 (attack 14), and action 4
            // facing right gives 3, which reuses attack 13 with last argument 1.
            switch (this.action % 3 == 1 && this.facing == 1 ? 3 : this.action % 3) {
                case 0:
                    setActionParams(12, 1, 0, 0);
                    break;
                case 1:
                    setActionParams(13, 1, 1, 0);
                    break;
                case 2:
                    setActionParams(14, 1, 2, 0);
                    break;
                case 3:
                    setActionParams(13, 1, 1, 1);
                    break;
                default:
                    break;
            }
        } else if (this.comboStep == 3 && isReady()) {
            this.comboStep = 4;
            switch (this.action % 3 == 1 && this.facing == 1 ? 3 : this.action % 3) {
                case 0:
                    setActionParams(15, 1, 0, 0);
                    break;
                case 1:
                    setActionParams(16, 1, 1, 0);
                    break;
                case 2:
                    setActionParams(17, 1, 2, 0);
                    break;
                case 3:
                    setActionParams(16, 1, 1, 1);
                    break;
                default:
                    break;
            }
        } else if (this.comboStep == 5 && isReady()) {
            this.comboStep = 6;
            switch (this.action % 3 == 1 && this.facing == 1 ? 3 : this.action % 3) {
                case 0:
                    setActionParams(18, 1, 0, 0);
                    break;
                case 1:
                    setActionParams(19, 1, 1, 0);
                    break;
                case 2:
                    setActionParams(20, 1, 2, 0);
                    break;
                case 3:
                    setActionParams(19, 1, 1, 1);
                    break;
                default:
                    break;
            }
        } else if (this.comboStep == 7 && isReady()) {
            this.comboStep = 8;
            switch (this.action % 3 == 1 && this.facing == 1 ? 3 : this.action % 3) {
                case 0:
                    setActionParams(21, 1, 0, 0);
                    break;
                case 1:
                    setActionParams(22, 1, 1, 0);
                    break;
                case 2:
                    setActionParams(23, 1, 2, 0);
                    break;
                case 3:
                    setActionParams(22, 1, 1, 1);
                    break;
                default:
                    break;
            }
        }
        // Each update also offers the event bounds of Actor.current, which may be any actor, to
        // EventManager.handleTouchDown, as long as that actor and its event exist.
        if (!(Actor.current == null || Actor.current.event == null)) {
            EventManager.INSTANCE.handleTouchDown(Actor.current.event.bounds[0], Actor.current.event.bounds[1], Actor.current.event.bounds[2], Actor.current.event.bounds[3], Actor.current);
        }
        // Only a new peak restarts the 140-frame window. Smaller hits inside the window do not
        // extend it.
        if (this.hitStreak > this.peakStreak) {
            this.peakStreak = this.hitStreak;
            this.streakTimer = 140;
        }
        // The window ticks down on every call, even when there is no streak, and then clamps at 0
        // below.
        this.streakTimer--;
        // When the window ends, the timer is clamped at 0 and the streak and peak are cleared
        // together.
        if (this.streakTimer <= 0) {
            this.streakTimer = 0;
            this.peakStreak = 0;
            this.hitStreak = 0;
        }
        // Standing actions 0, 1 and 2 end any combo in progress and clear the pending press timer.
        if (this.action == 0 || this.action == 1 || this.action == 2) {
            this.comboStep = 0;
            this.comboTimer = -1;
        }
        // The window for the next press of a combo closes 10 frames after the last one.
        if (this.comboTimer > 0) {
            this.comboTimer--;
        }
        // Each nonzero cooldown loses one per call and stops at 0; for example, a cooldown of 30
        // allows the slot again after 30 calls.
        for (i = 0; i < this.magicCooldowns.length; i++) {
            if (this.magicCooldowns[i] > 0) {
                this.magicCooldowns[i] = (short) (this.magicCooldowns[i] - 1);
            }
        }
        // restore 1 MP periodically
        // Post-increment: the check sees the old value, so MP rises by 1 once the old value
        // reaches 61, which is every 62 frames.
        if (this.mpRegenTimer++ > 60) {
            setProperty(true, true, 1, 1);
            this.mpRegenTimer = 0;
        }
    }

    /**
     * Only states 0 and 7 change anything beyond storing the new state; every other value just
     * returns.
     */
    public final void setState(byte newState) {
        this.state = newState;
        switch (this.state) {
            case 0:
                // State 0 starts animation 0 but does not clear dead.
                setActionParams(0, 1, 0, 0);
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                return;
            case 4:
                return;
            case 5:
                return;
            case 6:
                return;
            case 7:
                // Death state 7 starts the death animation (33), marks the actor dead and rearms
                // stunTimer at 20.
                setActionParams(33, 1, 33, 0);
                this.dead = true;
                this.stunTimer = 20;
                return;
            default:
                return;
        }
    }
}
