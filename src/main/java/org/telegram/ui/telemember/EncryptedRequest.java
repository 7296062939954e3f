/*
 * Wraps a Volley POST whose form body is built in getParams: the phone, the stored CSRF token and
 * the caller's extra pairs go into one JSON object, which is encrypted and hex-encoded into a
 * "data" field next to a "time" field. On the way back, parseNetworkResponse saves any token after
 * the "#SS#" marker, then deliverResponse hands the text to dispatchResponse, which logs out on a
 * bad-request marker or strips the token before calling the listener. The token saved from one
 * reply is the one sent with the next request.
 */
package org.telegram.ui.telemember;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;
import org.telegram.messenger.AppConstants;
import org.telegram.messenger.AuthManager;

public class EncryptedRequest<T> extends Request {
    /**
     * Extra pairs in constructor order; getParams writes them after phone and csrf_token, so a
     * pair with either of those names replaces that value in the JSON.
     */
    LinkedList<android.support.v4.util.Pair<String, String>> params = new LinkedList<>();
    Response.Listener<String> listener;
    byte[] key;
    byte[] iv;
    private Context context;

    public EncryptedRequest(Context context, String path, Response.Listener<String> listener, Response.ErrorListener error, android.support.v4.util.Pair<String, String>... extraParams) {
        super(Method.POST, path, error);

        this.listener = listener;
        for (android.support.v4.util.Pair<String, String> pair : extraParams) {
            this.params.add(pair);
        }

        this.context = context;
    }

    private long timestamp() {
        return System.currentTimeMillis() / 1000;
    }

    @Override
    protected Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        String parsed = null;
        try {
            parsed = new String(response.data, "UTF-8").trim();

            // the server appends a fresh CSRF token after "#SS#"
            if (parsed.contains("#SS#")) {
                // Everything after the four marker characters is the token, e.g. "ok#SS#abc"
                // stores "abc".
                String csrfToken = parsed.substring(parsed.indexOf("#SS#") + 4, parsed.length());
                TelemberPrefs.putStringPreference(context, "VIEWMEMBER_CSRFTOKEN", csrfToken);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return Response.success(parsed, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Object response) {
        dispatchResponse((String) response);
    }

    protected void dispatchResponse(String response) {
        // The bad-request check runs first, so a body with both markers logs out and never reaches
        // the listener; the phone preference is set to "0" before logout.
        if (response.contains("##bad_request##")) {
            Toast.makeText(context, "خطایی رخ داد نیاز به ورود مجدد در تلگرام دارید",
                    Toast.LENGTH_SHORT).show();
            TelemberPrefs.putStringPreference(context, "PHONE", "0");
            AuthManager.getInstance().logout(true);
        } else if (response.contains("#SS#")) {
            // Passes only the text before the marker, e.g. "5|a#SS#tok" gives "5|a"; the token was
            // already saved in parseNetworkResponse.
            String resultResponse = response.substring(0, response.indexOf("#SS#"));

            listener.onResponse(resultResponse);
        } else {
            listener.onResponse(response);
        }
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();

        try {
            JSONObject json = new JSONObject();
            json.put("phone", TelemberPrefs.getPhone(context));
            json.put("csrf_token", TelemberPrefs.getPreferenceString(context, "VIEWMEMBER_CSRFTOKEN"));

            for (android.support.v4.util.Pair<String, String> pair : this.params) {
                json.put(pair.first, pair.second);
            }

            String data = json.toString();

            // One seconds value is used both to derive the key bytes and as the "time" field, so
            // the two always match within a request.
            long time = timestamp();
            byte[] encrypted = Get_news.encode(net.hockeyapp.android.Constants.APP_PACKAGE, AppConstants.encodeKey, time);

            // first 32 bytes are the key, the next 16 the IV
            key = Arrays.copyOf(encrypted, 32);
            iv = new byte[16];
            System.arraycopy(encrypted, 32, iv, 0, 16);

            byte[] encryptedData = new AesCipher(new String(key), new String(iv)).encrypt(data);
            String encryptedString = AesCipher.toHex(encryptedData);

            params.put("data", encryptedString);
            params.put("time", String.valueOf(time));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }
}
