/*
 * Classifies the active network by querying the connectivity service on every call and mapping its
 * transport type to a small enum. The connected flag is derived from that classification.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkChecker  
{  
	private Context context;  

	public NetworkChecker(Context context)   
	{  
		this.context = context;  
		TelephonyManager tel = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
	}  

	public NetworkType getNetworkType()  
	{  
		try
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
			// No active network gives NONE, and any exception thrown while querying gives ERROR
			// instead.
			if(cm.getActiveNetworkInfo() != null)
			{      
				NetworkInfo cmMobileInfo = cm.getActiveNetworkInfo();  
				//检查wifi连接  
				if (cmMobileInfo.getType() == ConnectivityManager.TYPE_WIFI)   
				{  
					return NetworkType.WIFI;  
				} else if(cmMobileInfo.getType() == ConnectivityManager.TYPE_MOBILE)
				{  
					return NetworkType.MOBILE;  
				}  
				else if(cmMobileInfo.getType() == ConnectivityManager.TYPE_WIMAX)
				{
					return NetworkType.WIMAX;
				}
				else
				{  
					// Transport types other than wifi, mobile and WiMAX also map to NONE.
					return NetworkType.NONE;  
				}  

			}  
			else  
			{  
				return NetworkType.NONE;  
			}  
		}
		catch(Exception e)
		{
			return NetworkType.ERROR;
		}
	}  
	/**
	 * Counts as connected only for WIFI, MOBILE or WIMAX, since NONE and ERROR both count as not
	 * connected.
	 */
	public boolean isConnected()
	{
		return getNetworkType() != NetworkType.ERROR	&& getNetworkType() != NetworkType.NONE;
	}

	enum NetworkType  
	{  
		WIFI("wifi"), MOBILE("3g"), WIMAX("4g"), ERROR("permission"), NONE("none");  

		private NetworkType(String label)   
		{  
		}  
	}  
}
