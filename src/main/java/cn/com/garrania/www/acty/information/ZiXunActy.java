/*
 * Menu screen with four image buttons. Three of them open H5IndexActivity on a fixed portal page
 * passed in its "url" extra, and the fourth opens FeedbackActy. Button sizes are derived from the
 * window width when the views are set up.
 */
package cn.com.garrania.www.acty.information;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.garrania.www.R;
import cn.com.garrania.www.app.BaseActivity;

public class ZiXunActy extends BaseActivity {

    private ImageView btn_tz; //通知
    private ImageView btn_zx; //资讯
    private ImageView btn_bz; //帮助
    private ImageView btn_yjfk; //意见反馈


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zi_xun_acty);
        initAll();
    }


    @Override
    public void initView() {
        initTitleBar(R.id.zx_title, "燃气管家", "", "");
        titleBar.setLeftBackground(R.mipmap.fanhui);
        btn_tz = (ImageView) findViewById(R.id.btn_tz);
        btn_zx = (ImageView) findViewById(R.id.btn_zx);
        btn_bz = (ImageView) findViewById(R.id.btn_bz);
        btn_yjfk = (ImageView) findViewById(R.id.btn_yjfk);

        //计算按钮的ImageView的大小
        int w = this.windowWidth - 30; //除去margin的左右
        // Keeps a 602:96 width-to-height ratio. For example, windowWidth 1080 gives w 1050 and h =
        // 1050/602*96 = 167.4, truncated to 167. The float cast stops integer division from
        // cutting w/602 down to 1 first.
        int h = (int) ((float) w / 602 * 96);

        btn_tz.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        btn_zx.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        btn_bz.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        btn_yjfk.setLayoutParams(new LinearLayout.LayoutParams(w, h));
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViewData() {

    }

    @Override
    public void initEvent() {

        // The activity handles all four clicks itself, picking the action by view id in onClick.
        btn_tz.setOnClickListener(this);
        btn_zx.setOnClickListener(this);
        btn_bz.setOnClickListener(this);
        btn_yjfk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handling runs before the id switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_tz: //通知
                Intent yz_intent = new Intent(this, H5IndexActivity.class);
                // H5IndexActivity loads this extra as its start page, and its host decides which
                // later links get the user id.
                yz_intent.putExtra("url", "https://www.gas-portal.example//APP/NotifyList");
                startActivity(yz_intent);
                break;

            case R.id.btn_zx: //资讯
                Intent zx_intent = new Intent(this, H5IndexActivity.class);
                zx_intent.putExtra("url", "https://www.gas-portal.example//APP/InfoList");
                startActivity(zx_intent);
                break;

            case R.id.btn_bz: //帮助
                Intent bz_intent = new Intent(this, H5IndexActivity.class);
                bz_intent.putExtra("url", "https://www.gas-portal.example//APP/HelpInfo");
                startActivity(bz_intent);
                break;

            case R.id.btn_yjfk: //意见反馈
                startActivity(new Intent(this, FeedbackActy.class));
                break;
        }
    }
}
