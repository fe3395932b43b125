/*
 * Completes registration by collecting name, user name, optional email and password, then
 * registering and logging in through three chained server calls. onClick validates the fields in
 * order, joins them with the stored Mobile value, the push client id and the Intent's
 * meterNumParam into one "|"-separated Data string, and posts it with FunID 7. On State 1,
 * LoginMethod posts FunID 3 with mobile and password, then FunID 26 with the returned UserID, and
 * saves the resulting UserBean into userSPF before opening MainActy. Every response is passed
 * through AESUtils.decode and then handled inside runOnUiThread.
 */
package cn.com.garrania.www.acty.user.regist;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.garrania.www.R;
import cn.com.garrania.www.acty.index.MainActy;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.entity.UserBean;
import cn.com.garrania.www.util.AESUtils;
import cn.com.garrania.www.util.LogTools;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

//注册: 输入个人信息
public class RegistNameInfoActy extends BaseActivity {
    private EditText rna_et_name,rna_et_userName,rna_et_email,rna_et_psd,rna_et_psdComfirm;
    private ImageView rna_bn_regist;
    /**
     * Set in initData from the starting Intent and read only as the last Data field.
     */
    private String meterNumParam;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_nameinfo_acty);
        initAll();
    }

    /**
     * The back arrow finishes the screen; the register button runs its checks in order, and the
     * first failure shows a message and breaks, so no request is sent.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.im_iv_left:
                finish();
                break;
            case R.id.rna_bn_regist:
                if (rna_et_name.getText().toString().equals("")){
                    toshowError("请输入您的姓名");
                    break;
                }
                // Accepts 2 to 7 characters inclusive, counted as Java chars: a 1-character or
                // 8-character name is rejected.
                if (!(rna_et_name.getText().toString().length()>=2&&rna_et_name.getText().toString().length()<=7)){
                    toshowError("请输入您真实的姓名");
                    break;
                }
                if (rna_et_userName.getText().toString().equals("")){
                    toshowError("请设置您的用户名");
                    break;
                }
                if (!rna_et_email.getText().toString().equals("")){
                    Pattern p = Pattern.compile("^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+$");
                    Matcher m = p.matcher(rna_et_email.getText().toString());
                    boolean b = m.matches();
                    if (!b) {
                        toshowError("邮箱输入错误，请重新输入");
                        rna_et_email.setText("");
                        break;
                    }
                }

                // Accepts 6 to 15 characters: "abc123" passes, and a 16-character password is
                // rejected.
                if (!(rna_et_psd.getText().toString().length()>5&&rna_et_psd.getText().toString().length()<16)){
                    toshowError(getResources().getString(R.string.pwd_len));
                    rna_et_psd.setText("");
                    break;
                }

                // On a mismatch the first password field is cleared, while the confirmation keeps
                // what was typed.
                if (!rna_et_psdComfirm.getText().toString().equals(rna_et_psd.getText().toString())) {
                    toshowError(getResources().getString(R.string.repwd));
                    rna_et_psd.setText("");
                    break;
                }
                // Data joins the fields with "|", so none of them may hold one.
                if ((rna_et_name.getText().toString() + rna_et_userName.getText().toString() + rna_et_psd.getText().toString()).contains("|")) {
                    toshowError("姓名、用户名和密码不能含有字符|");
                    break;
                }

                // A null client id becomes "" so the field count in Data stays the same.
                String ClientId = PushManager.getInstance().getClientid(getApplicationContext());
                if(ClientId==null){
                    ClientId = "";
                }
                // Fields are joined with "|", which the checks above keep out of every input.
                // meterNumParam comes from the Intent and may be null, which string
                // concatenation turns into "null".
                String Data=rna_et_name.getText().toString()+"|"
                        +rna_et_userName.getText().toString()+"|"
                        +userSPF.getString("Mobile","")+"|"
                        + ClientId+"|"
                        + rna_et_email.getText().toString()+"|"
                        +rna_et_psd.getText().toString()+"|"
                        +meterNumParam;
                // Masks the password in the log by replacing "|password|" with "|******|"; with an
                // empty email, "…|cid||abc123|M1" logs as "…|cid||******|M1".
                LogTools.show("注册完善的信息："+Data.replace("|"+rna_et_psd.getText().toString()+"|","|******|"));
                Map<String, String> isExitMap = new HashMap<String, String>();
                isExitMap.put("FunID", "7");
                isExitMap.put("Data", Data);
                // The success listener decodes the response and then moves the parsing onto the UI
                // thread; the error listener takes the user to MainActy even though registration
                // failed.
                toQuery("https://www.gasservice.example/GPRSService/GPRSService", isExitMap, new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String s) {
                        // Responses are decoded before JSON parsing; a JSONException is
                        // printed and the user is told that the information was not saved.
                        final String response = AESUtils.decode(s);
                        LogTools.show("注册返回信息:" + response);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jb;
                                try {
                                    jb = new JSONObject(response);
                                    // getInt throws JSONException when State is missing or not
                                    // numeric, which lands in the catch below; any non-1 State
                                    // shows the server's result text.
                                    if (jb.getInt("State")==1) {
                                        toshowError("成功完善信息");
                                        LoginMethod();

                                    }else{
                                        toshowError(jb.getString("result"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    toshowError("完善信息失败");
                                }
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        toshowError("完善信息失败");
                        startActivity(new Intent(context, MainActy.class));
                        finish();
                    }
                });
                break;
        }
    }

    /**
     * Reads rna_et_psd again, so the password field must still hold the value that was just
     * registered. Each path that ends the chain, whether by success, server refusal, bad JSON or a
     * network error, dismisses mLoadingDlg.
     */
    public void LoginMethod(){
        Map<String,String> map=new HashMap<String,String>();
        map.put("FunID","3");
        map.put("Data",userSPF.getString("Mobile","")+"|"+rna_et_psd.getText().toString());
        toQuery("https://www.gasservice.example/GPRSService/GPRSService", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                final String response= AESUtils.decode(s);
                Log.e("jw",response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jb = new JSONObject(response);
                            // Comparing the text form matches both a numeric 1 and the string "1".
                            if (jb.get("State").toString().equals("1")) {
                                String userId=jb.get("UserID").toString();
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("FunID", "26");
                                map.put("Data", userId);

                                toQuery("https://www.gasservice.example/GPRSService/GPRSService", map, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String s) {
                                        final String response= AESUtils.decode(s);
                                        Log.e("jw",response);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    mLoadingDlg.dismiss();
                                                    JSONObject jb=new JSONObject(response);
                                                    if (jb.get("State").toString().equals("1")){

                                                        // The result object is serialised back to text and
                                                        // re-parsed with the Gson parser so that gson can
                                                        // map it onto UserBean; it is saved into userSPF
                                                        // before MainActy starts.
                                                        JsonObject jbt = (JsonObject) jsonParser.parse(jb
                                                                .getJSONObject("result").toString());
                                                        UserBean userBean = gson.fromJson(jbt,UserBean.class);
                                                        userBean.toSaveXML(userSPF);
                                                        Intent intent=new Intent(RegistNameInfoActy.this,MainActy.class);
                                                        startActivity(intent);
                                                        finish();
                                                    }else {
                                                        toshowError(jb.getString("result"));

                                                    }
                                                }
                                                catch (Exception e){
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
                                        // The dialog is dismissed on the callback thread, while
                                        // the message is posted to the UI thread.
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
                                // Login was refused; the server's result text is shown and the
                                // chain stops.
                                mLoadingDlg.dismiss();
                                toshowError(jb.get("result").toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mLoadingDlg.dismiss();
                        }
                    }
                });

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                toshowError("网络连接较慢，请稍后再试");
                mLoadingDlg.dismiss();
            }
        });
    }

    @Override
    public void initView() {
        // The left arrow is made visible here and wired to onClick in initEvent, where it finishes
        // the screen.
        initTitleBar(R.id.rna_titleBar,"燃气管家");
        titleBar.leftIV.setVisibility(View.VISIBLE);
        rna_et_name=(EditText)findViewById(R.id.rna_et_name);//姓名
        rna_et_userName=(EditText)findViewById(R.id.rna_et_userName);//用户名
        rna_et_email=(EditText)findViewById(R.id.rna_et_email);//邮箱
        rna_et_psd=(EditText)findViewById(R.id.rna_et_psd);//密码
        rna_et_psdComfirm=(EditText)findViewById(R.id.rna_et_psdComfirm);//确认密码
        rna_bn_regist=(ImageView)findViewById(R.id.rna_bn_regist);//确认注册
        // Same 600:80 sizing as the first step: a windowWidth of 1100 gives width 1080 and height
        // 144.
        width=windowWidth-20;
        height=(int)(width/600f*80);
        rna_bn_regist.setLayoutParams(new LinearLayout.LayoutParams(width,height));

    }

    @Override
    public void initData() {
        // Null when the extra is absent.
        meterNumParam=getIntent().getStringExtra("meterNumParam");
    }

    @Override
    public void initViewData() {

    }

    @Override
    public void initEvent() {
        titleBar.leftIV.setOnClickListener(this);
        rna_bn_regist.setOnClickListener(this);

    }
}
