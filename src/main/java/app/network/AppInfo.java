/*
 * Reads the running app's own package record once at construction and answers its package name and
 * version name, falling back to the context's package name or "none" when that lookup failed.
 */
package app.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfo {
	private Context context;
	private PackageInfo info;
	
	public AppInfo(Context context){
		this.context = context;
		
		try {
			info = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	public String getPackageName(){
		if(info == null){
			return context.getPackageName();
		}
		return info.packageName;
	}
	public String getVersionName(){
		if(info == null){
			return "none";
		}
		return info.versionName;
	}
}
