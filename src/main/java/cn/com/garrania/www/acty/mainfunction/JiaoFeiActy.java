/*
 * Shows the account of one of the user's gas meters and checks the payment the user types before
 * passing it to the confirmation screen. At start the first stored meter is queried. The drop-down
 * popup lists the stored meters, and picking one queries that meter. queryData fetches the meter's
 * details and, for a meter billed by volume, chains getEachCost to fetch the unit price. The
 * fields gasinfo, PayType, sum and realPrice carry those replies to the submit check, which
 * refuses empty, non-positive or too-large input and sends the shown texts and the raw input on as
 * Intent extras.
 */
package cn.com.garrania.www.acty.mainfunction;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.garrania.www.R;
import cn.com.garrania.www.adapter.CommonAdapter;
import cn.com.garrania.www.adapter.ViewHolder;
import cn.com.garrania.www.app.BaseActivity;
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

public class JiaoFeiActy extends BaseActivity {
    private TextView jfa_tv_MeterNickName;
    private TextView jfa_tv_userName;
    private TextView jfa_tv_MeterLocation;
    private TextView jfa_tv_amountLeft;
    private TextView jfa_tv_needToPay;
    private TextView jfa_tv_tip;
    private ImageView jfa_iv_submit;
    private EditText jfa_et_toPay;
    private TextView jfa_tv_gasOrPay;
    private TextView jfa_tv_gasOrPayResult;
    /**
     * Details of the meter from the last successful query. The field is null until a query
     * succeeds, and the submit check relies on that.
     */
    private GasInfoBean gasinfo;
    private LoadingDlg loadingDlg;
    private TextView qbid;
    private List<ItemGas> gaslist = new ArrayList<>();
    private LinearLayout show_pop;
    private ArrayList<String> itemGasList;
    private PopupWindow popupwindow;
    private UserBean userBean;
    private ImageView btn;
    /**
     * Balance copied from a volume-billed meter's reply. getEachCost divides it by the unit price
     * to get the largest volume that can be bought.
     */
    private float sum = 0;
    /**
     * "0" for a meter billed by volume and "1" for one billed by money, copied from the measure
     * type of the last successful reply. It stays empty until then, and it picks the unit added to
     * the Pay extra.
     */
    private String PayType = "";
    /**
     * Unit price from getEachCost; while it is 0 the volume cap on submit is not checked.
     */
    private Double realPrice = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jiao_fei_acty);
        loadingDlg = new LoadingDlg(context, "正在加载");
        // The user id from this bean goes into each request that queryData and getEachCost send.
        userBean = new UserBean(userSPF);
        initAll();

    }

    @Override
    public void initView() {
        initTitleBar(R.id.jfa_titleBar, "燃气管家");
        titleBar.leftIV.setVisibility(View.VISIBLE);
        jfa_tv_MeterNickName = (TextView) findViewById(R.id.jfa_tv_MeterNickName);
        jfa_tv_userName = (TextView) findViewById(R.id.jfa_tv_userName);
        jfa_tv_MeterLocation = (TextView) findViewById(R.id.jfa_tv_MeterLocation);
        jfa_tv_amountLeft = (TextView) findViewById(R.id.jfa_tv_amountLeft);
        jfa_tv_needToPay = (TextView) findViewById(R.id.jfa_tv_needToPay);
        jfa_tv_tip = (TextView) findViewById(R.id.jfa_tv_tip);//当期最大可购买气量
        jfa_iv_submit = (ImageView) findViewById(R.id.jfa_iv_submit);
        show_pop = (LinearLayout) findViewById(R.id.show_pop);
        jfa_et_toPay = (EditText) findViewById(R.id.jfa_et_toPay);
        qbid = (TextView) findViewById(R.id.qbid);
        jfa_tv_gasOrPay = (TextView) findViewById(R.id.jfa_tv_gasOrPay);
        jfa_tv_gasOrPayResult = (TextView) findViewById(R.id.jfa_tv_gasOrPayResult);
        btn = (ImageView) findViewById(R.id.btn);
        // The submit image keeps a 600:80 ratio across the screen width less 20: a 1080-wide
        // screen gives a width of 1060 and a height of 1060 / 600 * 80 = 141.33, cut to 141.
        width = windowWidth - 20;
        height = (int) (width / 600f * 80);
        jfa_iv_submit.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViewData() {
        UserBean userBean = new UserBean(userSPF);
        gaslist = userBean.getMeters();
        itemGasList = new ArrayList<>();
        for (int i = 0; i < gaslist.size(); i++) {
            ItemGas itemGas = gaslist.get(i);
            itemGasList.add(itemGas.getMeterNO() + "");
        }
        // The first meter, if the user has one, is loaded by default.
        if (gaslist.size() > 0) {
            queryData(gaslist.get(0).getMeterNO() + "");
            // The number is shown at once, and queryData sets it again only when that meter's
            // reply succeeds.
            qbid.setText(gaslist.get(0).getMeterNO() + "");
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.jfa_iv_submit:
                // gasinfo is set only by a successful query; until then nothing can be paid.
                if (gasinfo == null) {
                    toshowError("网络连接较慢，请稍后再试");
                    break;
                }
                // Empty input gets a message that asks for a volume or an amount of money,
                // according to the meter's measure type.
                if (jfa_et_toPay.getText().toString().equals("")) {
                    if (gasinfo.getMeasureType().equals("0")) {
                        toshowError("请输入缴费量");
                    } else {
                        toshowError("请输入缴费金额");
                    }
                    break;
                }
                // The cap comes from the account balance.
                double mostHaveToPay = gasinfo.getBalance();
                double d = gasinfo.getPayFee();
                // Non-numeric text such as "." counts as 0 and is refused below.
                double wantToPay;
                try {
                    wantToPay = Double.parseDouble(jfa_et_toPay.getText().toString());
                } catch (NumberFormatException e) {
                    wantToPay = 0;
                }
                if (wantToPay <= 0) {
                    if (gasinfo.getMeasureType().equals("0")) {
                        toshowError("您输入的缴费量必须大于0");
                    } else {
                        toshowError("您输入的缴费金额必须大于0");
                    }
                    break;
                }
                // For a volume meter the input is in m³, so the cap is balance divided by unit
                // price: a balance of 100 at 2.5 per m³ allows up to 40, and 41 is refused. A
                // money meter compares the input with the balance directly.
                if (gasinfo.getMeasureType().equals("0")) {
                    if (realPrice != 0) {
                        if (wantToPay > (mostHaveToPay / realPrice)) {
                            toshowError("您输入的缴费量大于账户余额");
                            break;
                        }
                    }
                } else {
                    if (wantToPay > mostHaveToPay) {
                        toshowError("您输入的缴费金额大于账户金额");
                        break;
                    }
                }
                // The extras carry the shown texts, so they describe the meter of the last
                // successful query; the confirmation screen reads these same keys.
                Intent intent = new Intent(context, JiaofeiComfirmActy.class);
                intent.putExtra("PuserName", jfa_tv_userName.getText().toString());
                intent.putExtra("PMeterNum", qbid.getText().toString());
                intent.putExtra("PMeterNickName", jfa_tv_MeterNickName.getText().toString());
                intent.putExtra("PMeterLocate", jfa_tv_MeterLocation.getText().toString());
                intent.putExtra("PamountLeft", jfa_tv_amountLeft.getText().toString());
                intent.putExtra("PTip", jfa_tv_tip.getText().toString());
                // Pay is only for display with a unit, and a PayType other than "0" or "1" adds no
                // Pay at all. RealPay holds the bare typed number, which the confirmation screen
                // sends to the service.
                if (PayType.equals("0")) {
                    intent.putExtra("Pay", jfa_et_toPay.getText().toString() + "m³");
                } else if (PayType.equals("1")) {
                    intent.putExtra("Pay", jfa_et_toPay.getText().toString() + "元");
                }
                intent.putExtra("RealPay", jfa_et_toPay.getText().toString());
                intent.putExtra("PayType", PayType);
                startActivity(intent);
                myCloseActivity();
                break;
            case R.id.show_pop:
                // The toggle flips the arrow icon. A new popup is built each time it opens and
                // hangs 5 px under the tapped row.
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    btn.setImageResource(R.mipmap.img_drop_down);
                } else {
                    initmPopupWindowView(show_pop);
                    btn.setImageResource(R.mipmap.img_drop_up);
                    popupwindow.showAsDropDown(v, 0, 5);
                }
                break;
        }
    }

    /**
     * 创建POPUPWINDOW
     */
    public void initmPopupWindowView(View v) {
        // 获取自定义布局文件的视图
        View customView = getLayoutInflater().inflate(R.layout.popview_item,
                null, false);
        // 创建PopupWindow实例,宽度与锚点视图相同,高度250
        popupwindow = new PopupWindow(customView, v.getWidth(), 250);
        // 自定义view添加触摸事件
        customView.setOnTouchListener(new View.OnTouchListener() {

            // Any touch that reaches the custom view's listener closes the popup and clears the
            // field, so the next toggle builds a new one. Returning false leaves the event
            // unconsumed.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                }
                return false;
            }
        });
        // The rows list the stored meters from gaslist through the shared adapter, whose convert
        // writes each row's meter number and sets its click handler.
        ListView qbh_list = (ListView) customView.findViewById(R.id.qbh_list);
        CommonAdapter<ItemGas> mAdapter = new CommonAdapter<ItemGas>(getApplicationContext(), gaslist,
                R.layout.item_qbh) {

            @Override
            public void convert(ViewHolder helper, final ItemGas item) {
                TextView tv = helper.getView(R.id.sel_text);
                tv.setText(item.getMeterNO() + "");
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selecting a meter reloads its data; the shown number follows once
                        // that data has come.
                        if (popupwindow != null && popupwindow.isShowing()) {
                            popupwindow.dismiss();
                            popupwindow = null;
                        }
                        queryData(String.valueOf(item.getMeterNO()));

                    }

                });
            }
        };
        qbh_list.setAdapter(mAdapter);
    }

    /**
     * Asks the service for one meter's details and updates the screen from the reply. Each call
     * makes its own loading dialog and closes it on every outcome: success, refusal, a reply that
     * cannot be parsed, or a network error.
     */
    public void queryData(final String id) {
        final LoadingDlg loadingDlg = new LoadingDlg(context, "数据加载中...");
        Map<String, String> map = new HashMap<>();
        map.put("FunID", 2 + "");
        // The payload is the user id and the meter number joined by a bar: user 15 and meter
        // 880012 give "15|880012".
        map.put("Data", userBean.getUserid() + "|" + id);
        if (!loadingDlg.isShowing()) {
            loadingDlg.show();
        }
        toQuery("https://www.gas-service.example/GPRSService/GPRSService", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The reply body is decrypted before the parsing and view updates are posted to
                // the UI thread.
                final String response = AESUtils.decode(s);
                LogTools.show("s=" + response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject jb = new JSONObject(response);
                            // A State of 1 means success, with the details under result. Any other
                            // State shows its result text as an error.
                            if (jb.getInt("State") == 1) {
                                JsonObject jbt = (JsonObject) jsonParser.parse(jb.getJSONObject("result").toString());
                                gasinfo = gson.fromJson(jbt, GasInfoBean.class);
                                // The shown meter number changes only here, so a failed query
                                // leaves the previous meter on screen.
                                qbid.setText(id);
                                if (loadingDlg.isShowing()) {
                                    loadingDlg.dismiss();
                                }
                                // Measure type "0" bills by volume, and the price and volume tip
                                // come later from getEachCost. "1" bills by money and fills the
                                // limit tip and the amount due from this reply. Any other value
                                // leaves PayType and these labels as they were.
                                if (gasinfo.getMeasureType().equals("0")) {
                                    PayType = "0";
                                    jfa_tv_gasOrPayResult.setText("缴费气量");
                                    jfa_tv_gasOrPay.setText("气量单价");
                                    //当期最大可购买气量
                                    sum = gasinfo.getBalance();
                                    jfa_et_toPay.setHint("请输入您的缴费量");
                                    getEachCost(id);
                                } else if (gasinfo.getMeasureType().equals("1")) {
                                    PayType = "1";
                                    jfa_et_toPay.setHint("请输入您的缴费金额");
                                    jfa_tv_gasOrPayResult.setText("缴费金额");
                                    jfa_tv_gasOrPay.setText("应缴费用");
                                    jfa_tv_tip.setText("缴费限额" + gasinfo.getBalance() + "元");
                                    jfa_tv_needToPay.setText(df.format(gasinfo.getPayFee()) + "元");
                                }
                                jfa_tv_MeterNickName.setText(gasinfo.getNickName());
                                jfa_tv_userName.setText(gasinfo.getUserName());
                                jfa_tv_MeterLocation.setText(gasinfo.getMeterAddress());
                                jfa_tv_amountLeft.setText(df.format(gasinfo.getBalance()) + "元");
                            } else {
                                toshowError(jb.getString("result"));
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

    @Override
    public void initEvent() {
        jfa_iv_submit.setOnClickListener(this);
        show_pop.setOnClickListener(this);
    }

    /**
     * Fetches the unit price of a volume-billed meter and works out the largest whole volume that
     * the balance in sum can buy. It shows no loading dialog. A failure only shows a message and
     * leaves realPrice as it was.
     */
    public void getEachCost(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("FunID", 35 + "");
        map.put("Data", userBean.getUserid() + "|" + id);
        toQuery("https://www.gas-service.example/GPRSService/GPRSService", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                final String response = AESUtils.decode(s);
                LogTools.show("s=" + response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jb = new JSONObject(response);
                            if (jb.getInt("State") == 1) {
                                // The price is read twice: as a double, kept for the label and the
                                // submit check, and as a float for the tip.
                                realPrice = jb.getDouble("cost");
                                jfa_tv_needToPay.setText(df.format(realPrice) + "元/m³");
                                float cost = Float.parseFloat(jb.getString("cost"));
                                // The float quotient is cut toward zero: sum 100 at cost 3 gives
                                // 33.33, shown as 33 m³.
                                float max = sum / cost;
                                int maxShow = (int) max;
                                jfa_tv_tip.setText("当期最大可购买" + maxShow + "m³");

                            } else {
                                toshowError(jb.getString("result"));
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
