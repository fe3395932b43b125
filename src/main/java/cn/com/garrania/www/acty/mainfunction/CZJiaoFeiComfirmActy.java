/*
 * Confirms a gas payment in two server rounds with a Bluetooth step between them. The details
 * shown come from the launching Intent, and the meter number comes from the selected Bluetooth
 * device's name. Tapping submit posts FunID 41; a State of 1 yields a cmd string that a worker
 * thread sends after connect(). A String that later reaches handler as message 11015 is posted as
 * FunID 42. The loading dialog stays up from submit until a failure path closes it or the second
 * round answers.
 */
package cn.com.garrania.www.acty.mainfunction;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.garrania.www.R;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.app.MyApplication;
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

public class CZJiaoFeiComfirmActy extends BaseActivity {
    private TextView xcjfc_tv_userName, xcjfc_tv_meterNum, xcjfc_tv_nickName, xcjfc_tv_phone,
            xcjfc_tv_accountLeft, xcjfc_tv_pay;
    private ImageView xcjfc_iv_submit;
    /**
     * QBNo stays empty unless onCreate finds a Bluetooth device, and toQueryCheckQB treats empty
     * as no meter chosen; cmd holds the server's command so the worker thread can read it after
     * the UI callback has returned.
     */
    private String toPay = "", QBNo = "",cmd="";
    private LoadingDlg loadingDlg;//加载动画
    private UserBean userBean;
    private BluetoothSocket btSocket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.czjiao_fei_comfirm_acty);
        // The first two characters of the device name are dropped to form the meter number, e.g. a
        // name "AB12345678" gives "12345678"; with no device QBNo keeps its empty default.
        if (MyApplication.getInstance().btDevice != null) {
            QBNo = MyApplication.getInstance().btDevice.getName();
            QBNo = QBNo.substring(2, QBNo.length());
        }
        // userBean supplies the user id that both server rounds put at the front of their Data
        // field.
        userBean = new UserBean(userSPF);
        initAll();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.xcjfc_iv_submit:
                toQueryCheckQB();
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        initTitleBar(R.id.xcjfc_titleBar, "燃气管家");
        loadingDlg = new LoadingDlg(context, "请稍后...");
        titleBar.leftIV.setVisibility(View.VISIBLE);
        xcjfc_tv_userName = (TextView) findViewById(R.id.xcjfc_tv_userName);
        xcjfc_tv_meterNum = (TextView) findViewById(R.id.xcjfc_tv_meterNum);
        xcjfc_tv_nickName = (TextView) findViewById(R.id.xcjfc_tv_nickName);
        xcjfc_tv_phone = (TextView) findViewById(R.id.xcjfc_tv_phone);
        xcjfc_tv_accountLeft = (TextView) findViewById(R.id.xcjfc_tv_accountLeft);
        xcjfc_tv_pay = (TextView) findViewById(R.id.xcjfc_tv_pay);
        xcjfc_iv_submit = (ImageView) findViewById(R.id.xcjfc_iv_submit);
        // The submit image keeps a 600:80 ratio over the window width less 20, e.g. windowWidth
        // 1080 gives width 1060 and height (int)(1060/600f*80) = 141.
        width = windowWidth - 20;
        height=(int)(width/600f*80);
        xcjfc_iv_submit.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    @Override
    public void initData() {
        //处理蓝牙缴费结果
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Message 11015 must carry a String in obj, which is forwarded to the second
                // server round; 11016 and 11017 both end the flow with the same failure text and
                // close the loading dialog.
                switch (msg.what) {
                    case 11015:
                        Log.e("jw", "str=" + msg.obj);
                        String str = (String) msg.obj;
                        toQueryServer(str);
                        break;
                    case 11016:
                        toshowError("缴费失败,请重试!");
                        loadingDlg.dismiss();
                        break;
                    case 11017:
                        toshowError("缴费失败,请重试!");
                        loadingDlg.dismiss();
                        break;
                    default:
                        break;
                }
                // Returning false lets the Handler's own handleMessage run as well after this
                // callback.
                return false;
            }
        });
    }

    @Override
    public void initViewData() {
        // An exception from a missing meterType or an unparsable pay value is only printed; toPay
        // is assigned before either can throw, so submit still sends whatever value arrived.
        try {
            xcjfc_tv_userName.setText(getIntent().getStringExtra("userName"));
            xcjfc_tv_meterNum.setText(getIntent().getStringExtra("meterNum"));
            xcjfc_tv_nickName.setText(getIntent().getStringExtra("meterNickName"));
            xcjfc_tv_phone.setText(getIntent().getStringExtra("phone"));
            xcjfc_tv_accountLeft.setText(getIntent().getStringExtra("moneyLeft") + "元");
            toPay = getIntent().getStringExtra("pay");
            // A meterType of "0" shows the amount in cubic metres, and any other value shows it in
            // yuan.
            if (getIntent().getStringExtra("meterType").equals("0")) {
                xcjfc_tv_pay.setText(df.format(Double.valueOf(toPay)) + "m³");
            } else {
                xcjfc_tv_pay.setText(df.format(Double.valueOf(toPay)) + "元");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initEvent() {
        xcjfc_iv_submit.setOnClickListener(this);
    }

    //开始充值
    public void toQueryCheckQB() {
        // With no meter number, no request is made and the loading dialog is never shown.
        if (QBNo.equals("")) {
            toshowError("请进入蓝牙配对页面，选择需要连接的气表!");
        } else {
            loadingDlg.show();
            Map<String, String> map = new HashMap<String, String>();
            map.put("FunID", "41");
            // Data joins user id, meter number and amount with '|', e.g. 1001|12345678|50.
            map.put("Data", userBean.getUserid() + "|" + QBNo + "|" + toPay);
            toQuery("https://www.gasmeter-service.example/GPRSService/GPRSService", map, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    // The body is AES-decoded before parsing, and the JSON handling runs on the UI
                    // thread because it touches dialogs.
                    final String response = AESUtils.decode(s);
                    LogTools.show("s=" + response);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                //可以连接
                                JSONObject jb = new JSONObject(response);
                                // On State "1" the loading dialog is deliberately left showing
                                // because the flow continues over Bluetooth; connect() runs on a
                                // new thread so the UI thread does not wait on it.
                                if (jb.get("State").toString().equals("1")) {
                                    cmd=jb.get("cmd").toString();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            connect();
                                            // socketFlag is set only after connect() returns and
                                            // before the command is sent. toQueryServer and
                                            // onDestroy clear it again; a screen already gone
                                            // sends nothing.
                                            if (isDestroyed()) {
                                                return;
                                            }
                                            socketFlag = true;
                                            sendMessage(cmd);
                                        }
                                    }).start();
                                } else {
                                    if (loadingDlg != null && loadingDlg.isShowing()) {
                                        loadingDlg.dismiss();
                                    }
                                    // Any other State shows the server's own result text.
                                    toshowError(jb.get("result").toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (loadingDlg != null && loadingDlg.isShowing()) {
                                    loadingDlg.dismiss();
                                }
                                toshowError(getResources().getString(R.string.ask_fail));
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
                            if (loadingDlg != null && loadingDlg.isShowing()) {
                                loadingDlg.dismiss();
                            }
                            toshowError(getResources().getString(R.string.ask_fail));
                        }
                    });
                }
            });
        }
    }

    public void toQueryServer(String restr) {
        // A null or empty reply sends nothing and leaves the loading dialog showing.
        if (restr != null && !restr.equals("")) {
            socketFlag=false;
            Map<String, String> map = new HashMap<String, String>();
            map.put("FunID", "42");
            map.put("Data", userBean.getUserid() + "|" + QBNo + "|" + restr);
            LogTools.show("缴费结果发送服务端");
            toQuery("https://www.gasmeter-service.example/GPRSService/GPRSService", map, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    final String response = AESUtils.decode(s);
                    LogTools.show("s=" + response);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The dialog is closed before parsing, so every outcome of this
                                // second round ends with it dismissed.
                                if (loadingDlg != null && loadingDlg.isShowing()) {
                                    loadingDlg.dismiss();
                                }
                                JSONObject jb = new JSONObject(response);
                                if (jb.get("State").toString().equals("1")) {
                                    // Only the success dialog is marked with needCloseActy; a
                                    // failure State leaves this screen open so the user can submit
                                    // again.
                                    ErrorDialog errorDialog = toshowError("缴费成功！");
                                    errorDialog.needCloseActy();
                                } else {
                                    toshowError(jb.get("result").toString());

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (loadingDlg != null && loadingDlg.isShowing()) {
                                    loadingDlg.dismiss();
                                }
                                toshowError(getResources().getString(R.string.ask_fail));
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
                            if (loadingDlg != null && loadingDlg.isShowing()) {
                                loadingDlg.dismiss();
                            }
                            toshowError(getResources().getString(R.string.ask_fail));
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        socketFlag = false;
    }
}
