/*
 * Runs one authenticated GET against the Instagram v1 API on a background thread and hands the
 * result to overridable callbacks. The constructor captures the client, its session, the path and
 * query pairs. doInBackground calls request, which first waits for the client to report
 * authorization, then builds the URL, performs the call and returns the body. onPostExecute routes
 * that body through handleResult to exactly one of onResponse or onFailure, using the failed flag
 * set during the request. Subclasses override those two hooks to consume the JSON.
 */
package org.telegram.ui.telemember.Instagram;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.util.Pair;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;

import org.json.JSONObject;
import org.telegram.ui.telemember.Instagram.util.StreamUtils;

public class InstagramApiTask extends AsyncTask {
  InstagramSession session;

  LinkedList<Pair<String, String>> params =
      new LinkedList<Pair<String, String>>();
  boolean failed = false;

  private String path = "";
  private Activity activity = null;
  InstagramClient client = null;

  /**
   * Copies each supplied pair into this task's own list. Keys are later appended to the query
   * as-is, while values are URL-encoded.
   */
  public InstagramApiTask(InstagramClient _client, String _path,
      Pair<String, String>... _params) {
    for (Pair<String, String> pair : _params) {
      params.add(new Pair<String, String>(pair.first, pair.second));
    }
    path = _path;
    session = _client.getSession();
    client = _client;
  }

  protected String request(String... strings) {
    // Block until the client has finished authorizing.
    while (!client.isAuthorized())
        try {
            // Polls every 800 ms with no upper bound. The loop ends only once isAuthorized returns
            // true, so the request never starts without a completed login.
            Thread.sleep(800);
        } catch (Exception e) {
        }

    String responseData = "";
    // Cleared on every call so that a failure from an earlier request cannot leak into this one.
    failed = false;
    try {
      // Example: path "/users/self/media/recent/" with token T gives apiHost +
      // "/v1/users/self/media/recent/?access_token=T", and a pair ("count","a b") then appends
      // "&count=a+b".
      String url =
        InstagramClient.apiHost + "/v1"
            + path + "?access_token=" + session.getAccessToken();
      
      for (Pair<String,String> param : params) {
    	  url += "&" + param.first + "=" + URLEncoder.encode(param.second, "UTF-8");
      }
      HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
      urlConnection.setRequestMethod("GET");
      urlConnection.setDoInput(true);
      urlConnection.connect();
      // On any exception responseData stays "" and failed is set, so handleResult takes the
      // failure branch.
      responseData = StreamUtils.readStream(urlConnection.getInputStream());
      System.out.println(responseData);
    } catch (IOException e) {
      markFailed();
    } catch (Exception e) {
        Log.d("Oh 2 ", e.getMessage());
      markFailed();
    }
    return responseData;
  }

  void markFailed() {
    failed = true;
  }

  /**
   * A body that is empty or not a JSON object makes the JSONObject constructor throw, which also
   * ends in onFailure.
   */
  protected void handleResult(String string) {
    super.onPostExecute(string);

    if (failed) {
      onFailure();
    } else {
      try {
        onResponse(new JSONObject(string));
      } catch (Exception e) {
        onFailure();
      }
    }
  }

  protected void onResponse(JSONObject object) {

  }

  protected void onFailure() {

  }

  /**
   * The execute arguments are passed through but never read by request; callers pass an empty
   * String[] so the cast holds.
   */
  @Override
  protected Object doInBackground(Object[] objects) {
    return request((String[]) objects);
  }

  @Override
  protected void onPostExecute(Object string) {
    handleResult((String) string);
  }
}
