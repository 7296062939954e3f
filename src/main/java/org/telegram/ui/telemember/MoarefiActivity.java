/*
 * Lets the user submit another user's id as their referrer and shows the server's verdict on an
 * ActionProcessButton. onCreate binds the views, shows a share-invitation dialog and wires the
 * submit button. A click validates the input, checks connectivity and rejects the user's own id,
 * then posts the id as the "moaref" field to TelemberPrefs.moarefUrl. handleResponse turns the
 * reply into a button state, and a network failure opens a retry dialog that resends the current
 * input.
 */
package org.telegram.ui.telemember;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.processbutton.iml.ActionProcessButton;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.telegram.messenger.R;

public class MoarefiActivity extends SwipeBackActivity {
    /**
     * Holds the id typed by the user. It is read again on each click and on each retry, so edits
     * made between attempts are what gets sent.
     */
    EditText numberInput;
    /**
     * Shows the request state. ENDLESS mode means waiting, and PROGRESS mode at 99 or 100 shows
     * the outcome.
     */
    ActionProcessButton submitButton;

    /**
     * Only the number is used; it becomes the stored coin balance (SEKE).
     */
    private void saveCoins(String key, int number) {
        TelemberPrefs.setSeke(this, number);
    }

    private String phone = "";
    private String readPhone () {
        return TelemberPrefs.getPhone(this);
    }

    /**
     * Shows a cancellable retry dialog. Its button resends the current input if a network is
     * present, or reopens this dialog if not, and closes itself either way. A failed retry calls
     * back here, so each failure produces a fresh dialog.
     */
    private void showNetworkDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.networck_alert);
        Button button = (Button)dialog.findViewById(R.id.btn_etesal_mojadad);
        // The window size is set after setContentView so the dialog sizes itself to its content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    // The retry only sets progress to 1 and leaves the button's current mode and
                    // text as they are.
                    submitButton.setProgress(1);
                    RequestManager.sendRequest(MoarefiActivity.this, TelemberPrefs.moarefUrl, new RequestManager.RequestCallback() {
                        @Override
                        public void onSuccess(String response) {
                            handleResponse(response);
                        }

                        @Override
                        public void onError() {
                            showNetworkDialog();
                        }
                    }, new Pair<String, String>("moaref", numberInput.getText().toString())).start();
                }
                else
                    showNetworkDialog();
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Treats any non-null active network info as available, without looking at its connection
     * state.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;

    }

    /**
     * Reads the user's own id stored under "IDFARD" (Get_news writes it from the news reply),
     * widened to long. It is used both for the id label and for the self-referral check.
     */
    private long getIdFard() {
        return TelemberPrefs.getIntPreference(this, "IDFARD");
    }

    /**
     * An empty reply leaves the button untouched. Otherwise the checks run in order: any reply
     * containing "no" wins first, then an exact "yes", then an integer parse. For example, "120"
     * stores 120 coins, while "12a" fails parsing and only shows the failure state.
     */
    public void handleResponse(String msg) {

        if (!msg.equals("")) {
            if (msg.contains("no")) {
                // A reply containing "no" shows an alert whose positive button opens a text/plain
                // ACTION_SEND chooser to share an invitation. The button is then marked as failed.
                new AlertDialog.Builder(this).setTitle("\u062e\u0637\u0627").setMessage("\u0634\u0645\u0627 \u0642\u0628\u0644\u0627 \u0634\u062e\u0635\u06cc \u0631\u0627 \u0628\u0647 \u0639\u0646\u0648\u0627\u0646 \u0645\u0639\u0631\u0641 \u0645\u0639\u0631\u0641\u06cc \u06a9\u0631\u062f\u0647 \u0627\u06cc\u062f . \u0648\u0644\u06cc \u0628\u0627 \u0627\u06cc\u0646 \u062d\u0627\u0644 \u0645\u06cc\u062a\u0648\u0627\u0646\u06cc\u062f \u0647\u0645\u0686\u0646\u0627\u0646 \u0628\u0647 \u0639\u0646\u0648\u0627\u0646 \u0645\u0639\u0631\u0641 \u0628\u0631\u0646\u0627\u0645\u0647 \u0628\u0627\u0634\u06cc\u062f")
                        .setPositiveButton("\u0627\u0631\u0633\u0627\u0644 \u0644\u06cc\u0646\u06a9 \u0628\u0631\u0646\u0627\u0645\u0647", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "\u062d\u062a\u0645\u0627 \u062f\u0627\u0646\u0644\u0648\u062f \u06a9\u0646\u06cc\u062f");
                                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\u0628\u0631\u0646\u0627\u0645\u0647 \u0627\u06cc \u0628\u0631\u0627\u06cc  \u0627\u0641\u0632\u0627\u06cc\u0634 \u0648\u06cc\u0648 \u0648 \u0645\u0645\u0628\u0631 \u06a9\u0627\u0646\u0627\u0644 \u062a\u0644\u06af\u0631\u0627\u0645 \u0628\u0647 \u0635\u0648\u0631\u062a \u06a9\u0627\u0645\u0644\u0627 \u0631\u0627\u06cc\u06af\u0627\u0646 \n\u0628\u0627 \u062c\u0648\u0627\u06cc\u0632 \u0646\u0642\u062f\u06cc \u0631\u0648\u0632\u0627\u0646\u0647 \u0648 \u0647\u0641\u062a\u06af\u06cc \u0648 \u06a9\u0627\u0631\u062a \u0634\u0627\u0631\u0698\u200c \u0631\u0627\u06cc\u06af\u0627\u0646 \u0628\u062f\u0648\u0646 \u0642\u0631\u0639\u0647 \u06a9\u0634\u06cc\n\u062f\u0627\u0646\u0644\u0648\u062f \u0627\u0632 \u06a9\u0627\u0641\u0647 \u0628\u0627\u0632\u0627\u0631 :\nhttps://cafebazaar.ir/app/com.example.app/?l=fa");

                                startActivity(Intent.createChooser(sharingIntent, "\u0628\u0647 \u0627\u0634\u062a\u0631\u0627\u06a9 \u0628\u06af\u0630\u0627\u0631\u06cc\u062f"));
                            }
                        }).setNegativeButton("\u0628\u06cc\u062e\u06cc\u0627\u0644", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                // Failure is shown as PROGRESS mode at 99 with a failure text. Success instead
                // uses 100 and disables the button.
                submitButton.setMode(ActionProcessButton.Mode.PROGRESS);
                submitButton.setProgress(99);
                submitButton.setText("\u0645\u0634\u06a9\u0644 \u062f\u0631 \u062b\u0628\u062a");
            } else if (msg.equals("yes")) {
                new AlertDialog.Builder(this).setTitle("\u062e\u0637\u0627").setMessage("\u0645\u062a\u0627\u0633\u0641\u0627\u0646\u0647 \u0634\u062e\u0635\u06cc \u0628\u0627 \u0627\u06cc\u0646 \u0622\u06cc\u062f\u06cc \u062f\u0631 \u0628\u0631\u0646\u0627\u0645\u0647 \u0639\u0636\u0648 \u0646\u0634\u062f\u0647 \u060c \u0644\u0637\u0641\u0627 \u0622\u06cc\u062f\u06cc \u0631\u0627 \u0645\u062c\u062f\u062f\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f")
                        .setPositiveButton("\u062a\u0627\u06cc\u06cc\u062f", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                submitButton.setMode(ActionProcessButton.Mode.PROGRESS);
                submitButton.setProgress(99);
                submitButton.setText("\u0645\u0634\u06a9\u0644 \u062f\u0631 \u062b\u0628\u062a");
            } else {
                // Any other response must be a plain integer; anything else is shown as a failed
                // submission, like "no" and "yes".
                int num;
                try {
                    num = Integer.parseInt(msg);
                } catch (NumberFormatException e) {
                    submitButton.setMode(ActionProcessButton.Mode.PROGRESS);
                    submitButton.setProgress(99);
                    submitButton.setText("\u0645\u0634\u06a9\u0644 \u062f\u0631 \u062b\u0628\u062a");
                    return;
                }
                // Success replaces the stored coin balance with the reply, and the button is
                // disabled so this screen cannot send another id.
                saveCoins("SEKE", num);
                submitButton.setMode(ActionProcessButton.Mode.PROGRESS);
                submitButton.setProgress(100);
                submitButton.setText("\u0633\u06a9\u0647 \u0631\u0627\u06cc\u06af\u0627\u0646 \u062f\u0631\u06cc\u0627\u0641\u062a \u0634\u062f");
                submitButton.setEnabled(false);
            }
        }
    }


    /**
     * Stores the exception through TelemberPrefs.saveException with this activity as the context.
     */
    public void handleUncaughtException(Thread thread, Throwable e) {
        TelemberPrefs.saveException(e, MoarefiActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = readPhone();

        setContentView(R.layout.activity_moarefi);

        TelemberPrefs.setExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                handleUncaughtException(thread, e);
            }
        });

        getSwipeBackLayout().setEdgeTrackingEnabled(11);

        // initViews must run before the listener is set, because it assigns submitButton. Calling
        // setOnClickListener on the unassigned field would throw.
        initViews();
        // Shown on every creation. Its positive button opens the same share chooser as the "no"
        // reply.
        new AlertDialog.Builder(this)
                .setTitle("\u062c\u0627\u06cc\u0632\u0647 \u0628\u0631\u0627\u06cc \u0627\u0641\u0631\u0627\u062f \u0628\u0631\u062a\u0631")
                .setMessage("\u062f\u0631 \u067e\u0627\u06cc\u0627\u0646 \u0647\u0631 \u0647\u0641\u062a\u0647 1500 \u0633\u06a9\u0647 \u0628\u0631\u0627\u06cc 3 \u0646\u0641\u0631\u06cc \u06a9\u0647 \u0628\u06cc\u0634\u062a\u0631 \u0645\u0639\u0631\u0641\u06cc \u0631\u0627 \u062f\u0627\u0634\u062a\u0647 \u0627\u0646\u062f. \u0641\u0642\u0637 \u06a9\u0627\u0641\u06cc\u0647 \u0644\u06cc\u0646\u06a9 \u0628\u0631\u0646\u0627\u0645\u0647 \u0631\u0648 \u0628\u0631\u0627\u06cc \u062f\u0648\u0633\u062a\u0627\u062a \u0628\u0641\u0631\u0633\u062a\u06cc")
                .setPositiveButton("\u0627\u0631\u0633\u0627\u0644 \u0644\u06cc\u0646\u06a9 \u0628\u0631\u0646\u0627\u0645\u0647", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "\u062d\u062a\u0645\u0627 \u062f\u0627\u0646\u0644\u0648\u062f \u06a9\u0646\u06cc\u062f");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\u0628\u0631\u0646\u0627\u0645\u0647 \u0627\u06cc \u0628\u0631\u0627\u06cc  \u0627\u0641\u0632\u0627\u06cc\u0634 \u0648\u06cc\u0648 \u0648 \u0645\u0645\u0628\u0631 \u06a9\u0627\u0646\u0627\u0644 \u062a\u0644\u06af\u0631\u0627\u0645 \u0628\u0647 \u0635\u0648\u0631\u062a \u06a9\u0627\u0645\u0644\u0627 \u0631\u0627\u06cc\u06af\u0627\u0646 \n\u0628\u0627 \u062c\u0648\u0627\u06cc\u0632 \u0646\u0642\u062f\u06cc \u0631\u0648\u0632\u0627\u0646\u0647 \u0648 \u0647\u0641\u062a\u06af\u06cc \u0648 \u06a9\u0627\u0631\u062a \u0634\u0627\u0631\u0698\u200c \u0631\u0627\u06cc\u06af\u0627\u0646 \u0628\u062f\u0648\u0646 \u0642\u0631\u0639\u0647 \u06a9\u0634\u06cc\n\u062f\u0627\u0646\u0644\u0648\u062f \u0627\u0632 \u06a9\u0627\u0641\u0647 \u0628\u0627\u0632\u0627\u0631 :\nhttps://cafebazaar.ir/app/com.example.app/?l=fa");

                        startActivity(Intent.createChooser(sharingIntent, "\u0628\u0647 \u0627\u0634\u062a\u0631\u0627\u06a9 \u0628\u06af\u0630\u0627\u0631\u06cc\u062f"));
                    }
                })
                .setNegativeButton("\u0641\u0639\u0644\u0627 \u0646\u0647", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
        // Checks run in order. Empty input shows a short toast, a missing network opens the retry
        // dialog, and input equal to the user's own id shows a long toast. Only when all three
        // pass is the request sent.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (numberInput.getText().toString().length() > 0) {
                    if (isNetworkAvailable()) {
                        // Compares the text exactly with the decimal id, so "0123" does not match
                        // id 123 and would be sent.
                        if (numberInput.getText().toString().equals("" + getIdFard())) {
                            Toast.makeText(MoarefiActivity.this, "\u0634\u0645\u0627 \u0646\u0645\u06cc\u062a\u0648\u0627\u0646\u06cc\u062f \u0645\u0639\u0631\u0641 \u062e\u0648\u062f \u0628\u0627\u0634\u06cc\u062f", Toast.LENGTH_LONG).show();
                        }
                        else {
                            // While the request is pending the button spins in ENDLESS mode.
                            // handleResponse later switches it to PROGRESS mode to show the
                            // outcome.
                            submitButton.setMode(ActionProcessButton.Mode.ENDLESS);
                            submitButton.setProgress(1);
                            submitButton.setText("\u062f\u0631 \u062d\u0627\u0644 \u0627\u0631\u0633\u0627\u0644 \u062f\u0631\u062e\u0648\u0627\u0633\u062a");
                            RequestManager.sendRequest(MoarefiActivity.this, TelemberPrefs.moarefUrl, new RequestManager.RequestCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    handleResponse(response);
                                }

                                @Override
                                public void onError() {
                                    showNetworkDialog();
                                }
                            }, new Pair<String, String>("moaref", numberInput.getText().toString())).start();
                        }
                    }
                    else
                        showNetworkDialog();
                } else {
                    Toast.makeText(MoarefiActivity.this, "\u0644\u0637\u0641\u0627 \u0622\u06cc\u062f\u06cc \u0641\u0631\u062f \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0631\u0627 \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Binds the input, the id label and the submit button from activity_moarefi, then resets the
     * button to ENDLESS mode with its send text. It must run after setContentView.
     */
    public void initViews() {

        numberInput = (EditText) findViewById(R.id.et_shomare);
        TextView idFard = (TextView) findViewById(R.id.tv_id_fard);
        idFard.setText("\u0622\u06cc\u062f\u06cc \u0634\u0645\u0627 " + getIdFard());

        submitButton = (ActionProcessButton)findViewById(R.id.btn_sabt_moaref);
        submitButton.setMode(ActionProcessButton.Mode.ENDLESS);
        submitButton.setText("\u0627\u0631\u0633\u0627\u0644 \u062f\u0631\u062e\u0648\u0627\u0633\u062a");

    }

}
