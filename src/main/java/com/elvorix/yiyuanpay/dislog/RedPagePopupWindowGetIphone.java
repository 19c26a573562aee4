/*
 * Shows a full-width popup with a close image and a claim image. Tapping the claim image does
 * three things: it clears the "is_seven" flag in the "uid_user" preferences, closes the popup, and
 * returns to MainActivity with a "three" extra. The inner INetwork class builds a reward request
 * signed from the stored uid and sign. When the reply's error is "0" it replaces this popup with a
 * RedPageBigSeePopupWindow anchored on the claim image; otherwise it toasts the server message.
 * The context and claim-image fields are the state shared by the constructor's listeners and that
 * inner class.
 */
package com.elvorix.yiyuanpay.dislog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.activity.MainActivity;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.utils.SignatureTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPagePopupWindowGetIphone extends PopupWindow {

    private Button btn_define, btn_cancle, ok;
    private View mMenuView;
    private RadioButton five, fifty, one_hundred, twenty;
    private EditText input, et;
    private ImageView kill;
    private TextView add;
    private TextView reduce;
    private int number_mark;
    private Handler handler;
    private String money, use_money, issue, is_voucher, is_money, goods_title, aid, order_money;
    /**
     * Kept so the click listeners and the inner request class can read preferences, start
     * activities and build follow-up popups after the constructor returns.
     */
    private Context context;
    /**
     * Final and assigned once in the constructor; besides taking clicks it is the anchor whose
     * window the follow-up popup appears over.
     */
    final ImageView get;//领取
    private TextView number;
    private ImageView miss;

    public RedPagePopupWindowGetIphone(Context context) {
        super();
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout root's own size attributes are not applied;
        // the popup's size comes from setWidth and setHeight below.
        mMenuView = inflater.inflate(R.layout.pupuwindow_redpagegetiphone, null);
        get = (ImageView) mMenuView.findViewById(R.id.get);
        ImageView kill = (ImageView) mMenuView.findViewById(R.id.kill);
        kill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = context.getSharedPreferences("uid_user", Context.MODE_APPEND);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("is_seven", false);
                // commit writes synchronously, so the false flag is already stored before
                // MainActivity is started.
                editor.commit();
                dismiss();
                Intent intent_login = new Intent(context, MainActivity.class);
                intent_login.putExtra("three", true);
                // CLEAR_TOP finishes any activities above an existing MainActivity in the task
                // rather than stacking another copy on top of them.
                intent_login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent_login);

            }
        });
        // 设置弹出窗口的内容
        this.setContentView(mMenuView);
        // 设置弹出窗口的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗口的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗口可获得焦点
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗口的背景
        this.setBackgroundDrawable(dw);
        // The non-null background set just above is what lets a focusable PopupWindow close on the
        // back key or an outside touch; resize mode shrinks the window when the soft keyboard
        // appears.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    class TestNetwork_get implements INetwork {
        @Override
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<String, Object>();
            String url = "https://api.shop.example/user/user_reward";
            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();
            SharedPreferences sp = context.getSharedPreferences("uid_user", Context.MODE_APPEND);
            // 获取uid,
            NetEntiites entry = new NetEntiites("uid", sp.getString("uid", ""));
            NetEntiites entry_sggin = new NetEntiites("sign", sp.getString("sign", ""));
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("uid", sp.getString("uid", ""));
            params.put("sign", sp.getString("sign", ""));
            // The signature is the md5Hash of a map holding the same uid and sign values sent as
            // entries, so any change to the fields sent must be mirrored in that map or the
            // signature will no longer cover them.
            NetEntiites entry4 = new NetEntiites("signature", SignatureTools.md5Hash(params));
            entries.add(entry);
            entries.add(entry4);
            entries.add(entry_sggin);
            datas.put("url", url);
            datas.put("entries", entries);
            return datas;
        }

        @Override
        public String result(String result) {
            try {
                JSONObject js = new JSONObject(result);
                // message is read before error is checked, so a reply without a message key throws
                // here and neither branch runs; the exception is only printed.
                String mess = js.getString("message");
                // error is compared as a string; a numeric 0 in the reply still matches because
                // getString converts it to "0".
                if (js.getString("error").equals("0")) {
                    dismiss();
                    RedPageBigSeePopupWindow popupWindow = new RedPageBigSeePopupWindow(context);
                    // The claim image only supplies the window token; the new popup sits at the
                    // bottom, centred horizontally, with no offset.
                    popupWindow.showAtLocation(get, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    Toast.makeText(context, mess, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Always returns null; the outcome reaches the user only through the popup or the
            // toast.
            return null;
        }
    }

}
