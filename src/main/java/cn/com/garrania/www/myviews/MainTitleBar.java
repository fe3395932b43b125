/*
 * A title bar view that inflates its layout into itself and keeps the child views in public fields
 * so callers can reach them directly. It also paints the inner top layout with the app colour. The
 * image setters load a resource and make the matching image visible. The background colour
 * override targets the inner layout rather than the bar.
 */
package cn.com.garrania.www.myviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.garrania.www.R;

public class MainTitleBar extends RelativeLayout {

    public ImageView leftIV, titleIV;
    public TextView rightTV, leftTV, titleTV;
    public ImageButton rightIV;

    private RelativeLayout top_layout;

    public MainTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MainTitleBar(Context context) {
        super(context);
        init(context);
    }

    public MainTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Every constructor runs this, and the setters below use the views found here, so they only
     * work once init has inflated the layout.
     */
    private void init(Context context) {

        LayoutInflater.from(context).inflate(R.layout.include_maintop, this);

        leftIV = (ImageView) findViewById(R.id.im_iv_left);
        leftTV = (TextView) findViewById(R.id.im_tv_left);
        rightIV = (ImageButton) findViewById(R.id.im_iv_right);
        rightTV = (TextView) findViewById(R.id.im_tv_right);

        titleTV = (TextView) findViewById(R.id.im_tv_title);
        titleIV = (ImageView) findViewById(R.id.im_iv_title);

        top_layout = (RelativeLayout) findViewById(R.id.top_layout);
        top_layout.setBackgroundResource(R.color.appColor);
    }


    /**
     * 设置左图表
     */
    public void setLeftBackground(int resid) {

        leftIV.setImageResource(resid);
        leftIV.setVisibility(VISIBLE);
    }

    /**
     * 设置右图表
     */
    public void setRightBackground(int resid) {

        rightIV.setImageResource(resid);
        rightIV.setVisibility(VISIBLE);
    }

    /**
     * 设置中间图表
     */
    public void setTitleBackground(int resid) {
        titleIV.setImageResource(resid);
        titleIV.setVisibility(VISIBLE);
    }

    /**
     * 设置背景色
     */
    @Override
    public void setBackgroundColor(int color) {
        // Overrides View.setBackgroundColor without calling super, so the colour goes on the inner
        // layout and replaces the app colour set in init, while this view's own background stays
        // unchanged.
        top_layout.setBackgroundColor(color);
        top_layout.setVisibility(VISIBLE);
    }
}
