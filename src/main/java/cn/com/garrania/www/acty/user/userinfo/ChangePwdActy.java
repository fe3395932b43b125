/*
 * Lets a signed-in user change their password. onCreate builds userBean from userSPF, then
 * initView sizes the confirm button and initEvent routes its clicks to onClick. onClick checks the
 * three fields in a fixed order, and only when every check passes does it call changePwd.
 * changePwd shows a loading dialog and posts FunID 28 with a pipe-joined Data string through
 * toQuery. It then AES-decodes the reply and shows the outcome on the UI thread.
 */
package cn.com.garrania.www.acty.user.userinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class ChangePwdActy extends BaseActivity {
    private EditText old_pwd, new_pwd, re_pwd;
    private ImageView confirm;
    private UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pwd_acty);
        // userBean has to exist before any click, because changePwd reads the user id from it to
        // build the request.
        userBean = new UserBean(userSPF);
        initAll();
    }

    @Override
    public void initView() {
        initTitleBar(R.id.cpwd_title, "燃气管家", "", "");
        titleBar.setLeftBackground(R.mipmap.fanhui);

        old_pwd = (EditText) findViewById(R.id.old_pwd);
        new_pwd = (EditText) findViewById(R.id.new_pwd);
        re_pwd = (EditText) findViewById(R.id.re_pwd);
        confirm = (ImageView) findViewById(R.id.confirm);

        // Keeps the button at a 600:80 aspect ratio. For example, windowWidth 720 gives a width of
        // 700 and a height of 700/600*80 = 93.33, cut to 93.
        int btnWidth = windowWidth - 20;
        int btnHeight = (int) (btnWidth / 600f * 80f);
        confirm.setLayoutParams(new LinearLayout.LayoutParams(btnWidth, btnHeight));
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViewData() {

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
                // The checks run in order, and the first failure shows its message and stops. The
                // order is empty old password, empty new password, new length, confirmation match,
                // then the '|' character.
                if (old_pwd.getText().toString().equals("")) {
                    toshowError("旧密码不能为空");
                } else if (new_pwd.getText().toString().equals("")) {
                    toshowError("新密码不能为空");
                } else if (new_pwd.getText().toString().length() < 6 || new_pwd.getText().toString().length() > 16) {
                    toshowError(getResources().getString(R.string.pwd_len));
                } else if(!re_pwd.getText().toString().equals(new_pwd.getText().toString())){
                    toshowError(getResources().getString(R.string.repwd));
                } else if((old_pwd.getText().toString() + new_pwd.getText().toString()).contains("|")){
                    toshowError("密码不能含有字符|");
                } else {
                    changePwd();
                }
                break;
        }
    }

    /*
    * FunID=28, Data="userid|oldpwd|newpwd"
    * */
    public void changePwd() {
        // The dialog is final so that both the success and the error callbacks can dismiss it.
        final LoadingDlg loadingDlg = new LoadingDlg(context, "修改密码中...");
        loadingDlg.show();

        Map<String, String> requestParam = new HashMap<String, String>();
        requestParam.put("FunID", "28");
        // Fields are joined with '|', so onClick keeps '|' out of both passwords.
        requestParam.put("Data", userBean.getUserid() + "|" + old_pwd.getText().toString() + "|" + new_pwd.getText().toString());
        toQuery("https://www.meter-service.example/GPRSService/GPRSService", requestParam, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                // The reply is decoded on the callback's thread, and all dialog work is then
                // posted to the UI thread.
                final String response = AESUtils.decode(s);
                LogTools.show("s=" + response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LogTools.show("修改密码:" + response);
                            // The dialog is dismissed before parsing so it closes even if the JSON
                            // is invalid. The catch block dismisses it again only if it is still
                            // showing.
                            if (loadingDlg != null && loadingDlg.isShowing())
                                loadingDlg.dismiss();
                            JSONObject jb = new JSONObject(response);
                            // Success requires State to equal the string "1". Any other State
                            // value shows the server's result text.
                            if (jb.get("State").equals("1")) {
                                ErrorDialog errorDialog = toshowError("密码修改成功");
                                errorDialog.needCloseActy();
                            } else {
                                // If the "result" key is missing, a JSONException is thrown, which
                                // the catch below turns into the network message.
                                toshowError(jb.get("result").toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toshowError("网络连接较慢，请稍后再试");
                            if (loadingDlg != null && loadingDlg.isShowing())
                                loadingDlg.dismiss();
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
                        // A network failure posts to the UI thread, shows the slow-network message
                        // and closes the loading dialog.
                        toshowError("网络连接较慢，请稍后再试");
                        if (loadingDlg != null && loadingDlg.isShowing())
                            loadingDlg.dismiss();
                    }
                });
            }
        });
    }
}
