/*
 * Lists the signed-in user's bound gas meters and lets them unbind some of them. getUserInfo posts
 * the user id, decodes the reply with AESUtils and saves the returned user to userSPF. changeUI
 * then reloads userBean from there, sorts the meters, rebuilds the footer and rebinds the adapter
 * made in initViewData. In manage mode, row taps collect meter numbers in jbnums, and UnBoundQuery
 * sends them and then reloads. The flags ismange, layout_list and jbnums are shared by the
 * adapter, the row listener and the footer buttons. onResume reloads on every return, so changes
 * made in the screens this one opens show up here.
 */
package cn.com.garrania.www.acty.qbmanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.garrania.www.R;
import cn.com.garrania.www.adapter.CommonAdapter;
import cn.com.garrania.www.adapter.ViewHolder;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.dialog.LoadingDlg;
import cn.com.garrania.www.entity.ItemGas;
import cn.com.garrania.www.entity.UserBean;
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

public class QBManageActy extends BaseActivity {
    /**
     * Built in initViewData; changeUI relies on it already existing when a reply arrives.
     */
    private CommonAdapter<ItemGas> mAdapter;
    private ListView qb_listview;
    private List<ItemGas> gasList = new ArrayList<ItemGas>();
    private View foot;
    private LinearLayout show_btn;
    private LinearLayout show_btn_manage;
    private ImageView img_cancel,img_jcbd,img_bd;
    private UserBean userBean;
    /**
     * The right_layout views of non-default rows that have been bound so far; manage-mode toggles
     * show or hide them all together.
     */
    private List<LinearLayout> layout_list =new ArrayList<LinearLayout>();
    /**
     * Meter numbers picked for unbinding, in tap order; UnBoundQuery joins them into the request.
     */
    private List<String> jbnums =new ArrayList<String>();
    /**
     * Decides the visibility of rows bound later, and whether a plain row tap opens the nickname
     * screen.
     */
    private boolean ismange=false;
    /**
     * Lets the first onResume skip reloading; each later resume reloads.
     */
    private boolean isfirst =true ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qbmanage_acty);
        // Built from the stored preferences so the first request already has a user id.
        userBean = new UserBean(userSPF);
        initAll();
    }

    @Override
    public void initView() {
        initTitleBar(R.id.qbm_title,"燃气管家","","管理");
        titleBar.setLeftBackground(R.mipmap.fanhui);
        qb_listview = (ListView) findViewById(R.id.qb_listview);
    }

    @Override
    public void initData() {
        getUserInfo();
    }
    @Override
    public void initViewData(){
        // Starts over the empty gasList; changeUI hands it the loaded list through setData.
        mAdapter = new CommonAdapter<ItemGas>(this,gasList,R.layout.item_qblist) {
            @Override
            public void convert(ViewHolder helper,ItemGas item) {
               final LinearLayout layout  = (LinearLayout) helper.getView(R.id.right_layout);
               final ImageView iv= (ImageView) helper.getView(R.id.check);
               LinearLayout view = (LinearLayout) helper.getView(R.id.check_click);
               ((LinearLayout) helper.getView(R.id.check_click)).setOnClickListener(new MyonClickListener(layout,iv,item));
                // The flag is compared as the string "1". A recycled view that last held a
                // non-default row is dropped from layout_list here, so manage mode never reveals
                // it on the default row.
                if(item.getIsDefault().equals("1")){
                    ((ImageView) helper.getView(R.id.bg_num)).setImageResource(R.mipmap.img_flagon);
                    layout_list.remove(layout);
                    layout.setVisibility(View.GONE);
                }else{
                    // Only non-default rows are collected, so the default meter's right_layout is
                    // never shown in manage mode and cannot be picked for unbinding. convert runs
                    // each time a row is bound, including on recycling and scrolling, so a reused
                    // layout is collected once and follows the current mode.
                    if(!layout_list.contains(layout)) layout_list.add(layout);
                    layout.setVisibility(ismange ? View.VISIBLE : View.GONE);
                }
                ((TextView) helper.getView(R.id.show_num)).setText(""+(gasList.indexOf(item)+1));
                helper.setText(R.id.qbid,""+item.getMeterNO());
                helper.setText(R.id.qb_nickname,""+item.getNickname());
                helper.setText(R.id.qb_address,""+item.getMeterAddress());
                ((TextView) helper.getView(R.id.qb_nickname)).setSelected(true);
            }
        };
    }

    @Override
    public void initEvent() {
        titleBar.rightTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ismange =true;
                // Manage mode is entered only from the normal footer state. show_btn is assigned
                // in changeUI, so a tap before the first load finds no footer and does nothing.
                if(show_btn!=null&&show_btn.getVisibility()==View.VISIBLE) {
                    // Reveals the picker area of every collected non-default row.
                    for (int i = 0; i < layout_list.size(); i++) {
                        layout_list.get(i).setVisibility(View.VISIBLE);
                    }
                    show_btn.setVisibility(View.GONE);
                    show_btn_manage.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * Shows a loading dialog and posts the user id. On State "1" it stores the returned user,
     * refreshes the list and then closes the dialog; on any other outcome it shows an error and
     * closes it.
     */
    public void getUserInfo() {
        final LoadingDlg loadingDlg = new LoadingDlg(context, "绑定气表加载中...");
        loadingDlg.show();
        Map<String, String> map = new HashMap<>();
        map.put("FunID", "26");
        map.put("Data", "" + userBean.getUserid());
        toQuery("https://www.meter-gateway.example/GPRSService/GPRSService", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The reply is decoded before the work is posted to the UI thread, where parsing
                // and view changes happen.
                final String response = AESUtils.decode(s);
                LogTools.show("s=" + response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            LogTools.show("燃气表管理返回：" + response);

                            JSONObject jb = new JSONObject(response);
                            // Concatenating with "" makes a numeric 1 and a string "1" both match.
                            if (("" + jb.get("State")).equals("1")) {
                                // The result object goes through Gson into a UserBean and is
                                // saved. userBean is then re-read from userSPF, so the in-memory
                                // bean matches what was stored.
                                JsonObject jbt = (JsonObject) jsonParser.parse(jb.getJSONObject("result").toString());
                                UserBean ubean = gson.fromJson(jbt, UserBean.class);
                                ubean.toSaveXML(userSPF);
                                userBean = new UserBean(userSPF);
                                changeUI();
                                if (loadingDlg != null && loadingDlg.isShowing()) {
                                    loadingDlg.dismiss();
                                }
                            } else {
                                // On failure, the result field is shown as the error text.
                                toshowError(jb.getString("result"));
                                if (loadingDlg != null && loadingDlg.isShowing()) {
                                    loadingDlg.dismiss();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toshowError("网络连接较慢，请稍后再试");
                            if (loadingDlg != null && loadingDlg.isShowing()) {
                                loadingDlg.dismiss();
                            }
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
                        toshowError("网络连接较慢，请稍后再试");
                        if (loadingDlg != null && loadingDlg.isShowing()) {
                            loadingDlg.dismiss();
                        }
                    }
                });
            }
        });
    }
    private void changeUI(){
        // A reload always leaves manage mode off and collects the rows anew; jbnums is not reset
        // here.
        ismange=false;
        layout_list.clear();
        gasList = userBean.getMeters();
        // Sorts by numeric isDefault in descending order, so flags 0,1,0 become 1,0,0 and the
        // default meter comes first. Collections.sort is stable, so the other meters keep their
        // server order. A non-numeric flag throws, and the catch in getUserInfo handles it.
        Collections.sort(gasList, new Comparator<ItemGas>() {
            @Override
            public int compare(ItemGas lhs, ItemGas rhs) {
                return Integer.valueOf(lhs.getIsDefault()) < Integer.valueOf(rhs.getIsDefault()) ? 1 : Integer.valueOf(lhs.getIsDefault()) > Integer.valueOf(rhs.getIsDefault()) ? -1 : 0;
            }
        });
        // The old footer is removed before a new one is inflated, so repeated reloads never stack
        // footers.
        if(foot!=null){
            qb_listview.removeFooterView(foot);
        }
        LayoutInflater ilayoutInflater  = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        foot = ilayoutInflater.inflate(R.layout.bdrq_footer,null,false);
        show_btn=(LinearLayout)foot.findViewById(R.id.show_btn);
        show_btn_manage=(LinearLayout)foot.findViewById(R.id.show_btn_manage);
        img_cancel =(ImageView)foot.findViewById(R.id.img_cancel);
        img_jcbd =(ImageView)foot.findViewById(R.id.img_jcbd);
        img_bd=(ImageView)foot.findViewById(R.id.img_bd);
        // width and height keep a 600:80 ratio with float division: windowWidth 1080 gives width
        // 1050 and height (1050/600)*80 = 140.
        width =windowWidth-30;
        height = (int) ((width / 600f )*80);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        img_bd.setLayoutParams(layoutParams);
        // The footer is added and setAdapter is called after it, the order older ListView versions
        // need for footers to appear.
        qb_listview.addFooterView(foot);
        // All three footer images send their clicks to this activity's onClick.
        img_bd.setOnClickListener(this);
        img_jcbd.setOnClickListener(this);
        img_cancel.setOnClickListener(this);
        mAdapter.setData(gasList);
        qb_listview.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // When the user comes back from binding, onResume reloads the list.
            case R.id.img_bd :
                startActivity(new Intent(this,QbBoundActy.class));
                break;
            // Leaves manage mode: hides every picker area and restores the normal footer buttons.
            case R.id.img_cancel:
                ismange=false;
                for(int i=0;i<layout_list.size();i++){
                    layout_list.get(i).setVisibility(View.GONE);
                }
                show_btn_manage.setVisibility(View.GONE);
                show_btn.setVisibility(View.VISIBLE);
                break;
            case R.id.img_jcbd:
                // Unbinding needs at least one meter picked; otherwise a hint is shown.
                if(jbnums.size()>0)
                UnBoundQuery();
                else
                    toshowError(getResources().getString(R.string.sel_qb));
                break;
        }
    }

    /**
     * Row tap handler. A visible right_layout means this row is in manage mode, and the tap
     * toggles its check icon and its meter number in jbnums. When the layout is hidden and manage
     * mode is off, the tap opens the nickname screen for this meter instead.
     */
    private class MyonClickListener implements View.OnClickListener {
        private ImageView iv;
        private ItemGas item;
        private LinearLayout ll;
        public MyonClickListener(LinearLayout ll,ImageView iv,ItemGas item) {
            this.iv=iv;
            this.item=item;
            this.ll=ll;
        }
        @Override
        public void onClick(View v) {
           if(ll.getVisibility()==View.VISIBLE) {
               // Unchecking removes only the first matching meter number, and the return stops the
               // search there.
               if(iv.getVisibility()!=View.GONE){
                   iv.setVisibility(View.GONE);
                   for(int i=0;i<jbnums.size();i++){
                       if(jbnums.get(i).equals(item.getMeterNO())){
                            jbnums.remove(i);
                           return;
                       }
                   }
               }else {
                   iv.setVisibility(View.VISIBLE);
                   jbnums.add(String.valueOf(item.getMeterNO()));
               }
           }else {
               // The default row keeps its layout hidden, so in manage mode its tap does nothing.
               if(!ismange){
                   Intent intent =new Intent(QBManageActy.this,QbNickNameActy.class);
                   intent.putExtra("MeterNum",""+item.getMeterNO());
                   intent.putExtra("MeterAddress",""+item.getMeterAddress());
                   startActivity(intent);
               }
           }
        }
    }
    /**
     * Sends the picked meters for unbinding. On success it clears the picks and reloads through
     * getUserInfo, whose changeUI turns manage mode off again.
     */
    private void UnBoundQuery() {
        final LoadingDlg loadingDlg = new LoadingDlg(context, "解绑气表中...");
        loadingDlg.show();
        Map<String, String> map = new HashMap<>();
        map.put("FunID", "31");
        // Data is the user id, a bar, then each meter followed by '#': user 42 with picks A1 and
        // B2 gives "42|A1#B2#".
        String data =userBean.getUserid()+"|";
        for(int i=0;i<jbnums.size();i++){
            data+=jbnums.get(i)+"#";
        }
        map.put("Data", data);
        toQuery("https://www.meter-gateway.example/GPRSService/GPRSService", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                final String response =AESUtils.decode(s);
                LogTools.show("s=" + response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The dialog is closed first, so the reload below can open its own.
                            if (loadingDlg != null && loadingDlg.isShowing()) {
                                loadingDlg.dismiss();
                            }
                            JSONObject jb = new JSONObject(response);
                            // getInt accepts both a number and a numeric string for State.
                            int state = jb.getInt("State");
                            if (state == 1) {
                                toastMy.toshow("解绑成功");
                                // Picks are cleared before the reload so they do not carry over
                                // into the rebuilt list.
                                jbnums.clear();
                                getUserInfo();
                            }else {
                                toshowError("网络连接较慢，请稍后再试");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            toshowError("网络连接较慢，请稍后再试");
                            if (loadingDlg != null && loadingDlg.isShowing()) {
                                loadingDlg.dismiss();
                            }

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
                        toshowError("网络连接较慢，请稍后再试");
                        if (loadingDlg != null && loadingDlg.isShowing()) {
                            loadingDlg.dismiss();
                        }
                    }
                });
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after creation is skipped; later ones refetch so edits made elsewhere
        // appear.
        if(!isfirst)
        getUserInfo();
        isfirst=false;
    }
}
