/*
 * Shows a ranking list only once the SHARED preference is true; until then it shows a prompt whose
 * button opens a share dialog for a fixed message. The button also starts a timer that polls
 * SHARED. When SHARED turns true, the timer detaches and re-attaches the fragment so onCreateView
 * runs again and calls showRanking. showRanking inflates the list, lets initViews set the
 * nearby-ranking URL, and either requests the ranking with the stored phone or rebinds rows from
 * an earlier load. Reply rows of eight fields are kept in parallel lists that the inner adapter
 * reads by position, and the list is then scrolled toward the user's own row.
 */
package org.telegram.ui.telemember.Ranking;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.telegram.messenger.MessageObject;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.ShareAlert;
import org.telegram.ui.telemember.RequestManager;
import org.telegram.ui.telemember.TelemberPrefs;

public class RankingShareFragment extends Fragment {

    /**
     * Reassigned by onCreateView and by showRanking; initViews and the request callbacks read
     * whichever view was set last.
     */
    View rootView;
    ListView listView;
    ProgressDialog progressDialog;

    /**
     * Returns the stored phone, or "0" when it is absent. The masking below calls substring(0, 5),
     * so a value shorter than five characters is not masked and matches no row.
     */
    private String getMobile() {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getString("PHONE", "0");
    }

    /**
     * Reads a boolean from the default shared preferences, returning false when it is absent. It
     * is called from the timer's thread as well as the UI thread.
     */
    private boolean getSharedBoolean(String key)
    {

        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(key, false);

    }

    /**
     * Parallel lists filled by the success callback, one entry per eight-field reply row: scores
     * gets field 0, wins 1, ids 2, views 3, members 4, lefts 5, likes 6, and extraA gets field 7.
     * They outlive a recreated view, and a non-empty scores list means the rows are already
     * loaded.
     */
    ArrayList<String> scores = new ArrayList<>();
    ArrayList<String> ids = new ArrayList<>();
    ArrayList<String> views = new ArrayList<>();
    ArrayList<String> members = new ArrayList<>();
    ArrayList<String> lefts = new ArrayList<>();
    ArrayList<String> likes = new ArrayList<>();
    ArrayList<String> wins = new ArrayList<>();
    ArrayList<String> extraA = new ArrayList<>();
    ArrayList<String> extraB = new ArrayList<>();
    ArrayList<String> extraC = new ArrayList<>();

    String rankingUrl;
    RankingListAdapter adapter;
    /**
     * Timer of the current share poll, kept so that a later tap or the destruction of the view can
     * cancel it.
     */
    Timer pollTimer;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Cleared so that the returned view is the one inflated by whichever branch below runs.
        rootView = null;

        // Chooses between the ranking and the share prompt each time the view is created, which is
        // what makes re-attaching after a share show the ranking.
        if (getSharedBoolean("SHARED"))
            showRanking(inflater);
        else {
            rootView = inflater.inflate(R.layout.ranking_notshare, null);

            Button btn = (Button) rootView.findViewById(R.id.btn_share);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                // Builds the message for the share dialog from fixed field values; nothing in it
                // comes from the ranking reply or from the user.
                TLRPC.Message msg = new TLRPC.Message();
                MessageObject message = new MessageObject(msg, null, false);
                message.caption="✅ خواننده:\n\nکامبیز فراهانی❤️\n\nنام آهنگ فوق العاده شنیدنی:\n\nاینم از آخرش\n\n @sample_channel\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\n\n⤵️⤵️⤵️⤵️";
                message.dateKey="2017_01_44";
                message.messageText="عکس";
                message.monthKey="2017_01";
                message.messageOwner.attachPath="";
                message.messageOwner.fwd_from=new TLRPC.TL_messageFwdHeader();
                message.messageOwner.fwd_from.channel_id=1007008196;
                message.messageOwner.fwd_from.channel_post=36391;
                message.messageOwner.fwd_from.date=1486985696;
                message.messageOwner.fwd_from.flags=7;
                message.messageOwner.fwd_from.from_id=261010086;
                message.messageOwner.message="";
                message.messageOwner.to_id=new TLRPC.TL_peerChannel();
                message.messageOwner.to_id.channel_id=1100778348;
                message.messageOwner.dialog_id=-1100778348;
                message.messageOwner.date=1486986973;
                message.messageOwner.flags=17957;
                message.messageOwner.from_id=-1100778348;
                message.messageOwner.id=328;

                // Poll until the share has been recorded, then show the ranking. A new tap replaces
                // the previous poll.
                if (pollTimer != null)
                    pollTimer.cancel();
                // A final local copy lets the task cancel the timer it runs on, even after
                // pollTimer has been replaced by a later tap.
                final Timer timer = new Timer();
                pollTimer = timer;
                TimerTask task = new TimerTask() {
                    int count = 0;

                    @Override
                    public void run() {

                        // Runs on the timer's own thread and only reads the preference; the view
                        // work is posted to the UI thread below.
                        if (getSharedBoolean("SHARED") ) {

                            // Views may only be built on the UI thread. Re-attaching recreates this view, which then
                            // shows the ranking in place of the share prompt.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getFragmentManager().beginTransaction().detach(RankingShareFragment.this).attach(RankingShareFragment.this).commit();
                                }
                            });
                            // Cancelling after the post stops later ticks from queuing more
                            // re-attaches.
                            timer.cancel();
                        }


                    }
                };
                // The first scheduled check runs after 500 ms, then every 1000 ms. cancel() stops
                // further runs once the flag has been seen.
                timer.scheduleAtFixedRate(task, 500, 1000);

                // Also checks once right away on the click thread, so a flag that is already true
                // triggers the re-attach and cancels the timer before its first scheduled run.
                task.run();


                    // Opens the share dialog after polling has started. This class only reads
                    // SHARED, so polling continues until the preference becomes true or the view goes.
                    ShareAlert dialog = new ShareAlert(getActivity(), message,true);
                    dialog.show();
                }
            });

        }

        // This is the share prompt, or the ranking view that showRanking stored in rootView.
        return rootView;
    }

    /**
     * Besides looking up the list, sets the nearby-ranking URL and builds a cancelable loading
     * dialog; rootView must be inflated first.
     */
    public void initViews() {


        // showRanking reads rankingUrl for the request, so initViews must run before it is sent.
        rankingUrl=TelemberPrefs.rankingNearUrl;

        listView = (ListView) rootView.findViewById(R.id.list_ranc);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(true);
        progressDialog.setMessage("در حال بارگذاری لیست رده بندی");

    }

    /**
     * Replaces rootView with the ranking layout; onCreateView returns this view because it reads
     * rootView after this call.
     */
    public void showRanking(LayoutInflater inflater) {

        rootView = inflater.inflate(R.layout.list_ranking, null);

        initViews();

        ((ProgressBar) rootView.findViewById(R.id.prg_lastwinner)).setVisibility(View.VISIBLE);

        // Requests only while no rows are held; the callback appends, so loading into non-empty
        // lists would repeat each row.
        if (scores.size()==0) {

            // Sends the stored phone under "phone" (the "0" default when absent) and the stored
            // ranking type under "ranking".
            RequestManager.sendRequest(getActivity(), rankingUrl, new RequestManager.RequestCallback() {
                @Override
                public void onError() {
                    // Returns when detached; otherwise the error path hides the spinner, shows a
                    // toast and cancels the dialog.
                    if (getActivity() == null)
                        return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // This body already runs on the UI thread, so this runOnUiThread call
                            // runs its body immediately.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    ((ProgressBar) rootView.findViewById(R.id.prg_lastwinner)).setVisibility(View.INVISIBLE);
                                    Toast.makeText(getContext(), "خطا", Toast.LENGTH_SHORT).show();
                                    progressDialog.cancel();
                                }
                            });

                        }
                    });
                }

                @Override
                public void onSuccess(final String response) {
                    // If the fragment is detached when the reply arrives, nothing is parsed,
                    // scores stays empty, and the next showRanking requests again.
                    if (getActivity() != null) {

                        ((ProgressBar) rootView.findViewById(R.id.prg_lastwinner)).setVisibility(View.INVISIBLE);

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        progressDialog.cancel();

                                        // Index of the current field within an eight-field row; it
                                        // wraps to 0 after each complete row.
                                        int counter1 = 0;

                                        String temp1 = "";

                                        String sub_ranc = "";
                                        String sub_view = "";
                                        String sub_member = "";
                                        String sub_left = "";
                                        String sub_like = "";
                                        String sub_win="";
                                        String id = "";

                                        // temp is consumed from the front one field at a time;
                                        // response itself stays intact.
                                        String temp = response;

                                        // The response is a '|'-separated list, eight fields per row
                                        while (temp.contains("|")) {


                                            // Every field, including the last, must be followed by
                                            // '|'. Text after the last '|' is dropped like a
                                            // partial group.
                                            temp1 = temp.substring(0, temp.indexOf("|"));
                                            temp = temp.substring(temp.indexOf("|") + 1);

                                            switch (counter1) {
                                                case 0: {
                                                    sub_ranc = temp1;
                                                }
                                                break;

                                                case 1: {
                                                    sub_win = temp1;
                                                }
                                                break;

                                                case 2: {
                                                    id = temp1;
                                                }
                                                break;

                                                case 3: {
                                                    sub_view = temp1;
                                                }
                                                break;

                                                case 4: {
                                                    sub_member = temp1;
                                                }
                                                break;

                                                case 5: {
                                                    sub_left = temp1;
                                                }
                                                break;

                                                case 6: {
                                                    sub_like = temp1;
                                                }
                                                break;

                                                // Field 7 is not stored in the switch; temp1 still
                                                // holds it when the row completes, and it is added
                                                // to extraA below.
                                                case 7 : {

                                                }
                                                break;


                                            }

                                            counter1++;

                                            // After the eighth field, one entry goes into each of
                                            // the eight lists. For example,
                                            // "1|2|12345***8901|a|b|c|d|e|" appends "1" to scores,
                                            // "2" to wins, "12345***8901" to ids, "a" to "d" to
                                            // views, members, lefts and likes, and "e" to extraA.
                                            if (counter1 == 8) {

                                                scores.add(sub_ranc);
                                                views.add(sub_view);
                                                members.add(sub_member);
                                                lefts.add(sub_left);
                                                likes.add(sub_like);
                                                wins.add(sub_win);
                                                ids.add(id);
                                                extraA.add(temp1);

                                                counter1 = 0;

                                            }

                                        }


                                        // Parameters match by order: scores becomes the adapter's
                                        // ids (row count and button id), wins its ranks (rank
                                        // text) and ids its phones (shown and matched). Then
                                        // views, members, lefts, likes and extraA fill its scores,
                                        // views, members, lefts and likes. With the row above, the
                                        // row shows rank "2", score "a" and like "e", and its
                                        // button opens id "1".
                                        adapter = new RankingListAdapter(rootView.getContext(),
                                                scores,
                                                wins,
                                                ids,
                                                views,
                                                members,
                                                lefts,
                                                likes,
                                                extraA,
                                                extraB,
                                                extraC);

                                        listView = (ListView) rootView.findViewById(R.id.list_ranc);
                                        listView.setAdapter(adapter);

                                        // Scrolls to the user's row if it is among the first ten.
                                        // ids holds field 2, the same values the adapter shows as
                                        // phones, so the masked-phone test finds the same row that
                                        // getView marks as "You"; the first match wins.
                                        boolean needScroll = true;

                                        for (int i = 0; i < 10; i++) {
                                            if (i < ids.size()) {

                                                if (getMobile().length() >= 5 && ids.get(i).contains(getMobile().substring(0, 5) + "***" + getMobile().substring(getMobile().length() - 4))) {

                                                    listView.setSelection(i);
                                                    needScroll = false;
                                                    break;
                                                }
                                            }
                                        }

                                        // When none of the first ten rows matches, selects index
                                        // 10, the eleventh row.
                                        if (needScroll)
                                            listView.setSelection(10);


                                    }
                                });

                            }
                        });

                    }
                }
            },
                    new Pair<String, String>("phone", getMobile()),new Pair<String, String>("ranking", TelemberPrefs.getRankingType(getContext()))).start();

        }
        else {

            // Rebinding rows from an earlier load skips the search for the user's row and always
            // selects index 10.
            adapter = new RankingListAdapter(rootView.getContext(),
                    scores,
                    wins,
                    ids,
                    views,
                    members,
                    lefts,
                    likes,
                    extraA,
                    extraB,
                    extraC);

            listView = (ListView) rootView.findViewById(R.id.list_ranc);
            listView.setAdapter(adapter);

            listView.setSelection(10);

        }


    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view reads SHARED again, so the poll is not needed once this view is gone.
        if (pollTimer != null)
            pollTimer.cancel();
    }

    /**
     * Binds the fragment's lists to each_ranc rows by position; getCount uses ids alone, so each
     * of the other lists must be at least as long.
     */
    public class RankingListAdapter extends BaseAdapter {

        public Context context;
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> phones = new ArrayList<>();
        ArrayList<String> scores = new ArrayList<>();
        ArrayList<String> views = new ArrayList<>();
        ArrayList<String> likes = new ArrayList<>();
        ArrayList<String> members = new ArrayList<>();
        ArrayList<String> lefts = new ArrayList<>();
        ArrayList<String> ranks = new ArrayList<>();

        /**
         * Masked form of the stored phone, taken once when the adapter is built. "12345678901"
         * becomes "12345***8901", while a value under five characters, such as "0", is kept
         * unchanged.
         */
        String[] maskedPhone = {getMobile().length() < 5 ? getMobile() : getMobile().substring(0, 5) + "***" + getMobile().substring(getMobile().length() - 4)};

        public RankingListAdapter(Context context,
                                  ArrayList<String> ids,
                                  ArrayList<String> ranks,
                                  ArrayList<String> phones,
                                  ArrayList<String> scores,
                                  ArrayList<String> views,
                                  ArrayList<String> members,
                                  ArrayList<String> lefts,
                                  ArrayList<String> likes,
                                  ArrayList<String> extraA,
                                  ArrayList<String> extraB) {
            this.context = context;
            this.ids = ids;
            this.phones = phones;
            this.scores = scores;
            this.views = views;
            this.members = members;
            this.lefts = lefts;
            this.ranks = ranks;
            this.likes = likes;
            // The inflater comes from the context passed in, which here is the root view's
            // context.
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        public LayoutInflater inflater;

        @Override
        public int getCount() {
            // Row count is the number of first-field values, since the fragment passes its scores
            // list as ids.
            return ids.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are built from the lists by position in getView, so no item object or stable id
            // is exposed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public class ViewHolder {
            TextView phoneText,
                    rankText,
                    scoreText,
                    viewText,
                    memberText,
                    leftText,
                    likeText;
            Button moarefButton;
            RelativeLayout meLayout;
            LinearLayout itemLayout;
            LinearLayout highlightLayout;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            // View-holder reuse: a new row view is inflated and its children looked up once, then
            // cached as the tag; a recycled view returns its cached holder.
            if (convertView == null) {

                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.each_ranc, null);
                holder.phoneText = (TextView) convertView.findViewById(R.id.tv_phone);
                holder.rankText = (TextView) convertView.findViewById(R.id.tv_ranc);
                holder.scoreText = (TextView) convertView.findViewById(R.id.tv_score);
                holder.viewText = (TextView) convertView.findViewById(R.id.tv_view);
                holder.memberText = (TextView) convertView.findViewById(R.id.tv_member);
                holder.leftText = (TextView) convertView.findViewById(R.id.tv_left);
                holder.moarefButton = (Button) convertView.findViewById(R.id.btn_moaref);
                holder.meLayout = (RelativeLayout) convertView.findViewById(R.id.rl_me);
                holder.likeText = (TextView) convertView.findViewById(R.id.tv_like);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.li_each_ranc);
                holder.highlightLayout = (LinearLayout) convertView.findViewById(R.id.lime);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The rank text is field 1 of the reply row, not the position, so the displayed rank
            // is the reply's own value.
            holder.rankText.setText(" نفر " + ranks.get(position));


            // Masks the stored phone as its first five characters, "***" and its last four, then
            // looks for that in the row's phone text; a phone under five characters matches
            // nothing. For a five-character phone such as "12345" the two parts overlap, which
            // gives "12345***2345".
            if (getMobile().length() >= 5 && phones.get(position).contains(getMobile().substring(0, 5) + "***" + getMobile().substring(getMobile().length() - 4))){

                // On a match both layouts take the own-row drawables, and the phone is shown as
                // "You".
                holder.highlightLayout.setBackgroundResource(R.drawable.back_ranc_me);
                holder.meLayout.setBackgroundResource(R.drawable.back_ranc_tupor_me);
                holder.phoneText.setText("You");
            }
            else
            {
                // Both branches set every background, so a recycled row view that was highlighted
                // before is reset.
                holder.highlightLayout.setBackgroundResource(R.drawable.back_ranc);
                holder.meLayout.setBackgroundResource(R.drawable.back_ranc_tupor);
                holder.phoneText.setText(phones.get(position));
            }

            holder.scoreText.setText(scores.get(position));
            holder.viewText.setText(views.get(position));
            holder.memberText.setText(members.get(position));
            holder.leftText.setText(lefts.get(position));
            holder.likeText.setText(likes.get(position));

            // Set on every bind, so a recycled button opens the id of the row now shown, which is
            // field 0 of that row in the reply.
            holder.moarefButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {



                    Intent intent = new Intent(getContext(), MoarefActivity.class);
                    intent.putExtra("id", ids.get(position));
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }
}
