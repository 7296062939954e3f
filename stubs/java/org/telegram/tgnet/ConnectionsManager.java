// Stand-in for the Telegram client's ConnectionsManager and for Telegram's servers behind it: each request
// is answered from a data file of channels, users and dialogs (system property telegram.data, default
// stubs/telegram/data.json, read when first needed), the answer computed from the request. Changes that
// requests make (joins, view counts) are kept in memory. Delegates run on a network thread.
package org.telegram.tgnet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ConnectionsManager {

    public static final int ConnectionStateConnected = 3;

    private static ConnectionsManager instance;

    private final ExecutorService networkQueue = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "tgnet");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final AtomicInteger lastRequestToken = new AtomicInteger();
    private JSONObject data;
    private File dataDir;

    public static synchronized ConnectionsManager getInstance() {
        if (instance == null) {
            instance = new ConnectionsManager();
        }
        return instance;
    }

    /** Drops the loaded data (and its changes), so that the next request reads the data file again. */
    public static void reset() {
        ConnectionsManager manager = getInstance();
        synchronized (manager) {
            manager.data = null;
        }
    }

    public int getConnectionState() {
        // Always reports Connected in this stub, unlike the client's ConnectionsManager, which
        // reports the live state of its connection to Telegram.
        return ConnectionStateConnected;
    }

    public int sendRequest(final TLObject request, final RequestDelegate delegate) {
        int token = lastRequestToken.incrementAndGet();
        networkQueue.execute(new Runnable() {
            @Override
            public void run() {
                TLObject response = answer(request);
                if (response instanceof TLRPC.TL_error) {
                    delegate.run(null, (TLRPC.TL_error) response);
                } else {
                    delegate.run(response, null);
                }
            }
        });
        return token;
    }

    /** The data's user with this phone (as signing in with it would give), or null. */
    public synchronized TLRPC.User getUser(String phone) {
        try {
            JSONArray users = data().getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                if (users.getJSONObject(i).getString("phone").equals(phone)) {
                    return user(users.getJSONObject(i));
                }
            }
            return null;
        } catch (JSONException e) {
            throw new RuntimeException("bad Telegram data", e);
        }
    }

    /** The data file holding the photo at this file location, or null: what a download of it gives. */
    public synchronized File getFile(TLRPC.FileLocation location) {
        try {
            for (String list : new String[]{"channels", "users"}) {
                JSONArray items = data().getJSONArray(list);
                for (int i = 0; i < items.length(); i++) {
                    JSONObject photo = items.getJSONObject(i).optJSONObject("photo");
                    if (photo != null && photo.getLong("volume_id") == location.volume_id
                            && photo.getInt("local_id") == location.local_id) {
                        return new File(dataDir, photo.getString("file"));
                    }
                }
            }
            return null;
        } catch (JSONException e) {
            throw new RuntimeException("bad Telegram data", e);
        }
    }

    private synchronized TLObject answer(TLObject request) {
        try {
            // Only channels are searched here, so a username belonging to a user resolves to an
            // empty answer, while Telegram's servers also resolve users.
            if (request instanceof TLRPC.TL_contacts_resolveUsername) {
                TLRPC.TL_contacts_resolvedPeer res = new TLRPC.TL_contacts_resolvedPeer();
                String username = ((TLRPC.TL_contacts_resolveUsername) request).username;
                JSONArray channels = data().getJSONArray("channels");
                for (int i = 0; i < channels.length(); i++) {
                    if (channels.getJSONObject(i).getString("username").equalsIgnoreCase(username)) {
                        res.chats.add(chat(channels.getJSONObject(i)));
                    }
                }
                return res;
            }
            if (request instanceof TLRPC.TL_channels_getFullChannel) {
                JSONObject channel = channel(((TLRPC.TL_channels_getFullChannel) request).channel.channel_id);
                if (channel == null) {
                    return error(400, "CHANNEL_INVALID");
                }
                TLRPC.TL_channelFull full = new TLRPC.TL_channelFull();
                full.id = channel.getInt("id");
                full.about = channel.getString("about");
                full.participants_count = channel.getInt("participants_count");
                JSONObject photo = channel.optJSONObject("photo");
                if (photo == null) {
                    full.chat_photo = new TLRPC.TL_photoEmpty();
                } else {
                    full.chat_photo = new TLRPC.TL_photo();
                    TLRPC.PhotoSize size = new TLRPC.TL_photoSize();
                    size.type = photo.getString("type");
                    size.w = photo.getInt("w");
                    size.h = photo.getInt("h");
                    size.location = location(photo);
                    size.size = (int) new File(dataDir, photo.getString("file")).length();
                    full.chat_photo.sizes.add(size);
                }
                TLRPC.TL_messages_chatFull res = new TLRPC.TL_messages_chatFull();
                res.full_chat = full;
                return res;
            }
            if (request instanceof TLRPC.TL_messages_getDialogs) {
                return dialogs((TLRPC.TL_messages_getDialogs) request);
            }
            if (request instanceof TLRPC.TL_messages_getHistory) {
                TLRPC.TL_messages_getHistory req = (TLRPC.TL_messages_getHistory) request;
                JSONObject channel = channel(req.peer.channel_id);
                if (channel == null) {
                    return error(400, "CHANNEL_INVALID");
                }
                List<JSONObject> posts = newestFirst(channel.getJSONArray("posts"));
                TLRPC.TL_messages_channelMessages res = new TLRPC.TL_messages_channelMessages();
                for (int i = 0; i < posts.size() && i < req.limit; i++) {
                    // Posts carry only id, views, date and channel here; the text, media and
                    // sender that Telegram's servers return are left empty.
                    TLRPC.Message message = new TLRPC.Message();
                    message.id = posts.get(i).getInt("id");
                    message.views = posts.get(i).getInt("views");
                    message.date = posts.get(i).getInt("date");
                    message.to_id = new TLRPC.TL_peerChannel();
                    message.to_id.channel_id = channel.getInt("id");
                    res.messages.add(message);
                }
                res.chats.add(chat(channel));
                return res;
            }
            if (request instanceof TLRPC.TL_messages_getMessagesViews) {
                TLRPC.TL_messages_getMessagesViews req = (TLRPC.TL_messages_getMessagesViews) request;
                JSONObject channel = channel(req.peer.channel_id);
                if (channel == null) {
                    return error(400, "CHANNEL_INVALID");
                }
                JSONArray posts = channel.getJSONArray("posts");
                TLRPC.TL_vector res = new TLRPC.TL_vector();
                for (Integer id : req.id) {
                    int views = 0;
                    for (int i = 0; i < posts.length(); i++) {
                        JSONObject post = posts.getJSONObject(i);
                        if (post.getInt("id") == id) {
                            if (req.increment) {
                                post.put("views", post.getInt("views") + 1);
                            }
                            views = post.getInt("views");
                        }
                    }
                    res.objects.add(views);
                }
                return res;
            }
            if (request instanceof TLRPC.TL_channels_joinChannel) {
                JSONObject channel = channel(((TLRPC.TL_channels_joinChannel) request).channel.channel_id);
                if (channel == null) {
                    return error(400, "CHANNEL_INVALID");
                }
                if (channel.getBoolean("left")) {
                    channel.put("left", false);
                    channel.put("participants_count", channel.getInt("participants_count") + 1);
                }
                TLRPC.TL_updates res = new TLRPC.TL_updates();
                res.chats.add(chat(channel));
                return res;
            }
            // Any other request fails with this error here, where the client would send it on to
            // Telegram's servers.
            return error(400, "METHOD_NOT_SUPPORTED_BY_STAND_IN");
        } catch (JSONException e) {
            throw new RuntimeException("bad Telegram data", e);
        }
    }

    // The dialogs, newest top message first; the page starts after the dialog of offset_peer or, if it
    // is not among them, at the first dialog older than offset_date / offset_id.
    private TLRPC.messages_Dialogs dialogs(TLRPC.TL_messages_getDialogs req) throws JSONException {
        List<JSONObject> all = new ArrayList<>();
        JSONArray dialogs = data().getJSONArray("dialogs");
        for (int i = 0; i < dialogs.length(); i++) {
            all.add(dialogs.getJSONObject(i));
        }
        Collections.sort(all, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int byDate = Integer.compare(b.optInt("date"), a.optInt("date"));
                return byDate != 0 ? byDate : Integer.compare(b.optInt("top_message"), a.optInt("top_message"));
            }
        });
        int start = 0;
        if (req.offset_date != 0 || req.offset_id != 0) {
            start = all.size();
            for (int i = 0; i < all.size(); i++) {
                JSONObject d = all.get(i);
                if (d.getInt("date") < req.offset_date
                        || d.getInt("date") == req.offset_date && d.getInt("top_message") < req.offset_id) {
                    start = i;
                    break;
                }
            }
        }
        for (int i = 0; req.offset_peer != null && i < all.size(); i++) {
            JSONObject d = all.get(i);
            if (d.has("channel") && d.getInt("channel") == req.offset_peer.channel_id
                    || d.has("user") && d.getInt("user") == req.offset_peer.user_id) {
                start = i + 1;
                break;
            }
        }
        TLRPC.messages_Dialogs res = new TLRPC.messages_Dialogs();
        for (int i = start; i < all.size() && i < start + req.limit; i++) {
            JSONObject d = all.get(i);
            TLRPC.TL_dialog dialog = new TLRPC.TL_dialog();
            TLRPC.Message message = new TLRPC.Message();
            if (d.has("channel")) {
                dialog.peer = new TLRPC.TL_peerChannel();
                dialog.peer.channel_id = d.getInt("channel");
                message.to_id = new TLRPC.TL_peerChannel();
                message.to_id.channel_id = dialog.peer.channel_id;
                JSONObject channel = channel(dialog.peer.channel_id);
                if (channel != null) {
                    res.chats.add(chat(channel));
                }
            } else {
                dialog.peer = new TLRPC.TL_peerUser();
                dialog.peer.user_id = d.getInt("user");
                message.to_id = new TLRPC.TL_peerUser();
                message.to_id.user_id = dialog.peer.user_id;
                message.out = true;
                JSONArray users = data().getJSONArray("users");
                for (int u = 0; u < users.length(); u++) {
                    if (users.getJSONObject(u).getInt("id") == dialog.peer.user_id) {
                        res.users.add(user(users.getJSONObject(u)));
                    }
                }
            }
            dialog.top_message = d.getInt("top_message");
            message.id = dialog.top_message;
            message.date = d.getInt("date");
            res.dialogs.add(dialog);
            res.messages.add(message);
        }
        return res;
    }

    private JSONObject data() throws JSONException {
        if (data == null) {
            File file = new File(System.getProperty("telegram.data", "stubs/telegram/data.json"));
            try {
                data = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            } catch (IOException e) {
                throw new RuntimeException("cannot read Telegram data " + file.getAbsolutePath(), e);
            }
            dataDir = file.getAbsoluteFile().getParentFile();
        }
        return data;
    }

    private JSONObject channel(int id) throws JSONException {
        JSONArray channels = data().getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            if (channels.getJSONObject(i).getInt("id") == id) {
                return channels.getJSONObject(i);
            }
        }
        return null;
    }

    private static List<JSONObject> newestFirst(JSONArray posts) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < posts.length(); i++) {
            list.add(posts.getJSONObject(i));
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(b.optInt("id"), a.optInt("id"));
            }
        });
        return list;
    }

    private static TLRPC.Chat chat(JSONObject channel) throws JSONException {
        TLRPC.Chat chat = new TLRPC.TL_channel();
        chat.id = channel.getInt("id");
        chat.access_hash = channel.getLong("access_hash");
        chat.title = channel.getString("title");
        chat.username = channel.getString("username");
        chat.left = channel.getBoolean("left");
        chat.participants_count = channel.getInt("participants_count");
        return chat;
    }

    private static TLRPC.User user(JSONObject item) throws JSONException {
        TLRPC.User user = new TLRPC.TL_user();
        user.id = item.getInt("id");
        user.access_hash = item.getLong("access_hash");
        user.phone = item.getString("phone");
        user.first_name = item.getString("first_name");
        user.photo = new TLRPC.UserProfilePhoto();
        JSONObject photo = item.optJSONObject("photo");
        if (photo != null) {
            user.photo.photo_small = location(photo);
        }
        return user;
    }

    private static TLRPC.FileLocation location(JSONObject photo) throws JSONException {
        TLRPC.FileLocation location = new TLRPC.TL_fileLocation();
        location.dc_id = photo.getInt("dc_id");
        location.volume_id = photo.getLong("volume_id");
        location.local_id = photo.getInt("local_id");
        location.secret = photo.getLong("secret");
        return location;
    }

    private static TLRPC.TL_error error(int code, String text) {
        TLRPC.TL_error error = new TLRPC.TL_error();
        error.code = code;
        error.text = text;
        return error;
    }
}
