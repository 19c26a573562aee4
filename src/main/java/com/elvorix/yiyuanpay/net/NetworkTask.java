/*
 * Posts one INetwork's form data over HTTP on a background thread and hands the reply back on the
 * main thread. doInBackground reads the "url" and "entries" keys, appends nine device and app
 * fields, and posts the form with OkHttp. onPostExecute then passes the text, or "no", to
 * INetwork.result and signals the DialogControl if there is one. The context must be an Activity.
 */
package com.elvorix.yiyuanpay.net;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.elvorix.yiyuanpay.entiites.NetEntiites;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkTask extends AsyncTask<byte[], String, String> {
	String result;
	private String namespace;
	private String url;
	private String methodName;
	private INetwork inetwork;
	private DialogControl control;
	Object shuju;
	String obj;
	Activity at;
	FormBody.Builder body = new FormBody.Builder();
	private Context context;

	public NetworkTask(INetwork inetwork, Context context) {
		this.inetwork = inetwork;
		this.context = context;
	}

	/**
	 * Registering here, before execute, lets DialogControl show its dialog as soon as the first
	 * task is built.
	 */
	public NetworkTask(INetwork inetwork, Context context, DialogControl control) {
		this.inetwork = inetwork;
		this.control = control;
		this.context = context;
		if (control != null) {
			control.show(this);
		}
	}

	/**
	 * Reads the default display's pixel size; a 1080 by 1920 screen gives "Resolution: 1080*1920".
	 * The cast needs the context to be an Activity.
	 */
	public String getWindowSize() {
		DisplayMetrics dm = new DisplayMetrics();
		Activity a = (Activity) context;
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeigh = dm.heightPixels;

		return "" + "Resolution: " + screenWidth + "*" + screenHeigh + "";
	}

	/**
	 * Returns null when the package lookup fails.
	 */
	private String getVersionName() {

		String version = null;
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	protected String doInBackground(byte[]... params) {
		if (inetwork != null) {
			Map<String, Object> sumbitdata = inetwork.getSubmitData();
			url = (String) sumbitdata.get("url");
			String systemVersion = android.os.Build.VERSION.RELEASE; // 手机系统版本
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String time = formatter.format(curDate);
			String name = android.os.Build.MODEL; // 手机型号
			TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String DEVICE_ID = TelephonyMgr.getDeviceId();
			@SuppressWarnings("unchecked")
			ArrayList<NetEntiites> netentiites = (ArrayList<NetEntiites>) sumbitdata.get("entries");
			NetEntiites entry0 = new NetEntiites("system", "android");
			NetEntiites entry1 = new NetEntiites("system_version", systemVersion);
			NetEntiites entry2 = new NetEntiites("app_name", "一起云购");
			NetEntiites entry3 = new NetEntiites("app_version", getVersionName());
			NetEntiites entry4 = new NetEntiites("platform", "android");
			NetEntiites entry5 = new NetEntiites("datetime", time);
			NetEntiites entry6 = new NetEntiites("device_name", name);
			// A device without telephony has no id; it is sent empty (a null value would throw).
			NetEntiites entry7 = new NetEntiites("device_id", DEVICE_ID == null ? "" : DEVICE_ID);
			NetEntiites entry8 = new NetEntiites("resolution", getWindowSize());
			// The nine fields go onto the caller's own list in the map, so they are sent after its
			// entries. When "entries" is missing, no form field is sent at all, not even these.
			if (netentiites != null) {
				netentiites.add(entry0);
				netentiites.add(entry1);
				netentiites.add(entry2);
				netentiites.add(entry3);
				netentiites.add(entry4);
				netentiites.add(entry5);
				netentiites.add(entry6);
				netentiites.add(entry7);
				netentiites.add(entry8);
				for (NetEntiites entry : netentiites) {
					if (entry != null) {
						if (body != null) {
							body.add(entry.getKey(), entry.getValue());
							System.out.println("key--->" + entry.getKey());
							System.out.println("values--->" + entry.getValue());
						}
					}
				}
			}

			// Sets a 10-second limit for connect and write and 30 seconds for read. A timeout
			// raises an IOException, which the catch below handles.
			OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS)
					.writeTimeout(10L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).build();
			if (url != null) {
				Request request = new Request.Builder().url(url).post(body.build()).build();
				try {
					Response response = client.newCall(request).execute();
					// A non-2xx status becomes an IOException, so it takes the same path as a
					// network error: the catch logs it and result stays null.
					if (!response.isSuccessful()) {
						throw new IOException("Unexpected code " + response);
					}
					result = response.body().string();
					if (result == null) {
						Toast.makeText(context, "您的网络状态不好", Toast.LENGTH_SHORT).show();
					}
					if (response.isRedirect()) {
						Toast.makeText(context, "您的网络状态不好", Toast.LENGTH_SHORT).show();
					}
					return result;

				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		return result;
	}

	/**
	 * Replaces the varargs call: nothing runs when there is no INetwork or it supplies no data.
	 * doInBackground ignores the empty byte array passed here.
	 */
	public void execute() {
		if (inetwork != null && inetwork.getSubmitData() != null) {
			super.execute("".getBytes());
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (inetwork != null) {
			// A null result, from a failed request or a missing url, is reported to the INetwork
			// as the literal "no".
			if (result == null) {
				Toast.makeText(context, "亲，当前访问人数太多", Toast.LENGTH_SHORT).show();
				inetwork.result("no");
			} else {
				inetwork.result(result);
			}

		}
		// Called after the INetwork callback, so the shared dialog closes only once the last
		// task's result has been handled.
		if (control != null) {
			control.done();
		}
	}
}
