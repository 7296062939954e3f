/*
 * Holds a ticket's text, which can be reassigned, and a fixed, initially empty list of reply
 * strings.
 */
package org.telegram.ui.telemember.Support;

import java.util.ArrayList;
import java.util.List;

public class SupportTicket {

    public String text;

    public final List<String> replies = new ArrayList<String>();

    public SupportTicket(String text) {
        super();
        this.text = text;
    }

}
