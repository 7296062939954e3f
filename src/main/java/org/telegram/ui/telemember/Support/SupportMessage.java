/*
 * Holds an int id and message text that are set at construction, which only code in its package
 * can do.
 */
package org.telegram.ui.telemember.Support;

public class SupportMessage {

    private int id;
    private String text;

    SupportMessage(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
