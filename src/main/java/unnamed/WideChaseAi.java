/*
 * Drives an enemy actor that attacks whenever the player is inside a 288-pixel square centered on
 * it and its cooldown has run out. The square reaches six 24-pixel tiles each way, and the attack
 * needs no overlap test and uses no path search. Outside the square it runs a turn-then-placeNear
 * cycle when moveMode is 0 and wanders otherwise. The cooldown, delay and phase fields keep this
 * state between updates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WideChaseAi extends Actor {

	private int     cooldown = 0;
	private int     delay    = 0;
	private int     phase    = 0;

	public WideChaseAi(short type, int id) {
		super(type, id);
	}

	public final void init() {
	}

	public final void handleInput() {
	}

	protected final void updateSelf() {
		// Does nothing while combatEnabled is 0.
		if (GameMenu.combatEnabled == 0) return;
        if (Battle.player.isDead()) return;
        if (!this.isReady()) return;
        // Lowered on every update that passes the guards, in range or not, so each attack is
        // followed by at least property-16 updates without one.
        if (cooldown > 0) cooldown--;

		int dir = 0;
        if (Display.intersects(this.sprite.x - 6 * 24, this.sprite.y - 6 * 24, 12 * 24, 12 * 24, Battle.player.sprite.x, Battle.player.sprite.y, 0, 0))
        {
            if (cooldown > 0) return;
            if (GameMenu.combatEnabled == 0) return;
            // direction of the player: 0 up, 1 right, 2 down, 3 left
            dir = (Math.abs(Math.abs(this.sprite.x) - Math.abs(Battle.player.sprite.x)) > Math.abs(Math.abs(this.sprite.y) - Math.abs(Battle.player.sprite.y))) ? (this.sprite.x > Battle.player.sprite.x) ? 3 : 1
								     : (this.sprite.y > Battle.player.sprite.y) ? 0 : 2;
			// Plain left, up-left and down-left all use (13,1,1,1). Up-right uses 12 and
			// down-right 14, so the choice depends on both the main direction and the player's
			// side.
			switch (dir) {
			    case 0:
			    	if (this.sprite.x > Battle.player.sprite.x) {
			    		this.setActionParams(13, 1, 1, 1);
			    	} else {
			    		this.setActionParams(12, 1, 0, 0);
			    	}
			    	break;
			    case 1:
			    	this.setActionParams(13, 1, 1, 0);
			    	break;
			    case 2:
			    	if (this.sprite.x > Battle.player.sprite.x) {
					    this.setActionParams(13, 1, 1, 1);
 			    	} else {
					    this.setActionParams(14, 1, 2, 0);
			    	}
				    break;
				default:
					this.setActionParams(13, 1, 1, 1);
			 		break;
			 }
			// The cooldown is reloaded after every attack, and the update ends without moving.
			cooldown = this.getProperty(16, false);
            return;
        }
        if (status.moveMode == 0)
        {
            // Setting delay to 5 makes the next five updates return here before the phase logic
            // runs again.
            if (--delay >= 0) {
                return;
            }
            if (phase == 0)
            {
                dir = (Math.abs(Math.abs(this.sprite.x) - Math.abs(Battle.player.sprite.x)) > Math.abs(Math.abs(this.sprite.y) - Math.abs(Battle.player.sprite.y))) ? (this.sprite.x > Battle.player.sprite.x) ? 3 : 1
                                 : (this.sprite.y > Battle.player.sprite.y) ? 0 : 2;
				phase = 1;
                switch (dir)
                {
                    case 0:
                        this.setActionParams(3, 1, 0, 0);
                        break;
                    case 1:
                        this.setActionParams(4, 1, 1, 0);
                        break;
                    case 2:
                        this.setActionParams(5, 1, 2, 0);
                        break;
                    default:
                        this.setActionParams(4, 1, 1, 1);
                }
            }
            else if (phase == 1)
            {
                if (!this.isReady()) return;
                phase = 0;
                delay = 5;
				// Phase stays 1 until isReady is true, and only then does the actor reposition
				// next to the player and restart the wait.
				Actor.placeNear(this, Battle.player, false);
            }
        } else {
            this.wander(this);
        }
    }

    protected final void drawSelf(Graphics g) {
	}
}
