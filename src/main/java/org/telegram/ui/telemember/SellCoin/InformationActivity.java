/*
 * Collects a first name, last name, phone and card number, checks their lengths, and passes them
 * as extras to ChoiceMoneyActivity. On create it starts a request to TelemberPrefs.priceNewsUrl,
 * and a reply that splits on '|' into a non-"0" status and a message raises a dialog that cannot
 * be dismissed without confirming. A status of "2" also closes the screen when confirmed. The
 * checks run on each tap of the choose button and share the formValid flag, which every tap resets
 * at its end.
 */
package org.telegram.ui.telemember.SellCoin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.telegram.messenger.R;
import org.telegram.ui.telemember.RequestManager;
import org.telegram.ui.telemember.TelemberPrefs;

public class InformationActivity extends Activity {

    /**
     * Bound by initViews, so they stay null until onCreate has set the layout and called it.
     */
    EditText firstNameInput, lastNameInput, phoneInput, cardNumberInput;
    Button chooseButton;

    /**
     * Any failing check in a tap clears this; it is put back to true at the end of every tap so
     * one bad attempt does not block the next.
     */
    boolean formValid = true;

    /**
     * findViewById only finds these ids once setContentView has installed activity_user_info, so
     * this must run after it.
     */
    public void initViews() {
        firstNameInput = (EditText) findViewById(R.id.et_name);
        lastNameInput = (EditText) findViewById(R.id.et_lastname);
        phoneInput = (EditText) findViewById(R.id.et_tamas);
        cardNumberInput = (EditText) findViewById(R.id.et_cart);
        chooseButton = (Button) findViewById(R.id.btn_choice);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initViews();
        getActionBar().hide();

        // The callbacks move their work onto the UI thread with runOnUiThread before showing a
        // Toast or dialog; start() is what sends the request.
        RequestManager.sendRequest(this, TelemberPrefs.priceNewsUrl, new RequestManager.RequestCallback() {
            @Override
            public void onError() {
                InformationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InformationActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(InformationActivity.this, "خطا در گرفتن اطلاعات", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

            }

            @Override
            public void onSuccess(final String response) {
                InformationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InformationActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // String.split takes a regex, so the pipe is escaped to split on a
                                // literal '|'; "2|closed" gives ["2", "closed"].
                                final String[] ss = response.split("\\|");
                                // A non-"0" status shows its second field, ss[1], as the dialog text;
                                // a reply without one (e.g. empty) shows nothing.
                                if (ss.length > 1 && !ss[0].equals("0")) {
                                    // Not cancelable, so Back or an outside tap cannot dismiss it
                                    // and the user must press the positive button.
                                    new AlertDialog.Builder(InformationActivity.this)
                                            .setTitle("توجه")
                                            .setMessage(ss[1])
                                            .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Only status "2" ends the activity; for example
                                                    // "1|note" shows "note" and leaves the form open
                                                    // after confirming.
                                                    if (ss[0].equals("2"))
                                                        InformationActivity.this.finish();
                                                }
                                            })
                                            .setCancelable(false)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .show();
                                }
                            }
                        });
                    }
                });
            }
        }).start();

        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks do not stop at the first failure, so each bad field shows its own
                // toast. Lengths are of the raw text with no trimming, so a one-letter name padded
                // with a space passes.
                if (firstNameInput.getText().toString().length() < 2) {
                    formValid = false;
                    Toast.makeText(InformationActivity.this, "لطفا نام خود را به صورت صحیح وارد نمایید .", Toast.LENGTH_SHORT).show();
                }

                if (lastNameInput.getText().toString().length() < 2) {
                    formValid = false;
                    Toast.makeText(InformationActivity.this, "لطفا نام خانوادگی  خود را به صورت صحیح وارد نمایید .", Toast.LENGTH_SHORT).show();
                }

                // The phone must be exactly 11 characters and the card exactly 16, so a
                // 10-character phone or a 17-character card both fail.
                if (phoneInput.getText().toString().length() != 11) {
                    formValid = false;
                    Toast.makeText(InformationActivity.this, "لطفا شماره ی تماس  خود را به صورت صحیح وارد نمایید .", Toast.LENGTH_SHORT).show();
                }

                if (cardNumberInput.getText().toString().length() != 16) {
                    formValid = false;
                    Toast.makeText(InformationActivity.this, "لطفا شماره ی کارت  خود را به صورت صحیح وارد نمایید .", Toast.LENGTH_SHORT).show();
                }

                // The values are re-read from the fields rather than cached. finish() takes this
                // form off the back stack, so Back from the next screen does not return here.
                if (formValid) {
                    Intent intent = new Intent(InformationActivity.this, ChoiceMoneyActivity.class);
                    intent.putExtra("firstname", firstNameInput.getText().toString());
                    intent.putExtra("lastname", lastNameInput.getText().toString());
                    intent.putExtra("tamas", phoneInput.getText().toString());
                    intent.putExtra("cart_number", cardNumberInput.getText().toString());
                    startActivity(intent);
                    finish();
                }
                formValid = true;
            }
        });
    }
}
