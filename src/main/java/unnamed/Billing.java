/*
 * Three final two-slot string arrays, each written whole by its setter. The arrays themselves are
 * never replaced, so a reader holding one sees later updates.
 */
package unnamed;

/**
 * Keeps the SMS command and service numbers that GameCanvas.refreshServiceNumbers hands over.
 */
public final class Billing {
    public final String[] command = new String[2];
    public final String[] primaryNumber = new String[2];
    public final String[] secondaryNumber = new String[2];

    public void setCommand(String first, String second) {
        command[0] = first;
        command[1] = second;
    }

    public void setPrimaryNumber(String first, String second) {
        primaryNumber[0] = first;
        primaryNumber[1] = second;
    }

    public void setSecondaryNumber(String first, String second) {
        secondaryNumber[0] = first;
        secondaryNumber[1] = second;
    }
}
