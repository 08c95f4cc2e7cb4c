/*
 * Searches courses, departments or professors and lists the matches, or, for the RETAKE search,
 * swaps the list for an embedded web page. A search runs in SearchTask, whose background step
 * queries either OuterDbmsQuery or the local SQLite file through DatabaseHelper, depending on one
 * flag character per mode. Its result goes to showResults, which fills the sectioned adapter and
 * the index bar. Tapping a row opens a detail, department or professor screen, chosen by the
 * search mode, the row's skip_subject value and the sugangJSP setting. The web page calls back
 * through JsBridge; code 118 starts SugangMacro, and the macro's outcome is returned to the page
 * in onActivityResult.
 */
package kr.co.rennovel.common.activity.sugang;

import app.ui.list.SectionedListAdapter;
import app.security.StyleUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import java.io.File;
import java.util.List;
import java.util.Map;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppState;
import kr.co.rennovel.common.BaseActivity;
import kr.co.rennovel.common.LayoutIds;
import kr.co.rennovel.common.UrlBuilder;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.activity.common.Refreshable;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.database.DatabaseHelper;
import kr.co.rennovel.common.database.OuterDbmsQuery;
import kr.co.rennovel.common.model.UnivList;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;
import kr.co.rennovel.common.view.SearchView;
import kr.co.rennovel.common.view.SearchView.SearchType;
import kr.co.rennovel.lib.view.AlertDialogWrapper;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonCallback;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonType;
import kr.co.rennovel.lib.view.IndexView;

public class SugangActivityTab3 extends BaseActivity implements Refreshable {
    
    /**
     * Mode of the most recent search, used by the row click listener to pick the next screen; it
     * is set by onSearch and again by showResults, and SearchTask holds its own copy under the
     * same name.
     */
    SearchType searchMode = SearchType.COURSE;
    
    private Context context;
    
    private HeaderView headerView; 
    
    private SectionedListAdapter resultAdapter;
    /**
     * Written by SearchTask.doInBackground on the background thread and returned from there;
     * showResults receives the list as a parameter of the same name.
     */
    private List<Map<String, Object>> results;
    private DatabaseHelper dbHelper;
    
    private RequestLoadingView loadingView;
    private SearchView searchView;
    private IndexView indexView;
    private ListView resultList;

    private WebView searchWebView;

    /**
     * Read once when the activity object is built; its third character decides between web and
     * native detail screens.
     */
    String sugangJspPath = AppConfig.config.getString("sugangJSP");

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 1)
        {
            int result = StyleUtils.parseIntSafe(data.getStringExtra("result"));
            
            if(result == 200)
            {
                searchWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        searchWebView.loadUrl("javascript:callBackSaveFunction()");
                    }
                });
            }
            else
            {
                searchWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        searchWebView.loadUrl("javascript:callBackCancelFunction()");
                    }
                });
            }
        }
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        setContentView(LayoutIds.sugang_tab1);

        super.onCreate(savedInstanceState);
        
        headerView      = (HeaderView) findViewById(ViewIds.headerView);
        // Character at index 2 of TIMETABLE_SUGANG, e.g. "NNB" gives "B". Only B or S shows the
        // header's timetable button, and the letter is handed to the header.
        String timetableSugang = AppConfig.config.getString("TIMETABLE_SUGANG").substring(2,3);
        if("B".equals(timetableSugang) || "S".equals(timetableSugang))
        {
            headerView.getHeaderTimetable().setVisibility(View.VISIBLE);
            headerView.setSugangGbn(timetableSugang);
        }

        context         = this;

        // Without sqlite.db the screen shows a notice and finishes on any button. The early return
        // leaves dbHelper, the adapter, the WebView and all listeners unset.
        final String databasePath = getFilesDir().getAbsolutePath() + "/sqlite.db";
        final File databaseFile = new File(databasePath);
        if (!databaseFile.exists()) {
            final AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(this, AppConfig.messages.getText("alert_msg_03"));
            dialog.show();
            dialog.setCallback(new ButtonCallback() {
                @Override
                public void onButtonClick(ButtonType type) {
                    finish();
                }
            });
            
            return;
        }

        dbHelper        = new DatabaseHelper(getApplicationContext(), databasePath);
        resultAdapter   = new SectionedListAdapter(context);
        
        searchWebView = (WebView)findViewById(ViewIds.searchWebView);
        searchWebView.getSettings().setJavaScriptEnabled(true);
        // The page reaches JsBridge under the JavaScript name "swit", calling onSwitCall with a
        // code and a message.
        searchWebView.addJavascriptInterface(new JsBridge(), "swit");
        searchWebView.setHorizontalScrollBarEnabled(false);
        searchWebView.setVerticalScrollBarEnabled(false);
        searchWebView.setBackgroundColor(Color.TRANSPARENT);
        searchWebView.setWebChromeClient(new AppWebChromeClient());
        searchWebView.setWebViewClient(new AppWebViewClient(this));
        
        resultList = (ListView) findViewById(ViewIds.searchList);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(onResultClickListener);
        
        searchView = (SearchView) findViewById(ViewIds.searchView);
        searchView.setSearchSeq(AppConfig.config.getString("searchSeq"));
        searchView.setSearchActionListener(new SearchView.SearchActionListener() {
            @Override
            public void onSearch(SearchType type, String keyword) {
                
                // RETAKE shows the web page and never starts SearchTask; every other type runs a
                // background search with the typed keyword.
                searchMode = type;
                
                if(searchMode == SearchType.RETAKE)
                {
                    resultList.setVisibility(View.GONE);
                    indexView.setVisibility(View.GONE);
                    searchWebView.setVisibility(View.VISIBLE);
                    
                    try
                    {
                        // The URL comes from the university entry matching the logged-in account's
                        // code, with path /core?attribute=retake and "&page=2" appended. On any
                        // exception the trace is printed and the list and index stay hidden.
                        String envCode  = AppState.getInstance().getAccount().getCode();
                        UnivList.UnivEntry univ = AppState.getInstance().getServerConfig().findUnivByCode(envCode);
                        String urlPath = "/core?attribute=retake";
                        String url = UrlBuilder.buildUrl(univ, urlPath);
                        
                        String param = "";
                        param = new String("&page=2");
                        
                        url = url + param;
                        searchWebView.loadUrl(url);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    new SearchTask(type, keyword).execute();
                }
            }
        });
        
        loadingView = (RequestLoadingView) findViewById(ViewIds.requestLoadingView);
        // Same loading states that showResults sets: 0 for a non-empty result, 2 for an empty one.
        loadingView.setLoadingState(0);
        
        indexView = (IndexView) findViewById(ViewIds.indexView);
        indexView.setOnIndexTouchListener(new IndexView.IndexTouchListener() {

            @Override
            public void onIndexTouched(int position) {
                // Maps the touched index section to its first adapter row; a negative position
                // means no row, so the list is not moved.
                int index = resultAdapter.getPositionForSection(position);
                if (index < 0) { return; }
                
                resultList.setSelection(index);
            }
        });
        
        // Called last, after the listener, index view and loading view are set, so any search it
        // starts finds them in place.
        searchView.notifySearch();
    }

    @Override
    protected void onStartLoad() 
    {
        ((HeaderView)findViewById(ViewIds.headerView)).setTitle(AppConfig.messages.getText("title_sugang"), true, false);

    }

    
    private void clearWebView()
    {
        // Null check needed because onCreate can return before the WebView is assigned, while
        // onDestroy still calls this method.
        if(searchWebView != null)
        {
            searchWebView.clearHistory();
            searchWebView.clearCache(true);
            searchWebView.clearView();
        }
    }

    @Override
    protected void onDestroy() 
    {
        clearWebView();
        super.onDestroy();
    }
    
    
    protected OnItemClickListener onResultClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
            // Each row map carries "code", passed on as the CODE extra, and "skip_subject", which
            // decides whether a department or professor row skips its intermediate list.
            Map<String, Object> result = (Map<String, Object>) resultAdapter.getItem(position);
            String resultCode = (String) result.get("code");
            String skipSubjectInfo =  (String) result.get("skip_subject");
            
            Intent i = null;


            // the third character of the sugangJSP setting selects the web detail screen
            String jspCall = sugangJspPath;
            boolean isUseJSPCall = false;
            
            // True only when the setting has at least three characters and the one at index 2 is
            // 'Y': "NNY" gives true, while "NY" or null gives false.
            if (
                (jspCall != null) && 
                (
                        (
                            (jspCall.toCharArray().length>2) &&
                            jspCall.toCharArray()[2]=='Y'
                         )
                       
                  )
               )
            {
                isUseJSPCall = true;
            }
            
            
            
            // For MAJOR and PROF, skip_subject "Y" goes straight to a detail screen; otherwise the
            // department or professor list opens. All other modes open a detail screen. Detail is
            // the web version when isUseJSPCall is true.
            if(searchMode == SearchType.MAJOR){
                if(skipSubjectInfo !=null && "Y".equals(skipSubjectInfo))
                {
                    if(isUseJSPCall)
                    {
                        i = new Intent(SugangActivityTab3.this, SugangActivityTab3DetailWeb.class);
                    }
                    else
                    {
                        i = new Intent(SugangActivityTab3.this, SugangActivityTab3Detail.class);    
                    }
                    
                }else{
                    //학과
                    i = new Intent(SugangActivityTab3.this, SugangActivityTab3Hakgwa.class);
                }
            }else if(searchMode == SearchType.PROF){
                if(skipSubjectInfo !=null && "Y".equals(skipSubjectInfo)){
                    if(isUseJSPCall)
                    {
                        i = new Intent(SugangActivityTab3.this, SugangActivityTab3DetailWeb.class);
                    }
                    else
                    {
                        i = new Intent(SugangActivityTab3.this, SugangActivityTab3Detail.class);
                    }
                }else{
                    //교수
                    i = new Intent(SugangActivityTab3.this, SugangActivityTab3Prof.class);
                }
            }else{
                //상세
                if(isUseJSPCall)
                {
                    i = new Intent(SugangActivityTab3.this, SugangActivityTab3DetailWeb.class);
                }
                else
                {
                i = new Intent(SugangActivityTab3.this, SugangActivityTab3Detail.class);
                }
            }
            
            // Every branch above creates an Intent, so the code is attached regardless of the path
            // taken.
            i.putExtra("CODE", resultCode);
            startActivity(i);
            
        }
    };
    
    private class JsBridge {

        @JavascriptInterface
        public void onSwitCall(String codeStr, String message) {
            SugangActivityTab3.this.runOnUiThread(new Runnable() {
                public void run() {
            
                    // 999 shows the message, and its positive button reopens LoginActivity on a
                    // cleared stack and finishes this screen. 118 starts SugangMacro for a result,
                    // whose outcome reaches onActivityResult. 200 finishes this screen. Any other
                    // code just shows the message.
                    int code = StyleUtils.parseIntSafe(codeStr);
                    if(code == 999)
                    {
                        final AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(SugangActivityTab3.this, message);
                        dialog.show();
                        dialog.setCallback(new ButtonCallback() {
                            @Override
                            public void onButtonClick(ButtonType type) {
                                if (ButtonType.POSITIVE == type)
                                {
                                    Intent i = new Intent(SugangActivityTab3.this, LoginActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(i);
                                    finish();
                                }
                            }
                        });
                    }
                    else if(code == 118) //java 매크로 호출
                    {
                        Intent intent = new Intent(context, SugangMacro.class);
                        startActivityForResult(intent, 1);
                    }
                    else if(code == 200) //저장 성공
                    {
                        finish();
                    }
                    else
                    {
                        AlertDialogWrapper.createNotify(SugangActivityTab3.this, message).show();
                    }
                }
            });
        }
    }
    
    /**
     * Restores the list view after a possible RETAKE page, clearing the WebView. Index visibility
     * comes from StyleUtils per mode, with every mode other than MAJOR and PROF treated as COURSE.
     * The same value is given to the adapter, and an empty list sets loading state 2.
     */
    public void showResults(SearchType type, String keyword, List<Map<String, Object>> results) {
        
        searchMode = type;
        
        clearWebView();
        
        resultList.setVisibility(View.VISIBLE);
        indexView.setVisibility(View.VISIBLE);
        searchWebView.setVisibility(View.GONE);
        
        int indexVisibility = View.VISIBLE;
        
        if(searchMode == SearchType.MAJOR)
        {
            indexVisibility = StyleUtils.getIndexingVisibility(searchMode);
        }
        else if(searchMode == SearchType.PROF)
        {
            indexVisibility = StyleUtils.getIndexingVisibility(searchMode);
        }
        else
        {
            indexVisibility = StyleUtils.getIndexingVisibility(SearchType.COURSE);
        }
        
        indexView.setVisibility(indexVisibility);
        
        resultAdapter.setData(results, indexVisibility);
        if (results.size() <= 0) {
            loadingView.setLoadingState(2);
        } else {
            loadingView.setLoadingState(0);
        }
    }
    
    

    /**
     * Mode and keyword are captured when the task is built, so a later change to the activity's
     * searchMode does not affect a running search.
     */
    public class SearchTask extends AsyncTask<String, Integer, List<Map<String, Object>>> {
        
        SearchType searchMode;
        String keyword;

        SearchTask(SearchType mode, String keyword) {
            this.searchMode = mode;
            this.keyword = keyword;
        }
        
        @Override
        protected List<Map<String, Object>> doInBackground(String... args) {
            
            // 사용자가 조회한 조건에 따라서 동작을 수행한다.
            if (searchMode == SearchType.MAJOR) {
                
                // 외부 DBMS 조회가 되는 상태
                if( "Y".equals(AppConfig.config.getString("outer_dbms_yn").substring(1,2)))
                {
                    results = OuterDbmsQuery.queryOuterDbms(keyword, 1, "2");
                }
                else
                {
                    dbHelper.open();
                    results = dbHelper.findHakgwa(keyword);
                    dbHelper.close();
                }
                
                
            } else if (searchMode == SearchType.PROF) {

                // 외부 DBMS 조회가 되는 상태
                if("Y".equals(AppConfig.config.getString("outer_dbms_yn").substring(2,3)))
                {
                    results = OuterDbmsQuery.queryOuterDbms(keyword, 2, "2");
                }
                else
                {
                    dbHelper.open();
                    results = dbHelper.findProfessors(keyword);
                    dbHelper.close();
                }
                
            } else {

                // 외부 DBMS 조회를 하는 경우
                if("Y".equals(AppConfig.config.getString("outer_dbms_yn").substring(0,1)))
                {
                    results = OuterDbmsQuery.queryOuterDbms(keyword, 0, "2");
                }
                else
                {
                    dbHelper.open();
                    results = dbHelper.findSubjects(keyword);
                    dbHelper.close();
                }
                
            }
            
            return results;
        }
        
        @Override
        protected void onPreExecute() {
            
            // Progress is shown only when the external DBMS is used, checked with the same flag
            // characters as doInBackground; onPostExecute dismisses it in every case.
            if (searchMode == SearchType.MAJOR) {
                if("Y".equals(AppConfig.config.getString("outer_dbms_yn").substring(1,2)))
                {
                    showProgress();
                }
            } else if (searchMode == SearchType.PROF) {

                if("Y".equals(AppConfig.config.getString("outer_dbms_yn").substring(2,3)))
                {
                    showProgress();
                }
            } else {
                if("Y".equals(AppConfig.config.getString("outer_dbms_yn").substring(0,1)))
                {
                    showProgress();
                }
            }
        }
        
        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {
            
            // Runs on the UI thread with the task's own mode, so the click listener afterwards
            // matches the list on screen.
            showResults(searchMode, keyword ,result);
            dismissProgress();
        }
    }


    @Override
    public void refresh() {
        // Refreshing this tab only hides the search keyboard; it starts no new search.
        searchView.hideKeyboard();
    }

}
