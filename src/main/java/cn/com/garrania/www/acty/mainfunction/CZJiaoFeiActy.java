/*
 * Lets the user pay toward the Bluetooth-paired meter, either as a gas volume or as a money
 * amount, limited by the account balance. onCreate derives the meter number from the paired
 * device's name and builds the user from shared preferences. initData calls queryData, which posts
 * FunID 2 to the meter service, decodes the AES reply and fills gasinfo. For measure type "0"
 * queryData then calls getEachCost (FunID 35), which loads the unit price into realPrice and shows
 * the largest whole volume. onClick checks the typed value against gasinfo and realPrice, which
 * are set by those network callbacks on the UI thread, then opens CZJiaoFeiComfirmActy with the
 * details and closes this screen.
 */
package cn.com.garrania.www.acty.mainfunction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.garrania.www.R;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.app.MyApplication;
import cn.com.garrania.www.dialog.LoadingDlg;
import cn.com.garrania.www.entity.GasInfoBean;
import cn.com.garrania.www.entity.ItemGas;
import cn.com.garrania.www.entity.UserBean;
import cn.com.garrania.www.util.AESUtils;
import cn.com.garrania.www.util.LogTools;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 存值缴费界面
 */
public class CZJiaoFeiActy extends BaseActivity {
    private TextView xcjf_tv_userName;
    /**
     * Label beside the input; queryData sets it to the volume or amount caption according to the
     * meter's measure type.
     */
    private TextView xccz_tv_change;
    private TextView xcjf_tv_nickName;
    private TextView xcjf_tv_address;
    private TextView xcjf_tv_accountLeft;
    private TextView xcjf_tv_tip;
    private TextView xcjf_tv_danjia;
    private EditText xcjf_et_meterToPay;
    private LinearLayout xcjf_ll_danjia;
    private ImageView xcjf_iv_submit;
    private String PayType = "";
    /**
     * Largest purchase shown in the tip: the balance for amount meters, or whole cubic metres for
     * volume meters once getEachCost succeeds.
     */
    private float maxBuy = 0;
    /**
     * Meter number sent in every request. It stays empty when no device is paired, and then
     * queryData and getEachCost show the pairing prompt instead of querying.
     */
    private String QBNo = "";
    private List<ItemGas> gaslist = new ArrayList<ItemGas>();
    private UserBean userBean;
    /**
     * Unit price per m³ from getEachCost. While it is still 0, onClick skips the
     * volume-versus-balance limit.
     */
    private Double realPrice = 0.0;
    /**
     * Account and meter details from the last successful queryData reply; onClick reads its
     * measure type and balance.
     */
    private GasInfoBean gasinfo;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xcjf_acty);
        // The first two characters of the device name are dropped, so a device named "XY1001"
        // gives meter number "1001".
        if (MyApplication.getInstance().btDevice != null) {
            QBNo = MyApplication.getInstance().btDevice.getName();
            QBNo = QBNo.substring(2, QBNo.length());
        }
        // Built from userSPF, the stored preferences, which also supply the user id and meter list
        // used by initData and getEachCost.
        userBean = new UserBean(userSPF);
        initAll();
    }

    /**
     * Only the submit button is handled; every other view id falls through to the base class's
     * handling.
     */
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.xcjf_iv_submit:
                // gasinfo is null until queryData gets a successful reply; until then nothing can
                // be paid.
                if (gasinfo == null) {
                    toshowError("网络连接较慢，请稍后再试");
                } else if (xcjf_et_meterToPay.getText().toString().equals("")) {
                    // Measure type "0" marks a volume meter, so the prompt asks for a volume; any
                    // other type asks for an amount.
                    if (gasinfo.getMeasureType().equals("0")) {
                        toshowError("请输入缴费量");
                    } else {
                        toshowError("请输入缴费金额");
                    }
                } else {
                    // The balance is the upper limit for both meter types; volume meters convert
                    // it through the unit price.
                    double mostHaveToPay = gasinfo.getBalance();
                    double d = gasinfo.getPayFee();
                        if (xcjf_et_meterToPay.getText().toString().length() == 0) {
                            toshowError("请输入缴费量");
                        } else {
                            // Input that is not a number, such as a lone ".", counts as 0 and is
                            // refused below.
                            double wantToPay;
                            try {
                                wantToPay = Double.parseDouble(xcjf_et_meterToPay.getText().toString());
                            } catch (NumberFormatException e) {
                                wantToPay = 0;
                            }
                            if (wantToPay <= 0) {
                                if (gasinfo.getMeasureType().equals("0")) {
                                    toshowError("您输入的缴费量必须大于0");
                                } else {
                                    toshowError("您输入的缴费金额必须大于0");
                                }
                            } else {
                                if (gasinfo.getMeasureType().equals("0")) {//气量表模式
                                    // Example: balance 100 and price 2.5 give a limit of 40 m³, so
                                    // 40 passes and 41 is refused.
                                    if (realPrice != 0 && wantToPay > mostHaveToPay / realPrice) {
                                        toshowError("您输入的缴费量大于账户余额");
                                    } else {
                                        Intent intent = new Intent(context, CZJiaoFeiComfirmActy.class);
                                        intent.putExtra("userName", gasinfo.getUserName());
                                        // The paired meter that this screen queried.
                                        intent.putExtra("meterNum", QBNo);
                                        intent.putExtra("meterNickName", gasinfo.getNickName());
                                        intent.putExtra("phone", userSPF.getString("mobile", ""));
                                        // "pay" carries the text exactly as typed, so "12.50"
                                        // reaches the confirmation screen unchanged. The balance
                                        // is sent already formatted.
                                        intent.putExtra("moneyLeft", "" + df.format(gasinfo.getBalance()));
                                        intent.putExtra("pay", xcjf_et_meterToPay.getText().toString());
                                        intent.putExtra("meterType", gasinfo.getMeasureType());
                                        startActivity(intent);
                                        myCloseActivity();
                                    }
                                } else {//金额表模式
                                    // Amount meters compare money directly. With a balance of 100,
                                    // an entry of 100 passes and 100.01 is refused.
                                    if (wantToPay > mostHaveToPay) {
                                        toshowError("您输入的缴费金额大于账户金额");
                                    } else {
                                        Intent intent = new Intent(context, CZJiaoFeiComfirmActy.class);
                                        intent.putExtra("userName", gasinfo.getUserName());
                                        intent.putExtra("meterNum", QBNo);
                                        intent.putExtra("meterNickName", gasinfo.getNickName());
                                        intent.putExtra("phone", userSPF.getString("mobile", ""));
                                        intent.putExtra("moneyLeft", "" + df.format(gasinfo.getBalance()));
                                        intent.putExtra("pay", xcjf_et_meterToPay.getText().toString());
                                        intent.putExtra("meterType", gasinfo.getMeasureType());
                                        startActivity(intent);
                                        myCloseActivity();
                                    }
                                }
                            }
                        }

                }

                break;

        }
    }

    /**
     * Sends "id|meter" as Data. The loading dialog is shown only when a meter is paired, and every
     * reply path dismisses it.
     */
    public void queryData(final String id) {
        final LoadingDlg loadingDlg = new LoadingDlg(context, "数据加载中...");
        if (QBNo.equals("")) {
            toshowError("请进入蓝牙配对页面，选择需要连接的气表!");
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("FunID", "2");
            map.put("Data", id + "|" + QBNo);
            if (!loadingDlg.isShowing()) {
                loadingDlg.show();
            }
            toQuery("https://www.meter-service.example/GPRSService/GPRSService", map, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    // The service replies with an encrypted string, which is decoded before JSON
                    // parsing. The views are updated inside runOnUiThread because they may only be
                    // changed on the UI thread.
                    final String response = AESUtils.decode(s);
                    LogTools.show("s=" + response);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jb = new JSONObject(response);
                                // State 1 means success. The "result" object is then mapped by
                                // Gson into GasInfoBean; on any other state, "result" holds the
                                // message that is shown instead.
                                if (jb.getInt("State") == 1) {
                                    JsonObject jbt = (JsonObject) jsonParser.parse(jb.getJSONObject("result").toString());
                                    gasinfo = gson.fromJson(jbt, GasInfoBean.class);
                                    if (loadingDlg.isShowing()) {
                                        loadingDlg.dismiss();
                                    }
                                    // A measure type other than "0" or "1" leaves the hint, label
                                    // and tip unchanged, but the user fields below are still
                                    // filled.
                                    if (gasinfo.getMeasureType().equals("0")) {
                                        //气量表：显示单价并查询单价
                                        PayType = "0";
                                        xcjf_et_meterToPay.setHint("请输入您的缴费量");
                                        xccz_tv_change.setText("缴费气量");
                                        xcjf_ll_danjia.setVisibility(View.VISIBLE);
                                        // Called only after gasinfo is assigned, because the price
                                        // reply divides gasinfo's balance by the price.
                                        getEachCost();
                                    } else if (gasinfo.getMeasureType().equals("1")) {
                                        //金额表：以余额作为最大可购买金额
                                        PayType = "1";
                                        xcjf_et_meterToPay.setHint("请输入您的缴费金额");
                                        xccz_tv_change.setText("缴费金额");
                                        xcjf_tv_tip.setText("当期最大可购买" + gasinfo.getBalance() + "元");
                                        maxBuy = gasinfo.getBalance();
                                    }

                                    xcjf_tv_userName.setText(gasinfo.getUserName());
                                    xcjf_tv_nickName.setText(gasinfo.getNickName());
                                    xcjf_tv_address.setText(gasinfo.getMeterAddress());
                                    xcjf_tv_accountLeft.setText(df.format(gasinfo.getBalance()) + "元");

                                } else {
                                    toshowError(jb.get("result").toString());
                                    if (loadingDlg.isShowing()) {
                                        loadingDlg.dismiss();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                toshowError("网络连接较慢，请稍后再试");
                                if (loadingDlg.isShowing()) {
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
                            if (loadingDlg.isShowing()) {
                                loadingDlg.dismiss();
                            }
                            toshowError("网络连接较慢，请稍后再试");
                        }
                    });
                }
            });
        }
    }


    public void initView() {
        initTitleBar(R.id.xcjf_titleBar, "燃气管家", "", "");
        titleBar.setLeftBackground(R.mipmap.fanhui);
        titleBar.leftIV.setVisibility(View.VISIBLE);
        xcjf_tv_userName = (TextView) findViewById(R.id.xcjf_tv_userName);
        xccz_tv_change = (TextView) findViewById(R.id.xccz_tv_change);
        xcjf_tv_nickName = (TextView) findViewById(R.id.xcjf_tv_nickName);
        xcjf_tv_address = (TextView) findViewById(R.id.xcjf_tv_address);
        xcjf_tv_accountLeft = (TextView) findViewById(R.id.xcjf_tv_accountLeft);
        xcjf_tv_tip = (TextView) findViewById(R.id.xcjf_tv_tip);
        xcjf_tv_danjia = (TextView) findViewById(R.id.xcjf_tv_danjia);
        xcjf_et_meterToPay = (EditText) findViewById(R.id.xcjf_et_meterToPay);
        xcjf_ll_danjia = (LinearLayout) findViewById(R.id.xcjf_ll_danjia);
        xcjf_iv_submit = (ImageView) findViewById(R.id.xcjf_iv_submit);
        // width and height come from the base class. The submit image keeps a 600:80 ratio: a
        // windowWidth of 1080 gives width 1060 and height (int)(1060/600*80) = 141.
        width = windowWidth - 20;
        height = (int) (width / 600f * 80);
        xcjf_iv_submit.setLayoutParams(new LinearLayout.LayoutParams(
                width, height));
    }


    /**
     * Loads the stored meter list and starts the gas-info query for the stored user id.
     */
    public void initData() {
        gaslist = userBean.getMeters();
        queryData(userBean.getUserid());
    }


    public void initViewData() {
    }


    /**
     * onClick receives submit taps because this activity is registered as the listener.
     */
    public void initEvent() {
        xcjf_iv_submit.setOnClickListener(this);
    }

    /**
     * Uses the same Data format as queryData but shows no loading dialog. If it fails, realPrice
     * keeps its earlier value.
     */
    public void getEachCost() {
        if (QBNo.equals("")) {
            toshowError("请进入蓝牙配对页面，选择需要连接的气表!");
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("FunID", "35");
            map.put("Data", userBean.getUserid() + "|" + QBNo);
            toQuery("https://www.meter-service.example/GPRSService/GPRSService", map, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    final String response = AESUtils.decode(s);
                    LogTools.show("s=" + response);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jb = new JSONObject(response);
                                // When State is not 1, nothing is shown and the price, tip and
                                // maxBuy stay unchanged.
                                if (jb.getInt("State") == 1) {
                                    // The price is read twice: as a double for realPrice and its
                                    // display, and again as a float for the maximum below.
                                    realPrice = jb.getDouble("cost");
                                    xcjf_tv_danjia.setText("" + df.format(realPrice) + "元/m³");
                                    float cost = Float.parseFloat(jb.getString("cost"));
                                    // The cast to int truncates the result. A balance of 100 at
                                    // price 3 gives 33.33, so 33 m³ is shown and kept in maxBuy.
                                    float max = gasinfo.getBalance() / cost;
                                    int maxShow = (int) max;
                                    maxBuy = maxShow;
                                    xcjf_tv_tip.setText("当期最大可购买" + maxShow + "m³");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                toshowError("网络连接较慢，请稍后再试");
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
                            toshowError("网络连接较慢，请稍后再试");
                        }
                    });
                }
            });
        }
    }


}
