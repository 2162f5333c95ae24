package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MeleeEnemy extends Actor {

    /**
     * 공격 쿨다운
     */
    private int attackCooldown = 0;

    /**
     * 이동 일시정지 타이머
     */
    private int pauseTimer = 0;

    /**
     * 상태 지속 타이머
     */
    private short stateTimer = 15;

    /**
     * 생성자
     * @param type 속성 플래그
     * @param id 추가 데이터
     */
    public MeleeEnemy(short type, int id) {
        super(type, id);
    }

    /**
     * 초기화
     */
    public final void init() {
        this.subKind = 108;
        // Starts in state 0x0F, which the first ready update turns into 0x00.
        this.setState((byte)0x0F);
    }

    /**
     * 리셋
     */
    public final void handleInput() {
    }

    /**
     * AI 업데이트
     */
    protected final void updateSelf() {
        // ---- 이벤트/메시지 창 진행 중이면 대기 ----
        if (EventManager.hasRunningEvent()) return;
        if (EventManager.INSTANCE.messageBox.focus) return;

        // ---- 로딩 중 스킵 ----
        if (GameMenu.combatEnabled == 0) return;

        // ---- 플레이어 사망 시 대기 ----
        if (Battle.player.isDead()) {
            this.setState((byte)0x00);
            return;
        }

        super.getProperty(0, false);
        if (!this.isReady()) return;

        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }

        // ---- 속성 0이 바닥나면 7번 상태로 ----
        if (super.getProperty(0, true) <= 0) {
            // This is set before the switch, so the 0x07 case runs in this same update.
            this.setState((byte)0x07);
        }

        switch (this.state) {
            // ---- 시작 상태 ----
            case 0x00: {
                // Rolls above 50 go to the approach state 0x0C. The rest wait in 0x05 for the
                // player to come into range.
                if (Display.randomInt(100) > 50) {
                    this.setState((byte)0x0C);
                    break;
                }
                this.setState((byte)0x05);
                return;
            }

            case 0x02: {
                if (Display.randomInt(100) > 20) {
                    this.setState((byte)0x0C);
                }
                return;
            }

            // ---- 감지 범위 안이면 공격 ----
            case 0x05: {
                // The detection box is 288 by 288, centred on this actor with 144 on each side.
                // The player is tested as a point.
                int detectX = this.sprite.x - 144;
                int detectY = this.sprite.y - 144;
                int playerX = Battle.player.sprite.x;
                int playerY = Battle.player.sprite.y;
                int roll = Display.randomInt(100);
                int cooldown = this.attackCooldown;

                if (Display.intersects(detectX, detectY, 288, 288, playerX, playerY, 0, 0)) {
                    // If the player is in range but the cooldown is still running, the enemy stays
                    // in 0x05 and checks again next update.
                    if (cooldown <= 0) {
                        if (roll > 50) {
                            // magicId 55 goes with state 0x0D and 56 with 0x0E.
                            RotatingStar.magicId = 55;
                            this.setState((byte)0x0D);
                        } else {
                            RotatingStar.magicId = 56;
                            this.setState((byte)0x0E);
                        }
                        // The cooldown reloads from property 16 and counts down by one on each
                        // ready update.
                        this.attackCooldown = this.getProperty(16, false);
                        break;
                    }
                } else {
                    this.setState((byte)0x0C);
                }
                return;
            }

            case 0x06: {
                return;
            }

            case 0x07: {
                if (RotatingStar.instance != null)
                    RotatingStar.instance.active = false;
                return;
            }

            // ---- 플레이어 근처로 이동 ----
            case 0x0C: {
                // This uses post-decrement. After pauseTimer is set to 5, the seventh check (value
                // -1) passes, and the animation must also be finished.
                if (this.pauseTimer-- < 0 && this.sprite.getFinished()) {
                    Actor.placeNear(this, Battle.player, false);
                    // This is re-armed so 0x13 waits the same seven updates before returning to
                    // 0x00.
                    this.pauseTimer = 5;
                    this.setState((byte)0x13);
                }
                return;
            }

            case 0x0D: {
                if (this.pauseTimer-- < 0 && this.sprite.getFinished()) {
                    this.setAction((byte)0x02, (byte)0x00);
                    this.aimStarAtPlayer();
                    this.setState((byte)0x12);
                }
                return;
            }

            case 0x0E: {
                if (this.pauseTimer-- < 0 && this.sprite.getFinished()) {
                    this.setAction((byte)0x02, (byte)0x00);
                    this.aimStarAtPlayer();
                    this.setState((byte)0x12);
                }
                return;
            }

            case 0x0F: {
                this.setState((byte)0x00);
                return;
            }

            case 0x10: {
                this.setState((byte)0x00);
                return;
            }

            case 0x11: {
                this.setState((byte)0x00);
                return;
            }

            // ---- 화면 흔들림 ----
            case 0x12: {
                ScreenEffects.startShake((short)0x08);

                // ---- 지속 타이머 확인 ----
                if (this.stateTimer-- < 0) {
                    RotatingStar.instance = null;
                    // lastState is the attack state that led into 0x12 (0x0D or 0x0E), as
                    // recorded by setState.
                    if (this.lastState == 0x0D) {
                        // aimStarAtPlayer reads the magicIndex set here on the next attack. Ending
                        // after 0x0D gives the next shake phase 15 updates; otherwise it gets 4.
                        this.magicIndex = 55;
                        RotatingStar.magicId = (short)this.magicIndex;
                        this.setState((byte)0x10);
                        return;
                    }
                    this.magicIndex = 56;
                    RotatingStar.magicId = (short)this.magicIndex;
                    this.setState((byte)0x11);
                }
                break;
            }

            case 0x13: {
                if (this.pauseTimer-- < 0 && this.sprite.getFinished()) {
                    this.pauseTimer = 5;
                    this.setState((byte)0x00);
                }
                return;
            }

            default:
                break;
        }
    }

    /**
     * 렌더링
     * @param g 그래픽 컨텍스트
     */
    protected final void drawSelf(Graphics g) {
    }

    /**
     * 플레이어 위치를 이펙트 좌표로 기록하고 지속 시간 설정
     */
    private void aimStarAtPlayer() {
        // The player position goes into the RotatingStar statics. An existing instance is reused
        // and its active flag is left as it is.
        RotatingStar.targetX = Battle.player.sprite.x;
        RotatingStar.targetY = Battle.player.sprite.y;
        if (RotatingStar.instance == null) {
            RotatingStar.instance = new RotatingStar();
            RotatingStar.instance.active = true;
        }

        // magicIndex still holds the value from the previous 0x12 ending, not from the attack just
        // chosen.
        if (this.magicIndex == 55) {
            this.stateTimer = 15;
            return;
        }
        this.stateTimer = 4;
    }

    /**
     * 상태 전환
     * @param b 새 상태 코드
     */
    public final void setState(byte newState) {
        // This must come first, because case 0x12 reads lastState to pick the follow-up
        // state.
        this.lastState = this.state;
        this.state = newState;
        switch (newState) {
            case 0x00: {
                this.setAction((byte)0x02, (byte)0x00);
                return;
            }
            case 0x02: {
                this.setAction((byte)0x08, (byte)0x00);
                break;
            }
            case 0x05: {
                return;
            }
            case 0x06: {
                return;
            }
            case 0x07: {
                return;
            }
            case 0x0C:
                this.setAction((byte)0x05, (byte)0x00);
                return;

            case 0x0D:
                this.setAction((byte)0x0E, (byte)0x00);
                return;

            case 0x0E:
                this.setAction((byte)0x0B, (byte)0x00);
                return;

            case 0x0F: {
                return;
            }
            case 0x10: {
                // States 0x10 and 0x11 both drop the shared RotatingStar instance.
                RotatingStar.instance = null;
                return;
            }
            case 0x11: {
                RotatingStar.instance = null;
                return;
            }
            case 0x13:
                this.setAction((byte)0x04, (byte)0x00);
                return;

            default:
                break;
        }
    }
}
