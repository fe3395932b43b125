/*
 * Lets the user enter an alarm threshold for one meter and sends it to the gas service. The meter
 * number and type arrive as extras from the list screen, and the type only decides whether the
 * input hint asks for a gas volume or an amount. On confirm, a non-empty value is posted together
 * with the user id and meter number. The reply is decoded with AESUtils, and the outcome is shown
 * in a dialog on the UI thread.
 */
package cn.com.garrania.www.acty.mainfunction.yujing;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.garrania.www.R;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.dialog.ErrorDialog;
import cn.com.garrania.www.entity.UserBean;
import cn.com.garrania.www.util.AESUtils;
import cn.com.garrania.www.util.LogTools;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//气表预警设置界面

public class YujingSetActy extends BaseActivity {

    private ImageView ysa_iv_comfirm;//确定
    private EditText ysa_et_name;//输入框


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yujing_set_acty);
        initAll();
    }

    @Override
    public void initView() {
        initTitleBar(R.id.yjs_titleBar, "燃气管家");
        titleBar.leftIV.setVisibility(View.VISIBLE);
        titleBar.leftIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The button width is the window width minus 20 px, and the height keeps a 600:80 ratio.
        // With a 1080 px window the width is 1060 and the height is 1060/600*80 = 141.33, which
        // truncates to 141.
        int width=windowWidth-20;
        int height=(int)((float)width/600*80);//按600:80的宽高比缩放
        ysa_iv_comfirm = (ImageView)findViewById(R.id.ysa_iv_comfirm);
        ysa_iv_comfirm.setLayoutParams(new LinearLayout.LayoutParams(width,height));
        ysa_et_name= (EditText) findViewById(R.id.ysa_et_name);
        // -1 is the fallback when no type is passed, so a missing extra falls into the amount
        // branch.
        int type=getIntent().getIntExtra("MeterType", -1);
        if(type==0){//0为气量，其他为金额
            ysa_et_name.setHint("请输入预警气量");
        }else{
            ysa_et_name.setHint("请输入预警金额");
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViewData() {

    }

    @Override
    public void initEvent() {
        ysa_iv_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBean userBean = new UserBean(userSPF);
                String userId = userBean.getUserid();//登录用户的id
                // This is read from the launching intent at click time and is null if the list
                // screen sent no meter number.
                String meterNumber = getIntent().getStringExtra("MeterNumber");
                String waringValue = ysa_et_name.getText().toString();
                // Only an exact empty string is rejected; any other text, spaces included, is sent
                // as typed.
                if (waringValue.equals("")) {
                    toastMy.toshow("请输入预警值");
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("FunID", "33");
                    // The three fields are joined with "|" in a fixed order: user id, meter
                    // number, value. For example, user "u1", meter "M01" and value "50" give
                    // "u1|M01|50".
                    map.put("Data", userId + "|" + meterNumber + "|" + waringValue);
                    mLoadingDlg.show();
                    toQuery("https://www.gprs-service.example/GPRSService/GPRSService", map, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    // Decoding happens on the callback thread, and only the
                                    // resulting string is passed to runOnUiThread.
                                    final String response = AESUtils.decode(s);
                                    Log.e("jw", "s=" + response);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                LogTools.show("设置预警值返回：" + response);
                                                JSONObject jb = new JSONObject(response);

                                                // State is read with getInt, which also accepts a
                                                // numeric string. A missing or non-numeric State
                                                // throws into the catch below.
                                                if (jb.getInt("State") == 1) {
                                                    mLoadingDlg.dismiss();
                                                    // The success message reuses the error dialog, and
                                                    // needCloseActy is called on the dialog it returns.
                                                    // When this screen is left, the list screen's
                                                    // onResume reloads the saved value.
                                                    ErrorDialog errorDialog = toshowError("气表预警设置成功");
                                                    errorDialog.needCloseActy();
                                                } else {
                                                    mLoadingDlg.dismiss();
                                                    toshowError(jb.getString("result"));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // Parse failures and network errors both end with
                                                // the loading dialog dismissed and the same failure
                                                // message.
                                                mLoadingDlg.dismiss();
                                                toshowError("设置失败，请稍后再试");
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
                                            toshowError("设置失败，请稍后再试");
                                        }
                                    });
                                }
                            });
                }
            }
        });
    }

}
