package org.telegram.ui.telemember.GetCoin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.telegram.messenger.R;
import org.telegram.ui.telemember.RequestManager;
import org.telegram.ui.telemember.RequestManager.RequestCallback;
import org.telegram.ui.telemember.TelemberPrefs;

public class SpecialCoinListFragment extends Fragment  {

	
	ProgressDialog progressDialog;
	
	ListView listView;
	
	SpecialCoinAdapter adapter;
	
	
	ArrayList<String> titles = new ArrayList<String>();
	ArrayList<String> descriptions = new ArrayList<String>();
	ArrayList<String> prices = new ArrayList<String>();
	ArrayList<String> offPrices = new ArrayList<String>();
	ArrayList<String> ids = new ArrayList<String>();
	ArrayList<String> coinCounts = new ArrayList<String>();
	
	private boolean initialized = false;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.list_kharid_seke_special, null);
		
		TelemberPrefs.setExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread,
					Throwable e) {
				handleUncaughtException(thread, e);
			}
		});
		
		
		listView = (ListView) v.findViewById(R.id.listView);
		
		
		if(ids == null || ids.size() == 0)
		{
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setMessage("در حال دریافت اطلاعات");
			progressDialog.setCancelable(false);
			progressDialog.show();
			RequestManager.sendRequest(getActivity(), TelemberPrefs.priceSpecialUrl,
					new RequestCallback() {

						@Override
						public void onSuccess(final String response) {
							if (getActivity() == null) return; // left before the reply
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									progressDialog.dismiss();
									// rows separated by '#', fields: id|coins|price|offPrice|title|description
									String[] rows = response.split("#");
									for(String row : rows)
									{
										String[] cols = row.split("\\|");
										if(cols.length == 6)
										{
											ids.add(cols[0]);
											coinCounts.add(cols[1]);
											prices.add(cols[2]);
											offPrices.add(cols[3]);
											titles.add(cols[4]);
											descriptions.add(cols[5].replaceAll("<br>", "\n"));
										}
									}
									adapter = new SpecialCoinAdapter(getActivity(), titles,descriptions, offPrices, prices, coinCounts);
									listView.setAdapter(adapter);
									
									listView.setEnabled(true);
									listView.setVisibility(View.VISIBLE);
								}
							});
						}
						
						@Override
						public void onError() {
							if (getActivity() == null) return; // left before the reply
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									progressDialog.setCancelable(true);
									
									Toast.makeText(getActivity(), "ارور...", Toast.LENGTH_LONG).show();
								}
							});
						}
					}).start();
		}
		else
		{
			adapter = new SpecialCoinAdapter(getActivity(), titles, descriptions, offPrices, prices, coinCounts);
			listView = (ListView) v.findViewById(R.id.listView);
			listView.setAdapter(adapter);
		}
		
		return v;
	}

	public void handleUncaughtException(final Thread thread, final Throwable error) {
		TelemberPrefs.saveException(error, getContext());
	}
	
	public class SpecialCoinAdapter extends BaseAdapter {

		public Activity activity;

		ArrayList<String> titles = new ArrayList<String>();
		ArrayList<String> descriptions = new ArrayList<String>();
		ArrayList<String> offPrices = new ArrayList<String>();
		ArrayList<String> coinCounts = new ArrayList<String>();
		ArrayList<String> prices = new ArrayList<String>();


		public LayoutInflater inflater;

		public SpecialCoinAdapter(Activity activity, ArrayList<String> titles,
								  ArrayList<String> descriptions, ArrayList<String> offPrices, ArrayList<String> prices, ArrayList<String> coinCounts) {
			this.activity = activity;
			this.titles = titles;
			this.descriptions = descriptions;
			this.offPrices = offPrices;
			this.coinCounts = coinCounts;
			this.prices = prices;

			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public class SpecialCoinViewHolder {

			TextView titleView, descriptionView, offPriceView, priceView, coinsView;
			Button buyButton;

			LinearLayout lineItem;

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			SpecialCoinViewHolder holder;
			if (convertView == null) {
				holder = new SpecialCoinViewHolder();
				convertView = inflater.inflate(R.layout.each_kharid_seke_special, null);

				Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/nazanin.ttf");

				holder.offPriceView = (TextView) convertView.findViewById(R.id.tv_off);
				holder.offPriceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				holder.offPriceView.setTypeface(tf);


				holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
				holder.priceView.setTypeface(tf);

				holder.descriptionView = (TextView) convertView.findViewById(R.id.tv_description);
				holder.descriptionView.setTypeface(tf);

				holder.coinsView = (TextView) convertView.findViewById(R.id.tv_seke);
				holder.coinsView.setTypeface(tf);

				holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
				holder.titleView.setTypeface(tf);

				holder.lineItem = (LinearLayout) convertView.findViewById(R.id.lineItem);

				convertView.setTag(holder);

				holder.buyButton = (Button) convertView.findViewById(R.id.btn_buy);
			} else {
				holder = (SpecialCoinViewHolder) convertView.getTag();
			}

			holder.titleView.setText(titles.get(position));
			holder.coinsView.setText(coinCounts.get(position) + " سکه ");

			holder.descriptionView.setText(descriptions.get(position));

			holder.priceView.setText(prices.get(position) + " تومان");
			holder.offPriceView.setText(offPrices.get(position) + " تومان");


			holder.buyButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((BuyCoinActivity) SpecialCoinListFragment.this.getActivity()).startPurchase(ids.get(position), Integer.parseInt(coinCounts.get(position)), true);
				}
			});

			holder.lineItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((BuyCoinActivity) SpecialCoinListFragment.this.getActivity()).startPurchase(ids.get(position), Integer.parseInt(coinCounts.get(position)), true);
				}
			});


			return convertView;
		}

	}

}
