/*
 * Shows the pupuwindow_redpagesee result popup, which RedPageBigGetPopupWindow opens after a
 * successful registration or binding. Tapping the packet area closes it and records in
 * SharedPreferences that the big red packet is not to be shown again. It then routes by login
 * state: with no stored uid to MainActivity with the saved number, otherwise to RedPacketActivity.
 * The kill image only closes the popup.
 */
package com.elvorix.yiyuanpay.dislog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.activity.MainActivity;
import com.elvorix.yiyuanpay.minefragmentactivity.RedPacketActivity;

public class RedPageBigSeePopupWindow extends PopupWindow {

	private Context context;
	private View mMenuView;
	private String goods_title,issue,is_money,money,use_money,aid,order_money,is_voucher;
	private RadioButton fifty,five,one_hundred,twenty;
	private TextView add,number,reduce;
	private Button btn_cancle,btn_define,ok;
	private int number_mark;
	private EditText input,et;
	private Handler handler;
	private ImageView miss;
	
	public RedPageBigSeePopupWindow(Context context) {
		super();
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pupuwindow_redpagesee, null);

		ImageView kill = (ImageView) mMenuView.findViewById(R.id.kill);
		RelativeLayout redpage= (RelativeLayout) mMenuView.findViewById(R.id.redpage);
		
		redpage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is closed before any preference write or activity start.
				dismiss();
				
				SharedPreferences sp_login = context
						.getSharedPreferences("uid_user",
								Context.MODE_APPEND);
				String uid = sp_login.getString("uid", "");
				SharedPreferences sp_is_show = context.getSharedPreferences(
						"is_show_bigredpages",
						Context.MODE_APPEND);
				Editor ed = sp_is_show.edit();
				// The flag is cleared in both branches. commit writes synchronously, so it is
				// stored before the next activity starts.
				ed.putBoolean("is_show_bigredpages", false);
				ed.commit();
				if (uid.equals("")) {
					Intent intent_login = new Intent(context,
							MainActivity.class);
					intent_login.putExtra("three", true);
					intent_login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The number extra comes from the numbers key that RedPageBigGetPopupWindow
					// saved when its claim button was pressed, or an empty string if nothing was
					// saved.
					intent_login.putExtra("number", context.getSharedPreferences("number", Context.MODE_APPEND).getString("numbers", ""));
					// setFlags replaces rather than adds, so this second call leaves the same
					// single FLAG_ACTIVITY_CLEAR_TOP.
					intent_login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent_login);
				} else {
				
					SharedPreferences si = context.getSharedPreferences("voucher_il",Context.MODE_APPEND);
		            Editor editor_voucher=si.edit();
					// Committed before RedPacketActivity starts, so the value is already stored
					// when that activity runs.
					editor_voucher.putString("voucher_number", "10");
					editor_voucher.commit();
					Intent intent=new Intent(context,RedPacketActivity.class);
					context.startActivity(intent);
				}

			}
		});
		kill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		
		ColorDrawable dw = new ColorDrawable(0xA0000000);
		this.setBackgroundDrawable(dw);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		
	}
}
