/*
 * The bomb works through one screen-sized actor. trigger hits every enemy with it at once through
 * Enemies.damageAll, and timer then counts the 24 frames that paint shows the blast. update clears
 * Effects.hidden on the frame the timer reaches 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The bomb (key 7): 10 damage to every enemy on screen, 5 to the boss, and a blast shown for 24
 * frames, after which the enemy bullets are shown again.
 */
public final class Explosions {
    public static int timer;
    private static final Actor screen = new Actor(240, 320);

    /**
     * Uses a bomb unless upgrade 1 is switched on. GameCanvas has cleared and hidden the enemy
     * bullets and checked that a bomb is left.
     */
    public static void trigger() {
        if (GameCanvas.upgradeOwned[1] == 0) {
            --Hero.bombs;
        }

        timer = 24;
        // damageAll tests with hits, which needs both actors shown.
        screen.visible = true;
        Enemies.damageAll(screen, 10, 5);
    }

    public static void update() {
        // Only the step from 1 to 0 clears hidden; a timer already at 0 is left alone.
        if (timer > 0 && --timer == 0) {
            Effects.hidden = false;
        }
    }

    public static void paint(Graphics g) {
        if (timer > 0) {
            Sprite sprite = GameCanvas.explosionSprite;
            // The animation moves one step every 3 frames: timer 24 gives step 0 and timer 18
            // gives step 2, wrapping at the animation's length.
            int step = (24 - timer) / 3 % sprite.frameCount(0);
            for (int index = 0; index < 3; ++index) {
                // Draws three copies on a diagonal, at x 0, 73 and 146.
                sprite.drawAnimation(g, 0, step, index * 73, 40 + index * 70, 0, 0, 0);
            }
        }
    }
}
