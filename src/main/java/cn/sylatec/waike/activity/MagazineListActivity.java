/*
 * Shows the article contents of one magazine issue as an expandable list with every group open. It
 * starts either with a contents list already in the Intent, which is shown at once, or with year,
 * volume and issue plus a fixed issn. In the second case loadContents fetches the issue and hands
 * the result to showContents. showContents builds the adapter the first time, updates it after
 * that, and a child click opens the article.
 */
package cn.sylatec.waike.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import cn.sylatec.waike.R;
import cn.sylatec.waike.adapter.MagazineExpandableAdapter;
import cn.sylatec.waike.api.ServiceFactory;
import cn.sylatec.waike.model.Magazine;
import cn.sylatec.waike.model.MagazineCurrent;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 期刊详情 展开detail
 */
public class MagazineListActivity extends BaseActivity {

    private MagazineExpandableAdapter adapter;
    /**
     * Filled from the Intent's "list" extra or from the fetched issue; null or empty means nothing
     * is shown.
     */
    private List<Magazine> contents;

    private ExpandableListView expandableListView;

    private String year;
    private String volume;
    private String issue;


    /**
     * Passes the contents along, so onCreate shows them without a network call; no issn is put in.
     */
    public static void start(Context context, MagazineCurrent current) {
        Intent intent = new Intent(context, MagazineListActivity.class);
        intent.putExtra("list", current.contents);
        intent.putExtra("year", current.year);
        intent.putExtra("vol", current.vol);
        intent.putExtra("issue", current.issue);

        context.startActivity(intent);
    }

    /**
     * Sends a fixed issn literal and no contents list, so onCreate falls through to loadContents.
     */
    public static void start(Context context, String year, String vol, String issue) {
        Intent intent = new Intent(context, MagazineListActivity.class);
        intent.putExtra("issn", "sywk");
        intent.putExtra("year", year);
        intent.putExtra("vol", vol);
        intent.putExtra("issue", issue);
        context.startActivity(intent);
    }


    private void loadContents(String issn, String vol, String issue) {
        Call<MagazineCurrent> magazineCurrentCall = ServiceFactory.createApiService(this)
                .getMagazineIssue(issn, vol, issue);
        magazineCurrentCall.enqueue(new Callback<MagazineCurrent>() {
            @Override
            public void onResponse(Call<MagazineCurrent> call, Response<MagazineCurrent> response) {
                if (response.isSuccessful()) {
                    MagazineCurrent current = response.body();
                    if (current == null) {
                        return;
                    }

                    // A body with null or empty contents leaves the screen unchanged, since
                    // showContents ignores both.
                    contents = current.contents;
                    showContents();
                }
            }

            @Override
            public void onFailure(Call<MagazineCurrent> call, Throwable t) {

            }
        });
    }

    private void showContents() {
        if (contents != null && contents.size() > 0) {
            if (adapter == null) {
                // year, volume and issue are read only here, at creation; for fetched contents,
                // issue has already lost its leading zero by now.
                adapter = new MagazineExpandableAdapter(this, contents, year, volume, issue);
                expandableListView.setAdapter(adapter);
            } else {
                adapter.updateMagazines(contents);
            }

            // Every group is expanded each time contents are shown.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                expandableListView.expandGroup(i);
            }

            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                            long id) {
                    Magazine magazine = adapter.getMagazineAt(groupPosition, childPosition);
                    if (magazine != null) {
                        ArticleDetailActivity.startMagazine(MagazineListActivity.this, magazine.id, magazine.typeName);
                    }
                    // Returning false leaves the click unconsumed.
                    return false;
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magzine_detail_list);
        volume = getIntent().getStringExtra("vol");
        issue = getIntent().getStringExtra("issue");
        year = getIntent().getStringExtra("year");
        // The title is year, volume and issue followed by the 年, 卷 and 期 suffixes, and it uses the
        // issue before any trimming.
        setTitle(year + "年" + volume + "卷" + issue + "期");


        expandableListView = (ExpandableListView) findViewById(R.id.magzine_detail_list_list);

        String issn = getIntent().getStringExtra("issn");
        contents = getIntent().getParcelableArrayListExtra("list");


        if (contents != null && contents.size() > 0) {
            showContents();
            return;
        }

        // Only one leading zero is stripped before the request: "05" becomes "5", and "005"
        // becomes "05".
        if (issue.startsWith("0")) {
            issue = issue.substring(1, issue.length());
        }
        loadContents(issn, volume, issue);
    }
}
