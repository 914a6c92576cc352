/*
 * A single actor stands for the blast. fire shows it and sets a 20-frame timer; update then
 * stretches it each frame from the top of the screen down to the ship and hands it to
 * Enemies.damageAll; paint tiles its picture upward. Firing again while it shows only restarts the
 * timer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plane 2's charge attack: a 120 px wide blast from the ship to the top of the screen for 20
 * frames, fired with a full energy gauge.
 */
public final class Blasts {
    public static final Actor blast = new Actor(120, 0);

    /**
     * Needs a full gauge (76), which then empties unless upgrade 2 is switched on.
     */
    public static void fire() {
        if (Hero.energy < 76) {
            return;
        }

        blast.visible = true;
        blast.timer = 20;
        if (GameCanvas.upgradeOwned[2] == 0) {
            Hero.energy = 0;
        }
    }

    /**
     * Follows the ship and each frame does 1 damage to every enemy and the boss inside it.
     */
    public static void update() {
        if (!blast.visible) {
            return;
        }

        // Centres the 120 px blast on the 24 px ship: ship.x + 12 is the ship's middle, and 60 is
        // half of 120.
        blast.x = Hero.ship.x + 12 - 60;
        blast.y = 0;
        blast.height = Hero.ship.y;
        Enemies.damageAll(blast, 1, 1);
        // Damage comes before the countdown, so the blast does its 1 damage on each of 20 frames.
        if (--blast.timer <= 0) {
            blast.visible = false;
        }
    }

    public static void paint(Graphics g) {
        if (blast.visible) {
            // Tiles the picture every 40 px from just above the ship up past the top. With height
            // 190 the tiles go at y 150, 110, 70, 30 and -10.
            for (int y = blast.height - 40; y > -40; y -= 40) {
                GameCanvas.buttonSprite.drawFrame(g, 4, blast.x, y, 0, 0, 0);
            }
        }
    }

    public static void reset() {
        blast.visible = false;
    }
}
