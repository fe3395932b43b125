/*
 * Shows the payment chosen on the previous screen so the user can confirm it, and on submit sends
 * it to the service. Every displayed text comes from Intent extras that JiaoFeiActy fills.
 * RealPay, the bare typed number, is kept apart because it is what the request carries. The
 * outcome appears in a message dialog, and on success that dialog's needCloseActy is called.
 */
package cn.com.garrania.www.acty.mainfunction;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.garrania.www.R;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.dialog.ErrorDialog;
import cn.com.garrania.www.dialog.LoadingDlg;
import cn.com.garrania.www.entity.UserBean;
import cn.com.garrania.www.util.AESUtils;
import cn.com.garrania.www.util.LogTools;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JiaofeiComfirmActy extends BaseActivity {
    private TextView jca_tv_MeterNickName;
    private TextView jca_tv_userName;
    private TextView jca_tv_showInfo;
    private TextView jca_tv_MeterLocate;
    private TextView jca_tv_toPay;
    private TextView jca_tv_accountLeft;
    private TextView jca_tv_MeterNum;
    private TextView jca_tv_tip;
    private ImageView jca_iv_submit;
    private PopupWindow popupwindow;

    private TextView jca_et_toPay;
    private TextView qbid;
    private LinearLayout show_pop;
    private ImageView btn;
    private UserBean userBean;
    /**
     * The bare number typed on the previous screen, without the unit that the Pay extra carries.
     * It is read in onCreate and sent as the last part of the payment request.
     */
    private String realPay = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jiaofei_comfirm_acty);
        userBean = new UserBean(userSPF);
        realPay=getIntent().getStringExtra("RealPay");
        initAll();
    }

    @Override
    public void initData() {
        // Prefixing "" turns each extra into text, so a missing extra shows as "null". The tip is
        // set as it arrived.
        jca_tv_userName.setText("" + getIntent().getStringExtra("PuserName"));
        jca_tv_MeterNickName.setText("" + getIntent().getStringExtra("PMeterNickName"));
        jca_tv_MeterNum.setText("" + getIntent().getStringExtra("PMeterNum"));
        jca_tv_MeterLocate.setText("" + getIntent().getStringExtra("PMeterLocate"));
        jca_tv_accountLeft.setText("" + getIntent().getStringExtra("PamountLeft"));
        jca_tv_toPay.setText("" + getIntent().getStringExtra("Pay"));
        jca_tv_tip.setText(getIntent().getStringExtra("PTip"));
    }

    @Override
    public void initViewData() {

    }

    @Override
    public void initEvent() {
        jca_iv_submit.setOnClickListener(this);
    }

    @Override
    public void initView() {
        initTitleBar(R.id.jca_titleBar, "燃气管家");
        titleBar.leftIV.setVisibility(View.VISIBLE);
        jca_tv_MeterNickName = (TextView) findViewById(R.id.jca_tv_MeterNickName);
        jca_tv_userName = (TextView) findViewById(R.id.jca_tv_userName);
        jca_tv_showInfo = (TextView) findViewById(R.id.jca_tv_showInfo);
        jca_tv_MeterLocate = (TextView) findViewById(R.id.jca_tv_MeterLocate);
        jca_tv_toPay = (TextView) findViewById(R.id.jca_et_toPay);
        jca_tv_accountLeft = (TextView) findViewById(R.id.jca_tv_accountLeft);
        jca_tv_MeterNum = (TextView) findViewById(R.id.jca_tv_MeterNum);
        jca_tv_tip = (TextView) findViewById(R.id.jca_tv_tip);
        jca_iv_submit = (ImageView) findViewById(R.id.jca_iv_submit);

        // Same sizing as on the payment screen: a 600:80 ratio at the screen width less 20.
        width = windowWidth - 20;
        height = (int) (width / 600f * 80);
        jca_iv_submit.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        // PayType "0" labels the amount as a gas volume and "1" labels it as money. The request
        // itself does not send PayType.
        String PayType = getIntent().getStringExtra("PayType");
        if (PayType.equals("0")) {
            jca_tv_showInfo.setText("缴费气量");
        } else if (PayType.equals("1")) {
            jca_tv_showInfo.setText("缴费金额");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.jca_iv_submit:
                // Each tap makes its own loading dialog, which is closed once a reply or an error
                // arrives.
                final LoadingDlg loadingDlg = new LoadingDlg(context, "缴费记录查询中...");
                loadingDlg.show();
                Map<String, String> map = new HashMap<>();
                map.put("FunID", 12 + "");
                // The payload joins the user id, the meter number as shown, and the bare amount,
                // for example "15|880012|40". No unit goes with the amount.
                map.put("Data", userBean.getUserid()+"|"+jca_tv_MeterNum.getText().toString() + "|" + realPay);
                toQuery("https://www.gas-service.example/GPRSService/GPRSService", map, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        final String response = AESUtils.decode(s);
                        LogTools.show("s=" + response);
                        Log.e("jw","s="+s);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jb = new JSONObject(response);
                                    // State is compared as text, so both a numeric 1 and the
                                    // string "1" count as success. Any other value shows the
                                    // reply's result text.
                                    if (jb.get("State").toString().equals("1")) {
                                        ErrorDialog errorDialog=toshowError("缴费成功");
                                        errorDialog.needCloseActy();
                                    } else {
                                        toshowError(jb.get("result").toString());
                                    }
                                    if (loadingDlg != null && loadingDlg.isShowing()) {
                                        loadingDlg.dismiss();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    toshowError("缴费失败，请重新!");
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
                        toshowError("缴费失败，请重新!");
                        if (loadingDlg != null && loadingDlg.isShowing()) {
                            loadingDlg.dismiss();
                        }
                    }
                });
                break;
        }
    }
}
