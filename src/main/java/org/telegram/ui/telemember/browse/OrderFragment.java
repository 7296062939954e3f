/*
 * Lists nine order packages, each pairing a count of views, members or likes with a coin price,
 * and checks the coin balance and block counters when a row is tapped. onCreateView() takes the
 * order type from the "PageType" argument or the saved state, inflates the matching layout, scales
 * the base prices by a factor read from default shared preferences, and hands both lists to
 * OrderAdapter. A tap on a view or member row opens OrderMemberActivity. A tap on a like row
 * waits, with a polling timer, for the Instagram login and then opens UserInstaImagesActivity. The
 * adapter reads orderType for every row, so the type must be set before the adapter is built.
 */
package org.telegram.ui.telemember.browse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.telegram.messenger.R;
import org.telegram.ui.telemember.GetCoin.BuyCoinActivity;
import org.telegram.ui.telemember.Instagram.UserInstaImagesActivity;
import org.telegram.ui.telemember.Instagram.InstagramClient;
import org.telegram.ui.telemember.Instagram.InstagramManager;
import org.telegram.ui.telemember.OrderMemberActivity;
import org.telegram.ui.telemember.PageType;
import org.telegram.ui.telemember.TelemberPrefs;

public class OrderFragment extends Fragment {
    ListView listView;
    OrderAdapter adapter;

    String accountName = "";

    /**
     * Raw type string, kept so onSaveInstanceState() can write it back; "View", "Member" and
     * "Like" are the values onCreateView() recognises.
     */
    String pageType = "";

    /** Waits for the Instagram login after a like row was tapped; one wait at a time. */
    private Timer loginTimer;

    /**
     * Stays on view orders when the type string is null or not one of the three recognised values.
     */
    private PageType orderType = PageType.ViewBegir;

    private boolean isViewType() {
        return orderType == PageType.ViewBegir;
    }
    private boolean isMemberType()
    {
        return orderType == PageType.MemberBegir;
    }
    private boolean isLikeType()
    {
        return orderType==PageType.LikeBegir;
    }

    /**
     * This and the next two getters read a price multiplier from default shared preferences; if
     * the key was never written the result is 0, which makes every computed price 0.
     */
    private float getViewFactor() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getFloat("ORDERVIEWFACTOR", 0f);
    }

    private float getMemberFactor() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getFloat("ORDERMEMBERFACTOR", 0f);
    }
    private float getLikeFactor() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getFloat("ORDERLIKEFACTOR", 0f);
    }
    /**
     * Coin balance from TelemberPrefs, compared with a row's price when the row is tapped.
     */
    private long getSekeBalance() {
        return TelemberPrefs.getSeke(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;

        // The handler passes any uncaught exception it receives to handleUncaughtException(),
        // which stores it through TelemberPrefs.saveException().
        TelemberPrefs.setExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handleUncaughtException(t, e);
            }
        });

        // getArguments() must be non-null here, so the fragment has to be created with a bundle; a
        // saved state, when present, overrides the argument.
        pageType = getArguments().getString("PageType");
        if (savedInstanceState != null) {
            pageType = savedInstanceState.getString("PageType");
        }
        if (pageType != null) {
            if (pageType.equals("View")) {
                orderType = PageType.ViewBegir;
            } else if (pageType.equals("Member")) {
                orderType = PageType.MemberBegir;
            } else if (pageType.equals("Like")) {
                orderType = PageType.LikeBegir;
            }
        }

        // orderType can only hold these three values, so exactly one branch runs and rootView is
        // always set.
        if (isViewType())
        {
            rootView = inflater.inflate(R.layout.acrtivity_order_view,null);
        }else if(isMemberType())
        {
            rootView = inflater.inflate(R.layout.activity_order_member,null);
        }
        else if (isLikeType())
        {
            rootView = inflater.inflate(R.layout.activity_order_like,null);
        }

        accountName = TelemberPrefs.getPhone(getActivity());


        // Each of the three order layouts must contain a list with this id.
        listView = (ListView) rootView.findViewById(R.id.listView);
        ArrayList<Integer> seke = new ArrayList<Integer>();
        ArrayList<Integer> member = new ArrayList<Integer>();
        // Always replaced by one of the three branches below.
        float factor = 1;

        if(isViewType())
            factor = getViewFactor();
        else if(isMemberType())
            factor = getMemberFactor();
        else if(isLikeType())
            factor = getLikeFactor();

        // Each price is a base amount times the factor, truncated by the int cast: with factor 1.5
        // the first row costs 26*1.5 = 39 and the second 47*1.5 = 70.5, shown as 70.
        seke.add((int)(26*factor));
        seke.add((int)(47*factor));
        seke.add((int)(66*factor));
        seke.add((int)(138*factor));
        seke.add((int)(238*factor));
        seke.add((int)(355*factor));
        seke.add((int)(750*factor));
        seke.add((int)(1080*factor));
        seke.add((int)(2110*factor));

        // Package sizes, matched by index to the prices above, so row 0 offers 12 units for the
        // first price. Both lists need the same length, because the adapter counts rows by this
        // list and reads seke at the same index.
        member.add( 12);
        member.add(23);
        member.add( 32);
        member.add(69);
        member.add(120);
        member.add(180);
        member.add(380);
        member.add(550);
        member.add(1100);


        adapter = new OrderAdapter(getActivity(), seke, member);
        listView.setAdapter(adapter);

        return rootView;
    }

    public void handleUncaughtException(Thread thread, Throwable e) {
        TelemberPrefs.saveException(e, getContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The rows are gone, so no picker opens for them any more.
        if (loginTimer != null)
            loginTimer.cancel();
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView() from the saved state, keeping the same order type when the fragment is
        // recreated.
        outState.putString("PageType", pageType);
    }


    /**
     * Builds one row per package and handles its taps; it reads the enclosing fragment's orderType
     * for every row, so the row layout and label follow the page type.
     */
    public class OrderAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public Activity activity;
        ArrayList<Integer> seke = new ArrayList<Integer>();
        ArrayList<Integer> member = new ArrayList<Integer>();
        /**
         * Instagram client fetched when a like row is tapped; the login dialog and the polling
         * task both read it.
         */
        InstagramClient session;

        public OrderAdapter(Activity a, ArrayList<Integer> sArray, ArrayList<Integer> vArray) {
            activity = a;
            seke = sArray;
            member = vArray;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The row count comes from member, so seke must have at least as many entries.
            return member.size();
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
            final ViewHolder holder;
            // New row views are inflated for the current type and given a holder; recycled views
            // reuse their holder, which works because one adapter only serves one order type.
            if (convertView == null) {
                holder = new ViewHolder();
                if (isViewType()) {
                    convertView = inflater.inflate(R.layout.each_of_order_view, null);

                } else if (isMemberType()) {
                    convertView = inflater.inflate(R.layout.each_of_order_member, null);
                }
                else if (isLikeType())
                {
                    convertView = inflater.inflate(R.layout.each_of_order_like, null);
                }

                // The font is loaded from assets only when a new row view is created, not when a
                // view is recycled.
                Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/nazanin.ttf");
                holder.memberText = (TextView) convertView.findViewById(R.id.tv_member);
                holder.sekeText = (TextView) convertView.findViewById(R.id.tv_seke);

                holder.memberText.setTypeface(typeFace);
                holder.sekeText.setTypeface(typeFace);

                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.lineItem);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final int memberCount = member.get(position);
            final int sekeCount = seke.get(position);

            // For the view type the first if sets the label and the else-if chain below changes
            // nothing, since neither isMemberType() nor isLikeType() holds.
            String desciption = "";
            if (isViewType())
            {
                desciption = memberCount + " بازدید";
            }
            if (isMemberType()) {
                desciption = memberCount + " عضو";
            }
            else if (isLikeType())
            {
                desciption = memberCount + " لایک";
            }
            holder.memberText.setText(desciption);
            // Shown as plain digits because the click handler parses the price back from this
            // text.
            holder.sekeText.setText("" + sekeCount);

            // Set again on every bind, so a recycled row's listener always uses the position it is
            // bound to now.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The price comes from the text on screen rather than from seke;
                    // Integer.parseInt throws if that text is not plain digits.
                    String sekePicket = holder.sekeText.getText().toString();
                    int sekeCount = Integer.parseInt(sekePicket);
                    // A balance equal to the price is enough: with a balance of 39 and a price of
                    // 39 the order goes ahead.
                    if (getSekeBalance() >= sekeCount) {
                        int viewBlockCount = TelemberPrefs.getIntPreference(getActivity(), "BLOCK_VIEW");
                        int memBlockCount = TelemberPrefs.getIntPreference(getActivity(), "BLOCK_MEMBER");
                        // The view block is checked first, so when both counters are positive only
                        // the view-block count is shown.
                        if (viewBlockCount > 0) {
                            Toast.makeText(getActivity(),
                                    "حساب شما موقتا بلاک شده است\nبرای خروج از بلاک نیاز است که " + String.valueOf(viewBlockCount) + " کانال بازدید کنید\n", Toast.LENGTH_LONG).show();
                        } else if (memBlockCount > 0) {
                            Toast.makeText(getActivity(), "حساب شما موقتا بلاک شده است\nبرای خروج از بلاک نیاز است که " + String.valueOf(memBlockCount) + " کانال عضو شوید\n", Toast.LENGTH_LONG).show();
                        } else {
                            if (!isLikeType()) {
                                // Records in TelemberPrefs.active whether this is a view order
                                // (true) or a member order (false) before the activity starts.
                                TelemberPrefs.active = isViewType();
                                Intent intent = new Intent(getActivity(), OrderMemberActivity.class);
                                // Both extras are Strings here, unlike the Integer extras that the
                                // like path sends.
                                intent.putExtra("seke", sekePicket);
                                intent.putExtra("view", "" + String.valueOf(member.get(position)));
                                startActivity(intent);
                            }
                            else if (isLikeType())
                            {
                                session = InstagramManager.getClient(getActivity());
                                // Without a token the user is asked to log in first; the timer
                                // below starts either way, so a client that is already authorized
                                // opens the image picker on the first tick.
                                if (!session.hasAccessToken()) {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                                    alert.setMessage("قبل از ثبت عکس مورد نظر برای گرفتن لایک نیاز است که به آیدی اینستاگرام خود متصل شوید").setTitle("ویوممبر")
                                            .setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    session.showAuthDialog();
                                                }
                                            })
                                            .setNegativeButton("بیخیال", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Cancels the wait started below; show() returns
                                                    // before any click, so loginTimer is already set
                                                    // when this runs.
                                                    loginTimer.cancel();
                                                }
                                            })
                                            .show();

                                }
                                // Open the image picker once the Instagram login completes; a new
                                // tap replaces the wait of the tap before.
                                if (loginTimer != null)
                                    loginTimer.cancel();
                                final Timer timer = loginTimer = new Timer();
                                // Polls every second; once authorized, the image picker opens with
                                // coin and member as Integer extras. Until then the timer keeps
                                // running, unless the login is declined or the view destroyed.
                                timer.scheduleAtFixedRate(new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (session.isAuthorized()) {
                                            timer.cancel();
                                            Activity activity = getActivity();
                                            if (activity == null)
                                                return;
                                            Intent intent = new Intent(activity, UserInstaImagesActivity.class);
                                            // Read from the adapter's lists by the captured
                                            // position, so the extras match the row that was
                                            // tapped.
                                            intent.putExtra("coin", seke.get(position));
                                            intent.putExtra("member",member.get(position));
                                            activity.startActivity(intent);
                                        }
                                    }
                                }, 1000, 1000);
                            }
                        }
                    } else {
                        // Not enough coins: the positive button opens BuyCoinActivity and the
                        // negative button only closes the dialog.
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setMessage("موجودی شما برای سفارش کافی نیست").setTitle("ویوممبر")
                                .setPositiveButton("فروشگاه", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(getActivity(), BuyCoinActivity.class);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton("بیخیال", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                }
            });
            return convertView;
        }

        /**
         * Holds a row's views and is stored as the view's tag, so recycled rows skip the
         * findViewById lookups.
         */
        public class ViewHolder {
            TextView memberText, sekeText;
            LinearLayout itemLayout;
        }
    }
}
