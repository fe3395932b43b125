/*
 * Runs a phone-and-password login made of two requests, and opens registration or password
 * recovery. A click on the login button checks the phone number with ContentData, requires a
 * non-empty password, then posts function 3 with the credentials. A State of 1 in the AES-decoded
 * reply yields a user id. That id is posted as function 26, and the profile under result becomes a
 * UserBean, is written to userSPF and is followed by a switch to MainActy. The loading dialog is
 * shown once before the first request and dismissed on each success, rejection and failure branch
 * of both requests.
 */
package cn.com.garrania.www.acty.index;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.garrania.www.R;
import cn.com.garrania.www.acty.user.ForgetPsdAcy;
import cn.com.garrania.www.acty.user.regist.RegistPhoneNumActy;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.entity.UserBean;
import cn.com.garrania.www.util.AESUtils;
import cn.com.garrania.www.util.ContentData;
import cn.com.garrania.www.util.LogTools;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：登陆界面
 */
public class LoginActy extends BaseActivity {

    /**
     * Assigned in initView; initEvent reads la_bn_login and both text links, so it depends on
     * initView having run first.
     */
    private EditText la_et_phoneNum, la_et_password;
    private TextView la_tv_regist, la_tv_forgetPsd;
    private Button la_bn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_acty);
        initAll();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // All three views registered in initEvent dispatch here by id; only the login branch sends
        // requests.
        switch (v.getId()) {
            case R.id.la_tv_regist:
                startActivity(new Intent(context, RegistPhoneNumActy.class));
                break;
            case R.id.la_tv_forgetPsd:
                startActivity(new Intent(context, ForgetPsdAcy.class));
                break;
            case R.id.la_bn_login:
                final String phoneNum = la_et_phoneNum.getText().toString();
                final String psd = la_et_password.getText().toString();
                // A failed phone check clears the phone field, and a blank password clears the
                // password field; each then shows a message and sends nothing.
                if (ContentData.isMobileNumber(phoneNum)) {
                    if (!psd.equals("")) {

                        // Shown before the first request; every later branch of both requests,
                        // success or error, dismisses it, so any new branch added below must
                        // dismiss it too.
                        mLoadingDlg.show();
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("FunID", "3");
                        // The server takes one pipe-joined Data string, e.g. phone P and password
                        // abc give P|abc.
                        map.put("Data", phoneNum + "|" + psd);
                        toQuery("https://gateway.example/GPRSService/GPRSService", map, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                // Replies come back encoded, so they must be decoded with AESUtils
                                // before they can be parsed as JSON.
                                final String response = AESUtils.decode(s);
                                Log.e("jw", "ssss=" + response);
                                LogTools.show("s=" + response);

                                // The reply is handled inside runOnUiThread because the branches
                                // below touch the dialog and views.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject jb = new JSONObject(response);
                                            // State is compared through toString, so a numeric 1
                                            // and a string "1" both pass; a missing State key
                                            // throws JSONException and ends in the generic-message
                                            // catch.
                                            if (jb.get("State").toString().equals("1")) {
                                                // The login reply only identifies the user; the
                                                // profile needs the second request, function 26,
                                                // keyed by this id.
                                                final String userId = jb.get("UserID").toString();
                                                // This map shadows the outer one, which has already
                                                // been handed to the first request.
                                                final Map<String, String> map = new HashMap<String, String>();
                                                map.put("FunID", "26");
                                                map.put("Data", userId);
                                                toQuery("https://gateway.example/GPRSService/GPRSService", map, new Response.Listener<String>() {
                                                    @Override
                                                    public void onResponse(String s) {
                                                        final String response = AESUtils.decode(s);
                                                        LogTools.show("s=" + response);
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    // Dismissed before parsing, so every outcome below
                                                                    // ends with the dialog closed.
                                                                    mLoadingDlg.dismiss();
                                                                    JSONObject jb = new JSONObject(response);
                                                                    if (jb.get("State").toString().equals("1")) {
                                                                        // The org.json result object is turned back into
                                                                        // text and parsed as a Gson tree so gson can map its
                                                                        // fields onto UserBean.
                                                                        JsonObject jbt = (JsonObject) jsonParser.parse(jb.getJSONObject("result").toString());
                                                                        UserBean userBean = gson.fromJson(jbt, UserBean.class);
                                                                        // The profile is saved to userSPF before MainActy
                                                                        // starts; finish then removes the login screen from
                                                                        // the back stack.
                                                                        userBean.toSaveXML(userSPF);
                                                                        Intent intent = new Intent(LoginActy.this, MainActy.class);
                                                                        startActivity(intent);
                                                                        finish();
                                                                    } else {
                                                                        // For any State other than 1, the server's result
                                                                        // string is shown as the message.
                                                                        toshowError(jb.getString("result"));
                                                                    }
                                                                } catch (Exception e) {
                                                                    // Any exception here, including a failed Gson
                                                                    // mapping, closes the dialog and shows the
                                                                    // slow-network message.
                                                                    mLoadingDlg.dismiss();
                                                                    e.printStackTrace();
                                                                    toshowError("网络连接较慢，请稍后再试");
                                                                }
                                                            }
                                                        });
                                                    }
                                                }, new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError volleyError) {
                                                        // A transport error on the profile request closes
                                                        // the dialog at once and posts the message to the UI
                                                        // thread.
                                                        mLoadingDlg.dismiss();
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                toshowError("网络连接较慢，请稍后再试");
                                                            }
                                                        });
                                                    }
                                                });

                                            } else {

                                                // Login refused: result carries the text to show.
                                                mLoadingDlg.dismiss();
                                                toshowError(jb.get("result").toString());
                                            }

                                        } catch (JSONException e) {
                                            // Only JSONException is caught at this level, which
                                            // covers a first reply that is not valid JSON.
                                            e.printStackTrace();
                                            mLoadingDlg.dismiss();
                                            toshowError("网络连接较慢，请稍后再试");
                                        }
                                    }
                                });

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // A transport failure on the first request shows the message and
                                // closes the dialog.
                                toshowError("网络连接较慢，请稍后再试");
                                mLoadingDlg.dismiss();
                            }
                        });
                    } else {
                        la_et_password.setText("");
                        toshowError("密码不能为空!");
                    }

                } else {
                    la_et_phoneNum.setText("");
                    toshowError(getResources().getString(R.string.phone_fail2));
                }
                break;
        }
    }

    @Override
    public void initView() {
        la_et_phoneNum = (EditText) findViewById(R.id.la_et_phoneNum);
        la_et_password = (EditText) findViewById(R.id.la_et_password);
        la_tv_regist = (TextView) findViewById(R.id.la_tv_regist);
        la_tv_forgetPsd = (TextView) findViewById(R.id.la_tv_forgetPsd);
        la_bn_login = (Button) findViewById(R.id.la_bn_login);

    }

    @Override
    public void initData() {

    }

    @Override
    public void initViewData() {

    }

    @Override
    public void initEvent() {
        // One onClick serves all three views, told apart by view id.
        la_bn_login.setOnClickListener(this);
        la_tv_regist.setOnClickListener(this);
        la_tv_forgetPsd.setOnClickListener(this);
    }
}
