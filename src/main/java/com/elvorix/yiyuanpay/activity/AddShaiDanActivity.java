/*
 * Collects a text and an optional picture, then sends them with the prize extras through
 * IsNet.submit. Tapping the single grid cell opens a ChangepicWindow, and its two buttons come
 * back to this activity's onClick. onClick dismisses the window and starts the camera or the
 * content picker under request code 1. onActivityResult stores the returned picture in the bitmap
 * field and redraws the grid. TestNetwork reads that bitmap, the text and the extras when it
 * builds the request. It closes the screen when the reply's error is "0".
 */
package com.elvorix.yiyuanpay.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.application.BaseActivity;
import com.elvorix.yiyuanpay.dislog.ChangepicWindow;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNet;
import com.elvorix.yiyuanpay.utils.SignatureTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 晒单: posts a show of a won prize (extras aid, issue, id) through show/add, with a text and
 * one picture taken or picked on the device (ChangepicWindow offers both). The grid shows the
 * add icon until a picture is chosen.
 */
public class AddShaiDanActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back;
	private EditText edittext;
	private GridView grid_pic;
	private Button fabu;
	private ChangepicWindow changepicWindow;
	/**
	 * The picture to send, shared by PicAdapter and TestNetwork. It stays null until one is
	 * chosen; while it is null the grid shows the add icon and "pic" goes as an empty string.
	 */
	private Bitmap bitmap;
	/**
	 * Kept so that TestNetwork can read the aid, issue and id extras when the request is built.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addshaidan);
		init();
	}

	private void init() {
		intent = getIntent();
		back = (LinearLayout) findViewById(R.id.back);
		edittext = (EditText) findViewById(R.id.edittext);
		grid_pic = (GridView) findViewById(R.id.grid_pic);
		fabu = (Button) findViewById(R.id.fabu);
		grid_pic.setAdapter(new PicAdapter());
		grid_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A new window is built on every tap. The field holds the latest one so that
				// onClick can dismiss it when one of its buttons is pressed.
				changepicWindow = new ChangepicWindow(AddShaiDanActivity.this);
				changepicWindow.getContentView().findViewById(R.id.take_photo).setOnClickListener(AddShaiDanActivity.this);
				changepicWindow.getContentView().findViewById(R.id.getpic_frombendi).setOnClickListener(AddShaiDanActivity.this);
				changepicWindow.showAtLocation(grid_pic, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		back.setOnClickListener(this);
		fabu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.fabu:
			// Only a text that is blank after trimming stops the post; a missing picture does not.
			if (edittext.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请说点什么吧", Toast.LENGTH_SHORT).show();
				break;
			}
			TestNetwork tt = new TestNetwork();
			// getSubmitData reads the text, bitmap and extras at the moment it runs, so the
			// request carries whatever is on screen then.
			IsNet.submit(this, tt);
			break;
		case R.id.take_photo:
			changepicWindow.dismiss();
			// The camera and the picker share request code 1. onActivityResult tells them apart by
			// the shape of the returned intent, not by the code.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
			break;
		case R.id.getpic_frombendi:
			changepicWindow.dismiss();
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
			break;
		}
	}

	/** The camera hands back a small bitmap, the picker a content uri. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or a null intent leaves any earlier bitmap and the grid unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			// A content uri is tried first; only when there is none is the "data" extra read as
			// the camera's bitmap.
			if (data.getData() != null) {
				bitmap = decode(data.getData());
			} else if (data.getExtras() != null) {
				bitmap = (Bitmap) data.getExtras().get("data");
			}
			((BaseAdapter) grid_pic.getAdapter()).notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** The picture at uri, scaled down by a power of two to about 800 pixels on its longer side. */
	private Bitmap decode(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size and decodes no pixels, so the sample size can be
			// chosen before the real decode.
			options.inJustDecodeBounds = true;
			InputStream is = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(is, null, options);
			is.close();
			// For a 4000×3000 picture, 4000/800 = 5 and highestOneBit(5) = 4, so the result is
			// 1000×750. For a picture under 800 pixels the division gives 0, max lifts it to 1,
			// and the picture decodes at full size.
			options.inSampleSize = Integer.highestOneBit(Math.max(1, Math.max(options.outWidth, options.outHeight) / 800));
			options.inJustDecodeBounds = false;
			is = getContentResolver().openInputStream(uri);
			Bitmap b = BitmapFactory.decodeStream(is, null, options);
			is.close();
			return b;
		} catch (IOException e) {
			e.printStackTrace();
			// A null result replaces any earlier bitmap, so the cell falls back to the add icon.
			return null;
		}
	}

	/** One cell: the chosen picture, or the add icon. */
	class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// There is always exactly one cell, whether or not a picture is chosen.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return bitmap;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.item_published_grida, parent, false);
			ImageView image = (ImageView) v.findViewById(R.id.item_grida_image);
			if (bitmap == null) {
				image.setImageResource(R.drawable.icon_addpic_unfocused);
			} else {
				image.setImageBitmap(bitmap);
			}
			return v;
		}
	}

	/**
	 * Builds the signed show/add request from the screen's state and acts on the JSON reply.
	 */
	class TestNetwork implements INetwork {

		@Override
		public Map<String, Object> getSubmitData() {
			Map<String, Object> datas = new HashMap<String, Object>();
			String url = "https://api.shop.example/show/add";
			ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
			// uid and sign come from the "uid_user" preferences; when they are absent both go as
			// empty strings.
			SharedPreferences sp = getSharedPreferences("uid_user", Context.MODE_APPEND);
			String pic = "";
			if (bitmap != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// The picture goes as JPEG at quality 80. NO_WRAP keeps the Base64 text on a
				// single line with no newlines.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				pic = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
			}
			// params holds the same seven values as entries and feeds only SignatureTools.md5Hash.
			// The hash is then sent as its own "signature" entry.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("uid", sp.getString("uid", ""));
			params.put("sign", sp.getString("sign", ""));
			params.put("aid", intent.getStringExtra("aid"));
			params.put("issue", intent.getStringExtra("issue"));
			params.put("id", intent.getStringExtra("id"));
			params.put("content", edittext.getText().toString());
			params.put("pic", pic);
			entries.add(new NetEntiites("uid", sp.getString("uid", "")));
			entries.add(new NetEntiites("sign", sp.getString("sign", "")));
			entries.add(new NetEntiites("aid", intent.getStringExtra("aid")));
			entries.add(new NetEntiites("issue", intent.getStringExtra("issue")));
			entries.add(new NetEntiites("id", intent.getStringExtra("id")));
			entries.add(new NetEntiites("content", edittext.getText().toString()));
			entries.add(new NetEntiites("pic", pic));
			entries.add(new NetEntiites("signature", SignatureTools.md5Hash(params)));
			// The returned map holds two keys: "url" is the endpoint and "entries" is the ordered
			// list of name/value pairs.
			datas.put("url", url);
			datas.put("entries", entries);
			return datas;
		}

		@Override
		public String result(String result) {
			try {
				JSONObject js = new JSONObject(result);
				Toast.makeText(AddShaiDanActivity.this, js.getString("message"), Toast.LENGTH_SHORT).show();
				// Only error "0" closes the screen. Any other error shows the message and leaves
				// the text and picture in place. A reply that is not JSON, or that lacks a key, is
				// only printed.
				if (js.getString("error").equals("0")) {
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
