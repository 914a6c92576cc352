/*
 * All ship state is static and shared. update runs once a frame to move and fire, other classes
 * call hit on contact, and Pickups, Blasts, Shots and Explosions read and change weaponLevel,
 * energy and bombs. hitTimer is both the invulnerable time that hit checks and the blink that
 * paint shows. controllable and ship.visible together gate movement and fire through firing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The player's ship: movement, automatic fire, lives, bombs, the energy gauge and the score.
 */
public final class Hero {
    public static final Actor ship = new Actor(24, 24);
    public static int planeType = 1;
    public static int lives;
    public static int bombs;
    public static int energy;
    public static int score;
    public static int weaponLevel;
    public static int hitTimer;
    public static int chargePresses;
    public static boolean charging;
    public static boolean firing;
    public static boolean controllable = true;
    public static boolean dead;
    public static boolean movingUp;
    public static boolean movingDown;
    public static boolean movingLeft;
    public static boolean movingRight;
    private static int fireTimer;

    static {
        ship.place(80, 190, 0, 0);
    }

    /**
     * Plane 1 starts with 3 lives and 2 bombs, plane 2 with 4 lives and 3 bombs.
     */
    public static void selectPlane(int type) {
        planeType = type;
        lives = type == 1 ? 3 : 4;
        bombs = type == 1 ? 2 : 3;
    }

    public static void update() {
        if (hitTimer > 0) {
            --hitTimer;
        }

        // Charging adds 2 a frame while energy is below 76, so an empty gauge fills in 38 frames.
        if (charging && energy < 76) {
            energy += 2;
        }

        // The hit timer and charging keep running even when the ship cannot move.
        firing = controllable && ship.visible;
        if (!firing) {
            return;
        }

        ship.x += (movingRight ? 6 : 0) - (movingLeft ? 6 : 0);
        ship.y += (movingDown ? 6 : 0) - (movingUp ? 6 : 0);
        // Keeps the whole 24 px box on screen: x from 0 to 216 and y from 0 to 296.
        ship.x = Math.max(0, Math.min(240 - ship.width, ship.x));
        ship.y = Math.max(0, Math.min(320 - ship.height, ship.y));
        // One volley every 4 frames: 1, 2, 3 or 5 bullets with weaponLevel 0 to 3.
        if (++fireTimer % 4 == 0) {
            int count = weaponLevel == 3 ? 5 : weaponLevel + 1;
            for (int index = 0; index < count; ++index) {
                // Centres the volley. With 5 bullets, spread goes from -2 to 2; with 2 bullets it
                // is 0 and 1, since (2 - 1) / 2 is 0.
                int spread = index - (count - 1) / 2;
                // Bullets sit 6 px apart around x + 10, which centres a 4 px bullet on the ship.
                // Only volleys of 3 or more fan out sideways. Damage is 1 at weapon levels 0 and
                // 1, and 2 at levels 2 and 3.
                Bullets.fire(ship.x + 10 + spread * 6, ship.y - 8, count < 3 ? 0 : spread, 1 + weaponLevel / 2);
            }
        }
    }

    /**
     * A hit blinks the ship for 30 frames, during which nothing hurts it. It costs a life unless
     * upgrade 0 is switched on; losing the last sets dead.
     */
    public static void hit() {
        if (hitTimer > 0 || !controllable || dead) {
            return;
        }

        hitTimer = 30;
        Particles.burst(ship.x + 12, ship.y + 12, 8, 0xFFFF00);
        // With upgrade 0 on, the && stops before --lives, so lives never fall.
        if (GameCanvas.upgradeOwned[0] == 0 && --lives <= 0) {
            lives = 0;
            dead = true;
            ship.visible = false;
        }
    }

    public static void revive() {
        ship.place(80, 190, 0, 0);
        controllable = true;
        // A fresh ship gets the same 30 frames of grace as after a hit, and the enemy bullets are
        // cleared.
        hitTimer = 30;
        Effects.clear();
    }

    public static void paint(Graphics g) {
        // The ship is drawn only when hitTimer % 4 is 0 or 1, so a hit ship shows 2 frames in 4.
        // With hitTimer 0 it always shows.
        if (ship.visible && hitTimer % 4 < 2) {
            GameCanvas.buttonSprite.drawFrame(g, planeType - 1, ship.x, ship.y, 0, 0, 0);
        }
    }

    public static void paintLives(Graphics g, int x, int y) {
        GameCanvas.titleSprite.drawFrame(g, 1, x, y, 0, 0, 0);
        Hud.drawNumber(g, x + 20, y, lives);
    }

    /**
     * The energy gauge: a 76 px bar that turns red once full.
     */
    public static void paintGauges(Graphics g, int x, int y) {
        g.setColor(0xFFFFFF);
        // A drawRect of width 77 spans 78 px, leaving 76 px inside for the fill that starts at x +
        // 1.
        g.drawRect(x, y, 77, 6);
        g.setColor(energy >= 76 ? 0xFF0000 : 0x00C0FF);
        g.fillRect(x + 1, y + 1, energy, 5);
    }

    /**
     * One bomb icon per bomb under the score, at most 9.
     */
    public static void paintStatus(Graphics g) {
        for (int index = 0; index < bombs && index < 9; ++index) {
            // Icons are 14 px apart, one row below the text line at fontHeight + 2.
            GameCanvas.titleSprite.drawFrame(g, 47, 4 + index * 14, GameCanvas.fontHeight + 2, 0, 0, 0);
        }
    }
}
