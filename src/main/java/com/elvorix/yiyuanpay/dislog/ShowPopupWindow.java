/*
 * Inflates a layout into a new full-width popup on every showPopwindow call and slides it up from
 * the bottom of the anchor view's window over a translucent dark backdrop. No reference to the
 * popup is kept outside the method, and closing it only logs a message.
 */
package com.elvorix.yiyuanpay.dislog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.elvorix.yiyuanpay.R;

public class ShowPopupWindow {
    private Context context;
    public ShowPopupWindow(Context context){
        this.context=context;
    }
    public void showPopwindow(View v){
        //设置contentView
        View view=LayoutInflater.from(context).inflate(R.layout.activity_joinnumberpp,null);
        // A new PopupWindow each call, so calling twice stacks two popups.
        final PopupWindow popupWindow=new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // ARGB black at alpha 0xB0 (176 of 255), a little darker than the 0xA0 backdrops elsewhere
        // in this package.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // Background, soft-input mode and animation style are all set before showAtLocation
        // because they take effect when the window is shown.
        popupWindow.setBackgroundDrawable(dw);
        //设置软键盘往上推
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //设置动画
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // 设置pop出现的位置
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        //关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
            @Override
            public void onDismiss() {
                System.out.println("popWindow消失");
            }
        });
    }
}
