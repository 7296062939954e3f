/*
 * Lists the charge amounts offered per operator and lets the user buy one with coins from the
 * locally stored balance. onCreate fetches the offer list and parses it into the parallel
 * operator-label and amount lists that ChargeListAdapter renders. A row tap checks that the
 * balance covers the price, then posts a charge request and maps the server's reply to a message.
 * On success it deducts the coins, copies the returned code to the clipboard, and opens
 * MyChargeActivity once the result dialog is acknowledged. Uncaught exceptions on this screen are
 * routed to TelemberPrefs.saveException.
 */
package org.telegram.ui.telemember.SellCoin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.telegram.messenger.R;
import org.telegram.ui.telemember.RequestManager;
import org.telegram.ui.telemember.TelemberPrefs;

public class GetCartChargeActivity extends AppCompatActivity {

    ListView chargeList;
    ProgressDialog progressDialog;
    ChargeListAdapter adapter;
    /**
     * Becomes 1 after a successful purchase has deducted coins. It is never reset, and the result
     * dialog's button checks it to decide whether to move on to MyChargeActivity.
     */
    int purchaseState = 0;
    /**
     * These lists are filled in place by the parsing loop and shared with the adapter. values
     * holds the charge amounts, and labels holds the matching operator labels at the same index.
     */
    ArrayList<String> values = new ArrayList<>();
    ArrayList<String> labels = new ArrayList<>();
    ArrayList<String> operators = new ArrayList<>();

    /**
     * The balance is read fresh from TelemberPrefs on each call, so each check and deduction sees
     * the latest stored value.
     */
    private int getBalance() {
        return TelemberPrefs.getSeke(this);
    }

    public void handleCrash(Thread thread, Throwable ex) {
        TelemberPrefs.saveException(ex, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs the crash hook before any other setup, so that failures later in onCreate are
        // also passed to handleCrash.
        TelemberPrefs.setExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable ex) {
                handleCrash(thread, ex);
            }
        });

        setContentView(R.layout.activity_get_cart_charge);
        try {
            // Assumes the decor view's first child is a LinearLayout whose first child is the
            // title TextView. Any other layout throws inside the try, and the title alignment is
            // then simply left unchanged.
            LinearLayout tb = (LinearLayout) ((ViewGroup) getWindow().getDecorView()).getChildAt(0);
            ((TextView) tb.getChildAt(0)).setGravity(Gravity.RIGHT);
        } catch (Exception e) {
            // toolbar not found
            e.printStackTrace();
        }

        chargeList = (ListView) findViewById(R.id.list_cart);

        // The progress dialog is dismissed on error, and on any non-empty success response.
        progressDialog = new ProgressDialog(GetCartChargeActivity.this);
        progressDialog.setMessage("در حال دریافت اطلاعات");
        progressDialog.show();

        RequestManager requestManager = RequestManager.sendRequest(this, TelemberPrefs.anvaeChargeUrl, new RequestManager.RequestCallback() {
            @Override
            public void onError() {
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(final String response) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // An empty response is ignored.
                        if (response.equals("")) {

                        } else {

                            progressDialog.dismiss();

                            // The response is a list of '|'-terminated tokens, read as operator/amount pairs
                            int number = 0;
                            String Value;
                            String Label = "";
                            String modResponse = response;

                            // Tokens are '|'-terminated and read in pairs, with the operator label
                            // first and the amount second. For example "opA|1000|opB|2000|" gives
                            // labels [opA, opB] and values [1000, 2000]. A trailing unpaired token
                            // is dropped, and a final token without '|' makes substring throw.
                            while (modResponse.length() != 0) {

                                Value = modResponse.substring(0, (modResponse.indexOf("|")));
                                modResponse = modResponse.substring(modResponse.indexOf("|") + 1);

                                switch (number) {

                                    case 0: {
                                        break;
                                    }
                                    // The token remembered in Label becomes the label, and the
                                    // current token becomes the amount. number = -1 with the
                                    // increment below restarts the pair count at 0.
                                    case 1: {

                                        values.add(Value);
                                        labels.add(Label);
                                        number = -1;
                                        Value = Label;
                                        break;
                                    }
                                }

                                number++;
                                Label = Value;

                            }

                            // The adapter holds references to the same lists, so the index
                            // alignment between amounts and operator labels carries over to the
                            // rows.
                            adapter = new ChargeListAdapter(GetCartChargeActivity.this, values, labels);
                            chargeList.setAdapter(adapter);


                        }
                    }
                });

            }
        });
        requestManager.start();

    }

    public class ChargeListAdapter extends BaseAdapter {

        public Activity activity;
        public LayoutInflater inflater;
        ArrayList<String> amounts = new ArrayList<>();
        ArrayList<String> operatorNames = new ArrayList<>();

        public ChargeListAdapter(Activity activity, ArrayList<String> values, ArrayList<String> labels) {
            Log.i("شماره 7", "TRUE");
            this.activity = activity;
            this.amounts = values;
            this.operatorNames = labels;
            this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        /**
         * Writes an int setting through TelemberPrefs with this activity as context. It is used
         * below to store the reduced balance under the key "SEKE".
         */
        private void savePreference(String key, int value) {
            TelemberPrefs.putIntPreference(GetCartChargeActivity.this, key, value);
        }

        @Override
        public int getCount() {
            return amounts.size();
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
            ChargeViewHolder holder;

            if (convertView == null) {

                holder = new ChargeViewHolder();

                convertView = inflater.inflate(R.layout.each_cart_charge, null);

                holder.amountText = (TextView) convertView.findViewById(R.id.tv_meghdar_1);
                holder.icon = (ImageView) convertView.findViewById(R.id.imageView_1);
                holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
                holder.item = (LinearLayout) convertView.findViewById(R.id.li_each_list);

                convertView.setTag(holder);
            } else {
                holder = (ChargeViewHolder) convertView.getTag();
            }

            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The cost in coins is (amount / 10) * coinMember, using integer division. For
                    // example, amount 1000 with coinMember 2 costs 100 * 2 = 200 coins, and amount
                    // 15 costs 1 * coinMember. If the balance is lower, the toast below quotes the
                    // same figure.
                    if (getBalance() >= ((Integer.parseInt(amounts.get(position)) / 10) * TelemberPrefs.getCoinMember(GetCartChargeActivity.this))) {


                        // The progress dialog cannot be cancelled, so the user must wait for the
                        // server reply before tapping again.
                        final ProgressDialog dialog = new ProgressDialog(GetCartChargeActivity.this);
                        dialog.setMessage("در حال درخواست");
                        dialog.setCancelable(false);
                        dialog.show();

                        // The request sends the row's amount as meghdar and its operator label as
                        // operator.
                        RequestManager requestManager = RequestManager.sendRequest(GetCartChargeActivity.this, TelemberPrefs.cartSharjUrl, new RequestManager.RequestCallback() {
                            @Override
                            public void onError() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onSuccess(final String response) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (response.equals("")) {

                                        } else {

                                            dialog.dismiss();
                                            String body = "";

                                            // The reply is matched by substring in this order, and
                                            // the first match wins. Anything that matches none of
                                            // them is shown as raw text.
                                            if (response.contains("yse")) {


                                                try {
                                                    // The cost is recomputed with the same formula used
                                                    // for the balance check. Any exception in this step
                                                    // is swallowed, and in that case purchaseState stays
                                                    // 0 while the code is still shown.
                                                    savePreference("SEKE", getBalance() - ((Integer.parseInt(amounts.get(position)) / 10) * TelemberPrefs.getCoinMember(GetCartChargeActivity.this)));
                                                    purchaseState = 1;
                                                } catch (Exception e) {

                                                }
                                                // Everything after the first '|' in the reply is
                                                // treated as the charge code. If there is no '|',
                                                // indexOf returns -1 and the whole reply is used.
                                                String sinoNumber = response.substring(response.indexOf("|") + 1);

                                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                                // The code is used both as the clip label and as the
                                                // clip text.
                                                clipboard.setPrimaryClip(ClipData.newPlainText(sinoNumber, sinoNumber));


                                                body = "کد شارژ: " + sinoNumber + "\n" + " شما میتوانید با رفتن به صندوق شارژ از طریق منو برنامه آخرین کارت شارژ هایی را که دریافت کرده اید را مشاهده نمایید .";


                                            } else if (response.contains("nocharge")) {

                                                body = "شارژ سیستم به پایان رسید لطفا در ساعات بعدی اقدام نمایید.";

                                            } else if (response.contains("num")) {


                                                // The text after the first '|' must parse as an
                                                // integer, otherwise parseInt throws
                                                // NumberFormatException. That number appears twice
                                                // in the message.
                                                String numberSinoCart = response.substring(response.indexOf("|") + 1);
                                                body = "برای درخواست کارت شارژ شما باید در همان روز از طریق برنامه عضو " + Integer.parseInt(numberSinoCart) + " کانال شوید و " + Integer.parseInt(numberSinoCart) + " کانال را ویو کنید .";


                                            } else if (response.contains("notmatch")) {

                                                body = "عدم مطابقت اطلاعات با سرور ، لطفا از برنامه خارج شوید و مجددا وارد شوید.";


                                            } else if (response.contains("oneinday")) {

                                                body = "هر اکانت روزانه مجاز به دریافت یک کارت شارژ است.";


                                            } else if (response.contains("nothissharj")) {


                                                // The message is chosen by substring of the row's
                                                // operator label. A label that matches none of the
                                                // three leaves body empty.
                                                if (operatorNames.get(position).contains("irancell")) {

                                                    body = "در حال حاضر شارژ ایرانسل در سیستم موجود نیست ، لطفا بعدا دوباره امتحان کنید.";

                                                } else if (operatorNames.get(position).contains("hamrah")) {

                                                    body = "در حال حاضر شارژ همراه اول در سیستم موجود نیست ، لطفا بعدا دوباره امتحان کنید.";

                                                } else if (operatorNames.get(position).contains("rightel")) {


                                                    body = "در حال حاضر شارژ رایتل در سیستم موجود نیست ، لطفا بعدا دوباره امتحان کنید.";

                                                }

                                            } else {

                                                body = response;
                                            }


                                            new AlertDialog.Builder(GetCartChargeActivity.this).setTitle("نتیجه سرور").setMessage(body).setCancelable(false).setPositiveButton("فهمیدم", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The user only moves on to the charge history
                                                    // screen after a successful deduction. For every
                                                    // other reply, the dialog just closes and the list
                                                    // stays open.
                                                    if (purchaseState == 1) {

                                                        Intent mIntent = new Intent(GetCartChargeActivity.this, MyChargeActivity.class);
                                                        startActivity(mIntent);
                                                        finish();

                                                    }
                                                }
                                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
                                        }
                                    }
                                });


                            }
                        }, new Pair<String, String>("meghdar", amounts.get(position)),
                                new Pair<String, String>("operator", operatorNames.get(position)));
                        requestManager.start();


                    } else {

                        Toast.makeText(GetCartChargeActivity.this, "موجودی سکه شما برای سفارش کافی نیست . این شارژ به " + ((Integer.parseInt(amounts.get(position)) / 10) * TelemberPrefs.getCoinMember(GetCartChargeActivity.this)) + " سکه نیاز دارد.", Toast.LENGTH_SHORT).show();
                    }


                }
            });

            String type = "";
            // The icon and the display name are picked by substring of the operator label. With no
            // match, type stays empty and the icon background is left unchanged.
            if (operatorNames.get(position).contains("irancell")) {
                holder.icon.setBackgroundResource(R.drawable.irancell);
                type = "ایرانسل";
            } else if (operatorNames.get(position).contains("rightel")) {
                holder.icon.setBackgroundResource(R.drawable.rightel);
                type = "رایتل";
            } else if (operatorNames.get(position).contains("hamrah")) {
                holder.icon.setBackgroundResource(R.drawable.hamrahaval);
                type = "همراه اول";
            }
            // The amount token is shown unparsed, followed by the currency suffix.
            String amountText = amounts.get(position) + "تومان شارژ";
            holder.typeText.setText(type);
            holder.amountText.setText(amountText);


            return convertView;
        }

        /**
         * Caches the row's views so getView avoids repeated findViewById calls on recycled rows.
         */
        public class ChargeViewHolder {
            LinearLayout item;
            TextView amountText;
            ImageView icon;
            TextView typeText;

        }
    }
}
