/*
 * Version-update popup whose constructor keeps the context and inflates pouwindow_versionupdate
 * into mMenuView. It sets no content view, size or listeners, and its other fields match those of
 * SignPopupWindow but are not assigned in this class.
 */
package com.elvorix.yiyuanpay.dislog;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvorix.yiyuanpay.R;

/**
 * 版本更新弹窗
 */
public class VersionUpdateWindow extends PopupWindow {

    private Context context;

    private EditText et;                //参与人次
    private Button btn_cancle;          //取消
    private Button btn_define;          //确认
    private ImageView miss;
    private Button ok;
    private TextView add;
    private TextView reduce;
    private RadioButton five;
    private RadioButton twenty;
    private RadioButton fifty;
    private RadioButton one_hundred;
    private View mMenuView;
    private TextView number;
    private EditText input;
    private String aid;
    private int number_mark;
    private Handler handler;

    private String is_money;

    private String is_voucher;

    private String goods_title;

    private String order_money;

    private String money;

    private String use_money;

    private String issue;


    public VersionUpdateWindow(Context context) {
        super();
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated view is only stored in mMenuView; it is not set as this window's content.
        mMenuView = inflater.inflate(R.layout.pouwindow_versionupdate, null);
    }
}
