/*
 * Collects a recharge amount and one of three payment choices, asks the server for an order
 * number, and on success opens the payment screen tied to that choice. Taps on the option icons
 * set payWay and redraw the check marks through clearCheck. The submit button checks the typed
 * amount and hands the matching activity class to askOrderNo. askOrderNo sends the user id, amount
 * and payWay, decodes the reply with AESUtils.decode and starts the next activity with the order
 * id and amount. A static flag lets other code ask the page to close itself the next time it
 * resumes.
 */
package cn.com.garrania.www.acty.mainfunction;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.garrania.www.R;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.dialog.LoadingDlg;
import cn.com.garrania.www.entity.UserBean;
import cn.com.garrania.www.pay.weixin.PayActivity;
import cn.com.garrania.www.pay.yinlian.JARActivity;
import cn.com.garrania.www.pay.zhifubao.PayDemoActivity;
import cn.com.garrania.www.util.AESUtils;
import cn.com.garrania.www.util.LogTools;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActy extends BaseActivity{

    // View控件
    private TextView ra_et_name;
    private EditText ra_et_recharge;
    private ImageView rna_bn_regist;
    private ImageView zhifubao, zhifubaoChecked, weixin, weixinChecked, yinlian, yinlianChecked;

    private UserBean userBean;
    /**
     * Selected payment option, 1, 2 or 3, matching the branches in onClick; it starts at 1, so
     * submitting without tapping an option leads to PayDemoActivity.
     */
    private int payWay = 1;
    /**
     * Static, so every instance shares it: isneedClose sets it, and the next onResume of this page
     * clears it and finishes the page.
     */
    private static boolean needclose = false;// 是否需要关闭本页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_acty);
        userBean = new UserBean(userSPF);
        initAll();
    }

    /**
     * Hides all three check marks first, then shows only the one for payWay; any value other than
     * 1, 2 or 3 leaves none visible. The parameter shadows the field, so callers pass the value to
     * show.
     */
    public void clearCheck(int payWay){
        zhifubaoChecked.setVisibility(View.GONE);
        weixinChecked.setVisibility(View.GONE);
        yinlianChecked.setVisibility(View.GONE);

        if(payWay == 1){
            zhifubaoChecked.setVisibility(View.VISIBLE);
        } else if(payWay == 2){
            weixinChecked.setVisibility(View.VISIBLE);
        } else if(payWay == 3){
            yinlianChecked.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The plain icon and its check mark select the same option, so a tap on either lands in
        // the same case.
        switch (v.getId()) {
            case R.id.zhifubao:
            case R.id.zhifubaoChecked:
                payWay = 1;
                clearCheck(payWay);
                break;
            case R.id.weixin:
            case R.id.weixinChecked:
                payWay = 2;
                clearCheck(payWay);
                break;
            case R.id.yinlian:
            case R.id.yinlianChecked:
                payWay = 3;
                clearCheck(payWay);
                break;
            case R.id.rna_bn_regist:
                double rem;
                try {
                    // Any parse failure, such as empty text or "abc", breaks out of the switch
                    // after the error message, so askOrderNo is never reached with text that does
                    // not parse.
                    rem= Double.parseDouble(ra_et_recharge.getText().toString());
                }catch (Exception e){
                    e.printStackTrace();
                    toshowError("请输入正确的充值数额");
                    break;
                }
                // Zero and negatives are rejected.
                if(rem<=0){
                    toshowError("请输入正确的充值数额");
                    break;
                }
                // payWay picks which payment activity the order leads to; askOrderNo reads the
                // amount from the field again, relying on the checks above having passed.
                if(payWay == 1){//支付宝付款
                    askOrderNo(PayDemoActivity.class);
                }else if(payWay == 2){//微信付款
                    askOrderNo(PayActivity.class);
                }else if(payWay == 3){//银联付款
                    askOrderNo(JARActivity.class);
                }

                break;
        }
    }

    @Override
    public void initView() {
        initTitleBar(R.id.ra_titleBar, "燃气管家");
        titleBar.leftIV.setVisibility(View.VISIBLE);
        // 初始化控件
        ra_et_name = (TextView) findViewById(R.id.ra_et_name);
        ra_et_recharge = (EditText) findViewById(R.id.ra_et_recharge);

        zhifubao = (ImageView) findViewById(R.id.zhifubao);
        weixin = (ImageView) findViewById(R.id.weixin);
        yinlian = (ImageView) findViewById(R.id.yinlian);

        zhifubaoChecked = (ImageView) findViewById(R.id.zhifubaoChecked);
        weixinChecked = (ImageView) findViewById(R.id.weixinChecked);
        zhifubaoChecked = (ImageView) findViewById(R.id.zhifubaoChecked);
        yinlianChecked = (ImageView) findViewById(R.id.yinlianChecked);


        rna_bn_regist = (ImageView) findViewById(R.id.rna_bn_regist);

        // 用屏宽高设置距离
        width = windowWidth - 30;
        // Keeps the button at a 600:80 ratio of its width: with windowWidth 1080, width is 1050
        // and height is 1050 / 600 * 80 = 140. These assign the width and height fields inherited
        // from BaseActivity.
        height = (int) (width / 600f * 80);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        rna_bn_regist.setLayoutParams(lp);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViewData() {
        ra_et_name.setText(userBean.getUsername());
    }

    @Override
    public void initEvent() {
        weixin.setOnClickListener(this);
        weixinChecked.setOnClickListener(this);
        zhifubao.setOnClickListener(this);
        zhifubaoChecked.setOnClickListener(this);
        yinlian.setOnClickListener(this);
        yinlianChecked.setOnClickListener(this);

        rna_bn_regist.setOnClickListener(this);
    }

    public void askOrderNo(final Class nextActy) {

        // The amount is parsed again from the field rather than passed in from onClick, whose
        // checks have already accepted the same text.
        final Double num = Double.valueOf(ra_et_recharge.getText().toString());
        Log.e("jw","payWay="+payWay);
        final LoadingDlg loadingDlg = new LoadingDlg(this.context, "正在生成支付订单...");
        loadingDlg.show();
        Map<String, String> map = new HashMap<String, String>();
        map.put("FunID", "10");
        // Data is the pipe-joined user id, amount and payWay; Double's string form always has a
        // decimal part, so for user 7, amount "50" and payWay 1 the value is "7|50.0|1".
        map.put("Data", userBean.getUserid() + "|" + num + "|" + payWay);

        toQuery("https://www.gasservice.example/GPRSService/GPRSService", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The raw reply is decoded before parsing; the JSON work then runs through
                // runOnUiThread because it touches views and starts an activity.
                final String response = AESUtils.decode(s);
                LogTools.show("s=" + response);

                Log.e("jw","s="+s);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jb = new JSONObject(response);
                            // State is compared as a string, so a numeric 1 and a string "1" both
                            // count as success; any other state shows the server's result text
                            // instead.
                            if (jb.get("State").toString().equals("1")) {
                                Intent intent = new Intent(context, nextActy);
                                intent.putExtra("title",jb.get("OrderId").toString());
                                // The amount is the one ordered, num, so an edit made while
                                // waiting changes nothing that is passed on.
                                intent.putExtra("price",df.format(num));
                                intent.putExtra("amount",df.format(num));
                                startActivity(intent);
                            } else {
                                toshowError(jb.get("result").toString());
                            }
                            // The loading dialog is dismissed on every path: success, server
                            // refusal, bad JSON and network error.
                            if (loadingDlg != null && loadingDlg.isShowing()) {
                                loadingDlg.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toshowError("生成订单号失败");
                            if (loadingDlg != null && loadingDlg.isShowing()) {
                                loadingDlg.dismiss();
                            }
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toshowError("生成订单号失败");
                        if (loadingDlg != null && loadingDlg.isShowing()) {
                            loadingDlg.dismiss();
                        }
                    }
                });
            }
        });
    }

    public static void isneedClose() {
        needclose = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needclose) {
            needclose = false;
            finish();
        }
    }

}
