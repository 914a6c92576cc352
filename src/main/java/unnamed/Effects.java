/*
 * Holds up to 48 enemy bullets of 6 x 6 that Enemies.update fires at the ship. Each flies in a
 * straight line set at firing and can hit only the ship, passing each hit to Hero.hit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The enemies' bullets. hidden keeps them from being drawn, and from being fired, while a bomb
 * goes off.
 */
public final class Effects {
    public static final Actor[] pool = Actor.pool(48, 6, 6);
    public static boolean hidden;

    /**
     * Fires from (x, y) towards the ship at the given speed.
     */
    public static void fire(int x, int y, int speed) {
        Actor bullet = Actor.free(pool);
        if (bullet == null || hidden) {
            return;
        }

        // Aims at the ship's middle, 12 px into its 24 px box.
        int towardsX = Hero.ship.x + 12 - x;
        int towardsY = Hero.ship.y + 12 - y;
        // This is a Manhattan distance, kept at least 1. With an offset of (30, 40) and speed 3,
        // the step is 90 / 70 = 1 across and 120 / 70 = 1 down.
        int distance = Math.max(1, Math.abs(towardsX) + Math.abs(towardsY));
        // dy is at least 1, so enemy bullets always move down, even when the ship is above them.
        bullet.place(x, y, towardsX * speed / distance, Math.max(1, towardsY * speed / distance));
    }

    public static void update() {
        Actor.moveAll(pool);
    }

    public static void checkCollisions() {
        for (int index = 0; index < pool.length; ++index) {
            if (pool[index].hits(Hero.ship)) {
                pool[index].visible = false;
                Hero.hit();
            }
        }
    }

    public static void paint(Graphics g) {
        Actor.drawAll(g, pool, GameCanvas.frameSprite, 3);
    }

    public static void clear() {
        Actor.hideAll(pool);
    }
}
