/*
 * Fetches the user's charge codes from TelemberPrefs.allMyChargeUrl behind a progress dialog that
 * cannot be cancelled. It parses the '|'-separated reply into three parallel lists of codes,
 * amounts and operators, then hands those same lists to ChargeAdapter. Each row shows the code, an
 * amount label with the operator's name and icon, and a button that copies the code to the
 * clipboard. Both callbacks dismiss the dialog on the UI thread, and the "no charge" text is
 * hidden only when at least one full entry was parsed.
 */
package org.telegram.ui.telemember.SellCoin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.telegram.messenger.R;
import org.telegram.ui.telemember.RequestManager;
import org.telegram.ui.telemember.TelemberPrefs;

public class MyChargeActivity extends Activity {
    ListView chargeList;
    ChargeAdapter adapter;
    /**
     * Parallel lists, where index i in each describes the same charge; the adapter receives these
     * same list objects, not copies.
     */
    ArrayList<String> codes = new ArrayList<>();
    ArrayList<String> amounts = new ArrayList<>();
    ArrayList<String> operators = new ArrayList<>();
    /**
     * Built non-cancelable in initViews, so the screen stays blocked until one of the request
     * callbacks cancels it.
     */
    ProgressDialog loadingDialog;

    public void initViews() {
        chargeList = (ListView) findViewById(R.id.list_mycharge);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("لطفا صبر کنید");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allmycharge);
        initViews();

        // Shown before the request starts so that it covers the whole load; each callback must
        // cancel it, since the user cannot.
        loadingDialog.show();

        RequestManager.sendRequest(this, TelemberPrefs.allMyChargeUrl, new RequestManager.RequestCallback() {
            @Override
            public void onError() {
                MyChargeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyChargeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MyChargeActivity.this, "error", Toast.LENGTH_SHORT).show();
                                // Without this the non-cancelable dialog would stay over the
                                // screen after a failed load.
                                loadingDialog.cancel();
                            }
                        });
                    }
                });
            }

            @Override
            public void onSuccess(final String response) {
                MyChargeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyChargeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Dismissed before parsing, so the dialog is gone even when the
                                // reply holds no entries.
                                loadingDialog.cancel();
                                String s = response;
                                int nodesCount = 0;
                                String operator = "", amount = "", code = "";
                                int type = 0;
                                String text = "";
                                // the response is a flat list of '|'-terminated fields, three per charge
                                while (s.length() != 0) {

                                    // Takes the field up to the next '|' and moves s past that
                                    // delimiter, so the reply is used up left to right until
                                    // nothing remains.
                                    text = s.substring(0, s.indexOf("|"));
                                    s = s.substring(s.indexOf("|") + 1);

                                    // type cycles 0, 1, 2 for code, amount and operator. On 2 the
                                    // triple is added to the lists and type is set to -1, so the
                                    // increment below brings it back to 0.
                                    // "A1|5000|irancell|B2|100|hamrah|" yields two entries, while
                                    // a trailing "C3|20|" without its operator adds nothing.
                                    switch (type) {
                                        case 0:
                                            code = text;
                                            break;
                                        case 1:
                                            amount = text;
                                            break;
                                        case 2:
                                            operator = text;
                                            codes.add(code);
                                            amounts.add(amount);
                                            operators.add(operator);
                                            type = -1;
                                            nodesCount = nodesCount + 1;
                                            break;
                                    }
                                    type = type + 1;
                                }

                                // The list is shown and txt_nocharge hidden only if something
                                // parsed; otherwise both keep the visibility the layout gives
                                // them.
                                if (codes.size() > 0) {
                                    chargeList.setVisibility(View.VISIBLE);
                                    TextView noChrage = (TextView) findViewById(R.id.txt_nocharge);
                                    noChrage.setVisibility(View.GONE);
                                }
                                // Set even when the lists are empty, so the list view always has
                                // an adapter after a successful reply.
                                adapter = new ChargeAdapter(MyChargeActivity.this, codes, operators, amounts);
                                chargeList.setAdapter(adapter);
                            }
                        });
                    }
                });

            }
        }).start();


    }

    /**
     * Binds row i from position i of the codes, amounts and operators lists; getCount follows
     * codes, so the other two lists must be at least as long.
     */
    public class ChargeAdapter extends BaseAdapter {

        public Activity activity;

        public LayoutInflater inflater;

        /**
         * These empty initial lists are replaced by the constructor's arguments, so the adapter
         * shares the activity's lists.
         */
        ArrayList<String> codes = new ArrayList<>();
        ArrayList<String> operators = new ArrayList<>();
        ArrayList<String> amounts = new ArrayList<>();

        public ChargeAdapter(Activity activity, ArrayList<String> codes, ArrayList<String> operators, ArrayList<String> amounts) {
            this.activity = activity;
            this.codes = codes;
            this.operators = operators;
            this.amounts = amounts;

            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return codes.size();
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
            // View-holder reuse: a new row is inflated and its child views looked up once, then
            // stored in the tag so recycled rows skip findViewById.
            ChargeViewHolder holder = null;
            if (convertView == null) {
                holder = new ChargeViewHolder();
                convertView = inflater.inflate(R.layout.each_cartsharj_fard, null);
                holder.codeText = (TextView) convertView.findViewById(R.id.tv_code);
                holder.amountText = (TextView) convertView.findViewById(R.id.tv_meghdar);
                holder.copyButton = (Button) convertView.findViewById(R.id.btn_copy);
                holder.operatorIcon = (ImageView) convertView.findViewById(R.id.iv_operator);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.li_each_list);

                convertView.setTag(holder);
            } else {
                holder = (ChargeViewHolder) convertView.getTag();
            }


            // Concatenating with "" turns the code into display text.
            holder.codeText.setText("" + codes.get(position));

            // The label starts with the amount, and the branches below append an operator name
            // only for "irancell", "hamrah" or "rightel". Any other value adds no name and sets no
            // icon.
            String amount = "شارژ " + amounts.get(position) + " تومانی  ";
            String rowOperator = operators.get(position);
            if ("irancell".equals(rowOperator)) {
                holder.operatorIcon.setImageResource(R.drawable.irancell);
                amount = amount + "ایرانسل";
            } else {
                if ("hamrah".equals(rowOperator)) {
                    holder.operatorIcon.setImageResource(R.drawable.hamrah);
                    amount = amount + "همراه اول";
                } else {
                    if ("rightel".equals(rowOperator)) {
                        holder.operatorIcon.setImageResource(R.drawable.rightel);
                        amount = amount + "رایتل";
                    }
                }
            }

            holder.amountText.setText(amount);

            // A new listener is set on each bind and captures this position, so a recycled row
            // copies the code it is now showing.
            holder.copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(MyChargeActivity.this, "در کلپ بورد ذخیره شد", Toast.LENGTH_SHORT).show();

                    // Uses the outer activity's getSystemService to reach the clipboard; the clip
                    // carries an empty label and the code as plain text.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("", "" + codes.get(position));
                    clipboard.setPrimaryClip(clip);
                }
            });

            return convertView;
        }

        /**
         * Caches one row's child views so that getView can rebind them without searching the view
         * tree again.
         */
        public class ChargeViewHolder {
            TextView codeText;
            TextView amountText;
            ImageView operatorIcon;
            Button copyButton;
            LinearLayout itemLayout;
        }
    }

}
