/*
 * Sparks are 2 x 2 actors in a 48-slot pool. burst places them, update moves them and counts down
 * their timer, hiding them when time runs out or they leave the screen, and paint fills each in
 * its own colour. Enemies also draws its random item choices from random.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Sparks thrown where things are hit or destroyed. type holds the colour, timer the frames left.
 */
public final class Particles {
    public static final Actor[] pool = Actor.pool(48, 2, 2);
    public static final Random random = new Random();

    public static void burst(int x, int y, int count, int color) {
        for (int index = 0; index < count; ++index) {
            Actor spark = Actor.free(pool);
            // A full pool ends the burst early, so fewer sparks than count may appear.
            if (spark == null) {
                return;
            }

            // nextInt() % 5 keeps the sign, so each step is between -4 and 4 px.
            spark.place(x, y, random.nextInt() % 5, random.nextInt() % 5);
            spark.type = color;
            // & 7 gives 0 to 7, so a spark lives 6 to 13 frames unless it leaves the screen first.
            spark.timer = 6 + (random.nextInt() & 7);
        }
    }

    public static void update() {
        for (int index = 0; index < pool.length; ++index) {
            Actor spark = pool[index];
            if (spark.visible) {
                spark.move();
                if (--spark.timer <= 0) {
                    spark.visible = false;
                }
            }
        }
    }

    public static void paint(Graphics g) {
        for (int index = 0; index < pool.length; ++index) {
            if (pool[index].visible) {
                g.setColor(pool[index].type);
                g.fillRect(pool[index].x, pool[index].y, 2, 2);
            }
        }
    }

    public static void reset() {
        Actor.hideAll(pool);
    }
}
