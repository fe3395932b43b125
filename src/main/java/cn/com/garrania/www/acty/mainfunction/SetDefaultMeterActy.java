/*
 * Lets the user pick one of up to five meters as the default and sends that choice to the server.
 * initViewData reads the meters stored in UserBean, sorts the current default first, fills the
 * five fixed SetDefaultMeterView slots and preselects the first. Taps on a slot move the
 * selection, which is kept as a meter number in selectedMeterNum. The button sends the user id and
 * that number; after a successful reply, getUserInfo downloads the user's data again, stores it
 * through toSaveXML and reloads userBean from those preferences. Network callbacks do their view
 * work on the UI thread.
 */
package cn.com.garrania.www.acty.mainfunction;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.garrania.www.R;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.dialog.LoadingDlg;
import cn.com.garrania.www.entity.ItemGas;
import cn.com.garrania.www.entity.UserBean;
import cn.com.garrania.www.myviews.SetDefaultMeterView;
import cn.com.garrania.www.util.AESUtils;
import cn.com.garrania.www.util.LogTools;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SetDefaultMeterActy extends BaseActivity{

    /**
     * Shared dialog for the set-default request, created in initView with an empty message;
     * getUserInfo uses its own local dialog instead.
     */
    private LoadingDlg loadingDlg;

    private SetDefaultMeterView sdma_view1, sdma_view2, sdma_view3, sdma_view4, sdma_view5;

    private ImageView sddma_bn_setDefaultMeter;

    /**
     * Empty means nothing is chosen, and the button handler refuses to send in that case.
     * initViewData sets it to the first meter whenever at least one meter exists.
     */
    private String selectedMeterNum = "";
    private List<ItemGas> gasList = new ArrayList<>();
    private UserBean userBean;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_default_meter_acty);

        userBean = new UserBean(userSPF);

        initAll();
    }

    /**
     * 如果继承此方法，必须调用super.onClick(v);
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Each slot follows the same steps: clear every slot, mark this one and remember its
            // meter number, so only one slot looks selected at a time.
            case R.id.sdma_view1:
                clearSelected();
                sdma_view1.setSelected();
                selectedMeterNum = sdma_view1.getMeterNum();
                break;
            case R.id.sdma_view2:
                clearSelected();
                sdma_view2.setSelected();
                selectedMeterNum = sdma_view2.getMeterNum();
                break;
            case R.id.sdma_view3:
                clearSelected();
                sdma_view3.setSelected();
                selectedMeterNum = sdma_view3.getMeterNum();
                break;
            case R.id.sdma_view4:
                clearSelected();
                sdma_view4.setSelected();
                selectedMeterNum = sdma_view4.getMeterNum();
                break;
            case R.id.sdma_view5:
                clearSelected();
                sdma_view5.setSelected();
                selectedMeterNum = sdma_view5.getMeterNum();
                break;
            case R.id.sddma_bn_setDefaultMeter:
                LogTools.show("默认气表号："+selectedMeterNum);
                // Guards the request: with no meter chosen, only a toast is shown and the dialog
                // is never opened.
                if (selectedMeterNum.equals("")) {
                    toastMy.toshow("请选择默认气表");

                } else {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("FunID", "32");
                    UserBean userBean = new UserBean(userSPF);
                    // A fresh UserBean is read from userSPF here, shadowing the field; Data is the
                    // user id and the meter number joined by a pipe, for example "7|12345".
                    map.put("Data", userBean.getUserid()+"|"+selectedMeterNum);
                    loadingDlg.show();
                    toQuery("https://www.gasservice.example/GPRSService/GPRSService", map, new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String s) {
                            final String response = AESUtils.decode(s);
                            LogTools.show("s=" + response);
                            SetDefaultMeterActy.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        LogTools.show("设置默认气表返回："+response);
                                        JSONObject jb = new JSONObject(response);
                                        // getInt accepts both a number and a numeric string for
                                        // State; a missing or non-numeric State throws and ends in
                                        // the catch below with the generic network message.
                                        if (jb.getInt("State")==1){
                                            //返回的状态码为1,说明程序顺利执行
                                            loadingDlg.dismiss();
                                            toshowError("设置默认气表成功！");
                                            // On success, getUserInfo fetches the user's data
                                            // again and writes it to local storage.
                                            getUserInfo();// 获取气表信息
                                        }else{
                                            //返回的状态码不为1,说明程序执行出现问题
                                            toshowError(jb.get("result").toString());
                                            loadingDlg.dismiss();
                                        }

                                    }catch (Exception e){
                                        e.printStackTrace();
                                        //捕获到异常
                                        toshowError("网络连接较慢，请稍后再试");
                                        loadingDlg.dismiss();
                                    }
                                }
                            });
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // On a failed request the dialog is closed and the same generic
                            // message is shown, both on the UI thread.
                            SetDefaultMeterActy.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //请求失败
                                    loadingDlg.dismiss();
                                    toshowError("网络连接较慢，请稍后再试");
                                }
                            });
                        }
                    });
                }


                break;

        }
    }

    /**
     * Resets all five slots; it is called before a new slot is marked so the previous choice is
     * dropped.
     */
    public void clearSelected() {
        sdma_view1.setUnSelected();
        sdma_view2.setUnSelected();
        sdma_view3.setUnSelected();
        sdma_view4.setUnSelected();
        sdma_view5.setUnSelected();
    }

    /**
     * 初始化控件
     */
    @Override
    public void initView() {
        initTitleBar(R.id.sdma_titleBar, "燃气管家");
        titleBar.leftIV.setVisibility(View.VISIBLE);

        sdma_view1 = (SetDefaultMeterView) findViewById(R.id.sdma_view1);
        sdma_view2 = (SetDefaultMeterView) findViewById(R.id.sdma_view2);
        sdma_view3 = (SetDefaultMeterView) findViewById(R.id.sdma_view3);
        sdma_view4 = (SetDefaultMeterView) findViewById(R.id.sdma_view4);
        sdma_view5 = (SetDefaultMeterView) findViewById(R.id.sdma_view5);

        sddma_bn_setDefaultMeter = (ImageView) findViewById(R.id.sddma_bn_setDefaultMeter);

        width = windowWidth - 20;
        // Sizes the button at a 600:80 ratio: with windowWidth 1080, width is 1060 and height is
        // (int) 141.33 = 141. This assigns the width and height fields inherited from
        // BaseActivity.
        height = (int) (width / 600f * 80);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        sddma_bn_setDefaultMeter.setLayoutParams(lp);

        // The button's listener is bound here rather than in initEvent; the button stays hidden
        // until initViewData finds at least one meter.
        sddma_bn_setDefaultMeter.setOnClickListener(this);
        sddma_bn_setDefaultMeter.setVisibility(View.GONE);

        loadingDlg = new LoadingDlg(context, "");
    }

    /**
     * 载入数据
     */
    @Override
    public void initData() {
    }

    /**
     * 根据数据显示视图
     */
    @Override
    public void initViewData() {

        // Meters come from the locally stored user data, not from a fresh request.
        gasList = userBean.getMeters();
        // Sorts by isDefault parsed as an integer, larger first: values "0", "1", "0" end up as
        // "1", "0", "0". Collections.sort is stable, so meters with equal values keep their stored
        // order; a value that is not an integer makes Integer.valueOf throw.
        Collections.sort(gasList, new Comparator<ItemGas>() {
            @Override
            public int compare(ItemGas lhs, ItemGas rhs) {
                return Integer.valueOf(lhs.getIsDefault())<Integer.valueOf(rhs.getIsDefault())?1:
                        Integer.valueOf(lhs.getIsDefault())>Integer.valueOf(rhs.getIsDefault())?-1:0;
            }
        });

        // Slots are filled in sorted order with 1-based display numbers. Meters after the fifth
        // get no slot. With no meters, every slot keeps its initial state and the button stays
        // hidden.
        for (int i=0;i<gasList.size();i++){
            int meterNum = i+1;
            ItemGas item = gasList.get(i);
            if (i==0){
                sdma_view1.initView1(meterNum,item);//默认气表排在最前
                sddma_bn_setDefaultMeter.setVisibility(View.VISIBLE);
                // The meter that sorts first becomes the initial selection, so pressing the button
                // straight away sends it.
                selectedMeterNum = sdma_view1.getMeterNum();
            }else if (i==1){
                sdma_view2.initView1(meterNum,item);
            }else if (i==2){
                sdma_view3.initView1(meterNum,item);
            }else if (i==3){
                sdma_view4.initView1(meterNum,item);
            }else if (i==4){
                sdma_view5.initView1(meterNum,item);
            }

        }

    }

    /**
     * Requests the user's data with FunID 26 and only the user id as Data. On State "1", the
     * result object is parsed with Gson into a UserBean, written to userSPF by toSaveXML and read
     * back into the userBean field; other states show the result text. Its dialog is a local with
     * its own message and is dismissed on every path.
     */
    public void getUserInfo(){
        final LoadingDlg loadingDlg = new LoadingDlg(context, "气表加载中...");
        loadingDlg.show();
        Map<String, String> map = new HashMap<String, String>();
        map.put("FunID", "26");
        map.put("Data", "" + userBean.getUserid());
        toQuery("https://www.gasservice.example/GPRSService/GPRSService", map, new Response.Listener<String>() {
            @Override
            public void onResponse(final String s) {
                final String response = AESUtils.decode(s);
                LogTools.show("s=" + response);
                SetDefaultMeterActy.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LogTools.show("燃气表管理返回："+response);
                            JSONObject jb = new JSONObject(response);
                            // Concatenation turns State into text before the comparison, so a
                            // number 1 and a string "1" both pass.
                            if (("" + jb.get("State")).equals("1")) {
                                JsonObject jbt = (JsonObject) jsonParser.parse(jb.getJSONObject("result").toString());
                                UserBean ubean = gson.fromJson(jbt, UserBean.class);
                                ubean.toSaveXML(userSPF);// 保存到本地

                                // Rebuilt from the preferences just written, so later reads of
                                // userBean see the new data.
                                userBean = new UserBean(userSPF);
                                if (loadingDlg!=null&&loadingDlg.isShowing()){
                                    loadingDlg.dismiss();
                                }
                            } else {//State为0或者为非数字，都是数据有问题
                                toshowError(jb.getString("result"));
                                if (loadingDlg!=null&&loadingDlg.isShowing()){
                                    loadingDlg.dismiss();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            toshowError("网络连接较慢，请稍后再试");
                            if (loadingDlg!=null&&loadingDlg.isShowing()){
                                loadingDlg.dismiss();
                            }
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                SetDefaultMeterActy.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toshowError("网络连接较慢，请稍后再试");
                        if (loadingDlg!=null&&loadingDlg.isShowing()){
                            loadingDlg.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * 控件绑定事件监听
     */
    @Override
    public void initEvent() {
        // Only the five slots are bound here; the button was bound in initView.
        sdma_view1.setOnClickListener(this);
        sdma_view2.setOnClickListener(this);
        sdma_view3.setOnClickListener(this);
        sdma_view4.setOnClickListener(this);
        sdma_view5.setOnClickListener(this);
    }

}
