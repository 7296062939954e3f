/*
 * Checks whether charge is still available, then either opens GetCartChargeActivity or lists
 * charges already given. onCreate installs an uncaught-exception handler, shows a progress dialog
 * and requests a count from mojudiUrl. If the number before the first '|' is positive, it moves on
 * and closes this screen. Otherwise it fetches chargedListUrl and parses the reply into four
 * parallel lists that ChargeAdapter renders. Each row partly masks the phone number and takes its
 * icon and title from the operator text.
 */
package org.telegram.ui.telemember.SellCoin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.telegram.messenger.R;
import org.telegram.ui.telemember.RequestManager;
import org.telegram.ui.telemember.RequestManager.RequestCallback;
import org.telegram.ui.telemember.TelemberPrefs;

public class ChargeListActivity extends AppCompatActivity {
	/**
	 * Static, so every instance shares it. The list reply is stored here and then consumed token
	 * by token until it is empty.
	 */
	public static String pendingData = "";
	ChargeAdapter adapter;
	ListView chargeList;
	TextView nextTimeText;
	ProgressDialog progressDialog;
	/**
	 * Parallel lists: index n in each belongs to the same charge. Only the chargedListUrl parser
	 * fills them.
	 */
	ArrayList<String> phones = new ArrayList<String>();
	ArrayList<String> amounts = new ArrayList<String>();
	ArrayList<String> operators = new ArrayList<String>();
	ArrayList<String> times = new ArrayList<String>();

	/**
	 * Reached through the handler installed in onCreate, and passes the throwable and this
	 * activity to TelemberPrefs.saveException.
	 */
	public void handleUncaughtException(Thread thread, Throwable e) {
		TelemberPrefs.saveException(e, this);
	}

	public void initViews() {
		chargeList = (ListView) findViewById(R.id.list_charge);
		nextTimeText = (TextView) findViewById(R.id.tv_nexttime);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the default handler for all threads of the process, so any uncaught exception
		// goes to TelemberPrefs.saveException with this activity, then on to the system's handler.
		TelemberPrefs.setExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				handleUncaughtException(thread, e);
			}
		});
		setContentView(R.layout.charged_activity);
		initViews();
		getSupportActionBar().hide();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("لطفا صبر کنید");
		// The dialog stays up until a callback dismisses it.
		progressDialog.show();
		RequestManager.sendRequest(this,
				TelemberPrefs.mojudiUrl, new RequestCallback() {
					@Override
					public void onError() {
						progressDialog.dismiss();
					}

					@Override
					public void onSuccess(final String response) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Only a non-empty reply is handled. For example, "3|…" gives a
								// count of 3 and opens GetCartChargeActivity, while "0|…" loads
								// the charged list.
								if (!response.equals("")) {
									progressDialog.dismiss();
									int counter = Integer.parseInt(response
											.substring(0, response
													.indexOf("|")));
									response.substring(response
											.indexOf("|") + 1);
									if (counter > 0) {
										Intent intent = new Intent(
												ChargeListActivity.this,
												GetCartChargeActivity.class);
										startActivity(intent);
										// Finishing removes this screen from the back stack after
										// handing off.
										finish();
									} else {
										nextTimeText
												.setText("شارژ سیستم به پایان رسیده است");
										// Nested request: it is only sent when the count is zero
										// or less.
										RequestManager.sendRequest(
												ChargeListActivity.this,
												TelemberPrefs.chargedListUrl,
												new RequestCallback() {
													@Override
													public void onError() {
													}

													@Override
													public void onSuccess(
															final String response) {
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																pendingData = response;
																progressDialog
																		.dismiss();
																String phone = "";
																String amount = "";
																String operator = "";
																String time = "";
																int counter = 0;
																// i cycles 0–3 through phone, amount, operator and
																// time, and on the fourth token appends all four.
																// Example: "p|10|x|12|" gives one row (p, 10, x, 12)
																// and leaves pendingData empty, which ends the loop.
																// The loop relies on every token, the last one
																// included, ending in '|'.
																int i = 0;
																// Response is a '|'-separated list of phone, amount, operator and time entries
																while (pendingData
																		.length() != 0) {
																	String temp = pendingData
																			.substring(
																					0,
																					pendingData
																							.indexOf("|"));
																	pendingData = pendingData
																			.substring(pendingData
																					.indexOf("|") + 1);
																	switch (i) {
																	case 0:
																		phone = temp;
																		break;
																	case 1:
																		amount = temp;
																		break;
																	case 2:
																		operator = temp;
																		break;
																	case 3:
																		time = temp;
																		phones.add(phone);
																		amounts.add(amount);
																		operators.add(operator);
																		times.add(time);
																		// Set to -1 so the i++ below returns it to 0 for the
																		// next row.
																		i = -1;
																		counter++;
																		break;
																	}
																	i++;
																}

																// A new adapter is built over the activity's lists
																// each time this reply arrives.
																adapter = new ChargeAdapter(
																		ChargeListActivity.this,
																		phones,
																		amounts,
																		operators,
																		times);
																chargeList
																		.setAdapter(adapter);
															}
														});
													}
												}).start();
									}
								}
							}
						});
					}
				}).start();
	}

	/**
	 * Keeps references to the activity's lists. getCount uses phones, so the other three must be
	 * at least as long.
	 */
	public class ChargeAdapter extends BaseAdapter {
		public Activity activity;
		public LayoutInflater inflater;
		ArrayList<String> phones = new ArrayList<String>();
		ArrayList<String> amounts = new ArrayList<String>();
		ArrayList<String> operators = new ArrayList<String>();
		ArrayList<String> times = new ArrayList<String>();

		public ChargeAdapter(Activity a, ArrayList<String> phones,
				ArrayList<String> amounts, ArrayList<String> operators,
				ArrayList<String> times) {
			Log.i("شماره 7", "TRUE");
			activity = a;
			this.phones = phones;
			this.amounts = amounts;
			this.operators = operators;
			this.times = times;
			inflater = (LayoutInflater) a
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return phones.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		public class ChargeViewHolder {
			TextView phoneView;
			TextView amountView;
			TextView timeView;
			ImageView operatorIcon;
			LinearLayout rowLayout;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			final ChargeViewHolder holder;

			if (view == null) {
				holder = new ChargeViewHolder();
				view = inflater.inflate(R.layout.each_charge, null);
				holder.phoneView = (TextView) view.findViewById(R.id.tv_phone);
				holder.amountView = (TextView) view
						.findViewById(R.id.tv_meghdar);
				holder.timeView = (TextView) view.findViewById(R.id.tv_time);
				holder.operatorIcon = (ImageView) view
						.findViewById(R.id.iv_operator);
				holder.rowLayout = (LinearLayout) view
						.findViewById(R.id.li_each_list);
				view.setTag(holder);
			} else {
				holder = (ChargeViewHolder) view.getTag();
			}
			// Keeps the first five characters and everything from index 8 on, putting "***"
			// between them. For example, "09121234567" becomes "09121***567". The phone must be at
			// least 8 characters long.
			String phone = phones.get(position).substring(0, 5)
					+ "***"
					+ phones.get(position).substring(8);
			String title = "";
			holder.phoneView.setText(phone);
			// The operator text is checked against three substrings in a fixed order, and the
			// first match wins. If none matches, the title stays empty and a recycled view keeps
			// its previous icon.
			if (operators.get(position).contains("irancell")) {
				holder.operatorIcon
						.setBackgroundResource(R.drawable.irancell);
				title = "ایرانسل";
			} else if (operators.get(position).contains("rightel")) {
				holder.operatorIcon
						.setBackgroundResource(R.drawable.rightel);
				title = "رایتل";
			} else if (operators.get(position).contains("hamrah")) {
				holder.operatorIcon
						.setBackgroundResource(R.drawable.hamrahaval);
				title = "همراه اول";
			}
			// Shown as the amount, then a fixed word, then the operator title chosen above.
			holder.amountView.setText(amounts.get(position) + " تومانی "
					+ title);
			holder.timeView.setText(" ساعت "
					+ times.get(position));
			holder.rowLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			return view;
		}
	}
}
