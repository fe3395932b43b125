/*
 * Shows gas-meter details for the logged-in user: the meter marked as default is queried when the
 * screen starts, and a drop-down list lets the user pick another of their meters. Picking a meter
 * writes its number into the qbid label and calls queryData. queryData posts the user id and that
 * label's text, decrypts the reply, and fills the detail labels. On any failure it shows an error
 * and resets the labels to dash placeholders through initText. The popup field is shared by the
 * toggle click, the outside-touch handler and the row clicks, and each of them updates the arrow
 * icon when it closes the popup.
 */
package cn.com.garrania.www.acty.query.mxcx;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.garrania.www.R;
import cn.com.garrania.www.adapter.CommonAdapter;
import cn.com.garrania.www.adapter.ViewHolder;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.dialog.LoadingDlg;
import cn.com.garrania.www.entity.GasInfoBean;
import cn.com.garrania.www.entity.ItemGas;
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

import org.json.JSONObject;

public class MingxiActy extends BaseActivity {
    private LinearLayout show_pop;
    private TextView qbid, mx_user_name, mx_qbnc, mx_qbdz, mx_bnye, mx_dyyql, mx_dnyql, mx_ljjfl,
            mx_ljyql, mx_dqjt, mx_dqzt;
    /**
     * Holds the current drop-down. It is null until first opened, and it is set back to null when
     * closed by a touch or a row pick, so the next click builds a fresh one.
     */
    private PopupWindow popupwindow;
    private UserBean userBean;
    /**
     * Meters stored for the user, filled in initData and used as the backing list of the drop-down
     * adapter.
     */
    private List<ItemGas> gaslist = new ArrayList<>();
    private ImageView btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mingxi_acty);
        initAll();
    }

    @Override
    public void initView() {
        initTitleBar(R.id.mx_title, "燃气管家", "", "");
        titleBar.setLeftBackground(R.mipmap.fanhui);
        titleBar.leftIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myCloseActivity();
            }
        });
        show_pop = (LinearLayout) findViewById(R.id.show_pop);
        qbid = (TextView) findViewById(R.id.qbid);
        mx_user_name = (TextView) findViewById(R.id.mx_user_name);
        mx_qbnc = (TextView) findViewById(R.id.mx_qbnc);
        mx_qbdz = (TextView) findViewById(R.id.mx_qbdz);
        mx_bnye = (TextView) findViewById(R.id.mx_bnye);
        mx_dyyql = (TextView) findViewById(R.id.mx_dyyql);
        mx_dnyql = (TextView) findViewById(R.id.mx_dnyql);
        mx_ljjfl = (TextView) findViewById(R.id.mx_ljjfl);
        mx_ljyql = (TextView) findViewById(R.id.mx_ljyql);
        mx_dqjt = (TextView) findViewById(R.id.mx_dqjt);
        mx_dqzt = (TextView) findViewById(R.id.mx_dqzt);
        btn = (ImageView) findViewById(R.id.btn);
    }

    @Override
    public void initData() {
        // Rebuilds the user from the shared preferences held by the base activity; queryData reads
        // the user id from this object.
        userBean = new UserBean(userSPF);
        gaslist = userBean.getMeters();
        // Each meter whose default flag is "1" sets the label and starts a query. With several
        // flagged meters, several requests run; with none, no request is made and the labels keep
        // their layout text.
        for (int i = 0; i < gaslist.size(); i++) {
            if (gaslist.get(i).getIsDefault().equals("1")) {
                qbid.setText("" + gaslist.get(i).getMeterNO());
                queryData(String.valueOf(gaslist.get(i).getMeterNO()));
            }
        }
    }

    @Override
    public void initViewData() {
    }

    @Override
    public void initEvent() {
        show_pop.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.show_pop:// 点击选择气表号
                // Toggles the list. An open popup is dismissed and the arrow flips down; otherwise
                // a new popup is built, anchored under the clicked row, and the arrow flips up.
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    btn.setImageResource(R.mipmap.img_drop_down);
                } else {
                    initmPopupWindowView(show_pop);
                    btn.setImageResource(R.mipmap.img_drop_up);
                    popupwindow.showAsDropDown(v, 0, 0);
                }
                break;
            default:
                break;
        }
    }

    public void initmPopupWindowView(View v) {
        View customView = getLayoutInflater().inflate(R.layout.popview_item, null, false);
        // Width matches the anchor row. Height scales 150 by the base activity's scaleHeight, so a
        // factor of 1.5 gives 225 px.
        popupwindow = new PopupWindow(customView, v.getWidth(), (int) (150 * scaleHeight));
        // A touch on the popup's own view closes it. Returning false lets the touch still reach
        // the views inside, such as the meter rows.
        customView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                    btn.setImageResource(R.mipmap.img_drop_down);
                }
                return false;
            }
        });
        ListView qbh_list = (ListView) customView.findViewById(R.id.qbh_list);
        CommonAdapter<ItemGas> mAdapter = new CommonAdapter<ItemGas>(getApplicationContext(), gaslist, R.layout.item_qbh) {
            @Override
            public void convert(ViewHolder helper, final ItemGas item) {
                TextView tv = helper.getView(R.id.sel_text);
                tv.setText("" + item.getMeterNO());
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Must run before queryData, because the request body is built from this
                        // label's text.
                        qbid.setText("" + item.getMeterNO());
                        if (popupwindow != null && popupwindow.isShowing()) {
                            popupwindow.dismiss();
                            popupwindow = null;
                            btn.setImageResource(R.mipmap.img_drop_down);
                        }
                        queryData(String.valueOf(item.getMeterNO()));
                    }
                });
            }
        };
        qbh_list.setAdapter(mAdapter);

    }

    /**
     * Sends FunID "2" with Data as "userid|meter", for example user 1001 and meter 123456 give
     * "1001|123456". The loading dialog is dismissed on every outcome: success, a non-1 state, an
     * exception, or a network error.
     */
    public void queryData(String id) {
        final LoadingDlg loadingDlg = new LoadingDlg(context, "数据加载中...");
        Map<String, String> map = new HashMap<>();
        map.put("FunID", "2");
        map.put("Data", userBean.getUserid() + "|" + qbid.getText().toString());
        loadingDlg.show();
        toQuery("https://api.meter-service.example/GPRSService/GPRSService", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The server reply is encrypted and is decoded before it is parsed as JSON.
                final String response = AESUtils.decode(s);
                LogTools.show("s=" + response);
                Log.e("jw", "s=" + s);
                // Parsing and view updates are posted to the UI thread, since the labels can only
                // be changed there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jb = new JSONObject(response);
                            // State 1 means success, and "result" holds the meter object. Any
                            // other state puts an error message in "result", which is shown as is.
                            if (jb.getInt("State") == 1) {
                                // The org.json object is re-parsed into a Gson JsonObject so that
                                // Gson can map it onto GasInfoBean.
                                JsonObject jbt = (JsonObject) jsonParser.parse(jb.getJSONObject("result")
                                        .toString());
                                GasInfoBean gasinfo = gson.fromJson(jbt, GasInfoBean.class);
                                loadingDlg.dismiss();

                                mx_user_name.setText(gasinfo.getUserName());
                                mx_qbnc.setText(gasinfo.getNickName());
                                mx_qbdz.setText(gasinfo.getMeterAddress());
                                mx_bnye.setText(df.format(gasinfo.getLeftValue()) + "元");
                                mx_dyyql.setText(df.format(gasinfo.getMonthUsed()) + "m³");
                                mx_dnyql.setText(df.format(gasinfo.getYearUsed()) + "m³");
                                mx_ljjfl.setText(df.format(gasinfo.getSumUsedPrice()) + "元");
                                mx_ljyql.setText(df.format(gasinfo.getSumUsed()) + "m³");
                                mx_dqjt.setText("第" + gasinfo.getCurrentLadder() + "阶梯");
                                // Maps the meter state to a label: 0 is normal, 1 is warning, 2 is
                                // overdraft. Any other value leaves the previous status text in
                                // place.
                                switch (Integer.valueOf(gasinfo.getMeterState())) {
                                    case 0:
                                        mx_dqzt.setText("正常");
                                        break;
                                    case 1:
                                        mx_dqzt.setText("预警");
                                        break;
                                    case 2:
                                        mx_dqzt.setText("透支");
                                        break;

                                }
                            } else {
                                toshowError(jb.get("result").toString());
                                loadingDlg.dismiss();
                                initText();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toshowError("网络连接较慢，请稍后再试");
                            loadingDlg.dismiss();
                            initText();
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
                        loadingDlg.dismiss();
                        toshowError("网络连接较慢，请稍后再试");
                        initText();
                    }
                });
            }
        });
    }

    /**
     * Resets every detail label to a dash placeholder while keeping the unit suffixes. The user
     * name and the meter number labels are not touched, so they keep their last values.
     */
    private void initText() {
        mx_qbnc.setText("- -");
        mx_qbdz.setText("- -");
        mx_bnye.setText("- -元");
        mx_dyyql.setText("- -m³");
        mx_dnyql.setText("- -m³");
        mx_ljjfl.setText("- -元");
        mx_ljyql.setText("- -m³");
        mx_dqjt.setText("第" + "- -" + "阶梯");
        mx_dqzt.setText("- -");
    }
}
