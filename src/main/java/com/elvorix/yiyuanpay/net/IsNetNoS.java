/*
 * Uses the same connectivity check as IsNet. submit starts its NetworkTasks with no progress
 * dialog and no control. submit_share starts NetworkTaskShare tasks with no connectivity check and
 * no context.
 */
package com.elvorix.yiyuanpay.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class IsNetNoS {
	
	Context context;
	
	public IsNetNoS(Context context) {
		this.context=context;
	}
	/**
	 * Returns true at the first CONNECTED network; a null context or no connected network gives
	 * false.
	 */
	public static boolean isnet(Context context){
		 if (context != null) {  
		        ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
		                .getSystemService(Context.CONNECTIVITY_SERVICE);  
		        NetworkInfo[] mNetworkInfo = mConnectivityManager.getAllNetworkInfo();  
		        if (mNetworkInfo != null) {  
		            for (NetworkInfo mInfo : mNetworkInfo) {  
		                if (mInfo.getState() == NetworkInfo.State.CONNECTED) {  
		                    return true;  
		                }  
		            }  
		        }  
		    }  
		    return false;  
	}
	
	public static void submit(Context context,INetwork... inetWork){
		if(! isnet(context)){
			Toast.makeText(context, "您的手机网络状态不好", Toast.LENGTH_SHORT).show();
		}else{
		for (INetwork inet : inetWork) {
			new NetworkTask(inet,context).execute();
		}
		}
	}
	/**
	 * These tasks get no context, so on failure they skip the toast and only call result("no"). No
	 * DialogControl is involved either.
	 */
	public static void submit_share(INetwork... inetWork){
		for (INetwork inet : inetWork) {
			new NetworkTaskShare(inet).execute();
		}
	}

}
