/*
 * Drives an enemy that chases the player and strikes in one of four directions, all inside
 * updateSelf, which runs once per update. When the player's point falls inside a 384-square box
 * centred on the enemy, it attacks if Display.hitTest succeeds and the cooldown is spent.
 * Otherwise it moves, either by a two-stage turn-then-reposition cycle when status.moveMode is 0,
 * or by stepping along a route from WindowPathFinder. Outside that box it either hands the update
 * to wander or runs the same two-stage cycle. attackCooldown, pauseTimer and moveStage carry state
 * between updates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * handleInput and drawSelf are empty, so updateSelf is the only behaviour this class adds to
 * Actor.
 */
public final class PathEnemy extends Actor {

    /**
     * 공격 쿨다운
     */
    private int attackCooldown = 0;

    /**
     * 이동 일시정지 타이머
     */
    private int pauseTimer = 0;

    /**
     * 이동 단계 (0=방향설정, 1=이동중)
     */
    private int moveStage = 0;

    /**
     * 생성자
     * @param type 속성 플래그
     * @param id 추가 데이터
     */
    public PathEnemy(short type, int id) {
        super(type, id);
    }

    /**
     * 초기화
     */
    public final void init() {
        // Only subKind is set here, with no setState call; updateSelf never reads state, so none
        // is needed.
        this.subKind = 105;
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
        // Any exception thrown during the update is caught and dropped, so that update simply ends
        // with whatever moves were already made.
        try {
            // ---- 플레이어 사망/투명 시 대기 ----
            if (Battle.player.isDead() || Battle.player.hidden) {
                // While the player is dead or hidden the enemy freezes, and its cooldown and pause
                // timers do not advance either.
                return;
            }

            // ---- 로딩 중 스킵 ----
            if (GameMenu.combatEnabled == 0) {
                return;
            }

            if (!this.isReady()) {
                return;
            }

            // The cooldown ticks down once per ready update, both inside and outside the detection
            // box.
            if (this.attackCooldown > 0) {
                this.attackCooldown--;
            }

            // The box's corner is 192 left of and above the enemy, so it is centred on it. For
            // example, an enemy at (300,300) covers 108 to 492 on each axis.
            if (Display.intersects(this.sprite.x - 192, this.sprite.y - 192, 384, 384, Battle.player.sprite.x,
                    Battle.player.sprite.y, 0, 0)) {
                // With the player in range but the cooldown still running, the enemy stands still
                // until the cooldown is spent.
                if (this.attackCooldown > 0) {
                    return;
                }

                // ---- 타일 좌표 (맵 범위로 제한) ----
                int selfTileX = this.sprite.x / 24;
                int selfTileY = this.sprite.y / 24;
                int playerTileX = Battle.player.sprite.x / 24;
                int playerTileY = Battle.player.sprite.y / 24;
                // Pixels become tiles by dividing by 24, and each index is clamped to the last
                // column or row. For example, x 500 on a 20-wide map gives tile 20, which is
                // clamped to 19. These tiles feed only the path search below.
                if (playerTileX >= TileLayer.getMapWidth()) {
                    playerTileX = TileLayer.getMapWidth() - 1;
                }
                if (playerTileY >= TileLayer.getMapHeight()) {
                    playerTileY = TileLayer.getMapHeight() - 1;
                }
                if (selfTileX >= TileLayer.getMapWidth()) {
                    selfTileX = TileLayer.getMapWidth() - 1;
                }
                if (selfTileY >= TileLayer.getMapHeight()) {
                    selfTileY = TileLayer.getMapHeight() - 1;
                }

                // ---- 시야 안이면 플레이어 방향으로 공격 ----
                if (Display.hitTest(Battle.player.sprite, 5, true, this.sprite, 3, true)
                        && this.attackCooldown <= 0 && GameMenu.combatEnabled == 1) {
                    // This is reached only with line of sight, a spent cooldown and combatEnabled
                    // exactly 1. Otherwise the enemy moves instead.
                    int selfX = this.sprite.x;
                    int selfY = this.sprite.y;
                    int playerX = Battle.player.sprite.x;
                    int playerY = Battle.player.sprite.y;
                    // The larger gap between the two axes wins, and ties go to the vertical axis.
                    // For example, an enemy at (100,50) and a player at (40,60) give dx 60 and dy
                    // -10, so the horizontal axis wins, and an enemy to the right yields 3 (left).
                    int dx = Math.abs(selfX) - Math.abs(playerX);
                    int dy = Math.abs(selfY) - Math.abs(playerY);
                    int dir; // 0=up,1=right,2=down,3=left
                    if (Math.abs(dx) > Math.abs(dy)) {
                        dir = selfX > playerX ? 3 : 1;
                    } else {
                        dir = selfY > playerY ? 0 : 2;
                    }
                    // Attack actions are 12 for up, 13 for sideways and 14 for down. Left reuses
                    // 13 with its last argument set to 1.
                    switch (dir) {
                        case 0:
                            this.setActionParams(12, 1, 0, 0);
                            break;
                        case 1:
                            this.setActionParams(13, 1, 1, 0);
                            break;
                        case 2:
                            this.setActionParams(14, 1, 2, 0);
                            break;
                        case 3:
                            this.setActionParams(13, 1, 1, 1);
                            break;
                        default:
                            break;
                    }
                    // The cooldown resets from property 16 each time an attack starts.
                    this.attackCooldown = this.getProperty(16, false);
                    return;
                }

                // A moveMode of 0 uses the two-stage approach; any other value follows the path
                // search.
                if (this.status.moveMode == 0) {
                    // ---- 이동 딜레이 처리 ----
                    if (--this.pauseTimer >= 0) {
                        // Because of the pre-decrement, a pauseTimer of 5 makes the enemy wait
                        // five updates (4, 3, 2, 1, 0) and act on the sixth at -1. The timer keeps
                        // going negative until it is reset.
                        return;
                    }
                    if (this.moveStage == 0) {
                        // Stage 0 only turns the enemy toward the player with a walk action. The
                        // actual repositioning waits for stage 1 on a later update.
                        this.moveStage = 1;
                        int selfX = this.sprite.x;
                        int selfY = this.sprite.y;
                        int playerX = Battle.player.sprite.x;
                        int playerY = Battle.player.sprite.y;
                        int dx = Math.abs(selfX) - Math.abs(playerX);
                        int dy = Math.abs(selfY) - Math.abs(playerY);
                        int dir; // 0=up,1=right,2=down,3=left
                        if (Math.abs(dx) > Math.abs(dy)) {
                            dir = selfX > playerX ? 3 : 1;
                        } else {
                            dir = selfY > playerY ? 0 : 2;
                        }
                        // Walk actions 3, 4 and 5 mirror the attack actions for up, sideways and
                        // down, and left is flipped.
                        switch (dir) {
                            case 0:
                                this.setActionParams(3, 1, 0, 0);
                                return;
                            case 1:
                                this.setActionParams(4, 1, 1, 0);
                                return;
                            case 2:
                                this.setActionParams(5, 1, 2, 0);
                                return;
                            case 3:
                                this.setActionParams(4, 1, 1, 1);
                                break;
                            default:
                                break;
                        }
                    } else {
                        // Stage 1 completes only once isReady holds. It then restarts the cycle
                        // with a fresh pause and moves the enemy beside the player via placeNear,
                        // passing true here.
                        if (this.moveStage != 1 || !this.isReady()) {
                            return;
                        }
                        this.moveStage = 0;
                        this.pauseTimer = 5;
                        Actor.placeNear(this, Battle.player, true);
                    }
                } else {
                    // ---- 경로 탐색으로 다음 이동 방향 결정 ----
                    WindowPathFinder.findPath((short) TileLayer.getMapWidth(), (short) TileLayer.getMapHeight(),
                            TileLayer.getTileFlags(), 8, 8, (short) playerTileX, (short) playerTileY,
                            (short) selfTileX, (short) selfTileY);
                    // findPath is given the player's tile first and the enemy's tile last. Element
                    // 4 of the node at targetX,targetY is read as the step to take: 1 up, 2 down,
                    // 3 left, 4 right. Each update moves the enemy by status.speed in that
                    // direction.
                    switch (WindowPathFinder.nodes[WindowPathFinder.targetY][WindowPathFinder.targetX][4]) {
                        case 1: {
                            // setAction is called only when the action or flip changes. The
                            // status.speed move happens on every update.
                            if (this.action != 3) {
                                this.setAction((byte) 3, (byte) 0);
                            }
                            this.setY(-this.status.speed, true);
                            break;
                        }
                        case 2: {
                            if (this.action != 5) {
                                this.setAction((byte) 5, (byte) 0);
                            }
                            this.setY(this.status.speed, true);
                            break;
                        }
                        case 3: {
                            // Facing is checked as well as the action, because action 4 serves
                            // both directions; facing 1 is left and 0 is right.
                            if (this.action == 4) {
                                if (this.facing != 1) {
                                    this.setAction((byte) 4, (byte) 1);
                                }
                            } else {
                                this.setAction((byte) 4, (byte) 1);
                            }
                            this.setX(-this.status.speed, true);
                            break;
                        }
                        case 4: {
                            if (this.action == 4) {
                                if (this.facing != 0) {
                                    this.setAction((byte) 4, (byte) 0);
                                }
                            } else {
                                this.setAction((byte) 4, (byte) 0);
                            }
                            this.setX(this.status.speed, true);
                            break;
                        }
                        default: {
                            // Any other code falls back to moving straight toward the player's
                            // row, and when the two are level the enemy moves up.
                            if (this.sprite.y < Battle.player.sprite.y) {
                                if (this.action != 5) {
                                    this.setAction((byte) 5, (byte) 0);
                                }
                                this.setY(this.status.speed, true);
                                break;
                            }
                            if (this.action != 3) {
                                this.setAction((byte) 3, (byte) 0);
                            }
                            this.setY(-this.status.speed, true);
                            break;
                        }
                    }
                }
            } else {
                // ---- 감지 범위 밖 ----
                if (this.status.moveMode != 0) {
                    // Outside the detection range, an enemy with a nonzero status.moveMode hands the
                    // whole update to wander().
                    wander(this);
                    // wander replaces all other logic here, so pauseTimer and moveStage are left
                    // untouched.
                    return;
                }
                // This is the same pause and two-stage cycle as inside the box, but placeNear is
                // passed false at its end.
                if (--this.pauseTimer >= 0) {
                    return;
                }
                if (this.moveStage == 0) {
                    this.moveStage = 1;
                    int selfX = this.sprite.x;
                    int selfY = this.sprite.y;
                    int playerX = Battle.player.sprite.x;
                    int playerY = Battle.player.sprite.y;
                    int dx = Math.abs(selfX) - Math.abs(playerX);
                    int dy = Math.abs(selfY) - Math.abs(playerY);
                    int dir; // 0=up,1=right,2=down,3=left
                    if (Math.abs(dx) > Math.abs(dy)) {
                        dir = selfX > playerX ? 3 : 1;
                    } else {
                        dir = selfY > playerY ? 0 : 2;
                    }
                    switch (dir) {
                        case 0:
                            this.setActionParams(3, 1, 0, 0);
                            return;
                        case 1:
                            this.setActionParams(4, 1, 1, 0);
                            return;
                        case 2:
                            this.setActionParams(5, 1, 2, 0);
                            return;
                        default:
                            // Left is the default branch here, and dir can only be 3 when it is
                            // reached.
                            this.setActionParams(4, 1, 1, 1);
                            break;
                    }
                } else {
                    if (this.moveStage != 1 || !this.isReady()) {
                        return;
                    }
                    this.moveStage = 0;
                    this.pauseTimer = 5;
                    Actor.placeNear(this, Battle.player, false);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 렌더링
     * @param g 그래픽 컨텍스트
     */
    protected final void drawSelf(Graphics g) {
    }
}
