/*
 * One eagerly created shared instance whose logout always clears UserConfig, whatever byUser says.
 */
package org.telegram.messenger;

public class AuthManager {
    private static AuthManager instance = new AuthManager();

    public static AuthManager getInstance() {
        return instance;
    }

    public void logout(boolean byUser) {
        UserConfig.clearConfig();
    }
}
