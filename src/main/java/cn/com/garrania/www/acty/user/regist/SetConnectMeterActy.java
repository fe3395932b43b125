/*
 * Builds the meter-linking screen from the JSON array passed in the "Meters" extra, then walks the
 * user through two clicks. initData adds one SetMeterView row per array element to
 * scma_ll_addMeter. The link button gathers the ticked rows into meterListSelect and redraws the
 * layout with fresh, unticked rows for only those meters. The default button then reads which
 * redrawn row is ticked and starts RegistNameInfoActy with "meterNumParam". That value is the
 * default meter's number first, then the other linked numbers, all joined by '#'.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 关联气表界面
 */
public class SetConnectMeterActy extends BaseActivity {

    //有参数，从上一步的页面seta传来的
    private String Meters = "";

    /**
     * One row per parsed meter, in JSON order; gasSetItems is filled in the same loop, so index i
     * of both lists refers to the same meter.
     */
    private List<SetMeterView> meterList;
    private List<GasSetItem> gasSetItems = new ArrayList<>();


    //非默认的关联气表参数
    private String connectMetersParamsWithOutDefault = "";
    //总的参数
    private String connectMetersParams = "";
    //传递的参数
    private String connectPassMetersParams = "";


    /**
     * Static so that the static helpers below can reach it without an instance; it points at the
     * layout of the most recently initialised screen.
     */
    private static LinearLayout scma_ll_addMeter;

    /**
     * The rows ticked at the last link click, in layout order; the default click looks them up by
     * child index, so its order must match the redrawn layout.
     */
    private static List<SetMeterView> meterListSelect = new ArrayList<>();
    //是否已经关联
    public static boolean isDefault = false;

    private ImageView sa_bn_setConnectMeter;
    private ImageView sa_bn_setDefaultMeter;


    private SetMeterView mSetMeterView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_connect_meter_acty);
        initAll();
    }


    @Override
    public void initView() {
        initTitleBar(R.id.sca_titleBar,"燃气管家");
        titleBar.setLeftBackground(R.mipmap.fanhui);
        scma_ll_addMeter = (LinearLayout) findViewById(R.id.scma_ll_addMeter);
        sa_bn_setConnectMeter = (ImageView) findViewById(R.id.sa_bn_setConnectMeter);
        sa_bn_setDefaultMeter = (ImageView) findViewById(R.id.sa_bn_setDefaultMeter);
        // Keeps the 600:80 width-to-height ratio of the button images, e.g. windowWidth 720 gives
        // width 660 and height 88.
        width = windowWidth - 60;
        height = (int) (80 * (width / 600f));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
        params.gravity = 1;
        sa_bn_setConnectMeter.setLayoutParams(params);
        sa_bn_setDefaultMeter.setLayoutParams(params);
        sa_bn_setDefaultMeter.setOnClickListener(this);
        sa_bn_setConnectMeter.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Reset on each creation because the flag is static and would otherwise carry over from a
        // previous instance of this screen.
        isDefault=false;
        try {
            // If "Meters" is missing or is not a JSON array, the catch leaves meterList empty or
            // partly filled, and the rest of the screen works with whatever was added.
            meterList = new ArrayList<>();
            Meters = getIntent().getStringExtra("Meters");
            Log.i("hq",Meters);
            JSONArray jsonArray = new JSONArray(Meters);
            GasSetItem mGasSetItem;
            // Each row starts unticked (first initView argument false) and is added to the layout
            // and to both lists before the next element is parsed.
            for (int i = 0;i<jsonArray.length();i++){
                mSetMeterView = new SetMeterView(context);
                mGasSetItem  = gson.fromJson(jsonArray.getJSONObject(i).toString(),GasSetItem.class);
                mSetMeterView.initView(false,mGasSetItem.getMeterNum(),mGasSetItem.getAddress());
                scma_ll_addMeter.addView(mSetMeterView);
                gasSetItems.add(mGasSetItem);
                meterList.add(mSetMeterView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void initViewData() {

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.sa_bn_setConnectMeter:
                //关联气表
                connectMetersParams = "";
                // Cleared on every press so the list reflects only the current ticks, not those of
                // an earlier rejected attempt.
                meterListSelect.clear();
                for (int i=0;i<meterList.size();i++){
                    if(meterList.get(i).getMeterSelected()){
                        //如果是选中的状态
                        connectMetersParams = connectMetersParams+meterList.get(i).getMeterNumber()+"#";
                        meterListSelect.add(meterList.get(i));
                    }
                }
                if(meterListSelect.size()>0){
                    // Rejects more than five ticked meters before the layout is touched, so the
                    // user can untick some and press again.
                    if(meterListSelect.size()>5){
                        toshowError("最多选择5个关联气表！");
                        return;
                    }
                    // Drops the trailing '#', e.g. "A#B#" becomes "A#B"; safe here because at
                    // least one meter was appended.
                    connectMetersParams = connectMetersParams.substring(0,connectMetersParams.length()-1);
                    Log.i("hq","关联参数"+connectMetersParams);
                    // The old rows are removed and new unticked rows are built from the selected
                    // ones, so the user's next tick picks the default meter rather than reusing
                    // the link ticks.
                    scma_ll_addMeter.removeAllViews();
                    for(int i=0;i<meterListSelect.size();i++){
                        mSetMeterView = new SetMeterView(context);
                        mSetMeterView.initView(false,meterListSelect.get(i).getMeterNumber(),meterListSelect.get(i).getMeterAddress());
                        scma_ll_addMeter.addView(mSetMeterView);
                    }
                    // The layout now holds only new rows, so this call unticks the earlier views
                    // kept in meterListSelect.
                    setDefaultChecked();
                    //更新按钮状态--重新设置默认气表
                    sa_bn_setDefaultMeter.setVisibility(View.VISIBLE);
                    sa_bn_setConnectMeter.setVisibility(View.GONE);
                    isDefault=true;
                }else {
                    toshowError("请选择关联气表");
                }

                break;
            case R.id.sa_bn_setDefaultMeter:
                boolean flag = false;
                //储存接下来传过去的参数=====默认气表
                String DefaultMeterNumber = "";
                // Rebuilt on each press so a second attempt after the "no default" error does not
                // repeat numbers.
                connectMetersParamsWithOutDefault = "";
                Log.i("hq","选中的关联气表数："+scma_ll_addMeter.getChildCount());
                for (int i=0;i<scma_ll_addMeter.getChildCount();i++){
                    SetMeterView mSetMeterView1 = (SetMeterView) scma_ll_addMeter.getChildAt(i);
                    Log.i("hq",i+"选中："+mSetMeterView1.getMeterSelected());
                    if(mSetMeterView1.getMeterSelected()){
                        flag = true;
                        // Child i and meterListSelect.get(i) are the same meter because the layout
                        // was rebuilt from that list in order; if several rows are ticked, the
                        // last one wins.
                        DefaultMeterNumber =  meterListSelect.get(i).getMeterNumber();
                    }else {
                        connectMetersParamsWithOutDefault = connectMetersParamsWithOutDefault+mSetMeterView1.getMeterNumber()+"#";
                    }
                }
                if(!flag){
                    toshowError("请选择默认气表");
                    return;
                }
                Log.i("hq","选中："+DefaultMeterNumber+"  "+"关联："+connectMetersParamsWithOutDefault);
                // The '#' after the default is only added when other meters remain, e.g. default
                // "B" with rest "A#" gives "B#A", while a lone default "B" stays "B".
                if(connectMetersParamsWithOutDefault.length()>0){
                    connectMetersParamsWithOutDefault = connectMetersParamsWithOutDefault.substring(0,connectMetersParamsWithOutDefault.length()-1);
                    DefaultMeterNumber = DefaultMeterNumber+"#";
                }
                //总的
                connectPassMetersParams = DefaultMeterNumber+connectMetersParamsWithOutDefault;
                Log.i("hq","传递的气表参数："+connectPassMetersParams);
                Intent intent = new Intent(context,RegistNameInfoActy.class);
                intent.putExtra("meterNumParam",connectPassMetersParams);
                startActivity(intent);
                // Closing this screen means the back button from the next screen does not return
                // to a half-finished selection.
                finish();
                break;
        }
    }

    /**
     * Marks the screen as being in the default-choosing step and unticks every view held in
     * meterListSelect.
     */
    public static void setDefaultChecked() {
        isDefault=true;
        for (int i=0;i<meterListSelect.size();i++){
            //初始化为false
            meterListSelect.get(i).setSelected(false);
        }
    }

    //清空所有的选择
    public static void clearLLViewCheck() {
        // Unticks every row currently in the layout; assumes each child is a SetMeterView, as
        // initData and the link click add only that type.
        for (int i=0;i<scma_ll_addMeter.getChildCount();i++){
            SetMeterView mSetMeterView1 = (SetMeterView) scma_ll_addMeter.getChildAt(i);
            mSetMeterView1.setSelected(false);
        }
    }



}
