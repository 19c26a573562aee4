/*
 * Checks connectivity and, when online, runs one NetworkTask per INetwork under a shared
 * non-cancelable progress dialog. A DialogControl sized to the number of arguments closes that
 * dialog once every task reports done.
 */
package com.elvorix.yiyuanpay.net;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.Toast;

import com.elvorix.yiyuanpay.dislog.CustomProgressDialog;

public class IsNet {

	Context context;
	
	public IsNet(Context context) {
		this.context=context;
	}
	/**
	 * Returns true at the first network in the CONNECTED state; a null context or no connected
	 * network gives false.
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
	
	public static void submit(Context context,INetwork... inetWork) {
		if(! isnet(context)){
			// Offline: no dialog is built and no task starts.
			Toast.makeText(context, "您的手机网络状态不好", Toast.LENGTH_SHORT).show();
		}else{
		// Built before the tasks so that each task's constructor can register with it and the
		// first one shows the dialog.
		DialogControl diacon = new DialogControl(context,inetWork.length);
		CustomProgressDialog dialog = diacon.creatdialog();
		dialog.setCancelable(false);
		// Any key event, Back included, dismisses the dialog even though it is not cancelable;
		// returning false lets the event carry on.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				dialog.dismiss();
				return false;
			}
		});
		diacon.setProgressDialog(dialog);
		for (INetwork inet : inetWork) {
			new NetworkTask(inet,context,diacon).execute();
		}
	}
	}

}
