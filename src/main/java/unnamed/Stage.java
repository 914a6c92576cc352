/*
 * Runs one level's timeline frame by frame. start resets every pool and puts the ship back, and
 * update, called once per frame, then spawns the waves, waits for the field to empty, shows the
 * warning and calls in the boss. The current phase is held in static flags on Enemies (spawning,
 * bossWarning, bossSpawned), so start must run before update for each level. Nothing advances
 * while GameCanvas.levelIntro is set.
 */
package unnamed;

/**
 * The running level: its title, its waves, then the boss warning and the boss. level is 1 to 4
 * while playing; GameCanvas raises it during the level intro.
 */
public final class Stage {
    public static int level;
    public static boolean secondRound;
    /**
     * Indexed by level, so entry 0 is never shown. The array is final but its entries are not: in
     * round two the tests read "2-1" at index 1.
     */
    public static final String[] titles = new String[]{"", "1-1", "1-2", "1-3", "1-4"};
    public static boolean showTitle;
    public static int wave;
    public static int waveTimer;
    private static int warningTimer;

    /**
     * Levels 1 to 4 have 6 to 9 waves of 5 enemies, two more waves and one more enemy each in
     * round two.
     */
    public static int waveCount() {
        // Level 1 gives 6 waves; level 4 in round two gives 5 + 4 + 2 = 11.
        return 5 + level + (secondRound ? 2 : 0);
    }

    /**
     * Clears the play field and brings the ship back, controllable, at the bottom.
     */
    public static void start(int startLevel) {
        level = startLevel;
        wave = 0;
        waveTimer = 0;
        warningTimer = 0;
        showTitle = true;
        Enemies.reset();
        Bullets.reset();
        Effects.clear();
        Effects.hidden = false;
        Pickups.reset();
        Particles.reset();
        Shots.reset();
        Blasts.reset();
        Enemies.spawning = true;
        Hero.ship.place(80, 190, 0, 0);
        Hero.controllable = true;
        Hero.hitTimer = 0;
        GameCanvas.inputEnabled = true;
    }

    /**
     * A wave sends an enemy every 8 frames and lasts 90 frames. After the last one, once no
     * enemy is left, the warning shows for 45 frames, then the boss comes.
     */
    public static void update() {
        showTitle = GameCanvas.levelIntro;
        if (GameCanvas.levelIntro) {
            return;
        }

        if (Enemies.spawning) {
            // Spawns at timer 0, 8, 16, 24 and 32 (slots 0 to 4), or also at 40 in round two; the
            // rest of the 90 frames is the gap before the next wave.
            if (waveTimer % 8 == 0 && waveTimer / 8 < (secondRound ? 6 : 5)) {
                Enemies.spawn(wave, waveTimer / 8);
            }

            if (++waveTimer >= 90) {
                waveTimer = 0;
                if (++wave >= waveCount()) {
                    Enemies.spawning = false;
                }
            }
        } else if (!Enemies.bossWarning && !Enemies.bossSpawned) {
            // Waits as long as any enemy from the waves is still alive.
            if (!Enemies.anyAlive()) {
                Enemies.bossWarning = true;
                Prompt.visible = true;
                warningTimer = 0;
            }
        } else if (Enemies.bossWarning && ++warningTimer >= 45) {
            Enemies.bossWarning = false;
            Prompt.visible = false;
            Enemies.spawnBoss();
        }
    }
}
