/*
 * Holds the current user and lists of chats and dialogs in static fields shared across the
 * process, starting empty.
 */
package org.telegram.ui.telemember;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;

public class SessionCache {
	public static TLRPC.User currentUser = null;
	public static ArrayList<TLRPC.Chat> chats = new ArrayList<>();
	public static ArrayList<TLRPC.TL_dialog> dialogs = new ArrayList<>();
}
