/*
 * Shows a winner popup filled from a positional string list. Index 0 holds the issue and index 1
 * the prize name; indices 2 to 4 hold the values sent as aid, id and price. One text opens
 * WebViewActivity on a prize-claim page with those values as extras. Another records share type
 * "3" in the "share" preferences and opens a ShareSDK share sheet whose link carries the issue and
 * the URL-encoded name. The close image only dismisses, and every action closes the popup first.
 */
package com.elvorix.yiyuanpay.dislog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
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

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.activity.WebViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class RedPagePopupWinnerWindow extends PopupWindow{

    private Button btn_define, btn_cancle, ok;
    private View mMenuView;
    private RadioButton five, fifty, one_hundred, twenty;
    private EditText input, et;
    private TextView add;
    private TextView reduce;
    private int number_mark;
    private Handler handler;
    private String money, use_money, issue, is_voucher, is_money, goods_title,aid,order_money;
    private Context context;
    /**
     * The listeners capture the constructor parameter rather than this field. The list needs at
     * least five entries: indices 0 and 1 are read in the constructor, 2 to 4 only when the view
     * text is tapped, and a shorter list throws IndexOutOfBoundsException at whichever point
     * reaches past its end.
     */
    private ArrayList<String> datas;

    private TextView number;
    private ImageView miss;

    public RedPagePopupWinnerWindow(Context context,final ArrayList<String> datas) {
        super();
        this.context = context;
        this.datas = datas;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the popup's size comes from setWidth and setHeight
        // below.
        mMenuView = inflater.inflate(R.layout.pupuwindow_winner, null);
        ImageView kill = (ImageView) mMenuView.findViewById(R.id.kill);
        TextView stock = (TextView) mMenuView.findViewById(R.id.stock);
        TextView name = (TextView) mMenuView.findViewById(R.id.name);
        TextView see = (TextView) mMenuView.findViewById(R.id.see);
        TextView share = (TextView) mMenuView.findViewById(R.id.share);
        // Index 0 is wrapped as 第N期, i.e. issue N; a list starting with "15" shows 第15期.
        stock.setText("第"+datas.get(0)+"期");
        name.setText(datas.get(1));
        see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("aid", datas.get(2));
                intent.putExtra("issue", datas.get(0));
                intent.putExtra("title", "奖品领取");
                intent.putExtra("id", datas.get(3));
                intent.putExtra("name", datas.get(1));
                // Marks the web page as shareable alongside the issue, name and price extras.
                intent.putExtra("is_share", true);
                intent.putExtra("price", datas.get(4));
                intent.putExtra("url", "http://www.shop.example/wap/app/receive_confirm");
                context.startActivity(intent);
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                String name = null;
                try {
                    // URLEncoder turns spaces into '+' and escapes non-ASCII bytes, so a name
                    // "Phone X" becomes "Phone+X"; UTF-8 is always available on the platform, so
                    // the catch is not reached in practice.
                    name = URLEncoder.encode(datas.get(1), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                SharedPreferences sp = context.getSharedPreferences("share", Context.MODE_APPEND);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("type", "3");
                // commit stores type "3" synchronously, so it is in place before the share sheet
                // opens.
                editor.commit();
                // The link's query is the raw issue, '&', then the encoded name: issue "15" with
                // name "Phone X" yields "15&Phone+X".
                share("我在一起云购中奖啦！", "实现梦想，只需1元！快来沾沾我的喜气儿吧~", "http://static.shop.example/wap/home/image/logo.png", "http://www.shop.example/wap/app/wechat_share?" + datas.get(0) + "&" + name, "3");
            }
        });
        kill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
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
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xa0000000);
        // 设置弹出窗口的背景
        this.setBackgroundDrawable(dw);
        // The 0xA0 alpha gives a roughly 63% opaque black backdrop, and a non-null background lets
        // the back key or an outside touch close the popup.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Initialises ShareSDK with the context on every call, then configures and shows a one-key
     * share whose title link, content link and site link are all the given url.
     */
    private void share(String title, String message, String img_url, String url, String type) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        // Has ShareSDK authorize through its own page instead of a platform client's single
        // sign-on.
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText(message);
        oks.setImageUrl(img_url);
        oks.setUrl(url);
        oks.setComment("我是测试评论文本");
        // The site name comes from the app_name string resource.
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl(url);
        oks.show(context);
    }
}
