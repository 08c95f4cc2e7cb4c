/*
 * Lists the subjects for the hakgwa code passed as the CODE extra and opens a detail screen for
 * the tapped row. onCreate first checks that sqlite.db exists in the app's files directory. This
 * check runs even when the outer DBMS is configured. If the file is missing, the screen closes
 * through an alert. Otherwise onCreate sets up the sectioned adapter and index bar and starts
 * LoadTask. LoadTask queries the outer DBMS or the local database off the main thread and passes
 * the rows to showResults.
 */
package kr.co.rennovel.common.activity.core;

import app.ui.list.SectionedListAdapter;
import app.security.StyleUtils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.List;
import java.util.Map;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.BaseActivity;
import kr.co.rennovel.common.LayoutIds;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.database.DatabaseHelper;
import kr.co.rennovel.common.database.OuterDbmsQuery;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;
import kr.co.rennovel.common.view.SearchView;
import kr.co.rennovel.lib.view.AlertDialogWrapper;
import kr.co.rennovel.lib.view.IndexView;

//전체과목검색 > 학과내 검색
public class CoreActivityTab1Hakgwa extends BaseActivity
{
    private Context context;

    private ListView listView;
    private RequestLoadingView loadingView;

    private SectionedListAdapter adapter;
    private DatabaseHelper dbHelper;
    private List<Map<String, Object>> hakgwaRows;
    private String hakgwaCode;

    private IndexView indexView;

    /**
     * Read when the activity object is constructed, and used by each tap to pick the native or web
     * detail screen.
     */
    String searchJspFlag = AppConfig.config.getString("searchJSP");

    @Override
    protected void onStartLoad() {
        HeaderView headerView = (HeaderView)findViewById(ViewIds.headerView);
        headerView.setTitle(AppConfig.messages.getText("title_core"), true, false);
    }

    /**
     * Reads the tapped row's "code" and sends it along with this screen's hakgwa code. The web
     * detail opens only when searchJSP starts with 'Y' and has more than one character, so "YN"
     * opens the web detail and "Y" alone opens the native one. PROF is not sent, and the detail
     * screens turn it into an empty string.
     */
    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
        {
            String lecturecode 	 = null;
            String  lecturehakgwa = null;
            Map<String, Object> itemMap = ((Map<String, Object>)adapter.getItem(pos));
            lecturecode = (String)itemMap.get("code");
            lecturehakgwa = hakgwaCode;

            Intent itemIntent = null;
            boolean useWebDetail = false;
            if(searchJspFlag != null)
            {
                char[] searchJspFlagArray = searchJspFlag.toCharArray();
                if (searchJspFlagArray.length > 1 && searchJspFlagArray[0] == 'Y')
                {
                    useWebDetail = true;
                }
            }

            if (useWebDetail)
            {
                itemIntent = new Intent(CoreActivityTab1Hakgwa.this, CoreActivityTab1DetailWeb.class);
            }
            else
            {
                itemIntent = new Intent(CoreActivityTab1Hakgwa.this, CoreActivityTab1Detail.class);
            }

            itemIntent.putExtra("CODE", lecturecode);
            itemIntent.putExtra("HAKGWA", lecturehakgwa);
            startActivity(itemIntent);
        }
    };

    /**
     * Passes the rows and the index visibility to the adapter, then picks the loading view state
     * by whether any rows came back.
     */
    public  void showResults(List<Map<String, Object>> datas)
    {
        int indexViewVisibility = StyleUtils.getIndexingVisibility(SearchView.SearchType.MAJOR);
        this.adapter.setData(datas, indexViewVisibility);
        this.loadingView.setLoadingState(datas.size() > 0 ? 0 : 2);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutIds.core_tab1hakgwa);
        super.onCreate(savedInstanceState);
        this.context = this;

        HeaderView headerView = (HeaderView)findViewById(ViewIds.headerView);
        this.hakgwaCode = getIntent().getExtras().getString("CODE");

        File searchFile = new File(getFilesDir().getAbsolutePath() + "/sqlite.db");
        // When the database file is missing, any button closes the screen. The return also skips
        // all setup, so the adapter and views are never created.
        if(!searchFile.exists())
        {
            AlertDialogWrapper alert = AlertDialogWrapper.createNotify(this, AppConfig.messages.getText("alert_msg_03"));
            alert.show();
            alert.setCallback(new AlertDialogWrapper.ButtonCallback()
            {
                public void onButtonClick(AlertDialogWrapper.ButtonType btnType) {
                    finish();
                }
            });
            return;
        }
        this.dbHelper = new DatabaseHelper(getApplicationContext(), getFilesDir().getAbsolutePath() + "/sqlite.db");
        this.adapter = new SectionedListAdapter(this.context);
        this.listView = (ListView)this.findViewById(ViewIds.searchList);

        this.listView.setAdapter(this.adapter);

        this.listView.setOnItemClickListener(this.itemClickListener);
        this.loadingView = (RequestLoadingView)findViewById(ViewIds.requestLoadingView);

        // This state is set before the load starts, and showResults replaces it once the rows
        // arrive.
        this.loadingView.setLoadingState(0);

        this.indexView = (IndexView)findViewById(ViewIds.indexView);
        this.indexView.setVisibility(StyleUtils.getIndexingVisibility(SearchView.SearchType.MAJOR));
        this.indexView.setOnIndexTouchListener(new IndexView.IndexTouchListener()
        {
            // Maps a touched index letter to its section's first list position. A negative
            // position means that section has no rows, so the selection stays where it is.
            public void onIndexTouched(int idx) {
                int position = adapter.getPositionForSection(idx);
                if(position >= 0) {
                    listView.setSelection(position);
                }
            }
        });

        new LoadTask().execute();
    }

    public class LoadTask extends AsyncTask<String, Integer, List<Map<String, Object>>>
    {
        @Override
        protected List<Map<String, Object>> doInBackground(String... params)
        {
            // The character at index 3 of outer_dbms_yn chooses the source. For example, "NNNY"
            // uses the outer DBMS query and "NNNN" uses the local database.
            if("Y".equals(AppConfig.config.getString("outer_dbms_yn").substring(3, 4)))
            {
                hakgwaRows = OuterDbmsQuery.queryOuterDbms(hakgwaCode, 3, "0");
            }
            else
            {
                // The local database is opened only for this query and closed right after it, all
                // on the background thread.
                dbHelper.open();

                hakgwaRows = dbHelper.findSubjectsByHakgwa(hakgwaCode);

                dbHelper.close();
            }

            return hakgwaRows;
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> results)
        {
            showResults(results);
            dismissProgress();
        }

        @Override
        protected void onPreExecute()
        {
            showProgress();
        }
    }
}
