/*
 * Fetches a ranking from a server URL and shows it in a ListView of per-user rows, highlighting
 * the row that matches the stored phone. onCreateView inflates the layout and lets initViews find
 * the list and build the progress dialog. It then either sends one request or, when rows from an
 * earlier load are still held, rebinds them at once. The success callback splits the reply into
 * seven parallel lists, which the inner adapter reads by position; each row's button opens
 * MoarefActivity with that row's first field. The lists are fragment fields, so they outlive a
 * recreated view for as long as this fragment instance lives.
 */
package org.telegram.ui.telemember.Ranking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import org.telegram.messenger.R;
import org.telegram.ui.telemember.RequestManager;
import org.telegram.ui.telemember.TelemberPrefs;

public class RankingListFragment extends Fragment {

    View rootView;
    ListView listView;
    ProgressDialog progressDialog;

    /**
     * Returns the stored phone. getView masks it before comparing it with row text.
     */
    private String getPhone() {
        return TelemberPrefs.getPhone(getContext());
    }

    /**
     * Parallel lists filled by the success callback, one entry per parsed row, in the reply's
     * field order: scores gets field 0, views 1, members 2, lefts 3, likes 4, wins 5 and ids 6. A
     * non-empty scores list means the rows are already loaded.
     */
    ArrayList<String> scores = new ArrayList<>();
    ArrayList<String> views = new ArrayList<>();
    ArrayList<String> members = new ArrayList<>();
    ArrayList<String> lefts = new ArrayList<>();
    ArrayList<String> likes = new ArrayList<>();
    ArrayList<String> wins = new ArrayList<>();
    ArrayList<String> ids = new ArrayList<>();
    ArrayList<String> extraA = new ArrayList<>();
    ArrayList<String> extraB = new ArrayList<>();

    String rankingUrl;
    /**
     * Holds the same list objects as the fields above, not copies, so the rows appended to those
     * lists are the rows it shows.
     */
    RankingAdapter adapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.list_ranking, null);

        // initViews reads rootView, so it must follow the inflate; it looks up listView again and
        // builds a new progressDialog on every view creation.
        initViews();

        // rankingUrl must be set before the request below reads it.
        rankingUrl=TelemberPrefs.rankingAllUrl;

        ((ProgressBar) rootView.findViewById(R.id.prg_lastwinner)).setVisibility(View.VISIBLE);

        // Rows parsed by an earlier successful load are reused instead of fetched again; the
        // callback only appends, so a second load into non-empty lists would repeat every row.
        if (scores.size()==0) {

            // Sends rankingUrl with two name/value pairs, "moaref" with an empty value and
            // "ranking" with the stored ranking type; start() begins the request that sendRequest
            // builds.
            RequestManager.sendRequest(getActivity(), rankingUrl, new RequestManager.RequestCallback() {
                @Override
                public void onError() {
                    // Returns when the fragment is no longer attached, because both the UI-thread
                    // post and the toast need the activity.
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
                                    Toast.makeText(getContext(), "error", Toast.LENGTH_SHORT).show();
                                    progressDialog.cancel();
                                }
                            });

                        }
                    });
                }

                @Override
                public void onSuccess(final String response) {
                    // If the fragment has been detached by the time the reply arrives, nothing is
                    // parsed, scores stays empty, and the next view creation requests again.
                    if (getActivity() != null) {

                        ((ProgressBar) rootView.findViewById(R.id.prg_lastwinner)).setVisibility(View.INVISIBLE);

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        progressDialog.cancel();

                                        // Index of the current field within a row, 0 to 6; it
                                        // wraps to 0 after each complete row.
                                        int counter1 = 0;

                                        String temp1 = "";

                                        // Hold the fields of the row being assembled; they reach
                                        // the lists only once all seven are read, so a trailing
                                        // partial row leaves the lists untouched.
                                        String sub_ranc = "";
                                        String sub_view = "";
                                        String sub_member = "";
                                        String sub_left = "";
                                        String sub_like = "";
                                        String sub_win = "";
                                        String id = "";

                                        // temp is consumed from the front one field at a time;
                                        // response itself stays intact.
                                        String temp = response;

                                        // The response is a '|'-separated list, seven fields per row
                                        while (temp.contains("|")) {


                                            // Every field, including the last, must be followed by
                                            // '|'. Text after the last '|', such as a reply with
                                            // none, is dropped like a partial group. For example,
                                            // "3|a|" yields "3", then "a", and leaves temp empty.
                                            temp1 = temp.substring(0, temp.indexOf("|"));
                                            temp = temp.substring(temp.indexOf("|") + 1);

                                            switch (counter1) {
                                                case 0: {
                                                    sub_ranc = temp1;
                                                }
                                                break;

                                                case 1: {
                                                    sub_view = temp1;
                                                }
                                                break;

                                                case 2: {
                                                    sub_member = temp1;
                                                }
                                                break;

                                                case 3: {
                                                    sub_left = temp1;
                                                }
                                                break;

                                                case 4: {
                                                    sub_like = temp1;
                                                }
                                                break;

                                                case 5: {

                                                    sub_win = temp1;

                                                }
                                                break;

                                                case 6: {

                                                    id = temp1;

                                                }
                                                break;


                                            }

                                            counter1++;

                                            // After the seventh field the row is complete and goes
                                            // into all seven lists at once, which keeps the lists
                                            // the same length. For example, "1|a|b|c|d|e|f|"
                                            // appends "1" to scores, "a" to views, and so on up to
                                            // "f" in ids, then counter1 returns to 0.
                                            if (counter1 == 7) {

                                                scores.add(sub_ranc);
                                                views.add(sub_view);
                                                members.add(sub_member);
                                                lefts.add(sub_left);
                                                likes.add(sub_like);
                                                wins.add(sub_win);
                                                ids.add(id);

                                                counter1 = 0;

                                            }

                                        }


                                        // Constructor parameters match by order, not by name:
                                        // scores becomes the adapter's ids (row count and the
                                        // button's id extra) and views becomes its phones (shown
                                        // and matched against the masked phone). Then members,
                                        // lefts, likes, wins and ids fill its scores, views,
                                        // members, lefts and likes. With the row above, the
                                        // adapter shows "a" as the phone, "b" as the score and "f"
                                        // as the like, and the button opens id "1".
                                        adapter = new RankingAdapter(getActivity(),
                                                scores,
                                                views,
                                                members,
                                                lefts,
                                                likes,
                                                wins,
                                                ids,
                                                extraA,
                                                extraB);

                                        // Looked up again and given the new adapter, which makes
                                        // the parsed rows appear.
                                        listView = (ListView) rootView.findViewById(R.id.list_ranc);
                                        listView.setAdapter(adapter);


                                    }
                                });

                            }
                        });

                    }
                }
            },
                    new Pair<String, String>("moaref", ""),new Pair<String, String>("ranking", TelemberPrefs.getRankingType(getContext()))).start();

        }
        else {

            // Rebinds rows held from an earlier load to the new view, using the same argument
            // order as the success callback, and hides the spinner because no request is made.
            adapter = new RankingAdapter(getActivity(),
                    scores,
                    views,
                    members,
                    lefts,
                    likes,
                    wins,
                    ids,
                    extraA,
                    extraB);

            listView = (ListView) rootView.findViewById(R.id.list_ranc);
            listView.setAdapter(adapter);
            ((ProgressBar) rootView.findViewById(R.id.prg_lastwinner)).setVisibility(View.INVISIBLE);

        }


        return rootView;

    }

    /**
     * Must run after rootView is inflated. The dialog is built non-cancelable with a loading
     * message, and the request callbacks cancel it.
     */
    public void initViews() {

        listView = (ListView) rootView.findViewById(R.id.list_ranc);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("در حال بارگذاری لیست برندگان هفتگی");

    }


    /**
     * Binds the fragment's parallel lists to each_ranc rows by position; getCount uses ids alone,
     * so each of the other lists must be at least as long.
     */
    public class RankingAdapter extends BaseAdapter {

        public Activity activity;
        /**
         * These initial lists are replaced by the constructor's arguments.
         */
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> phones = new ArrayList<>();
        ArrayList<String> scores = new ArrayList<>();
        ArrayList<String> views = new ArrayList<>();
        ArrayList<String> likes = new ArrayList<>();
        ArrayList<String> members = new ArrayList<>();
        ArrayList<String> lefts = new ArrayList<>();

        public RankingAdapter(Activity actvity,
                              ArrayList<String> ids,
                              ArrayList<String> phones,
                              ArrayList<String> scores,
                              ArrayList<String> views,
                              ArrayList<String> members,
                              ArrayList<String> lefts,
                              ArrayList<String> likes,
                              ArrayList<String> extraA,
                              ArrayList<String> extraB) {
            this.activity = actvity;
            this.ids = ids;
            this.phones = phones;
            this.scores = scores;
            this.views = views;
            this.members = members;
            this.lefts = lefts;
            this.likes = likes;
            // getSystemService is called on the given activity, so it must not be null.
            inflater = (LayoutInflater) activity.getSystemService(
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
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The rank shown is the row's position plus one, so the reply's row order is the
            // displayed ranking order.
            holder.rankText.setText(" نفر " + (position + 1));


            // Finds the user's row by masking the stored phone as its first five characters, "***"
            // and its last four. For example, "12345678901" becomes "12345***8901", which is then
            // searched for in the row's phone text. A stored phone shorter than five characters,
            // such as the default "0", matches no row.
            if (getPhone().length() >= 5 && phones.get(position).contains(getPhone().substring(0, 5) + "***" + getPhone().substring(getPhone().length() - 4))){

                holder.highlightLayout.setBackgroundResource(R.drawable.back_ranc_me);
                holder.meLayout.setBackgroundResource(R.drawable.back_ranc_tupor);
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

            // A new listener is set on every bind, so a recycled row's button opens the id for its
            // current position, not for the row it first showed.
            holder.moarefButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {



                    // Passes the row's id under "id"; this value is the first field of that row in
                    // the reply.
                    Intent intent = new Intent(getContext(), MoarefActivity.class);
                    intent.putExtra("id", ids.get(position));
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }
}
