/*
 * Runs the whole game on one full-screen canvas. The run thread repaints at most once every 66 ms,
 * and paint dispatches on screenState to draw the logo, intro, sound prompt, main menu, plane
 * select, briefing and stats pages, gameplay, the in-game shop, the score-upload screens and the
 * SMS purchase screens. keyPressed and keyReleased dispatch on the same screenState and switch
 * screens through setScreen, which resets shared per-screen state, stops music and often
 * pre-renders a background into the shared backBuffer. Gameplay lives in classes such as Hero,
 * Enemies, Stage and Bullets, which this class steps each frame through updateWorld and
 * checkCollisions and then paints back to front. Images and sounds come from packed resource files
 * read through a small seekable reader, and purchase flags persist as one record of saveData bytes
 * in a record store.
 */
package unnamed;

import com.ophyer.SmsSender;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * The constructor sets the width and height to 240 by 320, matching backBuffer and the fixed
     * rectangle that fillBackground clears.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Yes or no on the new-round prompt. Left or key 4 sets 0 and right or key 6 sets 1.
     */
    public static int choice = 0;
    /**
     * Cleared while the ship flies off after a level and set again at intro phase 17. The bomb and
     * charge keys act only while it is set.
     */
    public static boolean inputEnabled = true;
    public static boolean newRoundPromptOpen = false;
    /**
     * When set, the menu, plane select and gameplay call Overlay.paint. Each place that sets it
     * also puts Overlay back at (42, 44).
     */
    public static boolean showBanner = true;
    /**
     * Set by the second press of key 9. Once it is set, the gameplay paint draws Shots or Blasts
     * on every frame.
     */
    private static boolean chargeAttackFired = false;
    public static Image bgImage;
    /**
     * Frame counter for the level intro. setScreen puts it at 16 and updateLevelIntro counts it
     * up; after 32 it drops to 0 and clears levelIntro.
     */
    public static int phase;
    public static boolean levelIntro;
    public static boolean paused;
    /**
     * While fadingOut is set, paint counts fadeTimer up once per frame. From 80 on, the ship is
     * flown off the top and movement keys stop taking effect.
     */
    public static boolean fadingOut;
    public static int fadeTimer;
    public static Sprite titleSprite;
    public static Sprite infoSprite;
    public static Sprite buttonSprite;
    public static Sprite frameSprite;
    public static Sprite explosionSprite;
    /**
     * Animation state shared by the explosion sprite on the briefing, stats, shop and ending
     * screens. Entering screen 5 or 7 resets it.
     */
    public static int explosionFrame;
    public static int animTick;
    public static final int[] levelPictureOffsets = new int[]{115, 95, 90, 100, 115, 92, 90, 92};
    /**
     * One row per level index 0 to 3. The columns follow the order of statLabels, and drawStats
     * joins label and value for each row.
     */
    public static final String[][] enemyTable = new String[][]{{"JJKX001", "50T", "大", "1500E"}, {"JJMZ005", "100T", "大", "2500E"}, {"JJFY007", "80T", "极度危险", "3500E"}, {"JJZCQ009", "?", "毁灭级", "?"}};
    /**
     * One entry per level. '^' separates the lines that drawParagraph draws.
     */
    public static final String[] missionText = new String[]{"摧毁KX001,夺回^被D.E.K占领的^中东油田.", "摧毁MZ005,把D.E.K^驱逐出中东地区.", "摧毁FY007,夺回^印度洋的控制权", "摧毁ZCQ009,彻底^摧毁D.E.K^GoodLuck!"};
    public static final String[] statLabels = new String[]{"型号:", "吨位:", "杀伤力:", "能量:"};
    /**
     * Zeroed on each fresh level start in setScreen, and shown as the second row of the level
     * stats.
     */
    public static int killCount = 0;
    public static final String[] rankNames = new String[]{"少尉", "上校", "准将", "上将"};
    public static final String[] statTitles = new String[]{"任务评定: ", "摧毁敌机: ", "获取积分:", "军衔: "};
    /**
     * Both starCounts and rankNames are indexed by Stage.level - 1 in drawLevelStats, so they need
     * a level from 1 to 4 there.
     */
    public static final int[] starCounts = new int[]{3, 3, 4, 5};
    /**
     * A value of -1 means no fade. setScreen sets 0, and drawFade adds 2 per frame until the bars
     * close.
     */
    public static int fadeWidth;
    /**
     * Frames since the last setScreen. It times the intro and drives the blinking with tickCount %
     * 5.
     */
    public static int tickCount;
    /**
     * Each hint icon blinks in gameplay until its key is first used. The bomb hint comes first,
     * then the charge hint.
     */
    public static boolean bombHintShown = true;
    public static boolean chargeHintShown = true;
    /**
     * Screen codes used here: -1 ends run, 1 main menu, 2 plane select, 3 gameplay, 4 sound
     * prompt, 5 briefing, 6 logo, 7 level stats, 8 intro, 9 and 10 score screens, 50 level-unlock
     * offer, 99 SMS send.
     */
    public static int screenState = 0;
    /**
     * The state held before the last setScreen. Screen 3 checks it for 99 to resume instead of
     * restarting, and score upload returns to it.
     */
    public static int previousState = -1;
    public static long frameStartMillis;
    public static long frameDelta;
    /**
     * Set by hideNotify and cleared by showNotify. While set, run skips repaint but keeps its
     * frame pacing.
     */
    public static boolean suspended;
    /**
     * The pause menu is showing. showNotify copies this into paused, so a pause the player opened
     * survives the canvas being hidden.
     */
    public static boolean menuOpen;
    /**
     * This initializer runs before the static block, so that block can take backGraphics from the
     * buffer.
     */
    public static Image backBuffer = Image.createImage(240, 320);
    public static Graphics backGraphics;
    /**
     * setScreen sets it. Screens that pre-render into backBuffer check and clear it, so the buffer
     * is built once per entry.
     */
    public static boolean needsRedraw = false;
    /**
     * Palette index handed to the gameplay background sprite in setScreen.
     */
    public static int timeOfDay;
    public static boolean helpOpen;
    public static boolean aboutOpen;
    /**
     * Top y of the help text. Closing help puts it back at 22.
     */
    public static int helpTextY;
    /**
     * Counts logo frames while screen 6 shows. Plane select then sets it to 1 or 2, and it goes to
     * Hero.selectPlane when level 0 starts.
     */
    public static int characterType;
    public static final String[] mainMenuItems;
    /**
     * Top of the centred main menu box, computed together with menuHeight in computeMenuLayout.
     */
    public static int menuY;
    public static int menuHeight;
    /**
     * Set on entering plane select and needed for anything there to be drawn. It is cleared when a
     * plane is confirmed.
     */
    public static boolean titleShown;
    public static boolean titleFlip;
    public static Sprite planeSprite;
    public static boolean soundEnabled;
    /**
     * '^' ends each line. drawWrappedText draws only text followed by a '^', so the help text ends
     * with one.
     */
    private static String helpText;
    private static String aboutText;
    /**
     * Per-instance labels. paintPauseMenu rewrites item 2 every frame with the sound state.
     */
    private final String[] pauseMenuItems = new String[]{"返回游戏", "返回主菜单", "声音:", "退出游戏"};
    /**
     * Cursor shared by the main menu and the pause menu. setScreen resets it to 0, so each screen
     * opens on its first item.
     */
    private static int menuIndex;
    /**
     * Path of the open resource pack. openResource only reopens and rereads the header when a
     * different path is asked for.
     */
    private static String resourcePath;
    private static InputStream resourceStream;
    /**
     * Byte position in resourceStream, counted from the start of that file. skipTo uses it to skip
     * forward or reopen and skip from 0.
     */
    private static int bytesRead;
    /**
     * Used by loadOffsets as the end index of the last chunk, which makes it the total entry count
     * of the pack.
     */
    private static short firstChunkLen;
    /**
     * count + 1 absolute offsets for the entries of currentChunk. Entry e spans offsetTable[e] to
     * offsetTable[e + 1].
     */
    private static int[] offsetTable;
    private static short chunkCount;
    /**
     * First entry index of each chunk, in ascending order. seekChunk searches it from the end.
     */
    private static short[] chunkStarts;
    private static int currentChunk;
    private static byte[] skipBuffer;
    /**
     * The single MMAPI player for all music and sound. currentMusic keeps its index so the pause
     * menu can restart it.
     */
    private static Player player;
    private static int currentMusic;
    /**
     * Seven in-memory sound streams from pack "/2", indexed by the music numbers passed to
     * playMusic.
     */
    private static InputStream[] soundData;
    public static Font font;
    public static short fontHeight;
    public static Graphics currentGraphics;
    /**
     * These widths are measured once. cjkCharWidth places the highlighted word in
     * drawHighlightedText, and digitWidth places the QQ input cursor.
     */
    public static short cjkCharWidth;
    public static short digitWidth;
    public static short spaceWidth;
    public static String serviceNumber1;
    public static String serviceNumber2;
    public static String serviceCode1;
    public static String serviceCode2;
    /**
     * Mode 0, 1 or 2, chosen per action by updateSms. refreshServiceNumbers reads it, so it has to
     * be set first.
     */
    public static int smsMode;
    public static Billing billing;
    /**
     * Step of the updateSms state machine: 0 prepare, 1 send, 2 show success, 3 failure exit, 4
     * success exit.
     */
    public static int sendState;
    /**
     * What the current SMS is for: 0 plane 2, 1 to 3 the item slots, 4 and 5 level unlocks, 7
     * score upload.
     */
    public static int pendingAction;
    /**
     * Number of messages sent toward the two-message unlock. It persists in saveData[8].
     */
    public static int smsCount;
    public static boolean settingsOpen;
    /**
     * Persisted flags: 0 plane 2 bought, 1 to 3 items bought, 4 all levels unlocked, 5 set
     * together with 4 by the screen-50 path, 8 message count.
     */
    public static byte[] saveData;
    /**
     * Shop slot under the cursor. Navigation keeps it at 1 or 2, and the open shop starts at 1.
     */
    public static int settingsCursor;
    public static String itemDescription;
    public static boolean itemMenuOpen;
    /**
     * Counted up by paintItemMenu, which draws the orange cursor box only on even counts, so it
     * blinks every other frame.
     */
    public static int blinkCounter;
    /**
     * Whether each bought item is switched on. This is kept apart from the bought flags
     * saveData[1] to saveData[3].
     */
    public static int[] upgradeOwned;
    /**
     * Counts frames spent in send state 2 before the success exit.
     */
    public static int sendRetries;
    /**
     * Four characters built by buildSignature for the score upload.
     */
    public static String signature;
    public static int qqMenuIndex;
    /**
     * Score-screen page: 0 is the three-page menu, 1 the QQ number input, 2 after an upload.
     */
    public static int qqScreen;
    public static int qqInputLength;
    /**
     * 13 slots. Unused slots hold spaces, which mark the end of the typed number.
     */
    public static char[] qqNumberBuf;
    private static SmsSender smsSender;
    public static String qqNumber;
    /**
     * channelCode and versionCode open both the upload message and the hashed fields.
     */
    public static String channelCode;
    public static String versionCode;

    static {
        // backBuffer is created by its field initializer just above, so its Graphics can be taken
        // here.
        backGraphics = backBuffer.getGraphics();
        timeOfDay = 0;
        helpTextY = 22;
        helpText = "操作说明^方向键:控制方向移动^数字键7:放雷^数字键9:蓄力^待蓄力槽满后再按9发射^右软键:升级道具^游戏秘籍:^按7键和按9键配合使用^可达最佳攻击效果^";
        aboutText = "";
        mainMenuItems = new String[]{"开始游戏", "声音设置:", "游戏帮助", "退出游戏"};
        menuY = 60;
        soundEnabled = true;
        // Filled by loadSounds when run starts; until then every slot is null.
        soundData = new InputStream[7];
        // One small proportional font serves all text. Its metrics are measured once here for
        // layout.
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = (short) font.getHeight();
        cjkCharWidth = (short) font.stringWidth("是");
        digitWidth = (short) font.stringWidth("9");
        spaceWidth = (short) font.stringWidth(" ");
        serviceNumber1 = "<SMS_NUMBER>";
        serviceNumber2 = "<SMS_NUMBER>";
        serviceCode1 = "<SMS_COMMAND>";
        serviceCode2 = "<SMS_COMMAND>";
        pendingAction = 0;
        // Nine zero bytes. loadRecord writes this as the first record when the store is empty.
        saveData = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        upgradeOwned = new int[]{0, 0, 0};
        signature = "";
        qqMenuIndex = 0;
        qqScreen = 0;
        qqInputLength = 0;
        qqNumberBuf = new char[13];
        // Space-fill the buffer so that reading the typed number stops at the first unused slot.
        for (int index = 0; index < 13; index++) {
            qqNumberBuf[index] = ' ';
        }

        channelCode = "106";
        versionCode = "002";
        // billing has to exist before refreshServiceNumbers below calls into it.
        billing = new Billing();
        // SmsSender is built with whatever JJSeedGOW.instance holds when this class first
        // initializes.
        smsSender = new SmsSender(JJSeedGOW.instance);
        // smsMode is still 0 here, so billing starts with serviceCode2 and serviceNumber1.
        refreshServiceNumbers();
    }

    /**
     * Resets play flags, fixes the screen at 240 by 320 and starts on the logo screen.
     */
    public GameCanvas() {
        this.setFullScreenMode(true);
        paused = false;
        JJSeedGOW.paused = false;
        phase = 0;
        levelIntro = false;
        screenWidth = 240;
        screenHeight = 320;
        screenState = 0;
        suspended = false;
        setScreen(6);
    }

    /**
     * Dispatches each press on screenState. Any screen change goes through setScreen, except that
     * pause-menu exit sets -1 directly.
     */
    public final void keyPressed(int keyCode) {
        if (keyCode < 0) {
            // Negative device codes are negated. After that 1 to 4 act as up, down, left and right
            // beside the keypad digits, 5 as select, 6 as the left soft key and 7 as the right
            // soft key.
            keyCode = -keyCode;
        }

        switch (screenState) {
            case 1:
                // The right soft key closes help or about and resets the help scroll.
                if (keyCode == 7 && (helpOpen || aboutOpen)) {
                    helpOpen = false;
                    aboutOpen = false;
                    helpTextY = 22;
                    return;
                }

                if (!helpOpen && !aboutOpen) {
                    switch (keyCode) {
                        case 1:
                        case KEY_NUM2:
                            --menuIndex;
                            // Moving up from the first item wraps to the last. Both the return and
                            // the break end the method.
                            if (menuIndex < 0) {
                                menuIndex = mainMenuItems.length - 1;
                                return;
                            }
                            break;
                        case 2:
                        case KEY_NUM8:
                            // Moving down wraps with modulo: from item 3 of 4 back to 0.
                            menuIndex = (menuIndex + 1) % mainMenuItems.length;
                            return;
                        case 7:
                            // The right soft key opens the QQ score screens.
                            setScreen(9);
                            return;
                        case 5:
                        case 6:
                        case KEY_NUM5: {
                            int target;
                            switch (menuIndex) {
                                case 0:
                                    // Start goes to the level-unlock offer (screen 50) until
                                    // saveData[5] is set, and to plane select after that.
                                    if (saveData[5] == 0) {
                                        target = 50;
                                        break;
                                    }
                                    showBanner = true;
                                    Overlay.x = 42;
                                    Overlay.y = 44;
                                    target = 2;
                                    break;
                                case 1:
                                    // Toggling sound stops the player, or restarts menu music 5
                                    // with a loop count of 1.
                                    soundEnabled = !soundEnabled;
                                    if (!soundEnabled) {
                                        stopMusic();
                                        return;
                                    }
                                    playMusic(5, 1);
                                    return;
                                case 2:
                                    helpOpen = true;
                                    return;
                                case 3:
                                    // -1 makes run leave its loop, save the record and destroy the
                                    // app.
                                    target = -1;
                                    break;
                                default:
                                    return;
                            }
                            setScreen(target);
                            break;
                        }
                        default:
                            break;
                    }
                }
                return;
            case 2:
                switch (keyCode) {
                    case 3:
                    case KEY_NUM4:
                        // titleFlip picks the plane shown in paintPlaneSelect: false is plane 1,
                        // true is plane 2.
                        titleFlip = false;
                        return;
                    case 4:
                    case KEY_NUM6:
                        titleFlip = true;
                        return;
                    case 5:
                    case 6:
                    case KEY_NUM5:
                        // Plane 1 can always go on to the briefing, and plane 2 only once
                        // saveData[0] is set. Clearing titleShown stops plane select from drawing.
                        if (characterType == 1 || saveData[0] != 0) {
                            titleFlip = false;
                            titleShown = false;
                            setScreen(5);
                            return;
                        }
                        // A locked plane 2 only reacts to the left soft key, which starts SMS
                        // action 0. Select keys do nothing.
                        if (keyCode == 6) {
                            requestSms(0);
                        }
                        return;
                    default:
                        return;
                }
            case 3:
                // Shop keys while settingsOpen. With the purchase dialog closed they toggle,
                // close, open the dialog or move the cursor.
                if (settingsOpen) {
                    if (!itemMenuOpen) {
                        // Select switches a bought item on or off and refills its stat. Example:
                        // upgradeOwned 1 becomes 2 % 2 = 0 (off), and slot 1 puts Hero.bombs at 3.
                        if (saveData[1 + settingsCursor] == 1 && (keyCode == 5 || keyCode == 53)) {
                            upgradeOwned[settingsCursor] = ++upgradeOwned[settingsCursor] % 2;
                            if (settingsCursor == 0) {
                                Hero.lives = 5;
                                return;
                            }
                            if (settingsCursor == 1) {
                                Hero.bombs = 3;
                                return;
                            }
                            Hero.energy = 76;
                            return;
                        }
                        // The right soft key closes the shop and resumes play.
                        if (keyCode == 7) {
                            settingsOpen = !settingsOpen;
                            return;
                        }
                        // The left soft key on an item not yet bought opens its purchase dialog.
                        if (saveData[1 + settingsCursor] == 0 && keyCode == 6) {
                            itemMenuOpen = true;
                            return;
                        }
                        switch (keyCode) {
                            case 3:
                            case KEY_NUM4:
                                // The cursor wraps inside slots 1 and 2. Left from 1 goes to 0,
                                // below 1, so 2. Right from 2 gives 0, which is bumped to 1.
                                --settingsCursor;
                                if (settingsCursor < 1) {
                                    settingsCursor = 2;
                                }
                                return;
                            case 4:
                            case KEY_NUM6:
                                settingsCursor = (settingsCursor + 1) % 3;
                                if (settingsCursor == 0) {
                                    settingsCursor = settingsCursor + 1;
                                }
                                return;
                            default:
                                return;
                        }
                    }
                    // With the purchase dialog open, the right soft key closes it. The left soft
                    // key sends for slot + 1, so slot 2 starts action 3.
                    if (keyCode == 7) {
                        itemMenuOpen = false;
                        return;
                    }
                    if (keyCode == 6 && saveData[1 + settingsCursor] == 0) {
                        requestSms(1 + settingsCursor);
                    }
                    return;
                }

                // newRoundPromptOpen is the new-difficulty prompt after the last level. The left
                // soft key starts the second round from level 0, and the right soft key returns to
                // the main menu.
                if (newRoundPromptOpen) {
                    if (keyCode == 6 || keyCode == 7) {
                        if (keyCode == 6) {
                            newRoundPromptOpen = false;
                            levelIntro = true;
                            paused = false;
                            Stage.secondRound = true;
                            phase = 16;
                            choice = 0;
                            Stage.level = 0;
                            setScreen(3);
                            return;
                        }
                        resetGame();
                        returnToMainMenu();
                    }
                    return;
                }

                // Pause-menu navigation. Keys not matched here fall through to the general
                // handling below; for example, the left soft key unpauses there.
                if (paused) {
                    switch (keyCode) {
                        case 1:
                        case KEY_NUM2:
                            --menuIndex;
                            if (menuIndex < 0) {
                                menuIndex = this.pauseMenuItems.length - 1;
                            }
                            return;
                        case 2:
                        case KEY_NUM8:
                            menuIndex = (menuIndex + 1) % this.pauseMenuItems.length;
                            return;
                        case 5:
                        case KEY_NUM5:
                            switch (menuIndex) {
                                case 0:
                                    // Resume clears both flags so paint goes back to drawing the
                                    // game.
                                    paused = false;
                                    menuOpen = false;
                                    return;
                                case 1:
                                    resetGame();
                                    returnToMainMenu();
                                    return;
                                case 2:
                                    soundEnabled = !soundEnabled;
                                    if (!soundEnabled) {
                                        stopMusic();
                                        return;
                                    }
                                    // Sound on restarts the last track with loop count -1, which
                                    // MMAPI treats as endless.
                                    playMusic(currentMusic, -1);
                                    return;
                                case 3:
                                    // Setting -1 ends the run loop directly, without a setScreen
                                    // call.
                                    screenState = -1;
                                    break;
                                default:
                                    break;
                            }
                            return;
                        default:
                            break;
                    }
                }

                // Left soft key: revive with 5 lives if dead, otherwise unpause, otherwise pause
                // with the menu, though not during the level intro.
                if (keyCode == 6) {
                    if (Hero.dead) {
                        Hero.revive();
                        Hero.lives = 5;
                        Hero.dead = false;
                    } else if (paused) {
                        paused = false;
                        menuOpen = false;
                    } else if (!levelIntro && !paused && !Hero.dead) {
                        paused = true;
                        menuOpen = true;
                    }
                }

                // Right soft key while playing and alive toggles the shop with the cursor on slot
                // 1. While paused or dead, it resets and returns to the main menu.
                if (keyCode == 7) {
                    if (!paused && !Hero.dead) {
                        settingsOpen = !settingsOpen;
                        settingsCursor = 1;
                    } else {
                        resetGame();
                        returnToMainMenu();
                    }
                }

                // Key 9 works in two presses: the first starts charging, the second fires the
                // plane's attack and sets chargeAttackFired so paint draws it. Clearing
                // chargeHintShown hides that hint icon.
                if (keyCode == KEY_NUM9 && !paused && !Hero.dead && inputEnabled) {
                    ++Hero.chargePresses;
                    if (Hero.chargePresses == 1) {
                        Hero.charging = true;
                    } else if (Hero.chargePresses == 2) {
                        Hero.chargePresses = 0;
                        Hero.charging = false;
                        chargeAttackFired = true;
                        if (Hero.planeType == 1) {
                            Shots.fire();
                        } else {
                            Blasts.fire();
                        }
                    }

                    chargeHintShown = false;
                }

                // Key 7 needs at least one bomb. Clearing bombHintShown hides that hint icon.
                if (keyCode == KEY_NUM7 && !paused && !Hero.dead && inputEnabled && Hero.bombs > 0) {
                    Effects.hidden = true;
                    Effects.clear();
                    Explosions.trigger();
                    bombHintShown = false;
                }

                if (keyCode == KEY_NUM5) {
                    if (newRoundPromptOpen) {
                        if (choice == 0) {
                            newRoundPromptOpen = false;
                            levelIntro = true;
                            paused = false;
                            Stage.secondRound = true;
                            phase = 17;
                            choice = 0;
                            return;
                        }

                        if (choice == 1) {
                            resetGame();
                            returnToMainMenu();
                            return;
                        }
                    }

                    if (paused) {
                        resetGame();
                        returnToMainMenu();
                    }
                }

                switch (keyCode) {
                    // Movement flags are set on press and cleared in keyReleased. Once fadeTimer
                    // reaches 80 in the fly-off, presses clear them instead.
                    case 1:
                    case KEY_NUM2:
                        if (fadingOut && fadeTimer >= 80) {
                            Hero.movingUp = false;
                        } else {
                            Hero.movingUp = true;
                        }
                        break;
                    case 2:
                    case KEY_NUM8:
                        if (fadingOut && fadeTimer >= 80) {
                            Hero.movingDown = false;
                        } else {
                            Hero.movingDown = true;
                        }
                        break;
                    case 3:
                    case KEY_NUM4:
                        if (newRoundPromptOpen) {
                            choice = 0;
                        }

                        if (fadingOut && fadeTimer >= 80) {
                            Hero.movingLeft = false;
                        } else {
                            Hero.movingLeft = true;
                        }
                        break;
                    case 4:
                    case KEY_NUM6:
                        if (newRoundPromptOpen) {
                            choice = 1;
                        }

                        if (fadingOut && fadeTimer >= 80) {
                            Hero.movingRight = false;
                        } else {
                            Hero.movingRight = true;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 4:
                if (keyCode != 7 && keyCode != 6) {
                    return;
                }

                // Sound prompt: the left soft key turns sound on and the right soft key off, then
                // the main menu opens.
                soundEnabled = keyCode == 6;
                setScreen(1);
                return;
            case 5:
            case 7:
                // Screen 5 is the briefing before a level and screen 7 the stats after one. They
                // share this block.
                if (screenState == 5) {
                    if (keyCode == 7) {
                        // The right soft key only acts on the level-1 briefing before all levels
                        // are unlocked. It zeroes the score and returns to the main menu.
                        if (Stage.level == 1 && saveData[4] == 0) {
                            Hero.score = 0;
                            resetGame();
                            returnToMainMenu();
                        }
                        return;
                    }

                    // On the level-1 briefing, the left soft key starts SMS action 4 until
                    // saveData[4] is set, and starts the level after that.
                    if (Stage.level == 1) {
                        if (saveData[4] == 0) {
                            if (keyCode == 6) {
                                requestSms(4);
                            }
                            return;
                        }

                        if (keyCode == 6) {
                            setScreen(3);
                        }
                        return;
                    }

                    if (keyCode == 6) {
                        setScreen(3);
                    }
                    return;
                }

                // On the stats page, the right soft key moves on to the briefing.
                if (keyCode == 7) {
                    setScreen(5);
                }

                // On the level stats the left soft key opens the QQ score screens.
                if (keyCode == 6) {
                    setScreen(10);
                }
                return;
            case 8:
                // Any key with a non-zero code skips the story intro and opens the sound prompt.
                if (keyCode != 0) {
                    setScreen(4);
                }
                return;
            case 9:
            case 10:
                handleQQKey(keyCode);
                return;
            case 50:
                // Level-unlock offer: the left soft key starts SMS action 5 and the right soft key
                // goes back to the main menu.
                if (keyCode == 6) {
                    if (saveData[1] == 0) {
                        requestSms(5);
                    }
                } else if (keyCode == 7) {
                    setScreen(1);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Only gameplay reacts to releases. It clears the movement flag that the matching press set.
     */
    public final void keyReleased(int keyCode) {
        if (keyCode < 0) {
            keyCode = -keyCode;
        }

        if (screenState == 3) {
            switch (keyCode) {
                case 1:
                case KEY_NUM2:
                    Hero.movingUp = false;
                    break;
                case 2:
                case KEY_NUM8:
                    Hero.movingDown = false;
                    break;
                case 3:
                case KEY_NUM4:
                    Hero.movingLeft = false;
                    break;
                case 4:
                case KEY_NUM6:
                    Hero.movingRight = false;
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * levelPictureOffsets holds one x,y pair per level, so Stage.level must be 0 to 3 when filled
     * is true. Example: level 2 draws at (90, 100). Grid lines are 6 px apart and include both
     * edges.
     */
    private static void drawPanel(Graphics g, int color, int x, int y, boolean filled, int width, int height) {
        if (filled) {
            g.setColor(color);
            g.fillRect(x, y, width, height);
            int level = Stage.level;
            infoSprite.drawFrame(backGraphics, level, levelPictureOffsets[level * 2], levelPictureOffsets[level * 2 + 1], 0, 0, 0);
        }

        // grid pattern over the panel
        g.setColor(0x147D4D);

        for (int offset = 0; offset <= height; offset += 6) {
            g.drawLine(x, y + offset, width + x, y + offset);
        }

        for (int offset = 0; offset <= width; offset += 6) {
            g.drawLine(x + offset, y, x + offset, height + y);
        }

    }

    /**
     * Four rows, label plus the value from enemyTable for the current level, fontHeight apart from
     * y 8.
     */
    private static void drawStats() {
        for (int row = 0; row < 4; ++row) {
            drawText((new StringBuffer()).append(statLabels[row]).append(enemyTable[Stage.level][row]).toString(), 6, 8 + row * fontHeight, -1, 0);
        }

    }

    private static void drawMissionPanel() {
        // Centred inside width 350, not the screen. A 64 px title starts at x 143, so it sits
        // right of the screen centre.
        drawTextAligned("任务目标", 350, -1, 184, 0xFF0000, 0);
        drawParagraph(missionText[Stage.level], 350, 186 + fontHeight, -1, 0);
    }

    /**
     * Stats for the level just finished, with arrays indexed by level - 1. Example: Stage.level 2
     * shows starCounts[1] = 3 and rankNames[1].
     */
    private static void drawLevelStats() {
        drawTextAligned("过关统计", 150, -1, 8, 0xFF0000, 0);
        int stageIndex = Stage.level - 1;

        for (int row = 0; row < 4; ++row) {
            String label = statTitles[row];
            StringBuffer buffer;
            if (row == 0) {
                buffer = (new StringBuffer()).append(label).append(starCounts[stageIndex]).append("星");
            } else if (row == 1) {
                buffer = (new StringBuffer()).append(label).append(killCount).append("架");
            } else if (row == 2) {
                // The score is shown in units of 10000, so 25000 shows as 2.
                buffer = (new StringBuffer()).append(label).append(Hero.score / 10000);
            } else {
                buffer = (new StringBuffer()).append(label).append(rankNames[stageIndex]);
            }

            drawText(buffer.toString(), 8, 30 + row * fontHeight, -1, 0);
        }

    }

    /**
     * Builds the briefing or stats page into backBuffer once per entry. Each frame it copies the
     * buffer and animates the explosion sprite over it.
     */
    private static void paintBriefingAndStats(Graphics g) {
        if (needsRedraw) {
            needsRedraw = false;

            try {
                openResource("/1");
                Sprite background = loadSprite(9);
                background.drawFrame(backGraphics, 0, 0, 0, 0, 0, 0);
                // The explosion sprite is loaded once and then shared by the shop and the ending
                // screen.
                if (explosionSprite == null) {
                    explosionSprite = loadSprite(10);
                    explosionSprite.prepare(0, 0, -1, -1);
                    explosionSprite.createImages();
                }

                closeResource();
                // The briefing has three panels, with the level picture in the middle one. The
                // stats page has one panel.
                if (screenState == 5) {
                    drawPanel(backGraphics, 0x041C1C, 0, 0, false, 126, 90);
                    drawPanel(backGraphics, 0x041C1C, 88, 89, true, Stage.level == 3 ? 150 : 126, 90);
                    drawPanel(backGraphics, 0x041C1C, 110, 181, false, 126, 90);
                } else {
                    drawPanel(backGraphics, 0x041C1C, 2, 4, false, 150, 120);
                }

                currentGraphics = backGraphics;
                String leftLabel;
                String rightLabel;
                if (screenState == 5) {
                    drawStats();
                    drawMissionPanel();
                    leftLabel = "确定";
                    rightLabel = "";
                } else {
                    drawLevelStats();
                    leftLabel = "";
                    rightLabel = "出战";
                }

                drawBottomBar(leftLabel, rightLabel, true, 0);
                // A fresh Graphics for the buffer drops the clip, colour and font left by the
                // drawing above.
                backGraphics = backBuffer.getGraphics();
            } catch (Exception e) {
            }
        }

        // Every frame: clear, copy the pre-rendered page, then draw the animation and soft keys on
        // top.
        fillBackground(g, 0);
        g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        int animX = screenState == 5 ? 0 : 120;
        explosionSprite.drawAnimation(g, 0, explosionFrame, animX, -5, 0, 0, 0);
        ++animTick;
        // The frame advances only once animTick exceeds the duration. A duration of 3 moves the
        // frame every 4 paints, wrapping at frameCount.
        if (animTick > explosionSprite.frameDuration(0, explosionFrame)) {
            animTick = 0;
            explosionFrame = (explosionFrame + 1) % explosionSprite.frameCount(0);
        }

        String leftLabel;
        String rightLabel;
        if (screenState == 5) {
            leftLabel = "确定";
            // The right soft key acts at the briefing after level 1, where all levels are offered.
            if (Stage.level == 1 && saveData[4] == 0) {
                rightLabel = "菜单";
            } else {
                rightLabel = "";
            }
        } else {
            leftLabel = "";
            rightLabel = "出战";
        }

        drawBottomBar(leftLabel, rightLabel, true, 0);
        // The briefing after level 1 offers all levels; drawDialog skips it once bought.
        if (screenState == 5 && Stage.level == 1) {
            drawDialog(160, 4);
        }

        drawFade(g);
    }

    /**
     * Fade-in after setScreen. Frame 0 clears to black, then ten 24 px columns shrink by 2 px per
     * frame until 26 turns the fade off.
     */
    private static void drawFade(Graphics g) {
        if (fadeWidth == -1) {
            return;
        }

        if (fadeWidth == 0) {
            fillBackground(g, 0);
        } else {
            if (fadeWidth >= 25) {
                fadeWidth = -1;
                return;
            }

            for (int column = 0; column < 10; ++column) {
                // These bars use the graphics' current colour. At fadeWidth 10 each bar is 14 px
                // wide.
                g.fillRect(column * 24, 0, 24 - fadeWidth, screenHeight);
            }
        }

        fadeWidth += 2;
    }

    private static void drawLogoScreen() {
        try {
            if (needsRedraw) {
                // The logo is drawn straight to the screen on the first frame only. Later frames
                // only count.
                Image logo = Image.createImage("/logo.png");
                fillBackground(currentGraphics, -1);
                // Centred: a 100 px wide logo on the 240 px screen lands at x 70.
                int x = screenWidth - logo.getWidth() >> 1;
                int y = screenHeight - logo.getHeight() >> 1;
                currentGraphics.drawImage(logo, x, y, Graphics.TOP | Graphics.LEFT);
                needsRedraw = false;
            }
        } catch (Exception e) {
        }

        // characterType doubles as the logo frame counter here
        if (++characterType >= 20) {
            setScreen(8);
        }

    }

    private static void drawIntro() {
        fillBackground(currentGraphics, 0);
        if (tickCount < 60) {
            // Brightness ramps from black to white over the first 30 frames. tickCount 15 gives 15
            // * 510 / 60 = 127.
            int level = Math.min(255, Math.abs(tickCount) * 510 / 60);
            int color = level << 16 | level << 8 | level;
            drawParagraph("公元20XX年,地球的能源^被人类消耗殆尽,人类^只能靠着中东地区仅剩^的能源维持生活.^但是,一伙自称D.E.K的组织^凭借其强大的空中力量^占领了中东地区.^地球联军对此束手无策.^一个神秘组织派出了你^我们的王牌飞行员...", screenWidth, 30, color, -1);
            return;
        }

        // After 60 frames the intro gives way to the sound prompt.
        setScreen(4);
    }

    /**
     * Draws the current screen and, in gameplay, also advances the game one step, so game speed
     * follows the repaint rate.
     */
    public final void paint(Graphics g) {
        // The text and dialog helpers draw through currentGraphics, so it points at this frame's
        // Graphics until the end of paint.
        currentGraphics = g;
        ++tickCount;
        switch (screenState) {
            case 1:
                paintMainMenu(g);
                break;
            case 2:
                paintPlaneSelect(g);
                break;
            case 3:
                if (!settingsOpen) {
                    if (!menuOpen) {
                        // Level exit. After 80 frames the ship loses control and climbs 5 px per
                        // frame; from y 190 it needs 40 frames to pass -10.
                        if (fadingOut && ++fadeTimer >= 80) {
                            if (Hero.ship.y <= -10) {
                                Enemies.spawning = false;
                                Enemies.bossSpawned = false;
                                Enemies.bossActive = false;
                                Enemies.bossWarning = false;
                                Hero.ship.visible = false;
                                fadingOut = false;
                                fadeTimer = 0;
                                // Finishing level 4 opens the new-round prompt. Any other level
                                // runs the intro again for the next level.
                                if (Stage.level == 4) {
                                    newRoundPromptOpen = true;
                                    Stage.secondRound = true;
                                } else {
                                    levelIntro = true;
                                }

                                if (!newRoundPromptOpen) {
                                    // The first round shows the stats page; the second round goes
                                    // straight into the next level.
                                    setScreen(!Stage.secondRound ? 7 : 3);
                                    return;
                                }
                            } else {
                                Hero.controllable = false;
                                Hero.ship.y -= 5;
                                inputEnabled = false;
                            }
                        }

                        // The world freezes while dead or on the prompt. Otherwise the stage,
                        // world and collisions update before painting.
                        if (!newRoundPromptOpen && !Hero.dead) {
                            Stage.update();
                            updateWorld();
                            checkCollisions();
                        }
                    }

                    if (!newRoundPromptOpen) {
                        if (!menuOpen) {
                            // Drawn back to front: background, enemies, bullets, hero, effects,
                            // pickups, explosions, particles, then the charge attack.
                            Background.paint(g);
                            Enemies.paint(g);
                            Bullets.paint(g);
                            Hero.paint(g);
                            if (!Effects.hidden) {
                                Effects.paint(g);
                            }

                            Pickups.paint(g);
                            Explosions.paint(g);
                            Particles.paint(g);
                            if (chargeAttackFired) {
                                if (characterType == 1) {
                                    Shots.paint(g);
                                } else {
                                    Blasts.paint(g);
                                }
                            }

                            // The score is hidden while Prompt is visible.
                            if (!Prompt.visible) {
                                Hud.drawNumber(g, 10, 0, Hero.score);
                            }

                            Hero.paintLives(g, 184, 0);
                            Hero.paintGauges(g, 2, screenHeight - 24);
                            Hero.paintStatus(g);
                            if (levelIntro) {
                                updateLevelIntro(g, 0);
                            }

                            if (showBanner) {
                                Overlay.paint(g);
                            }

                            if (Hero.dead) {
                                showReviveDialog();
                            }
                        } else {
                            paintPauseMenu(g);
                        }

                        if (!Hero.dead) {
                            // The upgrade label sits at the bottom right while alive. The hint
                            // icons below show on 4 of every 5 frames.
                            drawText("升级武器", screenWidth - font.stringWidth("升级武器") - 2, screenHeight - fontHeight, 0, 0xEFF200);
                            if (bombHintShown && tickCount % 5 != 0) {
                                titleSprite.drawModule(currentGraphics, 56, 48, screenHeight - 14 - 13, 0);
                                break;
                            }

                            if (chargeHintShown && !bombHintShown && tickCount % 5 != 0) {
                                titleSprite.drawModule(currentGraphics, 57, 48, screenHeight - 14 - 13, 0);
                            }
                        }
                        break;
                    }

                    // With the new-round prompt open, the ending screen replaces the game.
                    paintEnding(g);
                    break;
                }

                // The shop replaces the game drawing, and the game stays frozen since the update
                // step above is skipped.
                paintShop();
                break;
            case 4:
                fillBackground(g, 0);
                g.setColor(-1);
                // Two white rules with grey edges frame the hint rows, at 3 and 9 font heights.
                g.fillRect(0, 3 * fontHeight, screenWidth, 1);
                g.fillRect(0, 9 * fontHeight, screenWidth, 1);
                g.setColor(0xC0C0C0);
                g.fillRect(0, 3 * fontHeight - 1, screenWidth, 1);
                g.fillRect(0, 9 * fontHeight + 1, screenWidth, 1);
                drawText("游戏提示", -1, 4 * fontHeight, 0, 0xFFFFFF);
                drawHighlightedText("游戏中按 7键 放大招", -1, 6 * fontHeight, 0xFFFFFF, -1, 0xFF0000);
                drawHighlightedText("游戏中按 9键 蓄力攻击", -1, 7 * fontHeight, 0xFFFFFF, -1, 0xFF0000);
                drawText("是否开启音效?", -1, (screenHeight - fontHeight) * 7 / 8, 0, 0xFFFFFF);
                drawSoftKeys("是", "否");
                break;
            case 5:
            case 7:
                paintBriefingAndStats(g);
                break;
            case 6:
                drawLogoScreen();
                break;
            case 8:
                drawIntro();
                break;
            case 9:
            case 10:
                paintQQ();
                break;
            case 50:
                fillBackground(g, 0);
                drawParagraph("激活所有游戏关卡^一次性收费4元^2元/条,共2条^不含通信费^付费后所有关卡终身免费^010-55501234", screenWidth, 12, -1, -1);
                drawSoftKeys("激活", "返回");
                drawParagraph((new StringBuffer()).append("已经发送 ").append(smsCount).append(" 条短信").toString(), screenWidth, screenHeight - 48, -1, -1);
                break;
            case 99:
                // One step of the SMS state machine per frame.
                updateSms();
                break;
            default:
                break;
        }

        currentGraphics = null;
    }

    private static void updateTimeOfDay() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.HOUR is 0 to 11 within the half of the day that AM_PM gives.
        int hour = calendar.get(Calendar.HOUR);
        int amPm = calendar.get(Calendar.AM_PM);
        timeOfDay = amPm == 0 && hour >= 6 && hour <= 11 || amPm == 1 && hour >= 0 && hour <= 3 ? 0 : 0;
    }

    /**
     * Every screen change goes through here. It stops music, restarts tickCount, fade and menu
     * cursor, and records previousState.
     */
    private static void setScreen(int state) {
        stopMusic();
        tickCount = 0;
        previousState = screenState;
        screenState = state;
        // Set before the switch so the cases below can build their backgrounds right away.
        needsRedraw = true;
        menuOpen = false;
        fadeWidth = 0;
        menuIndex = 0;
        switch (state) {
            case 1:
                computeMenuLayout();
                // The main-menu background is drawn into backBuffer once here; paintMainMenu
                // copies it every frame.
                if (needsRedraw) {
                    needsRedraw = false;

                    try {
                        openResource("/1");
                        Sprite background = loadSprite(5);
                        background.drawFrame(backGraphics, 0, 0, 0, 0, 0, 0);
                        closeResource();
                    } catch (Exception e) {
                    }
                }

                playMusic(5, 1);
                return;
            case 2:
                playMusic(0, 1);
                titleShown = true;
                if (needsRedraw) {
                    needsRedraw = false;
                    // The plane-select frame is built in the buffer here. paintPlaneSelect draws
                    // the planes over it.
                    fillBackground(backGraphics, 0x28568D);

                    try {
                        openResource("/1");
                        Sprite frames = loadSprite(3);
                        frames.drawFrame(backGraphics, 4, 0, 0, 0, 0, 0);
                        frames.drawFrame(backGraphics, 4, 0, 250, 0, 0, 0);
                        frames.drawFrame(backGraphics, 2, 0, 36, 0, 0, 0);
                        frames.drawFrame(backGraphics, 3, 20, 274, 0, 0, 0);
                        frames.drawFrame(backGraphics, 3, 172, 274, 0, 0, 0);
                        closeResource();
                    } catch (Exception e) {
                    }
                }
                break;
            case 3:
                updateTimeOfDay();
                // The two background offsets start one screen height apart.
                Background.offsets[0] = 0;
                Background.offsets[1] = -320;
                // A fresh start plays 1 + level because the intro at phase 17 raises Stage.level
                // by one. After an SMS the level is already raised, so Stage.level picks the same
                // track.
                playMusic(previousState == 99 ? Stage.level : 1 + Stage.level, -1);
                // Resuming after an SMS keeps the gameplay background already in backBuffer.
                if (needsRedraw && previousState != 99) {
                    needsRedraw = false;
                    try {
                        openResource("/1");
                        // Levels above 1 use background sprite 7; the rest use 6.
                        Sprite background = loadSprite(Stage.level > 1 ? 7 : 6);
                        background.palette = timeOfDay;
                        background.drawFrame(backGraphics, 0, 0, 0, 0, 0, 0);
                        closeResource();
                    } catch (Exception e) {
                    }
                }

                // The enemy bullet sounds load once, guarded by the first slot being empty.
                if (SoundBank.entries[JJSeedGOW.enemyBullet1] == null) {
                    SoundBank.load(JJSeedGOW.enemyBullet1, "/eBullet1.c");
                    SoundBank.load(JJSeedGOW.enemyBullet2, "/eBullet2.c");
                    SoundBank.load(JJSeedGOW.enemyBullet3, "/eBullet3.c");
                }

                // A fresh level start resets play state and calls Stage.start. Coming back from
                // screen 99 only closes the pause, menu and purchase dialog.
                if (previousState != 99) {
                    paused = false;
                    Hero.dead = false;
                    fadingOut = false;
                    fadeTimer = 0;
                    Stage.start(Stage.level);
                    if (Stage.level == 0) {
                        // The chosen plane is applied only when starting from level 0.
                        Hero.selectPlane(characterType);
                    }

                    phase = 16;
                    levelIntro = true;
                    killCount = 0;
                } else {
                    paused = false;
                    menuOpen = false;
                    itemMenuOpen = false;
                }

                // Held directions are cleared so a key released on another screen does not keep
                // the ship moving.
                Hero.movingUp = false;
                Hero.movingRight = false;
                Hero.movingLeft = false;
                Hero.movingDown = false;
                break;
            case 5:
            case 7:
                animTick = 0;
                explosionFrame = 0;
                playMusic(6, 1);
                return;
            // SMS screen: start the state machine at step 0.
            case 99:
                sendRetries = 0;
                sendState = 0;
                return;
            default:
                break;
        }

    }

    /**
     * Items are one font height apart with 6 px per item of padding. With fontHeight 16, 4 items
     * give 48 + 24 = 72 and menuY = 124.
     */
    private static void computeMenuLayout() {
        int count = mainMenuItems.length;
        menuHeight = (count - 1) * fontHeight + count * 6;
        menuY = screenHeight - menuHeight >> 1;
    }

    /**
     * Centred box with a hatch of horizontal and vertical lines every 2 px inside it. Width 120
     * puts the box at x 60.
     */
    private static void drawDialogFrame(int y, int width, int height, int borderColor, int lineColor) {
        currentGraphics.setColor(borderColor);
        currentGraphics.setClip(0, 0, screenWidth, screenHeight);
        int x = screenWidth - width >> 1;
        currentGraphics.drawRect(x, y, width, height);
        currentGraphics.setColor(lineColor);

        for (int offset = 1; offset < height; offset += 2) {
            currentGraphics.drawLine(x + 1, y + offset, width + x - 1, y + offset);
        }

        for (int offset = 1; offset < width - 2; offset += 2) {
            currentGraphics.drawLine(x + 1 + offset, y + 1, x + 1 + offset, height + y - 1);
        }

    }

    private static void paintMainMenu(Graphics g) {
        if (!helpOpen && !aboutOpen) {
            fillBackground(g, 0);
            g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            // The menu box is drawn 64 px below menuY, half the screen wide.
            drawDialogFrame(menuY + 64, screenWidth >> 1, menuHeight, 0x939390, 0x403A1C);
            int count = mainMenuItems.length;
            String soundState = soundEnabled ? "开" : "关";

            for (int index = 0; index < count; ++index) {
                String item = mainMenuItems[index];
                // The 6 px offset keeps the first item off the box edge.
                int y = menuY + 64 + index * fontHeight + 6;
                if (index == 1) {
                    item = (new StringBuffer()).append(item).append(soundState).toString();
                }

                drawText(item, -1, y, -1, 0);
                // The selected item is drawn again in dark red over its white copy.
                if (menuIndex == index) {
                    drawText(item, -1, y, 0xA30808, 0);
                }
            }
        }

        if (helpOpen) {
            paintHelp(g);
        }

        if (aboutOpen) {
            paintAbout(g);
        }

        if (showBanner) {
            Overlay.paint(g);
        }

    }

    /**
     * The size is fixed at 240 by 320, not screenWidth and screenHeight.
     */
    private static void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    private static void paintHelp(Graphics g) {
        fillBackground(g, 0);
        g.setColor(255, 255, 255);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("返回", screenWidth - font.stringWidth("返回"), screenHeight - fontHeight, Graphics.TOP | Graphics.LEFT);
        drawWrappedText(g, helpText, 2, helpTextY);
        // The clip keeps the title within the top band.
        g.setClip(0, 4, 200, 30);
        g.drawString("战争机器", screenWidth - font.stringWidth("战争机器") >> 1, 4, Graphics.TOP | Graphics.LEFT);
    }

    private static void paintAbout(Graphics g) {
        fillBackground(g, 0);
        g.setColor(255, 255, 255);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("返回", 145, 200, Graphics.TOP | Graphics.LEFT);
        drawWrappedText(g, aboutText, 0, helpTextY);
    }

    // draws text split into lines at '^'; text after the last '^' is not drawn
    private static void drawWrappedText(Graphics g, String text, int x, int y) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xFFFFFF);
        System.gc();
        StringBuffer line = new StringBuffer(30);
        int row = 0;

        for (int index = 0; index < text.length(); ++index) {
            if (text.charAt(index) != '^') {
                line.append(text.charAt(index));
            } else {
                // Rows are fontHeight apart from y.
                g.drawString(line.toString(), x, y + fontHeight * row, Graphics.TOP | Graphics.LEFT);
                ++row;
                line.delete(0, 29);
            }
        }

        System.gc();
    }

    /**
     * Large picture of the plane at (52, 60), plus frame index + 2 at the bottom, left for plane 0
     * and right for plane 1.
     */
    private static void drawPlane(Graphics g, int index) {
        planeSprite.drawFrame(g, index, 52, 60, 0, 0, 0);
        int x = index == 0 ? 35 : 187;
        planeSprite.drawFrame(g, index + 2, x, 255, 0, 0, 0);
    }

    private static void paintPlaneSelect(Graphics g) {
        try {
            // The plane select sprites load on the first visit and are kept for later screens such
            // as the shop and the intro banner.
            if (planeSprite == null) {
                openResource("/1");
                planeSprite = loadSprite(4);
                planeSprite.prepare(0, 0, -1, -1);
                planeSprite.createImages();
            }

            if (titleSprite == null) {
                openResource("/1");
                titleSprite = loadSprite(0);
                buttonSprite = loadSprite(1);
                frameSprite = loadSprite(2);
                infoSprite = loadSprite(8);
                titleSprite.prepare(0, 0, -1, -1);
                buttonSprite.prepare(0, 0, -1, -1);
                frameSprite.prepare(0, 0, -1, -1);
                infoSprite.prepare(0, 0, -1, -1);
                titleSprite.createImages();
                buttonSprite.createImages();
                frameSprite.createImages();
                infoSprite.createImages();
                closeResource();
            }

            if (titleShown) {
                // titleFlip false picks plane 1 and true picks plane 2.
                if (titleFlip) {
                    characterType = 2;
                } else {
                    characterType = 1;
                    titleFlip = false;
                }

                g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                if (characterType == 1) {
                    drawPlane(g, 0);
                } else {
                    drawPlane(g, 1);
                    // Plane 2 shows its purchase dialog, which drawDialog skips once saveData[0]
                    // is set.
                    drawDialog(160, 0);
                }

                // These icons go into backBuffer, so they appear from the next frame's copy.
                titleSprite.drawFrame(backGraphics, 0, 44, 280, 0, 0, 0);
                titleSprite.drawFrame(backGraphics, 3, 196, 280, 0, 0, 0);
                if (showBanner) {
                    Overlay.paint(g);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Game loop. Sounds and the save record load on this thread before the first frame; the loop
     * ends when screenState becomes -1.
     */
    public final void run() {
        loadSounds();
        loadRecord();

        while (screenState != -1) {
            frameStartMillis = System.currentTimeMillis();
            if (!suspended) {
                this.repaint();
                this.serviceRepaints();
            }

            // Waits until 66 ms have passed since the frame start. A 20 ms frame yields for 46 ms,
            // and a clock that steps back ends the wait at once.
            while ((frameDelta = System.currentTimeMillis() - frameStartMillis) >= 0L && frameDelta < 66L) {
                Thread.yield();
            }
        }

        // Leaving the loop saves the record and destroys the MIDlet.
        saveRecord();
        JJSeedGOW.instance.destroyApp(true);
    }

    /**
     * Fixed update order: hero first, then enemies, shots and effects, and the background scroll.
     */
    private static void updateWorld() {
        Hero.update();
        Enemies.update();
        Bullets.update();
        Particles.update();
        Effects.update();
        Pickups.update();
        Background.update();
        Shots.update();
        Explosions.update();
        Blasts.update();
    }

    private static void checkCollisions() {
        Enemies.checkCollisions();
        Pickups.checkCollisions();
        Effects.checkCollisions();
        Bullets.checkCollisions();
        // Caps the score at 1,000,000, so a score of 1,000,050 becomes 1,000,000.
        if (Hero.score >= 1000000) {
            Hero.score = 1000000;
        }

    }

    /**
     * Runs each frame while levelIntro is set. In mode 1 it leaves to the main menu during phases
     * 16 to 20.
     */
    private void updateLevelIntro(Graphics g, int mode) {
        if (phase > 15 && phase <= 20) {
            if (phase == 17 && mode == 0) {
                // At phase 17 the level number goes up. Starting from level 0 gives level 1 with
                // title "1-1".
                Stage.level++;
                inputEnabled = true;
                // Past level 4 the count wraps to 1.
                if (Stage.level > 4) {
                    Stage.level = 1;
                }

                // Titles 1 to 4 show the round number before the level.
                if (Stage.secondRound) {
                    Stage.titles[1] = "2-1";
                    Stage.titles[2] = "2-2";
                    Stage.titles[3] = "2-3";
                    Stage.titles[4] = "2-4";
                } else {
                    Stage.titles[1] = "1-1";
                    Stage.titles[2] = "1-2";
                    Stage.titles[3] = "1-3";
                    Stage.titles[4] = "1-4";
                }
            }

            if (mode == 1) {
                resetGame();
                returnToMainMenu();
            }
        }

        // Intro phases run 16 to 32, so the intro lasts 17 frames.
        ++phase;
        if (phase > 32) {
            phase = 0;
            levelIntro = false;
        }

        if (Stage.showTitle) {
            drawText("关卡", 91, 87, -1, -1);
            Hud.drawLabel(g, 123, 90, Stage.titles[Stage.level]);
        }

    }

    /**
     * Lifts the pause that hideNotify set; a pause menu the player opened stays paused.
     */
    public final void showNotify() {
        paused = menuOpen;
        suspended = false;
    }

    /**
     * Called when the canvas is hidden. It stops repaints and, during normal play only, pauses the
     * game.
     */
    public final void hideNotify() {
        // Transitional states (prompt, fly-off, death, intro) are left as they are, so they resume
        // unpaused.
        if (!paused && !newRoundPromptOpen && !fadingOut && !Hero.dead && !levelIntro) {
            paused = true;
            Hero.movingDown = false;
            Hero.movingLeft = false;
            Hero.movingRight = false;
            Hero.movingUp = false;
            // Held keys are cleared because their releases can be missed while hidden.
            Hero.firing = false;
            this.repaint();
        }

        suspended = true;
    }

    /**
     * Dialog type 6 asks whether to revive, with yes and no on the soft keys.
     */
    private static void showReviveDialog() {
        drawDialog(160, 6);
    }

    private void paintPauseMenu(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        // Black box 100 px tall from y 81 with a white border.
        g.fillRect(0, 81, screenWidth, 100);
        g.setColor(-1);
        g.drawRect(0, 81, screenWidth - 1, 99);
        int count = pauseMenuItems.length;
        String soundLabel = "声音:";
        if (soundEnabled) {
            soundLabel = (new StringBuffer()).append(soundLabel).append("开").toString();
        } else {
            soundLabel = (new StringBuffer()).append(soundLabel).append("关").toString();
        }

        // pauseMenuItems[2] is rewritten every frame with the current sound state.
        pauseMenuItems[2] = soundLabel;

        for (int index = 0; index < count; ++index) {
            // Rows are fontHeight apart from y 91. With fontHeight 16, item 2 is at 123.
            int y = 85 + (fontHeight * index + 6);
            String item = pauseMenuItems[index];
            drawText(item, -1, y, 0, 0xFFFFFF);
            if (menuIndex == index) {
                drawText(item, -1, y, 0xFF0000, 0xFFFFFF);
            }
        }

    }

    /**
     * Ending after the last level. It shares the explosion animation and asks whether to start the
     * new round.
     */
    private static void paintEnding(Graphics g) {
        fillBackground(g, 0);
        drawPanel(g, 0x041C1C, 0, 0, false, screenWidth, screenHeight);
        // Centres the 94 px animation: (240 - 94) / 2 = 73.
        int animX = screenWidth - 94 >> 1;
        explosionSprite.drawAnimation(g, 0, explosionFrame, animX, -5, 0, 0, 0);
        ++animTick;
        if (animTick > explosionSprite.frameDuration(0, explosionFrame)) {
            animTick = 0;
            explosionFrame = (explosionFrame + 1) % explosionSprite.frameCount(0);
        }

        drawParagraph("恭喜过关!^在你的努力下^D.E.K被彻底消灭^地球又恢复了往日的和平", screenWidth, 32, 0, 0xFFFFFF);
        drawBottomBar("是", "否", true, 0);
        drawText("是否挑战新难度?", -1, screenHeight - fontHeight - 16, 0, 0xFFFFFF);
        drawFade(g);
    }

    /**
     * Puts the game back to level 0 of the first round, with the ship at (80, 190), and clears
     * every subsystem.
     */
    private static void resetGame() {
        newRoundPromptOpen = false;
        Stage.secondRound = false;
        levelIntro = false;
        Hero.controllable = true;
        Hero.ship.visible = true;
        Hero.ship.x = 80;
        Hero.ship.y = 190;
        Hero.charging = false;
        Hero.chargePresses = 0;
        Hero.weaponLevel = 0;
        Hero.energy = 0;
        // A switched-on energy item keeps energy at 76 even after a reset.
        if (upgradeOwned[2] == 1) {
            Hero.energy = 76;
        }

        Stage.level = 0;
        Stage.wave = 0;
        Stage.waveTimer = 0;
        paused = false;
        Hero.dead = false;
        choice = 0;
        Overlay.x = 42;
        Overlay.y = 44;
        showBanner = true;
        Effects.hidden = false;
        Hero.hitTimer = 0;
        Bullets.reset();
        Particles.reset();
        Shots.reset();
        Effects.clear();
        Pickups.reset();
        Enemies.reset();
        Blasts.reset();
    }

    private static void returnToMainMenu() {
        suspended = false;
        setScreen(1);
    }

    /**
     * Zeroing bytesRead lets the next stream count from its own start. The stream may be reopened
     * later by seekChunk.
     */
    private static void closeResource() throws Exception {
        if (resourceStream != null) {
            resourceStream.close();
            resourceStream = null;
        }

        bytesRead = 0;
        System.gc();
    }

    private static int readByte() throws Exception {
        // Only real bytes move bytesRead; -1 at end of stream does not.
        int value = resourceStream.read();
        if (value >= 0) {
            ++bytesRead;
        }

        return value;
    }

    private static int readShort() throws Exception {
        // Little-endian: bytes 0x34 then 0x12 give 0x1234. Java evaluates the reads left to right.
        return readByte() & 255 | (readByte() & 255) << 8;
    }

    private static int readInt() throws Exception {
        // Little-endian four bytes: 01 00 00 00 gives 1.
        return readByte() & 255 | (readByte() & 255) << 8 | ((readByte() & 255) << 16 | (readByte() & 255) << 24);
    }

    /**
     * Reads the offset table of currentChunk. Example: chunkStarts {0, 8} and 12 entries give 8
     * entries for chunk 0 and 4 for chunk 1.
     */
    private static void loadOffsets() throws Exception {
        int count = (currentChunk == chunkCount - 1 ? firstChunkLen : chunkStarts[currentChunk + 1]) - chunkStarts[currentChunk];
        offsetTable = new int[count + 1];

        for (int index = 0; index < count + 1; ++index) {
            offsetTable[index] = readInt();
        }

    }

    // resource packs: a header of entry count and chunk start indices, then per-chunk offset tables;
    // chunks other than the first live in files named "<path>.<chunk>"
    private static void openResource(String path) throws Exception {
        // A call with the same path keeps the open stream, chunk and offset table.
        if (resourcePath == null || path.compareTo(resourcePath) != 0) {
            if (resourceStream != null) {
                closeResource();
            }

            resourcePath = path;
            // A path starting with '/' is absolute, so the class used for the lookup only supplies
            // the loader.
            resourceStream = "a".getClass().getResourceAsStream(resourcePath);
            // The header is the entry count, the chunk count, then one start index per chunk. All
            // are read through readByte so bytesRead counts them.
            firstChunkLen = (short) readShort();
            chunkCount = (short) readShort();
            chunkStarts = new short[chunkCount];

            for (int index = 0; index < chunkCount; ++index) {
                chunkStarts[index] = (short) readShort();
            }

            currentChunk = 0;
            loadOffsets();
        }
    }

    private static InputStream openStream(String path) {
        try {
            return "a".getClass().getResourceAsStream(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads entry index of the open pack and hands its bytes to a new Sprite.
     */
    private static Sprite loadSprite(int index) throws Exception {
        Sprite sprite = new Sprite();
        sprite.load(readChunk(index), 0);
        return sprite;
    }

    /**
     * Positions the stream on the entry and reads exactly its length.
     */
    private static byte[] readChunk(int index) throws Exception {
        int length = seekChunk(index);
        if (length < 0) {
            return null;
        } else {
            byte[] data = new byte[length];
            readFully(data, 0, data.length);
            return data;
        }
    }

    private static int readFully(byte[] buffer, int offset, int length) throws Exception {
        int position = offset;
        int remaining = length;

        // Loops because read may return fewer bytes than asked.
        while (remaining > 0) {
            int read = resourceStream.read(buffer, position, remaining);
            remaining -= read;
            position += read;
        }

        bytesRead += length;
        return length;
    }

    /**
     * Picks the last chunk whose start is at most index. With starts {0, 8}, index 9 is entry 1 of
     * "<path>.1".
     */
    private static int seekChunk(int index) throws Exception {
        int chunk = chunkCount - 1;

        while (chunk >= 0 && chunkStarts[chunk] > index) {
            --chunk;
        }

        if (currentChunk != chunk) {
            currentChunk = chunk;
            closeResource();
            // Reopening chunk 0 rereads its header so bytesRead matches the file position again.
            if (currentChunk == 0) {
                resourceStream = openStream(resourcePath);
                readShort();
                readShort();

                for (int skipped = 0; skipped < chunkCount; ++skipped) {
                    readShort();
                }
            } else {
                resourceStream = openStream((new StringBuffer()).append(resourcePath).append(".").append(currentChunk).toString());
            }

            loadOffsets();
        } else if (resourceStream == null) {
            resourceStream = openStream(currentChunk == 0 ? resourcePath : (new StringBuffer()).append(resourcePath).append(".").append(currentChunk).toString());
        }

        int entry = index - chunkStarts[currentChunk];
        int offset = offsetTable[entry];
        // The length excludes one leading byte. Offsets 100 and 140 give 39 data bytes from
        // position 101.
        int length = offsetTable[entry + 1] - offsetTable[entry] - 1;
        skipTo(offset);
        // Skips the leading byte of the entry.
        readByte();
        return length;
    }

    /**
     * Moves to an absolute offset. Going forward skips the difference; going back reopens the file
     * and skips from 0.
     */
    private static void skipTo(int position) throws Exception {
        if (bytesRead == position) {
            return;
        }

        if (bytesRead > position) {
            closeResource();
            if (currentChunk == 0) {
                resourceStream = openStream(resourcePath);
            } else {
                resourceStream = openStream((new StringBuffer()).append(resourcePath).append(".").append(currentChunk).toString());
            }
        } else {
            position -= bytesRead;
        }

        skipBytes(position);
    }

    private static void skipBytes(int count) throws Exception {
        if (count != 0) {
            if (skipBuffer == null) {
                skipBuffer = new byte[256];
            }

            // Skips in 256-byte reads: 600 bytes take 256, 256, then 88.
            for (; count > 256; count -= 256) {
                readFully(skipBuffer, 0, 256);
            }

            if (count > 0) {
                readFully(skipBuffer, 0, count);
            }

        }
    }

    /**
     * Copies the seven sound entries of "/2" into memory so playMusic never reads the pack again.
     */
    private static void loadSounds() {
        try {
            openResource("/2");

            for (int index = 0; index < 7; ++index) {
                soundData[index] = new ByteArrayInputStream(readChunk(index));
            }

            closeResource();
        } catch (Exception e) {
        }
    }

    private static void prepareSound(int index) {
        try {
            InputStream stream = soundData[index];
            // reset rewinds the in-memory stream to its start so a sound can be played more than
            // once.
            stream.reset();
            if (index < 10) {
                player = Manager.createPlayer(stream, "audio/midi");
            } else {
                player = Manager.createPlayer(stream, "audio/x-wav");
            }

            player.realize();
            // Closing a ByteArrayInputStream has no effect, so the same stream can be reset and
            // reused later.
            stream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Index -1 or sound switched off plays nothing. A player in the STARTED state is left
     * running, so callers stop it first; setScreen always does this.
     */
    private static void playMusic(int music, int loopCount) {
        if (music != -1 && soundEnabled) {
            if (player != null && player.getState() == Player.STARTED) {
                return;
            }

            // Any stopped player is closed before a new one is built, so only one player holds
            // resources.
            if (player != null) {
                stopMusic();
                player.close();
                player = null;
                currentMusic = -1;
                System.gc();
            }

            currentMusic = music;
            prepareSound(music);

            try {
                player.setLoopCount(loopCount);
                player.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * stop moves a started player to PREFETCHED, and deallocate then frees its resources. The
     * player itself is kept.
     */
    private static void stopMusic() {
        try {
            if (player == null) {
                return;
            }

            if (player.getState() == Player.STARTED) {
                player.stop();
            }

            if (player.getState() == Player.PREFETCHED) {
                player.deallocate();
            }
        } catch (Exception e) {
        }

    }

    // draws the text and redraws the part between the first two spaces in the highlight color
    private static void drawHighlightedText(String text, int x, int y, int color, int outline, int highlight) {
        int width = font.stringWidth(text);
        if (x == -1) {
            x = (screenWidth - width) / 2;
        }

        currentGraphics.setFont(font);
        int start = 0;
        int end = 0;
        int length = text.length();

        for (int index = 0; index < length; ++index) {
            if (text.charAt(index) == ' ') {
                if (start != 0) {
                    end = index;
                    break;
                }

                ++index;
                start = index;
            }
        }

        if (outline >= 0) {
            currentGraphics.setColor(outline);
            currentGraphics.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
            currentGraphics.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
            currentGraphics.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
            currentGraphics.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
        }

        currentGraphics.setColor(color);
        currentGraphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        if (end != 0) {
            String word = text.substring(start, end);
            // Assumes the characters before the first space are CJK width. "游戏中按 7键 放大招" puts "7键"
            // at x + 4 * cjkCharWidth + spaceWidth.
            int wordX = cjkCharWidth * (start - 1) + x + spaceWidth;
            if (outline >= 0) {
                currentGraphics.setColor(outline);
                currentGraphics.drawString(word, wordX + 1, y, Graphics.TOP | Graphics.LEFT);
                currentGraphics.drawString(word, wordX - 1, y, Graphics.TOP | Graphics.LEFT);
                currentGraphics.drawString(word, wordX, y + 1, Graphics.TOP | Graphics.LEFT);
                currentGraphics.drawString(word, wordX, y - 1, Graphics.TOP | Graphics.LEFT);
            }

            currentGraphics.setColor(highlight);
            currentGraphics.drawString(word, wordX, y, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * x of -1 centers on the screen, and a negative outline skips the four offset copies.
     */
    private static void drawText(String text, int x, int y, int color, int outline) {
        if (x == -1) {
            x = (screenWidth - font.stringWidth(text)) / 2;
        }

        currentGraphics.setFont(font);
        if (outline >= 0) {
            currentGraphics.setColor(outline);
            currentGraphics.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
            currentGraphics.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
            currentGraphics.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
            currentGraphics.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
        }

        currentGraphics.setColor(color);
        currentGraphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Like drawText, but an x of -1 centres within 0 to width instead of the screen.
     */
    private static void drawTextAligned(String text, int width, int x, int y, int color, int outline) {
        if (x == -1) {
            x = (width - font.stringWidth(text)) / 2;
        }

        currentGraphics.setFont(font);
        if (outline >= 0) {
            currentGraphics.setColor(outline);
            currentGraphics.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
            currentGraphics.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
            currentGraphics.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
            currentGraphics.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
        }

        currentGraphics.setColor(color);
        currentGraphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // draws each '^'-separated line centered within the given width
    private static void drawParagraph(String text, int width, int y, int color, int outline) {
        int searchFrom = 0;
        int row = 0;
        int length = text.length();

        for (int start = 0; start < length; ++start) {
            // "a^^b" gives rows "a", an empty row and "b", while a trailing '^' adds nothing.
            int end = text.indexOf('^', searchFrom);
            if (end == -1) {
                end = length;
            }

            drawTextAligned(text.substring(start, end), width, -1, y + row * fontHeight, color, outline);
            searchFrom = end + 1;
            start = end;
            ++row;
        }

    }

    /**
     * Left label at x 3, right label right-aligned 2 px from the edge, both on the bottom text
     * line.
     */
    private static void drawSoftKeys(String left, String right) {
        try {
            if (left != "") {
                drawText(left, 3, screenHeight - fontHeight, 0, 0xFFFFFF);
            }

            if (right != "") {
                drawText(right, screenWidth - font.stringWidth(right) - 2, screenHeight - fontHeight, 0, 0xFFFFFF);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Same as drawSoftKeys, with the text line ending at bottom.
     */
    private static void drawSoftKeysAt(String left, String right, int bottom) {
        try {
            if (left != "") {
                drawText(left, 3, bottom - fontHeight, 0, 0xFFFFFF);
            }

            if (right != "") {
                drawText(right, screenWidth - font.stringWidth(right) - 2, bottom - fontHeight, 0, 0xFFFFFF);
            }
        } catch (Exception e) {
        }

    }

    /**
     * A band fontHeight + 28 tall at the screen bottom with a white line above it, then the soft
     * key labels.
     */
    private static void drawBottomBar(String left, String right, boolean filled, int color) {
        if (filled) {
            currentGraphics.setColor(color);
            currentGraphics.fillRect(0, screenHeight - fontHeight - 28, screenWidth, fontHeight + 28);
            currentGraphics.setColor(-1);
            currentGraphics.fillRect(0, screenHeight - fontHeight - 29, screenWidth, 1);
        }

        drawSoftKeys(left, right);
    }

    /**
     * Like drawBottomBar, with a caller-given band height.
     */
    private static void drawBottomBarH(String left, String right, boolean filled, int color, int height) {
        if (filled) {
            currentGraphics.setColor(color);
            currentGraphics.fillRect(0, screenHeight - height, screenWidth, height);
            currentGraphics.setColor(-1);
            currentGraphics.fillRect(0, screenHeight - height - 1, screenWidth, 1);
        }

        drawSoftKeys(left, right);
    }

    private static void drawDialog(int height, int type) {
        // purchase offers are skipped once already bought
        if (type < 5 && saveData[type] == 1) {
            return;
        }

        currentGraphics.setColor(0);
        currentGraphics.setClip(0, 0, screenWidth, screenHeight);
        // Centred vertically: height 160 on 320 gives a top of 80, with white 2 px rules above and
        // below.
        int top = screenHeight - height >> 1;
        currentGraphics.fillRect(0, top, screenWidth, height);
        currentGraphics.setColor(-1);
        currentGraphics.fillRect(0, top - 2, screenWidth, 2);
        currentGraphics.fillRect(0, top + height, screenWidth, 2);
        switch (type) {
            case 0:
                drawParagraph("激活F-117轰炸机^享受更多游戏乐趣^需发送1条短信^2元/条(不含通讯费)^即可永久拥有^客服:01055501234", screenWidth, top + 4, -1, -1);
                break;
            case 1:
                drawParagraph("需发送1条短信^2元/条(不含通讯费)^购买无限命?^客服:01055501234", screenWidth, top + 4, -1, -1);
                break;
            case 2:
                drawParagraph("需发送1条短信^2元/条(不含通讯费)^购买无限雷?^客服:01055501234", screenWidth, top + 4, -1, -1);
                break;
            case 3:
                drawParagraph("需发送1条短信^2元/条(不含通讯费)^购买无限能量?^客服:01055501234", screenWidth, top + 4, -1, -1);
                break;
            case 4:
                drawParagraph("恭喜你成功解放中东!^需发送1条短信^2元/条(不含通讯费)^即可永久激活所有关卡^包括所有2周目关卡^客服:01055501234", screenWidth, top + 4, -1, -1);
                break;
            case 5:
                drawParagraph("是否原地复活?^需发送1条短信^2元/条(不含通讯费)^复活2次可获得无限命^客服电话01055505678", screenWidth, top + 4, -1, -1);
                drawParagraph((new StringBuffer()).append(smsCount).append("/2").toString(), screenWidth, top + height - fontHeight, 0xFF0000, -1);
                break;
            case 6:
                drawText("原地复活,继续游戏?", -1, top - 4 + fontHeight, 0xFF0000, -1);
                break;
            default:
                break;
        }

        // The offers for plane 2 and all levels show a buy hint. The others show yes and no on the
        // soft keys at the dialog bottom.
        if (type != 0 && type != 4) {
            drawSoftKeysAt("是", "否", top + height);
            return;
        }

        drawText("按左软键购买", -1, top + height - 4 - fontHeight, 0xFF0000, -1);
    }

    /**
     * Writes saveData over record 1, or adds it if the store has no records.
     */
    private static void saveRecord() {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("GOW", false)).getNumRecords() > 0) {
                store.setRecord(1, saveData, 0, saveData.length);
            } else {
                store.addRecord(saveData, 0, saveData.length);
            }

            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Reads record 1, or on first run stores the default zero bytes. The bought flags also become
     * the on/off state of the items.
     */
    private static void loadRecord() {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("GOW", true)).getNumRecords() > 0) {
                saveData = store.getRecord(1);
                upgradeOwned[0] = saveData[1];
                upgradeOwned[1] = saveData[2];
                upgradeOwned[2] = saveData[3];
                smsCount = saveData[8];
            } else {
                store.addRecord(saveData, 0, saveData.length);
            }

            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    private static void paintItemMenu() {
        // Slots are 44 px apart from x 32, so slots 1 and 2 sit at x 76 and 120.
        int left = screenWidth - 176 >> 1;
        currentGraphics.setColor(0);

        for (int slot = 1; slot < 3; ++slot) {
            int slotX = left + slot * 44;
            currentGraphics.fillRect(slotX, fontHeight, 32, 32);
            if (slot == 1) {
                titleSprite.drawFrame(currentGraphics, 47, slotX + 10, fontHeight + 10, 0, 0, 0);
            } else if (characterType == 1) {
                titleSprite.drawFrame(currentGraphics, 11, slotX + 15, fontHeight + 10, 0, 0, 0);
            } else {
                titleSprite.drawFrame(currentGraphics, 16, slotX + 10, fontHeight + 6, 0, 0, 0);
            }
        }

        currentGraphics.setColor(-1);

        for (int slot = 1; slot < 3; ++slot) {
            currentGraphics.drawRect(left + slot * 44 - 1, fontHeight - 1, 33, 33);
        }

        currentGraphics.setColor(0xFF7200);
        if (++blinkCounter % 2 == 0) {
            currentGraphics.drawRect(left + settingsCursor * 44 - 1, fontHeight - 1, 33, 33);
        }

        itemDescription = "";
        switch (settingsCursor) {
            case 0:
                itemDescription = "无限命,永久杀敌的快感";
                break;
            case 1:
                itemDescription = "无限雷,永久虐敌的快感";
                break;
            case 2:
                itemDescription = "无限能量,永久歼敌的快感";
                break;
            default:
                break;
        }

        // Items not yet bought show the buy hint; bought ones show their on/off state.
        if (saveData[1 + settingsCursor] == 0) {
            drawText("按左软键购买", -1, 90, 0xFF0000, 0xFFFFFF);
            return;
        }

        drawText(upgradeOwned[settingsCursor] == 0 ? "已关闭,按5键激活" : "已激活,按5键关闭", -1, 90, 0xFF7200, 0xFFFFFF);
        itemDescription = "已经购买!";
    }

    /**
     * Draws the shop over a grid panel with the explosion animation, and draws the purchase dialog
     * of the current slot when it is open.
     */
    private static void paintShop() {
        fillBackground(currentGraphics, 0);
        drawPanel(currentGraphics, 0x041C1C, 0, 0, false, screenWidth, screenHeight);
        int animX = screenWidth - 94 >> 1;
        explosionSprite.drawAnimation(currentGraphics, 0, explosionFrame, animX, -5, 0, 0, 0);
        ++animTick;
        if (animTick > explosionSprite.frameDuration(0, explosionFrame)) {
            animTick = 0;
            explosionFrame = (explosionFrame + 1) % explosionSprite.frameCount(0);
        }

        paintItemMenu();
        String leftLabel;
        String rightLabel;
        if (!itemMenuOpen) {
            leftLabel = "购买";
            rightLabel = "返回";
        } else {
            leftLabel = "";
            rightLabel = "";
        }

        drawBottomBar(leftLabel, rightLabel, true, 0);
        drawText(itemDescription, -1, screenHeight - fontHeight - 24, -1, -1);
        if (itemMenuOpen) {
            drawDialog(100, 1 + settingsCursor);
        }

    }

    /**
     * Remembers what the SMS is for and opens screen 99, where updateSms does the sending.
     */
    private static void requestSms(int action) {
        pendingAction = action;
        setScreen(99);
    }

    /**
     * Sets the bought flag and saves at once, so the purchase persists even if the app is killed.
     */
    private static void unlockItem(int slot) {
        saveData[slot] = 1;
        saveRecord();
    }

    /**
     * Called once per frame on screen 99. Each call does one step: prepare, send, show success for
     * a few frames, then route to the next screen.
     */
    private static void updateSms() {
        fillBackground(currentGraphics, 0);
        switch (sendState) {
            case 0:
                drawText(pendingAction == 7 ? "积分上传中..." : "短信发送中...请等待...", -1, (screenHeight >> 1) - fontHeight, 0, 0xFFFFFF);
                switch (pendingAction) {
                    case 0:
                        // smsMode is set before refreshServiceNumbers because that method picks
                        // the number and command pair from it.
                        smsMode = 1;
                        refreshServiceNumbers();
                        setSmsModeMid();
                        break;
                    case 1:
                        smsMode = 1;
                        refreshServiceNumbers();
                        setSmsModeMid();
                        break;
                    case 2:
                        smsMode = 0;
                        refreshServiceNumbers();
                        setSmsModeLow();
                        break;
                    case 3:
                        smsMode = 0;
                        refreshServiceNumbers();
                        setSmsModeLow();
                        break;
                    case 4:
                        smsMode = 1;
                        refreshServiceNumbers();
                        setSmsModeMid();
                        break;
                    case 5:
                        smsMode = 1;
                        refreshServiceNumbers();
                        setSmsModeMid();
                        break;
                    case 7:
                        // With nothing typed, "0" is sent. Otherwise characters are taken up to
                        // the first space, so "12345" plus padding gives "12345".
                        if (qqInputLength == 0) {
                            qqNumber = "0";
                        } else {
                            qqNumber = String.valueOf(qqNumberBuf);
                            String typed = qqNumber;
                            qqNumber = "";

                            for (int index = 0; index < typed.length() && typed.charAt(index) != ' '; ++index) {
                                qqNumber = (new StringBuffer()).append(qqNumber).append(typed.charAt(index)).toString();
                            }
                        }

                        getSignature();
                        setSmsModeHigh();
                        break;
                    default:
                        break;
                }

                sendState = 1;
                return;
            case 1:
                drawText(pendingAction == 7 ? "积分上传中..." : "短信发送中...请等待...", -1, (screenHeight >> 1) - fontHeight, 0, 0xFFFFFF);
                // The send result picks success (2) or failure (3) for the next frame.
                if (smsSender.send()) {
                    sendState = 2;
                    return;
                }

                sendState = 3;
                return;
            case 2:
                drawText(pendingAction == 7 ? "恭喜您,积分已成功上传!" : "短信发送成功...感谢您的支持!", -1, (screenHeight >> 1) - fontHeight, 0, 0xFFFFFF);
                // The success text stays for 7 frames before step 4 applies the purchase.
                if (++sendRetries > 6) {
                    sendState = 4;
                    return;
                }
                break;
            case 3: {
                int target;
                // On failure, each action returns to the screen it came from without unlocking
                // anything.
                switch (pendingAction) {
                    case 0:
                        target = 2;
                        break;
                    case 1:
                        target = 3;
                        break;
                    case 2:
                        target = 3;
                        break;
                    case 3:
                        target = 3;
                        break;
                    case 4:
                        target = 5;
                        break;
                    case 5:
                        target = 1;
                        break;
                    case 7:
                        target = previousState;
                        break;
                    default:
                        return;
                }

                setScreen(target);
                break;
            }
            case 4: {
                int target;
                switch (pendingAction) {
                    // On success, each action sets its flags and moves on. Plane 2 goes to the
                    // briefing and items go back to the game.
                    case 0:
                        titleFlip = false;
                        titleShown = false;
                        unlockItem(0);
                        target = 5;
                        break;
                    case 1:
                        upgradeOwned[0] = 1;
                        unlockItem(1);
                        target = 3;
                        break;
                    case 2:
                        upgradeOwned[1] = 1;
                        unlockItem(2);
                        target = 3;
                        break;
                    case 3:
                        upgradeOwned[2] = 1;
                        unlockItem(3);
                        target = 3;
                        break;
                    case 4:
                        unlockItem(4);
                        target = 5;
                        break;
                    case 5:
                        // The count is saved after each message. Below two it returns to step 1
                        // and sends again.
                        ++smsCount;
                        saveData[8] = (byte) smsCount;
                        saveRecord();
                        if (smsCount >= 2) {
                            saveData[4] = 1;
                            unlockItem(5);
                            showBanner = true;
                            Overlay.x = 42;
                            Overlay.y = 44;
                            target = 2;
                            break;
                        }

                        // the unlock takes two messages; send the next one
                        sendState = 1;
                        return;
                    case 7:
                        qqScreen = 2;
                        target = previousState;
                        break;
                    default:
                        return;
                }

                setScreen(target);
                return;
            }
            default:
                break;
        }

    }

    /**
     * A two-tone title band, each half a font height tall, then a body chosen by qqScreen.
     */
    private static void drawQQHeader(String title, String body, int topColor, int bottomColor) {
        currentGraphics.setColor(topColor);
        currentGraphics.fillRect(0, 0, screenWidth, (fontHeight >> 1) + 1);
        currentGraphics.setColor(bottomColor);
        currentGraphics.fillRect(0, (fontHeight >> 1) + 1, screenWidth, (fontHeight >> 1) + 1);
        currentGraphics.setColor(-1);
        currentGraphics.drawLine(0, fontHeight + 2, screenWidth, fontHeight + 2);
        currentGraphics.drawLine(0, 0, screenWidth, 0);
        drawText(title, -1, 1, 0, 0xFFFFFF);
        switch (qqScreen) {
            case 0:
                drawParagraph(body, screenWidth, fontHeight + 6, 0, -1);
                if (qqMenuIndex == 0) {
                    // The QQ score is the score divided by 10000, so 25000 shows as 2.
                    drawText((new StringBuffer()).append("累计最高分:  ").append(Hero.score).toString(), -1, fontHeight + 12 + 4 * fontHeight, 0xFF0000, 0);
                    drawText((new StringBuffer()).append("QQ游戏积分:  ").append(Hero.score / 10000).toString(), -1, fontHeight + 12 + 5 * fontHeight, 0x00FFFF, 0);
                    return;
                }
                break;
            case 1:
                drawText("请输入QQ号码:", 1, fontHeight + 12, 0xFFFFFF, 0);
                currentGraphics.setColor(-1);
                currentGraphics.drawRect(-1, fontHeight + 14 + fontHeight, screenWidth + 1, fontHeight + 4);
                currentGraphics.setColor(0xFF0000);
                // blinking input cursor
                if (tickCount % 5 == 0) {
                    // Cursor after the last typed digit. With 5 digits it sits at 5 * digitWidth,
                    // shown one frame in five.
                    currentGraphics.fillRect(qqInputLength * digitWidth, fontHeight + 17 + fontHeight, 2, fontHeight - 2);
                }

                drawText(String.valueOf(qqNumberBuf), 0, fontHeight + 15 + fontHeight, 0xFFFFFF, 0);
                return;
            case 2:
                drawParagraph(body, screenWidth, fontHeight + 6, 0, -1);
                break;
            default:
                break;
        }
    }

    private static void paintQQ() {
        fillBackground(currentGraphics, 0x8E8888);
        String leftLabel;
        String rightLabel;
        boolean filled;
        switch (qqScreen) {
            case 0:
                switch (qqMenuIndex) {
                    case 0:
                        drawQQHeader("QQ游戏积分", "免费上传(不含通信费)^QQ游戏积分,^挑战QQ手游PK台,^PK英雄榜,赢取大奖!", 0x0F0E0E, 0);
                        drawBottomBarH("免费上传", "返回游戏", true, 0, fontHeight + 2);
                        break;
                    case 1:
                        drawQQHeader("QQ手游PK台", "点击可查看自己的^QQ游戏积分排名", 0x0F0E0E, 0);
                        drawBottomBarH("查看排名", "返回游戏", true, 0, fontHeight + 2);
                        break;
                    case 2:
                        drawQQHeader("积分规则", "游戏最高分和^QQ游戏积分的^兑换规则^^^累计最高分 / 10000", 0x0F0E0E, 0);
                        drawBottomBarH("免费上传", "返回游戏", true, 0, fontHeight + 2);
                        break;
                    default:
                        break;
                }

                currentGraphics.setColor(-1);
                // White arrows at both edges mark that the menu pages can be paged left and right.
                currentGraphics.fillTriangle(12, 3, 0, 8, 12, 13);
                currentGraphics.fillTriangle(screenWidth - 12, 3, screenWidth, 8, screenWidth - 12, 13);
                return;
            case 1:
                drawQQHeader("上传积分", "", 0x0F0E0E, 0);
                leftLabel = "确定";
                rightLabel = qqInputLength == 0 ? "取消" : "删除";
                filled = true;
                break;
            case 2:
                drawQQHeader("QQ手游PK台", "点击可查看自己的^QQ游戏积分排名", 0x0F0E0E, 0);
                leftLabel = "查看排名";
                rightLabel = "返回";
                filled = true;
                break;
            default:
                return;
        }

        drawBottomBarH(leftLabel, rightLabel, filled, 0, fontHeight + 2);
    }

    private static void setQQScreen(int screen) {
        qqScreen = screen;
    }

    /**
     * Hands a fixed web address to the platform through platformRequest. Any failure is ignored.
     */
    private static void openUrl() {
        try {
            JJSeedGOW.instance.platformRequest("http://g.3g.qq.com/g/s?aid=g_arenaIndex&cid=gamefile");
        } catch (Exception e) {
        }

    }

    /**
     * Keys on the score screens: paging on the menu, digit entry and deletion on the input screen,
     * and actions on the soft keys.
     */
    private static void handleQQKey(int keyCode) {
        int nextIndex;
        switch (keyCode) {
            case 3:
            case 4:
                if (qqScreen == 0) {
                    if (keyCode == 4) {
                        nextIndex = qqMenuIndex + 1;
                    } else {
                        // Left adds 2, which the % 3 below turns into a step back. Example: 0
                        // gives 2.
                        nextIndex = qqMenuIndex + 2;
                    }
                    break;
                }

                return;
            case 6:
                // On the menu, pages 0 and 2 open the number input and page 1 opens the web page.
                if (qqScreen == 0) {
                    int target;
                    switch (qqMenuIndex) {
                        case 0:
                            target = 1;
                            break;
                        case 1:
                            openUrl();
                            return;
                        case 2:
                            target = 1;
                            break;
                        default:
                            return;
                    }

                    setQQScreen(target);
                    return;
                }

                if (qqScreen == 1) {
                    // Confirming the number starts the upload as SMS action 7.
                    requestSms(7);
                    return;
                }

                openUrl();
                return;
            case 7:
                if (qqScreen == 1) {
                    // The right soft key erases the last digit. With nothing typed it cancels and
                    // leaves below.
                    if (qqInputLength > 0) {
                        qqNumberBuf[--qqInputLength] = ' ';
                        return;
                    }
                }

                qqMenuIndex = 0;
                qqScreen = 0;
                // Leaving goes back to the stats page when this was screen 10, and to the main
                // menu otherwise.
                if (screenState == 10) {
                    setScreen(7);
                    return;
                }

                setScreen(1);
                return;
            case KEY_NUM0:
            case KEY_NUM1:
            case KEY_NUM2:
            case KEY_NUM3:
            case KEY_NUM4:
            case KEY_NUM5:
            case KEY_NUM6:
            case KEY_NUM7:
            case KEY_NUM8:
            case KEY_NUM9:
                if (qqScreen == 1) {
                    // At most 13 digits fit the buffer.
                    if (qqInputLength < 13) {
                        qqNumberBuf[qqInputLength++] = digitChar(keyCode);
                    }

                    return;
                }

                if (qqScreen == 0) {
                    if (keyCode == KEY_NUM6) {
                        nextIndex = qqMenuIndex + 1;
                        break;
                    }

                    if (keyCode == KEY_NUM4) {
                        nextIndex = qqMenuIndex + 2;
                        break;
                    }
                }

                return;
            default:
                return;
        }

        // Keeps the menu page in 0 to 2: right from 2 gives 0.
        qqMenuIndex = nextIndex % 3;
    }

    /**
     * Maps KEY_NUM0 to KEY_NUM9 to '0' to '9'; any other code gives a space.
     */
    private static char digitChar(int keyCode) {
        switch (keyCode) {
            case KEY_NUM0:
                return '0';
            case KEY_NUM1:
                return '1';
            case KEY_NUM2:
                return '2';
            case KEY_NUM3:
                return '3';
            case KEY_NUM4:
                return '4';
            case KEY_NUM5:
                return '5';
            case KEY_NUM6:
                return '6';
            case KEY_NUM7:
                return '7';
            case KEY_NUM8:
                return '8';
            case KEY_NUM9:
                return '9';
            default:
                return ' ';
        }
    }

    // first two and last two characters of the hash of the upload fields
    private static String buildSignature() {
        // The hash covers the same space-separated fields the message carries: channel, version,
        // QQ number and score / 10000.
        String hash = new Hasher().hash((new StringBuffer()).append(channelCode).append(" ").append(versionCode).append(" ").append(qqNumber).append(" ").append(Hero.score / 10000).toString());
        signature = hash.substring(0, 2);
        // Keeps the first and last two characters: a hash "ab34ef12" gives "ab12".
        signature = (new StringBuffer()).append(signature).append(hash.substring(hash.length() - 2, hash.length())).toString();
        return signature;
    }

    /**
     * Builds the upload text "66 <channel> <version> <qq> <score/10000> <signature>#Z600". It also
     * stores the signature in its field.
     */
    public static String getSignature() {
        buildSignature();
        return (new StringBuffer()).append("66 ").append(channelCode).append(" ").append(versionCode).append(" ").append(qqNumber).append(" ").append(Hero.score / 10000).append(" ").append(signature).append("#Z600").toString();
    }

    private static void setSmsModeLow() {
        smsMode = 0;
    }

    private static void setSmsModeMid() {
        smsMode = 1;
    }

    private static void setSmsModeHigh() {
        smsMode = 2;
    }

    /**
     * Resets the four number and command fields. Mode 0 gives billing serviceCode2 and
     * serviceNumber1; other modes give serviceCode1 and serviceNumber2.
     */
    private static void refreshServiceNumbers() {
        serviceNumber1 = "<SMS_NUMBER>";
        serviceNumber2 = "<SMS_NUMBER>";
        serviceCode2 = "<SMS_COMMAND>";
        serviceCode1 = "<SMS_COMMAND>";
        if (smsMode == 0) {
            billing.setCommand(serviceCode2, serviceCode2);
            billing.setPrimaryNumber(serviceNumber1, serviceNumber1);
            return;
        }

        billing.setCommand(serviceCode1, serviceCode1);
        billing.setSecondaryNumber(serviceNumber2, serviceNumber2);
    }
}
