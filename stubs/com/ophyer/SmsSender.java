/*
 * Stand-in for the billing SDK's SMS sender, which cannot be had. It sends nothing and answers
 * unpaid; only a test's own call to setPaid makes send() answer paid.
 */
package com.ophyer;

import javax.microedition.midlet.MIDlet;

public class SmsSender {
    private static boolean paid;

    public SmsSender(MIDlet midlet) {
    }

    public boolean send() {
        return paid;
    }

    /**
     * For tests only.
     */
    public static void setPaid(boolean answer) {
        paid = answer;
    }
}
