/*
 * Drives an Actor through a loop of states. From the deciding state 5 it enters 13 or 14 when the
 * player is inside a square around its sprite, and state 20 once attackCount reaches five.
 * updateSelf first checks GameMenu.combatEnabled, the player's death and isReady before stepping.
 * setState stores the previous state in lastState and starts an animation for states 0, 2, 13, 14
 * and 20. waitTicks holds the delay between choices.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Each update runs one step of a state machine keyed on state. setState runs the entry action
 * of the new state.
 */
public final class Hero extends Actor {
    private int waitTicks = 0;
    private int fireCooldown = 0;
    private byte attackCount;

    public Hero(short type, int id) {
        super(type, id);
    }

    /**
     * Starts in state 15, which the next ticks turn into 0 and then 5.
     */
    public void init() {
        this.subKind = 109;
        setState((byte) 15);
    }

    public void handleInput() {
    }

    protected void updateSelf() {
        if (GameMenu.combatEnabled == 0) return;

        // While the player is dead, every tick re-enters state 0 and calls setAction(2, 0) again.
        if (Battle.player.isDead()) {
            setState((byte) 0);
            return;
        }

        int baseHp = getProperty(0, false);
        if (!isReady()) return;

        if (this.waitTicks > 0) this.waitTicks--;

        // Runs each tick before the switch; case 7 below sets no new state, so the actor stays in
        // 7.
        if (getProperty(0, true) <= 0)
            setState((byte) 7);
        switch (state) {
            case 15:
                setState((byte) 0);
                break;
            case 7:
                if (RotatingStar.instance != null)
                    RotatingStar.instance.active = false;
                break;
            case 16:
                this.setState((byte) 0);
                break;
            case 13:
                // fireCooldown is decremented after the test, and this class never resets it. From
                // 0 the first tick tests 0 < 0 and fails, and the next tests -1 and passes. After
                // that only the finished sprite holds state 13.
                if (this.fireCooldown-- < 0 && this.sprite.getFinished()) {
                    this.setAction((byte) 2, (byte) 0);
                    this.setState((byte) 16);             // 转入 16 之后返回 0
                }
                break;
            case 0:
                setState((byte) 5);
                break;
            case 5:
                // The detection square is 288 wide and centred on the sprite's x and y,
                // since 144 is half of 288.
                int bossX = this.sprite.x - 144;
                int bossY = this.sprite.y - 144;
                int playerX = Battle.player.sprite.x;
                int playerY = Battle.player.sprite.y;
                // A randomVal above 10 picks state 13; any other value picks 14.
                int randomVal = Display.randomInt(100);
                int cooldown = this.waitTicks;
                // A locked player triggers state 14 (0x0E) at once, ignoring the wait, and that
                // entry also raises attackCount.
                if (Battle.player.locked)
                    this.setState((byte) 0x0E);
                else if (cooldown <= 0) {
                    // After five counted entries the next choice is state 20 and the count
                    // restarts; waitTicks is not reloaded on this path.
                    if (this.attackCount >= 5) {
                        this.setState((byte) 20);
                        this.attackCount = 0;
                    }
                    else if (Display.intersects(bossX, bossY, 288, 288, playerX, playerY, 0, 0)) {
                        if (randomVal > 10) {
                            this.setState((byte) 13);
                        } else {
                            this.setState((byte) 14);
                        }
                        // Reloaded from property 16 only after choosing 13 or 14.
                        this.waitTicks = this.getProperty(16, false); // cd
                    }
                }
                break;
            case 20:
                if (this.sprite.getFinished()) {
                    this.setProperty(true, true, 0,
                            ActionTable.getActiveMagic(59)[1]);
                    this.setState((byte) 5);
                }
                break;
            case 14:
                this.magicIndex = 0x39;
                this.setAction((byte) 2, (byte) 0);
                this.setState((byte) 0);
                break;
            case 17:
                this.setState((byte) 0);
                break;
            case 18:
                this.setState((byte) 17);
                break;
        }
    }

    protected void drawSelf(Graphics g) {
    }

    /**
     * Entry actions run only through this method, so changing state any other way skips them.
     */
    public final void setState(byte newState) {
        this.lastState = this.state;
        this.state = newState;

        switch (newState) {
            case 15:
                break;
            case 5:
                break;
            case 16:
                break;
            case 7:
                break;
            case 2:
                this.setAction((byte) 8, (byte) 0);
                break;
            case 0:
                this.setAction((byte) 2, (byte) 0);
                break;
            case 13:
                this.attackCount++;
                this.setActionParams(14, 1, 2, 0);
                break;
            case 14:
                this.attackCount++;
                this.setActionParams(11, 1, 2, 0);
                break;
            case 20:
                this.setActionParams(9, 1, 2, 0);
                break;
        }
    }
}
