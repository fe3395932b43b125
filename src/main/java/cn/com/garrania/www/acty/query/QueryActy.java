/*
 * Shows a gas account summary screen: points, name, avatar, account number, balances, monthly and
 * total usage, price tier and meter state. The data comes either ready-made as a GasInfoBean in
 * the intent extra "gasinfo", or, when that extra is absent, from a request to the GPRS service
 * for the user's default meter, whose reply is decoded by AESUtils and parsed into the same bean.
 * Both paths fill the views the same way. Both load the avatar from a local file when one exists
 * for the icon's file name, and otherwise download it, round it and save it. Three image buttons
 * open the detail, record and meter-record screens.
 */
package cn.com.garrania.www.acty.query;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.garrania.www.R;
import cn.com.garrania.www.acty.query.jyjl.JiLuActy;
import cn.com.garrania.www.acty.query.mxcx.MingxiActy;
import cn.com.garrania.www.acty.query.qbjl.QBJLActy;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.entity.GasInfoBean;
import cn.com.garrania.www.entity.ItemGas;
import cn.com.garrania.www.entity.UserBean;
import cn.com.garrania.www.myVolleyUtils.VolleyCom;
import cn.com.garrania.www.util.AESUtils;
import cn.com.garrania.www.util.BitmapMyFactory;
import cn.com.garrania.www.util.ContentData;
import cn.com.garrania.www.util.LogTools;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.gson.JsonObject;

import java.io.File;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the three buttons; view lookup, data display and event wiring
 * are split across the BaseActivity hooks below.
 */
public class QueryActy extends BaseActivity{

    private ImageView cx_btn_minxi;//交易明细
    private ImageView cx_btn_jilu;//交易记录
    private ImageView cx_btn_qibiaojilu;// 气表记录
    private TextView cx_jifen;//积分
    private TextView cx_user_name;//姓名
    private ImageView cx_user_pic;//头像
    private TextView cx_czzh;//充值账号
    private TextView cx_zhye;//账户余额
    private TextView cx_yjje;//缴费金额
    private TextView cx_year;//年
    private TextView cx_month;//月日
    private TextView cx_bnye;//余额
    private TextView cx_jfe;//月累计气费
    private TextView cx_yql;//月累计用气量
    private TextView cx_tyql;//累计用气量
    private TextView cx_jt;//当前阶梯
    private TextView cx_dqzt;//表的状态
    private UserBean userBean;
    private LinearLayout circle1;
    private LinearLayout circle2;
    private LinearLayout circle3;
    private LinearLayout circle4;
    private LinearLayout circle5;
    private LinearLayout circle6;

    /**
     * Stays null unless the intent carries a bean or queryDate's request succeeds; initViewData
     * shows nothing from it while it is null.
     */
    private GasInfoBean gasinfo = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.query_acty);
        try {
            // getSerializableExtra gives null when the extra is missing, and a failed cast is
            // caught here, so in both cases gasinfo stays null and the network path is taken.
            gasinfo = (GasInfoBean) getIntent().getSerializableExtra("gasinfo");
        }catch (Exception e){
            e.printStackTrace();
        }
        initAll();
        // The fetch runs only when no bean arrived. queryDate writes straight to the view fields,
        // which are only assigned in initView, so those lookups must already have happened.
        if (gasinfo == null){
            queryDate();
        }
    }

    @Override
    public void initView() {
        initTitleBar(R.id.cx_title,"燃气管家","","");
        titleBar.setLeftBackground(R.mipmap.fanhui);
        titleBar.leftIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myCloseActivity();
            }
        });
        cx_btn_minxi = (ImageView) findViewById(R.id.cx_btn_minxi);
        cx_btn_jilu = (ImageView) findViewById(R.id.cx_btn_jilu);
        cx_btn_qibiaojilu = (ImageView) findViewById(R.id.cx_btn_qibiaojilu);
        cx_jifen = (TextView) findViewById(R.id.cx_jifen);
        cx_user_name = (TextView) findViewById(R.id.cx_user_name);
        cx_user_pic = (ImageView) findViewById(R.id.cx_user_pic);
        cx_czzh = (TextView) findViewById(R.id.cx_czzh);
        cx_zhye = (TextView) findViewById(R.id.cx_zhye);
        cx_yjje = (TextView) findViewById(R.id.cx_yjje);
        cx_year = (TextView) findViewById(R.id.cx_year);
        cx_month = (TextView) findViewById(R.id.cx_month);
        cx_bnye = (TextView) findViewById(R.id.cx_bnye);
        cx_jfe = (TextView) findViewById(R.id.cx_jfe);
        cx_yql = (TextView) findViewById(R.id.cx_yql);
        cx_tyql = (TextView) findViewById(R.id.cx_tyql);
        cx_jt = (TextView) findViewById(R.id.cx_jt);
        cx_dqzt = (TextView) findViewById(R.id.cx_dqzt);
        circle1 = (LinearLayout) findViewById(R.id.circle1);
        circle2 = (LinearLayout) findViewById(R.id.circle2);
        circle3 = (LinearLayout) findViewById(R.id.circle3);
        circle4 = (LinearLayout) findViewById(R.id.circle4);
        circle5  = (LinearLayout) findViewById(R.id.circle5);
        circle6 = (LinearLayout) findViewById(R.id.circle6);
        // Each circle becomes a square whose side is 145 scaled by the base class's scaleWidth and
        // truncated to int; for example, a scaleWidth of 0.5 gives 72.5, which becomes 72 px.
        circle1.setLayoutParams(new LinearLayout.LayoutParams((int)(145*scaleWidth), (int)(145*scaleWidth)));
        circle2.setLayoutParams(new LinearLayout.LayoutParams((int)(145*scaleWidth), (int)(145*scaleWidth)));
        circle3.setLayoutParams(new LinearLayout.LayoutParams((int)(145*scaleWidth), (int)(145*scaleWidth)));
        circle4.setLayoutParams(new LinearLayout.LayoutParams((int)(145*scaleWidth), (int)(145*scaleWidth)));
        circle5.setLayoutParams(new LinearLayout.LayoutParams((int)(145*scaleWidth), (int)(145*scaleWidth)));
        circle6.setLayoutParams(new LinearLayout.LayoutParams((int)(145*scaleWidth), (int)(145*scaleWidth)));
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViewData() {
        // UserBean is rebuilt from the shared preferences on every call, so it reflects the latest
        // stored icon path.
        userBean = new UserBean(userSPF);
        if (gasinfo != null){
            cx_jifen.setText(""+gasinfo.getTotalScore());
            cx_user_name.setText(gasinfo.getUserName());
            // With an empty stored icon the avatar step is skipped entirely and the layout's own
            // image stays.
            if (!(userBean.getUsericon().equals(""))){
                try {
                    String imgUrl = userBean.getUsericon().toString();
                    if(!imgUrl.equals("")){
                        // A relative icon path is appended to the site root. An empty path stays
                        // empty and never becomes a URL.
                        imgUrl = "https://www.gasmeter.example/"+imgUrl;
                    }
                    final String vimgUrl = imgUrl;
                    // A cache hit needs a saved file for this full URL; the empty check keeps a
                    // bare empty path from reaching the file lookup below.
                    if (VolleyCom.isFileExist(imgUrl) && !imgUrl.equals("")){
                        // The cache file name is everything after the last slash; an icon path
                        // ending in "up/a.png" is read from BASE_PICS as "a.png".
                        String bitmapName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
                        Bitmap bitmap = BitmapMyFactory.getBitmapFromFile(new File(ContentData.BASE_PICS+"/"+bitmapName),400,400);
                        bitmap = BitmapMyFactory.getRoundedCornerBitmap(bitmap);
                        cx_user_pic.setImageBitmap(bitmap);
                    }else {
                    // Max width and height of 0 tell Volley not to scale the image, and RGB_565
                    // stores 2 bytes per pixel instead of ARGB_8888's 4.
                    final ImageRequest imageRequest = new ImageRequest(
                            imgUrl,
                            new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap response) {
                                    cx_user_pic.setImageBitmap(BitmapMyFactory.getRoundedCornerBitmap(response));
                                    // Saving under the full URL is what lets a later isFileExist
                                    // check on the same URL hit the cache instead of downloading
                                    // again.
                                    VolleyCom.saveBitmap2(response, vimgUrl);
                                }
                            }, 0, 0, Bitmap.Config.RGB_565,
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A failed download shows the bundled default avatar instead.
                                    cx_user_pic.setImageResource(R.mipmap.shz4);
                                }
                            });
                    requestQueue.add(imageRequest);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            try{
                // Only a ParseException is caught, so an unparseable date leaves the year and
                // month views unchanged while the other fields are still filled.
                Date simpledate = ContentData.dataSimple.parse(gasinfo.getWriteDate().trim());
                Calendar today = Calendar.getInstance();
                today.setTime(simpledate);
                cx_year.setText("" + today.get(Calendar.YEAR));
                // Calendar months count from 0, and the two ints are added before any string is
                // joined: a March date gives MONTH 2, so 2 + 1 = 3 and the text reads "3月"
                // followed by the day.
                cx_month.setText(today.get(Calendar.MONTH) + 1 + "月" + today.get(Calendar.DAY_OF_MONTH) + "日");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            cx_czzh.setText(gasinfo.getAccountNumber());
            // df is the base class's number format; only the balance and payment amounts get the
            // "元" suffix.
            cx_zhye.setText(df.format(gasinfo.getBalance()) + "元");
            cx_yjje.setText(df.format(gasinfo.getPayFee())+"元");//缴费金额
            cx_bnye.setText(df.format(gasinfo.getLeftValue()));//余额
            cx_jfe.setText(df.format(Float.valueOf(gasinfo.getMonthBuy())));//月累计气费
             cx_yql.setText(df.format(gasinfo.getMonthUsed()));//月累计用气量
            cx_tyql.setText(df.format(gasinfo.getSumUsed()));//累计用气量
            cx_jt.setText(""+gasinfo.getCurrentLadder());   //阶梯
            // Only states 0, 1 and 2 map to a label; any other value leaves the state view with
            // its previous text.
            switch (Integer.valueOf(gasinfo.getMeterState())){
                case 0:cx_dqzt.setText("正常");break;
                case 1:cx_dqzt.setText("预警");break;
                case 2:cx_dqzt.setText("透支");break;
            }
        }
    }

    @Override
    public void initEvent() {
        // All three clicks go to this activity's onClick, which tells them apart by view id.
        cx_btn_minxi.setOnClickListener(this);
        cx_btn_jilu.setOnClickListener(this);
        cx_btn_qibiaojilu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; only the three button ids below are acted on
        // here.
        super.onClick(v);


        switch (v.getId()) {
            // 交易明细
            case R.id.cx_btn_minxi:
                // The detail, record and meter-record screens are all started without extras.
                Intent mx_intent = new Intent(this, MingxiActy.class);
                startActivity(mx_intent);
                break;
            // 交易记录
            case R.id.cx_btn_jilu:
                Intent jl_intent = new Intent(this, JiLuActy.class);
                startActivity(jl_intent);
                break;
            case R.id.cx_btn_qibiaojilu:
                Intent intent = new Intent(context, QBJLActy.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Fetches the default meter's summary and fills the same views initViewData uses. Points, name
     * and account number come from the stored user rather than from the reply.
     */
    private void queryDate(){
        userBean = new UserBean(userSPF);
        // An empty user id counts as not logged in, and then nothing is shown or requested.
        if(userBean != null &&!userBean.getUserid().equals("")){
            cx_jifen.setText("" + userBean.getTotalscore());
            cx_user_name.setText("" + userBean.getUsername());
            cx_czzh.setText(userBean.getAccountnumber());
            ItemGas itemGas = null;
            // The loop has no break, so if several meters are flagged "1", the last one in the
            // list is used.
            for (ItemGas gas:userBean.getMeters()){
                if(gas.getIsDefault().equals("1")){
                 itemGas = gas;
                }
            }
            // Without a default meter an error is shown and no request is sent.
            if (itemGas == null){
                toshowError("暂无默认气表");
            }else {
                Map<String,String> map = new HashMap<String,String>();
                map.put("FunID", "2");
                // The payload joins the user id and meter number with a bar; user "u1" and meter
                // "M9" give "u1|M9".
                map.put("Data", userBean.getUserid() + "|" + itemGas.getMeterNO());
                toQuery("https://www.gasmeter.example/GPRSService/GPRSService", map, new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The raw reply is decoded before JSON parsing; an undecodable reply ends
                        // up in the catch below.
                        final  String response = AESUtils.decode(s);
                        LogTools.show("s=" + response);
                        // Runs the view updates through runOnUiThread so they happen on the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jb = new JSONObject(response);
                                    // Only State 1 counts as success; any other state shows the
                                    // generic slow-network message.
                                    int state = jb.getInt("State");
                                    if (state == 1) {
                                        // The result object is re-parsed into a Gson tree, so the
                                        // same tree both builds the bean and supplies the UserIcon
                                        // field read next.
                                        JsonObject jbt = (JsonObject) jsonParser.parse(jb.getJSONObject("result").toString());
                                        gasinfo = gson.fromJson(jbt, GasInfoBean.class);
                                        String userIcon = jbt.get("UserIcon").getAsString();
                                        Log.e("jw",userIcon);
                                        // commit writes the icon path synchronously, so a later
                                        // initViewData on this screen finds it through a fresh
                                        // UserBean.
                                        userSPF.edit().putString("usericon", userIcon).commit();
                                        // The avatar has its own try, so an image failure does not
                                        // stop the account fields below from being filled.
                                        try {
                                            String imgUrl = userIcon;
                                            if(!imgUrl.equals("")){
                                                imgUrl = "https://www.gasmeter.example/"+imgUrl;
                                            }
                                            final String vimgUrl = imgUrl;
                                            if (VolleyCom.isFileExist(imgUrl) && !imgUrl.equals("")){
                                                String bitmapName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
                                                Bitmap bitmap = BitmapMyFactory.getBitmapFromFile(new File(ContentData.BASE_PICS+"/"+bitmapName),400,400);
                                                 bitmap = BitmapMyFactory.getRoundedCornerBitmap(bitmap);
                                                cx_user_pic.setImageBitmap(bitmap);
                                            }else {
                                                final ImageRequest imageRequest = new ImageRequest(
                                                        imgUrl,
                                                        new Response.Listener<Bitmap>() {
                                                            @Override
                                                            public void onResponse(final Bitmap response) {
                                                                cx_user_pic.setImageBitmap(BitmapMyFactory.getRoundedCornerBitmap(response));
                                                                VolleyCom.saveBitmap2(response,vimgUrl);
                                                            }
                                                        }, 0, 0, Bitmap.Config.RGB_565,
                                                        new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                cx_user_pic.setImageResource(R.mipmap.shz4);
                                                            }
                                                        });
                                                requestQueue.add(imageRequest);
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                        try{
                                            Date simpledate = ContentData.dataSimple.parse(gasinfo.getWriteDate().trim());
                                            Calendar today = Calendar.getInstance();
                                            today.setTime(simpledate);
                                            cx_year.setText("" + today.get(Calendar.YEAR));
                                            cx_month.setText(today.get(Calendar.MONTH) + 1 + "月" + today.get(Calendar.DAY_OF_MONTH) + "日");
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        // The account number is not set here because it was
                                        // already taken from the stored user at the top of
                                        // queryDate.
                                        cx_zhye.setText(df.format(gasinfo.getBalance()) + "元");
                                        cx_yjje.setText(df.format(gasinfo.getPayFee())+"元");//缴费金额
                                        cx_bnye.setText(df.format(gasinfo.getLeftValue()));//余额
                                        cx_jfe.setText(df.format(Float.valueOf(gasinfo.getMonthBuy())));//月累计气费
                                        cx_yql.setText(df.format(gasinfo.getMonthUsed()));//月累计用气量
                                        cx_tyql.setText(df.format(gasinfo.getSumUsed()));//累计用气量
                                        cx_jt.setText(""+gasinfo.getCurrentLadder());   //阶梯
                                        switch (Integer.valueOf(gasinfo.getMeterState())){
                                            case 0:cx_dqzt.setText("正常");break;
                                            case 1:cx_dqzt.setText("预警");break;
                                            case 2:cx_dqzt.setText("透支");break;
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
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A transport failure also gets the generic message, shown on the UI
                        // thread.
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
}
