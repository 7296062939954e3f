// Stand-in for the Telegram client's ShareAlert: a dialog listing the user's Telegram dialogs (asked of the
// Telegram stand-in org.telegram.tgnet.ConnectionsManager); tapping one "sends" the message there, which
// stores the default preference SHARED = true, and closes the dialog.
package org.telegram.ui.Components;

import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.telegram.messenger.MessageObject;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

public class ShareAlert extends Dialog {

    private MessageObject sendingMessage;
    private ArrayAdapter<String> adapter;

    /**
     * publicChannel is ignored in this stub, while the client's ShareAlert uses it to offer
     * copying the post's public link.
     */
    public ShareAlert(final Context context, MessageObject messageObject, boolean publicChannel) {
        super(context);
        sendingMessage = messageObject;
        setTitle("ارسال به");
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("SHARED", true).commit();
                dismiss();
            }
        });
        setContentView(listView);

        TLRPC.TL_messages_getDialogs req = new TLRPC.TL_messages_getDialogs();
        req.limit = 100;
        req.offset_peer = new TLRPC.TL_inputPeerEmpty();
        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                if (error != null) {
                    return;
                }
                TLRPC.messages_Dialogs res = (TLRPC.messages_Dialogs) response;
                final ArrayList<String> titles = new ArrayList<>();
                for (TLRPC.TL_dialog dialog : res.dialogs) {
                    String title = null;
                    for (TLRPC.Chat chat : res.chats) {
                        if (dialog.peer.channel_id != 0 && chat.id == dialog.peer.channel_id) {
                            title = chat.title;
                        }
                    }
                    for (TLRPC.User user : res.users) {
                        if (dialog.peer.user_id != 0 && user.id == dialog.peer.user_id) {
                            title = user.first_name;
                        }
                    }
                    titles.add(title);
                }
                Utilities.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addAll(titles);
                    }
                });
            }
        });
    }
}
