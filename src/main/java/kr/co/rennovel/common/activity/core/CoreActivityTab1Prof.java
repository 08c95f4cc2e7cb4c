/*
 * Lists the subjects of one professor, whose code arrives in the launching Intent under "CODE",
 * and opens a subject's detail screen when a row is tapped. onCreate first checks that the local
 * SQLite file exists, then wires a sectioned list with a touchable index, and then starts
 * ProfLoadTask. The task reads either an outer DBMS or the local database off the UI thread and
 * hands the rows to showProfList, which fills the adapter and sets the loading view. A tap reads
 * the row's "code" and passes it, with the professor code, to a web or a native detail screen,
 * chosen by the searchJSP setting.
 */
package kr.co.rennovel.common.activity.core;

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

import app.ui.list.SectionedListAdapter;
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

public class CoreActivityTab1Prof extends BaseActivity {

    private DatabaseHelper database;
	private List<Map<String, Object>> profList;
	
	private ListView listView;
	private SectionedListAdapter adapter;
	private IndexView indexView;
	private Context context;
	private String code;
	private RequestLoadingView loadingView;
	
	/**
	 * Read once when the activity is constructed; the click listener consults it on every tap.
	 */
	String searchJsp = AppConfig.config.getString("searchJSP");
    
	protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			@SuppressWarnings("unchecked")
			Map<String, String> selectedItem = (Map<String, String>)adapter.getItem(position);
			String courseCode = selectedItem.get("code");

            // Only the first character matters, and only when the value has at least two
            // characters: "YN" picks the web detail screen, while null, "Y" alone or "NY" pick the
            // native one.
            boolean isSugangJSP = (searchJsp == null || searchJsp.length() <= 1) ? false :
                    (searchJsp.toCharArray()[0]== 'Y');

            Intent intent;

            if(isSugangJSP) {

                intent = new Intent(CoreActivityTab1Prof.this, CoreActivityTab1DetailWeb.class);
            }
            else {

                intent = new Intent(CoreActivityTab1Prof.this, CoreActivityTab1Detail.class);
            }

			intent.putExtra("CODE", courseCode);
			intent.putExtra("PROF", code);
			startActivity(intent);
		}
	};

    @Override
    protected void onStartLoad() {

        HeaderView headerView = (HeaderView) findViewById(ViewIds.headerView);
        headerView.setTitle(AppConfig.messages.getText("title_core"), true, false);
    }

	public void showProfList(List<Map<String, Object>> profList) {
        int indexingVisibility = StyleUtils.getIndexingVisibility(SearchView.SearchType.PROF);

        // Index visibility is looked up for the professor search type, the same value onCreate
        // gives the IndexView.
        adapter.setData(profList, indexingVisibility);
		
		if (profList.size() > 0) {
			loadingView.setLoadingState(0);
		} else {
			loadingView.setLoadingState(2);
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	
		setContentView(LayoutIds.core_tab1hakgwa);
        super.onCreate(savedInstanceState);
       
        context = this;
        HeaderView headerView = (HeaderView) findViewById(ViewIds.headerView);
        
        // intent 에서 code 값 받기
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The value is both the query key for ProfLoadTask and the "PROF" extra handed on to the
        // detail screen.
        code = extras.getString("CODE");

        String dbPath = getFilesDir().getAbsolutePath() + "/sqlite.db";
        File dbFile = new File(dbPath);
        // Without the local database file the screen only shows a notice and finishes when its
        // button is pressed; the early return means no adapter is set up and ProfLoadTask never
        // runs.
        if (!dbFile.exists()) {
            // 로컬 DB 가 없는 경우
            AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(
                    CoreActivityTab1Prof.this, AppConfig.messages.getText("alert_msg_03"));
            dialog.show();
            dialog.setCallback(new AlertDialogWrapper.ButtonCallback() {
                @Override
                public void onButtonClick(AlertDialogWrapper.ButtonType type) {
                    finish();
                }
            });
            return;
        }
        database = new DatabaseHelper(getApplicationContext(), dbPath);
        
        adapter = new SectionedListAdapter(context);
        listView = (ListView)findViewById(ViewIds.searchList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        
        loadingView = (RequestLoadingView)findViewById(ViewIds.requestLoadingView);
        loadingView.setLoadingState(0);
        
        indexView = (IndexView)findViewById(ViewIds.indexView);
        indexView.setVisibility(StyleUtils.getIndexingVisibility(SearchView.SearchType.PROF));
        indexView.setOnIndexTouchListener(new IndexView.IndexTouchListener() {
            @Override
            public void onIndexTouched(int section) {
                int position = adapter.getPositionForSection(section);
                // A negative position means the section has no row to jump to, so the list is left
                // where it is.
                if (position >= 0) {
                    listView.setSelection(position);
                }
            }
        });
        
        // 담당교수 정보 가져오기 AsyncTask 실행
        new ProfLoadTask().execute();
    }
	
	/**
     * 담당교수별 Task
     */
    public class ProfLoadTask extends AsyncTask<String, Integer, List<Map<String, Object>>> {

        @Override
        protected void onPreExecute() {

    		showProgress();
        }

        @Override
        protected List<Map<String, Object>> doInBackground(String... params) {

        	// The fifth character of outer_dbms_yn selects the source, so the setting needs at
        	// least five characters. profList is assigned on the background thread and also
        	// returned for onPostExecute.
        	if ("Y".equals(AppConfig.config.getString("outer_dbms_yn").substring(4, 5))) {	// 외부 DBMS 조회
				profList = OuterDbmsQuery.queryOuterDbms(code, 4, "0");
			} else { // 자체 DBMS 조회
	        	database.open();
	        	profList = database.findSubjectsByProf(code);
				database.close();
			}

            return profList;
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {

            // Runs on the UI thread: fills the list first, then hides the progress shown in
            // onPreExecute.
            showProfList(result);
            dismissProgress();
        }
    }
}
