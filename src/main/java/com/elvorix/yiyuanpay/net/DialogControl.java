/*
 * Shares one progress dialog among several network tasks. Each task registers through show or
 * show_share, and the first registration shows the dialog. done, called once per finished task,
 * dismisses the dialog when the finished count reaches the total given to the constructor. The
 * dialog must be created or set before the first task registers, or nothing is shown.
 */
package com.elvorix.yiyuanpay.net;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.elvorix.yiyuanpay.dislog.CustomProgressDialog;

import java.util.ArrayList;

public class DialogControl {
	
	private CustomProgressDialog progressDialog;
	
	public Dialog getProgressDialog() {
		return progressDialog;
	}

	public void setProgressDialog(CustomProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	/**##已启动任务数**/
	private int current=0;
	private int currentTask=0;
	/**##总任务数**/
	private int totalNum;
	/**##已完成任务数**/
	private int doneNum=0;
	private Context context;
	private ArrayList<AsyncTask<?, ?, ?>> tasks = new ArrayList<AsyncTask<?,?,?>>();

	public DialogControl(Context context,int totalNum) {
		this.context = context;
		this.totalNum = totalNum;
	}

	
	public  CustomProgressDialog creatdialog() {
		CustomProgressDialog progressDialog= CustomProgressDialog.createDialog(context);
		progressDialog.setMessage("请稍后....");
		this.progressDialog = progressDialog;
		return progressDialog;
		
	}

	public void show(NetworkTask tas) {
		tasks.add(tas);
		current +=1;
		// Only the first registration shows the dialog; later tasks are just added to the list.
		if (current==1) {
			if (progressDialog!=null) {
				progressDialog.show();
			}
		}
		
	}
	public void show_share(NetworkTaskShare tas) {
		tasks.add(tas);
		current +=1;
		if (current==1) {
			if (progressDialog!=null) {
				progressDialog.show();
			}
		}
		
	}
	
	public synchronized void done() {
		doneNum+=1;
		// With totalNum 2, the first done leaves the dialog up and the second one cancels and
		// dismisses it.
		if (doneNum == totalNum) {
			if (progressDialog!=null) {
				progressDialog.cancel();
				progressDialog.dismiss();
			}
		}
	}

}
