/*
 * The ship's bullets live in a 40-slot pool of 4 x 8 actors. Hero.update fires them, update moves
 * them up 12 px a frame, and checkCollisions hands each to Enemies.strike, which damages at most
 * one enemy.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The ship's bullets. type holds the damage each does.
 */
public final class Bullets {
    public static final Actor[] pool = Actor.pool(40, 4, 8);

    public static void fire(int x, int y, int dx, int damage) {
        Actor bullet = Actor.free(pool);
        // When the pool is full, the bullet is dropped without notice.
        if (bullet != null) {
            bullet.place(x, y, dx, -12);
            bullet.type = damage;
        }
    }

    public static void update() {
        Actor.moveAll(pool);
    }

    public static void checkCollisions() {
        for (int index = 0; index < pool.length; ++index) {
            Actor bullet = pool[index];
            // A bullet that hit is spent; one that missed keeps flying until it leaves the screen.
            if (bullet.visible && Enemies.strike(bullet, bullet.type)) {
                bullet.visible = false;
            }
        }
    }

    public static void paint(Graphics g) {
        Actor.drawAll(g, pool, GameCanvas.buttonSprite, 2);
    }

    public static void reset() {
        Actor.hideAll(pool);
    }
}
