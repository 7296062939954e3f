/*
 * Shows the current user's orders of one kind (view, member or like, chosen by the "PageType"
 * argument or saved state) in a list with pull-to-refresh. onCreateView fills the header from the
 * current Telegram user, then requestList posts to that kind's orders URL through RequestManager.
 * handleResponse runs on the UI thread, splits the pipe-separated reply into five parallel lists
 * and hands them to OrderAdapter, which formats each row for the mode. The mode field drives the
 * URL, the row layout and the texts, so it must be set before requestList is first called.
 */
package org.telegram.ui.telemember;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import jp.co.recruit_lifestyle.android.widget.WaveSwipeRefreshLayout;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;

public class OrderListFragment extends Fragment {
    /**
     * Raw argument string, kept so onSaveInstanceState can write it back under the same key.
     */
    String pageTypeName;
    /**
     * Stays ViewBegir when the argument is missing or is not "View", "Member" or "Like".
     */
    PageType mode = PageType.ViewBegir;
    ListView listView;
    WaveSwipeRefreshLayout refreshLayout;
    String phone = "";
    private RectF roundRect;
    private Paint paint;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_orders_tab, null);

        TelemberPrefs.setExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                handleUncaughtException(thread, ex);
            }
        });

        // The fragment must be created with an arguments bundle, or this line throws;
        // TabPagerAdapter.getItem is one place that sets it.
        pageTypeName = getArguments().getString("PageType");

        // A saved state overrides the argument, even when the saved value is null.
        if (savedInstanceState != null)
            pageTypeName = savedInstanceState.getString("PageType");

        if (pageTypeName != null) {
            if (pageTypeName.equals("View")) {
                mode = PageType.ViewBegir;
            } else if (pageTypeName.equals("Member")) {
                mode = PageType.MemberBegir;
            } else if (pageTypeName.equals("Like")) {
                mode = PageType.LikeBegir;
            }
        }

        final TextView user_name = (TextView) view.findViewById(R.id.tv_active22);

        phone = getPhone();

        // A missing current user or photo throws inside this block and is only printed, leaving
        // the layout's default name and image.
        try {
            final ImageView img = (ImageView) view.findViewById(R.id.iv_active22);
            File path = org.telegram.messenger.FileLoader.getPathToAttach(UserConfig.currentUser.photo.photo_small, true);
            Bitmap bm = createRoundBitmap(path);

            user_name.setText(UserConfig.currentUser.first_name);
            if (bm != null) {
                img.setImageBitmap(bm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Toast.makeText(getActivity(),
                "برای تازه سازی به پایین بکشید",
                Toast.LENGTH_LONG).show();

        listView = (ListView) view.findViewById(R.id.list_darkhast);

        // The callbacks use refreshLayout, which is assigned just below; Volley delivers replies
        // on a later main-thread pass, so it is set by then.
        requestList();

        refreshLayout = (WaveSwipeRefreshLayout) view.findViewById(R.id.main_swipe);
        refreshLayout.setWaveColor(Color.parseColor("#3F51B5"));
        refreshLayout.setColorSchemeColors(Color.parseColor("#FFFFFF"));
        refreshLayout.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestList();
            }
        });

        // Shows the spinner for the load already started above; handleResponse and onError turn it
        // off.
        refreshLayout.setRefreshing(true);

        return view;
    }

    private boolean isViewMode() {
        return mode == PageType.ViewBegir;
    }

    private boolean isMemberMode() {
        return mode == PageType.MemberBegir;
    }

    private boolean isLikeMode() {
        return mode == PageType.LikeBegir;
    }

    private void requestList() {
        String url;
        if (isViewMode()) {
            url = TelemberPrefs.ordersViewUrl;
        } else if (isMemberMode()) {
            url = TelemberPrefs.ordersMemberUrl;
        } else if (isLikeMode()) {
            url = TelemberPrefs.ordersLikeUrl;
        } else {
            url = TelemberPrefs.ordersViewUrl;
        }

        // No extra pairs are passed, so the body carries only the phone and CSRF token that
        // EncryptedRequest.getParams adds.
        RequestManager.sendRequest(getActivity(), url, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(String response) {
                handleResponse(response);
            }

            @Override
            public void onError() {
                // On failure only the spinner stops; the lists and adapter keep their previous
                // contents.
                refreshLayout.setRefreshing(false);
            }
        }).start();
    }

    private String getPhone() {
        return TelemberPrefs.getPhone(getActivity());
    }

    public void handleUncaughtException(Thread thread, Throwable e) {
        TelemberPrefs.saveException(e, getContext());
    }

    /**
     * Parallel lists where index i in each belongs to the same order; handleResponse clears and
     * refills them together, and the adapter holds these same list objects.
     */
    ArrayList<String> requestCounts = new ArrayList<>();
    ArrayList<String> userIds = new ArrayList<>();
    ArrayList<String> remainingCounts = new ArrayList<>();
    ArrayList<String> rewardCounts = new ArrayList<>();
    ArrayList<String> statuses = new ArrayList<>();

    public void handleResponse(final String response) {
        // A detached fragment drops the reply, since both runOnUiThread and the toasts need an
        // activity.
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                // An empty reply only stops the spinner and leaves the old rows shown.
                if (!response.equals("")) {

                    int leadingFields = 1;

                    requestCounts.clear();
                    userIds.clear();
                    remainingCounts.clear();
                    rewardCounts.clear();
                    statuses.clear();

                    // Reply format is an order count followed by five fields per order, e.g.
                    // "2|ch1|100|40|0|active|ch2|50|-5|3|deactive" gives two orders; the first
                    // field must be an integer.
                    String[] temp = response.split("\\|");

                    if (temp.length >= leadingFields) {
                        // Only a count of exactly zero shows the mode's empty-list toast and
                        // clears the list; any other count goes to parsing, whether or not it
                        // matches the fields present.
                        if (Integer.parseInt(temp[leadingFields - 1]) == 0) {
                            if (isViewMode()) {
                                Toast.makeText(getActivity(),
                                        "هیچ سفارش بازدیدی برای شما ثبت نشده است",
                                        Toast.LENGTH_SHORT).show();
                            } else if (isMemberMode()) {
                                Toast.makeText(getActivity(),
                                        "هیچ سفارش ممبری برای شما ثبت نشده است",
                                        Toast.LENGTH_SHORT).show();
                            } else if (isLikeMode()) {
                                Toast.makeText(getActivity(),
                                        "هیچ سفارش لایک ای برای شما ثبت نشده است",
                                        Toast.LENGTH_SHORT).show();
                            }
                            listView.setAdapter(null);
                        } else {
                            // after the leading count, each order takes five fields
                            for (int index = leadingFields; index < temp.length - 4; index = index + 5) {
                                userIds.add(temp[index]);
                                requestCounts.add(temp[index + 1]);
                                remainingCounts.add(temp[index + 2]);
                                rewardCounts.add(temp[index + 3]);
                                statuses.add(temp[index + 4]);
                            }

                            // A new adapter each time, over the same list objects that were just
                            // refilled.
                            adapter = new OrderAdapter(getActivity(), requestCounts, userIds, remainingCounts, rewardCounts, statuses);
                            listView.setAdapter(adapter);
                        }
                    }
                }
            }
        });
    }

    OrderAdapter adapter;

    /**
     * Decodes the file and draws it through a clamped bitmap shader onto a transparent bitmap of
     * the same size, with corner radii equal to the full width and height; Android reduces
     * oversized radii to half of each side, so the image is clipped to an ellipse, a circle for a
     * square photo. Returns null when the file cannot be decoded or any error occurs, which is
     * also logged and saved.
     */
    public Bitmap createRoundBitmap(File path) {
        try {
            Bitmap bm = BitmapFactory.decodeFile(path.toString());

            if (bm != null) {
                Bitmap bitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.TRANSPARENT);

                Canvas canvas = new Canvas(bitmap);

                Shader shader2 = new BitmapShader(bm, Shader.TileMode.CLAMP,
                        Shader.TileMode.CLAMP);

                // The paint and rectangle are built once and reused across calls; only the shader
                // and bounds change each time.
                if (this.paint == null) {
                    this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    this.roundRect = new RectF();
                }

                this.paint.setShader(shader2);
                this.roundRect.set(0, 0, bm.getWidth(), bm.getHeight());
                canvas.drawRoundRect(this.roundRect, bm.getWidth(), bm.getHeight(), this.paint);

                return bitmap;
            }
        } catch (Throwable e) {
            FileLog.e("tmessages", e);
            TelemberPrefs.saveException(e, getContext());
        }

        return null;
    }

    /**
     * Builds one row per order from the parallel lists it is given; the row layout and its texts
     * depend on the fragment's current mode.
     */
    public class OrderAdapter extends BaseAdapter {
        public Activity activity;
        public LayoutInflater inflater;
        ArrayList<String> requestCounts = new ArrayList<>();
        ArrayList<String> userIds = new ArrayList<>();
        ArrayList<String> remainingCounts = new ArrayList<>();
        ArrayList<String> rewardCounts = new ArrayList<>();
        ArrayList<String> statuses = new ArrayList<>();

        public OrderAdapter(Activity activity, ArrayList<String> requestCounts, ArrayList<String> userIds, ArrayList<String> remainingCounts, ArrayList<String> rewardCounts, ArrayList<String> statuses) {
            this.activity = activity;
            this.requestCounts = requestCounts;
            this.userIds = userIds;
            this.remainingCounts = remainingCounts;
            this.rewardCounts = rewardCounts;
            this.statuses = statuses;

            inflater = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * coinsView and leftView are only looked up for the member layout and stay null in view
         * and like rows.
         */
        public class ViewHolder {
            ImageView iconView;
            TextView titleView;
            TextView idView;
            TextView receivedView;
            TextView remainingView;
            TextView leftView;
            TextView coinsView;
            TextView statusView;
            LinearLayout itemLayout;
        }

        @Override
        public int getCount() {
            return requestCounts.size();
        }

        @Override
        public Object getItem(int location) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;

            // Rows are recycled through the holder stored as the view's tag, so findViewById runs
            // only when a row is first inflated.
            if (view == null) {
                holder = new ViewHolder();

                if (isViewMode() || isLikeMode()) {
                    view = inflater.inflate(R.layout.each_of_list_viewbegir, null);
                } else if (isMemberMode()) {
                    view = inflater.inflate(R.layout.each_of_list_memberbegir, null);
                    holder.coinsView = (TextView) view.findViewById(R.id.tv_seke);
                    holder.leftView = (TextView) view.findViewById(R.id.tv_left);

                }

                holder.titleView = (TextView) view.findViewById(R.id.tv_darkhasti);
                holder.idView = (TextView) view.findViewById(R.id.tv_id);
                holder.receivedView = (TextView) view.findViewById(R.id.tv_daryaft_shode);
                holder.remainingView = (TextView) view.findViewById(R.id.tv_baghi);
                holder.iconView = (ImageView) view.findViewById(R.id.iv_active);
                holder.statusView = (TextView) view.findViewById(R.id.tv_active);
                holder.itemLayout = (LinearLayout) view.findViewById(R.id.li_each_list);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Any status containing "deactive" shows as waiting; everything else shows as active,
            // unless the check below overrides it.
            if (statuses.get(position).contains("deactive")) {
                holder.statusView.setText("منتظر تایید ناظر");
                holder.iconView.setBackgroundResource(R.drawable.deactive);
            } else {
                holder.statusView.setText("در حال نمایش ");
                holder.iconView.setBackgroundResource(R.drawable.active);
            }

            // The remaining count can be negative: it is then shown as its absolute value with the
            // gift text, e.g. request 100 and remaining -5 show 105 received and 5 as gift.
            int remaining = Integer.parseInt(remainingCounts.get(position));

            if (isViewMode()) {
                holder.titleView.setText(requestCounts.get(position) + " ویو درخواستی");
                holder.idView.setText("@" + userIds.get(position));
                holder.receivedView.setText(Integer.parseInt(requestCounts.get(position)) - Integer.parseInt(remainingCounts.get(position)) + " ویو دریافت شد");
                if (remaining >= 0) {
                    holder.remainingView.setText(remainingCounts.get(position) + " ویو باقیمانده");
                } else {
                    holder.remainingView.setText((remaining * -1) + " ویو هدیه دریافت شد");
                }

            } else if (isMemberMode()) {
                holder.titleView.setText(requestCounts.get(position) + " عضو درخواستی");
                holder.idView.setText("@" + userIds.get(position));
                holder.receivedView.setText(Integer.parseInt(requestCounts.get(position)) - Integer.parseInt(remainingCounts.get(position)) + " عضو دریافت شد");
                if (remaining >= 0) {
                    holder.remainingView.setText(remainingCounts.get(position) + " عضو باقیمانده");
                } else {
                    holder.remainingView.setText((remaining * -1) + " عضو هدیه دریافت شد");
                }

                // Coins returned is the fourth field times the per-member rate from
                // TelemberPrefs.getCoinMember, e.g. 3 who left at a rate of 2 shows 6; the same
                // field is also shown as the count who left.
                holder.coinsView.setText(Integer.parseInt(rewardCounts.get(position)) * TelemberPrefs.getCoinMember(getActivity()) + " سکه پس داده شد");
                holder.leftView.setText(Integer.parseInt(rewardCounts.get(position)) + " عضو کانال را ترک کردند");
            } else if (isLikeMode()) {
                holder.titleView.setText(requestCounts.get(position) + " لایک درخواستی");
                // Like rows show no channel id.
                holder.idView.setText("");
                holder.receivedView.setText(Integer.parseInt(requestCounts.get(position)) - Integer.parseInt(remainingCounts.get(position)) + " لایک دریافت شد");
                if (remaining >= 0) {
                    holder.remainingView.setText(remainingCounts.get(position) + " لایک باقیمانده");
                } else {
                    holder.remainingView.setText((remaining * -1) + " لایک هدیه دریافت شد");
                }
            }

            // Zero or less remaining overrides the status set above with the finished icon and
            // text, whatever the status field says.
            if (Integer.parseInt(remainingCounts.get(position)) <= 0) {
                holder.iconView.setBackgroundResource(R.drawable.payan);
                holder.statusView.setText("پایان نمایش کانال");
            }

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            return view;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the raw argument string, possibly null, so onCreateView restores the same mode.
        outState.putString("PageType", pageTypeName);
    }
}
