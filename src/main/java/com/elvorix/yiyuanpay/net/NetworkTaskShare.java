/*
 * Works like NetworkTask: it reads "url" and "entries" from the INetwork, appends nine fields and
 * posts them as a form with OkHttp in the background. It then passes the reply, or "no", to
 * INetwork.result and signals any attached DialogControl. Unlike NetworkTask, most extra field
 * values are fixed strings, and the context may be absent. That lets IsNetNoS.submit_share run it
 * without one.
 */
package com.elvorix.yiyuanpay.net;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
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

public class NetworkTaskShare extends AsyncTask<byte[], String, String> {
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

	public NetworkTaskShare(INetwork inetwork) {
		this.inetwork = inetwork;
	}

	public NetworkTaskShare(INetwork inetwork, Context context) {
		this.inetwork = inetwork;
		this.context = context;
	}

	/**
	 * This form registers with the control through show_share before execute, so a shared dialog
	 * can appear.
	 */
	public NetworkTaskShare(INetwork inetwork, Context context, DialogControl control) {
		this.inetwork = inetwork;
		this.control = control;
		this.context = context;
		if (control != null) {
			control.show_share(this);
		}
	}

	@Override
	protected String doInBackground(byte[]... params) {

		// inetwork is used here without a check. The execute override only starts the task when it
		// and its submit data are present.
		Map<String, Object> sumbitdata = inetwork.getSubmitData();
		url = (String) sumbitdata.get("url");
		methodName = (String) sumbitdata.get("methodName");
		namespace = (String) sumbitdata.get("namespace");
		String systemVersion = android.os.Build.VERSION.RELEASE; // 手机系统版本
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String time = formatter.format(curDate);
		String name = android.os.Build.MODEL; // 手机型号
		@SuppressWarnings("unchecked")
		ArrayList<NetEntiites> netentiites = (ArrayList<NetEntiites>) sumbitdata.get("entries");
		// app_version, device_id and resolution are fixed values here, not read from the package
		// or the screen, so no Activity context is needed.
		NetEntiites entry0 = new NetEntiites("system", "android");
		NetEntiites entry1 = new NetEntiites("system_version", systemVersion);
		NetEntiites entry2 = new NetEntiites("app_name", "一起云购");
		NetEntiites entry3 = new NetEntiites("app_version", "1.27");
		NetEntiites entry4 = new NetEntiites("platform", "android");
		NetEntiites entry5 = new NetEntiites("datetime", time);
		NetEntiites entry6 = new NetEntiites("device_name", name);
		NetEntiites entry7 = new NetEntiites("device_id", "DEVICE_ID");
		NetEntiites entry8 = new NetEntiites("resolution", "222");
		// As in NetworkTask, the fields go onto the caller's list and every non-null entry becomes
		// a form field. A missing "entries" list means an empty form.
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

		OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS)
				.writeTimeout(10L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).build();
		if (url != null) {
			Request request = new Request.Builder().url(url).post(body.build()).build();
			try {
				Response response = client.newCall(request).execute();
				// Non-2xx statuses and timeouts (10 s for connect and write, 30 s for read) end in
				// the catch, leaving result null.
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
		return result;
	}

	/**
	 * Starts only when an INetwork with submit data exists; doInBackground ignores the empty byte
	 * array it passes.
	 */
	public void execute() {
		if (inetwork != null && inetwork.getSubmitData() != null) {
			super.execute("".getBytes());
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (inetwork != null) {
			// Null means the request failed or there was no url; either way the INetwork gets
			// "no".
			if (result == null) {
				// the single-argument constructor leaves context unset
				if (context != null) {
					Toast.makeText(context, "亲，当前访问人数太多", Toast.LENGTH_SHORT).show();
				}
				inetwork.result("no");
			} else {
				inetwork.result(result);
			}

		}
		// Runs after the callback, so a shared dialog closes only once this result has been
		// handled.
		if (control != null) {
			control.done();
		}
	}
}
