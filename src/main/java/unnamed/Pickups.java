/*
 * Four 12 x 12 item slots. Enemies.damage drops items on kills, update lets them fall 2 px a frame
 * until move hides them below the screen, and checkCollisions applies them to Hero on contact.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Items left by destroyed enemies. They fall, and caught they raise the weapon (type 0, up to
 * level 3) or add a bomb (type 1, up to 9).
 */
public final class Pickups {
    public static final Actor[] pool = Actor.pool(4, 12, 12);

    public static void drop(int x, int y, int type) {
        Actor item = Actor.free(pool);
        // With all four slots in use, the item is lost.
        if (item != null) {
            item.place(x, y, 0, 2);
            item.type = type;
        }
    }

    public static void update() {
        Actor.moveAll(pool);
    }

    public static void checkCollisions() {
        for (int index = 0; index < pool.length; ++index) {
            Actor item = pool[index];
            if (item.hits(Hero.ship)) {
                // The item is hidden before it takes effect, so it counts only once.
                item.visible = false;
                if (item.type == 0) {
                    // At weapon level 3, or with 9 bombs, a caught item is used up with no effect.
                    Hero.weaponLevel = Math.min(3, Hero.weaponLevel + 1);
                } else {
                    Hero.bombs = Math.min(9, Hero.bombs + 1);
                }
            }
        }
    }

    public static void paint(Graphics g) {
        for (int index = 0; index < pool.length; ++index) {
            if (pool[index].visible) {
                // Type 0 uses frame 5 of buttonSprite and type 1 uses frame 6.
                GameCanvas.buttonSprite.drawFrame(g, 5 + pool[index].type, pool[index].x, pool[index].y, 0, 0, 0);
            }
        }
    }

    public static void reset() {
        Actor.hideAll(pool);
    }
}
