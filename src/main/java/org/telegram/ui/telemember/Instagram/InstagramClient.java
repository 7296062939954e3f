/*
 * Drives the Instagram OAuth login and holds the resulting access token for API calls. The
 * constructor loads any stored token from the session, builds the authorize URL and wires an
 * AuthDialog whose success listener calls fetchAccessToken with the returned code. That method
 * exchanges the code on a worker thread, persists the token and user fields in the session, and
 * posts the outcome to the handler. The handler then dismisses the progress dialog and either sets
 * authorized, the flag InstagramApiTask polls, or reports through the ErrorCallback.
 * setErrorCallback must be called before any error can arrive, because callback is dereferenced
 * unchecked.
 */
package org.telegram.ui.telemember.Instagram;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.telegram.ui.telemember.Instagram.util.StreamUtils;

public class InstagramClient {
  /**
   * Used as Message.what values. STATUS_NONE is what fetchUserInfo sends on success.
   */
  public static int STATUS_NONE = 0;
  public static int STATUS_ERROR = 1;
  private static int STATUS_DONE = 2;

  /**
   * Static and overwritten by every constructor, so the most recently built client's redirect
   * applies to all instances.
   */
  public static String redirectUri = "";
  /**
   * Can be overridden with the "instagram.host" system property; every endpoint in this package is
   * built from it.
   */
  public static String apiHost = System.getProperty("instagram.host", "https://api.instagram.com");

  private Context context;
  private ProgressDialog progressDialog;
  
  private boolean authorized = false;

  private String tokenUrl;
  private String accessToken;

  private String authUrl;
  private String clientId;
  private String clientSecret;

  private AuthDialog authDialog;
  private HashMap<String, String> userInfo = new HashMap<String, String>();

  private ErrorCallback callback;

  private InstagramSession session;

  /**
   * The no-argument Handler binds to the looper of the constructing thread, so dialog dismissal
   * and the authorized update run there.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message message) {
      if (message.what == STATUS_ERROR) {
        progressDialog.dismiss();
        // arg1 identifies the stage that failed. fetchAccessToken always sends 1, while
        // fetchUserInfo replies to its caller's handler instead of this one.
        if (message.arg1 == 1) {
          callback.onError("Failed to get access token");
        } else
        if (message.arg1 == 2) {
          callback.onError("Failed to get user information");
        }
      } else
      if (message.what == STATUS_DONE) {
        progressDialog.dismiss();
        // Set only here, or in hasAccessToken. Any InstagramApiTask waiting in its poll loop
        // proceeds after this.
        authorized = true;
      }
    }
  };

  public InstagramClient(Context _context, String _clientId,
      String _clientSecret, String redir) {

    clientId = _clientId;
    clientSecret = _clientSecret;
    context = _context;
    session = new InstagramSession(context);
    accessToken = session.getAccessToken();
    redirectUri = redir;

    tokenUrl = apiHost + "/oauth/access_token?client_id="
        + clientId + "&client_secret=" + clientSecret + "&redirect_uri="
        + redirectUri + "&grant_type=authorization_code";

    // The authorization code returned to the redirect is delivered to the listener's onSuccess
    // below.
    authUrl =
        apiHost + "/oauth/authorize/?client_id="
            + clientId
            + "&redirect_uri="
            + redirectUri
            + "&response_type=code&display=touch&scope=likes+public_content+basic";

    // onSuccess receives the authorization code and starts the token exchange. onFailure only
    // reports an error and leaves authorized false.
    AuthDialog.AuthListener authListener = new AuthDialog.AuthListener() {
      public void onSuccess(String code) {
        fetchAccessToken(code);
      }

      public void onFailure(String error) {
        callback.onError("Authorization failed");
      }
    };
    authDialog = new AuthDialog(context, authUrl, authListener);
    progressDialog = new ProgressDialog(context);
    // Not cancelable, so the user cannot dismiss it while the token exchange is still running.
    progressDialog.setCancelable(false);
  }

  private void fetchAccessToken(final String code) {
    progressDialog.setMessage("در حال دریافت اطلاعات . لطفا کمی صبر کنید ...");
    progressDialog.show();
    // The network call runs off the UI thread, and its result comes back only through handler.
    Thread t = new Thread() {
      public void run() {
        Log.i("InstagramAPI", "Getting access token");
        // Starts as success and flips to STATUS_ERROR on any exception, including a missing JSON
        // key.
        int what = STATUS_DONE;
        try {
          URL url = new URL(apiHost + "/oauth/access_token");
          Log.i("InstagramAPI", "Opening Token URL " + url.toString());
          HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
          urlConnection.setRequestMethod("POST");
          urlConnection.setDoInput(true);
          urlConnection.setDoOutput(true);
          OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
          // Form body with values concatenated as-is, including the one-time code from the auth
          // dialog.
          writer.write("client_id=" + clientId + "&client_secret="
              + clientSecret + "&grant_type=authorization_code" + "&redirect_uri=" + redirectUri
              + "&code=" + code);
          writer.flush();
          String response = StreamUtils.readStream(urlConnection.getInputStream());
          Log.i("InstagramAPI", "response received");
          JSONObject jsonObj = (JSONObject) new JSONTokener(response).nextValue();

          accessToken = jsonObj.getString("access_token");
          Log.i("InstagramAPI", "Got access token");

          String instagramId = jsonObj.getJSONObject("user").getString("id");
          String instagramUsername = jsonObj.getJSONObject("user").getString("username");
          String instagramFullName = jsonObj.getJSONObject("user").getString("full_name");
          // Persisting here lets a later constructor read accessToken back from the session, and
          // lets fetchUserInfo use getUserId.
          session.saveSession(accessToken, instagramId, instagramUsername, instagramFullName);
        } catch (Exception ex) {
          what = STATUS_ERROR;
          ex.printStackTrace();
        }
        // arg1 = 1 marks the token stage, so the handler picks the "access token" error message.
        handler.sendMessage(handler.obtainMessage(what, 1, 0));
      }
    };
    t.start();
  }

  /**
   * Replaces progressDialog with a new one. It replies to the caller's handler with what
   * STATUS_NONE on success or STATUS_ERROR on failure, and always with arg1 = 2.
   */
  public void fetchUserInfo(final Handler replyHandler) {
    progressDialog = new ProgressDialog(context);
    progressDialog.setMessage("لطفا تا بارگذاری صفحه اندکی صبر کنید ...");
    progressDialog.show();
    Thread t = new Thread() {
      @Override
      public void run() {
        Log.i("InstagramAPI", "Fetching user info");
        int what = STATUS_NONE;
        try {
          // Depends on the user id saved by saveSession and on the current accessToken field, so
          // it needs a prior login or a restored session.
          URL url = new URL(apiHost + "/v1/users/"
              + session.getUserId() + "/?access_token=" + accessToken);
          Log.d("InstagramAPI", "Opening URL " + url.getPath());
          HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
          urlConnection.setRequestMethod("GET");
          urlConnection.setDoInput(true);
          urlConnection.connect();

          String response = StreamUtils.readStream(urlConnection.getInputStream());
          System.out.println(response);
          JSONObject jsonObj = (JSONObject) new JSONTokener(response).nextValue();
          JSONObject data = jsonObj.getJSONObject("data");

          // Keys are filled one by one. If any getString throws, the entries already put remain in
          // userInfo and the reply carries STATUS_ERROR.
          userInfo.put("id", data.getString("id"));
          userInfo.put("profile_picture", data.getString("profile_picture"));
          userInfo.put("username", data.getString("username"));
          userInfo.put("bio", data.getString("bio"));
          userInfo.put("website", data.getString("website"));

          JSONObject counts = data.getJSONObject("counts");
          userInfo.put("follows", counts.getString("follows"));
          userInfo.put("followed_by", counts.getString("followed_by"));
          userInfo.put("media", counts.getString("media"));
          userInfo.put("full_name", data.getString("full_name"));

          JSONObject meta = jsonObj.getJSONObject("meta");
          userInfo.put("code", meta.getString("code"));
        } catch (Exception ex) {
          what = STATUS_ERROR;
          ex.printStackTrace();
        }

        progressDialog.dismiss();
        replyHandler.sendMessage(replyHandler.obtainMessage(what, 2, 0));
      }
    };
    t.start();
  }

  public void setErrorCallback(ErrorCallback _callback) {
    callback = _callback;
  }

  public boolean isAuthorized() {
    return authorized;
  }

  /**
   * Returns the live map that fetchUserInfo fills, so its contents are complete only after a
   * success reply.
   */
  public HashMap<String, String> getUserInfo() {
    return userInfo;
  }

  /**
   * Also marks the client authorized when a token exists, so a token restored from the session
   * unblocks waiting API tasks without showing the auth dialog.
   */
  public boolean hasAccessToken() {
      if (accessToken != null)
          authorized = true;
    return (accessToken == null) ? false : true;
  }

  public void showAuthDialog() {
    authDialog.show();
  }

  /**
   * Does nothing when no token is held. Otherwise it clears the stored session and resets both the
   * token and authorized.
   */
  public void logout() {
    if (accessToken != null) {
        session.clear();
        this.accessToken = null;
        authorized = false;
    }
  }

  public InstagramSession getSession() {
    return session;
  }


  public interface ErrorCallback {
    public void onError(String error);
  }
}
