/*
 * Shows the pupuwindow_redpagebig layout as a full-width, wrap-height, focusable popup over a
 * translucent dark fill. Only the kill image is wired, and it closes the popup.
 * RedPageBigGetPopupWindow inflates the same layout, but this class attaches no listeners to its
 * number fields or buttons, so here the layout is display only.
 */
package com.elvorix.yiyuanpay.dislog;

import android.content.Context;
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
import android.widget.TextView;

import com.elvorix.yiyuanpay.R;

public class RedPageBigPopupWindow extends PopupWindow {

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
	
	public RedPageBigPopupWindow(Context context) {
		super();
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pupuwindow_redpagebig, null);

		ImageView kill = (ImageView) mMenuView.findViewById(R.id.kill);
		kill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable so that text fields in the layout can take keyboard input.
		this.setFocusable(true);
		
		ColorDrawable dw = new ColorDrawable(0xA0000000);
		this.setBackgroundDrawable(dw);
		// ADJUST_RESIZE lets the popup's area shrink when the soft keyboard opens, rather than the
		// keyboard covering it.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		
	}
}
