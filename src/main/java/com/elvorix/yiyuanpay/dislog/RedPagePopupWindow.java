/*
 * Shows the small pupuwindow_redpage popup that starts the red-packet chain. Tapping the get image
 * closes it and opens RedPageBigGetPopupWindow at the bottom centre, where number entry, the SMS
 * code and the register or bind requests happen. The kill image just closes it.
 */
package com.elvorix.yiyuanpay.dislog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvorix.yiyuanpay.R;

public class RedPagePopupWindow extends PopupWindow {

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
	
	public RedPagePopupWindow(Context context) {
		super();
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pupuwindow_redpage, null);

		ImageView kill = (ImageView) mMenuView.findViewById(R.id.kill);
		ImageView get = (ImageView) mMenuView.findViewById(R.id.get);
		
		
		get.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This popup is dismissed before the next one is created, so the two never overlap
				// on screen.
				dismiss();
				
				RedPageBigGetPopupWindow  popupWindow = new RedPageBigGetPopupWindow(
						context);
				// The get view only supplies the window to attach to. With BOTTOM |
				// CENTER_HORIZONTAL and zero offsets, the new popup sits centred at the bottom
				// edge.
				popupWindow.showAtLocation(get,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				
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
		
		// Translucent black fill drawn behind the layout wherever it is transparent.
		ColorDrawable dw = new ColorDrawable(0xA0000000);
		this.setBackgroundDrawable(dw);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		
	}
}
