/*
 * Resets an account password using an SMS code that is generated and checked on the device.
 * Tapping the code label asks the service (FunID 4) about the entered number and continues only
 * when State is 1. judgeTime then throttles sends with a timestamp kept in userSPF. sendMsg
 * creates CAPTCHA and sends the text; on success a Timer ticks once a second, and handler counts
 * the label down from waitTime before re-enabling it. Submit checks phone, code, password length
 * and confirmation, then posts FunID 9 with phone and new password. CAPTCHA, recordPhoneNum,
 * waitTime, timer and handler are the state these steps share.
 */
package cn.com.garrania.www.acty.user;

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
import cn.com.garrania.www.util.AESUtils;
import cn.com.garrania.www.util.ContentData;
import cn.com.garrania.www.util.LogTools;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPsdAcy extends BaseActivity {
    private EditText
            fpa_et_phoneNum,//电话号码
            fpa_et_yzm,//验证码
            fpa_et_psd,//密码
            fpa_et_psdComfirm;//确认密码
    private TextView fpa_tv_qbid;//获取验证码
    private ImageView jfa_iv_submit;//提交按钮

    /**
     * Parameters for the SMS request. The map is reused across sends and its keys are overwritten
     * each time.
     */
    Map<String, String> yzmmap = new HashMap<>();
    /**
     * Seconds used both as the minimum gap between sends in judgeTime and as the countdown start;
     * handler decrements it and resets it to 20 at zero.
     */
    private int waitTime = 20;
    /**
     * Empty until sendMsg runs; submit compares the typed code against it.
     */
    private String CAPTCHA = "";//记录验证码
    private String YanZhenPhone = "";//记录验证手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpsd_acty);
        initAll();
    }

    @Override
    public void initView() {
        initTitleBar(R.id.fpa_titleBar, "燃气管家");
        titleBar.leftIV.setVisibility(View.VISIBLE);
        fpa_et_phoneNum = (EditText) findViewById(R.id.fpa_et_phoneNum);
        fpa_et_yzm = (EditText) findViewById(R.id.fpa_et_yzm);
        fpa_et_psd = (EditText) findViewById(R.id.fpa_et_psd);
        fpa_et_psdComfirm = (EditText) findViewById(R.id.fpa_et_psdComfirm);
        fpa_tv_qbid = (TextView) findViewById(R.id.fpa_tv_qbid);
        jfa_iv_submit = (ImageView) findViewById(R.id.jfa_iv_submit);
        jfa_iv_submit.setOnClickListener(this);

        // The button is 20 pixels narrower than the window and keeps a 600:80 ratio, e.g. width
        // 700 gives height (int) 93.33 = 93.
        width = windowWidth - 20;
        height = (int) (width / 600f * 80);
        jfa_iv_submit.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViewData() {

    }

    @Override
    public void initEvent() {
        fpa_tv_qbid.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fpa_tv_qbid://获取验证码
                // The number format is checked locally before any request is made.
                if (ContentData.isMobileNumber(fpa_et_phoneNum.getText().toString())) {
                    //判断这个手机号码是否注册过
                    Map<String, String> isExitMap = new HashMap<>();
                    isExitMap.put("FunID", "4");
                    isExitMap.put("Data", fpa_et_phoneNum.getText().toString());
                    toQuery("https://api.meterhub.example/GPRSService/GPRSService", isExitMap, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            // The reply is decoded with AESUtils and parsed on the UI thread.
                            final String response = AESUtils.decode(s);
                            LogTools.printLog("测试手机号正确性  返回的数据：" + response);
                            Gson gson = new Gson();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject jb;
                                    try {
                                        jb = new JSONObject(response);
                                        // Only State 1 reaches the throttle and send step;
                                        // otherwise the server's result text is shown. JSON errors
                                        // are only printed.
                                        if (jb.getInt("State") == 1) {
                                            //判断间隔时间是否符合规则
                                            judgeTime();
                                        } else {
                                            toshowError(jb.getString("result"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            toshowError(getResources().getString(R.string.no_yzm));
                            LogTools.show("");

                        }
                    });
                } else {
                    toshowError(getResources().getString(R.string.phone_fail2));
                    // A bad number clears the field and shows a hint instead.
                    fpa_et_phoneNum.setText("");
                    fpa_et_phoneNum.setHint("请输入正确的电话号码");
                }
                break;
            case R.id.jfa_iv_submit://提交
                if (ContentData.isMobileNumber(fpa_et_phoneNum.getText().toString())) {
                    // The typed code must equal CAPTCHA. Also, either no code was generated or the
                    // phone must match recordPhoneNum, the number that last got a code. If no code
                    // was generated, only an empty field passes, and the next check rejects that.
                    if (CAPTCHA.equals(fpa_et_yzm.getText().toString()) && (CAPTCHA.equals("") || recordPhoneNum.equals(fpa_et_phoneNum.getText().toString()))) {
                        if (!fpa_et_yzm.getText().toString().equals("")) {
                            // The password must be 6 to 15 characters: 5 fails, 6 and 15 pass, 16
                            // fails.
                            if (fpa_et_psd.getText().toString().length() > 5 && fpa_et_psd.getText().toString().length() < 16) {//密码位数符合规则
                                if (fpa_et_psdComfirm.getText().toString().equals(fpa_et_psd.getText().toString())) {
                                    //重置密码
                                    Map<String, String> editPsdMap = new HashMap<String, String>();
                                    editPsdMap.put("FunID", "9");
                                    // Data is phone and new password joined with "|".
                                    editPsdMap.put("Data", fpa_et_phoneNum.getText().toString() + "|" + fpa_et_psd.getText().toString());
                                    toQuery("https://api.meterhub.example/GPRSService/GPRSService", editPsdMap, new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String s) {
                                            final String response = AESUtils.decode(s);
                                            LogTools.printLog("测试手机号正确性  返回的数据：" + response);
                                            Gson gson = new Gson();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    JSONObject jb;
                                                    try {
                                                        jb = new JSONObject(response);
                                                        if (jb.getInt("State") == 1) {
                                                            // On success the dialog is marked with
                                                            // needCloseActy; any other state shows the server's
                                                            // result text.
                                                            ErrorDialog errorDialog = toshowError("密码修改成功");
                                                            errorDialog.needCloseActy();
                                                        } else {
                                                            toshowError(jb.getString("result"));
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            toshowError("修改失败，请稍后再试");
                                        }
                                    });
                                } else {
                                    toshowError(getResources().getString(R.string.repwd));
                                }
                            } else {
                                toshowError(getResources().getString(R.string.pwd_len));
                            }

                        } else {
                            toshowError("请输入验证码");
                        }
                    } else {
                        toshowError(getResources().getString(R.string.yzm_fail));
                        fpa_et_yzm.setText("");
                        fpa_et_yzm.setHint("请输入正确的验证码");
                    }
                } else {
                    toshowError(getResources().getString(R.string.phone_fail2));
                    fpa_et_phoneNum.setText("");
                    fpa_et_phoneNum.setHint("请输入正确的电话号码");
                }
                break;
            default:
                break;
        }
    }

    private void judgeTime() {
        // The last send time is kept as formatted text at second precision under lastSendTime.
        // Parsing uses the same pattern, so the pattern must match what was stored.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
        Date curDate = new Date(System.currentTimeMillis());
        String curTime = dateFormat.format(curDate);
        String getLastSendTime = userSPF.getString("lastSendTime", "");
        // With no stored time, the current time is saved first and the code is sent without a gap
        // check.
        if (getLastSendTime.equals("")) {
            userSPF.edit().putString("lastSendTime", curTime).commit();
            //发短信操作
            Log.i("hq", "保存现在的时间");
            yzmmap.put("account", getResources().getString(R.string.yzm_account));
            yzmmap.put("password", getResources().getString(R.string.yzm_pwd));
            yzmmap.put("mobile", fpa_et_phoneNum.getText().toString());
            sendMsg(yzmmap);
        } else {
            //计算时间差
            try {
                Date lastDate = dateFormat.parse(getLastSendTime);
                // Whole-second gap between the stored time and now. If the last send was at
                // 10:00:00, then 10:00:25 gives 25 > 20 and sends, while 10:00:15 gives 15 and is
                // refused.
                long betweenTime = curDate.getTime() / 1000 - (lastDate.getTime() / 1000);
                Log.e("hq", "betweenTime:" + betweenTime + ",waitTime=" + waitTime);
                if (betweenTime > waitTime) {
                    yzmmap.put("account", getResources().getString(R.string.yzm_account));
                    yzmmap.put("password", getResources().getString(R.string.yzm_pwd));
                    yzmmap.put("mobile", fpa_et_phoneNum.getText().toString());
                    sendMsg(yzmmap);
                    // The timestamp is stored whether or not the SMS request later succeeds.
                    userSPF.edit().putString("lastSendTime", curTime).commit();
                } else {
                    Toast.makeText(context, "您发送验证码过于频繁，请稍后重试", Toast.LENGTH_LONG).show();
                }
            } catch (ParseException e) {
                Toast.makeText(context, "操作异常，请稍后重试", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * A new Timer is created per sendMsg; it is cancelled when the countdown reaches zero and in
     * onDestroy.
     */
    private Timer timer;
    /**
     * Filled only after a successful send; submit requires the entered phone to equal it.
     */
    private String recordPhoneNum = "";
    private boolean isSend = false;

    //发短信
    public void sendMsg(Map<String, String> yzmmap) {
        Log.i("hq", "发短信");
        //生成一个随机数当做验证码
        CAPTCHA = ContentData.getRandomPwd();
        isSend = true;
        timer = new Timer();
        // The template's "【】" is replaced with the code inside the brackets.
        yzmmap.put("content", getResources().getString(R.string.yzm_content).replace("【】", "【" + CAPTCHA + "】"));
        SendYZM("http://106.ihuyi.cn/webservice/sms.php?method=Submit", yzmmap, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                String code = s.toString();
                LogTools.show(code);
                code.contains("<code>2</code>");
                LogTools.show("测试期间--生成验证码");
                LogTools.show("测试期间--保存手机号，正式发布需要删除");
                // Success is detected by the "<msg>提交成功</msg>" substring. Without it there is no
                // countdown and recordPhoneNum is unchanged.
                if (code.contains("<msg>提交成功</msg>")) {//提交成功
                    recordPhoneNum = fpa_et_phoneNum.getText().toString();
                    toastMy.toshow("验证码发送成功！");
                    LogTools.show("测试期间--验证码(success)");

                    //验证码有效期开始计时
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = 1;
                            message.arg1 = waitTime;
                            handler.sendMessage(message);
                        }
                    }, 0, 1000);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                toshowError(getResources().getString(R.string.no_yzm));
            }
        });

        // Replaces the placeholder handler. Each tick above zero decrements waitTime, shows the
        // remaining seconds and makes the label unclickable. The first tick after reaching zero
        // cancels the timer, restores 20 and re-enables the label. From 20 that takes 21 ticks,
        // about 20 seconds.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    if (waitTime > 0) {
                        waitTime--;
                        String yanzhenmsg = ContentData.leftTime(waitTime) + "<font color='white'>秒后重试</font>";
                        fpa_tv_qbid.setText(Html.fromHtml(yanzhenmsg));
                        fpa_tv_qbid.setClickable(false);
                    } else if (waitTime == 0) {
                        timer.cancel();
                        waitTime = 20;
                        isSend = false;
                        fpa_tv_qbid.setText("获取验证码");
                        fpa_tv_qbid.setClickable(true);
                    }
                }
            }
        };
    }

    /**
     * Placeholder until sendMsg builds the countdown handler.
     */
    private Handler handler = new Handler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is null if no code was ever sent. Cancelling stops ticks from posting after the
        // activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

}
