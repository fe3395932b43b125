/*
 * Shows up to five fixed meter slots filled from the JSON array in the "Meters" extra, and lets
 * the user first link meters and then choose one as the default. initData parses the array into
 * gasSetItems, and initViewData makes the first N slots visible, one per item. The link click
 * hides every unticked slot and records the ticked meter numbers in cpnnectMetersList. It then
 * unticks all slots so the next tick marks the default. The default click calls makePartParam to
 * build "default#other#other" and hands it to RegistNameInfoActy as "meterNumParam" before
 * finishing.
 */
package cn.com.garrania.www.acty.user.regist;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.garrania.www.R;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.entity.GasSetItem;
import cn.com.garrania.www.myviews.SetMeterView;
import cn.com.garrania.www.util.LogTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/***
 * 关联气表页面
 */
public class SetMeterActy extends BaseActivity{

    /**
     * The five slots come from the layout and are static so that the static setDefaultChecked can
     * reach them; they refer to the views of the most recently initialised screen.
     */
    private static SetMeterView sa_meter1;
    private static SetMeterView sa_meter2;
    private static SetMeterView sa_meter3;
    private static SetMeterView sa_meter4;
    private static SetMeterView sa_meter5;


    //有参数，从上一步的页面seta传来的
    private String Meters = "";
    private List<GasSetItem> gasSetItems = new ArrayList<>();


    //是否已经关联
    public static boolean isDefault = false;

    private ImageView sa_bn_setConnectMeter;
    private ImageView sa_bn_setDefaultMeter;
    private List<GasSetItem> defaultGasSetItems = new ArrayList<>();
    //气表总的个数
    private int total = 0;

    //关联参数
    private String connectMetersParams = "";
    //总的参数
    private String connectMetersParams1 = "";
    //关联气表列表
    private List<String> cpnnectMetersList = new ArrayList<>();

    /**
     * Becomes true once slot 1 has been recorded or the link click has completed; it lets the slot
     * 1 branch skip the "nothing ticked" check on a later press.
     */
    private boolean hasSetGuanLian = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setmeter_acty);
        initAll();
    }

    @Override
    public void initView() {
        initTitleBar(R.id.sa_titleBar,"燃气管家");
        titleBar.setLeftBackground(R.mipmap.fanhui);
        sa_meter1 = (SetMeterView) findViewById(R.id.sa_meter1);
        sa_meter2 = (SetMeterView) findViewById(R.id.sa_meter2);
        sa_meter3 = (SetMeterView) findViewById(R.id.sa_meter3);
        sa_meter4 = (SetMeterView) findViewById(R.id.sa_meter4);
        sa_meter5 = (SetMeterView) findViewById(R.id.sa_meter5);
        sa_bn_setDefaultMeter = (ImageView) findViewById(R.id.sa_bn_setDefaultMeter);
        sa_bn_setConnectMeter = (ImageView) findViewById(R.id.sa_bn_setConnectMeter);
        // Same 600:80 ratio as the image buttons, e.g. windowWidth 720 gives width 690 and height
        // 92.
        width = windowWidth - 30;
        height = (int) (80 * (width / 600f));
        sa_bn_setConnectMeter.setLayoutParams(new LinearLayout.LayoutParams(width,height));
        sa_bn_setDefaultMeter.setLayoutParams(new LinearLayout.LayoutParams(width,height));
    }

    @Override
    public void initData() {
        // A missing or non-array "Meters" value is caught here, leaving gasSetItems empty or
        // partly filled, so initViewData then shows fewer or no slots.
        try {
            Meters = getIntent().getStringExtra("Meters");
            JSONArray jsonArray = new JSONArray(Meters);
            GasSetItem mGasSetItem;
            for (int i = 0;i<jsonArray.length();i++){
                mGasSetItem = gson.fromJson(jsonArray.getJSONObject(i).toString(),GasSetItem.class);
                gasSetItems.add(mGasSetItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initEvent() {
        // Both buttons route to onClick below; the click logic relies on initViewData having
        // already set slot visibility.
        sa_bn_setConnectMeter.setOnClickListener(this);
        sa_bn_setDefaultMeter.setOnClickListener(this);
    }

    @Override
    public void initViewData() {
        // Only totals of 1 to 5 reveal slots; with 0 or more than 5 items the if-chain matches
        // nothing and no slot is made visible.
        total = gasSetItems.size();
        if(total==1){
            sa_meter1.setVisibility(View.VISIBLE);
            sa_meter1.initView(false,gasSetItems.get(0).getMeterNum(),gasSetItems.get(0).getAddress());
        }else if(total==2){
            sa_meter1.setVisibility(View.VISIBLE);
            sa_meter1.initView(false,gasSetItems.get(0).getMeterNum(),gasSetItems.get(0).getAddress());
            sa_meter2.setVisibility(View.VISIBLE);
            sa_meter2.initView(false,gasSetItems.get(1).getMeterNum(),gasSetItems.get(1).getAddress());
        }else if(total==3){
            sa_meter1.setVisibility(View.VISIBLE);
            sa_meter1.initView(false,gasSetItems.get(0).getMeterNum(),gasSetItems.get(0).getAddress());
            sa_meter2.setVisibility(View.VISIBLE);
            sa_meter2.initView(false,gasSetItems.get(1).getMeterNum(),gasSetItems.get(1).getAddress());
            sa_meter3.setVisibility(View.VISIBLE);
            sa_meter3.initView(false,gasSetItems.get(2).getMeterNum(),gasSetItems.get(2).getAddress());
        }else if(total==4){
            sa_meter1.setVisibility(View.VISIBLE);
            sa_meter1.initView(false,gasSetItems.get(0).getMeterNum(),gasSetItems.get(0).getAddress());
            sa_meter2.setVisibility(View.VISIBLE);
            sa_meter2.initView(false,gasSetItems.get(1).getMeterNum(),gasSetItems.get(1).getAddress());
            sa_meter3.setVisibility(View.VISIBLE);
            sa_meter3.initView(false,gasSetItems.get(2).getMeterNum(),gasSetItems.get(2).getAddress());
            sa_meter4.setVisibility(View.VISIBLE);
            sa_meter4.initView(false,gasSetItems.get(3).getMeterNum(),gasSetItems.get(3).getAddress());
        }else if(total==5){
            sa_meter1.setVisibility(View.VISIBLE);
            sa_meter1.initView(false,gasSetItems.get(0).getMeterNum(),gasSetItems.get(0).getAddress());
            sa_meter2.setVisibility(View.VISIBLE);
            sa_meter2.initView(false,gasSetItems.get(1).getMeterNum(),gasSetItems.get(1).getAddress());
            sa_meter3.setVisibility(View.VISIBLE);
            sa_meter3.initView(false,gasSetItems.get(2).getMeterNum(),gasSetItems.get(2).getAddress());
            sa_meter4.setVisibility(View.VISIBLE);
            sa_meter4.initView(false,gasSetItems.get(3).getMeterNum(),gasSetItems.get(3).getAddress());
            sa_meter5.setVisibility(View.VISIBLE);
            sa_meter5.initView(false,gasSetItems.get(4).getMeterNum(),gasSetItems.get(4).getAddress());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.sa_bn_setConnectMeter:
                //关联气表
                if(sa_meter1.getVisibility()==View.VISIBLE&&sa_meter1.getMeterSelected()){
                    //如果是选中的状态
                    connectMetersParams = connectMetersParams+sa_meter1.getMeterNumber()+"#";
                    cpnnectMetersList.add(sa_meter1.getMeterNumber());
                    hasSetGuanLian = true;
                }else {
                    // Slots 2 to 5 are tested here by tick state only, not visibility; a hidden
                    // slot stays unticked because setDefaultChecked clears it.
                    if(!hasSetGuanLian&&!sa_meter2.getMeterSelected()&&!sa_meter3.getMeterSelected()
                            &&!sa_meter4.getMeterSelected()&&!sa_meter5.getMeterSelected()){
                        toshowError("请选中关联气表");
                        return;
                    }
                    sa_meter1.setVisibility(View.GONE);
                }
                // Each remaining slot is kept only if visible and ticked; otherwise it is hidden,
                // so after this click only linked meters stay on screen, in slot order.
                if(sa_meter2.getVisibility()==View.VISIBLE&&sa_meter2.getMeterSelected()){
                    //如果是选中的状态
                    connectMetersParams = connectMetersParams+sa_meter2.getMeterNumber()+"#";
                    cpnnectMetersList.add(sa_meter2.getMeterNumber());
                } else {
                    sa_meter2.setVisibility(View.GONE);
                }
                if(sa_meter3.getVisibility()==View.VISIBLE&&sa_meter3.getMeterSelected()){
                    //如果是选中的状态
                    connectMetersParams = connectMetersParams+sa_meter3.getMeterNumber()+"#";
                    cpnnectMetersList.add(sa_meter3.getMeterNumber());
                }else {
                    sa_meter3.setVisibility(View.GONE);
                }
                if(sa_meter4.getVisibility()==View.VISIBLE&&sa_meter4.getMeterSelected()){
                    //如果是选中的状态
                    connectMetersParams = connectMetersParams+sa_meter4.getMeterNumber()+"#";
                    cpnnectMetersList.add(sa_meter4.getMeterNumber());
                }else {
                    sa_meter4.setVisibility(View.GONE);
                }
                if(sa_meter5.getVisibility()==View.VISIBLE&&sa_meter5.getMeterSelected()){
                    //如果是选中的状态
                    connectMetersParams = connectMetersParams+sa_meter5.getMeterNumber()+"#";
                    cpnnectMetersList.add(sa_meter5.getMeterNumber());
                }else {
                    sa_meter5.setVisibility(View.GONE);
                }
                LogTools.show(connectMetersParams);
                // Removes the final '#', e.g. "A#B#" becomes "A#B"; the guard above ensures at
                // least one number was appended in the first press.
                connectMetersParams = connectMetersParams.substring(0,connectMetersParams.length()-1);
                Log.i("hq","关联参数"+connectMetersParams);
                //更新按钮状态--重新设置默认气表
                sa_bn_setConnectMeter.setVisibility(View.GONE);
                sa_bn_setDefaultMeter.setVisibility(View.VISIBLE);
                hasSetGuanLian = true;
                // Unticks all five slots so that the user's next tick on a visible slot names the
                // default meter.
                setDefaultChecked();
                isDefault=true;
                break;
            case R.id.sa_bn_setDefaultMeter:
                // Requires one ticked slot; setDefaultChecked cleared the earlier link ticks, so
                // this tick is the default choice.
                if(!sa_meter1.getMeterSelected()&&!sa_meter2.getMeterSelected()
                        &&!sa_meter3.getMeterSelected()&&!sa_meter4.getMeterSelected()
                        &&!sa_meter5.getMeterSelected()){
                    toshowError(getResources().getString(R.string.no_moren));
                    return;
                }
                // Fills connectMetersParams1, which is the only value passed on.
                makePartParam();

                Intent intent = new Intent(context,RegistNameInfoActy.class);
                intent.putExtra("meterNumParam",connectMetersParams1);
                LogTools.show("传递的气表字符串是："+connectMetersParams1);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * The default is the first ticked slot in order 1 to 5. It is removed from cpnnectMetersList,
     * and the remaining linked numbers are appended after it. For example, links [A, B, C] with B
     * ticked give "B#A#C". A single link A with A ticked gives just "A".
     */
    public void makePartParam() {
        String DefaultMeterNumber = "";
        if(sa_meter1.getMeterSelected()){
            DefaultMeterNumber = sa_meter1.getMeterNumber();
        }else  if(sa_meter2.getMeterSelected()){
            DefaultMeterNumber = sa_meter2.getMeterNumber();
        }else  if(sa_meter3.getMeterSelected()){
            DefaultMeterNumber = sa_meter3.getMeterNumber();
        }else  if(sa_meter4.getMeterSelected()){
            DefaultMeterNumber = sa_meter4.getMeterNumber();
        }else  if(sa_meter5.getMeterSelected()){
            DefaultMeterNumber = sa_meter5.getMeterNumber();
        }

        // Removing at index i shifts later items left; this only matters if the same number
        // appears twice in the list.
        for(int i=0;i<cpnnectMetersList.size();i++){
            if(DefaultMeterNumber.equals(cpnnectMetersList.get(i))){
                cpnnectMetersList.remove(i);
            }
        }
        //利用新的列表获取气表参数
        for(int i=0;i<cpnnectMetersList.size();i++){
            connectMetersParams1 = connectMetersParams1+cpnnectMetersList.get(i)+"#";
        }
        // With other links left, the trailing '#' is cut and the default is put in front; with
        // none left, the default number alone is passed.
        if(cpnnectMetersList.size()>0){
            connectMetersParams1 = DefaultMeterNumber+"#"+connectMetersParams1.substring(0,connectMetersParams1.length()-1);
        }else {
            connectMetersParams1 = DefaultMeterNumber;
        }
    }

    /**
     * Unticks all five slots whether visible or not, without changing their visibility or meter
     * numbers.
     */
    public static void setDefaultChecked() {
        sa_meter1.setSelected(false);
        sa_meter2.setSelected(false);
        sa_meter3.setSelected(false);
        sa_meter4.setSelected(false);
        sa_meter5.setSelected(false);

    }

}
