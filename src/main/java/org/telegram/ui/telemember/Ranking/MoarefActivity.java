/*
 * Lists the referrals of one user. onCreate reads the "id" extra and sends it with the ranking
 * type to TelemberPrefs.rankingMoarefUrl through RequestManager. On success the '|'-separated
 * reply is split into seven parallel lists held by the activity. RankingAdapter draws one row per
 * entry from those same lists, highlights the row whose phone contains the user's stored phone,
 * and its button opens another MoarefActivity for that row's id. Errors show a toast and hide the
 * progress indicators.
 */
package org.telegram.ui.telemember.Ranking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.telegram.messenger.R;
import org.telegram.ui.telemember.RequestManager;
import org.telegram.ui.telemember.TelemberPrefs;

public class MoarefActivity extends Activity {

    /**
     * Created only after a successful reply, over the activity's own lists.
     */
    RankingAdapter rankingAdapter ;
    /**
     * Set in initViews so the user cannot cancel it; the request callbacks cancel it.
     */
    ProgressDialog progressDialog;
    ListView listView;
    String rankingUrl;

    /**
     * Must run after setContentView, since findViewById only finds views of the inflated layout.
     */
    public void initViews(){
        listView = (ListView)findViewById(R.id.list_ranc);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("در حال بارگذاری لیست برندگان هفتگی");

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super        .onCreate(savedInstanceState);

        setContentView(R.layout.list_ranking);
        initViews();
        // getStringExtra returns null when the intent has no "id" extra; the concatenation below
        // then sends the text "null" as the moaref value.
        String moarefId=getIntent().getStringExtra("id");
        rankingUrl=TelemberPrefs.rankingMoarefUrl;
        // Shown while the request runs and hidden by either callback.
        ProgressBar progressBar=(ProgressBar)findViewById(R.id.prg_lastwinner);
        progressBar.setVisibility(View.VISIBLE);
        // The two pairs after the callback carry the referrer id and the ranking type from
        // TelemberPrefs as request fields; start() at the end sends the request.
        RequestManager.sendRequest(this, rankingUrl, new RequestManager.RequestCallback() {
                    @Override
                    public void onError() {
                        // Posted to the UI thread because the toast and the view changes must run
                        // there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MoarefActivity.this, "error", Toast.LENGTH_SHORT).show();

                                        // On error the dialog is cancelled and the progress bar hidden.
                                        findViewById(R.id.prg_lastwinner).setVisibility(View.INVISIBLE);
                                        progressDialog.cancel();
                                    }
                                });
                            }
                        });
                    }
                    @Override
                    public void onSuccess(final String result) {
                        ProgressBar progressBar=(ProgressBar)findViewById(R.id.prg_lastwinner);
                        progressBar.setVisibility(View.INVISIBLE);

                        // Parsing and list setup are posted to the UI thread, since they end in
                        // setAdapter on the ListView.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.cancel();
                                        // c is the field index within the current record, from 0
                                        // to 6; cc counts completed records.
                                        int c=0,cc=0;
                                        String res=result,id="",phone="",score="",view="",clubs="",left="",like;
                                        // The response is a '|'-separated list, seven fields per referral
                                        while (res.contains("|")){
                                            switch (c){
                                                // Every field, including the last of a record, must
                                                // end with '|'; text after the last '|' is dropped
                                                // like a partial record. E.g. "7|p|40|3|2|x|5|" gives
                                                // one record.
                                                case 0:id=res.substring(0,res.indexOf("|"));
                                                    // Each case takes the text before the first '|' and
                                                    // keeps what follows; an empty field, as in "||",
                                                    // yields "" rather than being skipped.
                                                    res=res.substring(res.indexOf("|")+1);
                                                    break;
                                                case 1:phone=res.substring(0,res.indexOf("|"));
                                                    res=res.substring(res.indexOf("|")+1);
                                                    break;
                                                case 2:score=res.substring(0,res.indexOf("|"));
                                                    res=res.substring(res.indexOf("|")+1);
                                                    break;
                                                case 3:view=res.substring(0,res.indexOf("|"));
                                                    res=res.substring(res.indexOf("|")+1);
                                                    break;
                                                case 4:clubs=res.substring(0,res.indexOf("|"));
                                                    res=res.substring(res.indexOf("|")+1);
                                                    break;
                                                case 5:left=res.substring(0,res.indexOf("|"));
                                                    res=res.substring(res.indexOf("|")+1);
                                                    break;
                                                case 6:
                                                    // The seventh field completes a record, and only
                                                    // then are all seven values appended, so every list
                                                    // grows by one together and index i refers to the
                                                    // same referral in each.
                                                    like=res.substring(0,res.indexOf("|"));
                                                    res=res.substring(res.indexOf("|")+1);
                                                    moarefIds.add(id);
                                                    phones.add(phone);
                                                    scores.add(score);
                                                    views.add(view);
                                                    members.add(clubs);
                                                    leftNames.add(left);
                                                    likes.add(like);
                                                    // With c at -1, the c++ after the switch restarts at
                                                    // field 0; for example, a reply of 14 fields, each
                                                    // ending in '|', gives two records and leaves cc at
                                                    // 2.
                                                    c = -1;
                                                    cc++;
                                                    break;
                                            }
                                            c++;
                                        }
                                        // Empty when no complete record was parsed, for example
                                        // for an empty reply or one with fewer than seven '|'; the
                                        // adapter is still set, so the list shows no rows.
                                        if (phones.size()==0){
                                            Toast.makeText(MoarefActivity.this, "کاربر مورد نظر هیچ معرفی ندارد", Toast.LENGTH_SHORT).show();
                                        }
                                        // The adapter keeps references to these same lists rather
                                        // than copies.
                                        rankingAdapter=new RankingAdapter(MoarefActivity.this,moarefIds,phones,scores,views,members,leftNames,likes,ranks,highlights);
                                        listView=(ListView)findViewById(R.id.list_ranc);
                                        listView.setAdapter(rankingAdapter);
                                    }
                                });
                            }
                        });
                    }
                },
                new Pair<String,String>("moaref",moarefId+""),
                new Pair<String,String>("ranking", TelemberPrefs.getRankingType(this))
        )
                .start();
    }
    /**
     * Parallel lists filled by the parser. Although they are written after onCreate, field
     * initializers run at construction, so the lists exist before the request callback uses them.
     */
    ArrayList<String> phones = new ArrayList<>() ;
    ArrayList<String> views = new ArrayList<>() ;
    ArrayList<String> members = new ArrayList<>() ;
    ArrayList<String> leftNames = new ArrayList<>();
    ArrayList<String> likes=new ArrayList<>();
    ArrayList<String> highlights = new ArrayList<>();
    ArrayList<String> moarefIds = new ArrayList<>();
    ArrayList<String> scores = new ArrayList<>();
    ArrayList<String> ranks = new ArrayList<>();
    /**
     * Binds the parallel lists to rows; getCount uses moarefIds, so every other list read in
     * getView must be at least as long.
     */
    public class RankingAdapter extends BaseAdapter {
        /**
         * These initial empty lists are replaced in the constructor by the caller's lists.
         */
        ArrayList<String> moarefIds = new ArrayList<>() ;
        ArrayList<String> phones = new ArrayList<>() ;
        ArrayList<String> scores = new ArrayList<>() ;
        ArrayList<String> views = new ArrayList<>() ;
        ArrayList<String> members = new ArrayList<>() ;
        ArrayList<String> leftNames = new ArrayList<>();
        ArrayList<String> likes = new ArrayList<>();
        public Activity activity;
        public LayoutInflater inflater;

        public RankingAdapter(Activity activity,ArrayList<String> moarefIds,ArrayList<String> phones,ArrayList<String> scores ,ArrayList<String> views,ArrayList<String> members,ArrayList<String> leftNames,ArrayList<String> likes,ArrayList<String> ranks,ArrayList<String> highlights) {
            this.activity = activity;
            this.moarefIds = moarefIds ;
            this.phones = phones;
            this.scores = scores;
            this.views = views;
            this.members = members;
            this.leftNames = leftNames;
            this.likes = likes ;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return  moarefIds.size();
        }

        /**
         * No item objects or ids are supplied; getView reads the lists by position directly.
         */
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
            final ViewHolder viewHolder;
            // A row is inflated only when there is no recycled view; its child views are found
            // once and kept in the tag, so recycled rows skip the lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.each_ranc, null);
                viewHolder.phoneText = (TextView) convertView.findViewById(R.id.tv_phone);
                viewHolder.rankText = (TextView) convertView.findViewById(R.id.tv_ranc);
                viewHolder.scoreText = (TextView) convertView.findViewById(R.id.tv_score);
                viewHolder.viewsText = (TextView) convertView.findViewById(R.id.tv_view);
                viewHolder.memberText = (TextView) convertView.findViewById(R.id.tv_member);
                viewHolder.leftText = (TextView) convertView.findViewById(R.id.tv_left);
                viewHolder.moarefButton = (Button) convertView.findViewById(R.id.btn_moaref);
                viewHolder.likeText = (TextView) convertView.findViewById(R.id.tv_like);
                viewHolder.rowLayout = (LinearLayout)convertView.findViewById(R.id.li_each_ranc);
                viewHolder.limeLayout = (LinearLayout)convertView.findViewById(R.id.lime);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The rank shown is position + 1, so it follows the reply's order: position 0 shows 1.
            viewHolder.rankText.setText(" نفر "+(position+1));
            // Highlights a row when its phone text contains the stored phone anywhere; the else
            // branch resets recycled rows so a highlight does not carry over to another entry.
            if(phones.get(position).contains(TelemberPrefs.getPhone(MoarefActivity.this))){
                viewHolder.limeLayout.setBackgroundResource(R.drawable.back_ranc_me);
            } else {
                viewHolder.limeLayout.setBackgroundResource(R.drawable.back_ranc);
            }
            viewHolder.phoneText.setText(phones.get(position));
            viewHolder.scoreText.setText(scores.get(position));
            viewHolder.viewsText.setText(views.get(position));
            viewHolder.memberText.setText(members.get(position));
            viewHolder.leftText.setText(leftNames.get(position));
            viewHolder.likeText.setText(likes.get(position));
            // A fresh listener is set on each bind so a recycled button opens the id of its
            // current position; the opened activity repeats the request for that referrer, nesting
            // one screen per level.
            viewHolder.moarefButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MoarefActivity.this,MoarefActivity.class);
                    intent.putExtra("id",moarefIds.get(position));
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Row views cached in each row's tag by getView.
         */
        public class ViewHolder {
            TextView phoneText ;
            TextView rankText ;
            TextView scoreText ;
            TextView viewsText;
            TextView memberText;
            TextView leftText;
            Button moarefButton ;
            TextView likeText ;
            LinearLayout rowLayout,limeLayout;
        }
    }
}
