package org.telegram.ui.telemember.GetCoin;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import org.telegram.messenger.R;
import org.telegram.ui.telemember.RequestManager;
import org.telegram.ui.telemember.RequestManager.RequestCallback;
import org.telegram.ui.telemember.TelemberPrefs;

public class GarduneActivity extends Activity {


	RotateAnimation rotateAnimation = null;


	String couponCode = "";

	int coinReward = 0;

	int spinCount = 0;
	
	private void saveLongPref(String name, long value) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
	    SharedPreferences.Editor editor = sharedPref.edit();
	    editor.putLong(name, value);
	    editor.commit();
	}


	void spinWheel(int numDegrees, int durationsMillis) {

		ImageView imageView = ((ImageView) findViewById(R.id.imageView));

		if (rotateAnimation != null) {
			rotateAnimation.cancel();
		}
		
		if(rotateAnimation == null)
		{
			rotateAnimation = new RotateAnimation(0f, -numDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setInterpolator(new LinearInterpolator());
		}
		rotateAnimation.setDuration(durationsMillis);
		rotateAnimation.setFillEnabled(true);
		rotateAnimation.setFillAfter(true);

		imageView.startAnimation(rotateAnimation);

	}

	void showSpinResult(final int numDegrees, final int durationsMillis) {
		spinWheel(numDegrees, durationsMillis);

		int angle = numDegrees % 360;
		
		// angles outside the coin ranges give a discount code instead of coins
		if (angle <= 160)
			coinReward = 14;
		else if (angle > 160 && angle <= 270)
			coinReward = 20;
		else if (angle > 270 && angle <= 320)
			coinReward = 35;
		else if (angle > 345 && angle <= 355)
			coinReward = 50;
		else if (angle > 355 && angle <= 360)
			coinReward = 100;
		else {
			FreeCoinAlarm.scheduleAlarm(getApplicationContext(), 1, 0, 1);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					saveLongPref("TAKHFIF", Long.parseLong(couponCode));
					new AlertDialog.Builder(GarduneActivity.this).setTitle("تبریک")
							.setMessage("کد تخفیف 20 درصدی برای شما فعال شد .")
							.setNegativeButton("باشه", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									Toast.makeText(GarduneActivity.this, "کد تخفیف در کلیپ برد ذخیره شد .",
											Toast.LENGTH_SHORT).show();
									// copy to clipboard
									Toast.makeText(GarduneActivity.this, "در کلپ بورد ذخیره شد", Toast.LENGTH_SHORT).show();
									ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
									ClipData clip = ClipData.newPlainText("", couponCode);
									clipboard.setPrimaryClip(clip);
									Intent intent = new Intent(GarduneActivity.this, BuyCoinActivity.class);
									startActivity(intent);
									finish();
								}
							}).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).show();
				}
			}, durationsMillis * 3);

			return;
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				TelemberPrefs.setSeke(GarduneActivity.this, TelemberPrefs.getSeke(GarduneActivity.this) + coinReward);
				String message = "شما ";
				if (coinReward > 0)
					message = "شما " + coinReward + " سکه دریافت کردید";
				new AlertDialog.Builder(GarduneActivity.this).setTitle("تبریک").setMessage(message)
						.setNegativeButton("باشه", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								finish();
							}
						}).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).show();

			}
		}, durationsMillis * 3);
		FreeCoinAlarm.scheduleAlarm(getApplicationContext(), 1, 0, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gardune);


		RequestManager.sendRequest(GarduneActivity.this, TelemberPrefs.sekeRayganRuzUrl,
				new RequestCallback() {

					@Override
					public void onSuccess(final String response) {
						GarduneActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Log.d("tag", "tag");

								// response: angle|code|... when a discount code is included
								if (response.contains("yes")) {
									String code = response;
									showSpinResult(
											Integer.parseInt(code.substring(0, code.indexOf("|"))), 1500);
									code = code.substring(code.indexOf("|") + 1);
									couponCode = code.substring(0, code.indexOf("|"));
								}
								else {
									showSpinResult(
											Integer.parseInt(response.substring(0, response.indexOf("|"))), 1500);
								}
							}
						});

					}

					@Override
					public void onError() {

					}

				}).start();
	}
}
