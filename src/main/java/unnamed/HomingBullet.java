/*
 * Moves a monster projectile in a straight line toward where its target stood at launch, and
 * reports when it overlaps the target's hitbox. The step per frame is worked out on the first
 * update that finds no hit and is never recalculated afterward, so the bullet does not follow a
 * target that moves. update returns true on a hit, and isExpired keeps its own lifetime count on
 * each of its calls. The digit parsed from the source actor's name picks the bullet animation and
 * becomes type, which getType returns.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 怪物子弹：首次成功更新时按速度算出朝目标的每帧位移，之后直线飞行。
 */
public final class HomingBullet {
    private AniPlayer animation;
    private Actor target;
    private int posX;
    private int posY;
    private int speed;
    public static int defaultSpeed = 12;
    private int damage;
    /**
     * Stays false until the per-frame step is computed, and after that update only adds stepX and
     * stepY.
     */
    private boolean launched = false;
    private int stepX = 0;
    private int stepY = 0;
    private int lifeTicks = 0;
    private ParticleEffect halo = null;
    private int color;

    private byte type = 0;

    public final byte getType() {
        return type;
    }

    /** 构造子弹：动画编号取自发射者名字，光效色编号 1 用蓝、其他用紫。 */
    public HomingBullet(Actor source, Actor target, int startX, int startY, int speed, int damage) {
        String animName = source.name;
        // Takes the single character fifth from the end of the name. For a name "abcde2wxyz" this
        // is substring(5, 6), which is "2". A name shorter than five characters or a non-digit
        // there throws from substring or parseInt.
        int animIndex = Integer.parseInt(animName.substring(animName.length() - 5, animName.length() - 4));
        animation = AniPlayer.create(new StringBuffer().append("mon-bullet_").append(animIndex).append(".ani").toString(), (byte) 0);
        this.type = (byte) animIndex;
        this.target = target;
        this.posX = startX;
        this.posY = startY;
        this.speed = speed;
        this.damage = damage;

        if (halo == null) {
            // The halo colour is 0xa0e9 for animation index 1 and 0xff00ff for every other index.
            color = 0xff00ff;
            if (animIndex == 1) {
                color = 0xa0e9;
            }
            halo = new ParticleEffect((byte) 1, 0xfffff1, color);
        }

    }

    /** 绘制：先粒子再动画，坐标叠加 Layer 偏移。 */
    public final void draw(Graphics g) {
        if (halo != null) {
            halo.render(g);
        }
        // Position is kept in map coordinates. Layer.offsetX/offsetY are added only when drawing
        // and emitting particles, not when testing for collision.
        animation.draw(g, posX + Layer.offsetX, posY + Layer.offsetY);
    }

    /** 每帧更新：动画与粒子，与目标碰撞时返回 true；否则按方向移动。 */
    public final boolean update() {
        animation.advance();
        if (halo != null) {
            halo.update();
            halo.emit(posX + Layer.offsetX, posY + Layer.offsetY - 10, -1, 2);
        }
        // The hitbox is frame record 3 of the target's current sprite frame, {x, y, width, height}
        // relative to the sprite position.
        short[] hitbox = target.sprite.findFrameRecordByKey(3);
        // The bullet is treated as a 20 by 20 box centred on posX, posY.
        if (Display.intersects(
                posX - 10, posY - 10, 20, 20,
                hitbox[0] + target.sprite.x, hitbox[1] + target.sprite.y,
                hitbox[2], hitbox[3])) {
            return true;
        }
        if (launched) {
            posX += stepX;
            posY += stepY;
            return false;
        }
        // Any exception leaves launched false, so the aim is tried again on the next update. For
        // example, speed 0 throws on division and the bullet then never moves.
        try {
            int sx = posX;
            int sy = posY;
            int tx = target.sprite.x;
            int ty = target.sprite.y;
            int dx = sx - tx;
            int dy = sy - ty;
            dx = Math.abs(dx);
            dy = Math.abs(dy);
            int distSq = dx * dx + dy * dy;
            // A squared distance that overflows int turns negative, and it is clamped to 0 so the
            // square root gets valid input.
            distSq = distSq < 0 ? 0 : distSq;
            int totalDist = FixedMath.toIntRounded(FixedMath.sqrt(FixedMath.toFixed(distSq)));
            // Example: totalDist 50 and speed 12 give frames 4, so dx 30 and dy 40 give steps 7
            // and 10. If totalDist is below speed, frames is 1 and the bullet reaches the target
            // point in one step.
            int frames = Math.max(1, totalDist / speed);
            int vx = dx / frames;
            int vy = dy / frames;
            // The steps are computed from absolute distances and then signed toward the target,
            // and integer division can leave them short. In the 30/40 example, four steps of 7
            // cover 28 pixels, not 30.
            vx = sx > tx ? -vx : vx;
            vy = sy > ty ? -vy : vy;
            stepX = vx;
            stepY = vy;
            posX += stepX;
            posY += stepY;
            launched = true;
        } catch (Exception e) {
        }
        return false;
    }

    /** 是否超时消失，lifeTicks 约 28 帧后返回 true。 */
    public final boolean isExpired() {
        // Post-increment: the first 29 calls return false with lifeTicks 0 to 28, and the 30th
        // call returns true.
        return lifeTicks++ > 28;
    }
    public final int getDamage() {
        return damage;
    }
    public final Actor getTarget() {
        return target;
    }

    /** 按 bulletType 取爆炸动画名；bulletType 3 时设置主角的 effectPlaying 标记。 */
    public static String getAnimationName(byte bulletType) {
        switch (bulletType) {
            case 1:
                return "mon-shuiqiubaozha_1.ani";
            case 2:
                return "mon-shuiqiubaozha_1.ani";
            case 3:
                // Type 3 has a side effect on the player besides choosing the animation, and the
                // player is checked for null first. Types 1 and 2 share the same animation.
                if (Battle.player != null) {
                    Battle.player.effectPlaying = true;
                }
                return "boss-deity-tx-3.ani";
            case 4:
                return "boss-sms-texiao-2-02 .ani";
            default:
                return "boss-deity-tx-3.ani";
        }
    }
}
