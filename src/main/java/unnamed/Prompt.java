/*
 * Only a shared flag, cleared by Enemies.reset.
 */
package unnamed;

/**
 * The boss warning. While it shows, GameCanvas hides the score; Enemies draws the text.
 */
public final class Prompt {
    public static boolean visible;
}
