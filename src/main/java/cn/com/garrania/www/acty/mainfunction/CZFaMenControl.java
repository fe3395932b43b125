/*
 * Opens or closes a gas meter's valve and shows the valve's current state. onCreate reads the
 * paired meter number, then toQueryCheckQB asks the server (FunID 38) for the valve switch state
 * and stores it in `state`. A tap on open or close swaps the icons at once and calls
 * toQueryChangeQBCMD, which fetches a command (FunID 43) and sends it to the meter over the socket
 * on a background thread. The handler passes the meter's reply to toQueryServer (FunID 44). On
 * success, `state` becomes the requested value in `isOpen`. Every failure path calls backToFormer,
 * which redraws the icons from `state`.
 */
package cn.com.garrania.www.acty.mainfunction;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.garrania.www.R;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.app.MyApplication;
import cn.com.garrania.www.dialog.LoadingDlg;
import cn.com.garrania.www.entity.UserBean;
import cn.com.garrania.www.util.AESUtils;
import cn.com.garrania.www.util.LogTools;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市燃气阀门控制界面
 * 
 */

public class CZFaMenControl extends BaseActivity
{

	private LinearLayout fca_ll_open, fca_ll_close;// 开启、关闭阀门
	private ImageView fca_iv_open, fca_iv_close;//开、关动画
	private TextView fca_tv_state;//开启阀门-关闭

	/**
	 * Dialog for the open/close flow; toQueryChangeQBCMD replaces it on each request, and
	 * showError, toQueryServer and the handler close it.
	 */
	private LoadingDlg loadingDlg;
	private String QBNo = "";
	/**
	 * Valve state from the server: "0" closed, anything else drawn as open. It stays "" until the
	 * first status query succeeds, and while it is "" both buttons send a request.
	 */
	String state = "";
	private String cmd = "";
	/**
	 * Last requested state (0 close, 1 open), read by toQueryServer to decide what `state`
	 * becomes.
	 */
	private int isOpen = 0;
	private UserBean userBean;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.czfamen_control_acty);
		// Runs before the status query is sent, so the views it looks up exist when the query's
		// callbacks set the icons.
		initAll();
		userBean = new UserBean(userSPF);
		if (MyApplication.getInstance().btDevice != null)
		{
			QBNo = MyApplication.getInstance().btDevice.getName();
			// Drops the first two characters of the device name; the name must have at least two
			// characters.
			QBNo = QBNo.substring(2, QBNo.length());
		}
		loadingDlg = new LoadingDlg(context, "");
		toQueryCheckQB();
	}

	/**
	 * 检查气表状态
	 */
	public void toQueryCheckQB()
	{
		if (QBNo.equals(""))
		{
			toshowError("请进入蓝牙配对页面，选择需要连接的气表!");
		}
		else
		{
			// The status query uses its own local dialog, so it does not clash with loadingDlg
			// from the open/close flow.
			final LoadingDlg mloadingDlg = new LoadingDlg(context, "");
			mloadingDlg.show();
			Map<String, String> map = new HashMap<String, String>();
			map.put("FunID", "38");
			map.put("Data", userBean.getUserid() + "|" + QBNo);
			toQuery("https://www.gas-service.example/GPRSService/GPRSService", map, new Response.Listener<String>()
			{
				@Override
				public void onResponse(final String encoded)
				{
					String response = AESUtils.decode(encoded);
					Log.e("jw", "s=" + encoded);
					Log.e("jw", "response=" + response);
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								JSONObject jb = new JSONObject(response);
								LogTools.show("阀门控制,获取气表状态 ：" + response);
								if (jb.get("State").toString().equals("1"))
								{
									JSONObject resultJO = jb.getJSONObject("result");
									// Closed shows the "close" image on the open icon and the
									// "open" image on the close icon; open is the reverse.
									// fca_tv_state text is set only here.
									state = resultJO.getString("Switch");
									if (state.equals("0"))
									{	//关闭
										fca_tv_state.setText("关闭");
										fca_iv_open.setBackgroundResource(R.mipmap.close);
										fca_iv_close.setBackgroundResource(R.mipmap.open);
									}
									else
									{
										fca_tv_state.setText("开启");
										fca_iv_open.setBackgroundResource(R.mipmap.open);
										fca_iv_close.setBackgroundResource(R.mipmap.close);
									}
									if (mloadingDlg != null && mloadingDlg.isShowing())
									{
										mloadingDlg.dismiss();
									}
								}
								else
								{
									if (mloadingDlg != null && mloadingDlg.isShowing())
									{
										mloadingDlg.dismiss();
									}
									toshowError(jb.get("result").toString());
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
								if (mloadingDlg != null && mloadingDlg.isShowing())
								{
									mloadingDlg.dismiss();
								}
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
							if (mloadingDlg != null && mloadingDlg.isShowing())
							{
								mloadingDlg.dismiss();
							}
							toshowError(getResources().getString(R.string.ask_fail));
						}
					});
				}
			});
		}
	}

	/**
	 * 后台获取开关阀命令
	 * 
	 * @param isOpen 0表示关闭，1表示打开
	 */
	public void toQueryChangeQBCMD(int isOpen)
	{
		// The isOpen parameter shadows the field of the same name; the field keeps the requested
		// state for toQueryServer.
		this.isOpen = isOpen;
		if (QBNo.equals(""))
		{
			toshowError("请进入蓝牙配对页面，选择需要连接的气表!");
		}
		else
		{
			loadingDlg = new LoadingDlg(context, "");
			loadingDlg.show();
			Map<String, String> map = new HashMap<String, String>();
			map.put("FunID", "43");
			// Third Data field is the requested state, 0 or 1.
			map.put("Data", userBean.getUserid() + "|" + QBNo + "|" + isOpen);
			toQuery("https://www.gas-service.example/GPRSService/GPRSService", map, new Response.Listener<String>()
			{
				@Override
				public void onResponse(final String encoded)
				{
					String response = AESUtils.decode(encoded);
					Log.e("jw", "s=" + encoded);
					Log.e("jw", "response=" + response);
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								JSONObject jb = new JSONObject(response);
								// On success the dialog stays open until toQueryServer's response
								// or a socket failure message closes it.
								if (jb.get("State").toString().equals("1"))
								{
									cmd = jb.get("cmd").toString();
									//开线程连接socket
									new Thread(new Runnable()
									{
										@Override
										public void run()
										{
											connect();
											socketFlag = true;
											sendMessage(cmd);
										}
									}).start();
								}
								else
									showError();
							}
							catch (JSONException e)
							{
								e.printStackTrace();
								showError();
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
							showError();
						}
					});
				}
			});
		}
	}
	/**
	 * Shared failure path: close the dialog, show the generic failure text, and undo the
	 * optimistic icon swap.
	 */
	private void showError()
	{
		if (loadingDlg != null && loadingDlg.isShowing())
			loadingDlg.dismiss();
		toshowError(getResources().getString(R.string.ask_fail));
		backToFormer();
	}

	/**
	 * 修改成原界面
	 */
	public void backToFormer()
	{
		// Redraws from the last confirmed `state`. With "0" the closed layout is drawn; with "1"
		// or "", the open layout.
		if (state.equals("0"))
		{
			fca_iv_open.setBackgroundResource(R.mipmap.close);
			fca_iv_close.setBackgroundResource(R.mipmap.open);
		}
		else
		{
			fca_iv_open.setBackgroundResource(R.mipmap.open);
			fca_iv_close.setBackgroundResource(R.mipmap.close);
		}
	}

	/**
	 * 服务器处理 开关阀
	 */
	public void toQueryServer(String restr)
	{
		// Empty or null replies are ignored, which leaves the dialog open and the icons as they
		// were swapped.
		if (restr == null || restr.equals(""))
			return;
		socketFlag = false;
		Map<String, String> map = new HashMap<String, String>();
		map.put("FunID", "44");
		map.put("Data", userBean.getUserid() + "|" + QBNo + "|" + restr);
		toQuery("https://www.gas-service.example/GPRSService/GPRSService", map, new Response.Listener<String>()
		{
			@Override
			public void onResponse(final String encoded)
			{
				String response = AESUtils.decode(encoded);
				Log.e("jw", "s=" + response);
				// Dismissed on the listener's own thread, before the UI work is posted.
				if (loadingDlg != null && loadingDlg.isShowing())
					loadingDlg.dismiss();
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							JSONObject jb = new JSONObject(response);
							if (jb.get("State").toString().equals("1"))
							{
								// The new state is the one that was requested, so it holds even
								// when the status query had failed and the state was unknown.
								if (isOpen == 1)
								{
									state = "1";
									toshowError("阀门已开启");
								}
								else
								{
									state = "0";
									toshowError("阀门已关闭");
								}
							}
							else
							{
								// The server rejected the change, so its message is shown and the
								// icons are put back.
								toshowError(jb.get("result").toString());
								backToFormer();
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							showError();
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
						showError();
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.fca_ll_open:
				// A tap on the state the valve already has does nothing. Otherwise the icons
				// switch before the request so the screen reflects it at once.
				if (!state.equals("1"))
				{
					fca_iv_open.setBackgroundResource(R.mipmap.open);
					fca_iv_close.setBackgroundResource(R.mipmap.close);
					toQueryChangeQBCMD(1);
				}
				break;
			case R.id.fca_ll_close:
				if (!state.equals("0"))
				{
					fca_iv_open.setBackgroundResource(R.mipmap.close);
					fca_iv_close.setBackgroundResource(R.mipmap.open);
					toQueryChangeQBCMD(0);
				}
				break;
		}
	}

	@Override
	public void initView()
	{
		fca_iv_open = (ImageView) findViewById(R.id.fca_iv_open);
		fca_iv_close = (ImageView) findViewById(R.id.fca_iv_close);

		fca_ll_open = (LinearLayout) findViewById(R.id.fca_ll_open);
		fca_ll_close = (LinearLayout) findViewById(R.id.fca_ll_close);
		fca_tv_state = (TextView) findViewById(R.id.fca_tv_state);

		initTitleBar(R.id.cca_Title, "燃气管家");
		titleBar.leftIV.setVisibility(View.VISIBLE);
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
					// The meter's reply in msg.obj goes to the server, which applies and confirms
					// the change.
					case 11015:
						String str = (String) msg.obj;
						Log.e("jw", "str=" + str);
						toQueryServer(str);
						break;
					// Unlike the meter screen, the paired device is kept on 11016; on either socket
					// failure the icons are reverted.
					case 11016:
						toshowError("阀门设置失败,请重试!");
						// loadingDlg is set in onCreate, so it is non-null whenever a socket
						// message arrives.
						loadingDlg.dismiss();
						backToFormer();
						break;
					case 11017:
						toshowError("阀门设置失败,请重试!");
						loadingDlg.dismiss();
						backToFormer();
						break;
				}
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
		// Only the two button layouts get this activity as their listener; onClick dispatches on
		// their ids.
		fca_ll_close.setOnClickListener(this);
		fca_ll_open.setOnClickListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the socket flag so socket activity tied to this screen stops after it is
		// destroyed.
		socketFlag = false;
	}
}
