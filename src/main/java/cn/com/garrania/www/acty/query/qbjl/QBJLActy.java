/*
 * Shows one meter's gas use for a chosen year, as money and volume for each of the twelve months,
 * and opens a detail table for the whole year or for one month. onCreate computes scale factors
 * against a 720×1280 reference screen and then calls initAll. Picking a year in the gallery, or a
 * meter in the drop-down popup, calls queryData. queryData zeroes the twelve slots in mlist and
 * vlist, sends the request, and on the reply fills the slots by month and draws them through
 * initBtmView. The totals gate the whole-year jump, the per-month slots gate jumpToActy, and
 * queryCount lets only the latest reply change the screen.
 */
package cn.com.garrania.www.acty.query.qbjl;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.garrania.www.R;
import cn.com.garrania.www.adapter.CommonAdapter;
import cn.com.garrania.www.adapter.ViewHolder;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.dialog.LoadingDlg;
import cn.com.garrania.www.entity.ItemGas;
import cn.com.garrania.www.entity.UserBean;
import cn.com.garrania.www.myVolleyUtils.VolleyCom;
import cn.com.garrania.www.myviews.MyGallery;
import cn.com.garrania.www.util.AESUtils;
import cn.com.garrania.www.util.BitmapMyFactory;
import cn.com.garrania.www.util.ContentData;
import cn.com.garrania.www.util.LogTools;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QBJLActy extends BaseActivity {
    /**
     * Screen width divided by 720. A 1080‑px‑wide screen gives 1.5, so the gallery spacing becomes
     * 210 × 1.5 = 315 px. Because the field is static, it keeps the value from the most recent
     * onCreate.
     */
    public static float scaleWidth;
    /**
     * Screen height divided by 1280, used to size the meter popup.
     */
    private float scaleHeight;
    private MyGallery mycoverflow;
    private TextView user_name, nick_name, qbnum, address;
    private ImageView sel_pic, user_pic;
    private RelativeLayout show_pop;
    /**
     * Replaced in initData by the user's meters. The list feeds both the default header and the
     * rows of the popup.
     */
    private List<ItemGas> gaslist = new ArrayList<>();
    private PopupWindow popupwindow;
    private UserBean userBean;
    private TextView money1, volumes1, money2, volumes2, money3, volumes3;
    private TextView money4, volumes4, money5, volumes5, money6, volumes6;
    private TextView money7, volumes7, money8, volumes8, money9, volumes9;
    private TextView money10, volumes10, money11, volumes11, money12, volumes12;
    /**
     * Maps month index 0–11 (Calendar.MONTH, so 0 is January) to money, while vlist holds volume.
     * queryData puts all twelve keys before every request, because initBtmView and jumpToActy read
     * them without a null check.
     */
    Map<Integer, Float> mlist = new HashMap<>();
    Map<Integer, Float> vlist = new HashMap<>();
    private ScrollView myscrollview;
    /**
     * Sums of every record in the latest successful reply. When both are zero, the whole-year jump
     * shows an error instead of opening the table.
     */
    private float mtotal = 0.00f, vtotal = 0.00f;
    private TextView jumptable;
    private DisplayMetrics dm;
    /**
     * Year string of the selected gallery item. It is set before each year query and reused in the
     * table extras.
     */
    private String tyear;
    private int queryCount = 0;//只显示最后一次查询的回复

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qbjlacty_acty);

        dm = context.getResources().getDisplayMetrics();
        scaleWidth = dm.widthPixels / 720f;
        scaleHeight = dm.heightPixels / 1280f;

        initAll();

    }

    @Override
    public void initView() {
        initTitleBar(R.id.qbjl_title, "燃气管家", "", "");
        titleBar.setLeftBackground(R.mipmap.fanhui);

        mycoverflow = (MyGallery) findViewById(R.id.mycoverflow);
        user_name = (TextView) findViewById(R.id.user_name);
        nick_name = (TextView) findViewById(R.id.nick_name);
        qbnum = (TextView) findViewById(R.id.qbnum);
        address = (TextView) findViewById(R.id.address);
        sel_pic = (ImageView) findViewById(R.id.sel_pic);
        show_pop = (RelativeLayout) findViewById(R.id.show_pop);
        money1 = (TextView) findViewById(R.id.money1);
        money2 = (TextView) findViewById(R.id.money2);
        money3 = (TextView) findViewById(R.id.money3);
        money4 = (TextView) findViewById(R.id.money4);
        money5 = (TextView) findViewById(R.id.money5);
        money6 = (TextView) findViewById(R.id.money6);
        money7 = (TextView) findViewById(R.id.money7);
        money8 = (TextView) findViewById(R.id.money8);
        money9 = (TextView) findViewById(R.id.money9);
        money10 = (TextView) findViewById(R.id.money10);
        money11 = (TextView) findViewById(R.id.money11);
        money12 = (TextView) findViewById(R.id.money12);

        volumes1 = (TextView) findViewById(R.id.volumes1);
        volumes2 = (TextView) findViewById(R.id.volumes2);
        volumes3 = (TextView) findViewById(R.id.volumes3);
        volumes4 = (TextView) findViewById(R.id.volumes4);
        volumes5 = (TextView) findViewById(R.id.volumes5);
        volumes6 = (TextView) findViewById(R.id.volumes6);
        volumes7 = (TextView) findViewById(R.id.volumes7);
        volumes8 = (TextView) findViewById(R.id.volumes8);
        volumes9 = (TextView) findViewById(R.id.volumes9);
        volumes10 = (TextView) findViewById(R.id.volumes10);
        volumes11 = (TextView) findViewById(R.id.volumes11);
        volumes12 = (TextView) findViewById(R.id.volumes12);
        myscrollview = (ScrollView) findViewById(R.id.myscrollview);
        jumptable = (TextView) findViewById(R.id.jumptable);
        user_pic = (ImageView) findViewById(R.id.user_pic);
    }

    @Override
    public void initData() {
        // Builds the user from userSPF and takes that user's meter list.
        userBean = new UserBean(userSPF);
        gaslist = userBean.getMeters();
        try {
            // A null icon throws here. The catch below swallows it, so user_pic keeps whatever
            // image it already had.
            String imgUrl = userBean.getUsericon().toString();
            if (!imgUrl.equals("")) {
                // The stored icon path is relative, so it is joined to the service host before
                // use.
                imgUrl = "https://www.gas-service.example/" + imgUrl;
                // Copies the joined URL into its own variable so the anonymous listener below can
                // capture it, since imgUrl itself is reassigned.
                String vimgUrl = imgUrl;
                // If VolleyCom reports the image as already on disk, it is decoded from
                // ContentData.BASE_PICS using the last path segment, so ".../a/b.png" is read as
                // "b.png".
                if (VolleyCom.isFileExist(imgUrl) && !imgUrl.equals("")) {
                    String bitmapName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
                    Bitmap bitmap = BitmapMyFactory.getBitmapFromFile(new File(ContentData.BASE_PICS + "/" + bitmapName), 400, 400);
                    bitmap = BitmapMyFactory.getRoundedCornerBitmap(bitmap);
                    user_pic.setImageBitmap(bitmap);
                } else {
                    // Otherwise the image is fetched with Volley. Max width and height of 0 mean
                    // Volley does not downscale it, and RGB_565 uses half the memory of ARGB_8888
                    // but drops alpha.
                    ImageRequest imageRequest = new ImageRequest(imgUrl,
                            new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap response) {
                                    user_pic.setImageBitmap(BitmapMyFactory.getRoundedCornerBitmap(response));
                                    // The downloaded bitmap is rounded for display, and the
                                    // original is saved under its URL.
                                    VolleyCom.saveBitmap2(response, vimgUrl);
                                }
                            }, 0, 0, Bitmap.Config.RGB_565,
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On a failed download, a bundled image is shown instead.
                                    user_pic.setImageResource(R.mipmap.shz4);
                                }
                            });
                    requestQueue.add(imageRequest);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        user_name.setText("" + userBean.getUserRealName());
        // The header takes the meter whose isDefault is "1"; if several match, the last one wins.
        // If none match, qbnum keeps its text, and a null-item query then sends that text as the
        // meter.
        for (int i = 0; i < gaslist.size(); i++) {
            if (gaslist.get(i).getIsDefault().equals("1")) {
                qbnum.setText("" + gaslist.get(i).getMeterNO());
                nick_name.setText("" + gaslist.get(i).getNickname());
                address.setText("" + gaslist.get(i).getMeterAddress());
            }
        }
    }

    @Override
    public void initViewData() {
        // 最近5年
        int y = Calendar.getInstance().get(Calendar.YEAR);
        // Five years, from y−4 up to the current year y, so index 4 is the current year.
        final List<String> ylist = new ArrayList<String>();
        for (int i = y - 4; i <= y; i++) {
            ylist.add(String.valueOf(i));
        }
        final LayoutAdapter layoutAdapter = new LayoutAdapter(this, ylist);
        mycoverflow.setAdapter(layoutAdapter);

        mycoverflow.setAnimationDuration(1500);
        // The spacing is scaled with the screen width so that neighbouring years keep the same
        // look as on the reference width.
        mycoverflow.setSpacing((int) (210 * scaleWidth));

        mycoverflow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A year change keeps the current meter: the item is null, so queryData reads the
                // meter number from the qbnum header.
                tyear = ylist.get(position);
                queryData(tyear, null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mycoverflow.setUnselectedAlpha(0.4f);
        // Selects the current year. The selection listener above then runs the first query for the
        // default meter.
        mycoverflow.setSelection(4);
    }

    @Override
    public void initEvent() {
        // Both views route their clicks to this activity's onClick.
        show_pop.setOnClickListener(this);
        jumptable.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.show_pop:
                // Toggles the meter popup. A popup that exists but is not showing is rebuilt from
                // scratch, and the arrow icon follows the state.
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    sel_pic.setImageResource(R.mipmap.img_drop);
                } else {
                    initmPopupWindowView(show_pop);
                    sel_pic.setImageResource(R.mipmap.img_drop2);
                    popupwindow.showAsDropDown(v, 0, 0);
                }
                break;
            case R.id.jumptable:
                // Both totals are zero before any reply arrives, on failure, and when the year has
                // no records. In all these cases the table is not opened.
                if (mtotal == 0 && vtotal == 0) {
                    toshowError("没有用气记录");
                } else {
                    Intent intent = new Intent(this, TableActy.class);
                    // A whole-year request: "date" and "year" both carry the year alone, and
                    // "isyear" is "1".
                    intent.putExtra("date", tyear);
                    intent.putExtra("year", tyear);
                    intent.putExtra("MeterNumber", qbnum.getText().toString());
                    intent.putExtra("isyear", "1");
                    startActivity(intent);
                }
                break;
        }
    }

    // 创建一个PopuWidow对象
    public void initmPopupWindowView(View v) {
        View customView = getLayoutInflater().inflate(R.layout.popview_item, null, false);
        // 创建一个PopuWindow对象
        popupwindow = new PopupWindow(customView, v.getWidth(), (int) (150 * scaleHeight));
        // 触摸弹窗内容时关闭弹窗
        customView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                    sel_pic.setImageResource(R.mipmap.img_drop);
                }
                return false;
            }
        });
        ListView qbh_list = (ListView) customView.findViewById(R.id.qbh_list);

        // Each row shows a meter number and acts on the ItemGas bound to that row.
        CommonAdapter<ItemGas> mAdapter = new CommonAdapter<ItemGas>(getApplicationContext(), gaslist,
                R.layout.item_qbnum) {
            @Override
            public void convert(ViewHolder helper, final ItemGas item) {
                TextView tv = (TextView) helper.getView(R.id.sel_text);
                tv.setText("" + item.getMeterNO());
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing the item makes the query use its meter number directly, not the
                        // header text that is updated just below.
                        queryData(tyear, item);
                        for (int i = 0; i < gaslist.size(); i++) {
                            // Copies the tapped meter's number, nickname and address into the
                            // header, so later year changes query this meter.
                            if (gaslist.get(i).getMeterNO() == item.getMeterNO()) {
                                qbnum.setText("" + gaslist.get(i).getMeterNO());
                                nick_name.setText("" + gaslist.get(i).getNickname());
                                address.setText("" + gaslist.get(i).getMeterAddress());
                            }
                        }
                        // The popup is closed and the field cleared, so the toggle in onClick
                        // treats it as gone.
                        if (popupwindow != null && popupwindow.isShowing()) {
                            popupwindow.dismiss();
                            popupwindow = null;
                            sel_pic.setImageResource(R.mipmap.img_drop);
                        }
                    }
                });
            }
        };
        qbh_list.setAdapter(mAdapter);

    }

    /**
     * Sends request FunID 17 with Data in the form "userId|meter|year", for example "8|M1|"
     * followed by the year. On the reply, it fills the month slots.
     */
    public void queryData(String year, ItemGas item) {
        final LoadingDlg loadingDlg = new LoadingDlg(context, "数据加载中...");
        // Each call takes a new number. The reply handler compares it with queryCount, so only the
        // newest request may write to the screen.
        final int queryNo = ++queryCount;
        Map<String, String> map = new HashMap<>();
        map.put("FunID", "17");
        // With no item, the meter is whatever the header currently shows.
        if (item == null) {
            map.put("Data", userBean.getUserid() + "|" + qbnum.getText().toString() + "|" + year);
        } else {
            map.put("Data", userBean.getUserid() + "|" + item.getMeterNO() + "|" + year);
        }

        loadingDlg.show();
        // All twelve slots and both totals are zeroed before sending. Months missing from the
        // reply then display 0, and every key that initBtmView reads exists.
        for (int i = 0; i < 12; i++) {
            mlist.put(i, 0.00f);
            vlist.put(i, 0.00f);
        }
        mtotal = 0.00f;
        vtotal = 0.00f;
        toQuery("https://www.gas-service.example/GPRSService/GPRSService",
                map, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The response body is passed through AESUtils.decode before it is parsed
                        // as JSON.
                        final String response = AESUtils.decode(s);
                        LogTools.show("s=" + response);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The reply of an earlier query, answered after a later one reset
                                // the months, is dropped.
                                if (queryNo != queryCount) {
                                    // A stale reply still closes its own loading dialog, because
                                    // every call creates a separate dialog.
                                    loadingDlg.dismiss();
                                    return;
                                }
                                try {
                                    JSONObject jb = new JSONObject(response);
                                    // A State of 1 means "result" is an array of monthly records.
                                    // Any other value means "result" holds a message to show.
                                    if (jb.getInt("State") == 1) {
                                        JSONArray ja = jb.getJSONArray("result");
                                        for (int i = 0; i < ja.length(); i++) {
                                            JSONObject jbt = ja.getJSONObject(i);
                                            String strdate = jbt.getString("UsedDate");
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
                                            // UsedDate is parsed as "yyyyMM". The month becomes a
                                            // zero-based Calendar.MONTH index, so a date ending in
                                            // "07" lands in slot 6 and is shown in money7 and
                                            // volumes7. The year part is not compared with tyear.
                                            Date date = sdf.parse(strdate);
                                            Calendar today = Calendar.getInstance();
                                            today.setTime(date);
                                            int td = today.get(Calendar.MONTH);
                                            mlist.remove(td);
                                            vlist.remove(td);
                                            // Every record adds to the totals. If two records
                                            // share a month, both are counted in the totals, but
                                            // the slot keeps only the last value.
                                            mtotal += Float.valueOf(jbt.get("UsedMoney").toString());
                                            vtotal += Float.valueOf(jbt.get("UsedValue").toString());
                                            mlist.put(td, Float.valueOf(jbt.get("UsedMoney").toString()));
                                            vlist.put(td, Float.valueOf(jbt.get("UsedValue").toString()));
                                        }
                                        initBtmView(mlist, vlist);
                                        if (loadingDlg != null && loadingDlg.isShowing()) {
                                            loadingDlg.dismiss();
                                        }
                                    } else {
                                        // The zeroed slots are still drawn, so the previous
                                        // meter's or year's figures do not stay on screen.
                                        initBtmView(mlist, vlist);
                                        toshowError(jb.get("result").toString());
                                        if (loadingDlg != null && loadingDlg.isShowing()) {
                                            loadingDlg.dismiss();
                                        }
                                    }
                                } catch (Exception e) {
                                    // Parse errors and bad numbers fall back to showing the zeroed
                                    // or partly filled slots, together with the slow-network
                                    // message.
                                    e.printStackTrace();
                                    toshowError("网络连接较慢，请稍后再试");
                                    initBtmView(mlist, vlist);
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
                        // On a network error, the zeroed slots are drawn and the dialog is closed
                        // before the message is shown.
                        initBtmView(mlist, vlist);
                        if (loadingDlg != null && loadingDlg.isShowing()) {
                            loadingDlg.dismiss();
                        }
                        toshowError("网络连接较慢，请稍后再试");
                    }
                });
            }
        });


    }

    /**
     * Scrolls back to the top and writes all twelve months with df, adding the volume and currency
     * suffixes; index 0 is the first row. Every key from 0 to 11 must be present in both maps.
     */
    public void initBtmView(Map<Integer, Float> mlist, Map<Integer, Float> vlist) {
        myscrollview.scrollTo(0, 0);
        volumes1.setText(df.format(vlist.get(0)) + "m³");
        volumes2.setText(df.format(vlist.get(1)) + "m³");
        volumes3.setText(df.format(vlist.get(2)) + "m³");
        volumes4.setText(df.format(vlist.get(3)) + "m³");
        volumes5.setText(df.format(vlist.get(4)) + "m³");
        volumes6.setText(df.format(vlist.get(5)) + "m³");
        volumes7.setText(df.format(vlist.get(6)) + "m³");
        volumes8.setText(df.format(vlist.get(7)) + "m³");
        volumes9.setText(df.format(vlist.get(8)) + "m³");
        volumes10.setText(df.format(vlist.get(9)) + "m³");
        volumes11.setText(df.format(vlist.get(10)) + "m³");
        volumes12.setText(df.format(vlist.get(11)) + "m³");
        money1.setText(df.format(mlist.get(0)) + "元");
        money2.setText(df.format(mlist.get(1)) + "元");
        money3.setText(df.format(mlist.get(2)) + "元");
        money4.setText(df.format(mlist.get(3)) + "元");
        money5.setText(df.format(mlist.get(4)) + "元");
        money6.setText(df.format(mlist.get(5)) + "元");
        money7.setText(df.format(mlist.get(6)) + "元");
        money8.setText(df.format(mlist.get(7)) + "元");
        money9.setText(df.format(mlist.get(8)) + "元");
        money10.setText(df.format(mlist.get(9)) + "元");
        money11.setText(df.format(mlist.get(10)) + "元");
        money12.setText(df.format(mlist.get(11)) + "元");
    }

    /**
     * Maps the tapped month row lay1…lay12 to its month number and a two-digit month string. For
     * example, lay7 gives i = 7 and month "07", the date extra becomes tyear + "07", and the check
     * reads slot 6.
     */
    public void jumpToActy(View view) {

        Intent intent = new Intent(QBJLActy.this, TableActy.class);
        int i = 0;
        String month = "";
        switch (view.getId()) {
            case R.id.lay1:
                i = 1;
                month = "01";
                break;
            case R.id.lay2:
                i = 2;
                month = "02";
                break;
            case R.id.lay3:
                i = 3;
                month = "03";
                break;
            case R.id.lay4:
                i = 4;
                month = "04";
                break;
            case R.id.lay5:
                i = 5;
                month = "05";
                break;
            case R.id.lay6:
                i = 6;
                month = "06";
                break;
            case R.id.lay7:
                i = 7;
                month = "07";
                break;
            case R.id.lay8:
                i = 8;
                month = "08";
                break;
            case R.id.lay9:
                i = 9;
                month = "09";
                break;
            case R.id.lay10:
                i = 10;
                month = "10";
                break;
            case R.id.lay11:
                i = 11;
                month = "11";
                break;
            case R.id.lay12:
                i = 12;
                month = "12";
                break;
        }

        // A month with zero money and zero volume only shows a message. Otherwise TableActy opens
        // with "isyear" set to "0" and an unpadded month number.
        if (mlist.get(i - 1) == 0 && vlist.get(i - 1) == 0) {
            toshowError("本月没有用气记录");
        } else {
            intent.putExtra("date", tyear + month);
            intent.putExtra("year", "" + tyear);
            intent.putExtra("month", String.valueOf(i));
            intent.putExtra("MeterNumber", qbnum.getText().toString());
            intent.putExtra("isyear", "0");
            startActivity(intent);
        }

    }

    /**
     * Supplies the gallery with one view per year string. Both getItem and getItemId return the
     * position itself.
     */
    public class LayoutAdapter extends BaseAdapter {
        private Context mContext;
        private List<String> ylist;
        int mGalleryItemBackground;

        public LayoutAdapter(Context context, List<String> ylist) {
            mContext = context;
            this.ylist = ylist;
            // Reads the first attribute of R.styleable.Gallery as a resource id, which is 0 when
            // unset. The TypedArray is recycled right after, as the platform requires.
            TypedArray typedArray = obtainStyledAttributes(R.styleable.Gallery);
            mGalleryItemBackground = typedArray.getResourceId(0, 0);
            typedArray.recycle();
        }

        @Override
        public int getCount() {
            return ylist.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new row on every call, ignoring convertView: the year in 30sp text,
            // followed by a 12sp suffix character, both in the same colour and centred
            // horizontally.
            LinearLayout lv = new LinearLayout(mContext);
            Gallery.LayoutParams lv_param = new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lv.setOrientation(LinearLayout.HORIZONTAL);
            lv.setGravity(Gravity.CENTER);
            lv.setLayoutParams(lv_param);

            TextView tv = new TextView(mContext);
            tv.setText(ylist.get(position));
            tv.setTextSize(30);
            tv.setTextColor(Color.parseColor("#ffa84a"));
            lv.addView(tv);

            TextView tv2 = new TextView(mContext);
            tv2.setText("年");
            tv2.setTextSize(12);
            tv2.setTextColor(Color.parseColor("#ffa84a"));
            lv.addView(tv2);

            return lv;
        }

    }

}
