/*
 * Lets the user browse past magazine issues by year, with a year list beside a list of that year's
 * issues. loadOverview fetches the overview under a progress dialog, fills the year list and shows
 * the first year's issues. Tapping a year swaps the issue list, and tapping an issue opens
 * MagazineListActivity with the shown year's year and volume plus that issue. Both year paths pass
 * issues through filterIssues, and the date adapter is built on first use and updated after that.
 */
package cn.sylatec.waike.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.sylatec.waike.R;
import cn.sylatec.waike.adapter.MagazineOverviewAdapter;
import cn.sylatec.waike.adapter.MagazineYearAdapter;
import cn.sylatec.waike.api.ServiceFactory;
import cn.sylatec.waike.model.MagazineOverview;
import cn.sylatec.waike.model.MagazineOverviewBean;
import cn.sylatec.waike.model.MagazineOverviewResponse;
import cn.sylatec.waike.util.ProgressDialogUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MagazinePrevActivity extends BaseActivity {

    private MagazineYearAdapter yearAdapter;
    private ListView yearList;
    private MagazineOverviewAdapter dateAdapter;
    private ListView dateList;
    private ProgressDialog progressDialog;
    /**
     * Kept so onDestroy can cancel a request that is still in flight.
     */
    private Call<MagazineOverviewResponse> overviewResponseCall;

    /**
     * Keeps only beans with both a date and an issue, since TextUtils.isEmpty treats null and ""
     * alike; a bean with issue "3" and no date is dropped. Returns a new list and leaves the input
     * as it was.
     */
    private List<MagazineOverviewBean> filterIssues(List<MagazineOverviewBean> beans) {
        List<MagazineOverviewBean> books = new ArrayList<>();
        for (MagazineOverviewBean bean : beans) {
            if (!TextUtils.isEmpty(bean.date) && !TextUtils.isEmpty(bean.issue)) {
                books.add(bean);
            }
        }
        return books;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MagazinePrevActivity.class);
        context.startActivity(intent);
    }


    /**
     * Shows a progress dialog that both callbacks dismiss, whether the call succeeds or fails, and
     * onDestroy when the screen is left first.
     */
    private void loadOverview() {
        progressDialog = ProgressDialogUtils.showProgressDialog(this);
        overviewResponseCall = ServiceFactory.createApiService(this)
                .getMagazineOverview();
        overviewResponseCall.enqueue(new Callback<MagazineOverviewResponse>() {
            @Override
            public void onResponse(Call<MagazineOverviewResponse> call, Response<MagazineOverviewResponse> response) {
                // Dismissed before the status and body checks, so an error status or a null body
                // still clears the dialog.
                if (progressDialog != null) {progressDialog.dismiss();}
                if (response.isSuccessful()) {
                    MagazineOverviewResponse resp = response.body();
                    if (resp == null) {
                        return;
                    }

                    // The year adapter is built from the first successful response only; later
                    // responses reuse it.
                    if (yearAdapter == null) {
                        yearAdapter = new MagazineYearAdapter(MagazinePrevActivity.this, resp.magazine.sywk);
                    }

                    yearList.setAdapter(yearAdapter);
                    yearList.setSelection(0);
                    // The first year's issues are shown by default, matching the row checked
                    // below.
                    final MagazineOverview overview = yearAdapter.getOverview(0);
                    if (dateAdapter == null) {
                        dateAdapter = new MagazineOverviewAdapter(MagazinePrevActivity.this, filterIssues(overview.books), overview.vol, overview.year);
                        dateList.setAdapter(dateAdapter);
                    } else {
                        dateAdapter.update(filterIssues(overview.books), overview.vol, overview.year);
                    }

                    // Marks row 0 as checked, then redraws so the year rows reflect it.
                    yearList.setItemChecked(0, true);
                    yearAdapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onFailure(Call<MagazineOverviewResponse> call, Throwable t) {
                if (progressDialog != null) {progressDialog.dismiss();}
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magzine_prev);
        yearList = (ListView) findViewById(R.id.magzine_prev_year_list);
        dateList = (ListView) findViewById(R.id.magzine_prev_date_list);


        yearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item leaves the issue list as it was.
                MagazineOverview overview = (MagazineOverview) parent.getItemAtPosition(position);
                if (overview != null) {
                    if (dateAdapter == null) {

                        dateAdapter = new MagazineOverviewAdapter(MagazinePrevActivity.this, filterIssues(overview.books), overview.vol, overview.year);
                        dateList.setAdapter(dateAdapter);
                    } else {
                        dateAdapter.update(filterIssues(overview.books), overview.vol, overview.year);
                    }
                    // Redraws the year rows after a pick; the issue list was refreshed just above.
                    yearAdapter.notifyDataSetChanged();
                }
            }
        });


        dateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                MagazineOverviewBean bean = (MagazineOverviewBean) parent.getItemAtPosition(position);

                // Year and volume come from the date adapter, that is the year last shown, and
                // only the issue comes from the tapped bean; MagazineListActivity then fetches
                // that issue itself.
                MagazineListActivity.start(MagazinePrevActivity.this, dateAdapter.getYear(), dateAdapter.getVolume(), bean.issue);
            }
        });

        loadOverview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Retrofit reports a call cancelled before it completes through onFailure, so onResponse
        // does not fill adapters once the screen is gone.
        overviewResponseCall.cancel();
        // Dismissed here too, because a dialog still showing when its activity is destroyed leaks
        // its window.
        if (progressDialog != null) {progressDialog.dismiss();}
    }
}
