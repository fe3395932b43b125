package cn.com.garrania.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.com.garrania.www.acty.query.QueryActy;
import cn.com.garrania.www.acty.query.jyjl.CzJiluActy;
import cn.com.garrania.www.acty.query.jyjl.JiLuActy;
import cn.com.garrania.www.acty.query.jyjl.JyJiluActivity;
import cn.com.garrania.www.acty.query.mxcx.MingxiActy;
import cn.com.garrania.www.acty.query.qbjl.QBJLActy;
import cn.com.garrania.www.acty.query.qbjl.TableActy;
import cn.com.garrania.www.entity.ItemGas;
import cn.com.garrania.www.entity.UserBean;
import cn.com.garrania.www.myviews.tableview.LineChartView;

@RunWith(RobolectricTestRunner.class)
public class QueryTest {
    private SharedPreferences user;

    @Before
    public void setUp() throws Exception {
        Host.giveRunningTask();
        user = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    @Test
    public void queryShowsTheFiguresMainPassesOnOrFetchesThem() throws Exception {
        Activity main = Host.signIn("13800000001", "123456");
        Host.await(() -> !Host.text(main, R.id.bnye).equals("- -"));
        main.findViewById(R.id.btn_chaxun).performClick();
        Activity passed = Host.follow(main);
        assertTrue(passed.getIntent().hasExtra("gasinfo"));
        assertEquals("35.50", Host.text(passed, R.id.cx_bnye));
        assertEquals("50.00元", Host.text(passed, R.id.cx_yjje));

        QueryActy fetched = Host.start(QueryActy.class);
        Host.await(() -> Host.text(fetched, R.id.cx_bnye).equals("35.50"));
        assertEquals("500.00元", Host.text(fetched, R.id.cx_zhye));
        assertEquals("1", Host.text(fetched, R.id.cx_jt));
        assertEquals("12月1日", Host.text(fetched, R.id.cx_month));
        fetched.findViewById(R.id.cx_btn_minxi).performClick();
        assertEquals(MingxiActy.class.getName(), shadowOf(fetched).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailsOfTheDefaultMeterThenAnotherAndAFailedAnswerResets() throws Exception {
        Host.signIn("13800000001", "123456");
        UserBean bean = new UserBean(user);
        bean.getMeters().add(new ItemGas("别人家", "20160000000091", "别人", "0", "0"));
        bean.toSaveXML(user);
        MingxiActy details = Host.start(MingxiActy.class);
        Host.await(() -> Host.text(details, R.id.mx_bnye).equals("35.50元"));
        assertEquals("20160000000011", Host.text(details, R.id.qbid));
        assertEquals("9.00m³", Host.text(details, R.id.mx_dnyql));
        assertEquals("第1阶梯", Host.text(details, R.id.mx_dqjt));

        details.findViewById(R.id.show_pop).performClick();
        Host.popupRow(details, 1).performClick();
        Host.await(() -> Host.text(details, R.id.mx_bnye).equals("120.00元"));
        assertEquals("车库", Host.text(details, R.id.mx_qbnc));

        details.findViewById(R.id.show_pop).performClick();
        Host.popupRow(details, 2).performClick();
        assertEquals("未找到该气表", Host.awaitDialog(null));
        assertEquals("- -元", Host.text(details, R.id.mx_bnye));
    }

    private View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void rechargeAndPaymentRecordsExpandOnTap() throws Exception {
        Host.signIn("13800000001", "123456");
        JiLuActy records = Host.start(JiLuActy.class);
        records.findViewById(R.id.btn_czjl).performClick();
        CzJiluActy recharges = (CzJiluActy) Host.follow(records);
        ListView list = (ListView) recharges.findViewById(R.id.my_list);
        Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View first = row(list, 0);
        assertEquals("200.0元", ((android.widget.TextView) first.findViewById(R.id.index1_tx2)).getText().toString());
        first.findViewById(R.id.choice_line).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.index2).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.index1).getVisibility());
        first.findViewById(R.id.choice_line).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.index2).getVisibility());

        records.findViewById(R.id.btn_jfjl).performClick();
        JyJiluActivity payments = (JyJiluActivity) Host.follow(records);
        ListView paid = (ListView) payments.findViewById(R.id.my_list);
        Host.await(() -> paid.getAdapter() != null && paid.getAdapter().getCount() == 2);
        View money = row(paid, 0), volume = row(paid, 1);
        assertEquals("100.00元", ((android.widget.TextView) money.findViewById(R.id.index1_tx2)).getText().toString());
        assertEquals("11-18", ((android.widget.TextView) money.findViewById(R.id.index1_tx1)).getText().toString());
        assertEquals("20.00m³", ((android.widget.TextView) volume.findViewById(R.id.index1_tx2)).getText().toString());
        assertEquals("缴费日期:     2026年11月05日 10:20",
                ((android.widget.TextView) volume.findViewById(R.id.index2_tx1)).getText().toString());
    }

    /** Selects a year in the screen's gallery of the last five years, as a person's swipe does. */
    private void selectYear(QBJLActy screen, int year) throws Exception {
        Host.await(() -> !Host.text(screen, R.id.volumes1).isEmpty());
        Host.awaitLoaded();
        Gallery gallery = (Gallery) screen.findViewById(R.id.mycoverflow);
        int position = year - (Calendar.getInstance().get(Calendar.YEAR) - 4);
        if (gallery.getSelectedItemPosition() != position) {
            Dialog before = ShadowDialog.getLatestDialog();
            gallery.setSelection(position);
            Host.await(() -> ShadowDialog.getLatestDialog() != before);
            Host.awaitLoaded();
        }
    }

    @Test
    public void meterRecordsByYearMonthAndChart() throws Exception {
        Host.signIn("13800000001", "123456");
        QBJLActy records = Host.start(QBJLActy.class);
        selectYear(records, 2026);
        Host.await(() -> Host.text(records, R.id.volumes11).equals("5.00m³"));
        assertEquals("12.50元", Host.text(records, R.id.money11));
        assertEquals("10.00元", Host.text(records, R.id.money12));
        assertEquals("0.00元", Host.text(records, R.id.money1));

        records.findViewById(R.id.lay1).performClick();
        assertEquals("本月没有用气记录", Host.lastDialogText());
        records.findViewById(R.id.lay11).performClick();
        Intent month = shadowOf(records).getNextStartedActivity();
        assertEquals("202611", month.getStringExtra("date"));
        TableActy table = Host.start(TableActy.class, month);
        Host.await(() -> Host.text(table, R.id.money_txt).equals("12.50元"));
        assertEquals("5.00m³", Host.text(table, R.id.volumes_txt));
        assertEquals("11月用气量", Host.text(table, R.id.volumes_title));
        assertTrue(((LinearLayout) table.findViewById(R.id.addTable)).getChildAt(0) instanceof LineChartView);

        records.findViewById(R.id.jumptable).performClick();
        TableActy year = Host.start(TableActy.class, shadowOf(records).getNextStartedActivity());
        Host.await(() -> Host.text(year, R.id.money_txt).equals("22.50元"));
        assertEquals("2026年消费", Host.text(year, R.id.money_title));

        records.findViewById(R.id.show_pop).performClick();
        Host.popupRow(records, 1).performClick();
        Host.await(() -> Host.text(records, R.id.volumes11).equals("6.00m³"));
        assertEquals("20160000000012", Host.text(records, R.id.qbnum));
    }

    @Test
    public void anEmptyYearAndAUserWithoutDefaultMeterSaySo() throws Exception {
        Host.signIn("13800000001", "123456");
        QBJLActy records = Host.start(QBJLActy.class);
        selectYear(records, 2024);
        assertEquals("该时间段没有用气记录", Host.lastDialogText());
        records.findViewById(R.id.jumptable).performClick();
        assertEquals("没有用气记录", Host.lastDialogText());
        Gallery gallery = (Gallery) records.findViewById(R.id.mycoverflow);
        gallery.setSelection(4);
        Host.idle();
        gallery.setSelection(2);
        Host.idle();
        Host.awaitLoaded();
        assertEquals("0.00元", Host.text(records, R.id.money11));

        Host.signIn("13800000005", "123456");
        Host.start(QueryActy.class);
        assertEquals("暂无默认气表", Host.lastDialogText());
        QBJLActy noDefault = Host.start(QBJLActy.class);
        assertEquals("", Host.text(noDefault, R.id.qbnum));
        assertEquals("未找到该气表", Host.awaitDialog(null));
        Host.awaitLoaded();
    }
}
