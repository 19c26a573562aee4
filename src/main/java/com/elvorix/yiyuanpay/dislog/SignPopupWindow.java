/*
 * Shows a bottom popup where the user picks how many entries (人次) to buy, keeps the cost label
 * (number) and the 中奖率 label in step with that count, and on confirm submits an order through
 * IsNet before opening PayActivity. The constructor reads price, defaults and max_number from the
 * "pay" SharedPreferences and parses price as a float, so the opening screen must have stored them
 * first; aid_pay, issue_pay and max are read later from the same file, and uid and sign from
 * "uid_user". Myonclick routes every button: the preset and +/- buttons rewrite input and post to
 * handler, which recomputes both labels. TestNetwork builds the signed order request and maps its
 * JSON reply onto PayActivity extras, and TestNetwork_detail does the same for a continue-shop
 * request.
 */
package com.elvorix.yiyuanpay.dislog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.elvorix.yiyuanpay.commodity.NoBuyNewDetailActivity;
import com.elvorix.yiyuanpay.commodity.PayActivity;
import com.elvorix.yiyuanpay.entiites.NetEntiites;
import com.elvorix.yiyuanpay.net.INetwork;
import com.elvorix.yiyuanpay.net.IsNet;
import com.elvorix.yiyuanpay.utils.SignatureTools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignPopupWindow extends PopupWindow {
    /**
     * Used to read both preference files, to start the next activity and to build toasts.
     */
    private Context context;

    // 是否使用了钱币
    private String is_money;
    // 是否使用了代金券
    private String is_voucher;
    // 商品名称
    private String goods_title;
    // 订单价格
    private String order_money;
    // 使用的实际代金券金额
    private String money;
    // 使用的代金值
    private String use_money;
    // 抵扣券ID 没有则为空
    String id = null;
    // 抵扣券金额 没有则为空
    String amount = null;
    // 抵扣名称 没有则为空
    String name = null;


    private EditText et;                //参与人次
    private Button btn_cancle;          //取消
    private Button btn_define;          //确认
    private ImageView miss;
    private Button ok;
    private TextView probability;
    private TextView add;
    private TextView reduce;
    private TextView peilv;
    private RadioButton five;
    private RadioButton baowei;
    private RadioButton twenty;
    private RadioButton fifty;
    private RadioButton one_hundred;
    private View mMenuView;
    private TextView number;
    private EditText input;
    private String aid;
    /**
     * Scratch value holding the parsed count while the add and reduce buttons change it.
     */
    private int number_mark;
    /**
     * Posted an empty message after a button rewrites input; handleMessage then recomputes the
     * cost and rate on the looper of the thread that built the window.
     */
    private Handler handler;
    private String max_number;
    private String issue;
    /**
     * Held so the text watcher can read the current price and max_number without reopening the
     * preference file.
     */
    SharedPreferences sp_pay;


    public SignPopupWindow(Context context) {
        super();
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.activity_joinnumberpp, null);
        miss = (ImageView) mMenuView.findViewById(R.id.miss);
        ok = (Button) mMenuView.findViewById(R.id.ok);
        probability = (TextView) mMenuView.findViewById(R.id.probability);
        add = (TextView) mMenuView.findViewById(R.id.add);
        reduce = (TextView) mMenuView.findViewById(R.id.reduce);
        peilv = (TextView) mMenuView.findViewById(R.id.peilv);
        five = (RadioButton) mMenuView.findViewById(R.id.five);
        baowei = (RadioButton) mMenuView.findViewById(R.id.baowei);
        twenty = (RadioButton) mMenuView.findViewById(R.id.twenty);
        fifty = (RadioButton) mMenuView.findViewById(R.id.fifty);
        one_hundred = (RadioButton) mMenuView.findViewById(R.id.one_hundred);
        number = (TextView) mMenuView.findViewById(R.id.number);
        input = (EditText) mMenuView.findViewById(R.id.input);
        number.setText("");
        input.setText("");
        sp_pay = context.getSharedPreferences("pay", Context.MODE_APPEND);
        String price = sp_pay.getString("price", "");//价格
        // The per-entry price label shows only when the price truncates to exactly 10, e.g. "10.0"
        // gives "10欢乐豆/1人次", while "1" hides the label.
        if ((int) Float.parseFloat(price) == 10) {
            peilv.setText((int) Float.parseFloat(price) + "欢乐豆/1人次");
        } else {
            peilv.setVisibility(View.GONE);
        }
        input.setText(sp_pay.getString("defaults", "1"));
        // Cost is the price times the default count, truncated to an int, e.g. price 10 and
        // defaults "3" give 30.
        number.setText((int) (Float.parseFloat(price) * Integer.parseInt(sp_pay.getString("defaults", "1"))) + "");
        Long max_num = sp_pay.getLong("max_number", 100);
        // The rate is the count over max_number (default 100). For example, 3 / 200 = 0.015.
        float gailv =(float) Long.parseLong(input.getText().toString()) / max_num;
        DecimalFormat df = new DecimalFormat("0.00");
        // This first pass scales before formatting, so two decimals of the percentage survive,
        // e.g. 1 / 400 = 0.0025 shows "0.25".
        float percent = gailv * 100;

        String percentText = df.format(percent);
        probability.setText("(中奖率" + percentText + "%)");//中奖率
        // Recomputes the cost on each key event and returns false so the EditText still handles
        // the key; afterTextChanged also updates both labels.
        input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                SharedPreferences sp = context.getSharedPreferences("pay", Context.MODE_APPEND);
                String price = sp.getString("price", "");//价格
                if (input.getText().toString() != null && !input.getText().toString().equals("")) {
                    number.setText((int) (Long.parseLong(input.getText().toString()) * Float.parseFloat(price)) + "");
                }
                return false;
            }
        });
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                SharedPreferences sp = context.getSharedPreferences("pay", Context.MODE_APPEND);
                String price = sp.getString("price", "");//价格
                if (price != null && !price.equals("")) {
                    number.setText((int) (Integer.parseInt(input.getText().toString()) * Float.parseFloat(price)) + "");
                }


                Long max_num = sp.getLong("max_number", 100);
                //获得中奖率
                float gailv =(float) Long.parseLong(input.getText().toString()) / max_num;
                DecimalFormat df = new DecimalFormat("0.00");

                // The fraction is rounded to two places before scaling, unlike in the constructor,
                // e.g. 1 / 4 = 0.25 shows "25.0%" but 1 / 400 = 0.0025 rounds to "0.00" and shows
                // "0.0%".
                String rounded = df.format(gailv);
                float percent = Float.parseFloat(rounded) * 100;
                probability.setText("(中奖率" + percent + "%)");//中奖率

                super.handleMessage(msg);
            }

        };

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Runs on every edit, including the setText calls made by Myonclick, so a button press
            // updates the labels here and again in handler.
            @Override
            public void afterTextChanged(Editable s) {
                // number shows the cost of the typed count and the rate is count / max_number. An
                // empty input leaves the previous 中奖率 shown.
                number.setText(s.length() == 0 ? "" : (int) (Long.parseLong(s.toString()) * Float.parseFloat(sp_pay.getString("price", ""))) + "");

                if (number != null && !number.getText().toString().equals("")) {
                    Long max_num = sp_pay.getLong("max_number", 100);
                    //获得中奖率
                    float gailv = (float) Long.parseLong(s.toString()) / max_num;
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Uses the same round-then-scale steps as handler, so both paths show the same
                    // text for a given count.
                    String rounded = df.format(gailv);
                    float percent = Float.parseFloat(rounded) * 100;
                    probability.setText("(中奖率" + percent + "%)");//中奖率
                }


            }
        });
        //取消按钮
        miss.setOnClickListener(new Myonclick());
        //确认输入的的人次
        ok.setOnClickListener(new Myonclick());
        //左边加按钮
        add.setOnClickListener(new Myonclick());
        //左边减按钮
        reduce.setOnClickListener(new Myonclick());
        five.setOnClickListener(new Myonclick());
        fifty.setOnClickListener(new Myonclick());
        twenty.setOnClickListener(new Myonclick());
        one_hundred.setOnClickListener(new Myonclick());
        baowei.setOnClickListener(new Myonclick());
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // Lets the keyboard resize the window so the count field stays visible while typing.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // The top of pop_layout is the boundary; a press above it counts as outside the
                // dialog.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (y < height) {
                        SharedPreferences sp = context.getSharedPreferences("pay", Context.MODE_APPEND);
                        SharedPreferences.Editor editor = sp.edit();
                        // Before dismissing, clears the price and default count stored by the
                        // opener; closing through miss leaves them in place.
                        editor.putString("price", "");
                        editor.putString("defaults", "");
                        editor.commit();
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, so presses never pass
                // through to the screen behind.
                return true;
            }
        });

    }

    /**
     * One listener class serves all buttons and dispatches on the clicked view's id.
     */
    class Myonclick implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.miss:
                    dismiss();
                    break;
                case R.id.ok:
                    SharedPreferences sp = context.getSharedPreferences("uid_user", Context.MODE_APPEND);
                    String uid = sp.getString("uid", "");
                    // An empty uid means no login: the window sends the user to MainActivity with
                    // the "three" flag and CLEAR_TOP, then closes without ordering.
                    if (uid.equals("")) {
                        Intent intent_login = new Intent(context, MainActivity.class);
                        intent_login.putExtra("three", true);
                        intent_login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent_login);
                        dismiss();
                    } else {
                        // TestNetwork reads input when it builds the request, so the count sent is
                        // the one shown at submit time.
                        TestNetwork tt = new TestNetwork();
                        IsNet.submit(context, tt);
                    }
                    break;
                case R.id.add:
                    // An empty count ignores +/- rather than parsing an empty string.
                    if (input.getText().toString().equals("")) {

                    } else {
                        number_mark = Integer.parseInt(input.getText().toString());
                        number_mark++;
                        // setText fires afterTextChanged, and the handler message recomputes the
                        // labels once more.
                        input.setText(number_mark + "");
                        handler.sendEmptyMessage(0);
                    }
                    break;
                case R.id.reduce:
                    if (input.getText().toString().equals("")) {

                    } else {
                        number_mark = Integer.parseInt(input.getText().toString());
                        // The count never goes below 1, e.g. 2 becomes 1, and 1 stays 1 without
                        // posting to handler.
                        if (number_mark == 1) {
                        } else {
                            number_mark--;
                            input.setText(number_mark + "");
                            handler.sendEmptyMessage(0);
                        }
                    }
                    break;
                case R.id.five:
                    // Each preset copies its own label text into input, so those labels must be
                    // plain digits for the watcher's Long.parseLong.
                    input.setText(five.getText());
                    handler.sendEmptyMessage(0);
                    break;
                case R.id.twenty:
                    input.setText(twenty.getText());
                    handler.sendEmptyMessage(0);
                    break;
                case R.id.fifty:
                    input.setText(fifty.getText());
                    handler.sendEmptyMessage(0);
                    break;
                case R.id.one_hundred:
                    input.setText(one_hundred.getText());
                    handler.sendEmptyMessage(0);
                    break;
                case R.id.baowei:
                    SharedPreferences sp_pay = context.getSharedPreferences("pay", Context.MODE_APPEND);
                    // Fills input with the stored max count (default 10).
                    input.setText(sp_pay.getLong("max", 10) + "");
                    handler.sendEmptyMessage(0);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Creates the order for the chosen count and, on success, opens the payment screen with the
     * server's order details.
     */
    class TestNetwork implements INetwork {

        @Override
        public Map<String, Object> getSubmitData() {
            // IsNet receives a map with "url" and "entries", the ordered list of request fields.
            Map<String, Object> datas = new HashMap<String, Object>();

            String url = "https://api.shop.example/order/activity_create";
            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();

            SharedPreferences sp = context.getSharedPreferences("uid_user", Context.MODE_APPEND);
            SharedPreferences sp_pay = context.getSharedPreferences("pay", Context.MODE_APPEND);
            // Kept in the outer fields so result() can pass aid and issue to the next screen after
            // the stored copies are cleared.
            aid = sp_pay.getString("aid_pay", "");//aid参数
            issue = sp_pay.getString("issue_pay", "");//issue参数
            NetEntiites entry = new NetEntiites("uid", sp.getString("uid", ""));
            NetEntiites entrys = new NetEntiites("sign", sp.getString("sign", ""));
            NetEntiites entry1 = new NetEntiites("aid", aid);
            NetEntiites entry2 = new NetEntiites("issue", issue);
            NetEntiites entry3 = new NetEntiites("count", input.getText().toString());
            // The signature is an md5 over the same five values sent as entries, so any field
            // added to the request must also be added here.
            HashMap<String, Object> params = new HashMap<>();
            params.put("uid", sp.getString("uid", ""));
            params.put("aid", sp_pay.getString("aid_pay", ""));
            params.put("issue", sp_pay.getString("issue_pay", ""));
            params.put("count", input.getText().toString());
            params.put("sign", sp.getString("sign", ""));
            String signature = SignatureTools.md5Hash(params);
            NetEntiites entry4 = new NetEntiites("signature", signature);
            entries.add(entry);
            entries.add(entrys);
            entries.add(entry1);
            entries.add(entry2);
            entries.add(entry3);
            entries.add(entry4);
            datas.put("url", url);
            datas.put("entries", entries);

            return datas;
        }

        @Override
        public String result(String result) {

            try {
                JSONObject js = new JSONObject(result);
                // error "0" marks success; any other reply is matched on its message text.
                if (js.getString("error").equals("0")) {
                    JSONObject js_data = js.getJSONObject("data");


                    is_money = js_data.getString("is_money");

                    is_voucher = js_data.getString("is_voucher");
                    goods_title = js_data.getString("goods_title");
                    order_money = js_data.getString("order_money");
                    // money and use_money are read only when is_money contains "1"; otherwise the
                    // fields keep their earlier values, null on the first order, and go into the
                    // intent as they are.
                    if(is_money.contains("1")) {
                        money = js_data.getString("money");
                        use_money = js_data.getString("use_money");
                    }
                    // Voucher id, amount and name are filled only when is_voucher contains "1".
                    if (is_voucher.contains("1")){
                        JSONObject js_voucher = js_data.getJSONObject("voucher_data");
                        id = js_voucher.getString("id");
                        amount = js_voucher.getString("amount");
                        name = js_voucher.getString("name");
                    }

                    Intent intent = new Intent(context, PayActivity.class);
                    intent.putExtra("is_money", is_money);
                    intent.putExtra("is_voucher", is_voucher);
                    intent.putExtra("goods_title", goods_title);
                    intent.putExtra("order_money", order_money);
                    intent.putExtra("money", money);
                    intent.putExtra("use_money", use_money);
                    intent.putExtra("aid", aid);
                    intent.putExtra("id", id);
                    intent.putExtra("amount", amount);
                    intent.putExtra("issue", issue);
                    intent.putExtra("name", name);
                    intent.putExtra("count", input.getText().toString());
                    context.startActivity(intent);
                    dismiss();

                    // aid_pay and issue_pay are cleared only after PayActivity has been started
                    // with their values.
                    SharedPreferences sp_pay = context.getSharedPreferences("pay", Context.MODE_APPEND);
                    SharedPreferences.Editor editor = sp_pay.edit();
                    editor.putString("aid_pay", "");
                    editor.putString("issue_pay", "");
                    editor.commit();
                } else if (js.getString("message").equals("本期参与剩余人次不足")) {
                    SharedPreferences sp_pay = context.getSharedPreferences("pay", Context.MODE_APPEND);
                    Toast.makeText(context, "本期剩余参与最大人次:" + sp_pay.getLong("max", 10), Toast.LENGTH_SHORT).show();
                    input.setText(sp_pay.getLong("max", 10) + "");
                    handler.sendEmptyMessage(0);

                } else if (js.getString("message").contains("本期活动已结束")) {
                    // An ended period closes the window and opens NoBuyNewDetailActivity with the
                    // same aid.
                    Toast.makeText(context, "本期活动已结束,为您跳转新的一期", Toast.LENGTH_SHORT).show();
                    dismiss();
                    Intent intent_hot = new Intent(context, NoBuyNewDetailActivity.class);
                    intent_hot.putExtra("aid", aid);
                    context.startActivity(intent_hot);
                } else {
                    // Any other failure shows the server's message and leaves the window open.
                    Toast.makeText(context, js.getString("message"), Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {
                // A reply that is not valid JSON or lacks a key is only logged; the window stays
                // open.
                e.printStackTrace();
            }


            // The return value is always null.
            return null;
        }

    }

    /**
     * Asks the continue-shop endpoint about the current aid and, when its status is "1", opens the
     * payment screen with the order details kept from TestNetwork.
     */
    class TestNetwork_detail implements INetwork {

        @Override
        public Map<String, Object> getSubmitData() {
            Map<String, Object> datas = new HashMap<String, Object>();

            String url = "https://api.shop.example/activity/continue_shop";
            ArrayList<NetEntiites> entries = new ArrayList<NetEntiites>();

            SharedPreferences sp = context.getSharedPreferences("uid_user", Context.MODE_APPEND);

            NetEntiites entry = new NetEntiites("aid", aid);
            NetEntiites entry1 = new NetEntiites("sign", sp.getString("sign", ""));
            NetEntiites entry2 = new NetEntiites("uid", sp.getString("uid", ""));

            HashMap<String, Object> params = new HashMap<>();
            params.put("aid", aid);
            params.put("uid", sp.getString("uid", ""));
            params.put("sign", sp.getString("sign", ""));
            // Signed over the same aid, uid and sign values that are sent as entries.
            String signature = SignatureTools.md5Hash(params);
            NetEntiites entry3 = new NetEntiites("signature", signature);

            entries.add(entry);
            entries.add(entry1);
            entries.add(entry2);
            entries.add(entry3);
            datas.put("url", url);

            datas.put("entries", entries);

            return datas;
        }

        @Override
        public String result(String result) {

            try {
                JSONObject js = new JSONObject(result);

            } catch (JSONException e2) {
                e2.printStackTrace();
            }


            try {
                JSONObject js = new JSONObject(result);

                // Reads data.status, data.goods_info.info and data.info; a missing key throws and
                // skips the launch.
                JSONObject jss = js.getJSONObject("data");
                String status = jss.getString("status");
                JSONObject jsss_info = jss.getJSONObject("goods_info").getJSONObject("info");
                JSONObject jsss = jss.getJSONObject("info");
                // This local aid hides the field, so the intent carries the server's aid while
                // issue still comes from the field.
                String aid = jsss.getString("aid");
                if (status.equals("1")) {
                    jsss.getString("issue");

                    Intent intent = new Intent(context, PayActivity.class);
                    intent.putExtra("is_money", is_money);
                    intent.putExtra("is_voucher", is_voucher);
                    intent.putExtra("goods_title", "aa");
                    intent.putExtra("order_money", order_money);
                    intent.putExtra("money", money);
                    intent.putExtra("use_money", use_money);
                    intent.putExtra("aid", aid);
                    intent.putExtra("id", id);
                    intent.putExtra("amount", amount);
                    intent.putExtra("issue", issue);
                    intent.putExtra("name", name);
                    intent.putExtra("count", input.getText().toString());
                    context.startActivity(intent);
                    dismiss();

                    // As in TestNetwork, the stored aid_pay and issue_pay are cleared after the
                    // launch.
                    SharedPreferences sp_pay = context.getSharedPreferences("pay", Context.MODE_APPEND);
                    SharedPreferences.Editor editor = sp_pay.edit();
                    editor.putString("aid_pay", "");
                    editor.putString("issue_pay", "");
                    editor.commit();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return null;
        }

    }
}
