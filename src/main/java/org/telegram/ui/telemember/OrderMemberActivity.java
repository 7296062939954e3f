/*
 * Collects a Telegram channel id, a name and a description, checks the channel through the
 * Telegram API, and then posts an order to a server. onCreate reads the "seke" and "view" intent
 * extras into coinCount and memberValue, publishes this instance and a main-looper Handler in
 * static fields, and wires the two buttons. The confirm button resolves the username, fetches the
 * full channel, stores its about text and a photo location string in imageLink, and starts a photo
 * download. loadImage, given the downloaded file, shows the picture in a dialog whose accept
 * button sets channelConfirmed and confirmedId. The submit button requires that confirmation for
 * the exact current id before submitRequest sends the form and handleSubmitResult updates the
 * stored count.
 */
package org.telegram.ui.telemember;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.processbutton.iml.ActionProcessButton;

import java.io.File;
import java.io.FileInputStream;

import org.telegram.messenger.R;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public class OrderMemberActivity extends Activity {

    ImageView confirmButton;
    EditText idInput;
    EditText nameInput;
    EditText descriptionInput;
    ActionProcessButton submitButton;
    /**
     * Set only by an accept button in one of the confirmation dialogs; together with confirmedId
     * it gates submission, so changing the id after confirming forces a new confirmation.
     */
    boolean channelConfirmed = false;
    /**
     * Holds the id text at the moment of acceptance; submit compares it with the current cleaned
     * id by exact string equality, so confirming "mychannel" and then typing "mychannel2" blocks
     * the request.
     */
    String confirmedId;
    /**
     * Comes from the "seke" intent extra and is sent as the "seke" parameter; on a "yes" response
     * it is parsed with Integer.parseInt and subtracted from the stored count, so it must be a
     * decimal integer string.
     */
    String coinCount;
    /**
     * Comes from the "view" intent extra and is forwarded unchanged as the "member" parameter.
     */
    String memberValue;
    private String phone = "";
    /**
     * Recreated for every lookup started from the confirm dialog and closed by whichever step ends
     * that lookup; it is null until the first lookup.
     */
    public ProgressDialog progressDialog;
    /**
     * The full-size photo that loadImage stores for showChannelImageDialog; the form itself shows
     * a rounded copy.
     */
    public  Bitmap channelBitmap;
    /**
     * Filled from the full channel's about text during each lookup and shown by both confirmation
     * dialogs.
     */
    public  String channelAbout = "";
    /**
     * Set in onCreate; the static loadImage reaches the activity only through this field and
     * mainHandler, so it must not run before onCreate.
     */
    private static OrderMemberActivity instance;
    public static Handler mainHandler;
    /**
     * Static, so it keeps its value across activity instances; it is empty when the channel has no
     * photo, otherwise it holds the underscore-joined photo location built during confirmation,
     * and it is sent as "imagelink".
     */
    private static String imageLink = "";


    /**
     * Must run after setContentView, because every lookup reads the order_member layout; the
     * submit button starts in ENDLESS mode and handleSubmitResult later switches it to PROGRESS to
     * show a fixed final value.
     */
    public void initViews() {
        idInput = (EditText) findViewById(R.id.et_id);
        nameInput = (EditText) findViewById(R.id.et_name);
        descriptionInput = (EditText) findViewById(R.id.et_tozih);
        submitButton = (ActionProcessButton) findViewById(R.id.btn_sabt);
        confirmButton = (ImageView) findViewById(R.id.btn_taeed);
        channelImageView = (ImageView) findViewById(R.id.iv_channel_upload);

        submitButton.setMode(ActionProcessButton.Mode.ENDLESS);
        submitButton.setText("ارسال درخواست");

    }
    /**
     * Shows the rounded channel photo on the form once loadImage has decoded it.
     */
    ImageView channelImageView;

    /**
     * Decodes the file with BitmapFactory on the calling thread; a decode or IO failure is saved
     * via TelemberPrefs.saveException and leaves bitmap null, in which case nothing else happens
     * and the progress dialog stays open. On success it stores the full bitmap, cancels the
     * progress dialog, posts showChannelImageDialog and puts a rounded copy on the form's image
     * view.
     */
    public static void loadImage(String name,File file,int s){
        Bitmap bitmap=null;
        try {

            FileInputStream fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        }catch (Exception e){
            TelemberPrefs.saveException(e,instance.getApplicationContext());
        }
        if(bitmap!=null){
            instance.channelBitmap=bitmap;
            instance.progressDialog.cancel();

            // The dialog is built through mainHandler, so it is created on the main looper
            // whatever thread called loadImage.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    instance.showChannelImageDialog();
                }
            });

            instance.channelImageView.setImageBitmap(instance.toRoundBitmap(bitmap));
        }
    }
    private Paint shaderPaint;
    /**
     * Draws the source through a clamped BitmapShader into a new transparent ARGB_8888 bitmap of
     * the same size, with corner radii as large as the whole width and height, rounding the
     * corners as far as the rectangle allows; a 200x200 image becomes a circle of diameter 200.
     * Returns null for null input or when any Throwable is caught and logged.
     */
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                Bitmap circleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                circleBitmap.eraseColor(Color.TRANSPARENT);
                Canvas canvas = new Canvas(circleBitmap);
                BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                // The Paint and the RectF are created together on first use and reused, so only
                // the shader and the bounds change per call.
                if (shaderPaint == null) {
                    shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    roundRect = new RectF();
                }
                shaderPaint.setShader(shader);
                roundRect.set(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawRoundRect(roundRect, bitmap.getWidth(), bitmap.getHeight(), shaderPaint);
                return circleBitmap;
            } catch (Throwable th) {
                FileLog.e("tmessages", th);
            }
        }
        return null;
    }

    private RectF roundRect;


    /**
     * Confirmation dialog for a channel with no photo: shows channelAbout in the alert2 text view
     * and leaves that layout's image view untouched.
     */
    private void showChannelDialog(String about){
        final Dialog dialog = new Dialog(this);
        dialog.setTitle("تایید کانال");
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert2);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Button acceptButton = (Button) dialog.findViewById(R.id.moshahede);
        Button rejectButton = (Button) dialog.findViewById(R.id.takhallof);
        TextView textView=(TextView)dialog.findViewById(R.id.channel_detail);
        textView.setText(channelAbout);
        // Accepting records the id currently in the field, which the caller has already cleaned,
        // so submit can check that it has not changed since.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                channelConfirmed = true;
                confirmedId = idInput.getText().toString();
                dialog.dismiss();
            }
        });
        // Rejecting leaves channelConfirmed and confirmedId as they were and only asks, by toast,
        // for the id again.
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Toast.makeText(OrderMemberActivity.this, "لطفا آیدی را مجددا وارد نمایید", Toast.LENGTH_SHORT).show();
            }
        });

        dialog.show();


    }


    public String cleanId(String id){
        return   id.replace(" ","").replace("-","").replace("/","").replace("@","").replace(")", "").replace("(", "").replace(".","").replace(":","");
    }

    /**
     * Follows the same flow as showChannelDialog but also shows channelBitmap, which loadImage
     * sets just before posting this call.
     */
    public void showChannelImageDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.setTitle("تایید کانال");
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.alert2);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Button acceptButton = (Button) dialog.findViewById(R.id.moshahede);
        Button rejectButton = (Button) dialog.findViewById(R.id.takhallof);
        ImageView imageView=(ImageView)dialog.findViewById(R.id.iv_chanel);
        imageView.setImageBitmap(channelBitmap);
        TextView textView=(TextView)dialog.findViewById(R.id.channel_detail);
        textView.setText(channelAbout);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                channelConfirmed = true;
                confirmedId = idInput.getText().toString();
                dialog.dismiss();
            }
        });
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Toast.makeText(OrderMemberActivity.this, "لطفا آیدی را مجددا وارد نمایید", Toast.LENGTH_SHORT).show();

            }
        });

        dialog.show();


    }



    /**
     * A response containing "yes" anywhere counts as success: the count from TelemberPrefs.getSeke
     * is reduced by coinCount (500 stored with coinCount "120" gives 380) and the button is
     * disabled at 100. Any other response is parsed as an integer and overwrites the stored count,
     * so a body that is not a plain integer makes parseInt throw NumberFormatException. On that
     * path the button stays enabled at 99, so the user can submit again.
     */
    public void handleSubmitResult(String response) {
        if (response.contains("yes")) {
            Toast.makeText(OrderMemberActivity.this, "درخواست شما ثبت شد و پس از تایید ناظر به نمایش در خواهد آمد", Toast.LENGTH_SHORT).show();
            TelemberPrefs.setSeke(OrderMemberActivity.this, TelemberPrefs.getSeke(OrderMemberActivity.this) - Integer.parseInt(coinCount));
            submitButton.setMode(ActionProcessButton.Mode.PROGRESS);
            submitButton.setProgress(100);
            submitButton.setText("درخواست ثبت شد");
            submitButton.setEnabled(false);
        } else {
            Toast.makeText(OrderMemberActivity.this, "عدم همخوانی اطلاعات برنامه با سرور ، تعداد سکه ها تصحیح شد", Toast.LENGTH_SHORT).show();
            TelemberPrefs.setSeke(OrderMemberActivity.this, Integer.parseInt(response));
            submitButton.setMode(ActionProcessButton.Mode.PROGRESS);
            submitButton.setProgress(99);
            submitButton.setText("مشکل در ثبت");
        }
    }

    /**
     * Passed to TelemberPrefs as the uncaught-exception handler in onCreate; it saves the
     * throwable through TelemberPrefs.saveException with this activity as context.
     */
    public void handleUncaughtException(Thread t, Throwable e) {
        TelemberPrefs.saveException(e,this);
    }

    /**
     * Reports availability only from whether an active network exists, so a request can still end
     * in onError and showNetworkAlert.
     */
    private boolean isNetworkAvailable() {
        return ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    /**
     * Retry dialog: its button re-checks the network and either resubmits the current fields or
     * opens a fresh alert; the current dialog is dismissed in both cases, so only one alert stays
     * on screen.
     */
    private void showNetworkAlert() {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.networck_alert);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        ((Button) dialog.findViewById(R.id.btn_etesal_mojadad)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    submitButton.setProgress(1);
                    submitRequest();
                } else {
                    showNetworkAlert();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private String loadPhone() {
        return TelemberPrefs.getPhone(this);
    }

    /**
     * Shows TelemberPrefs' restart dialog first, then picks the endpoint from TelemberPrefs.active
     * (orderViewUrl when true, orderMember2Url otherwise). Both branches send the same six values,
     * read at call time: id, nam, tozih, imagelink, seke and member. Success goes to
     * handleSubmitResult and errors open the retry alert.
     */
    void submitRequest(){

        TelemberPrefs.showRestartDialog(this);
        if (TelemberPrefs.active) {
            RequestManager.sendRequest( OrderMemberActivity.this, TelemberPrefs.orderViewUrl, new RequestManager.RequestCallback() {
                @Override
                public void onError() {
                    showNetworkAlert();
                }

                @Override
                public void onSuccess(final String response) {
                    // handleSubmitResult touches views and shows toasts, so it is moved onto the
                    // UI thread.
                    OrderMemberActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleSubmitResult(response);
                        }
                    });
                }
            }, new Pair<String, String>("id", idInput.getText().toString()),
                    new Pair<String, String>("nam", nameInput.getText().toString()),
                    new Pair<String, String>("tozih", descriptionInput.getText().toString()),
                    new Pair<String, String>("imagelink", imageLink),
                    new Pair<String, String>("seke", coinCount),
                    new Pair<String, String>("member", memberValue)).start();
        } else {
            RequestManager.sendRequest(OrderMemberActivity.this, TelemberPrefs.orderMember2Url, new RequestManager.RequestCallback() {
                @Override
                public void onError() {
                    showNetworkAlert();
                }

                @Override
                public void onSuccess(final String response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleSubmitResult(response);
                        }
                    });
                }
            }, new Pair<String, String>("id", idInput.getText().toString()),
                    new Pair<String, String>("nam", nameInput.getText().toString()),
                    new Pair<String, String>("tozih", descriptionInput.getText().toString()),
                    new Pair<String, String>("imagelink", imageLink),
                    new Pair<String, String>("seke", coinCount),
                    new Pair<String, String>("member", memberValue)).start();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_member);
        // The handler given to TelemberPrefs forwards every uncaught throwable to
        // handleUncaughtException, which saves it through TelemberPrefs.
        TelemberPrefs.setExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable throwable) {
                OrderMemberActivity.this.handleUncaughtException(thread, throwable);
            }
        });

        phone = loadPhone();
        // instance and mainHandler are published before any lookup can start, because loadImage
        // and the lookup callbacks reach the activity through them.
        instance=this;
        mainHandler = new Handler(instance.getMainLooper());

        Intent intent = getIntent();
        // getStringExtra returns null for an absent extra, and both values are passed on as they
        // are.
        coinCount = intent.getStringExtra("seke");
        memberValue = intent.getStringExtra("view");
        // A non-cancelable notice with a do-nothing button, shown while the form is being set up.
        new android.support.v7.app.AlertDialog.Builder(this).
                setTitle("توجه").
                setMessage("کنال هایی با محتوای غیر اخلاقی ، غیر اسلامی ، خلاف سیاست های نظام و  نا متناسب تایید نخواهند شد و امکان برگشته سکه وجود نخواهد شد.").
                setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int args) {}
                }).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).show();




        initViews();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (idInput.getText().toString().contains("telegram.me") || idInput.getText().toString().contains("http://") || idInput.getText().toString().contains("https://")) {
                    new android.support.v7.app.AlertDialog.Builder(OrderMemberActivity.this).
                            setTitle("توجه").
                            setMessage("لطفا آیدی عمومی کانال بدون @  وارد شود . برای مثال اگر شما با کلیک بر روی این لینک @channel  وارد کانال خود میشوید . فقط و فقط عبارت channel  را در قسمت آیدی وارد نمایید.").
                            setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int args) {}
                            }).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).show();
                } else {
                    if (idInput.getText().toString().length() > 0) {
                        // The field is overwritten with the cleaned id before asking, so the
                        // lookup and any later confirmedId both use the cleaned form.
                        idInput.setText(cleanId(idInput.getText().toString()));
                    }
                    new android.support.v7.app.AlertDialog.Builder(OrderMemberActivity.this).
                            setTitle("توجه").
                            setMessage("آیا مطمئنید آیدی درست وارد شده؟").
                            setPositiveButton("لود عکس برای اطمینان", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int args) {
                                    // The lookup starts only for ids longer than four characters
                                    // without "@"; for any other id the button just closes the
                                    // dialog.
                                    if (idInput.getText().toString().length() > 4 && !idInput.getText().toString().contains("@")) {
                                        progressDialog = new ProgressDialog(OrderMemberActivity.this);
                                        progressDialog.setMessage("در حال بارگذاری عکس\nدر صورتی که لود شدن عکس زیاد طول می کشد میتواند به یکی از دو دلیل زیر باشد :\n 1_ اینترنت شما قطع است\n 2_ آیدی شما موقتا توسط تلگرام محدود شده است و باید چند دقیقه تا چند ساعت صبر نمایید");
                                        progressDialog.show();

                                        // First step: resolve the username to a peer; the response
                                        // is cast to TL_contacts_resolvedPeer.
                                        TLRPC.TL_contacts_resolveUsername req = new TLRPC.TL_contacts_resolveUsername();
                                        req.username = idInput.getText().toString();
                                        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
                                            public void run(final TLObject response, final TLRPC.TL_error error) {
                                                Utilities.postRunnable(new Runnable() {
                                                    public void run() {
                                                        if (error == null) {
                                                            TLRPC.TL_contacts_resolvedPeer res = (TLRPC.TL_contacts_resolvedPeer) response;
                                                            // An empty chats list means the name did not resolve
                                                            // to a chat, so the lookup ends here with a toast.
                                                            if (res.chats.size() == 0) {
                                                                Toast.makeText(OrderMemberActivity.instance, "خطا : لطفا آیدی کانال وارد کنید.", Toast.LENGTH_SHORT).show();
                                                                progressDialog.dismiss();
                                                            } else {
                                                                // Only the first chat is used; its id and
                                                                // access_hash form the TL_inputChannel that
                                                                // getFullChannel needs.
                                                                TLRPC.Chat chat = res.chats.get(0);


                                                                TLRPC.TL_inputChannel inputChannel = new TLRPC.TL_inputChannel();
                                                                inputChannel.channel_id = chat.id;
                                                                inputChannel.access_hash = chat.access_hash;
                                                                TLRPC.TL_channels_getFullChannel req1 = new TLRPC.TL_channels_getFullChannel();
                                                                req1.channel = inputChannel;
                                                                ConnectionsManager.getInstance().sendRequest(req1, new RequestDelegate() {
                                                                    public void run(TLObject response, TLRPC.TL_error error) {
                                                                        Utilities.postRunnable(new Runnable() { public void run() {
                                                                        // A failed full-channel request ends the lookup with
                                                                        // the same toast as a failed resolve.
                                                                        if (error != null) {
                                                                            progressDialog.dismiss();
                                                                            Toast.makeText(OrderMemberActivity.this, "کانال اشتباه است .", Toast.LENGTH_SHORT).show();
                                                                            return;
                                                                        }
                                                                        TLRPC.TL_messages_chatFull resf = (TLRPC.TL_messages_chatFull) response;
                                                                        TLRPC.TL_channelFull full = (TLRPC.TL_channelFull) resf.full_chat;

                                                                        // Stored before branching, so both confirmation
                                                                        // dialogs show the same about text.
                                                                        channelAbout = full.about;

                                                                        // Without photo sizes, imageLink is cleared so no
                                                                        // link from an earlier channel is sent, and the
                                                                        // confirmation dialog opens at once.
                                                                        if (full.chat_photo.sizes.size() == 0) {

                                                                            imageLink = "";
                                                                            Toast.makeText(OrderMemberActivity.instance, "کانال شما عکس ندارد", Toast.LENGTH_SHORT).show();
                                                                            showChannelDialog(full.about);
                                                                            progressDialog.dismiss();
                                                                        } else {
                                                                            // With a photo, FileLoader.active is set and only
                                                                            // the first size is used; the progress dialog stays
                                                                            // open until loadImage cancels it.
                                                                            FileLoader.active = true;
                                                                            // The location fields are joined in the order dc_id,
                                                                            // local_id, secret, volume_id, then type, h, w,
                                                                            // size; 2, 100, 5, 7, "a", 160, 160, 9000 gives
                                                                            // "2_100_5_7_a_160_160_9000".
                                                                            TLRPC.PhotoSize thum = full.chat_photo.sizes.get(0);
                                                                            // photo location sent to the server as underscore-separated fields
                                                                            imageLink = thum.location.dc_id + "_" + thum.location.local_id + "_" + thum.location.secret + "_" + thum.location.volume_id + "_" + thum.type + "_" + thum.h + "_" + thum.w + "_" + thum.size;
                                                                            // Only a different log marker depends on whether the
                                                                            // location is a TL_fileLocation; the flow continues
                                                                            // the same way.
                                                                            if (thum.location instanceof TLRPC.TL_fileLocation) {
                                                                                Log.d("tah", "2131233");
                                                                            } else {
                                                                                Log.d("tah", "213");
                                                                            }
                                                                            // Requests that photo size from FileLoader; this
                                                                            // callback returns without waiting for the download.
                                                                            FileLoader.getInstance().loadFile(thum, null, false);
                                                                        }
                                                                        }});
                                                                    }
                                                                });


                                                            }
                                                        } else {
                                                            // A failed username resolve closes the progress
                                                            // dialog and reports the error by toast.
                                                            progressDialog.dismiss();
                                                            Toast.makeText(OrderMemberActivity.this, "کانال اشتباه است .", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                            }
                                        });


                                    }
                                }
                            }).
                                    setCancelable(true).setIcon(android.R.drawable.ic_dialog_alert).show();
                }
            }
        });



        // Checks run in a fixed order, and the first failing check shows its toast and stops:
        // field lengths, "@", the length cap, "|", then confirmation and network.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (idInput.getText().toString().length() > 0) {
                    idInput.setText(cleanId(idInput.getText().toString()));
                }

                // Requires an id of more than four characters and a non-empty name and
                // description; "abcd" fails and falls through to the incomplete-form toast.
                if (idInput.getText().toString().length() > 4 && nameInput.getText().toString().length() > 0 && descriptionInput.getText().toString().length() > 0) {
                    if (idInput.getText().toString().contains("@")) {
                        Toast.makeText(OrderMemberActivity.this, "لطفا آیدی را بدون @ وارد نمایید", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Each field is capped at 75 characters.
                    if (idInput.getText().toString().length() > 75 || nameInput.getText().toString().length() > 75 || descriptionInput.getText().toString().length() > 75) {
                        Toast.makeText(OrderMemberActivity.this, "مشخاصات باید کمتر از 75 کارکتر باشند", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The "|" character is refused in every field.
                    if (idInput.getText().toString().contains("|") || nameInput.getText().toString().contains("|") || descriptionInput.getText().toString().contains("|")) {
                        Toast.makeText(OrderMemberActivity.this, "کارکتر    |    مجاز نیست.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Submission needs a confirmation made for exactly the current id; without it
                    // the request is refused with a toast.
                    if (channelConfirmed && idInput.getText().toString().equals(confirmedId)) {

                        if (isNetworkAvailable()) {
                            if (idInput.getText().toString().contains("|") || nameInput.getText().toString().contains("|") || descriptionInput.getText().toString().contains("|")) {
                                Toast.makeText(OrderMemberActivity.this, "لطفا از کاراکتر | استفاده نکنید.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // setProgress(1) marks the button as busy before the request, the same
                            // step the retry button takes.
                            submitButton.setProgress(1);
                            submitRequest();
                            return;
                        }
                        showNetworkAlert();
                        return;
                    }
                    Toast.makeText(OrderMemberActivity.this, "لطفا عکس کانال را با دکمه تیک تایید نمایید", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(OrderMemberActivity.this, "لطفا مشخصات را کامل نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
