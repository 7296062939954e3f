/*
 * Runs a coin shop screen: it shows two coin-list tabs, checks a discount code against a server,
 * starts paid purchases through billingHelper, and reports each purchase to the server before
 * adding coins locally and consuming it. onCreate builds the views and pager, creates
 * billingHelper and passes it a setup callback that, when result.c() is true, hands over
 * inventoryListener. startPurchase gives purchaseListener to billingHelper with request code 1456,
 * and onActivityResult forwards every activity result to billingHelper. Items still owned when the
 * inventory arrives are matched against the server price list and reported again. The TAKHFIF
 * preference holds the discount percent, pendingCoins and productSku describe the purchase in
 * flight, and countdown is shared by both dialog timers.
 */
package org.telegram.ui.telemember.GetCoin;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.c.a.a.a.d;
import com.c.a.a.a.e;
import com.c.a.a.a.f;
import com.c.a.a.a.g;
import com.dd.processbutton.iml.ActionProcessButton;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.telegram.messenger.R;
import org.telegram.ui.telemember.RequestManager;
import org.telegram.ui.telemember.TabPagerAdapter;
import org.telegram.ui.telemember.TelemberPrefs;

public class BuyCoinActivity extends AppCompatActivity {
    /**
     * Static, so its value carries across instances; startPurchase overwrites it with the item id
     * plus any discount suffix, and purchaseListener acts only on a purchase whose b() equals it.
     */
    static String productSku = "20coin";
    /**
     * Set only by inventoryListener after a successful query; the price-list loop reads it, so it
     * stays unset until then.
     */
    private f inventory;
    /**
     * Fixed to bazaar in onCreate; it picks the key given to billingHelper and is sent as the
     * market parameter of every buy report.
     */
    private String market = "";
    ActionProcessButton submitButton;
    EditText codeInput;
    ProgressDialog progressDialog;
    boolean isBusy = false;
    /**
     * Copy of the discountUsed flag given to startPurchase; when it is false, purchaseListener
     * clears TAKHFIF after a matching purchase, so a discount covers one purchase only.
     */
    Boolean discountSkipped = false;
    /**
     * Coins for the purchase in flight: zeroed at the start of startPurchase and set only when
     * every check passes, so a refused attempt leaves 0 and the success branch then adds nothing.
     */
    private int pendingCoins;

    /**
     * Becomes true whenever the inventory callback runs, on success or failure; until then
     * startPurchase refuses with a wait message.
     */
    private boolean inventoryLoaded = false;

    /**
     * Passes the purchase and a callback to billingHelper.a; the callback shows a toast only when
     * result.c() is true and logs result.b() and result.a() either way. It is called only from the
     * report success paths, so a purchase is never handed here before the server reply has been
     * processed.
     */
    private void consumePurchase(g purchase) {
        billingHelper.a(purchase, new d.a() {
            @Override
            public void a(g purchasex, e result) {
                if (result.c()) {
                    Toast.makeText(BuyCoinActivity.this, "مصرف شد", Toast.LENGTH_SHORT).show();

                }
                Log.d("darun pardakht", "NATIJE masraf: " + result.b() + result.a());
            }
        });
    }

    /**
     * Created in onCreate and set to null in onDestroy; the report callbacks test for null to tell
     * that the screen has been destroyed.
     */
    d billingHelper;
    /**
     * Both listeners are built in onCreate before setup starts; they are fields so the setup
     * callback and startPurchase can reach them.
     */
    d.e inventoryListener;
    d.c purchaseListener;


    /**
     * Writes a long with commit, which writes synchronously, so a getDiscount right after sees the
     * new value; only the TAKHFIF key is used.
     */
    private void saveDiscount(String key, long i) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = sp.edit();
        ed.putLong(key, i);
        ed.commit();
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
     * becomes false; any other exception propagates to the caller.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns the stored discount percent; 0 when none was ever saved or after a discounted
     * purchase cleared it.
     */
    private Long getDiscount() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        return sp.getLong("TAKHFIF", 0);
    }

    /**
     * billAmount is the base item id and coin the coins to credit; discountUsed true means the
     * stored discount is neither appended to the id nor cleared afterwards. Checks run in order,
     * inventory not loaded first, then each listed package; the first match shows a toast and
     * nothing is bought.
     */
    public void startPurchase(final String billAmount, final int coin, boolean discountUsed) {
        // Cleared before any check so a refused attempt cannot leave an earlier value for
        // purchaseListener to credit.
        pendingCoins = 0;

        discountSkipped = discountUsed;
        if (inventoryLoaded == false) {
            Toast.makeText(this, "لطفا منتظر دریافت اطلاعات از بازار بمانید.", Toast.LENGTH_SHORT).show();

        // Refuse to start a purchase while a known billing-hack app is installed
        } else if (isAppInstalled(BuyCoinActivity.this, "com.android.vending.billing.InAppBillingService.LOCK")) {

            Toast.makeText(this, "لطفا برنامه های هک را پاک کرده و دوباره امتحان نمایید", Toast.LENGTH_SHORT).show();
        } else if (isAppInstalled(BuyCoinActivity.this, "com.android.vending.billing.InAppBillingService.LOCK")) {
            Toast.makeText(this, "لطفا برنامه های هک را پاک کرده و دوباره امتحان نمایید", Toast.LENGTH_SHORT).show();

        } else if (isAppInstalled(BuyCoinActivity.this, "com.appsara.app")) {
            Toast.makeText(this, "لطفا برنامه های هک را پاک کرده و دوباره امتحان نمایید", Toast.LENGTH_SHORT).show();

        } else if (isAppInstalled(BuyCoinActivity.this, "apps.zhasik007.hack")) {
            Toast.makeText(this, "لطفا برنامه های هک را پاک کرده و دوباره امتحان نمایید", Toast.LENGTH_SHORT).show();

        } else if (isAppInstalled(BuyCoinActivity.this, "org.creeplays.hack")) {
            Toast.makeText(this, "لطفا برنامه های هک را پاک کرده و دوباره امتحان نمایید", Toast.LENGTH_SHORT).show();

        } else if (isAppInstalled(BuyCoinActivity.this, "cc.madkite.freedom")) {
            Toast.makeText(this, "لطفا برنامه های هک را پاک کرده و دوباره امتحان نمایید", Toast.LENGTH_SHORT).show();

        } else {
            // pendingCoins and productSku are set only here, after every check passed, and
            // purchaseListener reads both later.
            pendingCoins = coin;
            productSku = billAmount;
            // Example: billAmount coin50 with TAKHFIF 15 and discountUsed false gives productSku
            // coin5015t; with TAKHFIF 0 or discountUsed true it stays coin50.
            if (!discountUsed && getDiscount() > 0) {
                productSku += getDiscount() + "t";
            }
            try {
                // The activity, productSku, request code 1456, purchaseListener and a fixed
                // payload string go to billingHelper.a.
                billingHelper.a(
                        BuyCoinActivity.this,
                        productSku,
                        1456,
                        purchaseListener,
                        "payload-string");
            } catch (Exception e) {
                // Any exception from that call shows a non-cancelable dialog whose only button
                // finishes the activity, so the user leaves the shop.
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle("مشکل")
                        .setMessage("خطایی پیش آمده است لطفا بعدا تلاش کنید")
                        .setNegativeButton("باشه", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }
    }

    /**
     * Called from the handler installed in onCreate; it only stores the throwable through
     * TelemberPrefs.saveException.
     */
    public void handleUncaughtException(Thread thread, Throwable e) {
        TelemberPrefs.saveException(e, this);
    }

    /**
     * Must run after setContentView because it looks up views by id; it wires the discount-code
     * button and sets its starting state from TAKHFIF.
     */
    public void initViews() {
        submitButton = (ActionProcessButton) findViewById(R.id.btn_sabt_moaref);
        submitButton.setMode(ActionProcessButton.Mode.ENDLESS);
        submitButton.setText("ثبت کد");

        statusText = (TextView) findViewById(R.id.tv_off);
        codeInput = (EditText) findViewById(R.id.et_code);
        // A stored discount locks the input and button, so a second code cannot replace the first
        // until a purchase clears TAKHFIF; the lock is only rechecked when the screen is created
        // again.
        if (getDiscount() == 0) {
            statusText.setText("");
        } else {
            statusText.setText("خرید شما شامل " + getDiscount() + "% تخفیف بیشتر علاوه بر تخفیف های قبلی میباشد.");
            submitButton.setEnabled(false);
            codeInput.setEnabled(false);

        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input shows a toast; input longer than 20 characters is rejected locally
                // without any request.
                if (codeInput.getText().toString().length() > 0) {
                    if (codeInput.getText().toString().length() > 20) {
                        Toast.makeText(BuyCoinActivity.this, "کد تخفیف اشتباه است", Toast.LENGTH_SHORT).show();
                    } else {
                        // The button shows an endless progress state while the check runs; the
                        // reply handling or onError replaces it.
                        submitButton.setMode(ActionProcessButton.Mode.ENDLESS);
                        submitButton.setProgress(1);
                        submitButton.setText("صبر کنید");
                        // The entered code is posted as the code parameter to offcodeUrl; success
                        // replies are handled on the UI thread because they change views.
                        RequestManager.sendRequest(BuyCoinActivity.this, TelemberPrefs.offcodeUrl,
                                new RequestManager.RequestCallback() {
                                    @Override
                                    public void onSuccess(final String result) {
                                        BuyCoinActivity.this.runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // An empty reply changes nothing, so the button
                                                        // keeps its waiting text. Keywords are tested in
                                                        // this order, so a reply containing more than one
                                                        // takes the first matching branch.
                                                        if (!result.equals("")) {
                                                            if (result.contains("end")) {
                                                                statusText.setText("اعتبار این کد به پایان رسیده");
                                                                // Expired and already-used codes leave the button
                                                                // disabled with an error label; only an unknown code
                                                                // re-enables it for another try.
                                                                submitButton.setMode(ActionProcessButton.Mode.PROGRESS);
                                                                submitButton.setProgress(99);
                                                                submitButton.setText("خطا");
                                                                submitButton.setEnabled(false);
                                                            } else if (result.contains("notyou")) {
                                                                statusText.setText("شما قبلا از این کد تخفیف استفاده کرده اید.");
                                                                submitButton.setMode(ActionProcessButton.Mode.PROGRESS);
                                                                submitButton.setProgress(99);
                                                                submitButton.setText("خطا");
                                                                submitButton.setEnabled(false);
                                                            } else if (result.contains("nocode")) {
                                                                statusText.setText("کد تخفیف نامعتبر است");
                                                                submitButton.setMode(ActionProcessButton.Mode.PROGRESS);
                                                                submitButton.setProgress(0);
                                                                submitButton.setText("ثبت");
                                                                submitButton.setEnabled(true);
                                                            } else if (result.contains("num")) {

                                                                // The percent is the text after the last |; for a
                                                                // reply num|15 this parses 15, stores it as TAKHFIF
                                                                // and locks the input as initViews would.
                                                                int takhfif = Integer.parseInt(result.substring(result.lastIndexOf("|") + 1));
                                                                saveDiscount("TAKHFIF", takhfif);
                                                                statusText.setText("خرید شما شامل " + String.valueOf(getDiscount()) + "% تخفیف بیشتر علاوه بر تخفیف های قبلی میباشد.");
                                                                submitButton.setMode(ActionProcessButton.Mode.PROGRESS);
                                                                submitButton.setProgress(100);
                                                                submitButton.setText("تایید");
                                                                submitButton.setEnabled(false);
                                                                codeInput.setEnabled(false);
                                                            }
                                                        }

                                                    }
                                                }
                                        );
                                    }

                                    @Override
                                    public void onError() {
                                        // Resets progress and label so the user can submit the
                                        // code again.
                                        submitButton.setProgress(0);
                                        submitButton.setText("ثبت کد");
                                    }

                                }, new Pair<String, String>("code", codeInput.getText().toString())
                        ).start();
                    }
                } else {
                    Toast.makeText(BuyCoinActivity.this, "کد تخفیف را وارد نمایید", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("darun pardakht", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (!billingHelper.a(requestCode, resultCode, data)) {
            // not handled by the billing helper, so pass it on
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("darun pardakht", "onActivityResult handled by IABUtil.");
        }
    }

    public static String lastError = "";
    /**
     * Set by purchaseListener on every callback, failed ones included, and consumed from the
     * report callback, so a later callback can replace it before an earlier report returns.
     */
    g lastPurchase;
    /**
     * Shows the active discount or the outcome of the last code check.
     */
    TextView statusText;

    @TargetApi(21)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_coin);
        getSupportActionBar().hide();
        // initViews runs before billing setup, so the discount field is usable while the inventory
        // is still loading.
        initViews();
        // Every throwable reaching this handler goes to handleUncaughtException.
        Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {


            @Override
            public void uncaughtException(final Thread thread, final Throwable e) {
                handleUncaughtException(thread, e);

            }
        };
        TelemberPrefs.setExceptionHandler(handler);

        ArrayList<Fragment> mTabsPagerFragments = new ArrayList<>();
        SpecialCoinListFragment tabSpecial = new SpecialCoinListFragment();
        CoinListFragment tabNormal = new CoinListFragment();
        // CoinListFragment is added first, so it is the first tab and takes the first title given
        // to setTitles.
        mTabsPagerFragments.add(tabNormal);
        mTabsPagerFragments.add(tabSpecial);

        final ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), mTabsPagerFragments, null);
        adapter.setTitles("خرید سکه طلا", "ویژه ها");
        mViewPager.setAdapter(adapter);
        PagerSlidingTabStrip tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabsStrip.setViewPager(mViewPager);


        // market is fixed here, so the first branch of the key choice below is always taken.
        market = "bazaar";

        String base64EncodedPublicKey = market.equals("bazaar") ?
                "YOUR_BAZAAR_RSA_PUBLIC_KEY" :
                market.equals("myket") ?
                        "YOUR_MYKET_RSA_PUBLIC_KEY" :
                        "YOUR_DEFAULT_RSA_PUBLIC_KEY";

        // Built after the key is chosen and before both listeners and setup, which all use
        // billingHelper.
        billingHelper = new d(BuyCoinActivity.this, base64EncodedPublicKey);

        // Runs after setup succeeds: closes the loading dialog, marks the inventory loaded and, on
        // success, fetches the price list to find items still owned.
        inventoryListener = new d.e() {
            @Override
            public void a(e result, f inventory) {
                Log.d("darun pardakht", "Query inventory finished.");

                // Made cancelable before closing, the same steps the fallback timer uses, so
                // whichever runs first closes the dialog.
                progressDialog.setCancelable(true);
                progressDialog.dismiss();
                progressDialog.cancel();

                // Is it a failure?
                if (result.d()) {
                    // A failed query still sets the flag, so startPurchase can proceed, but
                    // inventory stays unset and no recovery runs on this opening.
                    inventoryLoaded = true;
                    Log.d("darun pardakht", "Failed to query inventory: " + result);
                    return;
                }
                inventoryLoaded = true;
                BuyCoinActivity.this.inventory = inventory;


                // The price list is requested from priceUrl with market bazaar; its loop runs on
                // the UI thread because it shows toasts.
                RequestManager.sendRequest(BuyCoinActivity.this, TelemberPrefs.priceUrl,
                        new RequestManager.RequestCallback() {
                            @Override
                            public void onSuccess(final String response) {
                                BuyCoinActivity.this.runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // Entries are split on # and fields on |, with the
                                                // item id first; for a reply A|1#B|2 the ids A and B
                                                // are each checked.
                                                String[] productIds = response.split("#");

                                                for (String prodId : productIds) {
                                                    String[] prodParts = prodId.split("\\|");
                                                    {
                                                        // Only ids for which inventory.b returns true are
                                                        // reported; inventory.a then gives the purchase
                                                        // object for that id.
                                                        if (prodParts.length > 0 && BuyCoinActivity.this.inventory.b(prodParts[0])) {
                                                            final g ownedPurchase = BuyCoinActivity.this.inventory.a(prodParts[0]);
                                                            Toast.makeText(BuyCoinActivity.this, "خرید ناموفق شناسایی شد", Toast.LENGTH_LONG).show();

                                                            String urlBuyCoin = TelemberPrefs.buyCoinUrl;
                                                            String ownedProductId = ownedPurchase.b();

                                                            String currentAmount = "";

                                                            // The coin amount follows "yaghut" in the product id
                                                            if (ownedProductId.contains("yaghut")) {
                                                                // For an id yaghut250 the text after the six letters
                                                                // is 250; an id without yaghut leaves the amount
                                                                // empty, so the parse in the success callback fails,
                                                                // shows a conversion error and returns before
                                                                // consuming.
                                                                currentAmount = ownedProductId.substring(ownedProductId.indexOf("yaghut") + 6, ownedProductId.length());
                                                            }
                                                            final String coinAmountText = currentAmount;

                                                            Toast.makeText(BuyCoinActivity.this, "ثبت سکه در پایگاه داده", Toast.LENGTH_LONG);

                                                            Toast.makeText(BuyCoinActivity.this, "ثبت سکه در پایگاه داده", Toast.LENGTH_LONG);
                                                            // The recovery report sends the coin amount, market,
                                                            // product id and purchase token to buyCoinUrl, the
                                                            // same parameters a fresh purchase sends.
                                                            RequestManager.sendRequest(
                                                                    BuyCoinActivity.this,
                                                                    urlBuyCoin,

                                                                    new RequestManager.RequestCallback() {
                                                                        @Override
                                                                        public void onSuccess(final String respBuy) {
                                                                            if (billingHelper == null) return; // shop left: the purchase stays owned for the next opening
                                                                            BuyCoinActivity.this.runOnUiThread(
                                                                                    new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            Toast.makeText(BuyCoinActivity.this, "با تشکر از خرید شما", Toast.LENGTH_SHORT).show();
                                                                                            try {
                                                                                                // Coins are added to the local total before
                                                                                                // consumePurchase; a failed parse returns first, so
                                                                                                // the purchase is not consumed.
                                                                                                TelemberPrefs.setSeke(BuyCoinActivity.this, TelemberPrefs.getSeke(BuyCoinActivity.this) + Integer.parseInt(coinAmountText));
                                                                                            } catch (Exception ee) {
                                                                                                Toast.makeText(BuyCoinActivity.this, "خطا در تبدیل", Toast.LENGTH_SHORT).show();
                                                                                                return; // not credited: the purchase stays owned
                                                                                            }

                                                                                            consumePurchase(ownedPurchase);
                                                                                        }
                                                                                    }
                                                                            );

                                                                        }

                                                                        @Override
                                                                        public void onError() {
                                                                            // A failed report only shows a toast; the purchase
                                                                            // is not consumed, so the loop can report it again
                                                                            // on a later opening.
                                                                            BuyCoinActivity.this.runOnUiThread(
                                                                                    new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            Toast.makeText(BuyCoinActivity.this, "پرداخت با خطایی روبرو شد", Toast.LENGTH_SHORT).show();
                                                                                        }
                                                                                    }
                                                                            );
                                                                        }

                                                                    }, new Pair<String, String>("coin", "" + coinAmountText), new Pair<String, String>("market", market),
                                                                    new Pair<String, String>("product_id", ownedPurchase.b()), new Pair<String, String>("purchase_token", ownedPurchase.c())

                                                            ).start();
                                                        }

                                                    }
                                                }
                                            }
                                        });

                            }

                            // A failed price-list request is ignored, so no recovery happens on
                            // this opening.
                            @Override
                            public void onError() {
                            }

                        }, new Pair<String, String>("market", "bazaar")
                ).start();

                Log.d("darun pardakht", "Initial inventory query finished; enabling main UI.");
            }
        };


        // A failure only logs; a success is acted on only when purchase.b() equals productSku, so
        // a result for any other item is ignored.
        purchaseListener = new d.c() {
            public void a(e result, g purchase) {
                lastPurchase = purchase;
                if (result.d()) {
                    Log.d("darun pardakht", "Error purchasing: " + result);
                    return;

                } else if (purchase.b().equals(productSku)) {
                    // TAKHFIF is cleared only when discountSkipped is false, the case in which
                    // startPurchase may have appended the discount.
                    if (discountSkipped == false) {
                        saveDiscount("TAKHFIF", 0);
                    }
                    Toast.makeText(BuyCoinActivity.this, "پرداخت بازار انجام شد", Toast.LENGTH_SHORT).show();
                    String urlBuyCoin = TelemberPrefs.buyCoinUrl;
                    // A non-cancelable dialog covers the screen during the report; the report
                    // callbacks or the timer below close it.
                    final ProgressDialog dialog = new ProgressDialog(BuyCoinActivity.this);
                    dialog.setCancelable(false);
                    dialog.setMessage("ثبت سکه در پایگاه داده");

                    dialog.show();

                    // The timer starts after 1000 ms and closes the dialog on the ninth tick
                    // whether or not the report has returned; countdown is the same field the
                    // loading timer uses.
                    final Timer t = new Timer();
                    countdown = 9;
                    t.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            BuyCoinActivity.this.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            countdown--;
                                            if (countdown == 0) {
                                                dialog.cancel();
                                                t.cancel();
                                            }
                                        }
                                    }
                            );
                        }
                    }, 1000, 1);

                    Toast.makeText(BuyCoinActivity.this, "ثبت سکه در پایگاه داده", Toast.LENGTH_LONG);

                    Toast.makeText(BuyCoinActivity.this, "ثبت سکه در پایگاه داده", Toast.LENGTH_LONG);
                    // The report sends pendingCoins, market, purchase.b() as product_id and
                    // purchase.c() as purchase_token to buyCoinUrl.
                    RequestManager.sendRequest(
                            BuyCoinActivity.this,
                            urlBuyCoin,

                            new RequestManager.RequestCallback() {
                                @Override
                                public void onSuccess(final String respBuy) {
                                    if (billingHelper == null) return; // shop left: the purchase stays owned for the next opening
                                    BuyCoinActivity.this.runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    BuyCoinActivity.this.runOnUiThread(
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Cancelling a dialog the timer already closed has
                                                                    // no effect, so this does not depend on which ran
                                                                    // first.
                                                                    dialog.cancel();
                                                                    if (respBuy.contains("blockA")) {
                                                                        // The block count follows blockA: for a reply
                                                                        // blockA3, blockNum is 3, shown twice in the message
                                                                        // and stored as both BLOCK_MEMBER and BLOCK_VIEW.
                                                                        String blockNum = respBuy.substring(respBuy.indexOf("blockA") + 6, respBuy.length());
                                                                        new android.support.v7.app.AlertDialog.Builder(BuyCoinActivity.this)
                                                                                .setTitle("اخطار")
                                                                                .setMessage("حساب شما موقتا بلاک شده است\nبرای خروج از بلاک نیاز است که " + blockNum + " کانال عضو شوید و " + blockNum + " کانال بازدید کنید\nدر صورت تکرار اقدام خود حساب شما بصورت دایم بلاک می شود")
                                                                                .setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                                                                                    public void onClick(DialogInterface dialog, int which) {


                                                                                    }

                                                                                })
                                                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                                                .show();


                                                                        TelemberPrefs.putIntPreference(BuyCoinActivity.this, "BLOCK_MEMBER", Integer.parseInt(blockNum));
                                                                        TelemberPrefs.putIntPreference(BuyCoinActivity.this, "BLOCK_VIEW", Integer.parseInt(blockNum));

                                                                        // No coins are credited on a block reply, yet the
                                                                        // purchase is still consumed.
                                                                        consumePurchase(lastPurchase);
                                                                    } else if (respBuy.contains("blockB")) {
                                                                        // blockB also credits nothing and still consumes the
                                                                        // purchase below.
                                                                        new android.support.v7.app.AlertDialog.Builder(BuyCoinActivity.this)
                                                                                .setTitle("اخطار")
                                                                                .setMessage("حساب شما بلاک شده است . در صورتی که اشتباها بلاک شده اید با پشتیبانی برنامه تماس بگیرید")
                                                                                .setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                                                                                    public void onClick(DialogInterface dialog, int which) {


                                                                                    }

                                                                                })
                                                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                                                .show();
                                                                        consumePurchase(lastPurchase);
                                                                    } else {

                                                                        Toast.makeText(BuyCoinActivity.this, "با تشکر از خرید شما", Toast.LENGTH_SHORT).show();

                                                                        // pendingCoins is 0 after a refused startPurchase,
                                                                        // so nothing is added then; coins are added before
                                                                        // consuming.
                                                                        if (pendingCoins != 0) {
                                                                            TelemberPrefs.setSeke(BuyCoinActivity.this, TelemberPrefs.getSeke(BuyCoinActivity.this) + pendingCoins);
                                                                        }
                                                                        // Consumes lastPurchase rather than the local
                                                                        // purchase, so it acts on whatever purchase the
                                                                        // listener last received.
                                                                        consumePurchase(lastPurchase);
                                                                    }


                                                                }

                                                            }
                                                    );
                                                }
                                            }
                                    );

                                }

                                @Override
                                public void onError() {
                                    BuyCoinActivity.this.runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    BuyCoinActivity.this.runOnUiThread(
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // On a failed report only the dialog closes; the
                                                                    // purchase is not consumed, which leaves it for the
                                                                    // recovery loop in inventoryListener.
                                                                    dialog.cancel();

                                                                }
                                                            }
                                                    );
                                                }
                                            }
                                    );


                                }

                            }, new Pair<String, String>("coin", "" + pendingCoins), new Pair<String, String>("market", market),
                            new Pair<String, String>("product_id", purchase.b()), new Pair<String, String>("purchase_token", purchase.c())

                    ).start();
                }

            }
        };

        Log.d("darun pardakht", "Starting setup.");
        // When result.c() is false the callback returns, the inventory is never queried,
        // inventoryLoaded stays false and startPurchase keeps refusing.
        billingHelper.a(new d.d_2() {
            public void a(e result) {
                Log.d("darun pardakht", "Setup finished.");

                if (!result.c()) {
                    return;
                }

                // Query the inventory of owned purchases
                billingHelper.a(inventoryListener);
            }
        });
        // Shown after setup starts; closed by inventoryListener or by the fallback timer below.
        progressDialog = new ProgressDialog(BuyCoinActivity.this);
        progressDialog.setMessage("در حال دریافت اطلاعات");
        progressDialog.setCancelable(false);
        progressDialog.show();

        final Timer t = new Timer();
        // Fallback: after a 1000 ms delay, the fourth tick closes the dialog even if no inventory
        // arrived; it does not change inventoryLoaded.
        countdown = 4;
        t.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                BuyCoinActivity.this.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                countdown--;
                                if (countdown == 0) {
                                    progressDialog.setCancelable(true);
                                    progressDialog.dismiss();
                                    progressDialog.cancel();

                                    t.cancel();
                                }
                            }
                        }
                );
            }
        }, 1000, 1);


    }

    /**
     * Shared by both timers: each sets its starting value and the tick that brings it to 0 closes
     * that timer's dialog, so starting one timer resets the count the other is using.
     */
    int countdown = 9;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // billingHelper.a() is called before the field is cleared; the null set afterwards is what
        // the report callbacks test.
        if (billingHelper != null) {
            billingHelper.a();
        }
        billingHelper = null;
    }


}
