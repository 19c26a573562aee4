/*
 * Builds a full-width popup menu from the activity_chosepictype layout, with three text options
 * that share one click handler. A touch listener on the content view closes the popup when a press
 * lands above the pop_layout panel. The cancel option closes it through the handler.
 */
package com.elvorix.yiyuanpay.dislog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvorix.yiyuanpay.R;

public class ChangepicWindow extends PopupWindow {

	private View mMenuView;
	private Context context;
	private TextView take_photo,getpic_frombendi,quxiao;
	
	
	public ChangepicWindow(Context context) {
		super();
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.activity_chosepictype, null);
		
		take_photo= (TextView) mMenuView.findViewById(R.id.take_photo);
		getpic_frombendi= (TextView) mMenuView.findViewById(R.id.getpic_frombendi);
		quxiao= (TextView) mMenuView.findViewById(R.id.quxiao);
	
		quxiao.setOnClickListener(new Myonclick());
		take_photo.setOnClickListener(new Myonclick());
		getpic_frombendi.setOnClickListener(new Myonclick());
		
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// Semi-transparent black fill drawn behind the inflated layout, visible wherever the
		// layout itself is transparent.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(dw);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// dismiss when touching above the popup content
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// pop_layout's top is measured in the content view's coordinates, and event.getY()
				// is relative to that same view. So y < top means the press hit the area above the
				// panel.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (y < height) {
						dismiss();
					}
				}
				// Returns true for every event, so the content view consumes every touch that
				// reaches it, including presses inside the panel that its children did not take.
				return true;
			}
		});

	}

	
	/**
	 * One handler serves all three options and switches on the clicked view's id. Only quxiao has
	 * a case, and it closes the popup.
	 */
	class Myonclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.quxiao:
				dismiss();
				
				break;
		}
	}

}
}
