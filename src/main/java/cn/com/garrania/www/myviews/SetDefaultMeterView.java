/*
 * A row for choosing a default gas meter, built from an inflated layout with two panels: one shows
 * when the row is selected and the other when it is not, and each value has a pair of text views.
 * initView1 fills every pair from an ItemGas and picks the panel from the item's default flag.
 * setSelected and setUnSelected switch panels and keep isSelected in step with them. initView
 * fills the same text from plain strings without storing an item.
 */
package cn.com.garrania.www.myviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.garrania.www.R;
import cn.com.garrania.www.entity.ItemGas;
import cn.com.garrania.www.util.ConfigSPF;

public class SetDefaultMeterView extends RelativeLayout implements
        View.OnClickListener {
    private TextView sdmi_tv_Num1, sdmi_tv_Num2;
    private TextView sdmi_tv_meterNum1, sdmi_tv_meterNum2;
    private TextView sdmi_tv_meterNickName1, sdmi_tv_meterNickName2,
            sdmi_tv_meterPlace1, sdmi_tv_meterPlace2;
    private LinearLayout sdmi_ll_selected, sdmi_ll_toSelected;

    /**
     * Mirrors which panel is visible: true while sdmi_ll_selected is showing.
     */
    private boolean isSelected = false;

    private ItemGas mItemGas;

    public SetDefaultMeterView(Context context) {
        super(context);
        init(context);
    }

    public SetDefaultMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SetDefaultMeterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setSelected() {
        isSelected = true;
        sdmi_ll_selected.setVisibility(View.VISIBLE);
        sdmi_ll_toSelected.setVisibility(View.GONE);
    }

    public void setUnSelected() {
        isSelected = false;
        sdmi_ll_selected.setVisibility(View.GONE);
        sdmi_ll_toSelected.setVisibility(View.VISIBLE);
    }

    /**
     * Needs initView1 first, because mItemGas stays null after the constructors and after
     * initView, so this throws a NullPointerException until then.
     */
    public String getMeterNum() {
        return mItemGas.getMeterNO() + "";
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.set_default_meter_item, this);
        sdmi_tv_Num1 = (TextView) findViewById(R.id.sdmi_tv_Num1);
        sdmi_tv_Num2 = (TextView) findViewById(R.id.sdmi_tv_Num2);

        sdmi_tv_meterNum1 = (TextView) findViewById(R.id.sdmi_tv_meterNum1);
        sdmi_tv_meterNum2 = (TextView) findViewById(R.id.sdmi_tv_meterNum2);

        sdmi_tv_meterNickName1 = (TextView) findViewById(R.id.sdmi_tv_meterNickName1);
        sdmi_tv_meterNickName2 = (TextView) findViewById(R.id.sdmi_tv_meterNickName2);

        sdmi_tv_meterPlace1 = (TextView) findViewById(R.id.sdmi_tv_meterPlace1);
        sdmi_tv_meterPlace2 = (TextView) findViewById(R.id.sdmi_tv_meterPlace2);

        sdmi_ll_selected = (LinearLayout) findViewById(R.id.sdmi_ll_selected);
        sdmi_ll_toSelected = (LinearLayout) findViewById(R.id.sdmi_ll_toSelected);
    }

    @Override
    public void onClick(View v) {
        // The selected case has no break and falls through, so a click on either panel runs the
        // same toggle, which reads the current state from the visibility of sdmi_ll_selected.
        switch (v.getId()) {
            case R.id.sdmi_ll_selected:

            case R.id.sdmi_ll_toSelected:
                if (sdmi_ll_selected.getVisibility() == View.VISIBLE) {
                    sdmi_ll_selected.setVisibility(View.GONE);
                    sdmi_ll_toSelected.setVisibility(View.VISIBLE);
                    isSelected = false;
                } else {
                    sdmi_ll_toSelected.setVisibility(View.GONE);
                    sdmi_ll_selected.setVisibility(View.VISIBLE);
                    isSelected = true;
                }
                break;
        }
    }

    /**
     * Leaves mItemGas and the selection panels as they are, so only the text changes.
     */
    public void initView(String num, String meterNum, String meterNickName,
                         String meterPlace) {
        setVisibility(View.VISIBLE);

        ConfigSPF.getInstance().getConfigSPF("user");

        sdmi_tv_Num1.setText(num);
        sdmi_tv_Num2.setText(num);

        sdmi_tv_meterNum1.setText(meterNum);
        sdmi_tv_meterNum2.setText(meterNum);

        sdmi_tv_meterPlace1.setText(meterPlace);
        sdmi_tv_meterPlace2.setText(meterPlace);

        sdmi_tv_meterNickName1.setText(meterNickName);
        sdmi_tv_meterNickName2.setText(meterNickName);
    }

    public void initView1(int num, ItemGas itemGas) {
        setVisibility(View.VISIBLE);
        mItemGas = itemGas;
        sdmi_tv_Num1.setText(num + "");
        sdmi_tv_Num2.setText(num + "");

        sdmi_tv_meterNum1.setText(itemGas.getMeterNO() + "");
        sdmi_tv_meterNum2.setText(itemGas.getMeterNO() + "");

        sdmi_tv_meterPlace1.setText(itemGas.getMeterAddress());
        sdmi_tv_meterPlace2.setText(itemGas.getMeterAddress());

        sdmi_tv_meterNickName1.setText(itemGas.getNickname());
        sdmi_tv_meterNickName2.setText(itemGas.getNickname());
        // Putting the nickname and place text views in the selected state is what lets a TextView
        // with marquee ellipsizing scroll long text.
        sdmi_tv_meterNickName1.setSelected(true);
        sdmi_tv_meterNickName2.setSelected(true);

        sdmi_tv_meterPlace1.setSelected(true);
        sdmi_tv_meterPlace2.setSelected(true);

        // Only the exact string "1" marks the default: "1" shows the selected panel, while "0", ""
        // or any other value shows the other one, and a null flag throws here.
        if (itemGas.getIsDefault().equals("1")) {
            setSelected();
        } else {
            setUnSelected();
        }
    }
}
