/*
 * Runs a ranged enemy as a state machine that advances one step per ready update, with setState
 * picking the animation for each state it enters. From state 0x05 it fires either a normal attack
 * (0x0D, then 0x10, back to 0x00) or, on a high roll or after five normal attacks, a star attack
 * (0x0E, then the shaking 0x12 phase, then 0x11, back to 0x00). hitCount is shared between
 * updateSelf and setState. RotatingStar's static fields carry the target point and magic id to the
 * star effect.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RangedEnemy extends Actor {

    private int attackCooldown = 0;
    private int pauseTimer = 0;
    /**
     * setState adds one on each entry to 0x0D, and the forced star attack clears it.
     */
    private byte hitCount;
    /**
     * This is always set in 0x0E before 0x12 begins, so 15 is only a starting value.
     */
    private short recoverTimer = 15;

    public RangedEnemy(short type, int id) {
        super(type, id);
    }

    public final void init() {
        this.subKind = 110;
        // Starting in 0x0F makes the first ready update move to 0x00 and the next to 0x05.
        this.setState((byte) 0x0F);
    }

    public final void handleInput() {
    }

    protected final void updateSelf() {
        if (GameMenu.combatEnabled == 0) {
            return; // 로딩 중 스킵
        }

        // While the player is dead, each update returns the enemy to 0x00 before anything else, so
        // no timers advance.
        if (Battle.player.isDead()) {
            this.setState((byte) 0x00);
            return;
        }

        super.getProperty(0, false);
        if (!this.isReady()) {
            return;
        }

        // 쿨다운 감소
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }

        // 속성 0이 바닥나면 7번 상태로
        if (super.getProperty(0, true) <= 0) {
            // The switch below still runs in this same update, so 0x07 takes effect at once.
            this.setState((byte) 0x07);
        }

        switch (this.state) {
            case 0x00: {
                this.setState((byte) 0x05);
                return;
            }

            case 0x02: {
                return;
            }

            case 0x05: {
                // 플레이어 감지 + 공격 판정

                int detectX = this.sprite.x - 192;
                int detectY = this.sprite.y - 192;
                int playerX = Battle.player.sprite.x;
                int playerY = Battle.player.sprite.y;

                int roll = Display.randomInt(100);

                if (this.attackCooldown <= 0) {
                    // 5회 공격 후 강제로 14번 상태
                    if (this.hitCount >= 5) {
                        RotatingStar.magicId = 58;
                        this.setState((byte) 0x0E);
                        this.hitCount = 0;
                        break;
                    }

                    if (Display.intersects(detectX, detectY, 384, 384, playerX, playerY, 0, 0)) {
                        // Only a roll above 90 picks the star attack; every lower roll picks the
                        // normal attack.
                        if (roll > 90) {
                            RotatingStar.magicId = 58;
                            this.setState((byte) 0x0E);
                        } else {
                            this.setState((byte) 0x0D);
                        }
                        this.attackCooldown = this.getProperty(16, false);
                    }
                }
                return;
            }

            case 0x06:
                return;

            case 0x07:
                if (RotatingStar.instance != null)
                    RotatingStar.instance.active = false;
                return;

            case 0x0D:
                // pauseTimer is never raised above 0 in this class, so after its first check this
                // waits only on the finished animation.
                if (this.pauseTimer-- < 0 && this.sprite.getFinished()) {
                    this.setAction((byte) 0x02, (byte) 0x00);
                    this.setState((byte) 0x10);
                }
                return;

            case 0x0E: {
                if (this.pauseTimer-- < 0 && this.sprite.getFinished()) {
                    this.setAction((byte) 0x02, (byte) 0x00);
                    // 플레이어 위치를 이펙트 좌표로 기록
                    RotatingStar.targetX = Battle.player.sprite.x;
                    RotatingStar.targetY = Battle.player.sprite.y;
                    if (RotatingStar.instance == null) {
                        RotatingStar.instance = new RotatingStar();
                        RotatingStar.instance.active = true;
                    }
                    // This class only ever sets magicIndex to 58. Once a 0x12 phase has ended, the
                    // timer is always 4.
                    if (this.magicIndex == 55) {
                        this.recoverTimer = 15;
                    } else {
                        this.recoverTimer = 4;
                    }
                    this.setState((byte) 0x12);
                }
                return;
            }

            case 0x0F:
                this.setState((byte) 0x00);
                return;

            case 0x10: {
                this.setState((byte) 0x00);
                return;
            }

            case 0x11: {
                this.setState((byte) 0x00);
                return;
            }

            case 0x12: {
                ScreenEffects.startShake((short) 0x08);
                // Because of the post-decrement, a timer of 4 ends on the sixth update (checks at
                // 4, 3, 2, 1 and 0 fail, and -1 passes). A timer of 15 ends on the seventeenth,
                // and the shake restarts on each of those updates.
                if (this.recoverTimer-- < 0) {
                    RotatingStar.instance = null;
                    this.magicIndex = 58;
                    RotatingStar.magicId = (short) this.magicIndex;
                    this.setState((byte) 0x11);
                }
                break;
            }

            default:
                break;
        }
    }

    protected final void drawSelf(Graphics g) {
    }

    public final void setState(byte newState) {
        this.lastState = this.state;
        this.state = newState;
        switch (newState) {
            case 0x00: {
                this.setAction((byte) 0x02, (byte) 0x00);
                return;
            }
            case 0x05: {
                return;
            }
            case 0x06:
                return;
            case 0x07:
                return;
            case 0x0D:
                this.hitCount++;
                // Both attacks set their action with the same remaining parameters; only this one
                // counts toward hitCount.
                this.setActionParams(0x0E, 0x01, 0x02, 0x00);
                return;
            case 0x0E:
                this.setActionParams(0x0B, 0x01, 0x02, 0x00);
                return;
            case 0x02: {
                this.setAction((byte) 0x08, (byte) 0x00);
                break;
            }
            case 0x0F:
                return;
            case 0x10:
                return;
            case 0x11:
                return;
            default:
                break;
        }
    }
}
