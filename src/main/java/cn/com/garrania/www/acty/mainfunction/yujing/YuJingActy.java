/*
 * Lists the signed-in user's gas meters with their alarm values in five fixed rows, and opens the
 * alarm-setting screen for the row that is tapped. Each time the screen resumes, getMeterInfoList
 * posts the user id to the gas service and decodes the reply with AESUtils. It then fills the rows
 * in array order on the UI thread. Tapping a row passes that row's meter number and type to
 * YujingSetActy. Because the fetch runs in onResume, coming back from the setting screen reloads
 * the list and shows the new value.
 */
package cn.com.garrania.www.acty.mainfunction.yujing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.garrania.www.R;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.entity.UserBean;
import cn.com.garrania.www.myviews.SetMeterNumView;
import cn.com.garrania.www.util.AESUtils;
import cn.com.garrania.www.util.LogTools;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//气表预警金额界面

public class YuJingActy extends BaseActivity {

    /**
     * The five rows match positions 0 to 4 of the server's result array. A sixth meter has no row
     * and is not shown.
     */
    private SetMeterNumView yja_ll1;
    private SetMeterNumView yja_ll2;
    private SetMeterNumView yja_ll3;
    private SetMeterNumView yja_ll4;
    private SetMeterNumView yja_ll5;
    /**
     * Every row click reuses this field, replacing it with a fresh Intent before starting the next
     * screen.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yu_jing_acty);
        initAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the rows on first display and again
        // after YujingSetActy closes, so a value just saved is read back from the server.
        getMeterInfoList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The five cases differ only in which row supplies the extras. The keys "MeterNumber" and
        // "MeterType" must match what YujingSetActy reads with getStringExtra and getIntExtra.
        switch (v.getId()) {
            case R.id.yja_ll1:
                intent = new Intent(context, YujingSetActy.class);
                intent.putExtra("MeterNumber", yja_ll1.getMeterNum());
                intent.putExtra("MeterType", yja_ll1.getMeterType());
                startActivity(intent);
                break;
            case R.id.yja_ll2:
                intent = new Intent(context, YujingSetActy.class);
                intent.putExtra("MeterNumber", yja_ll2.getMeterNum());
                intent.putExtra("MeterType", yja_ll2.getMeterType());
                startActivity(intent);
                break;
            case R.id.yja_ll3:
                intent = new Intent(context, YujingSetActy.class);
                intent.putExtra("MeterNumber", yja_ll3.getMeterNum());
                intent.putExtra("MeterType", yja_ll3.getMeterType());
                startActivity(intent);
                break;
            case R.id.yja_ll4:
                intent = new Intent(context, YujingSetActy.class);
                intent.putExtra("MeterNumber", yja_ll4.getMeterNum());
                intent.putExtra("MeterType", yja_ll4.getMeterType());
                startActivity(intent);
                break;
            case R.id.yja_ll5:
                intent = new Intent(context, YujingSetActy.class);
                intent.putExtra("MeterNumber", yja_ll5.getMeterNum());
                intent.putExtra("MeterType", yja_ll5.getMeterType());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void initView() {
        initTitleBar(R.id.yja_titleBar, "燃气管家");
        titleBar.leftIV.setVisibility(View.VISIBLE);

        // The rows must be found here before initEvent registers click listeners on them;
        // otherwise setOnClickListener would run on null fields.
        yja_ll1 = (SetMeterNumView) findViewById(R.id.yja_ll1);
        yja_ll2 = (SetMeterNumView) findViewById(R.id.yja_ll2);
        yja_ll3 = (SetMeterNumView) findViewById(R.id.yja_ll3);
        yja_ll4 = (SetMeterNumView) findViewById(R.id.yja_ll4);
        yja_ll5 = (SetMeterNumView) findViewById(R.id.yja_ll5);
    }

    @Override
    public void initData() {

    }

    public void getMeterInfoList() {
        Map<String, String> map = new HashMap<>();
        map.put("FunID", "34");
        // Data carries only the user id, unlike the setting request, which joins several values
        // with "|".
        map.put("Data", new UserBean(userSPF).getUserid());
        // The loading dialog shown here is dismissed on every outcome below: success, server
        // rejection, parse failure and network error.
        mLoadingDlg.show();
        toQuery("https://www.gprs-service.example/GPRSService/GPRSService", map, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The raw body is decoded on the network callback thread, and only the
                        // decoded string is handed to the UI thread, where the views are changed.
                        final String response = AESUtils.decode(s);
                        LogTools.show("s=" + response);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jb=new JSONObject(response);
                                    LogTools.show("预警数据："+response);
                                    // State is turned into a string before the comparison, so both
                                    // a numeric 1 and the text "1" count as success.
                                    if((jb.get("State")+"").equals("1")){//请求成功
                                        LogTools.show("getState ok");
                                        LogTools.show("气表信息列表："+response);
                                        mLoadingDlg.dismiss();
                                        JSONArray meterInfo=jb.getJSONArray("result");
                                        // Rows are filled by index: entry 0 goes to yja_ll1 and
                                        // entry 4 to yja_ll5, and later entries are skipped. Rows
                                        // past the array length are not touched, so if a refresh
                                        // returns 2 meters after an earlier one returned 3, the
                                        // third row keeps its earlier content.
                                        for(int i=0;i<meterInfo.length();i++){
                                            JSONObject o=meterInfo.getJSONObject(i);
                                            if(i==0){
                                                // Each entry needs MeasureType as an int plus
                                                // MeterNO, NickName, MeterAddress and AlarmValue. A
                                                // missing key throws into the catch, and the later
                                                // rows are left unfilled.
                                                yja_ll1.initView(o.getInt("MeasureType"), o.getString("MeterNO"), o.getString("NickName"),
                                                        o.getString("MeterAddress"),o.getString("AlarmValue"));
                                            }else if(i==1){
                                                yja_ll2.initView(o.getInt("MeasureType"), o.getString("MeterNO"), o.getString("NickName"),
                                                        o.getString("MeterAddress"),o.getString("AlarmValue"));
                                            }else if(i==2){
                                                yja_ll3.initView(o.getInt("MeasureType"), o.getString("MeterNO"), o.getString("NickName"),
                                                        o.getString("MeterAddress"),o.getString("AlarmValue"));
                                            }else if(i==3){
                                                yja_ll4.initView(o.getInt("MeasureType"), o.getString("MeterNO"), o.getString("NickName"),
                                                        o.getString("MeterAddress"),o.getString("AlarmValue"));
                                            }else if(i==4){
                                                yja_ll5.initView(o.getInt("MeasureType"), o.getString("MeterNO"), o.getString("NickName"),
                                                        o.getString("MeterAddress"),o.getString("AlarmValue"));
                                            }

                                        }
                                    }else{
                                        // On a rejected request, result holds a message string
                                        // instead of an array.
                                        toshowError(jb.getString("result"));
                                        mLoadingDlg.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any exception here, such as malformed JSON or a missing
                                    // field, is reported with the same slow-network text that a
                                    // transport error gets.
                                    toshowError("网络连接较慢，请稍后再试");
                                    mLoadingDlg.dismiss();
                                }

                            }
                        });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingDlg.dismiss();
                                toshowError("网络连接较慢，请稍后再试 ");
                            }
                        });
                    }
                });
    }

    @Override
    public void initViewData() {

    }

    @Override
    public void initEvent() {
        // All five rows route to this activity's onClick, which tells them apart by view id.
        yja_ll1.setOnClickListener(this);
        yja_ll2.setOnClickListener(this);
        yja_ll3.setOnClickListener(this);
        yja_ll4.setOnClickListener(this);
        yja_ll5.setOnClickListener(this);
    }
}
