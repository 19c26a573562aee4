/*
 * Drives a phone-number sign-up screen. Clicks are checked against the 11-character account field
 * and then hand one of two INetwork classes to IsNet.submit: one asks for an SMS code and the
 * other sends the registration. Each class builds a map whose "url" key holds the endpoint and
 * whose "entries" key holds NetEntiites parameters plus a signature, and parses the JSON reply in
 * result. A successful code request starts a thread that counts the shared field t down and posts
 * each value to handler, which rewrites the acquire label. That label's text also gates new code
 * requests until the count reaches zero.
 */
package com.elvorix.yiyuanpay.minefragmentactivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvorix.yiyuanpay.R;
import com.elvorix.yiyuanpay.activity.MainActivity;
import com.elvorix.yiyuanpay.activity.WebViewActivity;
import com.elvorix.yiyuanpay.application.BaseActivity;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNet;
import com.elvorix.yiyuanpay.utils.SignatureTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back;
    private Intent intent;
    private TextView acquire;
    private TextView protocol;
    private EditText acquire_ed;
    private Button regist;
    private EditText number;
    private EditText queren_pwssword;
    private EditText pwssword;

    /**
     * Countdown in 10 ms ticks; set to MINUTE by a successful code request and then decremented by
     * the countdown thread, while handleMessage works on the copy carried by each message.
     */
    private long t;

    //比例关系
    private final long HOUR = 360000L;
    /**
     * With one tick being 10 ms, SECOND is 100 ticks (1 s), MINUTE 6000 ticks (60 s) and HOUR
     * 360000 ticks (1 h), so one MINUTE is the whole length of the code countdown.
     */
    private final long MINUTE = 6000L;
    private final long SECOND = 100L;
    private String miao;
    private String min;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature throws if content has already been added, so it has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resgist);
        init();
    }

    /**
     * Looks up the views from activity_resgist and routes clicks from back, acquire, regist and
     * protocol to onClick; the password and code fields are only read later when the registration
     * request is built.
     */
    private void init() {
        intent = getIntent();
        acquire = (TextView) findViewById(R.id.acquire);
        protocol = (TextView) findViewById(R.id.protocol);
        acquire_ed = (EditText) findViewById(R.id.acquire_ed);
        number = (EditText) findViewById(R.id.number_ac);
        queren_pwssword = (EditText) findViewById(R.id.queren_pwssword);
        pwssword = (EditText) findViewById(R.id.pwssword);
        number = (EditText) findViewById(R.id.number_ac);
        back = (LinearLayout) findViewById(R.id.back);
        regist = (Button) findViewById(R.id.regist);
        back.setOnClickListener(this);
        acquire.setOnClickListener(this);
        regist.setOnClickListener(this);
        protocol.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // A code request goes out only when the account is non-empty, exactly 11 characters
            // long, and acquire shows the idle text "获取验证码"; while the label reads "NN秒后重新获取",
            // taps do nothing.
            case R.id.acquire:
                if (number.getText().toString().equals("")) {
                    Toast.makeText(RegistActivity.this, "您还没有输入帐号", Toast.LENGTH_SHORT).show();
                } else if (number.getText().length() != 11) {
                    Toast.makeText(RegistActivity.this, "帐号必须为11位", Toast.LENGTH_SHORT).show();
                } else {
                    if (acquire.getText().toString().equals("获取验证码")) {
                        TestNetwork tt = new TestNetwork();
                        IsNet.submit(this, tt);
                    }
                }
                break;
            // Only the account and password are checked here (non-empty, account 11 characters);
            // confirm password and SMS code are sent as typed.
            case R.id.regist:
                if (number.getText().toString().equals("")) {
                    Toast.makeText(RegistActivity.this, "您还没有输入帐号", Toast.LENGTH_SHORT).show();
                } else if (pwssword.getText().toString().equals("")) {
                    Toast.makeText(RegistActivity.this, "您还没有输入密码", Toast.LENGTH_SHORT).show();
                } else if (number.getText().length() != 11) {
                    Toast.makeText(RegistActivity.this, "帐号必须为11位", Toast.LENGTH_SHORT).show();

                } else {
                    TestNetwork_regist tt = new TestNetwork_regist();
                    IsNet.submit(this, tt);
                }
                break;
            case R.id.protocol:
                Intent intent_service_agreement = new Intent(RegistActivity.this, WebViewActivity.class);
                intent_service_agreement.putExtra("url", "http://www.shop.example/wap/app/faq_service");
                intent_service_agreement.putExtra("title", "服务协议");
                startActivity(intent_service_agreement);
                break;
        }
    }

    //秒倒计时
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long t = (long) msg.obj;
            // Example: for t = 5999, minute = (5999 % 360000) / 6000 = 0 and second = (5999 %
            // 6000) / 100 = 59, giving "59秒后重新获取"; from t = 99 down to 1, second is 0 and the
            // label shows "00秒后重新获取".
            int minute = (int) ((t % HOUR) / MINUTE);// 分

            int second = (int) ((t % MINUTE) / SECOND);// 秒

            if (minute < 10) {
                min = "0" + minute;
            } else {
                min = "" + minute;
            }

            if (second < 10) {
                miao = "0" + second;
            } else {
                miao = "" + second;
            }
            // At t == 0 the idle text returns, which is what lets onClick send another code
            // request; t does not go below 0 because the thread stops once it reaches 0.
            if (t > 0) {
                acquire.setText(miao + "秒后重新获取");
            } else if (t == 0) {
                acquire.setText("获取验证码");
            }

        }
    };

    //获取验证码
    class TestNetwork implements INetwork {

        /**
         * The signature comes from SignatureTools.md5Hash over a map holding the same single
         * "mobile" pair that is sent, so it covers exactly that parameter.
         */
        @Override
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<String, Object>();
            // Fill Parameters
            String url = "https://api.shop.example/user/register_code";

            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();

            Long t = Long.parseLong(number.getText().toString());

            NetEntiites entry = new NetEntiites("mobile", number.getText().toString());

            Map<String, Object> map = new HashMap<String, Object>();

            map.put("mobile", number.getText().toString());

            String src = SignatureTools.md5Hash(map);

            NetEntiites entry2 = new NetEntiites("signature", src);

            entries.add(entry);
            entries.add(entry2);

            datas.put("url", url);
            datas.put("entries", entries);

            return datas;

        }

        /**
         * Success is recognised only by message equal to the literal "发送短信验证码成功"; any other
         * message is just toasted, and bad JSON or a missing error or message key ends in the
         * catch with nothing shown. Returns null in every case.
         */
        @Override
        public String result(String result) {
            try {
                JSONObject js = new JSONObject(result);
                String error = js.getString("error");
                String message = js.getString("message");
                if (message.equals("发送短信验证码成功")) {
                    // Checked again so that a second success during a running countdown does not
                    // start another thread decrementing the same t.
                    if (acquire.getText().toString().equals("获取验证码")) {
                        // 6000 ticks of about 10 ms each give roughly 60 seconds; each tick boxes
                        // the new value into a fresh Message, so handler gets a snapshot rather
                        // than the live field.
                        t = MINUTE;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                while (t > 0) {
                                    try {
                                        Thread.sleep(10);
                                        t = t - 1;
                                        Message msg = new Message();
                                        msg.obj = t;
                                        handler.sendMessage(msg);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                    }

                    Toast.makeText(RegistActivity.this, message, Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(RegistActivity.this, message, Toast.LENGTH_SHORT).show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    //注册
    class TestNetwork_regist implements INetwork {
        /**
         * Entries go out in the order account, confirm_password, code, password, signature,
         * channel; the signature map holds account, password, confirm_password and code but not
         * channel.
         */
        @Override
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<String, Object>();
            // Fill Parameters
            String url = "https://api.shop.example/user/register";

            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();

            Long t = Long.parseLong(number.getText().toString());

            // Sends whatever is stored under "channel" in "channel_ls", or an empty string when
            // nothing is stored.
            SharedPreferences channel_sp = getSharedPreferences("channel_ls", Context.MODE_APPEND);
            String channel = channel_sp.getString("channel", "");
            NetEntiites entry = new NetEntiites("account", number.getText().toString());
            NetEntiites entry1 = new NetEntiites("password", pwssword.getText().toString());
            NetEntiites entry2 = new NetEntiites("confirm_password", queren_pwssword.getText().toString());
            NetEntiites entry3 = new NetEntiites("code", acquire_ed.getText().toString());
            NetEntiites entry5 = new NetEntiites("channel", channel);
            Map<String, Object> map = new HashMap<String, Object>();

            map.put("account", number.getText().toString());
            map.put("password", pwssword.getText().toString());
            map.put("confirm_password", queren_pwssword.getText().toString());
            map.put("code", acquire_ed.getText().toString());
            String src = SignatureTools.md5Hash(map);

            NetEntiites entry4 = new NetEntiites("signature", src);

            entries.add(entry);
            entries.add(entry2);
            entries.add(entry3);
            entries.add(entry1);
            entries.add(entry4);
            entries.add(entry5);

            datas.put("url", url);
            datas.put("entries", entries);

            return datas;
        }

        /**
         * A non-"0" error is toasted at once, yet the code still reads data and is_voucher, so a
         * reply without a data object ends in the JSONException catch. Success is decided by
         * message equal to "注册成功", not by error.
         */
        @Override
        public String result(String result) {
            try {
                JSONObject js = new JSONObject(result);
                String mess = js.getString("message");
                String error = js.getString("error");
                if (!error.equals("0")) {
                    Toast.makeText(RegistActivity.this, mess, Toast.LENGTH_SHORT).show();
                }
                JSONObject js_data = js.getJSONObject("data");
                String is_voucher = js_data.getString("is_voucher");
                if (mess.equals("注册成功")) {
                    String uid = js_data.getString("uid");

                    String sign = js_data.getString("sign");
                    // commit writes synchronously, so uid, sign and is_voucher are on disk before
                    // MainActivity is started below.
                    SharedPreferences sp_login = getSharedPreferences("uid_user",
                            Context.MODE_APPEND);
                    SharedPreferences.Editor editors = sp_login.edit();
                    editors.putString("is_voucher", is_voucher);
                    editors.putString("uid", uid);
                    editors.putString("sign", sign);
                    editors.commit();
                    // islogin and is_show_bigredpages are set true here and are the same keys
                    // SettingActivity's logout sets back to false.
                    SharedPreferences sp = getSharedPreferences("islogin",
                            Context.MODE_APPEND);
                    SharedPreferences.Editor editor3 = sp.edit();
                    editor3.putBoolean("islogin", true);
                    editor3.commit();

                    SharedPreferences sp_is_show = getSharedPreferences(
                            "is_show_bigredpages", Context.MODE_APPEND);
                    SharedPreferences.Editor ed = sp_is_show.edit();
                    ed.putBoolean("is_show_bigredpages", true);
                    ed.commit();
                    Intent intent_login = new Intent(RegistActivity.this,
                            MainActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
                    // MainActivity in the task, and finish also closes this screen.
                    intent_login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent_login);
                    RegistActivity.this.finish();
                    Toast.makeText(RegistActivity.this, mess, Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(RegistActivity.this, mess, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
