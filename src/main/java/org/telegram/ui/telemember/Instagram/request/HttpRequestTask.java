/*
 * Runs one HTTP request on a background thread and hands the response body back on the UI thread.
 * doInBackground calls performRequest, which builds a form body from the constructor's pairs and
 * sends the cookie string saved under INSTA_COOKIES along with any headers queued in
 * InstagramHeaders.headers. On a 200 reply it also collects Set-Cookie values into a CookieManager
 * shared by every instance. onPostExecute passes the body to deliverResult, which calls onFailure
 * or onSuccess depending on the failed flag; subclasses override those two empty hooks.
 */
package org.telegram.ui.telemember.Instagram.request;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.telegram.ui.telemember.TelemberPrefs;

public class HttpRequestTask extends AsyncTask {
        private String url = "";
        /**
         * Filled once by the constructor; each pair becomes one key=value field of the body, in
         * insertion order.
         */
        LinkedList<Pair<String, String>> params = new LinkedList<Pair<String, String>>();
        private Context context = null;
        /**
         * Rebuilt at each performRequest; it is non-empty exactly when params is non-empty, which
         * is what selects POST over GET.
         */
        String postBody = "";
        /**
         * When true, a 200 reply that carries Set-Cookie headers writes the whole shared cookie
         * store back to INSTA_COOKIES.
         */
        boolean saveCookies = false;
        /**
         * Cleared at the start of performRequest and set by markFailed; deliverResult reads it to
         * pick the callback.
         */
        boolean failed = false;
        /**
         * Static, so cookies from every task collect in one store for the life of the process.
         */
        static CookieManager cookieManager = new CookieManager();


        /**
         * Each pair is copied into a new Pair, so later replacing entries of the caller's array
         * does not change the body.
         */
        public HttpRequestTask(Boolean saveCookies,Context context, String url, Pair<String, String>... params) {
            for (Pair<String, String> param : params) {
                this.params.add(new Pair<String, String>(param.first, param.second));
            }
            this.url = url;
            this.context = context;
            this.saveCookies = saveCookies;
        }



        /**
         * Sends the request (POST when there are parameters, GET otherwise) and returns the response body.
         * Non-200 responses and errors mark the task as failed; on errors an empty string is returned.
         */
        protected String performRequest(String... params) {
            HttpURLConnection urlConnection;
            String result = "";
            failed = false;
            try {
                postBody = "";
                // Each pair adds first=second&, so (a,1),(b,2) give "a=1&b=2&" with a trailing
                // '&'; values are written as given, without URL encoding.
                for (Pair<String, String> param : this.params) {
                    postBody+=param.first+"="+param.second+"&";
                }
                URL url = new URL(this.url);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Cookie",TelemberPrefs.getPreferenceString(context,"INSTA_COOKIES"));
                // prepare creates the shared map on first use, so the loop below never iterates a
                // null map.
                InstagramHeaders.prepare();
                // Pending extra headers are applied once and then cleared
                Iterator hit = InstagramHeaders.headers.entrySet().iterator();
                while(hit.hasNext()) {
                    Map.Entry pair = (Map.Entry) hit.next();
                    System.out.println(pair.getKey() + " = " + pair.getValue());
                    urlConnection.setRequestProperty((String) pair.getKey(), (String) pair.getValue());
                    hit.remove();
                }
                // Method, headers and doOutput must all be set before getOutputStream, which
                // starts sending the request.
                if (postBody.length() > 0) {
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                    wr.writeBytes(postBody);
                    wr.flush();
                    wr.close();
                } else {
                    urlConnection.setRequestMethod("GET");
                }
                BufferedReader reader;
                String line;
                // Any status other than 200 returns the error-stream text with failed set,
                // skipping gzip handling and cookie capture.
                if(urlConnection.getResponseCode()!=200){
                    InputStream inputStream = urlConnection.getErrorStream();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    reader = new BufferedReader(inputStreamReader);
                    while ((line = reader.readLine()) != null) {
                        result += line;
                    }
                    reader.close();
                    markFailed();
                    return result;
                }
                InputStream inStream = urlConnection.getInputStream();
                // The body is unzipped only when Content-Encoding is exactly "gzip".
                if ("gzip".equals(urlConnection.getContentEncoding())) {
                    inStream = new GZIPInputStream(inStream);
                }
                InputStreamReader inputStreamReader = new InputStreamReader(inStream);
                reader = new BufferedReader(inputStreamReader);
                // readLine strips line breaks, so a multi-line body comes back joined into one
                // line.
                while ((line = reader.readLine()) != null) {
                    result += line;
                }
                reader.close();
                Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
                List<String> cookiesHeader = headerFields.get("Set-Cookie");
                if(cookiesHeader != null)
                {
                    for (String cookie : cookiesHeader)
                    {
                        cookieManager.getCookieStore().add(null,  HttpCookie.parse(cookie).get(0));
                        // Only the first cookie parsed from each Set-Cookie value is kept;
                        // splitting it on '=' puts the name first, and when that name is csrftoken
                        // the second piece is also saved under INSTA_CSRFTOKEN.
                        String [] co=HttpCookie.parse(cookie).get(0).toString().split("=");
                        if(co.length>1) {
                            if (co[0].equals("csrftoken")) {
                                TelemberPrefs.putStringPreference(context,"INSTA_CSRFTOKEN",co[1]);
                            }
                        }
                    }
                    // Saves every cookie in the shared store, joined with ';', and not only those
                    // from this reply; this is the string later requests send as their Cookie
                    // header.
                    if(saveCookies){
                        TelemberPrefs.putStringPreference(context,"INSTA_COOKIES", TextUtils.join(";", cookieManager.getCookieStore().getCookies()));
                    }
                }
            } catch (IOException e) {
                // After any exception the result is "" with failed set, so onFailure receives an
                // empty string.
                markFailed();
                result = "";
            } catch (Exception e) {
                Log.d("Oh 2 ",""+e.getMessage());
                markFailed();
                result = "";
            }
            return result;
        }


        void markFailed(){
            failed=true;
        }

        /**
         * Empty hook for subclasses, called with the body of a 200 reply.
         */
        protected void onSuccess(String result) {

        }

        /**
         * Empty hook for subclasses, called with the error-stream text of a non-200 reply, or with
         * "" after an exception.
         */
        protected void onFailure(String result) {

        }

        protected void deliverResult(String result) {
            super.onPostExecute(result);
            if (failed) {
                onFailure(result);
            } else {
                onSuccess(result);
            }
        }


        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs on the worker thread; the request is built from the constructor's fields, and
            // the returned body reaches onPostExecute.
            return performRequest((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            deliverResult((String)o);
        }
    }
