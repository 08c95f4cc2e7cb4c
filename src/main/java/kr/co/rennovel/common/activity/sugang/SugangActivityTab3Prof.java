/*
 * Lists the subjects taught by one professor and opens a subject's detail screen when it is
 * tapped. onCreate reads the professor code from the "CODE" extra and stops with an alert if the
 * local sqlite.db file is missing. Otherwise it wires the sectioned list, the loading view and the
 * index bar, then starts ProfLoadTask. That task fetches rows in the background from the outer
 * DBMS or the local database and passes them to showResults on the UI thread. A tap picks the web
 * or the native detail screen from sugangJSP and passes the lecture and professor codes.
 */
package kr.co.rennovel.common.activity.sugang;

import app.security.StyleUtils;
import app.ui.list.SectionedListAdapter;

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

import kr.co.rennovel.common.AppState;
import kr.co.rennovel.common.BaseActivity;
import kr.co.rennovel.common.LayoutIds;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.database.DatabaseHelper;
import kr.co.rennovel.common.database.OuterDbmsQuery;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;
import kr.co.rennovel.common.view.SearchView;
import kr.co.rennovel.lib.view.AlertDialogWrapper;
import kr.co.rennovel.lib.view.IndexView;

public class SugangActivityTab3Prof extends BaseActivity {
	
	private Context activityContext;

	private ListView searchList;
	private SectionedListAdapter adapter;
	private RequestLoadingView loadingView;
	private IndexView indexView;

	private DatabaseHelper database;
	private List<Map<String, Object>> resultList;

	private String profCode;
	private HeaderView header;

	/**
	 * May be null when the setting is absent, and the click listener then falls back to the native
	 * detail screen.
	 */
	String sugangJsp = AppConfig.config.getString("sugangJSP");
	
	@Override
	protected void onStartLoad() {
		HeaderView header = (HeaderView) findViewById(ViewIds.headerView);
		header.setTitle(AppConfig.messages.getText("title_sugang"), true, false);
	}
	
	/**
	 * An empty list sets loading state 2. Any rows set state 0, the same state onCreate uses
	 * before the load.
	 */
	public void showResults(List<Map<String, Object>> results) {
		
		int indexVisibility = StyleUtils.getIndexingVisibility(SearchView.SearchType.PROF);
		adapter.setData(results, indexVisibility);
		loadingView.setLoadingState(results.size() > 0 ? 0 : 2);
	}
	
	public class ProfLoadTask extends AsyncTask<String, Integer, List<Map<String, Object>>> {
		@Override
		protected void onPreExecute() {
			showProgress();
		}
		
		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			// The fifth character of outer_dbms_yn decides the source, so "NNNNY" calls
			// OuterDbmsQuery with type 4. Otherwise the local database is opened, queried by
			// professor and closed.
			if("Y".equals(AppConfig.config.getString("outer_dbms_yn").substring(4,5))){
				resultList = OuterDbmsQuery.queryOuterDbms(profCode, 4, "2");
			}else{
				database.open();
				resultList = database.findSubjectsByProf(profCode);
				database.close();	
			}
			return resultList;
		}

		@Override
		protected void onPostExecute(final List<Map<String, Object>> result) {
			showResults(result);
			dismissProgress();
		}
	}

	protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			String lectureCode = (String) ((Map<String, Object>) adapter.getItem(position)).get("code");
			  
			Intent intent = null;
			intent = new Intent(SugangActivityTab3Prof.this, SugangActivityTab3Detail.class);
			
			AppState appState = AppState.getInstance();
			appState.getServerConfig().findUnivByCode(appState.getAccount().getCode());
			
			// Only a third character of 'Y' selects the web screen, as in "NNY". A shorter value,
			// any other letter or null gives the native screen.
			if( null != sugangJsp ){
				char[] value = sugangJsp.toCharArray();
				if (value.length > 2 && value[2] == 'Y') {
					intent = new Intent(SugangActivityTab3Prof.this, SugangActivityTab3DetailWeb.class);
				}else{
					intent = new Intent(SugangActivityTab3Prof.this, SugangActivityTab3Detail.class);	
				}
			}else{
				intent = new Intent(SugangActivityTab3Prof.this, SugangActivityTab3Detail.class);	
			}
			
			intent.putExtra("CODE", lectureCode);
			// HAKGWA is not sent, so the web detail URL carries an empty hakgwa parameter.
			intent.putExtra("PROF", profCode);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Reuses the department list layout, so the view ids below are the same as on that screen.
		setContentView(LayoutIds.sugang_tab1hakgwa);
		super.onCreate(savedInstanceState);
		activityContext = this;

		header = (HeaderView) findViewById(ViewIds.headerView);
		String sugangGbn = AppConfig.config.getString("TIMETABLE_SUGANG").substring(2,3);
		if("B".equals(sugangGbn) || "S".equals(sugangGbn) ){
			header.getHeaderTimetable().setVisibility(View.VISIBLE);
			header.setSugangGbn(sugangGbn);
		}
		
		// On this screen CODE carries a professor code, not a lecture code.
		profCode = getIntent().getExtras().getString("CODE");

		String dbPath = getFilesDir().getAbsolutePath() + "/sqlite.db";
			
		// Required even when the outer DBMS is used. If the file is missing, any dialog button
		// closes the screen and no list or task is created.
		if(!new File(dbPath).exists()) {
			AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(this, AppConfig.messages.getText("alert_msg_03"));
			dialog.show();
			dialog.setCallback(new AlertDialogWrapper.ButtonCallback() {
				@Override
				public void onButtonClick(AlertDialogWrapper.ButtonType buttonType) {
					finish();
				}
			});
			return;
		}

		database = new DatabaseHelper(getApplicationContext(), dbPath);
		adapter = new SectionedListAdapter(activityContext);
		
		searchList = (ListView) findViewById(ViewIds.searchList);
		searchList.setAdapter(adapter);
		searchList.setOnItemClickListener(itemClickListener);

		loadingView = (RequestLoadingView) findViewById(ViewIds.requestLoadingView);
		loadingView.setLoadingState(0);
		
		indexView = (IndexView) findViewById(ViewIds.indexView);
		indexView.setVisibility(StyleUtils.getIndexingVisibility(SearchView.SearchType.PROF));
		indexView.setOnIndexTouchListener(new IndexView.IndexTouchListener() {
			@Override
			public void onIndexTouched(int sectionIndex) {
				// A negative position means the section has no rows, so the selection is left
				// unchanged.
				int position = adapter.getPositionForSection(sectionIndex);
				if(position >= 0) {
					searchList.setSelection(position);
				}
			}
		});

		ProfLoadTask task = new ProfLoadTask();
		task.execute();		
		
	}
}
