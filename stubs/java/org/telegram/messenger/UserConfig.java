// Stand-in for the Telegram client's UserConfig: the signed-in Telegram user, set by the sign-in
// stand-in org.telegram.ui.LaunchActivity.
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

public class UserConfig {
    public static TLRPC.User currentUser;
}
