/*
 * Shows the current user's payment records. Each row expands from a one-line summary to a detail
 * view with the date, the amount or gas volume, the meter number, the nickname and the address.
 * The flow matches the recharge list: onCreate loads the UserBean and calls initAll, initViewData
 * builds the adapter over litems, and initData attaches it, shows a loading dialog and calls
 * queryDatas. The response listener refills litems and refreshes the list. initData depends on
 * initViewData having created mAdapter first, since it attaches that field.
 */
package cn.com.garrania.www.acty.query.jyjl;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.garrania.www.R;
import cn.com.garrania.www.adapter.CommonAdapter;
import cn.com.garrania.www.adapter.ViewHolder;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.dialog.LoadingDlg;
import cn.com.garrania.www.entity.JFJLBean;
import cn.com.garrania.www.entity.UserBean;
import cn.com.garrania.www.util.AESUtils;
import cn.com.garrania.www.util.ContentData;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
* 缴费记录
* */
public class JyJiluActivity extends BaseActivity {
    private UserBean userbean;
    private int re_mode = 0;
    /**
     * Shared by the adapter and the response handler; the handler clears and refills it in place.
     */
    private List<JFJLBean> litems = new ArrayList<>();
    private CommonAdapter<JFJLBean> mAdapter;
    private ListView my_list;

    private LoadingDlg loadingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jy_jilu_acty);
        userbean = new UserBean(userSPF);
        initAll();
    }

    @Override
    public void initView() {
        initTitleBar(R.id.jfjl_title, "燃气管家", "", "");
        titleBar.setLeftBackground(R.mipmap.fanhui);
        titleBar.leftIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JyJiluActivity.this.myCloseActivity();
            }
        });

        my_list = (ListView) findViewById(R.id.my_list);
    }

    @Override
    public void initData() {
        my_list.setAdapter(mAdapter);
        loadingDlg = new LoadingDlg(context, "缴费记录查询中...");
        loadingDlg.show();
        queryDatas();
    }

    @Override
    public void initViewData() {
        mAdapter = new CommonAdapter<JFJLBean>(this, litems, R.layout.jfjl_item) {

            @Override
            public void convert(ViewHolder helper, JFJLBean item) {
                Animation myanim = AnimationUtils.loadAnimation(JyJiluActivity.this, R.anim.list_anim);
                final LinearLayout layout = (LinearLayout) helper.getView(R.id.choice_line);
                layout.startAnimation(myanim);
                final LinearLayout index1 = (LinearLayout) helper.getView(R.id.index1);
                final LinearLayout index2 = (LinearLayout) helper.getView(R.id.index2);
                // Every bind starts the row collapsed, so recycled views do not carry another
                // record's expanded state.
                index1.setVisibility(View.VISIBLE);
                index2.setVisibility(View.GONE);

                try {
                    // WriteDate is parsed with dataSimple1 and then formatted twice: Simpledata3
                    // for the summary and Simpledata for the detail line. If parsing throws,
                    // neither date text is written in this bind, but the rest of the row is still
                    // filled.
                    Date date = ContentData.dataSimple1.parse(item.getWriteDate());
                    helper.setText(R.id.index1_tx1, ContentData.Simpledata3.format(date));
                    helper.setText(R.id.index2_tx1, "缴费日期:     " + ContentData.Simpledata.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Measure type 1 is billed by amount, otherwise by gas volume
                if (item.getMeasureType() == 1) {
                    // df formats both the money and the volume figures, so their display precision
                    // comes from that shared formatter.
                    helper.setText(R.id.index1_tx2, df.format(item.getSaleMoney()) + "元");

                    helper.setText(R.id.index2_tx2, "缴费金额:     ￥" + df.format(item.getSaleMoney()));
                } else {
                    // This branch covers every measure type other than 1, such as 0 or 2, and
                    // shows SaleValue in m³ instead of SaleMoney.
                    helper.setText(R.id.index1_tx2, df.format(item.getSaleValue()) + "m³");

                    helper.setText(R.id.index2_tx2, "缴费气量:     " + df.format(item.getSaleValue()) + "m³");
                }


                // The meter number, nickname and address appear only in the detail view.
                helper.setText(R.id.index2_tx3, "缴费燃气表号:  " + item.getMeterNO());
                helper.setText(R.id.index2_tx4, "     " + item.getNickName());
                helper.setText(R.id.index2_tx5, "     " + item.getMeterAddress());
                ((TextView) helper.getView(R.id.index2_tx4)).setSelected(true);
                ((TextView) helper.getView(R.id.index2_tx5)).setSelected(true);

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
        map.put("FunID", "16");
        // FunID 16 is sent with the same user id field as the recharge query, through
        // BaseActivity's toQuery.
        map.put("Data", userbean.getUserid());
        toQuery("https://www.gas-service.example/GPRSService/GPRSService", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The body is passed through AESUtils.decode before being parsed as JSON.
                final String response = AESUtils.decode(s);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The dialog is dismissed before parsing, so a parse failure below
                            // still closes it.
                            if (loadingDlg != null && loadingDlg.isShowing()) {
                                loadingDlg.dismiss();
                            }

                            JSONObject jb = new JSONObject(response);

                            // The toString comparison matches State given as 1 or "1"; otherwise
                            // the result field is shown as the error text.
                            if (jb.get("State").toString().equals("1")) {
                                JSONArray ja = jb.getJSONObject("result").getJSONArray("PayRecords");
                                // Clearing before refilling stops a repeated response from
                                // duplicating rows; an empty PayRecords array leaves the list
                                // empty.
                                litems.clear();
                                for (int i = 0; i < ja.length(); i++) {
                                    // Each org.json element is re-serialized and parsed by
                                    // jsonParser so gson can map it onto a JFJLBean.
                                    JsonObject jbt = (JsonObject) jsonParser.parse(ja.getJSONObject(i).toString());
                                    JFJLBean JFJLBean = gson.fromJson(jbt, JFJLBean.class);
                                    litems.add(JFJLBean);
                                }
                                // The same litems list is handed to the adapter, which is
                                // re-attached and notified so the rows redraw.
                                mAdapter.setData(litems);
                                my_list.setAdapter(mAdapter);

                                mAdapter.notifyDataSetChanged();
                            } else {
                                toshowError(jb.get("result").toString());
                            }
                        } catch (Exception e) {
                            // Any failure while reading the decoded body, such as bad JSON or a
                            // missing key, shows the generic slow-network message.
                            e.printStackTrace();
                            toshowError("网络连接较慢，请稍后再试");
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the same message is shown and the dialog is closed if it is
                // still open.
                toshowError("网络连接较慢，请稍后再试");
                if (loadingDlg != null && loadingDlg.isShowing()) {
                    loadingDlg.dismiss();
                }
            }
        });
    }
}
