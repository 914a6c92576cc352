/*
 * Runs the enemy waves and the boss. spawn fills slots of a 16-actor pool, update moves the
 * enemies and lets them fire through Effects, and the player's attacks reach them through strike
 * and damageAll, which both end in damage. damage is where kills score and drop items, and where
 * the boss's death ends the level. The boss is one separate actor that update moves by hand
 * instead of by move, so it never hides itself off screen; bossActive says whether it is in play.
 * reset is the only place the flags are cleared.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The enemy waves and the level's boss. An enemy's type picks its size, hit points, score and
 * frame of frameSprite; the boss is drawn with the level's picture from infoSprite.
 */
public final class Enemies {
    public static boolean spawning;
    public static boolean bossWarning;
    public static boolean bossSpawned;
    public static boolean bossActive;
    public static final Actor[] pool = Actor.pool(16, 20, 20);
    public static final Actor boss = new Actor(96, 64);
    /**
     * Per type: width, height, hit points, score.
     */
    private static final int[] types = new int[]{20, 20, 1, 100, 24, 24, 4, 300, 32, 28, 12, 800};

    /**
     * Enemy number index of a wave: waves take turns coming from the top, the left and the
     * right. Round two doubles the hit points and flies faster.
     */
    public static void spawn(int wave, int index) {
        Actor enemy = Actor.free(pool);
        if (enemy == null) {
            return;
        }

        // The type steps with wave and level. Wave 0 on level 1 gives type 1: a 24 x 24 enemy with
        // 4 hit points, worth 300.
        int type = (wave + Stage.level) % 3;
        int speed = Stage.secondRound ? 4 : 3;
        enemy.width = types[type * 4];
        enemy.height = types[type * 4 + 1];
        enemy.hp = types[type * 4 + 2] * (Stage.secondRound ? 2 : 1);
        enemy.type = type;
        if (wave % 3 == 0) {
            // The % binds before the +, so x is 20 + (index * 37 mod 190), between 20 and 209;
            // index 3 gives 20 + 111 = 131. Starting at y = 1 - height leaves the enemy's bottom
            // row on screen, so move does not hide it as off screen.
            enemy.place(20 + index * 37 % 190, 1 - enemy.height, 0, speed - 1);
        } else if (wave % 3 == 1) {
            // Side waves enter 1 px inside the left edge and drift down 1 px a frame while
            // crossing. Each later enemy of the wave starts 8 px lower.
            enemy.place(1 - enemy.width, 20 + index * 8, speed, 1);
        } else {
            // x 239 is inside the right edge, which move keeps up to x 240.
            enemy.place(239, 20 + index * 8, -speed, 1);
        }

        // Staggers the first shots: enemy 0 may fire after 10 frames, enemy 4 after 30.
        enemy.timer = 10 + index * 5;
    }

    public static void spawnBoss() {
        // Starts wholly above the screen at x 72, which centres the 96 px boss on 240. update
        // brings it down before dx is used.
        boss.place(72, -64, 2, 0);
        boss.type = Stage.level - 1;
        // Level 1 gives 60 hit points, or 120 in round two.
        boss.hp = (40 + Stage.level * 20) * (Stage.secondRound ? 2 : 1);
        bossSpawned = true;
        bossActive = true;
    }

    public static boolean anyAlive() {
        for (int index = 0; index < pool.length; ++index) {
            if (pool[index].visible) {
                return true;
            }
        }

        // An empty pool still counts as alive while the boss is in play.
        return bossActive;
    }

    /**
     * Bullet speed and the frames between an enemy's shots grow harder with the level and in
     * round two.
     */
    public static void update() {
        int speed = Stage.secondRound ? 4 : 3;
        // Level 2 in round two gives 60 - 10 - 15 = 35 frames between shots.
        int delay = 60 - Stage.level * 5 - (Stage.secondRound ? 15 : 0);
        for (int index = 0; index < pool.length; ++index) {
            Actor enemy = pool[index];
            if (enemy.visible) {
                enemy.move();
                // An enemy whose timer ran out while it was still above the top fires as soon as
                // its y passes 0. The timer then restarts at delay.
                if (--enemy.timer <= 0 && enemy.y > 0) {
                    enemy.timer = delay;
                    // The bullet starts at the enemy's bottom centre, 3 px to the left so the 6 px
                    // bullet is centred.
                    Effects.fire(enemy.x + enemy.width / 2 - 3, enemy.y + enemy.height, speed);
                }
            }
        }

        if (bossActive) {
            // The boss comes down to y 20, then sweeps from side to side, firing three at once.
            if (boss.y < 20) {
                // Coming down from -64 at 2 px a frame takes 42 frames.
                boss.y += 2;
            } else {
                boss.x += boss.dx;
                // The boss bounces between x 0 and 144, which is 240 minus its 96 px width.
                if (boss.x <= 0 || boss.x >= 240 - boss.width) {
                    boss.dx = -boss.dx;
                }

                // The boss fires every delay / 2 frames (17 with a delay of 35), from three guns
                // 32 px apart.
                if (++boss.timer % (delay / 2) == 0) {
                    for (int gun = 0; gun < 3; ++gun) {
                        Effects.fire(boss.x + 16 + gun * 32, boss.y + boss.height, speed);
                    }
                }
            }
        }
    }

    /**
     * Damages the first enemy, or else the boss, that the shot touches; true if one was hit.
     */
    public static boolean strike(Actor shot, int damage) {
        // Pool order decides which enemy takes a shot that overlaps several. The boss is struck
        // only when no pool enemy is.
        for (int index = 0; index < pool.length; ++index) {
            if (pool[index].hits(shot)) {
                damage(pool[index], damage);
                return true;
            }
        }

        if (bossActive && boss.hits(shot)) {
            damage(boss, damage);
            return true;
        }

        return false;
    }

    /**
     * Damages every enemy within the area by amount, and the boss by bossAmount.
     */
    public static void damageAll(Actor area, int amount, int bossAmount) {
        // Unlike strike, every overlapping enemy takes the damage, not just the first.
        for (int index = 0; index < pool.length; ++index) {
            if (pool[index].hits(area)) {
                damage(pool[index], amount);
            }
        }

        if (bossActive && boss.hits(area)) {
            damage(boss, bossAmount);
        }
    }

    /**
     * A kill scores, counts in GameCanvas.killCount, throws sparks and, one time in five, leaves
     * an item. The boss's death clears its bullets and sets GameCanvas.fadingOut.
     */
    private static void damage(Actor enemy, int amount) {
        enemy.hp -= amount;
        // Two white sparks appear at the bottom centre on every hit, whether it kills or not.
        Particles.burst(enemy.x + enemy.width / 2, enemy.y + enemy.height, 2, 0xFFFFFF);
        if (enemy.hp > 0) {
            return;
        }

        enemy.visible = false;
        ++GameCanvas.killCount;
        // A kill adds 12 orange sparks at the enemy's centre.
        Particles.burst(enemy.x + enemy.width / 2, enemy.y + enemy.height / 2, 12, 0xFF8000);
        // The boss gives 5000 per level instead of a type's score, and the return skips the item
        // drop.
        if (enemy == boss) {
            bossActive = false;
            Hero.score += 5000 * Stage.level;
            Effects.clear();
            GameCanvas.fadingOut = true;
            return;
        }

        Hero.score += types[enemy.type * 4 + 3];
        // An item type of 0 is a weapon and 1 is a bomb. Subtracting 6 centres the 12 px item
        // under the enemy.
        if (Particles.random.nextInt(5) == 0) {
            Pickups.drop(enemy.x + enemy.width / 2 - 6, enemy.y, Particles.random.nextInt(2));
        }
    }

    /**
     * An enemy's body hurts the ship and takes damage itself; the boss's only hurts the ship.
     */
    public static void checkCollisions() {
        for (int index = 0; index < pool.length; ++index) {
            // The enemy's damage does not depend on Hero.hit taking a life. During the ship's 30
            // blink frames, an overlapping enemy still loses 4 hit points every frame, so a
            // 12-point enemy dies in 3 frames.
            if (pool[index].hits(Hero.ship)) {
                Hero.hit();
                damage(pool[index], 4);
            }
        }

        if (bossActive && boss.hits(Hero.ship)) {
            Hero.hit();
        }
    }

    public static void paint(Graphics g) {
        for (int index = 0; index < pool.length; ++index) {
            Actor enemy = pool[index];
            if (enemy.visible) {
                GameCanvas.frameSprite.drawFrame(g, enemy.type, enemy.x, enemy.y, 0, 0, 0);
            }
        }

        if (bossActive) {
            GameCanvas.infoSprite.drawFrame(g, boss.type, boss.x, boss.y, 0, 0, 0);
        }

        // The warning blinks: it shows for 4 of every 6 ticks.
        if (bossWarning && GameCanvas.tickCount % 6 < 4) {
            g.setFont(GameCanvas.font);
            g.setColor(0xFF0000);
            g.drawString("警告! 强敌来袭", 120, 140, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public static void reset() {
        Actor.hideAll(pool);
        boss.visible = false;
        spawning = false;
        bossWarning = false;
        bossSpawned = false;
        bossActive = false;
        // Also hides the boss warning prompt.
        Prompt.visible = false;
    }
}
