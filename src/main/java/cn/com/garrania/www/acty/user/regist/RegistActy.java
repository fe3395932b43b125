/*
 * Validates the first registration step: a phone number, a password and its confirmation. initView
 * looks up the input views and sizes the submit image, initEvent routes both taps to onClick, and
 * onClick checks the fields in a fixed order. Each failed check shows a toast, clears the
 * offending field and stops, so later checks never run. No request is sent from this code, even
 * when every check passes.
 */
package cn.com.garrania.www.acty.user.regist;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.garrania.www.R;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.util.ContentData;

//用户注册1
public class RegistActy extends BaseActivity {
    private EditText rpp_et_phone,rpp_et_yzm,rpp_et_psdNum,rpp_et_psdNumComfirm;
    private TextView rpp_tv_getYZM;
    private ImageView rpp_bn_submit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_phone_psd);
        initAll();
    }



    /**
     * The base onClick runs first, then the tapped view's id picks the branch; every failing
     * branch ends with break so at most one message is shown per tap.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // Only the phone format is checked here; a valid number falls through to the break
            // without any further action.
            case R.id.rpp_tv_getYZM://获取验证码
                String phoneNum=rpp_et_phone.getText().toString();
                if (!ContentData.isMobileNumber(phoneNum)){
                    Toast.makeText(context,"请输入正确的手机号", Toast.LENGTH_LONG).show();
                    rpp_et_phone.setText("");
                    break;
                }
                break;
            case R.id.rpp_bn_submit://提交
                String phoneNum2=rpp_et_phone.getText().toString();
                if (!ContentData.isMobileNumber(phoneNum2)){
                    Toast.makeText(context,"请输入正确的手机号", Toast.LENGTH_LONG).show();
                    rpp_et_phone.setText("");
                    break;
                }
                String psdNum=rpp_et_psdNum.getText().toString();
                // Accepts 6 to 16 characters inclusive, for example "abc123" (6) passes and
                // "abc12" (5) fails.
                if (!(psdNum.length()>=6&&psdNum.length()<=16)){
                    Toast.makeText(context,"请输入正确的密码", Toast.LENGTH_LONG).show();
                    rpp_et_psdNum.setText("");
                    break;
                }
                String psdNumCF=rpp_et_psdNumComfirm.getText().toString();
                // Compared only after the password length passes, so a mismatch message never
                // hides a length error; only the confirmation field is cleared.
                if (!psdNumCF.equals(psdNum)){
                    Toast.makeText(context,"两次输入密码不同，请重新输入", Toast.LENGTH_LONG).show();
                    rpp_et_psdNumComfirm.setText("");
                    break;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void initView() {
        rpp_et_phone=(EditText)findViewById(R.id.rpp_et_phone);//手机号
        rpp_et_yzm=(EditText)findViewById(R.id.rpp_et_yzm);//验证码
        rpp_et_psdNum=(EditText)findViewById(R.id.rpp_et_psdNum);//密码
        rpp_et_psdNumComfirm=(EditText)findViewById(R.id.rpp_et_psdNumComfirm);//确定密码
        rpp_tv_getYZM=(TextView)findViewById(R.id.rpp_tv_getYZM);//获取验证码
        rpp_bn_submit=(ImageView)findViewById(R.id.rpp_bn_submit);//提交按钮

        // The button keeps a 600:80 aspect ratio across the inherited width: a windowWidth of 740
        // gives width 720 and height (int)(720/600f*80) = 96.
        width=windowWidth-20;
        height=(int)(width/600f*80);
        rpp_bn_submit.setLayoutParams(new LinearLayout.LayoutParams(width,height));
    }

    @Override
    public void initData() {




    }



    @Override
    public void initViewData() {

    }

    @Override
    public void initEvent() {
        // Both views use this activity as their listener, so their taps reach the switch in
        // onClick.
        rpp_tv_getYZM.setOnClickListener(this);
        rpp_bn_submit.setOnClickListener(this);


    }
}
