/*
 * Shows the ranking rules text in one tab of the Ranking pager. onCreateView inflates the layout,
 * installs a crash handler and requests rankingDetailsUrl with the current ranking type. On
 * success the returned text, with each "<br>" turned into a newline, fills detailText, and the
 * progress bar is hidden.
 */
package org.telegram.ui.telemember.Ranking;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.telegram.messenger.R;
import org.telegram.ui.telemember.RequestManager;
import org.telegram.ui.telemember.TelemberPrefs;

public class RankingDetailsFragment extends Fragment {
    View rootView ;
    TextView detailText ;
    ProgressDialog progressDialog ;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ranking_details, null);
        // Process-wide handler; it replaces the one set by Ranking each time this view is created.
        // getContext() is null once the fragment is detached, so the crash is saved through the view's context.
        TelemberPrefs.setExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handleCrash(t, e);
            }
        });
        detailText = (TextView) rootView.findViewById(R.id.txt_ranking_detail);
        // The user can cancel this dialog; the success callback also cancels it.
        progressDialog = new ProgressDialog(getContext());

        progressDialog.setCancelable(true);
        progressDialog.setMessage("در حال بارگذاری اطلاعات");
        ProgressBar progressBar=(ProgressBar)rootView.findViewById(R.id.prg_lastwinner);
        progressBar.setVisibility(View.VISIBLE);
        // The callbacks check getActivity() because the reply can arrive after the fragment has
        // been detached, when its context is no longer available.
        RequestManager.sendRequest(getActivity(), TelemberPrefs.rankingDetailsUrl, new RequestManager.RequestCallback() {
            @Override
            public void onError() {
                if (getActivity() == null)
                    return;
                ((ProgressBar) rootView.findViewById(R.id.prg_lastwinner)).setVisibility(View.INVISIBLE);
                Toast.makeText(getContext(), "خطا", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(final String result) {
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ProgressBar progressBar=(ProgressBar)rootView.findViewById(R.id.prg_lastwinner);
                            progressBar.setVisibility(View.INVISIBLE);
                            progressDialog.cancel();
                            // replaceAll takes "<br>" as a regex that matches only that exact
                            // text, so "<br/>" or "<BR>" stay in the output.
                            detailText.setText(result.replaceAll("<br>", "\n"));
                        }
                    });
                }
            }
        },
        new Pair<String,String>("ranking", TelemberPrefs.getRankingType(getContext()))
        )
                .start();
        return rootView ;
    }





    /**
     * Runs on whichever thread crashed and reads rootView, which onCreateView assigns before
     * installing the handler.
     */
    public void handleCrash(Thread thread, final Throwable ex) {

         TelemberPrefs.saveException(ex,rootView.getContext());

    }

}
