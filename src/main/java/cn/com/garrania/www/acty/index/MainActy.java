/*
 * Main screen of the gas account app. It shows a three-tab bottom bar that drives a ViewFlipper, a
 * panel that changes with login state, and a grid of feature buttons that open other activities.
 * When a user id is stored, initData picks the user's default meter and asks the server for its
 * summary: balance, prepaid amount, remaining amount, usage, ladder tier and meter state. It also
 * loads the user's avatar, from the local cache or by download. The activity is the click listener
 * for every view, and it reloads the data on each resume after the first one.
 */
package cn.com.garrania.www.acty.index;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.com.garrania.www.R;
import cn.com.garrania.www.acty.information.ZiXunActy;
import cn.com.garrania.www.acty.mainfunction.BlueToothConnectActy;
import cn.com.garrania.www.acty.mainfunction.SetDefaultMeterActy;
import cn.com.garrania.www.acty.mainfunction.XianChangOperateActy;
import cn.com.garrania.www.acty.mainfunction.YewuActy;
import cn.com.garrania.www.acty.mainfunction.yujing.YuJingActy;
import cn.com.garrania.www.acty.qbmanage.QBManageActy;
import cn.com.garrania.www.acty.query.QueryActy;
import cn.com.garrania.www.acty.user.userinfo.UserInfoActy;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.app.MyApplication;
import cn.com.garrania.www.entity.GasInfoBean;
import cn.com.garrania.www.entity.ItemGas;
import cn.com.garrania.www.entity.UserBean;
import cn.com.garrania.www.myVolleyUtils.VolleyCom;
import cn.com.garrania.www.util.AESUtils;
import cn.com.garrania.www.util.BitmapMyFactory;
import cn.com.garrania.www.util.ContentData;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 主界面
 */
public class MainActy extends BaseActivity {
    /**
     * Index of the selected bottom tab (0, 1 or 2). initBtn compares it with the requested tab to
     * decide the animation direction and how many flips to make, then overwrites it.
     */
    private int curIndex = 0;
    private LinearLayout shouye;
    private LinearLayout userCenter;
    private LinearLayout settings;
    private ImageView shouye_pic;
    private ImageView userCenter_pic;
    private ImageView settings_pic;

    private ImageView btn_chaxun, btn_yewu, btn_zixun, btn_caozuo, btn_jibenxinxi, btn_jifenduihuan, btn_biaoguanli, btn_moren, btn_lanya, btn_baojing;

    private ImageView shouye_pic_on;
    private ImageView userCenter_pic_on;
    private ImageView settings_pic_on;

    private ViewFlipper myviewflipper;//ViewFlipper页面切换
    private TextView jifen, user_name;
    private ImageView user_pic;

    private TextView czzh;//充值账号
    private TextView zhye;//账户余额
    private TextView yjje;//预交金额
    private TextView year;//年
    private TextView month;//月日
    private TextView bnye;//剩余量
    private TextView jfe;//本月购气
    private TextView yql;//本月累积用气（立方米）
    private TextView tyql;//累积用气（立方米）
    private TextView jt;//当前阶梯（阶）
    private TextView dqzt;//计量状态

    private LinearLayout login;//未登录
    private LinearLayout logined;//已登录

    private TextView tologin;

    private LinearLayout m_top_layout;
    private LinearLayout m_mid_layout;
    private LinearLayout m_btm_layout;

    private LinearLayout circle1, circle2, circle3, circle4, circle5, circle6;

    /**
     * Meter summary filled only by a successful query response. It stays null until then and is
     * passed as is to the query screen.
     */
    private GasInfoBean gasinfo;

    /**
     * Time in milliseconds of the last back press that showed the exit hint. A second press within
     * 2000 ms of it exits the app.
     */
    private long exitTime = 0;//记录时间是否超过两秒

    private ImageView logout;//退出按钮

    /**
     * Rebuilt from the userSPF preferences in initData and set to null on logout. Each feature
     * button checks it before opening a screen.
     */
    private UserBean userBean;//用户信息

    /**
     * Makes the first onResume skip initData. Later resumes, such as returning from login or from
     * another screen, reload the account and meter data.
     */
    private boolean isfirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_acty);
        //个推引擎初始化
        PushManager.getInstance().initialize(this.getApplicationContext());
        Log.e("jw", "clientID=" + PushManager.getInstance().getClientid(this.getApplicationContext()));
        // Hands off to the base class setup, which works with the initView, initData, initViewData
        // and initEvent overrides below.
        initAll();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back key-down events are handled here; other keys go to the default handling at the
        // end.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at time t shows the hint and records t. A press at t+1500 closes
            // the activity and the app. A press at t+2500 shows the hint again and starts a new
            // window.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                myCloseActivity();
                MyApplication.getInstance().exit();
            }
            // Returning true consumes the back press, so the default finish never runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initView() {
        initTitleBar(R.id.mian_title, "燃气管家", "", "");
        titleBar.leftIV.setVisibility(View.GONE);

        shouye = (LinearLayout) findViewById(R.id.shouye);
        userCenter = (LinearLayout) findViewById(R.id.userCenter);
        settings = (LinearLayout) findViewById(R.id.settings);
        shouye_pic = (ImageView) findViewById(R.id.shouye_pic);
        userCenter_pic = (ImageView) findViewById(R.id.userCenter_pic);
        settings_pic = (ImageView) findViewById(R.id.settings_pic);
        btn_chaxun = (ImageView) findViewById(R.id.btn_chaxun);
        btn_yewu = (ImageView) findViewById(R.id.btn_yewu);
        btn_zixun = (ImageView) findViewById(R.id.btn_zixun);
        btn_caozuo = (ImageView) findViewById(R.id.btn_caozuo);
        btn_jibenxinxi = (ImageView) findViewById(R.id.btn_jibenxinxi);
        btn_jifenduihuan = (ImageView) findViewById(R.id.btn_jifenduihuan);
        btn_biaoguanli = (ImageView) findViewById(R.id.btn_biaoguanli);
        btn_moren = (ImageView) findViewById(R.id.btn_moren);
        btn_lanya = (ImageView) findViewById(R.id.btn_lanya);
        btn_baojing = (ImageView) findViewById(R.id.btn_baojing);

        shouye_pic_on = (ImageView) findViewById(R.id.shouye_pic_on);
        userCenter_pic_on = (ImageView) findViewById(R.id.userCenter_pic_on);
        settings_pic_on = (ImageView) findViewById(R.id.settings_pic_on);

        myviewflipper = (ViewFlipper) findViewById(R.id.myviewflipper);
        jifen = (TextView) findViewById(R.id.jifen);
        user_name = (TextView) findViewById(R.id.user_name);
        user_pic = (ImageView) findViewById(R.id.user_pic);

        czzh = (TextView) findViewById(R.id.czzh);
        zhye = (TextView) findViewById(R.id.zhye);
        yjje = (TextView) findViewById(R.id.yjje);
        year = (TextView) findViewById(R.id.year);
        month = (TextView) findViewById(R.id.month);
        bnye = (TextView) findViewById(R.id.bnye);
        jfe = (TextView) findViewById(R.id.jfe);
        yql = (TextView) findViewById(R.id.yql);
        tyql = (TextView) findViewById(R.id.tyql);
        jt = (TextView) findViewById(R.id.jt);
        dqzt = (TextView) findViewById(R.id.dqzt);

        login = (LinearLayout) findViewById(R.id.login);
        logined = (LinearLayout) findViewById(R.id.logined);
        tologin = (TextView) findViewById(R.id.tologin);

        m_top_layout = (LinearLayout) findViewById(R.id.m_top_layout);
        m_mid_layout = (LinearLayout) findViewById(R.id.m_mid_layout);
        m_btm_layout = (LinearLayout) findViewById(R.id.m_btm_layout);

        logout = (ImageView) findViewById(R.id.logout);

        // width, height, windowWidth, scaleWidth and scaleHeight come from the base class. The
        // logout image takes the window width minus 30 px and keeps a 600:80 shape. For example, a
        // 1080 px window gives a width of 1050 and a height of (int)(1050 / 600.0 * 80) = 140.
        width = windowWidth - 30;
        height = (int) (width / 600.0f * 80);
        logout.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        // The top and middle cards use design-unit heights (400 and 180) scaled by scaleHeight.
        // All margins, vertical ones included, are scaled by scaleWidth.
        LinearLayout.LayoutParams top = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (400 * scaleHeight));
        top.leftMargin = (int) (20 * scaleWidth);
        top.rightMargin = (int) (20 * scaleWidth);
        top.topMargin = (int) (20 * scaleWidth);
        top.bottomMargin = (int) (20 * scaleWidth);
        m_top_layout.setLayoutParams(top);

        LinearLayout.LayoutParams mid = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (180 * scaleHeight));
        mid.leftMargin = (int) (20 * scaleWidth);
        mid.rightMargin = (int) (20 * scaleWidth);
        mid.bottomMargin = (int) (20 * scaleWidth);
        m_mid_layout.setLayoutParams(mid);

        circle1 = (LinearLayout) findViewById(R.id.circle1);
        circle2 = (LinearLayout) findViewById(R.id.circle2);
        circle3 = (LinearLayout) findViewById(R.id.circle3);
        circle4 = (LinearLayout) findViewById(R.id.circle4);
        circle5 = (LinearLayout) findViewById(R.id.circle5);
        circle6 = (LinearLayout) findViewById(R.id.circle6);

        // Both sides of each circle are scaled by scaleWidth, so the six circles stay square on
        // any screen.
        circle1.setLayoutParams(new LinearLayout.LayoutParams((int) (145 * scaleWidth), (int) (145 * scaleWidth)));
        circle2.setLayoutParams(new LinearLayout.LayoutParams((int) (145 * scaleWidth), (int) (145 * scaleWidth)));
        circle3.setLayoutParams(new LinearLayout.LayoutParams((int) (145 * scaleWidth), (int) (145 * scaleWidth)));
        circle4.setLayoutParams(new LinearLayout.LayoutParams((int) (145 * scaleWidth), (int) (145 * scaleWidth)));
        circle5.setLayoutParams(new LinearLayout.LayoutParams((int) (145 * scaleWidth), (int) (145 * scaleWidth)));
        circle6.setLayoutParams(new LinearLayout.LayoutParams((int) (145 * scaleWidth), (int) (145 * scaleWidth)));


    }

    @Override
    public void initData() {
        // An empty stored user id means the logged-out state. In that state the login prompt shows
        // and no query is sent.
        userBean = new UserBean(userSPF);
        if (userBean == null || userBean.getUserid().equals("")) {
            login.setVisibility(View.VISIBLE);
            logined.setVisibility(View.GONE);
            logout.setVisibility(View.GONE);
        } else {
            login.setVisibility(View.GONE);
            logined.setVisibility(View.VISIBLE);
            logout.setVisibility(View.VISIBLE);
            jifen.setText(userBean.getTotalscore());
            user_name.setText(userBean.getUsername());
            czzh.setText(userBean.getAccountnumber());
            ItemGas itemGas = null;
            // Walks the whole meter list with no break, so if several meters are flagged "1" the
            // last one wins.
            for (ItemGas item : userBean.getMeters()) {
                if (item.getIsDefault().equals("1")) {
                    itemGas = item;
                }
            }
            // With no default meter, only an error is shown. No request is sent, and the figures
            // keep whatever they showed before.
            if (itemGas == null) {
                toshowError("暂无默认气表");
            } else {
                //查询信息
                Map<String, String> map = new HashMap<>();
                map.put("FunID", "2");
                // The request data joins the user id and meter number with a pipe. For example,
                // user "u1" with meter "M9" gives "u1|M9".
                map.put("Data", userBean.getUserid() + "|" + itemGas.getMeterNO());
                toQuery("https://www.gas-service.example/GPRSService/GPRSService",
                        map,
                        new com.android.volley.Response.Listener<String>() {
                            @Override
                            public void onResponse(final String s) {
                                // The body is decoded with AESUtils before it is parsed. The view
                                // updates are then posted to the UI thread.
                                final String response = AESUtils.decode(s);
                                Log.e("jw", "s=" + response);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject jb = new JSONObject(response);
                                            // Only State "1" fills the screen. Any other state
                                            // shows the slow-network message and leaves the fields
                                            // unchanged.
                                            if (jb.get("State").toString().equals("1")) {
                                                // The result object is re-parsed into a Gson tree.
                                                // That one tree feeds both the GasInfoBean mapping
                                                // and the read of UserIcon.
                                                JsonObject jbt = (JsonObject) jsonParser.parse(jb.getJSONObject("result").toString());
                                                gasinfo = gson.fromJson(jbt, GasInfoBean.class);
                                                String userIcon = jbt.get("UserIcon").getAsString();
                                                // The icon path is stored under "usericon" with a
                                                // blocking commit before any image work starts.
                                                userSPF.edit().putString("usericon", userIcon).commit();
                                                final String vimgUrl;

                                                try {
                                                    String imgUrl = userIcon;
                                                    // Only a non-empty relative path gets the server
                                                    // base prefix; an empty path stays empty.
                                                    if (!imgUrl.equals("")) {
                                                        imgUrl = "https://www.gas-service.example/" + imgUrl;
                                                    }
                                                    // A final copy of the URL, so the image callback
                                                    // below can save the downloaded bitmap under the
                                                    // same URL.
                                                    vimgUrl = imgUrl;
                                                    // On a cache hit, the file name is the text after
                                                    // the last slash (".../a.png" gives "a.png"). The
                                                    // file is read from ContentData.BASE_PICS with 400
                                                    // by 400 size arguments and drawn with rounded
                                                    // corners.
                                                    if (VolleyCom.isFileExist(imgUrl) && !imgUrl.equals("")) {
                                                        String bitmapName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
                                                        Bitmap bitmap = BitmapMyFactory.getBitmapFromFile(new File(ContentData.BASE_PICS + "/" + bitmapName), 400, 400);
                                                        bitmap = BitmapMyFactory.getRoundedCornerBitmap(bitmap);
                                                        user_pic.setImageBitmap(bitmap);
                                                    } else {
                                                        // On a cache miss, Volley downloads the image as
                                                        // RGB_565. The 0, 0 maximum sizes tell Volley not to
                                                        // scale it down. On success it is shown rounded and
                                                        // saved; on failure a built-in placeholder is shown.
                                                        ImageRequest imageRequest = new ImageRequest(
                                                                imgUrl,
                                                                new Response.Listener<Bitmap>() {
                                                                    @Override
                                                                    public void onResponse(Bitmap response) {
                                                                        user_pic.setImageBitmap(BitmapMyFactory.getRoundedCornerBitmap(response));
                                                                        VolleyCom.saveBitmap2(response, vimgUrl);
                                                                    }
                                                                }, 0, 0, Bitmap.Config.RGB_565,
                                                                new Response.ErrorListener() {
                                                                    @Override
                                                                    public void onErrorResponse(VolleyError error) {
                                                                        user_pic.setImageResource(R.mipmap.shz4);
                                                                    }
                                                                });
                                                        requestQueue.add(imageRequest);
                                                    }


                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    // WriteDate is trimmed and parsed with
                                                    // ContentData.dataSimple. Calendar.MONTH starts at
                                                    // zero, so a date in March gives 2 + 1 = 3 and is
                                                    // shown as 3月5日. The numbers use larger font tags
                                                    // than the unit characters.
                                                    Date simpledate = ContentData.dataSimple.parse(gasinfo.getWriteDate().trim());
                                                    Calendar today = Calendar.getInstance();
                                                    today.setTime(simpledate);
                                                    year.setText(today.get(Calendar.YEAR) + "");
                                                    String date = "<font style=\"font-size:24px\">" + (today.get(Calendar.MONTH) + 1)
                                                            + "</font><font style=\"font-size:15px\">月</font>" +
                                                            "<font style=\"font-size:24px\">" + today.get(Calendar.DAY_OF_MONTH) + "</font><font style=\"font-size:15px\">日</font>";
                                                    month.setText(Html.fromHtml(date));
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                // All amounts go through the base class formatter
                                                // df. MonthBuy is first converted with
                                                // Float.valueOf, so text that is not a number throws
                                                // into the outer catch.
                                                zhye.setText(df.format(gasinfo.getBalance()) + "元");
                                                yjje.setText(df.format(gasinfo.getPayFee()) + "元");
                                                bnye.setText(df.format(gasinfo.getLeftValue()));
                                                jfe.setText(df.format(Float.valueOf(gasinfo.getMonthBuy())));
                                                yql.setText(df.format(gasinfo.getMonthUsed()));
                                                tyql.setText(df.format(gasinfo.getSumUsed()));
                                                jt.setText(gasinfo.getCurrentLadder() + "");
                                                // Meter states 0, 1 and 2 map to the normal, warning
                                                // and overdraft labels. Any other number leaves dqzt
                                                // as it was.
                                                switch (Integer.valueOf(gasinfo.getMeterState())) {
                                                    case 0:
                                                        dqzt.setText("正常");
                                                        break;
                                                    case 1:
                                                        dqzt.setText("预警");
                                                        break;
                                                    case 2:
                                                        dqzt.setText("透支");
                                                        break;
                                                }


                                            } else {
                                                toshowError("网络连接较慢，请稍后再试");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            toshowError("网络连接较慢，请稍后再试");
                                        }
                                    }
                                });
                            }
                        },
                        new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // Volley errors are also posted to the UI thread before the
                                // message is shown.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toshowError("网络连接较慢，请稍后再试");
                                    }
                                });

                            }
                        }

                );

            }
        }
    }

    @Override
    public void initViewData() {


    }


    @Override
    public void initEvent() {
        // Every clickable view routes to this activity's onClick, which dispatches on the view id.
        shouye.setOnClickListener(this);
        userCenter.setOnClickListener(this);
        settings.setOnClickListener(this);
        btn_chaxun.setOnClickListener(this);
        btn_yewu.setOnClickListener(this);
        btn_zixun.setOnClickListener(this);
        btn_caozuo.setOnClickListener(this);
        btn_jibenxinxi.setOnClickListener(this);
        btn_jifenduihuan.setOnClickListener(this);
        btn_biaoguanli.setOnClickListener(this);
        btn_moren.setOnClickListener(this);
        btn_lanya.setOnClickListener(this);
        btn_baojing.setOnClickListener(this);

        shouye_pic_on.setOnClickListener(this);
        userCenter_pic_on.setOnClickListener(this);
        settings_pic_on.setOnClickListener(this);
        tologin.setOnClickListener(this);
        logout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The base class handling runs first. After it, every click here, including tab switches
        // and logout, is blocked while the network is unavailable.
        super.onClick(v);
        if (!ContentData.isNetWorkAvailable(this.context)) {
            toshowError("请链接网络后再操作");
        } else {
            switch (v.getId()) {
                case R.id.tologin:
                    Intent intent = new Intent(MainActy.this, LoginActy.class);
                    startActivity(intent);
                    break;
                // Each feature button opens its screen only when userBean is non-null and has a
                // non-empty user id. Otherwise it shows the same login prompt. The query screen
                // receives gasinfo, which is still null if no summary has loaded.
                case R.id.btn_chaxun:
                    if (userBean != null) {
                        if (!userBean.getUserid().equals("")) {
                            Intent cx_intent = new Intent(this, QueryActy.class);
                            cx_intent.putExtra("gasinfo", gasinfo);
                            startActivity(cx_intent);
                        } else {
                            toshowError("您还未登录,请先登录！");
                        }
                    } else {
                        toshowError("您还未登录,请先登录！");
                    }

                    break;
                case R.id.btn_yewu:
                    if (userBean != null) {
                        if (!userBean.getUserid().equals("")) {
                            startActivity(new Intent(context, YewuActy.class));
                        } else {
                            toshowError("您还未登录,请先登录！");
                        }
                    } else {
                        toshowError("您还未登录,请先登录！");
                    }

                    break;
                case R.id.btn_zixun:
                    if (userBean != null) {
                        if (!userBean.getUserid().equals("")) {
                            startActivity(new Intent(this, ZiXunActy.class));
                        } else {
                            toshowError("您还未登录,请先登录！");
                        }
                    } else {
                        toshowError("您还未登录,请先登录！");
                    }

                    break;
                case R.id.btn_caozuo:
                    if (userBean != null) {
                        if (!userBean.getUserid().equals("")) {
                            startActivity(new Intent(this, XianChangOperateActy.class));
                        } else {
                            toshowError("您还未登录,请先登录！");
                        }
                    } else {
                        toshowError("您还未登录,请先登录！");
                    }

                    break;
                case R.id.btn_moren:

                    if (userBean != null) {
                        if (!userBean.getUserid().equals("")) {
                            startActivity(new Intent(this, SetDefaultMeterActy.class));
                        } else {
                            toshowError("您还未登录,请先登录！");
                        }
                    } else {
                        toshowError("您还未登录,请先登录！");
                    }
                    break;
                case R.id.btn_lanya:
                    if (userBean != null) {
                        if (!userBean.getUserid().equals("")) {
                            startActivity(new Intent(this, BlueToothConnectActy.class));
                        } else {
                            toshowError("您还未登录,请先登录！");
                        }
                    } else {
                        toshowError("您还未登录,请先登录！");
                    }
                    break;
                case R.id.btn_baojing:
                    if (userBean != null) {
                        if (!userBean.getUserid().equals("")) {
                            startActivity(new Intent(this, YuJingActy.class));
                        } else {
                            toshowError("您还未登录,请先登录！");
                        }
                    } else {
                        toshowError("您还未登录,请先登录！");
                    }
                    break;
                case R.id.btn_jibenxinxi:
                    if (userBean != null) {
                        if (!userBean.getUserid().equals("")) {
                            startActivity(new Intent(this, UserInfoActy.class));
                        } else {
                            toshowError("您还未登录,请先登录！");
                        }
                    } else {
                        toshowError("您还未登录,请先登录！");
                    }
                    break;
                case R.id.btn_jifenduihuan:
                    toshowError("功能待完善");
                    break;
                case R.id.btn_biaoguanli:
                    if (userBean != null) {
                        if (!userBean.getUserid().equals("")) {
                            startActivity(new Intent(this, QBManageActy.class));
                        } else {
                            toshowError("您还未登录,请先登录！");
                        }
                    } else {
                        toshowError("您还未登录,请先登录！");
                    }

                    break;
                case R.id.logout:
                    // Logout wipes every key in userSPF, not just the user id. Setting userBean to
                    // null makes the feature buttons report the logged-out state until initData
                    // runs again.
                    userSPF.edit().clear().commit();
                    userBean = null;
                    login.setVisibility(View.VISIBLE);
                    logined.setVisibility(View.GONE);
                    czzh.setText("- -");
                    zhye.setText("- -");
                    yjje.setText("- -");
                    bnye.setText("- -");
                    jfe.setText("- -");
                    yql.setText("- -");
                    tyql.setText("- -");
                    jt.setText("- -");
                    dqzt.setText("- -");
                    logout.setVisibility(View.GONE);

                    break;
                // The three tabs map to flipper positions 0, 1 and 2 through initBtn.
                case R.id.shouye:
                    initBtn(0);
                    break;
                case R.id.userCenter:
                    initBtn(1);
                    break;
                case R.id.settings:
                    initBtn(2);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 判断按钮状态
     *
     * @param index
     */
    private void initBtn(int index) {
        // Clicking the tab that is already selected does nothing.
        if (curIndex != index) {
            // The first switch restores the unselected icon of the tab being left. The second
            // switch highlights the new tab and shows m_btm_layout only for tab 1.
            switch (curIndex) {
                case 0:
                    shouye_pic_on.setVisibility(View.GONE);
                    shouye_pic.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    userCenter_pic_on.setVisibility(View.GONE);
                    userCenter_pic.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    settings_pic_on.setVisibility(View.GONE);
                    settings_pic.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            switch (index) {
                case 0:
                    shouye_pic_on.setVisibility(View.VISIBLE);
                    shouye_pic.setVisibility(View.GONE);
                    m_btm_layout.setVisibility(View.GONE);
                    break;
                case 1:
                    userCenter_pic_on.setVisibility(View.VISIBLE);
                    userCenter_pic.setVisibility(View.GONE);
                    m_btm_layout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    settings_pic_on.setVisibility(View.VISIBLE);
                    settings_pic.setVisibility(View.GONE);
                    m_btm_layout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // Moving to a lower index uses the left-entering animations and calls showNext once
            // per step. Moving to a higher index uses the right-entering animations and calls
            // showPrevious instead. For example, going from tab 2 to tab 0 makes two showNext
            // calls, and going from tab 0 to tab 1 makes one showPrevious call.
            if (curIndex > index) {
                myviewflipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
                myviewflipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right));
                for (int flag = curIndex - index; flag > 0; flag--) {
                    myviewflipper.showNext();
                }
            } else {
                myviewflipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
                myviewflipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
                for (int flag = index - curIndex; flag > 0; flag--) {
                    myviewflipper.showPrevious();
                }
            }

            // Updated only after the flips, so the comparisons above still see the tab being left.
            curIndex = index;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the first resume, every return to this screen repeats the login check and the
        // server query.
        if(!isfirst){
            initData();
        }

        isfirst = false;
    }
}
