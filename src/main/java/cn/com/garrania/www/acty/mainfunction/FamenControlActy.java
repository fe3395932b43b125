/*
 * Shows the valve details of one gas meter and lets the user pick an open or closed target state,
 * then send it. The meter list comes from the stored user profile. The first meter is queried at
 * start, and others are chosen from a dropdown popup of meter numbers. queryData sends function 38
 * and fills the labels and the two toggle images from the reply, and the submit click sends
 * function 13 with the meter shown in qbid and the current isOpen. Each reply is AES-decoded and
 * then parsed inside runOnUiThread, and every failure path dismisses the loading dialog and shows
 * an error text.
 */
package cn.com.garrania.www.acty.mainfunction;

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
import cn.com.garrania.www.entity.FamenBean;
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

public class FamenControlActy extends BaseActivity {

	/**
	 * Meter numbers as strings, in the same order as gaslist; filled in initData.
	 */
	private ArrayList<String> itemGasList;
	private TextView fca_tv_MeterNickName,fca_tv_userName,fca_tv_MeterLocation,fca_tv_state;
	private TextView qbid;
	private ImageView btn,fca_iv_submit,fca_iv_open,fca_iv_close;
	private UserBean userBean;
	/**
	 * 1 means open and 0 means closed; set by query results and the open/close clicks, and sent as
	 * the last Data field on submit.
	 */
	private int isOpen=0;
	private LinearLayout show_pop;
	/**
	 * Nulled when dismissed by a touch or an item pick, so the next show_pop click builds a fresh
	 * popup.
	 */
	private PopupWindow popupwindow;
	/**
	 * Shared by initData, which replaces it, and the popup adapter, which lists it.
	 */
	private List<ItemGas> gaslist = new ArrayList<>();
	private LinearLayout close_layout,open_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.famen_control_acty);
		// Set before initAll; queryData and the submit click read the user id from this field.
		userBean=new UserBean(userSPF);
		initAll();
	}
	
	@Override
	public void initView() {
		initTitleBar(R.id.fca_titleBar, "燃气管家");
		titleBar.leftIV.setVisibility(View.VISIBLE);
		fca_tv_MeterNickName = (TextView) findViewById(R.id.fca_tv_MeterNickName);
		fca_tv_userName = (TextView) findViewById(R.id.fca_tv_userName);
		fca_tv_MeterLocation = (TextView) findViewById(R.id.fca_tv_MeterLocation);
		fca_tv_state = (TextView) findViewById(R.id.fca_tv_state);

		fca_iv_open = (ImageView) findViewById(R.id.fca_iv_open);
		fca_iv_close = (ImageView) findViewById(R.id.fca_iv_close);
		fca_iv_submit = (ImageView) findViewById(R.id.fca_iv_submit);
		// Width is the window width minus 20, and height keeps a 600:80 ratio: a width of 1060
		// gives (1060/600)*80 = 141.3, stored as 141.
		int width =  windowWidth-20;
		int height = (int) ((width/600f)*80f);
		fca_iv_submit.setLayoutParams(new LinearLayout.LayoutParams(width, height));


		show_pop = (LinearLayout) findViewById(R.id.show_pop);
		qbid = (TextView) findViewById(R.id.qbid);
		btn = (ImageView) findViewById(R.id.btn);
		close_layout=(LinearLayout) findViewById(R.id.close_layout);
		open_layout=(LinearLayout) findViewById(R.id.open_layout);
	}
	
	@Override
	public void initData() {
		// A separate local UserBean built from userSPF, used only to read the meter list.
		UserBean userBean = new UserBean(userSPF);

		gaslist = userBean.getMeters();
		itemGasList = new ArrayList<String>();
		for (int i = 0; i < gaslist.size(); i++) {
			ItemGas itemGas = gaslist.get(i);
			itemGasList.add(itemGas.getMeterNO()+ "");
		}
		// The first meter, if the user has one, is loaded by default.
		if (gaslist.size() > 0)
			queryData(gaslist.get(0).getMeterNO()+"");

	}
	public void initViewData() {
	}

	/**
	 * Builds, but does not show, a popup as wide as v and 250 high that lists gaslist; the caller
	 * shows it with showAsDropDown.
	 */
	public void initmPopupWindowView(View v) {

		// //// 自定义布局/////////
		View customView = getLayoutInflater().inflate(R.layout.popview_item, null, false);

		// 创建PopupWindow实例
		popupwindow = new PopupWindow(customView, v.getWidth(), 250);
		customView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();// 响应点击事件之后取消显示
					popupwindow = null;
				}
				return false;
			}
		});
		ListView qbh_list = (ListView) customView.findViewById(R.id.qbh_list);
		CommonAdapter<ItemGas> mAdapter = new CommonAdapter<ItemGas>(getApplicationContext(), gaslist, R.layout.item_qbh) {

			@Override
			public void convert(ViewHolder helper, final ItemGas item) {
				TextView tv = helper.getView(R.id.sel_text);
				tv.setText(item.getMeterNO()+"");
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						qbid.setText(item.getMeterNO()+"");
						if (popupwindow != null && popupwindow.isShowing()) {
							popupwindow.dismiss();// 响应点击事件之后取消显示
							popupwindow = null;
						}
						queryData(String.valueOf(item.getMeterNO()));

					}
				});

			}
		};
		qbh_list.setAdapter(mAdapter);
	}

	/**
	 * Sends FunID 38 with Data "userid|id", for example "7|1001" for user 7 and meter 1001,
	 * showing a loading dialog until a reply or error arrives.
	 */
	public void queryData(final String id) {

		final LoadingDlg loadingDlg = new LoadingDlg(context, "数据加载中...");

		Map<String, String> map = new HashMap<String, String>();
		map.put("FunID", "38");
		map.put("Data", userBean.getUserid()+"|"+id);
		loadingDlg.show();
		toQuery("https://api.meterhub.example/GPRSService/GPRSService", map, new Response.Listener<String>() {

			@Override
			public void onResponse(String s) {

				// The reply body is decoded before JSON parsing.
				final String	response=AESUtils.decode(s);

				LogTools.show("s="+response);
				Log.e("jw","s="+s);

				// Views are touched only on the UI thread, so parsing and display run inside
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jb = new JSONObject(response);//把JSON数据传入

							// State 1 means success; the result object is reparsed and mapped by
							// Gson onto FamenBean.
							if (jb.getInt("State")==1){
								JsonObject jbt = (JsonObject) jsonParser.parse(jb.getJSONObject("result").toString());//json二次解析
								FamenBean gasinfo= gson.fromJson(jbt, FamenBean.class);

								loadingDlg.dismiss();
								// qbid is updated so that a later submit targets the meter just
								// shown.
								qbid.setText(""+id);
								fca_tv_MeterNickName.setText(gasinfo.getNickName());
								fca_tv_MeterNickName.setSelected(true);
								fca_tv_userName.setText(gasinfo.getRealName());
								fca_tv_MeterLocation.setText(gasinfo.getAddress());
								fca_tv_MeterLocation.setSelected(true);
								// Switch "0" selects the closed label, and any other value selects
								// the open label.
								fca_tv_state.setText(gasinfo.getSwitch().equals("0")?"关闭":"开启");
								// Both images are reset first so that only the one matching Switch
								// gets the open image; isOpen follows, and any Switch other than
								// "1" counts as 0.
								fca_iv_close.setBackgroundResource(R.mipmap.close);
								fca_iv_open.setBackgroundResource(R.mipmap.close);
								if (gasinfo.getSwitch().equals("1")){
									isOpen = 1;
									fca_iv_open.setBackgroundResource(R.mipmap.open);
								}else {
									isOpen = 0;
									fca_iv_close.setBackgroundResource(R.mipmap.open);
								}

							}else {
								toshowError("网络连接较慢，请稍后再试");
								loadingDlg.dismiss();
							}
						} catch (Exception e){
							e.printStackTrace();
							toshowError("网络连接较慢，请稍后再试");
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
						loadingDlg.dismiss();
						toshowError("网络连接较慢，请稍后再试");
					}
				});
			}
		});

	}


	/**
	 * Handles the clicks registered in initEvent; close_layout acts like fca_iv_close, and
	 * open_layout like fca_iv_open.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.fca_iv_close:
				// The new choice is only stored and drawn here, and nothing is sent until the
				// submit click.
				isOpen = 0;
				fca_iv_close.setBackgroundResource(R.mipmap.close);
				fca_iv_open.setBackgroundResource(R.mipmap.close);
				fca_iv_close.setBackgroundResource(R.mipmap.open);
				break;
			case R.id.fca_iv_open:
				isOpen = 1;
				fca_iv_close.setBackgroundResource(R.mipmap.close);
				fca_iv_open.setBackgroundResource(R.mipmap.close);
				fca_iv_open.setBackgroundResource(R.mipmap.open);
				break;
			case R.id.show_pop:
				// Toggles the popup: a showing one is dismissed, and otherwise a new one is built
				// and shown under the clicked view with the arrow turned up.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();// 响应点击事件之后取消显示
					btn.setImageResource(R.mipmap.img_drop_down);
				} else {
					initmPopupWindowView(show_pop);
					btn.setImageResource(R.mipmap.img_drop_up);
					popupwindow.showAsDropDown(v, 0, 0);
				}
				break;
			case R.id.close_layout:
				isOpen = 0;
				fca_iv_close.setBackgroundResource(R.mipmap.close);
				fca_iv_open.setBackgroundResource(R.mipmap.close);
				fca_iv_close.setBackgroundResource(R.mipmap.open);
				break;
			case R.id.open_layout:
				isOpen = 1;
				fca_iv_close.setBackgroundResource(R.mipmap.close);
				fca_iv_open.setBackgroundResource(R.mipmap.close);
				fca_iv_open.setBackgroundResource(R.mipmap.open);
				break;
			case R.id.fca_iv_submit:
				// Data is "userid|meter|isOpen", for example "7|1001|1", with the meter read from
				// the text in qbid.
				final LoadingDlg loadingDlg = new LoadingDlg(context, "");
				Map<String, String> map = new HashMap<>();
				map.put("FunID", "13");
				map.put("Data", userBean.getUserid()+"|"+qbid.getText().toString()+"|"+isOpen);
				loadingDlg.show();
				toQuery("https://api.meterhub.example/GPRSService/GPRSService", map, new Response.Listener<String>() {
					@Override
					public void onResponse(final String s) {

						final String response= AESUtils.decode(s);
						LogTools.show("s="+response);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									JSONObject jb = new JSONObject(response);
									// A Switch of "1" or "0" picks the label, and any other value
									// leaves it empty; only the state text changes, not the toggle
									// images.
									if (jb.getInt("State")==1) {
										String showInfo="";
										if (jb.getString("Switch").equals("1")) {
											showInfo = "开启";
										} else if (jb.getString("Switch").equals("0")) {
											showInfo = "关闭";
										}
										toshowError("阀门已" + showInfo);
										fca_tv_state.setText(showInfo);
										loadingDlg.dismiss();

									} else {
										toshowError("阀门开关设置失败，请重新尝试!");
										loadingDlg.dismiss();
									}
								}catch (Exception e){
									e.printStackTrace();
									toshowError("阀门开关设置失败，请重新尝试!");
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
								loadingDlg.dismiss();
								toshowError("阀门开关设置失败，请重新尝试!");
							}
						});
					}
				});
				break;
		default:
			break;
		}
	}



	public void initEvent() {
		// Registers the activity for all six views; onClick routes each one by its id.
		fca_iv_submit.setOnClickListener(this);
		show_pop.setOnClickListener(this);
		fca_iv_open.setOnClickListener(this);
		fca_iv_close.setOnClickListener(this);
		close_layout.setOnClickListener(this);
		open_layout.setOnClickListener(this);
	}

}
