/*
 * Shows a list of coin amounts and their cash prices fetched from the server, and lets the user
 * sell coins for cash to the card details passed in by the previous screen. onCreate reads the
 * four seller fields from the launching intent, or from saved state after recreation, then starts
 * a price request. setCoinList parses that response into parallel coin/price lists for
 * CoinListAdapter. Tapping a row asks for confirmation, checks the locally stored coin balance,
 * and sends an order request. The local balance is only reduced, and the screen closed, after the
 * user acknowledges the server's reply.
 */
package org.telegram.ui.telemember.SellCoin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.telegram.messenger.R;
import org.telegram.ui.telemember.RequestManager;
import org.telegram.ui.telemember.TelemberPrefs;

public class ChoiceMoneyActivity extends Activity {

    /**
     * Seller details taken from the intent extras or saved state; they are sent unchanged as order
     * parameters and written back in onSaveInstanceState.
     */
    String firstName = "";
    String lastName = "";
    String tamas = "";
    String cartNumber = "";

    /**
     * Splits the response on '|' and pairs tokens two at a time: the first of each pair becomes a
     * coin amount and the second its price. For example "100|5000|200|9000|" gives Coins [100,
     * 200] and Prices [5000, 9000]. A trailing unpaired token is dropped, and an empty response
     * yields an empty list.
     */
    private void setCoinList(String response) {

        ArrayList<String> Coins = new ArrayList<>();
        ArrayList<String> Prices = new ArrayList<>();

        // The response is a list of '|'-terminated tokens, read as coin/price pairs
        int number = 0;
        String Coin;
        String Price = null;

        // Every token, including the last, must end with '|'; otherwise indexOf returns -1 and
        // substring throws StringIndexOutOfBoundsException.
        while (response.length() > 0) {

            Coin = response.substring(0, (response.indexOf("|")));
            response = response.substring(response.indexOf("|") + 1);

            // number counts the position within the current pair. At 0 the token is only
            // remembered in Price; at 1 the remembered token and the current one are stored, and
            // number is reset to -1 so the increment below brings it back to 0.
            switch (number) {

                case 0: {
                    break;
                }
                case 1: {
                    Coins.add(Price);
                    Prices.add(Coin);
                    number = -1;
                    // Coin is set to the already stored value, so the Price = Coin below keeps no
                    // token from the finished pair.
                    Coin = Price;
                    break;
                }
            }
            number++;
            Price = Coin;
        }

        // The adapter keeps references to these two lists, so they stay index-aligned: entry i of
        // Coins is priced by entry i of Prices.
        ListView coinList = (ListView) findViewById(R.id.list);
        coinList.setAdapter(new CoinListAdapter(this, Coins, Prices));


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choince_money);
        // On first launch the values come from the intent. After recreation they come from the
        // bundle written by onSaveInstanceState under the same keys.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();

            firstName = extras.getString("firstname");
            lastName = extras.getString("lastname");
            tamas = extras.getString("tamas");
            cartNumber = extras.getString("cart_number");

        } else {
            firstName = (String) savedInstanceState.getSerializable("firstname");
            lastName = (String) savedInstanceState.getSerializable("lastname");
            tamas = (String) savedInstanceState.getSerializable("tamas");
            cartNumber = (String) savedInstanceState.getSerializable("cart_number");

        }

        getActionBar().hide();

        // The price request reports back through this callback. Both branches post their work with
        // runOnUiThread before touching views.
        RequestManager requestManager = RequestManager.sendRequest(this, TelemberPrefs.priceSellUrl, new RequestManager.RequestCallback() {
            @Override
            public void onError() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ChoiceMoneyActivity.this, "خطا در گرفتن خبر", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }

            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The list is filled only once a successful response arrives. On
                                // error, only a toast is shown and the list stays empty.
                                setCoinList(response);


                            }
                        });
                    }
                });
            }
        });
        // sendRequest only builds the request, and nothing is sent until start() is called.
        requestManager.start();
    } // End of Create

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("firstname", firstName);
        outState.putSerializable("lastname", lastName);
        outState.putSerializable("tamas", tamas);
        outState.putSerializable("cart_number", cartNumber);
    }

    /**
     * Holds the parallel coin and price lists built by setCoinList and renders one row per coin
     * amount. Each row carries its own click handling for the sale flow.
     */
    public class CoinListAdapter extends BaseAdapter {

        public Activity activity;
        public LayoutInflater inflater;
        /**
         * These initial lists are replaced by the constructor arguments.
         */
        ArrayList<String> Coins = new ArrayList<>();
        ArrayList<String> Prices = new ArrayList<>();

        public CoinListAdapter(Activity activity, ArrayList<String> coins, ArrayList<String> prices) {
            this.activity = activity;
            this.Coins = coins;
            this.Prices = prices;
            this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return Coins.size();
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
            CoinViewHolder holder;

            if (convertView == null) {

                holder = new CoinViewHolder();

                convertView = inflater.inflate(R.layout.each_sell, null);

                holder.gemText = (TextView) convertView.findViewById(R.id.tv_gem);
                holder.moneyText = (TextView) convertView.findViewById(R.id.tv_money);
                holder.row = (RelativeLayout) convertView.findViewById(R.id.rl);

                convertView.setTag(holder);
            } else {
                holder = (CoinViewHolder) convertView.getTag();
            }
            holder.gemText.setText(Coins.get(position) + " سکه");
            holder.moneyText.setText(Prices.get(position) + " تومان");
            // The listener is attached again on every bind because a recycled row may now show a
            // different position, and the handler captures position.
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(ChoiceMoneyActivity.this)
                            .setTitle("توجه")
                            .setMessage("آیا از تبدیل سکه خود به وجه نقد اطمینان دارید ؟")
                            .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The stored balance is compared with the coin amount parsed
                                    // from the row, and a non-numeric coin token would throw
                                    // NumberFormatException here. For example, a balance of 150
                                    // against a 200-coin row shows the insufficient-coins toast
                                    // and sends nothing.
                                    if (TelemberPrefs.getSeke(ChoiceMoneyActivity.this) < Integer.parseInt(Coins.get(position))) {
                                        Toast.makeText(ChoiceMoneyActivity.this, "کاربر عزیز سکه شما کافی نمیباشد", Toast.LENGTH_LONG).show();
                                    } else {
                                        // The order carries the seller fields plus meghdar, which
                                        // is the row's coin amount.
                                        RequestManager dialogSendRequest = RequestManager.sendRequest(ChoiceMoneyActivity.this, TelemberPrefs.orderSellUrl, new RequestManager.RequestCallback() {
                                            @Override
                                            public void onError() {

                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(ChoiceMoneyActivity.this, "خطا در گرفتن خبر", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onSuccess(final String message) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The server's reply text is shown as-is, whatever
                                                                // it says. The dialog cannot be cancelled, so the
                                                                // only way out is the button below.
                                                                new AlertDialog.Builder(ChoiceMoneyActivity.this)
                                                                        .setTitle("توجه")
                                                                        .setMessage(message)
                                                                        .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                // The balance is reduced by the row's coin amount
                                                                                // only here, when the user taps the button, and the
                                                                                // activity then closes.
                                                                                TelemberPrefs.setSeke(ChoiceMoneyActivity.this, TelemberPrefs.getSeke(ChoiceMoneyActivity.this) - Integer.parseInt(Coins.get(position)));
                                                                                finish();

                                                                            }
                                                                        })
                                                                        .setCancelable(false)
                                                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                                                        .show();
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        }, new Pair<String, String>("firstname", firstName),
                                                new Pair<String, String>("lastname", lastName),
                                                new Pair<String, String>("meghdar", Coins.get(position)),
                                                new Pair<String, String>("cart_number", cartNumber),
                                                new Pair<String, String>("tamas", tamas));
                                        dialogSendRequest.start();
                                    }
                                }
                            })
                            .setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();


                }
            });


            return convertView;
        }

        /**
         * Caches the row's views so getView avoids repeated findViewById calls on recycled rows.
         */
        public class CoinViewHolder {
            RelativeLayout row;
            TextView gemText;
            TextView moneyText;

        }
    }
}
