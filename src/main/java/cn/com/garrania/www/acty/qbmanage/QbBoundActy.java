/*
 * Lets the account user stored in userSPF bind a gas meter in three clicks handled by onClick.
 * Submitting a 14-character meter number fetches the owner record (FunID 37) into mobile,
 * mobileQbNo and qbtype and fills the name and address views. Requesting a code generates a random
 * code into CAPTCHA, sends it to that mobile number and starts a one-second countdown. Confirming
 * checks the typed code and meter number against those stored values before posting the binding
 * (FunID 30). The empty-string checks on the shared fields enforce the order submit, get code,
 * confirm, and the send throttle persists through the lastSendTime entry in userSPF.
 */
package cn.com.garrania.www.acty.qbmanage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.garrania.www.R;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.dialog.ErrorDialog;
import cn.com.garrania.www.dialog.LoadingDlg;
import cn.com.garrania.www.entity.PersonBean;
import cn.com.garrania.www.entity.UserBean;
import cn.com.garrania.www.util.AESUtils;
import cn.com.garrania.www.util.ContentData;
import cn.com.garrania.www.util.LogTools;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class QbBoundActy extends BaseActivity {

    private EditText rqid;
    private ImageView confirm;
    private TextView name, qb_address, tj_qbid, get_yzm;
    private EditText yzm;
    private UserBean userBean;
    /**
     * Countdown length in seconds and also the minimum gap between sends in judgeTime; the handler
     * decrements it once per timer tick and resets it to 20 when it reaches 0.
     */
    private int waitTime = 20;
    /**
     * Meter number the current code belongs to, copied from mobileQbNo when a code is requested;
     * confirm rejects any meter number that differs from it.
     */
    private String qbYzmNo = "";
    /**
     * Code generated locally by sendMsg and compared with the typed input on confirm; empty means
     * no code has been requested yet.
     */
    private String CAPTCHA = "";
    private boolean isSend = false;
    private Timer timer;
    /**
     * Replaced in sendMsg by the countdown handler. sendMsg runs before judgeTime schedules the
     * timer, so the first tick already reaches that handler.
     */
    private Handler handler = new Handler();
    /**
     * Owner's phone number from the FunID 37 reply; it stays empty until a submit succeeds, and
     * both getting a code and confirming are blocked while it is empty.
     */
    private String mobile = "";
    private String qbtype = "";
    private String mobileQbNo = "";//mobile 所属的气表号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qb_bound_acty);
        userBean = new UserBean(userSPF);
        initAll();
    }

    @Override
    public void initView() {
        initTitleBar(R.id.qbbd_title, "燃气管家", "", "");
        titleBar.setLeftBackground(R.mipmap.fanhui);
        rqid = (EditText) findViewById(R.id.rqid);
        yzm = (EditText) findViewById(R.id.yzm);
        name = (TextView) findViewById(R.id.name);
        qb_address = (TextView) findViewById(R.id.qb_address);
        tj_qbid = (TextView) findViewById(R.id.tj_qbid);
        get_yzm = (TextView) findViewById(R.id.get_yzm);
        confirm = (ImageView) findViewById(R.id.confirm);

        // The confirm image spans the window width minus 30 px at a 600:80 ratio, e.g. windowWidth
        // 1080 gives 1050 by (int)(1050 / 600.0 * 80) = 140.
        int width = windowWidth - 30;
        int height = (int) (width / 600.0f * 80);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        confirm.setLayoutParams(lp);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViewData() {

    }

    @Override
    public void initEvent() {
        tj_qbid.setOnClickListener(this);
        get_yzm.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The checks run in order, so only the first failing step's message appears. The last
            // check catches a meter number edited after the code was requested, e.g. code
            // requested for meter A, then rqid changed to B.
            case R.id.confirm:
                if (rqid.getText().toString().equals("")) {
                    toshowError("请输入燃气表号");
                } else if (mobile.equals("")) {
                    toshowError("请先提交燃气表号");
                } else if (CAPTCHA.equals("")) {
                    toshowError("请先获取验证码");
                } else if (yzm.getText().toString().equals("")) {
                    toshowError("验证码不能为空");
                } else if (!CAPTCHA.equals(yzm.getText().toString())) {
                    toshowError(getResources().getString(R.string.yzm_fail));
                } else if (!rqid.getText().toString().equals(qbYzmNo)) {
                    toshowError("与所验证的气表号不符，请重新获取验证码!");
                } else
                    BoundQuery();
                break;
            case R.id.tj_qbid:
                if (rqid.getText().toString().equals("")) {
                    toshowError("请输入燃气表号");
                } else if (rqid.getText().toString().length() != 14) {
                    toshowError("请输入14位燃气表号");
                } else
                    getGasInfo();
                break;
            case R.id.get_yzm:
                if (mobile.equals(""))
                    toshowError("请先提交燃气表号");
                else {
                    // qbYzmNo is set before judgeTime decides whether to send, so it changes even
                    // when the request is refused as too frequent.
                    qbYzmNo = mobileQbNo;
                    judgeTime(mobile);
                }
                break;
        }
    }

    /**
     * 对时间的处理
     *
     * @param mobile 手机号
     */
    private void judgeTime(String mobile) {
        Log.e("jw", mobile + "=mobile");
        // The last send time is stored as text in this pattern and parsed back with the same
        // object, so both directions must keep one pattern; whole seconds are the finest unit
        // kept.
        DateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
        Date time = new Date();
        //将时间做一个存储记录
        String now2 = df.format(time);

        // With no stored time the code is sent at once. Otherwise it is sent only when more than
        // waitTime seconds have passed, e.g. last send 10:00:00 and now 10:00:21 gives betweenTime
        // 21 > 20.
        String getLastSendTime = userSPF.getString("lastSendTime", "");
        if (getLastSendTime.equals("")) {
            userSPF.edit().putString("lastSendTime", now2).commit();
            Map<String, String> yzmmap = new HashMap<String, String>();
            yzmmap.put("account", getResources().getString(R.string.yzm_account));
            yzmmap.put("password", getResources().getString(R.string.yzm_pwd));
            yzmmap.put("mobile", mobile);
            sendMsg(yzmmap);
            timer = new Timer();
            // The task fires immediately and then every 1000 ms; it only posts message 1 with
            // waitTime, and the countdown itself runs in the handler.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = waitTime;
                    handler.sendMessage(message);
                }
            }, 0, 1000);
        } else {
            try {
                Date lastSendTime2 = df.parse(getLastSendTime);
                // Both times are truncated to whole seconds before subtracting.
                long betweenTime = time.getTime() / 1000 - lastSendTime2.getTime() / 1000;
                LogTools.show("betweenTime:" + betweenTime);
                if (betweenTime > waitTime) {
                    Map<String, String> yzmmap = new HashMap<String, String>();
                    yzmmap.put("account", getResources().getString(R.string.yzm_account));
                    yzmmap.put("password", getResources().getString(R.string.yzm_pwd));
                    yzmmap.put("mobile", mobile);
                    sendMsg(yzmmap);
                    userSPF.edit().putString("lastSendTime", now2).commit();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = 1;
                            message.arg1 = waitTime;
                            handler.sendMessage(message);
                        }
                    }, 0, 1000);

                } else {
                    Toast.makeText(context, "您发送验证码过于频繁，请稍后重试", Toast.LENGTH_LONG).show();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    //发送短信
    public void sendMsg(Map<String, String> yzmmap) {
        Log.i("hq", "发短信");
        // The code is created and stored before the request goes out, so confirm compares against
        // it whatever the send result turns out to be.
        CAPTCHA = ContentData.getRandomPwd();
        isSend = true;
        // Every "【】" in the yzm_content template is replaced by the code wrapped in the same
        // brackets.
        yzmmap.put("content", getResources().getString(R.string.yzm_content).replace("【】",
                "【" + CAPTCHA + "】"));
        SendYZM("http://106.ihuyi.cn/webservice/sms.php?method=Submit", yzmmap,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        String code = s.toString();
                        LogTools.show(code);
                        if (code.contains("<code>2</code>")) {
                        } else {
                        }
                        LogTools.show("测试期间--生成验证码：");
                        // The phone number and code are written to userSPF for every reply, before
                        // the reply text is inspected.
                        userSPF.edit().putString("lastSendRecordPhoneNum", mobile).commit();
                        userSPF.edit().putString("lastSendRecordYZM", CAPTCHA).commit();
                        LogTools.show("测试期间--保存手机号，正式发布需要删除：");

                        // The reply is treated as text, and the success toast appears only when it
                        // contains this msg element.
                        if (code.contains("<msg>提交成功</msg>")) {
                            userSPF.edit().putString("lastSendRecordPhoneNum", mobile).commit();
                            toastMy.toshow("验证码发送成功！");

                            LogTools.show("测试期间--验证码(success)：");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed send only shows the no_yzm message; CAPTCHA keeps the code generated
                // above.
                toshowError(getResources().getString(R.string.no_yzm));
            }
        });

        // On each message 1 while waitTime > 0 it decrements, shows the remaining time and
        // disables the button; at 0 it cancels the timer, re-enables the button and resets
        // waitTime to 20. Starting from 20, the twentieth tick shows 0 and the twenty-first
        // restores the button, about 21 seconds in all.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        if (waitTime > 0) {
                            waitTime--;
                            String leftTime = ContentData.leftTime(waitTime);
                            String yanzhenmsg = leftTime + "<font color='white'>秒后重试</font>";
                            get_yzm.setText(Html.fromHtml(yanzhenmsg));
                            get_yzm.setClickable(false);
                        } else if (waitTime == 0) {
                            timer.cancel();
                            isSend = false;
                            get_yzm.setText("获取验证码");
                            get_yzm.setClickable(true);
                            waitTime = 20;
                        }
                        break;
                }
            }
        };
    }

    //将燃气表号提交给后台
    public void getGasInfo() {

        final LoadingDlg loadingDlg = new LoadingDlg(context, "气表号提交中...");
        loadingDlg.show();

        final Map<String, String> map = new HashMap<String, String>();
        // FunID 37 carries the raw meter number as Data.
        map.put("FunID", "37");
        map.put("Data", rqid.getText().toString() + "");

        toQuery("https://www.meter-service.example/GPRSService/GPRSService", map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The reply is decoded by AESUtils before parsing, and all view and dialog
                        // work is moved onto the UI thread.
                        final String response = AESUtils.decode(s);
                        Log.e("jw", "s=" + response);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jb = new JSONObject(response);
                                    // State 1 carries the owner record in result, converted to
                                    // PersonBean through jsonParser and gson; any other State puts
                                    // a message text in result, which is shown as is.
                                    if (jb.getInt("State") == 1) {
                                        JsonObject jbt = (JsonObject) jsonParser.parse(jb.getJSONObject("result").toString());
                                        PersonBean personBean = gson.fromJson(jbt, PersonBean.class);

                                        mobile = personBean.getMobile();
                                        // Read back from the request map, so mobileQbNo is the
                                        // number actually queried even if rqid has been edited
                                        // since.
                                        mobileQbNo = map.get("Data");
                                        qbtype = personBean.getMeasureType();
                                        changeUI(personBean);

                                        if (loadingDlg != null && loadingDlg.isShowing()) {
                                            loadingDlg.dismiss();
                                        }

                                    } else {
                                        toshowError(jb.getString("result"));
                                        if (loadingDlg != null && loadingDlg.isShowing()) {
                                            loadingDlg.dismiss();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    toshowError("网络连接较慢，请稍后再试");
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
                        toshowError("网络连接较慢，请稍后再试");
                        if (loadingDlg != null && loadingDlg.isShowing()) {
                            loadingDlg.dismiss();
                        }
                    }
                });
            }
        });
    }

    private void changeUI(PersonBean personBean) {
        // Concatenating with "" shows "null" for a missing value instead of throwing; the address
        // shown here is later sent in the binding data.
        name.setText("" + personBean.getUserName());
        qb_address.setText("" + personBean.getAddress());
    }

    //绑定气表
    private void BoundQuery() {
        final LoadingDlg loadingDlg = new LoadingDlg(context, "绑定气表中...");
        loadingDlg.show();

        Map<String, String> map = new HashMap<String, String>();
        map.put("FunID", "30");
        // Data is pipe-joined userid|meter|address|type, e.g. "u1|12345678901234|Road 1|2"; the
        // address is the view text set by changeUI and qbtype comes from the last FunID 37 reply.
        String data = userBean.getUserid() + "|" + rqid.getText().toString() + "|"
                + qb_address.getText().toString() + "|" + qbtype;

        map.put("Data", data);
        toQuery("https://www.meter-service.example/GPRSService/GPRSService", map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        final String response = AESUtils.decode(s);
                        Log.e("jw", "s=" + response);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The dialog is dismissed before parsing, so every reply path
                                    // closes it.
                                    if (loadingDlg != null && loadingDlg.isShowing()) {
                                        loadingDlg.dismiss();
                                    }
                                    JSONObject jb = new JSONObject(response);
                                    if (jb.getInt("State") == 1) {
                                        // The success message dialog is flagged with
                                        // needCloseActy; any other State shows the server's result
                                        // text instead.
                                        ErrorDialog dialog = toshowError("绑定燃气表成功");
                                        dialog.needCloseActy();
                                    } else {
                                        toshowError(jb.getString("result"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    toshowError("网络连接较慢，请稍后再试");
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
                        toshowError("网络连接较慢，请稍后再试");
                        if (loadingDlg != null && loadingDlg.isShowing()) {
                            loadingDlg.dismiss();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer exists only after a code has been sent, so it may be null; cancelling stops
        // ticks posting to the handler once the screen is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

}
