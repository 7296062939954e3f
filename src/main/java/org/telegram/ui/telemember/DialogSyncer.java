/*
 * Downloads the logged-in account's whole dialog list page by page and caches its chats, users and
 * last messages in static maps for the rest of the app. startSync waits for a connection and then
 * starts loadDialogs. The response callback stores each page and requests the next one until a
 * short page arrives, then copies the chats into SessionCache and calls onSyncFinished. The cursor
 * for each next page comes from the last stored dialog's message, so the dialogs list and the
 * message map must be filled before the following request is built.
 */
package org.telegram.ui.telemember;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.telegram.messenger.e_2;
import org.telegram.messenger.w;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public class DialogSyncer {

    MainActivity activity;
    ArrayList<TLRPC.Chat> chats = new ArrayList<TLRPC.Chat>();
    List<TLRPC.TL_dialog> dialogs = new ArrayList<>();
    /**
     * These static maps are shared by every instance and are never cleared here, so entries from
     * earlier syncs remain and later pages overwrite entries by id.
     */
    public static HashMap<Integer, TLRPC.Chat> chatsById = new HashMap<Integer, TLRPC.Chat>();
    public static HashMap<Integer, TLRPC.User> usersById = new HashMap<Integer, TLRPC.User>();
    public static HashMap<Long, TLRPC.Message> messagesByDialogId = new HashMap<Long, TLRPC.Message>();
    public boolean syncDone = false;
    int pageSize = 80;
    /**
     * The start timer in startSync and the error path of loadDialogs share this counter, and both
     * decrement it.
     */
    int retriesLeft = 5;

    public DialogSyncer(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Computes the dialog id and caches it on the message only while it is still zero. Chats and
     * channels give negative ids and private chats give the other party's id. Example: chat_id 123
     * gives -123; an outgoing private message to user 55 gives 55, and an incoming one gives its
     * from_id. Negative chat ids go through a_2.a instead.
     */
    public static long getDialogId(TLRPC.Message message) {
        if (message.dialog_id == 0 && message.to_id != null) {
            if (message.to_id.chat_id != 0) {
                if (message.to_id.chat_id < 0)
                    message.dialog_id = org.telegram.messenger.a_2.a(message.to_id.chat_id);
                else
                    message.dialog_id = -message.to_id.chat_id;
            } else if (message.to_id.channel_id != 0)
                message.dialog_id = -message.to_id.channel_id;
            else {
                if (message.out)
                    message.dialog_id = message.to_id.user_id;
                else
                    message.dialog_id = message.from_id;
            }
        }
        return message.dialog_id;
    }

    private void loadDialogs(final int offset, final int limit) {
        TLRPC.TL_messages_getDialogs request = new TLRPC.TL_messages_getDialogs();
        request.limit = limit;
        boolean foundLastMessage = false;
        // Walks back from the most recently added dialog to the first one with a cached last
        // message, whose date, id and peer become the cursor for the next page. Dialogs whose
        // lower 32 bits are zero, whose upper 32 bits equal 1, or that have no top message are
        // skipped.
        for (int i = dialogs.size() -1; i >=0; i--){
            TLRPC.TL_dialog d = dialogs.get(i);
            int lower_id = (int) d.id;
            int high_id = (int) (d.id >> 32);
            if (lower_id == 0 || high_id == 1 || d.top_message <= 0)
                continue;
            TLRPC.Message lastMessage = messagesByDialogId.get(d.id);
            if (lastMessage != null && lastMessage.id > 0) {
                foundLastMessage = true;
                request.offset_date = lastMessage.date;
                request.offset_id = lastMessage.id;
                // Uses the same sign rule as getDialogId: channel and chat ids become negative, so
                // toInputPeer picks the matching peer type.
                int from_id = lastMessage.to_id.channel_id != 0 ? -lastMessage.to_id.channel_id :
                        lastMessage.to_id.chat_id != 0 ? -lastMessage.to_id.chat_id : lastMessage.to_id.user_id;
                request.offset_peer = toInputPeer(from_id);
                break;
            }
        }
        // With no usable cursor, as on the first call, the empty peer asks the server for the list
        // from its start.
        if (!foundLastMessage){
            request.offset_peer = new TLRPC.TL_inputPeerEmpty();
        }
        ConnectionsManager.getInstance().sendRequest(request, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                if (error == null) {
                    TLRPC.messages_Dialogs dialogsRes = (TLRPC.messages_Dialogs) response;

                    if (dialogsRes.chats.size() == 0) {
                    }
                    for (int i = 0; i < dialogsRes.chats.size(); i++) {
                        chatsById.put(dialogsRes.chats.get(i).id, dialogsRes.chats.get(i));
                    }
                    chats.addAll(dialogsRes.chats);

                    for (int i = 0; i< dialogsRes.messages.size(); i++){
                        messagesByDialogId.put(getDialogId(dialogsRes.messages.get(i)), dialogsRes.messages.get(i));
                    }

                    for (int i = 0; i < dialogsRes.users.size(); i++) {
                        usersById.put(dialogsRes.users.get(i).id, dialogsRes.users.get(i));
                    }

                    // offset is used only here. The first page replaces SessionCache.dialogs and
                    // later pages append to it; the server-side position comes from the cursor
                    // instead.
                    if (offset == 0) SessionCache.dialogs.clear();
                    for (int i = 0; i< dialogsRes.dialogs.size(); i++){
                        SessionCache.dialogs.add(dialogsRes.dialogs.get(i));
                    }

                    for (int i = 0; i < dialogsRes.dialogs.size(); i++) {
                        TLRPC.TL_dialog dialog = dialogsRes.dialogs.get(i);
                        // A dialog without an id takes one from its peer under the same sign rule.
                        // Dialogs still at zero stay out of dialogs, so they never become the
                        // cursor.
                        if (dialog.id == 0 && dialog.peer != null) {
                            if (dialog.peer.user_id != 0) {
                                dialog.id = dialog.peer.user_id;
                            } else if (dialog.peer.chat_id != 0) {
                                dialog.id = -dialog.peer.chat_id;
                            } else if (dialog.peer.channel_id != 0) {
                                dialog.id = -dialog.peer.channel_id;
                            }
                        }
                        if (dialog.id != 0) {
                            if (dialog.last_message_date == 0) {
                                TLRPC.Message message = messagesByDialogId.get(dialog.id);
                                if (message != null) {
                                    dialog.last_message_date = message.date;
                                }
                            }
                            dialogs.add(dialog);
                        }
                    }

                    // A page shorter than requested ends the sync. Asking for 80 and getting 37
                    // finishes, while getting exactly 80 requests another page of pageSize.
                    boolean dialogsEnded = dialogsRes.dialogs.size() == 0 || dialogsRes.dialogs.size() != limit;
                    if (dialogsEnded) {
                        SessionCache.chats.clear();
                        SessionCache.chats.addAll(chats);
                        onSyncFinished();
                    } else {
                        loadDialogs(offset + pageSize, pageSize);
                    }
                }
                // retry the same page on error, while retries are left
                else if (retriesLeft-- > 0) {
                    loadDialogs(offset, pageSize);
                }
            }
        });
    }



    /**
     * Positive ids are users and negative ids are chats or channels, and the sign is flipped back
     * when the peer is filled. A user missing from usersById gets a peer with no access hash set.
     */
    public TLRPC.InputPeer toInputPeer(int id_of_user_or_chat) {
        TLRPC.InputPeer inputPeer = null;
        if (id_of_user_or_chat < 0) { // chat_id or channel_id
            TLRPC.Chat chat = chatsById.get(-id_of_user_or_chat);
            // When e_2.d accepts the cached chat, a channel peer carrying the chat's access hash
            // is built; otherwise a basic group peer is built.
            if (e_2.d(chat)) {
                inputPeer = new TLRPC.TL_inputPeerChannel();
                inputPeer.channel_id = -id_of_user_or_chat;
                inputPeer.access_hash = chat.access_hash;
            } else {
                // Group chat
                inputPeer = new TLRPC.TL_inputPeerChat();
                inputPeer.chat_id = -id_of_user_or_chat;
            }
        } else {
            TLRPC.User user = usersById.get(id_of_user_or_chat);
            inputPeer = new TLRPC.TL_inputPeerUser();
            inputPeer.user_id = id_of_user_or_chat;
            if (user != null) {
                inputPeer.access_hash = user.access_hash;
            }
        }
        return inputPeer;
    }


    public DialogSyncer startSync(){

        Log.d("SyncAdapter", " in get channels!");
        // Polls the connection state every 300 ms, and the timer cancels itself on the first tick
        // that sees a connected state.
        final Timer connectTimer = new Timer();
        connectTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (ConnectionsManager.getInstance().getConnectionState() == ConnectionsManager.ConnectionStateConnected) {
                    connectTimer.cancel();
                    Log.d("SyncAdapter", " connected to telegram !");
                    w.a();

                    // This timer ticks every 2 seconds, and the first tick with retries left
                    // cancels it and loads the first page. That tick also decrements retriesLeft,
                    // so loadDialogs starts with one fewer error retry.
                    final Timer timer = new Timer();
                    timer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            if (retriesLeft > 0) {
                                timer.cancel();
                                loadDialogs(0, pageSize);
                            }
                            retriesLeft--;
                        }
                    }, 1, 2 * 1000);
                } else {
                    Log.d("SyncAdapter", "not connected to telegram !");
                }
            }
        }, 1, 300);

        // Returns at once; the sync runs on timer and network callbacks, and completion is
        // signalled only through onSyncFinished.
        return this;

    }


    /**
     * Empty by default. Overrides run inside the response callback after SessionCache.chats has
     * been filled, and they are never reached if every retry fails.
     */
    protected void onSyncFinished() {

    }
}
