/*
 * Lists the tasks of one earn mode, carries out the one the user taps, then asks the back end to
 * pay for it. requestList fetches the list, and handleList splits it into the parallel lists ids,
 * names and titles that ChannelAdapter draws. A row's button calls doAction, which either likes an
 * Instagram photo or resolves a Telegram channel and then views or joins it. reportAction then
 * stores the returned balance and reloads the list. The progress dialog opened for each request
 * stays up until a reply is shown or showError runs.
 */
package org.telegram.ui.telemember.browse;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.telemember.Instagram.InstagramClient;
import org.telegram.ui.telemember.Instagram.request.HttpRequestTask;
import org.telegram.ui.telemember.PageType;
import org.telegram.ui.telemember.RequestManager;
import org.telegram.ui.telemember.TelemberPrefs;
import org.telegram.ui.telemember.storage.Channel;
import org.telegram.ui.telemember.storage.ChannelDatabase;

/**
 * One earn page; PageType selects viewing channels, joining channels or liking photos.
 * The list reply is "count|id|name|title|id|name|title..." where name is the channel
 * username (view, member) or the Instagram media id (like), and title the channel title or
 * the photo caption. An action's reply is the new coin balance.
 */
public class ChannelBrowseFragment extends Fragment {
    /**
     * Replaced by the fragment's PageType argument in onCreateView; every URL choice and button
     * label depends on it.
     */
    PageType mode = PageType.ViewBegir;
    ListView listView;
    ChannelAdapter adapter;
    ProgressDialog progressDialog;

    /**
     * Filled together by handleList, so the three lists always have the same length and one
     * position means the same task in each.
     */
    ArrayList<String> ids = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.channel_browse, null);
        // The PageType argument must name an enum constant exactly, or valueOf throws and the page
        // never opens.
        mode = PageType.valueOf(getArguments().getString("PageType"));
        listView = (ListView) view.findViewById(R.id.list_channels);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("در حال دریافت اطلاعات");
        // Not cancelable, so the user cannot start another request while one is pending; only the
        // request callbacks dismiss it.
        progressDialog.setCancelable(false);
        requestList();
        return view;
    }

    /**
     * True when the system reports any active network, even one not yet connected; it does not
     * contact the back end.
     */
    private boolean isNetworkAvailable() {
        return ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    private void showNetworkDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.networck_alert);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        ((Button) dialog.findViewById(R.id.btn_etesal_mojadad)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Retry always reloads the list, even when the dialog came from doAction, so the
                // tapped task is not repeated.
                requestList();
            }
        });
        dialog.show();
    }

    /**
     * Picks the argument for the current mode; any mode other than MemberBegir or LikeBegir falls
     * back to the view value.
     */
    private String byMode(String view, String member, String like) {
        return mode == PageType.MemberBegir ? member : mode == PageType.LikeBegir ? like : view;
    }

    /**
     * When offline it shows the network dialog instead. Otherwise it posts to the mode's list URL
     * and fills the page from the reply on the UI thread.
     */
    private void requestList() {
        if (!isNetworkAvailable()) {
            showNetworkDialog();
            return;
        }
        String url = byMode(TelemberPrefs.channelsViewUrl, TelemberPrefs.channelsMemberUrl, TelemberPrefs.channelsLikeBegirUrl);
        progressDialog.show();
        RequestManager.sendRequest(getActivity(), url, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(final String response) {
                // The screen may have been left while the request was under way.
                if (getActivity() == null)
                    return;
                // The callback may arrive off the main thread, so dismissing the dialog and
                // building the adapter are posted back to it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        handleList(response);
                    }
                });
            }

            @Override
            public void onError() {
                // showError does its own null check on the activity and posts to the UI thread.
                showError();
            }
        }).start();
    }

    /**
     * Rebuilds all three lists and a new adapter from scratch. The leading count field is skipped
     * and never checked against the number of items.
     */
    void handleList(String response) {
        ids.clear();
        names.clear();
        titles.clear();
        // Example: 2|11|chanA|Title A|12|chanB|Title B splits into seven fields, so the loop reads
        // indexes 1 and 4 and stops at 7. A last item with fewer than three fields is dropped, and
        // an empty reply gives one empty field and no items.
        String[] temp = response.split("\\|");
        // after the leading count, each item takes three fields
        for (int index = 1; index < temp.length - 2; index = index + 3) {
            ids.add(temp[index]);
            names.add(temp[index + 1]);
            titles.add(temp[index + 2]);
        }
        // An empty list still gets a fresh adapter below, so rows from the previous load
        // disappear.
        if (ids.size() == 0) {
            Toast.makeText(getActivity(), "در حال حاضر موردی وجود ندارد", Toast.LENGTH_SHORT).show();
        }
        adapter = new ChannelAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    /**
     * Callable from any thread and after the screen is gone; with no activity it does nothing and
     * leaves the dialog as it is.
     */
    void showError() {
        final Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                Toast.makeText(activity, "ارور...", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * id is the back end's task id, sent later by reportAction; name is the channel username or
     * the Instagram media id.
     */
    void doAction(final String id, String name) {
        if (!isNetworkAvailable()) {
            showNetworkDialog();
            return;
        }
        progressDialog.show();
        if (mode == PageType.LikeBegir) {
            // Likes go over HTTP to InstagramClient.apiHost, with the media id as media_id, and
            // never touch Telegram.
            new HttpRequestTask(false, getActivity(), InstagramClient.apiHost + "/web/likes/like/", new Pair<String, String>("media_id", name)) {
                @Override
                protected void onSuccess(String result) {
                    reportAction(id);
                }

                @Override
                protected void onFailure(String result) {
                    showError();
                }
            }.execute(new String[0]);
            // Returning here keeps a like from reaching the username lookup below.
            return;
        }
        // Views and joins first turn the username into a chat, so that its id and access hash can
        // be used.
        TLRPC.TL_contacts_resolveUsername req = new TLRPC.TL_contacts_resolveUsername();
        req.username = name;
        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            public void run(TLObject response, TLRPC.TL_error error) {
                // The cast runs only when error is null, because of short-circuit evaluation; a
                // username that resolves to no chat is treated as an error.
                if (error != null || ((TLRPC.TL_contacts_resolvedPeer) response).chats.size() == 0) {
                    showError();
                    return;
                }
                // The first chat of the resolved peer is taken as the target.
                TLRPC.Chat chat = ((TLRPC.TL_contacts_resolvedPeer) response).chats.get(0);
                if (mode == PageType.ViewBegir) {
                    viewChannel(id, chat);
                } else {
                    joinChannel(id, chat);
                }
            }
        });
    }

    /**
     * Works in two steps: it reads up to the ten latest messages of the channel, then requests
     * their view counts with increment set. The task is reported only after both succeed.
     */
    void viewChannel(final String id, TLRPC.Chat chat) {
        final TLRPC.TL_inputPeerChannel peer = new TLRPC.TL_inputPeerChannel();
        peer.channel_id = chat.id;
        peer.access_hash = chat.access_hash;
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = peer;
        req.limit = 10;
        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            public void run(TLObject response, TLRPC.TL_error error) {
                if (error != null) {
                    showError();
                    return;
                }
                TLRPC.TL_messages_getMessagesViews req1 = new TLRPC.TL_messages_getMessagesViews();
                req1.peer = peer;
                // An empty history still sends the views request, with no ids.
                for (TLRPC.Message message : ((TLRPC.TL_messages_channelMessages) response).messages) {
                    req1.id.add(message.id);
                }
                // increment asks the server to count these messages as viewed, which is the act
                // the task pays for.
                req1.increment = true;
                ConnectionsManager.getInstance().sendRequest(req1, new RequestDelegate() {
                    public void run(TLObject response, TLRPC.TL_error error) {
                        if (error != null) {
                            showError();
                        } else {
                            reportAction(id);
                        }
                    }
                });
            }
        });
    }

    /**
     * Joins through channels.joinChannel, records the channel id locally, then reports the task.
     */
    void joinChannel(final String id, final TLRPC.Chat chat) {
        TLRPC.TL_inputChannel inputChannel = new TLRPC.TL_inputChannel();
        inputChannel.channel_id = chat.id;
        inputChannel.access_hash = chat.access_hash;
        TLRPC.TL_channels_joinChannel req = new TLRPC.TL_channels_joinChannel();
        req.channel = inputChannel;
        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            public void run(TLObject response, TLRPC.TL_error error) {
                if (error != null) {
                    showError();
                    return;
                }
                // The channel id is stored in ChannelDatabase before the report, so it is kept
                // even if reportAction later fails.
                ChannelDatabase database = new ChannelDatabase(getActivity());
                database.open();
                Channel channel = new Channel();
                channel.setChannelId(String.valueOf(chat.id));
                database.addChannel(channel);
                database.close();
                reportAction(id);
            }
        });
    }

    /**
     * Posts the task id to the mode's coin URL. The reply must be the new balance as a plain
     * integer after trimming, and setSeke stores it.
     */
    void reportAction(String id) {
        String url = byMode(TelemberPrefs.coinViewUrl, TelemberPrefs.coinMemberUrl, TelemberPrefs.coinLikeUrl);
        // The task id travels as the extra id parameter given after the callback.
        RequestManager.sendRequest(getActivity(), url, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(final String response) {
                // The screen may have been left while the request was under way.
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        TelemberPrefs.setSeke(getActivity(), Integer.parseInt(response.trim()));
                        // Each paid view or join lowers BLOCK_VIEW or BLOCK_MEMBER by one, while
                        // likes leave both untouched. CoinShopTest shows a blockA3 purchase
                        // setting both to 3.
                        if (mode == PageType.ViewBegir) {
                            TelemberPrefs.decrementIntPreference(getActivity(), "BLOCK_VIEW");
                        } else if (mode == PageType.MemberBegir) {
                            TelemberPrefs.decrementIntPreference(getActivity(), "BLOCK_MEMBER");
                        }
                        Toast.makeText(getActivity(), "سکه دریافت شد", Toast.LENGTH_SHORT).show();
                        // Reloads the list after every paid task, which also reopens the progress
                        // dialog.
                        requestList();
                    }
                });
            }

            @Override
            public void onError() {
                showError();
            }
        }, new Pair<String, String>("id", id)).start();
    }

    /**
     * Rows read straight from the fragment's lists by position; getItem and getItemId carry
     * nothing and this screen does not use them.
     */
    public class ChannelAdapter extends BaseAdapter {
        public LayoutInflater inflater;

        public ChannelAdapter(Activity activity) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The count follows ids; names and titles match it because handleList fills all three
            // together.
            return ids.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its old contents, so every field and the click listener are
            // reset below for the new position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.each_channel_browse, null);
            }
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(titles.get(position));
            Button button = (Button) convertView.findViewById(R.id.btn_action);
            // In like mode the id line is blanked; other modes show the username with a leading at
            // sign.
            if (mode == PageType.LikeBegir) {
                ((TextView) convertView.findViewById(R.id.tv_id)).setText("");
                button.setText("لایک کن");
            } else {
                ((TextView) convertView.findViewById(R.id.tv_id)).setText("@" + names.get(position));
                button.setText(mode == PageType.ViewBegir ? "ببین" : "عضو شو");
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the row's task id and name; doAction decides by mode what to do with
                    // them.
                    doAction(ids.get(position), names.get(position));
                }
            });
            return convertView;
        }
    }
}
