/*
 * Shows a meter's gas spending and volume over one period, either a year split by month or a
 * single month split by day. onCreate reads the period from the launching intent and then calls
 * initAll, and initData starts queryData. queryData zero-fills one slot per month or day and posts
 * an encrypted request. On the UI thread, its response callback writes each returned record into
 * its slot and adds it to the running totals. UpdateUI prints the totals and swaps in a fresh
 * LineChartView. The slot maps, labels and totals are fields shared by queryData's setup and its
 * callback.
 */
package cn.com.garrania.www.acty.query.qbjl;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.garrania.www.R;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.dialog.LoadingDlg;
import cn.com.garrania.www.entity.UserBean;
import cn.com.garrania.www.myviews.tableview.LineChartView;
import cn.com.garrania.www.util.AESUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TableActy extends BaseActivity {

    private LinearLayout addTable;
    /**
     * Year number as text, set only in month mode; queryData parses it with Integer.valueOf to
     * build the calendar.
     */
    private String tyear;
    /**
     * Period label ending in 年 or 月. In month mode queryData strips the last character to recover
     * the number, so "5月" gives 5.
     */
    private String yorm;
    private TextView money_title, money_txt, volumes_title, volumes_txt;
    /**
     * isyear "1" selects year mode and any other value month mode; date is passed unchanged as the
     * third field of the request Data.
     */
    private String isyear = "", date = "";
    /**
     * Keys are zero-based slots (0–11 for months, 0 to days-1 for days) and values are money per
     * slot; vlist holds gas volume under the same keys.
     */
    Map<Integer, Float> mlist = new HashMap<>();
    Map<Integer, Float> vlist = new HashMap<>();
    /**
     * Sums over every record in the response, shown as the period totals.
     */
    private float mtotal = 0, vtotal = 0;
    /**
     * One x-axis label per slot, added in key order so label i matches slot i.
     */
    List<String> xlist = new ArrayList<>();

    private String MeterNumber;
    private UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.table_acty);
        userBean = new UserBean(userSPF);
        // A missing isyear extra makes equals throw; the catch only prints it and onCreate still
        // goes on to initAll.
        try {
            isyear = getIntent().getStringExtra("isyear");
            date = getIntent().getStringExtra("date");
            MeterNumber = getIntent().getStringExtra("MeterNumber");
            // Year mode puts only the year into the label; month mode keeps the month in the label
            // and the year separately in tyear.
            if (isyear.equals("1")) {
                yorm = getIntent().getStringExtra("year") + "年";
            } else {
                yorm = getIntent().getStringExtra("month") + "月";
                tyear = getIntent().getStringExtra("year");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initAll();
    }


    @Override
    public void initView() {
        initTitleBar(R.id.table_title, "燃气管家", "", "");
        titleBar.setLeftBackground(R.mipmap.fanhui);
        addTable = (LinearLayout) findViewById(R.id.addTable);
        money_title = (TextView) findViewById(R.id.money_title);
        money_txt = (TextView) findViewById(R.id.money_txt);
        volumes_title = (TextView) findViewById(R.id.volumes_title);
        volumes_txt = (TextView) findViewById(R.id.volumes_txt);
    }

    @Override
    public void initData() {
        queryData();
    }

    @Override
    public void initViewData() {
        // Both titles are prefixed with the period label, e.g. "5月消费".
        money_title.setText(yorm + "消费");
        volumes_title.setText(yorm + "用气量");
    }

    @Override
    public void initEvent() {

    }

    /**
     * FunID 17 asks for yearly data and 18 for monthly data. Data joins user id, meter number and
     * date with "|".
     */
    public void queryData() {
        final LoadingDlg loadingDlg = new LoadingDlg(context, "数据加载中...");
        Map<String, String> map = new HashMap<>();
        if (isyear.equals("1")) {
            map.put("FunID", "17");
            // Twelve zero slots labelled 1月 to 12月, so months with no record still draw as zero.
            for (int i = 0; i < 12; i++) {
                mlist.put(i, 0f);
                vlist.put(i, 0f);
                xlist.add((i + 1) + "月");
            }

        } else {
            map.put("FunID", "18");
            Calendar cal = Calendar.getInstance();          //实例化日历
            // The day is set to 1 before year and month so a current day such as 31 cannot roll
            // the calendar into the next month when a shorter month is set.
            cal.set(Calendar.DATE, 1);
            cal.set(Calendar.YEAR, Integer.valueOf(tyear)); //设置年份
            // Calendar months are zero-based: "5月" gives 5, stored as 4.
            cal.set(Calendar.MONTH, (Integer.valueOf(yorm.substring(0, yorm.length() - 1)) - 1));  //设置月份

            // For example February of a leap year gives 29, producing 29 slots labelled 1日 to 29日.
            int maxDate = cal.getActualMaximum(Calendar.DATE);

            Log.e("jw", "maxDate=" + maxDate); //输出当前月份的最大天数
            for (int i = 0; i < maxDate; i++) {
                mlist.put(i, 0f);
                vlist.put(i, 0f);
                xlist.add((i + 1) + "日");
            }
        }
        // Totals restart from zero before the response adds to them.
        mtotal = 0;
        vtotal = 0;
        map.put("Data", userBean.getUserid() + "|" + MeterNumber + "|" + date);
        loadingDlg.show();
        toQuery("https://api.meterhub.example/GPRSService/GPRSService", map, new Response.Listener<String>() {
            @Override
            public void onResponse(final String s) {
                // The body is decoded with AESUtils before parsing; parsing and view updates
                // happen inside runOnUiThread.
                final String response = AESUtils.decode(s);
                Log.e("jw", "s=" + response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jb = new JSONObject(response);

                            // Only State 1 fills the chart; any other value shows the generic
                            // message and dismisses the dialog.
                            if (jb.getInt("State") == 1) {
                                List<Double> ymlist = new ArrayList<Double>();
                                List<Double> yvlist = new ArrayList<Double>();

                                JSONArray ja = jb.getJSONArray("result");
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject jbt = ja.getJSONObject(i);
                                    String strdate = jbt.getString("UsedDate");
                                    int td;

                                    // Year mode parses UsedDate as yyyyMM, and Calendar.MONTH is
                                    // zero-based, so month 03 lands in slot 2. Month mode parses
                                    // yyyyMMdd, so day 15 lands in slot 14.
                                    if (isyear.equals("1")) {
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
                                        Date date = sdf.parse(strdate);
                                        Calendar today = Calendar.getInstance();
                                        today.setTime(date);
                                        td = today.get(Calendar.MONTH);
                                    } else {
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                        Date date = sdf.parse(strdate);
                                        Calendar today = Calendar.getInstance();
                                        today.setTime(date);
                                        td = today.get(Calendar.DAY_OF_MONTH) - 1;
                                    }
                                    Log.e("jw", "mlist=" + mlist.size());
                                    // Totals add every record, but put overwrites the slot. Two
                                    // records for the same date leave the last one in the chart
                                    // while both count in the totals.
                                    mtotal = mtotal + Float.valueOf(jbt.get("UsedMoney").toString());
                                    vtotal = vtotal + Float.valueOf(jbt.get("UsedValue").toString());
                                    mlist.put(td, Float.valueOf(jbt.get("UsedMoney").toString()));
                                    vlist.put(td, Float.valueOf(jbt.get("UsedValue").toString()));
                                }
                                // Totals become strings here and UpdateUI parses them back to
                                // Float for formatting.
                                String money = mtotal + "";
                                String gas = vtotal + "";
                                // Slots run 0 to size-1 in order; the zero-fill guarantees every
                                // key exists, so get never returns null here.
                                for (int i = 0; i < mlist.size(); i++) {
                                    ymlist.add(Double.valueOf(mlist.get(i)));
                                    yvlist.add(Double.valueOf(vlist.get(i)));
                                }
                                if (loadingDlg != null && loadingDlg.isShowing())
                                    loadingDlg.dismiss();
                                UpdateUI(money, gas, xlist, ymlist, yvlist);
                            } else {
                                toshowError("网络连接较慢，请稍后再试");
                                if (loadingDlg != null && loadingDlg.isShowing())
                                    loadingDlg.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toshowError("网络连接较慢，请稍后再试");
                            if (loadingDlg != null && loadingDlg.isShowing())
                                loadingDlg.dismiss();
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
                        if (loadingDlg != null && loadingDlg.isShowing())
                            loadingDlg.dismiss();
                        toshowError("网络连接较慢，请稍后再试");
                    }
                });
            }
        });
    }

    public void UpdateUI(String money, String gas, List<String> xlist, List<Double> ymlist, List<Double> yvlist) {
        // Totals are formatted with df and given 元 and m³ units.
        money_txt.setText(df.format(Float.valueOf(money)) + "元");
        volumes_txt.setText(df.format(Float.valueOf(gas)) + "m³");
        // Old views are removed so only the newest chart is shown.
        addTable.removeAllViews();
        LineChartView view = new LineChartView(context, scaleWidth, scaleHeight, xlist, ymlist, yvlist);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layout);
        addTable.addView(view);
    }

}
