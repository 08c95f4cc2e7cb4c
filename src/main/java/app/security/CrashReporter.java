/*
 * Acts as an uncaught-exception handler. When a thread dies, it formats the throwable and its
 * cause chain as a text report, posts the report with app, user and device fields to a URL read
 * from shared preferences, and then passes the crash to the default handler captured at
 * construction. The post runs on a helper thread that the dying thread waits on for at most five
 * seconds. No report is sent when the preference file exists but holds no "ReleaseUrlLog" entry.
 */
package app.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import app.network.AppInfo;

public class CrashReporter implements Thread.UncaughtExceptionHandler {  
  
    private Context context;  
    private Thread.UncaughtExceptionHandler defaultHandler;  
  
    public CrashReporter(Context context) {  
         //만일 다른 핸들러(들)가 지정되어 있다면 그들도 모두 실행되어야 할 것입니다.  
         this.context = context;  
         // Captures whatever default handler exists when this object is built, so that handler
         // still runs after reporting.
         this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();  
    }  
  
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {  
        // Reporting comes first because the default handler may end the process; sendReport blocks
        // for up to five seconds so the post can finish.
        sendReport(buildReport(thread, throwable));  
        passToDefaultHandler(thread, throwable);  
    }  
      
    private void passToDefaultHandler(Thread thread, Throwable throwable) {  
        if (defaultHandler != null) {  
             defaultHandler.uncaughtException(thread, throwable); // 죽어라!!!!  
        }  
    }  
  
    /**
     * Counts identical frames from the bottom of both traces upward and stops at the first
     * mismatch or when either trace runs out. Example: traces of 5 and 3 frames whose last two
     * frames match give 2.
     */
    private static int countCommonFrames(StackTraceElement[] stackTrace, StackTraceElement[] parentStackTrace) {  
  
         int localFrameLength = stackTrace.length;  
         int parentFrameLength = parentStackTrace.length;  
  
         int count = 0;  
  
         while (--localFrameLength >= 0  
                       && --parentFrameLength >= 0  
                       && parentStackTrace[parentFrameLength].equals(stackTrace[localFrameLength])) {  
              count++;  
         }  
  
         return count;  
    }  
      
    @SuppressWarnings("deprecation")  
	private void sendReport(final String message) {  
        // A null preferences object makes the URL the placeholder "unknown", while a missing
        // "ReleaseUrlLog" entry yields null and skips reporting.
        SharedPreferences pref = context.getSharedPreferences("SaveUnivInfo", Context.MODE_PRIVATE);
        String releaseUrl="";

        if(pref != null){
            releaseUrl= pref.getString("ReleaseUrlLog", null);
		}else{
            releaseUrl = "unknown";
        }

        if(releaseUrl == null) return;

        final String url = releaseUrl;

        Thread t = new Thread() {  
              @Override  
              public void run() {  
                  try {  
                	  
      				 // User fields default to "unknown", so the form always carries both of them.
      				 SharedPreferences userinfo = context.getSharedPreferences("SaveUserInfo", Context.MODE_PRIVATE);
    				 String univ="unknown";
    				 String sid="unknown";
    				 if(userinfo != null){
    					 univ= userinfo.getString("univ", "unknown");
    					 sid= userinfo.getString("id", "unknown");
    				 }
                	  
                      AppInfo ai = new AppInfo(context);  
                      
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
                      nameValuePairs.add(new BasicNameValuePair("OS", "AND"));  
                      nameValuePairs.add(new BasicNameValuePair("APP", "DEF"));  
                      nameValuePairs.add(new BasicNameValuePair("PACKAGE", ai.getPackageName()));  
                      nameValuePairs.add(new BasicNameValuePair("VERSION", ai.getVersionName()));
                      nameValuePairs.add(new BasicNameValuePair("UNIV", univ));  
                      nameValuePairs.add(new BasicNameValuePair("SID", sid));
                      nameValuePairs.add(new BasicNameValuePair("MODEL", Build.MODEL));  
                      nameValuePairs.add(new BasicNameValuePair("SDK_VERSION", String.valueOf(Build.VERSION.SDK_INT)));  
                      nameValuePairs.add(new BasicNameValuePair("MESSAGE", message));  
                        
                      ReportSender sender = new ReportSender();  
                      // Fields are form-encoded as UTF-8 and posted. Any failure is printed and
                      // swallowed, so the crash still reaches the default handler.
                      UrlEncodedFormEntity encoding  = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");  
                      sender.post(url, encoding);  
                    
                  } catch (Exception e) {  
                       e.printStackTrace();  
                  }  
              }  
         };  
          
         t.start();  
         try {
              // Waits at most 5000 ms, so the default handler may run before the post completes;
              // an interrupt simply ends the wait early.
              t.join(5000);
         } catch (InterruptedException e) {
         }
    }  
  
    /**
     * Lists the top throwable with all its frames, then each cause with only the frames it does
     * not share with the previously printed trace, followed by a "... N more" count. Example: a
     * cause of 10 frames sharing its bottom 7 prints 3 frames and "... 7 more".
     */
    private static String buildReport (Thread t, Throwable throwable) {  
  
         StringBuilder builder = new StringBuilder();  
         builder.append("FATAL EXCEPTION: " + t.getName()).append("\n");  
  
         builder.append(throwable.toString()).append("\n");  
         StackTraceElement[] trace = throwable.getStackTrace();  
         for( StackTraceElement stack : trace) {  
              builder.append("    at " + stack).append("\n");  
         }  
  
         Throwable cause = throwable.getCause();  
  
         while ( cause != null ) {  
  
              builder.append("Caused by: ").append(cause.toString()).append("\n");  
  
              StackTraceElement[] localTrace = cause.getStackTrace();  
  
              int causeCount = countCommonFrames( localTrace, trace );  
              for( int i = 0; i < localTrace.length - causeCount; i++ ) {  
                   builder.append("    at " + localTrace[i].toString()).append("\n");                  
              }  
  
              if(causeCount > 0) {  
                   builder.append("    ... " + causeCount + " more");  
              }  
  
              // Each cause is compared against the trace of its enclosing throwable, not against
              // the top-level trace.
              trace      = localTrace;  
              cause      = cause.getCause();  
         }  
         return builder.toString();  
    }  
}
