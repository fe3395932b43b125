/*
 * A checkable meter row: clicking anywhere on the row flips its checkbox, and initView stores the
 * meter number and place that the getters hand back. When SetConnectMeterActy's static isDefault
 * flag is set, a click first calls that class's clearLLViewCheck before flipping. setSelected is
 * redirected to the checkbox.
 */
package cn.com.garrania.www.myviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.garrania.www.R;
import cn.com.garrania.www.acty.user.regist.SetConnectMeterActy;
import cn.com.garrania.www.entity.GasSetItem;

public class SetMeterView extends RelativeLayout {
    private CheckBox sa_check;
    private TextView sa_menterName, sa_place;
    public ImageView leftIV, titleIV;
    public TextView rightTV, leftTV, titleTV;
    public ImageButton rightIV;
    private RelativeLayout setmeter_layout;
    private String meterNum = "";
    private String place = "";
    private RelativeLayout top_layout;

    public SetMeterView(Context context) {
        super(context);
        init(context);
    }

    public SetMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SetMeterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CheckBox getCheckBox() {
        return sa_check;
    }

    /**
     * Built from the fields initView stored, so before initView both values are empty strings.
     */
    public GasSetItem getMeterInfo() {
        GasSetItem gasSetItem = new GasSetItem(place, meterNum + "");
        return gasSetItem;
    }

    public String getMeterNumber() {
        return meterNum + "";
    }

    /**
     * Unlike getMeterInfo, this reads the displayed text, so the result keeps the "地址：" prefix
     * that initView adds; for example, place "A" gives "地址：A".
     */
    public String getMeterAddress() {
        return sa_place.getText().toString() + "";
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.setmeter_item, this);

        setmeter_layout = (RelativeLayout) findViewById(R.id.setmeter_layout);
        sa_check = (CheckBox) findViewById(R.id.sa_check);
        sa_menterName = (TextView) findViewById(R.id.sa_menterName);
        sa_place = (TextView) findViewById(R.id.sa_place);
        setmeter_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SetConnectMeterActy.isDefault) {
                    SetConnectMeterActy.clearLLViewCheck();
                }
                // The state is read after clearLLViewCheck, so the toggle starts from whatever
                // state that call leaves this checkbox in.
                boolean lastInfo = sa_check.isChecked();
                sa_check.setChecked(!lastInfo);
            }
        });

    }

    public void initView(boolean defaultInfo, String meterNum, String place) {

        sa_check.setChecked(defaultInfo);
        // A null meterNum is shown as the text "null" because of the string concatenation.
        sa_menterName.setText(meterNum + "");
        sa_place.setText("地址：" + place);

        this.meterNum = meterNum;
        this.place = place;
    }

    @Override
    public void setSelected(boolean isSelected) {
        sa_check.setChecked(isSelected);
    }

    public boolean getMeterSelected() {
        return sa_check.isChecked();
    }
}
