// Stand-in for the Telegram client's FileLoader: "downloads" a photo (the file that the Telegram stand-in
// org.telegram.tgnet.ConnectionsManager holds for its location) into the app's cache folder and, while
// `active` is set, hands it to OrderMemberActivity.loadImage, as the client's hook did.
package org.telegram.messenger;

import android.os.Handler;
import android.os.Looper;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.telemember.OrderMemberActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileLoader {

    public static boolean active;

    private static FileLoader instance;

    public static synchronized FileLoader getInstance() {
        if (instance == null) {
            instance = new FileLoader();
        }
        return instance;
    }

    /** The cache file of a file location (it exists once loaded); other attachments have no file. */
    public static File getPathToAttach(TLObject attach, boolean cache) {
        if (!(attach instanceof TLRPC.FileLocation)) {
            // Other attachment types get an empty path in this stub, whereas the client's
            // FileLoader gives them real cache paths.
            return new File("");
        }
        TLRPC.FileLocation location = (TLRPC.FileLocation) attach;
        File dir = AndroidUtilities.applicationContext != null
                ? AndroidUtilities.applicationContext.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        return new File(dir, location.volume_id + "_" + location.local_id + ".jpg");
    }

    public void loadFile(TLRPC.PhotoSize photo, String ext, boolean cacheOnly) {
        File source = ConnectionsManager.getInstance().getFile(photo.location);
        if (source == null) {
            return;
        }
        final File file = getPathToAttach(photo.location, true);
        try {
            // The file is copied at once on the caller's thread, whereas the client's loader
            // downloads in the background.
            Files.copy(source.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            FileLog.e("tmessages", e);
            return;
        }
        if (active) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    OrderMemberActivity.loadImage(file.getName(), file, 0);
                }
            });
        }
    }
}
