/*
 * Lets the user set a nickname for one meter: the meter number and address arrive as the intent
 * extras "MeterNum" and "MeterAddress" and are shown read-only, and confirm sends
 * userid|meter|nickname with FunID 29. The AES-decoded reply's State chooses between a success
 * dialog flagged with needCloseActy and the server's result message, and each outcome, including a
 * failed request, dismisses the loading dialog.
 */
package cn.com.garrania.www.acty.qbmanage;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.garrania.www.R;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.dialog.ErrorDialog;
import cn.com.garrania.www.dialog.LoadingDlg;
import cn.com.garrania.www.entity.UserBean;
import cn.com.garrania.www.util.AESUtils;
import cn.com.garrania.www.util.LogTools;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QbNickNameActy extends BaseActivity {
    private EditText nickname;
    private TextView qb_address, rqid;
    private String meterNum;
    private ImageView confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qb_nick_name_acty);
        initAll();
    }

    @Override
    public void initView() {
        initTitleBar(R.id.nick_title, "燃气管家", "", "");
        titleBar.setLeftBackground(R.mipmap.fanhui);
        rqid = (TextView) findViewById(R.id.rqid);
        nickname = (EditText) findViewById(R.id.nickname);
        qb_address = (TextView) findViewById(R.id.qb_address);
        confirm = (ImageView) findViewById(R.id.confirm);

        // Same sizing rule as the bind screen: window width minus 30 px at a 600:80 ratio.
        width = windowWidth - 30;
        height = (int) (width / 600.0f * 80);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        confirm.setLayoutParams(lp);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViewData() {
        // Kept in a field because confirm sends it later; a missing extra leaves it null, which
        // the string concatenation turns into the text "null".
        meterNum = getIntent().getStringExtra("MeterNum");
        String address = getIntent().getStringExtra("MeterAddress");
        qb_address.setText(address);
        rqid.setText(meterNum);
    }

    @Override
    public void initEvent() {
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.confirm:
                String nickNameString = nickname.getText().toString();
                // Only empty input is rejected, so a nickname of spaces is sent as typed.
                if (nickNameString.length() == 0) {
                    toastMy.toshow("请输入用户名");
                    break;
                }
                UserBean userBean = new UserBean(userSPF);
                final LoadingDlg loadingDlg = new LoadingDlg(context, "绑定气表加载中...");
                loadingDlg.show();

                Map<String, String> map = new HashMap<String, String>();
                map.put("FunID", "29");
                // Pipe-joined Data, e.g. "u1|12345678901234|Kitchen"; a "|" inside the nickname
                // would add an extra field.
                map.put("Data", userBean.getUserid() + "|" + meterNum + "|" + nickNameString);

                toQuery("https://www.meter-service.example/GPRSService/GPRSService", map,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                final String response = AESUtils.decode(s);
                                LogTools.show("s=" + response);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            LogTools.show("修改气表昵称返回：" + response);
                                            JSONObject jb = new JSONObject(response);
                                            // Reading State through string concatenation accepts
                                            // it whether the JSON holds the number 1 or the text
                                            // "1".
                                            if (("" + jb.get("State")).equals("1")) {
                                                ErrorDialog dialog = toshowError("昵称修改成功");
                                                dialog.needCloseActy();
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
                        // Request failures are shown on the UI thread with the same message as a
                        // bad reply.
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
                break;
        }
    }
}
