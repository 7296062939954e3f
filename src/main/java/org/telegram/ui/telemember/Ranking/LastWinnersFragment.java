/*
 * Shows a paged list of ranking winners fetched from the server, with a pull-to-refresh that loads
 * the next page. onCreateView inflates the layout and either requests the first page or, when the
 * phones/scores/weeks lists already hold rows, just attaches a new adapter to them. loadWinners
 * sends the current offset, pageSize and ranking type, then parses the '|'-separated reply on the
 * UI thread into those three parallel lists and advances offset. WinnersAdapter reads the same
 * list objects by index, so anything the parser appends shows up after a redraw.
 */
package org.telegram.ui.telemember.Ranking;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import java.util.ArrayList;

import org.telegram.messenger.R;
import org.telegram.ui.telemember.RequestManager;
import org.telegram.ui.telemember.RequestManager.RequestCallback;
import org.telegram.ui.telemember.TelemberPrefs;

public class LastWinnersFragment extends Fragment {
	/**
	 * Set up in initViews; onError cancels it.
	 */
	ProgressDialog progressDialog;
	SwipyRefreshLayout refreshLayout;
	WinnersAdapter adapter;
	ListView listView;
	/**
	 * Parallel lists: index n in each belongs to the same winner. Only loadWinners' parser fills
	 * them, and the adapter holds these same objects.
	 */
	ArrayList<String> phones = new ArrayList<String>();
	ArrayList<String> scores = new ArrayList<String>();
	ArrayList<String> weeks = new ArrayList<String>();
	/**
	 * Index of the first row the next request asks for, sent as "first"; it grows by pageSize
	 * after each parsed page, e.g. 0, then 10, then 20.
	 */
	int offset = 0;
	/**
	 * Rows asked for per call, sent as "tedad", and also the step added to offset.
	 */
	int pageSize = 10;
	View rootView = null;

	/**
	 * Must run after rootView is inflated, since every lookup goes through it.
	 */
	public void initViews() {
		listView = (ListView) rootView.findViewById(R.id.list_mycharge);
		refreshLayout = (SwipyRefreshLayout) rootView
				.findViewById(R.id.swipyrefreshlayout);
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);
		progressDialog.setMessage("در حال بارگذاری لیست برندگان");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the container's layout params are not applied to the root.
		rootView = inflater.inflate(R.layout.ranking_lastwinners, null);
		initViews();
		// Empty lists mean no page has been parsed yet, so the first page is requested. Otherwise
		// the rows already held are shown again without a network call.
		if (phones.size() == 0)
			loadWinners();
		else {
			adapter = new WinnersAdapter(getActivity(), phones, scores, weeks);
			listView.setAdapter(adapter);
		}
		refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@TargetApi(Build.VERSION_CODES.KITKAT)
			@Override
			public void onRefresh(com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection direction) {
				// Each pull, in either direction, requests the page at the current offset. Parsed
				// rows are appended to the lists, not swapped in.
				loadWinners();
				refreshLayout.setRefreshing(true);
			}
		});
		return rootView;
	}

	public void loadWinners() {
		((ProgressBar) rootView.findViewById(R.id.prg_lastwinner))
				.setVisibility(View.VISIBLE);
		RequestManager.sendRequest(getActivity(), TelemberPrefs.rankingWinnersUrl,
				new RequestCallback() {
					@Override
					public void onError() {
						// When the fragment is detached, getActivity() is null and the error is
						// dropped.
						if (getActivity() == null)
							return;
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The inner post queues the work again on the same UI thread, so
								// it runs after messages already pending there.
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										((ProgressBar) rootView
												.findViewById(R.id.prg_lastwinner))
												.setVisibility(View.INVISIBLE);
										refreshLayout.setRefreshing(false);
										Toast.makeText(getActivity(), "error", Toast.LENGTH_SHORT).show();
										progressDialog.cancel();
									}
								});
							}
						});
					}

					@Override
					public void onSuccess(final String response) {
						// The response is applied only while getActivity() returns non-null.
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											((ProgressBar) rootView
													.findViewById(R.id.prg_lastwinner))
													.setVisibility(View.INVISIBLE);
											refreshLayout.setRefreshing(false);

											String rest = response;
											// A reply containing "finish" means there are no rows
											// to show. The lists and offset stay unchanged, so the
											// next pull asks for the same offset again.
											if (rest.contains("finish")) {
												Toast.makeText(getActivity(),
														"رکوردی برای نمایش یافت نشد .",
														Toast.LENGTH_SHORT).show();
											} else {
												String text = "";
												String phone = "";
												String score = "";
												int counter = 0;
												// i cycles 0, 1, 2: the first token is kept as
												// phone, the second as score, and the third
												// completes the row. Example: "a|5|3|b|" adds the
												// row (a, 5, 3), while "b" is held as a phone that
												// never gets a full row.
												int i = 0;
												// Response is a '|'-separated list of phone, score and week entries;
												// text after the last '|' is dropped
												while (rest.contains("|")) {
													text = rest.substring(0, rest
															.indexOf("|"));
													rest = rest.substring(rest
															.indexOf("|") + 1);
													switch (i) {
													case 0:
														phone = text;
														break;
													case 1:
														score = text;
														break;
													case 2:
														phones.add(phone);
														scores.add(score);
														weeks.add(text);
														counter++;
														// Set to -1 so the i++ below brings it back to 0 for
														// the next row.
														i = -1;
														break;
													}
													i++;
												}
												// The first page, of any size, creates the adapter;
												// the adapter holds these same list objects, so later
												// pages only need a redraw.
												if (listView.getAdapter() == null) {
													adapter = new WinnersAdapter(
															getActivity(), phones, scores,
															weeks);
													listView.setAdapter(adapter);
												} else {
													listView.invalidateViews();
												}
												// offset advances by pageSize however many rows were
												// parsed. With pageSize 10, the first page moves
												// offset from 0 to 10 and scrolls to position 1, and
												// the second moves it to 20 and scrolls to position
												// 11.
												offset += pageSize;
												listView.smoothScrollToPosition(offset - pageSize + 1);
											}

										}
									});
								}
							});
						}
					}
				}, new Pair<String, String>("first", "" + offset), new Pair<String, String>("tedad", ""
						+ pageSize), new Pair<String, String>("ranking", TelemberPrefs
						.getRankingType(getContext()))).start();
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Keeps references to the fragment's lists, not copies. getCount uses phones, so scores and
	 * weeks must be at least as long.
	 */
	public class WinnersAdapter extends BaseAdapter {
		public Context context;
		public LayoutInflater inflater;
		ArrayList<String> phones = new ArrayList<String>();
		ArrayList<String> scores = new ArrayList<String>();
		ArrayList<String> weeks = new ArrayList<String>();

		public WinnersAdapter(Context context, ArrayList<String> phones,
				ArrayList<String> scores, ArrayList<String> weeks) {
			this.context = context;
			this.phones = phones;
			this.scores = scores;
			this.weeks = weeks;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return phones.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Rows are read straight from the lists by position, so getItem and getItemId carry no
			// data.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		public class WinnersViewHolder {
			TextView phoneView;
			TextView nafarView;
			TextView weekView;
			TextView scoreView;
			ImageView cupView;
			RelativeLayout rowLayout;
			LinearLayout listItemLayout;
		}

		/**
		 * Labels are picked by position % 10, so they repeat every ten rows.
		 */
		String[] nafars = { "اول", "دوم", "سوم", "چهارم", "پنجم", "ششم",
				"هفتم", "هشتم", "نهم", "دهم" };
		/**
		 * The first three slots hold distinct drawables and the remaining seven share one, indexed
		 * like nafars.
		 */
		int[] rancs = { R.drawable.ranc1, R.drawable.ranc2, R.drawable.ranc3,
				R.drawable.birang, R.drawable.birang, R.drawable.birang,
				R.drawable.birang, R.drawable.birang, R.drawable.birang,
				R.drawable.birang };

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			final WinnersViewHolder holder;

			// Recycled rows reuse the holder stored in the tag, which avoids repeated findViewById
			// calls.
			if (view == null) {
				holder = new WinnersViewHolder();
				view = inflater.inflate(R.layout.ranking_each_winners, null);
				holder.phoneView = (TextView) view.findViewById(R.id.tv_phone);
				holder.cupView = (ImageView) view.findViewById(R.id.iv_cup);
				holder.nafarView = (TextView) view.findViewById(R.id.tv_nafar);
				holder.weekView = (TextView) view.findViewById(R.id.tv_week);
				holder.scoreView = (TextView) view.findViewById(R.id.tv_score);
				holder.rowLayout = (RelativeLayout) view
						.findViewById(R.id.rlv);
				holder.listItemLayout = (LinearLayout) view
						.findViewById(R.id.li_each_ranc);
				view.setTag(holder);
			} else {
				holder = (WinnersViewHolder) view.getTag();
			}
			holder.scoreView.setText(scores.get(position));
			// Ranking type "1" picks the first prefix and any other value the second. It is read
			// again for every row drawn.
			String week = TelemberPrefs.getRankingType(getContext()).equals("1") ? "برندگان روز"
					: "برندگان هفته";
			holder.weekView.setText(week + weeks.get(position));
			holder.phoneView.setText(phones.get(position));
			holder.nafarView.setText("نفر " + nafars[position % 10]);
			// rowLayout shows only on the first row of each block of ten, e.g. positions 0 and 10.
			// Position 13 hides it and uses label and icon index 3.
			if (position%10 != 0)
				holder.rowLayout.setVisibility(View.GONE);
			else
				holder.rowLayout.setVisibility(View.VISIBLE);
			holder.cupView.setImageResource(rancs[position % 10]);
			return view;
		}
	}

}
