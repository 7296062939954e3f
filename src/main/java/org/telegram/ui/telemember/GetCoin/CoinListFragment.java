package org.telegram.ui.telemember.GetCoin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.telegram.messenger.R;
import org.telegram.ui.telemember.RequestManager;
import org.telegram.ui.telemember.RequestManager.RequestCallback;
import org.telegram.ui.telemember.TelemberPrefs;

public class CoinListFragment extends Fragment  {

	
	ProgressDialog progressDialog;
	
	ListView listView;
	
	CoinAdapter adapter;
	
	
	public ArrayList<String> coinCounts = new ArrayList<String>();
	public ArrayList<String> prices = new ArrayList<String>();
	public ArrayList<String> offPrices = new ArrayList<String>();
	public ArrayList<String> ids = new ArrayList<String>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.list_kharid_seke, null);
		
		TelemberPrefs.setExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread,
					Throwable e) {
				handleUncaughtException(thread, e);
			}
		});
		
		
		listView = (ListView) v.findViewById(R.id.listView);
		
	
		if(coinCounts == null || coinCounts.size() == 0)
		{
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setMessage("در حال دریافت اطلاعات");
			progressDialog.setCancelable(false);
			progressDialog.show();
			RequestManager.sendRequest(getActivity(), TelemberPrefs.priceUrl,
					new RequestCallback() {

						@Override
						public void onSuccess(final String response) {
							if (getActivity() == null) return; // left before the reply
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									progressDialog.dismiss();
									// rows separated by '#', fields: id|coins|offPrice|price
									String[] rows = response.split("#");
									for(String row : rows)
									{
										String[] cols = row.split("\\|");
										if(cols.length == 4)
										{
											ids.add(cols[0]);
											coinCounts.add(cols[1]);
											prices.add(cols[3]);
											offPrices.add(cols[2]);
										}
									}
									adapter = new CoinAdapter(getActivity(), prices, coinCounts, offPrices,ids);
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
					}, new Pair<String, String>("market",
							"bazaar")).start();
		}
		else
		{
			adapter = new CoinAdapter(getActivity(), prices, coinCounts, offPrices, ids);
			listView = (ListView) v.findViewById(R.id.listView);
			listView.setAdapter(adapter);
		}
		
		return v;
	}
	
	public void handleUncaughtException(final Thread thread, final Throwable error) {
		TelemberPrefs.saveException(error, getContext());
	}
	
	public class CoinAdapter extends BaseAdapter {

		public Activity activity;

		ArrayList<String> prices = new ArrayList<String>();
		ArrayList<String> offPrices = new ArrayList<String>();
		ArrayList<String> coinCounts = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();

		public LayoutInflater inflater;

		public CoinAdapter(Activity activity, ArrayList<String> prices,
				ArrayList<String> counts, ArrayList<String> offPrices, ArrayList<String> ids) {
			this.activity = activity;
			this.prices = prices;
			this.coinCounts = counts;
			this.offPrices = offPrices;
			this.ids = ids;

			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return prices.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public class CoinViewHolder {

			TextView priceView, offPriceView, coinsView;;

			LinearLayout lineItem;

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CoinViewHolder holder;
			if (convertView == null) {
				holder = new CoinViewHolder();
				convertView = inflater.inflate(R.layout.each_kharid_seke, null);

				Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/nazanin.ttf");

				holder.offPriceView = (TextView) convertView.findViewById(R.id.tv_off);
				holder.offPriceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				holder.offPriceView.setTypeface(tf);


				holder.priceView = (TextView) convertView.findViewById(R.id.tv_member);
				holder.priceView.setTypeface(tf);

				holder.coinsView = (TextView) convertView.findViewById(R.id.tv_seke);
				holder.coinsView.setTypeface(tf);

				holder.lineItem = (LinearLayout) convertView.findViewById(R.id.lineItem);


				convertView.setTag(holder);
			} else {
				holder = (CoinViewHolder) convertView.getTag();
			}

			holder.priceView.setText(prices.get(position) + " تومان ");
			if(!offPrices.get(position).equals(prices.get(position)))
				holder.offPriceView.setText(offPrices.get(position) + " تومان ");
			else
				holder.offPriceView.setText("");
			holder.coinsView.setText(coinCounts.get(position) + " سکه ");

			if(offPrices.get(position).equals(prices.get(position)))
				holder.offPriceView.setVisibility(View.GONE);
			else
				holder.offPriceView.setVisibility(View.VISIBLE);


			holder.lineItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((BuyCoinActivity) CoinListFragment.this.getActivity()).startPurchase(ids.get(position), Integer.parseInt(coinCounts.get(position)), false);
				}
			});


			return convertView;
		}

	}

}
