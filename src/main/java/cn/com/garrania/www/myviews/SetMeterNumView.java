/*
 * A row that shows one meter's nickname, number, location and set amount, and keeps the type and
 * number for its getters. initView writes the text and formats the amount to two decimals, with a
 * unit chosen by the type.
 */
package cn.com.garrania.www.myviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.garrania.www.R;

import java.text.DecimalFormat;

public class SetMeterNumView extends RelativeLayout {

	private TextView si_tv_meterNickName, si_tv_meterNum;
	private TextView si_tv_meterSetNum, si_tv_meterLocation;
	private TextView si_tv_meterSetNum1;
	private int meterType;
	private String meterNum;
	private LinearLayout sii_ll_right1, sii_ll_right2;

	public SetMeterNumView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SetMeterNumView(Context context) {
		super(context);
		init(context);
	}

	public SetMeterNumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

		LayoutInflater.from(context).inflate(R.layout.setmeter_iitem, this);

		si_tv_meterNickName = (TextView) findViewById(R.id.si_tv_meterNickName);
		si_tv_meterNum = (TextView) findViewById(R.id.si_tv_meterNum);
		si_tv_meterSetNum = (TextView) findViewById(R.id.si_tv_meterSetNum);
		si_tv_meterLocation = (TextView) findViewById(R.id.si_tv_meterLocation);
		sii_ll_right2 = (LinearLayout) findViewById(R.id.sii_ll_right2);
		sii_ll_right2.setVisibility(VISIBLE);
		si_tv_meterSetNum1 = (TextView) findViewById(R.id.si_tv_meterSetNum1);
	}

	public String getMeterNum() {
		return meterNum;
	}

	public int getMeterType() {
		return meterType;
	}

	public void initView(int meterType, String meterNum, String meterNickName,
			String meterLocation, String meterSetNum) {
		this.meterType = meterType;
		this.meterNum = meterNum;
		setVisibility(VISIBLE);
		si_tv_meterLocation.setText(meterLocation);
		si_tv_meterNickName.setText(meterNickName);
		si_tv_meterNickName.setSelected(true);
		si_tv_meterLocation.setSelected(true);
		si_tv_meterNum.setText(meterNum);

		// The pattern always gives exactly two decimals and at least one integer digit; for
		// example "3.5" becomes "3.50", "0.5" becomes "0.50" and "1234.567" becomes "1234.57".
		DecimalFormat df = new DecimalFormat("##0.00");

		// An empty amount leaves si_tv_meterSetNum1 with whatever text it already had. A
		// non-numeric amount throws NumberFormatException from parseFloat, and a null one throws
		// before that.
		if (meterSetNum.equals("")) {

		} else {
			meterSetNum = df.format(Float.parseFloat(meterSetNum));
			// Type 0 gets the cubic-metre unit and type 1 the yuan sign, while any other type
			// leaves the amount text unchanged.
			if (meterType == 0) {
				si_tv_meterSetNum1.setText(meterSetNum + "m³");
			} else if (meterType == 1) {
				si_tv_meterSetNum1.setText(meterSetNum + "元");
			}

		}

	}
}
