/*
 * Shows the signed-in user's recent Instagram photos in a grid and lets them spend coins to order
 * likes for one photo. onCreate reads the coin cost and member count, then checks a stored privacy
 * flag. It either shows a notice that closes the screen or loads recent media through
 * InstagramApiTask into ImageAdapter. Tapping a cell checks the local coin balance, sends the
 * order with RequestManager and updates the stored balance from the server's reply. The requesting
 * flag keeps at most one order in flight.
 */
package org.telegram.ui.telemember.Instagram;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.R;
import org.telegram.ui.telemember.RequestManager;
import org.telegram.ui.telemember.TelemberPrefs;

public class UserInstaImagesActivity extends android.app.Activity {

    /**
     * Static, and assigned from InstagramManager in onCreate whenever the media request is made.
     */
    public static InstagramClient instagramClient;
    ProgressDialog progressDialog;
    private GridView gridView;
    private ImageAdapter adapter;
    private int coins;
    private int memberCount;
    private boolean requesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // On a fresh launch the intent extras supply "coin" and "member". After recreation the
        // values written by onSaveInstanceState are used, and a missing key reads as 0.
        if (savedInstanceState == null) {
            savedInstanceState = extras;
        }
        coins = savedInstanceState.getInt("coin");
        memberCount = savedInstanceState.getInt("member");

        setContentView(R.layout.activity_instagram_images);

        // Unless the stored INSTA_ISPRIVATE value is exactly "false", the screen only shows the
        // notice and finishes when the button is pressed. No media is requested in that case.
        if (!TelemberPrefs.getPreferenceString(UserInstaImagesActivity.this, "INSTA_ISPRIVATE").equals("false")) {
            new android.support.v7.app.AlertDialog.Builder(UserInstaImagesActivity.this)
                .setTitle("")
                .setMessage("برای گرفتن لایک برای عکس خود لازم است ابتدا به تنظیمات اینستاگرام خود رفته و پروفایل خود را تا پایان گرفتن لایک از حالت خصوصی در بیاورید\n" +
                    "پس از تغییر حالت پروفایل خود یک بار از منوی برنامه از حساب اینستاگرام خود خارج شوید و سپس دوباره به حساب خود وارد شوید")
                .setNegativeButton("باشه", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
        } else {
            // Created only in this branch, which is also the only one that builds the grid whose
            // click handler shows this dialog.
            progressDialog = new ProgressDialog(UserInstaImagesActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("در حال ثبت اطلاعات ...");


            instagramClient = InstagramManager.getClient(UserInstaImagesActivity.this);
            // No extra query pairs. The task waits for the client to be authorized before sending.
            new InstagramApiTask(instagramClient, "/users/self/media/recent/") {
                protected void onResponse(JSONObject json) {
                    super.onResponse(json);
                    if (UserInstaImagesActivity.this != null)
                        try {
                            JSONArray array = json.getJSONArray("data");
                            ArrayList<ImageItem> lists = new ArrayList<ImageItem>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                JSONObject object2 = object.getJSONObject("images");
                                JSONObject object3 = object2.getJSONObject("low_resolution");
                                // The id keeps only the text before the first "_"; for example
                                // "123_456" becomes "123". The url is the low_resolution image.
                                lists.add(new ImageItem(object.getString("id").split("_")[0], object3
                                    .getString("url")));
                            }

                            // The grid is filled only after the whole array parses. On a
                            // JSONException it stays empty and a toast is shown. A network failure
                            // reaches the empty onFailure and shows nothing.
                            gridView = (GridView) findViewById(R.id.gridView);
                            adapter = new ImageAdapter(UserInstaImagesActivity.this, lists);
                            gridView.setAdapter(adapter);
                        } catch (JSONException e) {
                            Toast.makeText(UserInstaImagesActivity.this, "خطایی رخ داد . لطفا ارتباط اینترنت خود را بررسی نمایید", Toast.LENGTH_LONG).show();
                        }
                }
            }.execute(new String[0]);
        }
    }

    /**
     * Stores the two values that onCreate reads back when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("coin", coins);
        outState.putInt("member", memberCount);
    }

    public class ImageAdapter extends BaseAdapter {

        public Activity activity;
        /**
         * Replaced by the constructor's list, and that list is kept by reference.
         */
        ArrayList<ImageItem> items = new ArrayList<ImageItem>();
        public LayoutInflater inflater;

        public ImageAdapter(Activity activity, ArrayList<ImageItem> items) {
            this.activity = activity;
            this.items = items;
            inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        public int getCount() {
            return items.size();
        }

        /**
         * Returns null, so getView reads items directly by position.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Views are recycled through the ViewHolder stored as the tag. A new click listener is
         * attached on every call, so a reused row always orders the photo it currently shows.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.each_user_contents_grid, null);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.loading = (ProgressBar) convertView.findViewById(R.id.image_loading);
                holder.row = (LinearLayout) convertView.findViewById(R.id.lineItem);
                loadImage(items.get(position).getUrl(), holder.image, holder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            loadImage(items.get(position).getUrl(), holder.image, holder);
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before the balance check and reset on every exit (low balance, error,
                    // success), so repeated taps cannot start a second order.
                    if (!UserInstaImagesActivity.this.requesting) {
                        UserInstaImagesActivity.this.requesting = true;
                        // coins is the cost of the order. Example: a stored balance of 40 with a
                        // cost of 50 shows the toast and returns without any request.
                        if (TelemberPrefs.getSeke(UserInstaImagesActivity.this) < coins) {
                            UserInstaImagesActivity.this.requesting = false;
                            Toast.makeText(UserInstaImagesActivity.this, "برای انجام این کار سکه کافی ندارید", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        UserInstaImagesActivity.this.progressDialog.show();
                        // Sends the photo id, the cost as "seke", the member count and the image
                        // url.
                        RequestManager.sendRequest(UserInstaImagesActivity.this, TelemberPrefs.orderLikeBegirUrl, new RequestManager.RequestCallback() {
                            @Override
                            public void onError() {
                                // Resetting the flag lets the user retry after a failed request.
                                requesting = false;
                                progressDialog.cancel();
                                Toast.makeText(UserInstaImagesActivity.this, "خطایی رخ داد . لطفا ارتباط اینترنت خود را بررسی نمایید", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onSuccess(String response) {
                                progressDialog.cancel();
                                requesting = false;
                                // The server answers "yes" on success, otherwise it returns the user's actual coin balance.
                                if (response.contains("yes")) {
                                    new android.support.v7.app.AlertDialog.Builder(UserInstaImagesActivity.this)
                                        .setTitle("")
                                        .setMessage("عکس شما ثبت شد . به زودی لایک خود را دریافت خواهید کرد .\n" +
                                            "لطفا تا پایان گرفتن لایک پروفایل خود را از حالت عمومی خارج نکنید.\n" +
                                            "دقت داشته باشید که عکس  شما پس از بررسی غیر اخلاقی و مخالف قوانین نظام جمهوری اسلامی ایران نبودن تایید و در برنامه نمایش داده می شود")
                                        .setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                finish();
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert).show();

                                    // The cost is deducted locally only after the server confirms;
                                    // for example, a balance of 120 with a cost of 50 becomes 70.
                                    TelemberPrefs.setSeke(UserInstaImagesActivity.this, TelemberPrefs.getSeke(UserInstaImagesActivity.this) - coins);
                                } else {
                                    Toast.makeText(UserInstaImagesActivity.this, "برای انجام این کار سکه کافی ندارید", Toast.LENGTH_SHORT).show();
                                    Toast.makeText(UserInstaImagesActivity.this, "سکه شما تصحیح شد", Toast.LENGTH_SHORT).show();
                                    // The whole response must parse as an integer, and it replaces
                                    // the local balance outright before the screen closes.
                                    TelemberPrefs.setSeke(UserInstaImagesActivity.this, Integer.parseInt(response));
                                    finish();
                                }
                            }
                        }, new Pair<String, String>("id", items.get(position).getId()),
                            new Pair<String, String>("seke", coins + ""),
                            new Pair<String, String>("member", memberCount + ""),
                            new Pair<String, String>("photo", items.get(position).getUrl())).start();
                    }
                }
            });
            return convertView;
        }

        /**
         * The image stays hidden until loading completes, then the spinner is hidden and the image
         * shown. On failure or cancel the spinner stays. The shared ImageLoader singleton is
         * initialized lazily with a default configuration on first use, and results are cached in
         * memory and on disk.
         */
        private void loadImage(String imageUrl, ImageView imageView, final ViewHolder holder) {
            holder.image.setVisibility(View.GONE);
            if (!ImageLoader.getInstance().isInited())
                ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
            ImageLoader.getInstance().displayImage(imageUrl, imageView,
                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build(),
                new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                  com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                  Bitmap loadedImage) {
                        holder.image.setVisibility(View.VISIBLE);
                        holder.loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                }, new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current,
                                  int total) {
                    }
                });
        }

        /**
         * Caches the cell's view lookups so recycled views skip findViewById.
         */
        public class ViewHolder {
            ImageView image;
            ProgressBar loading;
            LinearLayout row;
        }
    }

    /**
     * Holds one media entry: the id prefix sent with the order and the low-resolution url shown in
     * the grid and sent as "photo".
     */
    public class ImageItem {

        private String id;
        private String url;

        public ImageItem(String id, String url) {
            this.id = id;
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public String getId() {
            return id;
        }
    }
}
