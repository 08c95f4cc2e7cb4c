/*
 * Lists the subjects taught by one professor, whose code arrives as the CODE extra, in a sectioned
 * list with a touchable index. onCreate first checks that the local sqlite.db file exists. It then
 * wires up the adapter, loading view and index, and starts LoadTask. LoadTask fetches rows either
 * from an outer DBMS or from the local database, chosen by one character of the outer_dbms_yn
 * setting. Tapping a row opens the web or native basket detail screen with the subject code and
 * this professor code.
 */
package kr.co.rennovel.common.activity.basket;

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

/**
 * Description : 교수별 과목검색Tab Activitiy
 */

public class BasketActivityTab1Prof extends BaseActivity {
	private Context context;
	
	private ListView listView;
	private RequestLoadingView loadingView;
	private SectionedListAdapter adapter;
	private IndexView indexView;

	private DatabaseHelper database;
	private List<Map<String, Object>> items;
	/**
	 * Professor code from the launching Intent. It drives the query and is also forwarded as the
	 * PROF extra.
	 */
	private String code;
	
	/**
	 * Read when the activity instance is constructed, so a changed setting applies only to screens
	 * created afterwards.
	 */
	String basketJsp = AppConfig.config.getString("basketJSP");
	
	@Override
	protected void onStartLoad() {
		HeaderView mHeader = (HeaderView)findViewById(ViewIds.headerView);
		mHeader.setTitle(AppConfig.messages.getText("title_basket"), true, false);
	}
	
	protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Each row is a map whose code entry holds the subject code. position indexes the data
			// that showResults gave the adapter.
			final Map<String, Object> data = (Map<String, Object>) adapter.getItem(position);
			final String _code = (String) data.get("code");
			final String _prof = code;
			
			AppState app = AppState.getInstance();
			app.getServerConfig().findUnivByCode(app.getAccount().getCode());
			
			// only the first character of basketJSP selects the web detail screen
			boolean basket_mode = false;
			// A null or empty setting leaves basket_mode false, so the native detail screen opens.
			if(basketJsp != null){
				for(char c : basketJsp.toCharArray()){
					if(c == 'Y'){
						basket_mode = true;
					}
					break;
				}
			}
			
			Intent intent = null;
			if(basket_mode){
				intent = new Intent(BasketActivityTab1Prof.this, BasketActivityTab1DetailWeb.class);
			}else{				
				intent = new Intent(BasketActivityTab1Prof.this, BasketActivityTab1Detail.class);
			}
			
			intent.putExtra("CODE", _code);
			// Only PROF is sent, so the detail screen gets no HAKGWA extra and falls back to an
			// empty value.
			intent.putExtra("PROF", _prof);
			startActivity(intent);
			
		}
	};

	/**
	 * Calls showProgress, runs the query off the UI thread, then calls showResults and
	 * dismissProgress back on the UI thread.
	 */
	public class LoadTask extends AsyncTask<String, Integer, List<Map<String, Object>>> {				
		@Override
		protected List<Map<String, Object>> doInBackground(String... arg) {
			// This tab reads index 4, one past the department tab, so the setting must hold at
			// least five characters. For example, NNNNY yields Y and the outer DBMS is queried.
			String _outer_dbms = AppConfig.config.getString("outer_dbms_yn").substring(4,5);
			if("Y".equals(_outer_dbms)){
				items = OuterDbmsQuery.queryOuterDbms(code, 4, "1");
			}else{
				// The local database is opened only around this one query and closed right after
				// it.
				database.open();			
				items = database.findSubjectsByProf(code);
				database.close();
			}
			return items;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			showResults(result);
			dismissProgress();
		}

		@Override
		protected void onPreExecute() {
			showProgress();
		}
	}

	/**
	 * Index visibility comes from the PROF search type here. An empty result sets loading state 2;
	 * any other result sets state 0.
	 */
	public void showResults(List<Map<String, Object>> result) {
		int indexType = StyleUtils.getIndexingVisibility(SearchView.SearchType.PROF);
		adapter.setData(result, indexType);
		if (result.size() <= 0) loadingView.setLoadingState(2);
		else  loadingView.setLoadingState(0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reuses the department tab's layout, so the view ids looked up below must exist in
		// basket_tab1hakgwa.
		setContentView(LayoutIds.basket_tab1hakgwa);
		super.onCreate(savedInstanceState);
		this.context = this;
		
		HeaderView mHeader = (HeaderView)findViewById(ViewIds.headerView);
		
		Intent intent = getIntent();
		code = intent.getExtras().getString("CODE");
		
		// The local subject database is kept in the app's private files directory.
		String path = getFilesDir().getAbsolutePath() + "/sqlite.db";
		
		// Without the file, the screen shows alert_msg_03, finishes on any button and returns
		// early. The adapter, listView and LoadTask are therefore never set up.
		if(!new File(path).exists()){
			AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(this, AppConfig.messages.getText("alert_msg_03"));
			dialog.show();
			dialog.setCallback(new AlertDialogWrapper.ButtonCallback() {
				@Override
				public void onButtonClick(AlertDialogWrapper.ButtonType button) {
					finish();
				}
			});
			return;
		}
		
		this.database = new DatabaseHelper(getApplicationContext(), path);
		adapter = new SectionedListAdapter((this.context));
		listView = (ListView) findViewById(ViewIds.searchList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		
		loadingView = (RequestLoadingView) findViewById(ViewIds.requestLoadingView);
		loadingView.setLoadingState(0);		
		
		indexView = (IndexView) findViewById(ViewIds.indexView);
		indexView.setVisibility(StyleUtils.getIndexingVisibility(SearchView.SearchType.PROF));
		indexView.setOnIndexTouchListener(new IndexView.IndexTouchListener() {
			@Override
			public void onIndexTouched(int section) {
				// A negative position means the touched section has no row, so the list is left
				// where it is.
				int position = adapter.getPositionForSection(section);
				if (0 <= position) {
					listView.setSelection(position);
				}
			}
		});
		
		// Started last, after the adapter exists, because showResults writes into it.
		new LoadTask().execute();
	}
}
