/*
 * Winner notice popup whose constructor stores the context and inflates activity_dislogzj without
 * keeping a reference to the view it returns.
 */
package com.elvorix.yiyuanpay.dislog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.PopupWindow;

import com.elvorix.yiyuanpay.R;

/**
 * 中奖提示
 */
public class Winnner extends PopupWindow {

    private Context context;

    public Winnner(Context context) {
        super();
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_dislogzj, null);
    }
}
