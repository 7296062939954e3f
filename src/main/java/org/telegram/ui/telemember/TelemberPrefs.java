/*
 * Collects the app's server endpoint URLs, typed access to the default SharedPreferences, a
 * blocking warning dialog, and crash handling as static helpers. Each URL is built once from
 * baseUrl. The getters and setters read and write keys such as PHONE, SEKE and the COIN_*
 * counters, using commit so that each write has finished when the call returns.
 * setExceptionHandler chains a screen's handler in front of the previous default handler, and
 * saveException appends stack traces under a single preference key.
 */
package org.telegram.ui.telemember;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.UserConfig;

public class TelemberPrefs {

    /**
     * baseUrl comes from the telemember.baseUrl system property when that is set, otherwise from
     * the default. Every URL below is concatenated once at class initialisation, so assigning
     * baseUrl afterwards leaves them unchanged.
     */
    public static String baseUrl = System.getProperty("telemember.baseUrl", "http://203.0.113.10/ViewMember8/");

    public static String orderLikeBegirUrl = baseUrl + "order_likebegir.php";
    public static String orderViewUrl = baseUrl + "order_view.php";
    public static String orderMember2Url = baseUrl + "order_member2.php";
    public static String orderSellUrl = baseUrl + "order_sell.php";
    public static String channelsViewUrl = baseUrl + "get_channels_view.php";
    public static String channelsMemberUrl = baseUrl + "get_channels_member.php";
    public static String channelsLikeBegirUrl = baseUrl + "get_channels_likebegir.php";
    public static String buyCoinUrl = baseUrl + "buy_coin.php";
    public static String buySpecialUrl = baseUrl + "buy_special.php";
    public static String coinViewUrl = baseUrl + "coin_view.php";
    public static String coinMemberUrl = baseUrl + "coin_member.php";
    public static String coinLikeUrl = baseUrl + "coin_like.php";
    public static String registerUrl = baseUrl + "register.php";
    public static String ordersViewUrl = baseUrl + "get_orders_view.php";
    public static String ordersMemberUrl = baseUrl + "get_orders_member.php";
    public static String ordersLikeUrl = baseUrl + "get_orders_like.php";
    public static String sekeRayganRuzUrl = baseUrl + "seke_raygan_ruz.php";
    public static String moarefUrl = baseUrl + "moaref.php";
    public static String enteghalUrl = baseUrl + "enteghal.php";
    public static String syncViaServer2Url = baseUrl + "sync_via_server2.php";
    public static String deleteAndDeactiveUrl = baseUrl + "delete_and_deactive.php";
    public static String deleteAndDeactiveDarjaUrl = baseUrl + "delete_and_deactive_darja.php";
    public static String newsUrl = baseUrl + "get_news.php";
    public static String sendExceptionUrl = baseUrl + "SendException.php";
    public static String priceUrl = baseUrl + "get_price.php";
    public static String priceSpecialUrl = baseUrl + "get_price_special.php";
    public static String ozviatUrl = baseUrl + "get_ozviat.php";
    public static String sendPackagesUrl = baseUrl + "SendPackages.php";
    public static String anvaeChargeUrl = baseUrl + "Sharj/anvae_charge.php";
    public static String chargedListUrl = baseUrl + "Sharj/charj_shodeha.php";
    public static String cartSharjUrl = baseUrl + "Sharj/get_cart_sharj.php";
    public static String mojudiUrl = baseUrl + "Sharj/mojudi.php";
    public static String offcodeUrl = baseUrl + "offcode.php";
    public static String rankingAllUrl = baseUrl + "Ranking/RankingAll.php";
    public static String rankingMoarefUrl = baseUrl + "Ranking/RankingMoaref.php";
    public static String rankingNearUrl = baseUrl + "Ranking/RankingNear.php";

    public static String allMyChargeUrl = baseUrl + "Sharj/get_all_my_charge.php";

    public static String rankingWinnersUrl = baseUrl + "/Ranking/RankingWinners.php";
    public static String sendTelegramLeftStartUrl = baseUrl + "/send_telegram_left_start.php";
    public static String sendTelegramLeftUrl = baseUrl + "/send_telegram_left.php";
    public static String sendTelegramDeactiveUrl = baseUrl + "/send_telegram_deactive.php";
    public static String sendTelegramOzvUrl = baseUrl + "/send_telegram_ozv.php";
    public static String videoCoinUrl = baseUrl + "/video_coin.php";
    public static String rankingDetailsUrl = baseUrl + "/Ranking/RankingDetails.php";
    public static String gcmUpdateUrl = baseUrl + "Notification/gcm_update.php";
    public static String locationUpdateUrl = baseUrl + "location_update.php";
    public static String priceSellUrl = baseUrl + "get_price_sell.php";
    public static String priceNewsUrl = baseUrl + "get_price_news.php";

    /**
     * A missing key reads as the string "0", which getRankingType and showRestartDialog then
     * compare against.
     */
    public static String getPreferenceString(Context c, String key) {
        return PreferenceManager.getDefaultSharedPreferences(c).getString(key, "0");
    }

    /**
     * Returns -1 for a missing key. If the key holds a value of another type, getInt throws, so
     * the catch deletes that entry and reads again, which then yields -1.
     */
    public static int getIntPreference(Context c, String key) {
        int retVal = -1;
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
            retVal = pref.getInt(key, -1);
        } catch (Exception e) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(key); // a value of another type was stored under this key
            editor.commit();
            retVal = pref.getInt(key, -1);
        }
        return retVal;
    }

    /**
     * A missing key reads as -1, as in getIntPreference. There is no type recovery here, so a
     * stored value that is not a long still throws.
     */
    public static long getLongPreference(Context c, String key) {
        return PreferenceManager.getDefaultSharedPreferences(c).getLong(key, -1);
    }

    /**
     * commit writes to storage synchronously before returning, unlike apply, and the same holds
     * for the other put and set helpers below.
     */
    public static void putStringPreference(Context c, String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putIntPreference(Context c, String key, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putLongPreference(Context c, String key, long value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Equivalent to getPreferenceString(c, "PHONE"), so an unset phone reads as "0".
     */
    public static String getPhone(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getString("PHONE", "0");
    }

    public static void setSeke(Context c, int value) {
        putIntPreference(c, "SEKE", value);
    }

    public static void setCoinView(Context c, int value) {
        putIntPreference(c, "COIN_VIEW", value);
    }
    public static void setCoinMember(Context c, int value) {
        putIntPreference(c, "COIN_MEMBER", value);
    }
    public static void setCoinLike(Context c, int value) {
        putIntPreference(c, "COIN_LIKE", value);
    }

    /**
     * Maps the RANKING preference to a request flag. "daily" gives "1", and anything else gives
     * "0", including an unset key, which reads as "0".
     */
    public static String getRankingType(Context c) {
        return (getPreferenceString(c, "RANKING").equals("daily")) ? "1" : "0";
    }

    /**
     * An unset count reads as -1 through getIntPreference; the same applies to the coin getters
     * below.
     */
    public static int getSeke(Context c) {
        return getIntPreference(c, "SEKE");
    }

    public static int getCoinView(Context c) {
        return getIntPreference(c, "COIN_VIEW");
    }
    public static int getCoinMember(Context c) {
        return getIntPreference(c, "COIN_MEMBER");
    }
    public static int getCoinLike(Context c) {
        return getIntPreference(c, "COIN_LIKE");
    }
    public static void showRestartDialog(final Activity activity) {
        // Shows the dialog only when the logged-in account's phone differs from the stored PHONE,
        // including when PHONE is unset and reads as "0". Both buttons finish the activity and the
        // dialog is not cancelable, so the screen cannot be used while the phones differ.
        if (!UserConfig.currentUser.phone.equals(TelemberPrefs.getPreferenceString(activity, "PHONE"))) {
            new AlertDialog.Builder(activity).setTitle("مشکل").setMessage("مشکلی پیش آمده لطفا دوباره برنامه را باز کنید").setPositiveButton("بیخیال", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            }).setNegativeButton("باشه", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            }).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }

    // The handler that was in place before the app's own (the system's, which ends the process) and the app's
    // handler now installed. Each screen installs its handler through setExceptionHandler, the last one set wins.
    private static Thread.UncaughtExceptionHandler systemHandler, appHandler;

    /** Installs a screen's handler: it runs first, then the exception goes on to the handler that was there before. */
    public static void setExceptionHandler(final Thread.UncaughtExceptionHandler handler) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // If the current default is the wrapper from an earlier call, systemHandler is kept, so a
        // new screen replaces the previous screen's handler instead of stacking on it. After
        // screens A and then B, a crash runs B's handler and then only the original handler. A
        // handler installed outside this method becomes the new fallback.
        if (current != appHandler)
            systemHandler = current;
        appHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                try {
                    handler.uncaughtException(thread, e);
                } finally {
                    if (systemHandler != null)
                        systemHandler.uncaughtException(thread, e);
                }
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(appHandler);
    }

    public static void saveException(Throwable e, Context context) {
        // Logs the trace and appends it under "exception". An earlier trace is kept and separated
        // by a NEW marker, so several crashes collect in one string until the key is removed.
        e.printStackTrace();
        StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String prevError = pref.getString("exception", null);
        if (prevError == null || prevError.isEmpty())
            prevError = "";
        else
            prevError += "\n\n\nNEW\n\n\n";
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("exception", prevError + errors.toString());
        editor.commit();
    }

    public static void decrementIntPreference(Context c, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        // Reads through getIntPreference, so a missing key counts as -1 and is stored as -2. The
        // result is floored at -10, so a value of -10 stays -10.
        int sec = getIntPreference(c, key);
        sec--;
        if (sec < -10)
            sec = -10;
        editor.putInt(key, sec);
        editor.commit();
    }

    /**
     * Builds one Bundle per page type, in argument order, with the type stored under "PageType".
     * With no arguments it returns null rather than an empty list.
     */
    public static List<Bundle> buildPageBundles(String... pageTypes) {
        List<Bundle> bundles = null;
        if (pageTypes.length > 0)
            bundles = new ArrayList<Bundle>();
        for (String s : pageTypes) {
            Bundle bundle = new Bundle();
            bundle.putString("PageType", s);
            bundles.add(bundle);
        }
        return bundles;
    }

    public static boolean active = false;
}
