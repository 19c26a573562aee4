/*
 * Settings screen that sends each row click to another screen, or for the logout button resets the
 * locally stored login state and returns to MainActivity. Logout writes to four preference files,
 * including "uid_user", "islogin" and "is_show_bigredpages", which registration fills.
 */
package com.elvorix.yiyuanpay.minefragmentactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.activity.MainActivity;
import com.elvorix.yiyuanpay.activity.WebViewActivity;
import com.elvorix.yiyuanpay.application.BaseActivity;
import com.elvorix.yiyuanpay.utils.Constant;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private Button exit_login;
    private LinearLayout back;
    private LinearLayout about;
    private LinearLayout service_agreement;
    private LinearLayout recommend;
    private LinearLayout update_pw;
    private LinearLayout sec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        init();
    }

    private void init() {
        back = (LinearLayout) findViewById(R.id.back);
        exit_login = (Button) findViewById(R.id.exit_login);
        about = (LinearLayout) findViewById(R.id.ahouts);
        service_agreement = (LinearLayout) findViewById(R.id.service_agreement);
        recommend = (LinearLayout) findViewById(R.id.recommend);
        update_pw = (LinearLayout) findViewById(R.id.update_pw);
        exit_login.setOnClickListener(this);
        about.setOnClickListener(this);
        service_agreement.setOnClickListener(this);
        recommend.setOnClickListener(this);
        update_pw.setOnClickListener(this);
        back.setOnClickListener(this);

    }


    /**
     * Each case matches a view id bound in init; update_pw opens ForgetPassWordActivity, so
     * changing the password goes through that screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.update_pw:
                Intent intent_up = new Intent(this, ForgetPassWordActivity.class);
                startActivity(intent_up);

                break;
            case R.id.recommend:
                // The recommend row only shows a short toast with the text "h5"; no screen opens.
                Toast.makeText(SettingActivity.this, "h5", Toast.LENGTH_SHORT).show();
                break;
            case R.id.service_agreement:
                Intent intent_service_agreement = new Intent(this, WebViewActivity.class);
                intent_service_agreement.putExtra("url", "http://www.shop.example/wap/app/faq_service");
                intent_service_agreement.putExtra("title", "服务协议");
                startActivity(intent_service_agreement);
                break;
            case R.id.ahouts:
                Intent intent_ahout = new Intent(this, AboutUsActivity.class);
                startActivity(intent_ahout);
                break;
            // apply updates the in-memory preferences at once and saves to disk in the background,
            // so MainActivity started below already sees the new values through the same
            // SharedPreferences instances.
            case R.id.exit_login:
                //添加本地退出登录
                //重置SP文件
                SharedPreferences sp_login = getSharedPreferences("uid_user",
                        Context.MODE_APPEND);
                SharedPreferences sp = getSharedPreferences("islogin",
                        Context.MODE_APPEND);
                SharedPreferences sp_is_show = getSharedPreferences(
                        "is_show_bigredpages", Context.MODE_APPEND);
                SharedPreferences.Editor ed = sp_is_show.edit();
                ed.putBoolean("is_show_bigredpages", false);
                ed.apply();
                SharedPreferences.Editor editor1 = sp.edit();
                SharedPreferences.Editor editor_login = sp_login.edit();
                editor1.putBoolean("islogin", false);
                // Only uid is blanked and is_seven set true; sign and is_voucher written at
                // registration keep their values in "uid_user".
                editor_login.putBoolean("is_seven", true);
                editor_login.putString("uid", "");
                editor1.apply();
                editor_login.apply();
                // The file named by Constant.SP is the only one here opened with MODE_PRIVATE; its
                // is_wel_show flag is set to false.
                SharedPreferences sps = getSharedPreferences(Constant.SP, Activity.MODE_PRIVATE);
                SharedPreferences.Editor ed_wel = sps.edit();
                ed_wel.putBoolean("is_wel_show", false);
                ed_wel.apply();

                // CLEAR_TOP brings back an existing MainActivity and drops the activities above
                // it, and the intent carries the boolean extra "three" set to true.
                Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("three", true);

                startActivity(intent);
                finish();
                break;

        }
    }

}
