// Stand-in for the Telegram client's LaunchActivity (its sign-in): a phone field and a button. Signing in
// sets UserConfig.currentUser (UserConfig.setCurrentUser: the Telegram stand-in's user with that phone, or a
// new user) and hands on to RegisterFormActivity.
package org.telegram.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.telemember.RegisterFormActivity;

/**
 * Signs in as soon as the trimmed phone field is not empty, with no confirmation code, unlike the
 * Telegram client, which first sends a code to that number and signs in only once it is entered.
 */
public class LaunchActivity extends Activity {

    EditText phoneInput;
    Button signInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(24), AndroidUtilities.dp(24), AndroidUtilities.dp(24));
        phoneInput = new EditText(this);
        phoneInput.setHint("شماره تلفن");
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(phoneInput);
        signInButton = new Button(this);
        signInButton.setText("ورود");
        layout.addView(signInButton);
        setContentView(layout);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString().trim();
                if (phone.length() == 0) {
                    return;
                }
                UserConfig.setCurrentUser(phone);
                startActivity(new Intent(LaunchActivity.this, RegisterFormActivity.class));
                finish();
            }
        });
    }
}
