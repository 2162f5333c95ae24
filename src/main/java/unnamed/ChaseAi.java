/*
 * Drives a chasing enemy actor once per update. After guard checks, it looks for the player inside
 * a 240-pixel square centered on itself and then attacks, turns and repositions, or steps along a
 * grid path. Outside that square it wanders or runs the same turn-and-reposition cycle. Pixel
 * positions are divided by 24 to get the tile coordinates the path search uses on TileLayer's map.
 * The fields cooldown, delay and phase carry state between updates: cooldown spaces attacks, and
 * delay with phase spread the turn-then-placeNear cycle over several updates. Any exception thrown
 * during an update is caught and ends that update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChaseAi extends Actor {

    /**
     * Updates left before another attack is allowed; reloaded from property 16 after each attack
     * and lowered once per update that passes the guards.
     */
    private int cooldown = 0;
    /**
     * Updates to skip before the next cycle step; set to 5 after each placeNear, then counted down
     * below zero.
     */
    private int delay    = 0;
    /**
     * 0 means the next cycle step turns toward the player; 1 means it waits for isReady and then
     * calls placeNear.
     */
    private int phase    = 0;

    public ChaseAi(short type, int id) {
        super(type, id);
    }

    public final void init() {
    }

    public final void handleInput() {
    }

    protected final void updateSelf() {
        try {
            // Each guard ends the update early, so while any of them holds, cooldown, delay and
            // phase stay frozen.
            if (Battle.player.isDead()) return;
            if (Battle.player.hidden) return;
            if (EventManager.hasRunningEvent() || EventManager.INSTANCE.messageBox.focus || GameMenu.getMode() != 0) return;
            if (!isReady()) return;
            // Counting down here, before the range test, lets the cooldown expire even while the
            // player is out of range.
            if (cooldown > 0) cooldown--;

            int dir = 0;
            int selfTileX = 0, selfTileY = 0, playerTileX = 0, playerTileY = 0;
            // Tests the player's position as a point against a box reaching 120 pixels, five
            // 24-pixel tiles, to each side of the actor's position.
            if (Display.intersects(this.sprite.x - 5 * 24, this.sprite.y - 5 * 24, 10 * 24, 10 * 24, Battle.player.sprite.x, Battle.player.sprite.y, 0, 0))
            {
                // In range but still cooling down, the actor neither attacks nor moves this
                // update.
                if (cooldown > 0) return;
                selfTileX = this.sprite.x / 24;
                selfTileY = this.sprite.y / 24;
                playerTileX = Battle.player.sprite.x / 24;
                playerTileY = Battle.player.sprite.y / 24;
                // Clamps each tile coordinate to at most the last column or row of the map before
                // the coordinates go to the path search.
                if (playerTileX >= TileLayer.getMapWidth()) playerTileX = TileLayer.getMapWidth() - 1;
                if (playerTileY >= TileLayer.getMapHeight()) playerTileY = TileLayer.getMapHeight() - 1;
                if (selfTileX >= TileLayer.getMapWidth()) selfTileX = TileLayer.getMapWidth() - 1;
                if (selfTileY >= TileLayer.getMapHeight()) selfTileY = TileLayer.getMapHeight() - 1;

                // An attack needs hitTest with 3 for both sprites, an expired cooldown and combatEnabled
                // exactly 1.
                if (Display.hitTest(Battle.player.sprite, 3, true, this.sprite, 3, true) && (cooldown <= 0) && (GameMenu.combatEnabled == 1))
                {
                    // direction of the player: 0 up, 1 right, 2 down, 3 left
                    dir = (Math.abs(Math.abs(this.sprite.x) - Math.abs(Battle.player.sprite.x)) > Math.abs(Math.abs(this.sprite.y) - Math.abs(Battle.player.sprite.y))) ? (this.sprite.x > Battle.player.sprite.x) ? 3 : 1
											    : (this.sprite.y > Battle.player.sprite.y) ? 0 : 2;
					// The direction compares the horizontal gap with the vertical gap, and ties go
					// vertical. For example, an actor at (100, 50) and the player at (40, 60) give
					// 60 against 10, so horizontal, and 100 > 40 gives 3. Up and down use
					// (13,1,1,1) when the player is to the left and (14,1,2,0) otherwise.
					switch (dir) {
					    case 0:
					    	if (Battle.player.sprite.x < this.sprite.x) {
							    this.setActionParams(13, 1, 1, 1);
					    	} else {
							    this.setActionParams(14, 1, 2, 0);
					    	}
					    	break;
					    case 1:
							this.setActionParams(13, 1, 1, 0);
					    	break;
					    case 2:
					    	if (Battle.player.sprite.x < this.sprite.x) {
							    this.setActionParams(13, 1, 1, 1);
					    	} else {
							    this.setActionParams(14, 1, 2, 0);
					    	}
					    	break;
					    case 3:
							this.setActionParams(13, 1, 1, 1);
					    	break;
					}

					// An attack reloads the cooldown from property 16 and ends the update, so an
					// attack and a move never happen in the same update.
					cooldown = this.getProperty(16, false);
					return;
                }
                // With moveMode 0 the actor stays in place and runs the turn-then-placeNear cycle;
                // any other mode takes one path step toward the player.
                if (status.moveMode == 0)
                {
                    // Predecrement: after delay is set to 5, the next five updates return here
                    // (delay 4 down to 0), and the sixth reaches the phase logic with delay at -1.
                    if (--delay >= 0) return;
                    if (phase == 0)
                    {
                        phase = 1;
                        dir = (Math.abs(Math.abs(this.sprite.x) - Math.abs(Battle.player.sprite.x)) > Math.abs(Math.abs(this.sprite.y) - Math.abs(Battle.player.sprite.y))) ? (this.sprite.x > Battle.player.sprite.x) ? 3 : 1
                                     : (this.sprite.y > Battle.player.sprite.y) ? 0 : 2;
                        System.out.println("dir==" + dir);
                        // The turn uses the setups 3, 4 and 5, and splits up and down by the
                        // player's side as the attack does.
                        switch (dir)
                        {
                            case 0:
                                if (Battle.player.sprite.x < this.sprite.x) {
	                                this.setActionParams(4, 1, 1, 1);
                                } else {
	                                this.setActionParams(3, 1, 0, 0);
                                }
                                break;
                            case 1:
                                this.setActionParams(4, 1, 1, 0);
                                break;
                            case 2:
                                if (Battle.player.sprite.x < this.sprite.x) {
	                                this.setActionParams(4, 1, 1, 1);
                                } else {
	                                this.setActionParams(5, 1, 2, 0);
                                }
                                break;
                            case 3:
                                this.setActionParams(4, 1, 1, 1);
                                break;
                        }
                    } else if (phase == 1)
                    {
                        // Phase stays 1, and delay keeps falling, until isReady is true; only then
                        // does placeNear run with true and the five-update wait restart.
                        if (!this.isReady()) return;
                        phase = 0;
                        delay = 5;
                        Actor.placeNear(this, Battle.player, true);
                    }
				} else {
					// Searches over the map's tile flags, passing the player's tile before the
					// actor's; the step is read below from the nodes entry at targetY, targetX.
					WindowPathFinder.findPath((short)TileLayer.getMapWidth(), (short)TileLayer.getMapHeight(),
							 TileLayer.getTileFlags(), 5, 5,
							 (short)playerTileX, (short)playerTileY, (short)selfTileX, (short)selfTileY);
                    // Element 4 of that node is the step code: 1 moves up, 2 down, 3 left and 4
                    // right, each by status.speed. Any other value leaves the actor in place this
                    // update.
                    switch (WindowPathFinder.nodes[WindowPathFinder.targetY][WindowPathFinder.targetX][4])
                    {
                        case 1:
                            if (Battle.player.sprite.x < this.sprite.x)
                            {
                            	// The action is set only when it differs, so a step in an
                            	// unchanged direction keeps the current action running.
                            	if (this.action != 4) {
    	                            this.setAction((byte)4, (byte)1);
                            	}
                            }
                            else
                            {
                            	if (this.action != 3) {
    	                            this.setAction((byte)3, (byte)0);
                            	}
                            }
                            this.setY(-status.speed, true);
                            break;
                        case 3:
                            // Both sideways steps use action 4, with 1 for left and 0 for right.
                            // The action is reset when either the action or the facing does not
                            // match.
                            if (this.action == 4)
                            {
                                if (this.facing != 1) {
    	                            this.setAction((byte)4, (byte)1);
                                }
                            }
                            else {
	                            this.setAction((byte)4, (byte)1);
                            }
                            this.setX(-status.speed, true);
                            break;
                        case 4:
                            if (this.action == 4)
                            {
                                if (this.facing != 0) {
	                                this.setAction((byte)4, (byte)0);
                                }
                            }
                            else {
	                            this.setAction((byte)4, (byte)0);
                            }
                            this.setX(status.speed, true);
                            break;
                        case 2:
                            if (Battle.player.sprite.x < this.sprite.x)
                            {
                            	if (this.action != 4) {
    	                            this.setAction((byte)4, (byte)1);
                            	}
                            }
                            else
                            {
                            	if (this.action != 5) {
    	                            this.setAction((byte)5, (byte)0);
                            	}
                            }

                            // Case 2 comes last, so it needs no break.
                            this.setY(status.speed, true);
                    }

                }
                // Every in-range update ends here, so the code below runs only when the player is
                // outside the box.
                return;
            }
            // Out of range, a moving actor keeps acting through wander, and an idle one runs the turn
            // and placeNear cycle.
            if (status.moveMode != 0) {
	            this.wander(this);
            } else
            {
                if (--delay >= 0) return;
                if (phase == 0)
                {
                    phase = 1;
                    dir = (Math.abs(Math.abs(this.sprite.x) - Math.abs(Battle.player.sprite.x)) > Math.abs(Math.abs(this.sprite.y) - Math.abs(Battle.player.sprite.y))) ? (this.sprite.x > Battle.player.sprite.x) ? 3 : 1
                                 : (this.sprite.y > Battle.player.sprite.y) ? 0 : 2;
                    // Unlike the in-range turn, this one uses one fixed setup per direction and
                    // does not check which side the player is on.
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
                    // Passes false where the in-range cycle passes true.
                    Actor.placeNear(this, Battle.player, false);
                }
            }
		} catch (Exception e) {
		}
    }

    protected final void drawSelf(Graphics g) {
    }
}
