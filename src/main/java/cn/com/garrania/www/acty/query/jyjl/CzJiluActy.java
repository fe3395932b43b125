/*
 * Shows the current user's recharge records in a list whose rows expand when tapped. onCreate
 * builds a UserBean from userSPF and calls initAll. initView binds the title bar and the list,
 * initViewData builds the adapter over litems, and initData attaches that adapter, shows a loading
 * dialog and starts queryDatas. The success listener refills litems, refreshes the list and closes
 * the dialog; the error listener shows a message and also closes it. initData attaches mAdapter,
 * so it must run after initViewData has created it, or the list gets a null adapter.
 */
package cn.com.garrania.www.acty.query.jyjl;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.garrania.www.R;
import cn.com.garrania.www.adapter.CommonAdapter;
import cn.com.garrania.www.adapter.ViewHolder;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.dialog.LoadingDlg;
import cn.com.garrania.www.entity.CZJLBean;
import cn.com.garrania.www.entity.UserBean;
import cn.com.garrania.www.util.AESUtils;
import cn.com.garrania.www.util.LogTools;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
* 充值记录
* */
public class CzJiluActy extends BaseActivity {
    /**
     * Built from the stored preferences; its user id becomes the Data field of the query.
     */
    private UserBean userBean;
    private CommonAdapter<CZJLBean> mAdapter;
    /**
     * The one list shared by the adapter and the response handler, which clears and refills it in
     * place rather than replacing it.
     */
    private List<CZJLBean> litems = new ArrayList<>();
    private ListView my_list;

    private LoadingDlg loadingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cz_jilu_acty);
        userBean = new UserBean(userSPF);

        initAll();
    }

    @Override
    public void initView() {
        initTitleBar(R.id.czjl_title, "燃气管家", "", "");
        titleBar.setLeftBackground(R.mipmap.fanhui);
        titleBar.leftIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CzJiluActy.this.myCloseActivity();
            }
        });

        my_list = (ListView) findViewById(R.id.my_list);
    }

    @Override
    public void initData() {
        my_list.setAdapter(mAdapter);
        loadingDlg = new LoadingDlg(context, "充值记录查询中...");
        loadingDlg.show();
        queryDatas();
    }

    @Override
    public void initViewData() {
        mAdapter = new CommonAdapter<CZJLBean>(this, litems, R.layout.czjl_item) {

            @Override
            public void convert(ViewHolder helper, CZJLBean item) {
                // The animation is loaded and started on every bind, so rows animate again when
                // they scroll back into view.
                Animation myanim = AnimationUtils.loadAnimation(CzJiluActy.this, R.anim.list_anim);
                final LinearLayout layout = (LinearLayout) helper.getView(R.id.choice_line);
                layout.startAnimation(myanim);
                final LinearLayout index1 = (LinearLayout) helper.getView(R.id.index1);
                final LinearLayout index2 = (LinearLayout) helper.getView(R.id.index2);
                // Each bind resets the row to the summary view, so a recycled row never keeps
                // detail left open by another record, and an expanded row collapses once it is
                // rebound.
                index1.setVisibility(View.VISIBLE);
                index2.setVisibility(View.GONE);

                helper.setText(R.id.index1_tx1, item.getPayDate());
                helper.setText(R.id.index1_tx2, item.getPayValue() + "元");

                helper.setText(R.id.index2_tx1, "交易日期:    " + item.getPayDate());
                helper.setText(R.id.index2_tx2, "交易金额:    ￥" + item.getPayValue());
                // Tapping a row toggles between the summary and the detail view
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (index1.getVisibility() == View.GONE) {
                            index1.setVisibility(View.VISIBLE);
                            index2.setVisibility(View.GONE);
                        } else {
                            index1.setVisibility(View.GONE);
                            index2.setVisibility(View.VISIBLE);
                        }

                    }
                });

            }
        };
    }

    @Override
    public void initEvent() {

    }

    private void queryDatas() {
        Map<String, String> map = new HashMap<>();
        // The request carries FunID 15 and the user id, and is sent through BaseActivity's
        // toQuery; the two listeners below are its success and failure paths.
        map.put("FunID", "15");
        map.put("Data", userBean.getUserid());
        toQuery("https://www.gas-service.example/GPRSService/GPRSService", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The body is passed through AESUtils.decode before being parsed as JSON; the
                // decoded text is what gets logged.
                final String response = AESUtils.decode(s);
                LogTools.show("s=" + response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Dismissing before parsing means the dialog closes even when the
                            // parsing below throws.
                            if (loadingDlg != null && loadingDlg.isShowing()) {
                                loadingDlg.dismiss();
                            }
                            JSONObject jb = new JSONObject(response);

                            // Comparing through toString accepts State as either the number 1 or
                            // the string "1", so {"State":1} and {"State":"1"} both take this
                            // branch; any other value shows the result field as the error text.
                            if (jb.get("State").toString().equals("1")) {
                                JSONArray ja = jb.getJSONObject("result").getJSONArray("PayRecords");
                                // Clearing first makes a repeated response replace the records
                                // instead of appending them; an empty PayRecords array leaves an
                                // empty list.
                                litems.clear();
                                for (int i = 0; i < ja.length(); i++) {
                                    // Each org.json element is serialized and re-parsed with
                                    // jsonParser so that gson can map it onto a CZJLBean.
                                    JsonObject jbt = (JsonObject) jsonParser.parse(ja.getJSONObject(i).toString());
                                    CZJLBean czjlBean = gson.fromJson(jbt, CZJLBean.class);
                                    litems.add(czjlBean);
                                }
                                // setData receives the same litems list; the adapter is then
                                // re-attached and notified so the list redraws with the new rows.
                                mAdapter.setData(litems);
                                my_list.setAdapter(mAdapter);

                                mAdapter.notifyDataSetChanged();
                            } else {
                                toshowError(jb.get("result").toString());
                            }
                        } catch (Exception e) {
                            // A malformed decoded body or a missing State, result or PayRecords
                            // key ends up here and shows the generic slow-network message.
                            e.printStackTrace();
                            toshowError("网络连接较慢，请稍后再试");
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure shows the same message and closes the dialog if it is still
                // showing.
                toshowError("网络连接较慢，请稍后再试");
                if (loadingDlg != null && loadingDlg.isShowing()) {
                    loadingDlg.dismiss();
                }
            }
        });
    }
}
