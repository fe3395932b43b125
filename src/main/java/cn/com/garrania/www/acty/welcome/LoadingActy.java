/*
 * Splash screen that runs ContentData.createMKDir and, 1500 ms later, opens MainActy and closes
 * itself through myCloseActivity. If that setup throws, it opens MainActy at once instead.
 * onDestroy cancels the pending launch. queryDataDanjia sends FunID 35, stores the returned "cost"
 * in userSPF when State is 1, and then starts the given activity in every case.
 */
package cn.com.garrania.www.acty.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.com.garrania.www.R;
import cn.com.garrania.www.acty.index.MainActy;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.util.AESUtils;
import cn.com.garrania.www.util.ContentData;
import cn.com.garrania.www.util.LogTools;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoadingActy extends BaseActivity {

    /**
     * Kept as a field so that onDestroy can cancel the delayed launch.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_load);
        try {
            ContentData.createMKDir();
            // The handler is created only after createMKDir succeeds. If that call throws, the
            // handler stays null, which onDestroy checks for.
            handler = new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, MainActy.class);
                    startActivity(intent);
                    myCloseActivity();
                }
            }, 1500);
        } catch (Exception e) {
            // This fallback still reaches MainActy, just without the delay.
            e.printStackTrace();
            Intent intent = new Intent(context, MainActy.class);
            startActivity(intent);
            myCloseActivity();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending callback. Without it, leaving within 1.5 s would
            // still start MainActy.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initViewData() {

    }

    @Override
    public void initEvent() {

    }

    /*
    * FunID=35
      Data=|
    * */
    public void queryDataDanjia(final Class nextActy) {
        Map<String, String> requestParam = new HashMap<String, String>();
        requestParam.put("FunID", "35");
        // Data carries only the separator and no fields.
        requestParam.put("Data", "|");
        toQuery("https://www.meter-service.example/GPRSService/GPRSService", requestParam, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                final String response = AESUtils.decode(s);
                LogTools.show("loading 查询单价返回：" + AESUtils.decode(s));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jb = new JSONObject(response);
                            // org.json's getInt accepts State as a number or a numeric string.
                            // Only State 1 saves the cost, and commit writes it synchronously.
                            if (jb.getInt("State") == 1) {
                                userSPF.edit().putString("cost", jb.get("cost").toString()).commit();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block makes navigation happen whether State is 1, State
                            // is something else, or parsing fails. This activity is not finished
                            // here.
                            Intent intent = new Intent(context, nextActy);
                            startActivity(intent);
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
                        // A network error still navigates, and any cost stored earlier stays in
                        // userSPF.
                        Intent intent = new Intent(context, nextActy);
                        startActivity(intent);
                    }
                });
            }
        });
    }
}
