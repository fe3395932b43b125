/*
 * Background service that uploads the stored client id for the logged-in user each time it is
 * started. onCreate opens the "user" preferences, then onStart calls sendClientId. That method
 * first posts FunID 1 for a timestamp, then posts FunID 46 with "timestamp|userid|cid" as
 * str_data. Results are only logged, but a network error at either step clears the stored cid.
 * Each upload builds its own Volley queue, which the error callbacks and the second response stop.
 */
package cn.com.garrania.www.app;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import cn.com.garrania.www.entity.UserBean;
import cn.com.garrania.www.util.ConfigSPF;
import cn.com.garrania.www.util.LogTools;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadCidService extends Service {
    /**
     * Empty, so the log lines that prepend it start directly with their own text.
     */
    private String TAG = "";
    SharedPreferences userSPF;
    public UpLoadCidService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogTools.show("上传cid的Service onBind");
        // Returning null offers no binding interface, so uploads are driven only by start
        // requests.
        return null;
    }

    @Override
    public void onCreate() {
        LogTools.show("上传cid的Service onCreate");
        // Opened before sendClientId can run, because both of its requests and both error paths
        // read or write userSPF.
        userSPF = ConfigSPF.getInstance().getConfigSPF("user");
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        LogTools.show("上传cid的Service onStart");
        super.onStart(intent, startId);
        // Each start request leads here, so every start triggers exactly one upload attempt.
        sendClientId();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogTools.show("上传cid的Service onStartCommand");
        // super.onStartCommand calls onStart, where the upload begins; its return value sets the
        // restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogTools.show("销毁上传cid的Service");
    }

    /**
     * 发送用户的clientid给服务器
     */
    public void sendClientId(){
        // A fresh queue per start, so repeated starts run independent uploads; each is stopped
        // when its upload ends.
        final RequestQueue queue = Volley.newRequestQueue(this);

        StringRequest request1 = new StringRequest(Request.Method.POST, URLApiInfo.QueryUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jb = new JSONObject(s);
                    // When State is not "1", no second request is sent and only the first step has
                    // run.
                    if(jb.getString("State").equals("1")){
                        final String timestamp = jb.getString("timestamp");
                        LogTools.show("上传cid的timestamp："+timestamp);

                        StringRequest request = new StringRequest(Request.Method.POST, URLApiInfo.ServerAddress, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                LogTools.show("上传cid结果返回："+s);
                                try {
                                    String result = "";
                                    // State is read with get and then toString, so both a numeric
                                    // 1 and the string "1" count as success.
                                    result = new JSONObject(s).get("State").toString();
                                    if(result.equals("1")){
                                        LogTools.show(TAG+"success:上传cid"+s);
                                    }else{

                                        LogTools.show(TAG+"fail:上传cid"+ " jsonresponse:"+s);

                                    }

                                }catch (Exception e){
                                    LogTools.show(TAG+"Exception fail:上传cid-----解析json出错");

                                }
                                // Stops this upload's own queue; onDestroy is then called as an
                                // ordinary method and logs the destroy message.
                                queue.stop();
                                onDestroy();
                            }

                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                LogTools.show(TAG+"fail:上传cid----Response.ErrorListener中");
                                // A failed upload clears the stored cid, so a later upload sends
                                // an empty cid unless one is stored again first.
                                userSPF.edit().putString("cid", "").commit();
                                queue.stop();
                                onDestroy();
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                // Built when Volley sends the request, so it uses the user id
                                // stored at that moment.
                                UserBean bean = new UserBean(userSPF);
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("FunID", "46");
                                // For example, timestamp T, user id 42 and cid abc give
                                // "T|42|abc"; unlike toQuery, this string is sent without AES
                                // encoding.
                                map.put("str_data",timestamp + "|" +bean.getUserid() + "|" + userSPF.getString("cid", ""));
                                LogTools.show("cid参数："+timestamp + "|" + bean.getUserid() + "|" + userSPF.getString("cid", ""));
                                return map;
                            }
                        };

                        queue.add(request);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure on the timestamp request also clears the cid and ends this
                // upload's queue.
                userSPF.edit().putString("cid", "").commit();
                queue.stop();
                onDestroy();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Only FunID 1 is sent, so the timestamp request carries no user data.
                Map<String, String> map=new HashMap<String, String>();
                map.put("FunID","1");
                return map;
            }
        };

        queue.add(request1);




    }
}
