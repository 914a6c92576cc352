/*
 * Fixed-size pools of actors hold every moving object on the play screen. A caller takes a hidden
 * slot with free and claims it with place, which shows it; moveAll, drawAll and hits then act only
 * on shown slots. visible is the only sign that a slot is in use, so hiding an actor returns it to
 * its pool, whether it left the screen, was hidden by hideAll or was hidden directly. Pools never
 * grow: when every slot is shown, free gives null and the new object is simply not made.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One thing on the play screen: the ship, an enemy, a bullet, an item or a spark. Positions are
 * the top left corner of a width x height box.
 */
public final class Actor {
    public int x;
    public int y;
    public int width;
    public int height;
    public int dx;
    public int dy;
    public int type;
    public int hp;
    public int timer;
    public boolean visible;

    public Actor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Resets timer to 0 and shows the actor, which takes it out of the pool's free slots.
     */
    public void place(int x, int y, int dx, int dy) {
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
        timer = 0;
        visible = true;
    }

    /**
     * Moves by (dx, dy) and hides once wholly off the 240x320 screen.
     */
    public void move() {
        x += dx;
        y += dy;
        // The actor hides only once its whole box is off screen. With width 20, x of -20 keeps it,
        // since its right edge is at 0, while x of -21 hides it.
        if (x + width < 0 || x > 240 || y + height < 0 || y > 320) {
            visible = false;
        }
    }

    public boolean hits(Actor other) {
        // This is strict overlap of the two boxes, so boxes that only touch at an edge do not hit.
        // A hidden actor on either side never hits.
        return visible && other.visible && x < other.x + other.width && other.x < x + width && y < other.y + other.height && other.y < y + height;
    }

    /**
     * The first hidden actor of the pool, or null when all are in use.
     */
    public static Actor free(Actor[] pool) {
        // The scan starts at slot 0, so the lowest hidden slot is always the one reused.
        for (int index = 0; index < pool.length; ++index) {
            if (!pool[index].visible) {
                return pool[index];
            }
        }

        return null;
    }

    public static Actor[] pool(int count, int width, int height) {
        Actor[] pool = new Actor[count];
        for (int index = 0; index < count; ++index) {
            pool[index] = new Actor(width, height);
        }

        return pool;
    }

    public static void moveAll(Actor[] pool) {
        for (int index = 0; index < pool.length; ++index) {
            if (pool[index].visible) {
                pool[index].move();
            }
        }
    }

    /**
     * Draws the sprite's frame at each shown actor of the pool.
     */
    public static void drawAll(Graphics g, Actor[] pool, Sprite sprite, int frame) {
        for (int index = 0; index < pool.length; ++index) {
            if (pool[index].visible) {
                sprite.drawFrame(g, frame, pool[index].x, pool[index].y, 0, 0, 0);
            }
        }
    }

    public static void hideAll(Actor[] pool) {
        for (int index = 0; index < pool.length; ++index) {
            pool[index].visible = false;
        }
    }
}
