/*
 * The five shots of a volley share a 5-slot pool. fire places all five at once; update moves each
 * one and passes it to Enemies.strike, hiding it on a hit or when it leaves the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plane 1's charge attack: a volley of five strong shots, fired with a full energy gauge.
 */
public final class Shots {
    public static final Actor[] pool = Actor.pool(5, 8, 16);

    /**
     * Needs a full gauge (76), which then empties unless upgrade 2 is switched on.
     */
    public static void fire() {
        if (Hero.energy < 76) {
            return;
        }

        for (int index = 0; index < pool.length; ++index) {
            // Firing reuses every slot, so shots still in flight are replaced. Index 0 to 4 gives
            // x offsets of -20 to 20 from ship.x + 8, which centres an 8 px shot on the ship, and
            // dx from -2 to 2, forming a fan.
            pool[index].place(Hero.ship.x + 8 + (index - 2) * 10, Hero.ship.y - 16, index - 2, -10);
        }

        if (GameCanvas.upgradeOwned[2] == 0) {
            Hero.energy = 0;
        }
    }

    /**
     * Each shot does 10 damage to the first enemy it touches, and is spent.
     */
    public static void update() {
        for (int index = 0; index < pool.length; ++index) {
            Actor shot = pool[index];
            if (shot.visible) {
                // The shot moves first, so one that just left the screen is already hidden and
                // strike, which needs it shown, passes it by.
                shot.move();
                if (Enemies.strike(shot, 10)) {
                    shot.visible = false;
                }
            }
        }
    }

    public static void paint(Graphics g) {
        Actor.drawAll(g, pool, GameCanvas.buttonSprite, 3);
    }

    public static void reset() {
        Actor.hideAll(pool);
    }
}
