/*
 * Reads one gas meter over a socket in two server round trips and shows the result. onCreate takes
 * the meter number from the paired Bluetooth device's name. toQueryCheckQB then asks the server
 * (FunID 39) for a read command, and a background thread connects the socket and sends that
 * command. The handler built in initData routes the socket outcome by msg.what: on a reply,
 * toQueryServer posts the raw reply to the server (FunID 40) and fills the text views from the
 * decoded bean. The loading dialog opened at the first request stays up across both round trips
 * and closes on the second response or on any error.
 */
package cn.com.garrania.www.acty.mainfunction;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.com.garrania.www.R;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.app.MyApplication;
import cn.com.garrania.www.dialog.LoadingDlg;
import cn.com.garrania.www.entity.CZ_GasInfoBean;
import cn.com.garrania.www.entity.UserBean;
import cn.com.garrania.www.util.AESUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城燃的查表界面
 * 
 */

public class CZCheckMeterActy extends BaseActivity
{
	/**
	 * 用户姓名、绑定的用户姓名、 气表昵称、气表号、表剩余金额、用气量
	 */
	private TextView cma_tv_Name, cma_tv_userName, cma_tv_MeterNickName, cma_tv_MeterNum, cma_tv_MeterLeft, cma_tv_gasUsedNum;
	/**
	 * A single dialog shared by both requests; it is shown in toQueryCheckQB and closed only by
	 * the later callbacks.
	 */
	private LoadingDlg loadingDlg;
	/**
	 * Meter number; stays empty when no device is paired, and then both requests are skipped.
	 */
	private String QBNo = "";
	private String cmd = "";
	private UserBean userBean;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.czcheck_meter_acty);
		userBean = new UserBean(userSPF);
		if (MyApplication.getInstance().btDevice != null)
		{
			QBNo = MyApplication.getInstance().btDevice.getName();
			// Drops the first two characters of the device name, e.g. "QB12345678" gives
			// "12345678"; the name must have at least two characters.
			QBNo = QBNo.substring(2, QBNo.length());
		}
		// Must be created before toQueryCheckQB, which calls show() on it.
		loadingDlg = new LoadingDlg(context,"抄表中...");
		// The request is sent before initAll; the views and handler it needs are used only from
		// its asynchronous callbacks.
		toQueryCheckQB();
		initAll();
	}
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.im_iv_left:
				finish();
				break;
		}
	}

	@Override
	public void initView()
	{
		initTitleBar(R.id.cma_titleBar, "燃气管家");
		titleBar.leftIV.setOnClickListener(this);
		titleBar.leftIV.setVisibility(View.VISIBLE);
		cma_tv_Name = (TextView) findViewById(R.id.cma_tv_Name);
		cma_tv_userName = (TextView) findViewById(R.id.cma_tv_userName);
		cma_tv_MeterNickName = (TextView) findViewById(R.id.cma_tv_MeterNickName);
		cma_tv_MeterNum = (TextView) findViewById(R.id.cma_tv_MeterNum);
		cma_tv_MeterLeft = (TextView) findViewById(R.id.cma_tv_MeterLeft);
		cma_tv_gasUsedNum = (TextView) findViewById(R.id.cma_tv_gasUsedNum);
	}

	@Override
	public void initData()
	{
		handler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				switch (msg.what)
				{
					// The meter's reply arrives as a String in msg.obj and is passed on to the
					// server for decoding.
					case 11015:
						String restr = (String) msg.obj;
						toQueryServer(restr);
						break;
					case 11016:
						// Clearing the shared device makes QBNo empty the next time this screen
						// opens, so the user is sent back to pairing.
						MyApplication.getInstance().btDevice = null;
						toshowError("抄表失败,请尝试重新配对气表!");
						break;
					case 11017:
						toshowError("抄表失败,请重试!");
						break;
				}
				// Returning false lets the Handler's own handleMessage run as well.
				return false;
			}

		});
	}

	@Override
	public void initViewData()
	{
		
	}

	@Override
	public void initEvent()
	{
		
	}

	// **************************************************************************************************************************************//
	// ****************************************************以下为网络请求方法**************************************************************//
	// **************************************************************************************************************************************//
	/**
	 * 查询抄表命令
	 */
	public void toQueryCheckQB()
	{
		if (QBNo.equals(""))
		{
			toshowError("请进入蓝牙配对页面，选择需要连接的气表!");
		}
		else
		{
			Log.e("jw", "抄表：qbno=" + QBNo);
			loadingDlg.show();
			Map<String, String> map = new HashMap<String, String>();
			map.put("FunID", "39");
			// Data is pipe-separated: user id, then meter number.
			map.put("Data", userBean.getUserid() + "|" + QBNo);
			toQuery("https://www.gas-service.example/GPRSService/GPRSService", map, new Response.Listener<String>()
			{
				@Override
				public void onResponse(final String encoded)
				{
					// Responses are AES-decoded before being parsed as JSON.
					String response = AESUtils.decode(encoded);
					Log.e("jw", "s=" + response);
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								JSONObject jb = new JSONObject(response);
								// State "1" means success, and "cmd" holds the command for the
								// meter; otherwise "result" holds the error text to show.
								if (jb.get("State").toString().equals("1"))
								{
									cmd = jb.get("cmd").toString();
									//开线程连接socket
									new Thread(new Runnable()
									{
										@Override
										public void run()
										{
											// Socket I/O runs off the UI thread; socketFlag is set
											// after connect and before the command is sent, and
											// the dialog stays open waiting for the handler.
											connect();
											socketFlag = true;
											sendMessage(cmd);
										}
									}).start();
								}
								else
								{
									if (loadingDlg != null && loadingDlg.isShowing())
										loadingDlg.dismiss();
									toshowError(jb.get("result").toString());
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
								if (loadingDlg != null && loadingDlg.isShowing())
									loadingDlg.dismiss();
								toshowError(getResources().getString(R.string.ask_fail));
							}
						}
					});
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (loadingDlg != null && loadingDlg.isShowing())
								loadingDlg.dismiss();
							toshowError(getResources().getString(R.string.ask_fail));
						}
					});
				}
			});
		}
	}

	/**
	 * 抄表结果
	 */
	public void toQueryServer(String restr)
	{
		// An empty or null reply is ignored, and the loading dialog is left showing.
		if (restr == null || restr.equals(""))
			return;
		// Cleared once a reply has arrived, before the result request is sent.
		socketFlag = false;
		Map<String, String> map = new HashMap<String, String>();
		map.put("FunID", "40");
		map.put("Data", userBean.getUserid() + "|" + QBNo + "|" + restr);
		toQuery("https://www.gas-service.example/GPRSService/GPRSService", map, new Response.Listener<String>()
		{
			@Override
			public void onResponse(final String encoded)
			{
				String response = AESUtils.decode(encoded);
				Log.e("jw", "s=" + response);
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							// Dismissed before parsing so that both the success and error branches
							// end with the dialog closed.
							if (loadingDlg != null && loadingDlg.isShowing())
								loadingDlg.dismiss();
							JSONObject jb = new JSONObject(response);
							if (jb.get("State").toString().equals("1"))
							{
								// The org.json result is parsed again into a Gson tree so that
								// gson can map it onto CZ_GasInfoBean.
								JsonObject jbt = (JsonObject) jsonParser.parse(jb.getJSONObject("result").toString());
								CZ_GasInfoBean cb_bean = gson.fromJson(jbt, CZ_GasInfoBean.class);
								cma_tv_Name.setText(cb_bean.getUserRealName());
								cma_tv_userName.setText(cb_bean.getUserName());
								cma_tv_MeterNickName.setText(cb_bean.getNickName());
								cma_tv_MeterNum.setText(cb_bean.getMeterNumber());
								// MeasureType "0" means the balance is a gas volume in m³; any
								// other value means money in 元, which is also drawn in the app
								// colour.
								if (cb_bean.getMeasureType().equals("0"))
									cma_tv_MeterLeft.setText(df.format(cb_bean.getLeftValue()) + "m³");
								else
								{
									cma_tv_MeterLeft.setText(df.format(cb_bean.getLeftValue()) + "元");
									cma_tv_MeterLeft.setTextColor(getResources().getColor(R.color.appColor));
								}
								// Usage is always shown in m³, whatever the measure type.
								cma_tv_gasUsedNum.setText(df.format(cb_bean.getSumUsed()) + "m³");
							}
							else
								toshowError(jb.get("result").toString());
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							if (loadingDlg != null && loadingDlg.isShowing())
								loadingDlg.dismiss();
							toshowError(getResources().getString(R.string.ask_fail));
						}
					}
				});
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (loadingDlg != null && loadingDlg.isShowing())
							loadingDlg.dismiss();
						toshowError(getResources().getString(R.string.ask_fail));
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the socket flag so socket activity tied to this screen stops once it is gone.
		socketFlag = false;
	}
}
