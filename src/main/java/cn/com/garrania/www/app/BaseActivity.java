/*
 * Base activity that gives each screen a Volley request queue, the "user" preferences, a loading
 * dialog, screen scale factors and a back-closing title bar, then leaves view setup to four
 * abstract hooks that subclasses run in order through initAll. onResume and onPause report the top
 * activity's class name to MobclickAgent, onStop cancels tagged requests, and onDestroy stops the
 * queue and removes the activity from MyApplication. toQuery sends each data request in two steps:
 * it first fetches a timestamp, then posts the payload AES-encoded with that timestamp. The
 * Bluetooth helpers share the socket and device held by MyApplication with the static handler.
 * connect opens the socket, sendMessage writes hex-decoded bytes and loops reading replies, and
 * broadcast events and replies reach handler as Messages with numeric what codes.
 */
package cn.com.garrania.www.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.com.garrania.www.R;
import cn.com.garrania.www.dialog.ErrorDialog;
import cn.com.garrania.www.dialog.LoadingDlg;
import cn.com.garrania.www.myerror.MyErroUtil;
import cn.com.garrania.www.myviews.MainTitleBar;
import cn.com.garrania.www.util.AESUtils;
import cn.com.garrania.www.util.ConfigSPF;
import cn.com.garrania.www.util.ContentData;
import cn.com.garrania.www.util.LogTools;
import cn.com.garrania.www.util.Toast_Dialog_My;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基底类
 *
 */
@SuppressLint("SimpleDateFormat")
public abstract class BaseActivity extends Activity implements View.OnClickListener {
	/**
	 * Set to this activity in onCreate, so myCloseActivity and the dialogs always act on the
	 * current screen.
	 */
	public Context context;

	/**
	 * 定义初始化控件的接口
	 */
	public abstract void initView();

	/**
	 * 定义初始化数据的接口
	 */
	public abstract void initData();

	/**
	 * 定义初始化控件值的接口
	 */
	public abstract void initViewData();

	/**
	 * 定义初始控件点击事件的接口
	 */
	public abstract void initEvent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context must be set before LoadingDlg and ErrorDialog are built, since both take it.
		context = this;
		MyErroUtil.setMyError(this);
		toastMy = new Toast_Dialog_My(this);
		requestQueue = Volley.newRequestQueue(this);
		// 将当前Activity加入MyApplication中管理
		MyApplication.getInstance().addActivity(this);
		// setWindow only measures while windowWidth or windowHeight is still zero or less, so the
		// second call at the end of onCreate does nothing once the first has succeeded.
		setWindow();
		df = new DecimalFormat("##0.00");

		// The version code is cached in a static ContentData field, so only the first activity
		// created pays for the PackageManager lookup.
		getMyAppVerCode();
		userSPF = getConfigSpfByName("user");

		mLoadingDlg = new LoadingDlg(context, "请稍后");

		setWindow();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Subclasses call this themselves, usually after setContentView, because onCreate does not;
	 * the order lets initViewData fill views that initView found with data that initData loaded.
	 */
	public void initAll() {
		initView();
		initData();
		initViewData();
		initEvent();
	}

	/**
	 * 得到本地存储的preference数据参数
	 */
	public SharedPreferences getConfigSpfByName(String spfName) {
		return ConfigSPF.getInstance().getConfigSPF(spfName);
	}

	protected MainTitleBar initTitleBar(int mainTi) {
		return initTitleBar(mainTi, null, null, null);
	}

	protected MainTitleBar initTitleBar(int mainTi, String title) {
		return initTitleBar(mainTi, title, "", null);
	}

	/**
	 * Empty or null texts hide their view. Any title hides the left icon, and a left text also
	 * hides it and takes the click listener in its place. For example, initTitleBar(id, "Home")
	 * shows the title and passes "" for left, so the left icon gets the listener but stays
	 * invisible. The right text never gets a listener.
	 */
	public MainTitleBar initTitleBar(int mainTi, String title, String left,
			String right) {
		titleBar = (MainTitleBar) findViewById(mainTi);
		if (!TextUtils.isEmpty(title)) {
			titleBar.titleTV.setText(title);
			titleBar.titleTV.setVisibility(View.VISIBLE);
			titleBar.leftIV.setVisibility(View.INVISIBLE);
		} else {
			titleBar.titleTV.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(left)) {
			titleBar.leftTV.setText(left);
			titleBar.leftTV.setVisibility(View.VISIBLE);
			titleBar.leftIV.setVisibility(View.INVISIBLE);
			titleBar.leftTV.setOnClickListener(this);

		} else {
			titleBar.leftTV.setVisibility(View.INVISIBLE);
			titleBar.leftIV.setOnClickListener(this);
		}
		if (!TextUtils.isEmpty(right)) {
			titleBar.rightTV.setText(right);
			titleBar.rightTV.setVisibility(View.VISIBLE);
			titleBar.rightIV.setVisibility(View.INVISIBLE);
		} else {
			titleBar.rightTV.setVisibility(View.INVISIBLE);
		}
		return titleBar;
	}

	/**
	 * Same rules as the plain overload. Each colour is applied only when its text is non-empty, so
	 * a colour passed with an empty text is ignored.
	 */
	protected MainTitleBar initTitleBar(int mainTi, String title,
			int titlecolor, String left, int leftcolor, String right,
			int rightcolor) {
		titleBar = (MainTitleBar) findViewById(mainTi);
		if (!TextUtils.isEmpty(title)) {
			titleBar.titleTV.setText(title);
			titleBar.titleTV.setTextColor(titlecolor);
			titleBar.titleTV.setVisibility(View.VISIBLE);
			titleBar.leftIV.setVisibility(View.INVISIBLE);
		} else {
			titleBar.titleTV.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(left)) {
			titleBar.leftTV.setText(left);
			titleBar.leftTV.setTextColor(leftcolor);
			titleBar.leftTV.setVisibility(View.VISIBLE);
			titleBar.leftIV.setVisibility(View.INVISIBLE);
			titleBar.leftTV.setOnClickListener(this);

		} else {
			titleBar.leftTV.setVisibility(View.INVISIBLE);
			titleBar.leftIV.setOnClickListener(this);
		}
		if (!TextUtils.isEmpty(right)) {
			titleBar.rightTV.setText(right);
			titleBar.rightTV.setTextColor(rightcolor);
			titleBar.rightTV.setVisibility(View.VISIBLE);
			titleBar.rightIV.setVisibility(View.INVISIBLE);
		} else {
			titleBar.rightTV.setVisibility(View.INVISIBLE);
		}
		return titleBar;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels only queued requests whose tag is this activity. The queue keeps running until
		// onDestroy stops it.
		try {
			if (requestQueue != null) {
				requestQueue.cancelAll(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 当Activity销毁的时候，移除自身管理
		MyApplication.getInstance().removeActivity(this);
		requestQueue.stop();
	}

	/**
	 * 得到程序的版本号
	 */
	public void getMyAppVerCode() {
		// A failed lookup leaves the value at zero or below, so the next activity to start tries
		// again.
		if (ContentData.myAppVerCode <= 0) {
			try {
				ContentData.myAppVerCode = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionCode;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void myCloseActivity() {
		((Activity) context).finish();
	}

	public void myServerErro() {
		toastMy.toDialog("网络链接不正常，请查看您的网络链接");
	}

	/**
	 * 平板的宽高适配
	 */
	public void setWindow() {
		// Scales are measured against a 720x1280 layout. For example, a 1080x1920 screen gives
		// scaleWidth 1.5 and scaleHeight 1.5, width 1060, and height (int)(1060 / 602 * 96) = 169.
		// The fields are instance fields, so each new activity measures again.
		if (windowWidth <= 0 || windowHeight <= 0) {
			try {
				DisplayMetrics dm = getResources().getDisplayMetrics();
				windowWidth = dm.widthPixels;
				windowHeight = dm.heightPixels;
				scaleWidth = (float) windowWidth / 720;
				scaleHeight = (float) windowHeight / 1280;
				width = windowWidth - 20;
				height = (int) ((float) width / 602 * 96);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取窗口大小
	 */
	public int windowWidth = 0;
	public int windowHeight = 0;

	/**
	 * 点击按钮事件
	 */
	@Override
	public void onClick(View v) {
		// Both left title views close the activity. Subclasses that override onClick should call
		// super to keep this.
		switch (v.getId()) {
		case R.id.im_iv_left:
			// 关闭当前的Activity
			myCloseActivity();
			break;
		case R.id.im_tv_left:
			// 关闭当前的Activity
			myCloseActivity();
			break;
		}
	}

	/**
	 * 先获取时间戳，再将加密后的数据提交到url
	 */
	public void toQuery(final String url, final Map<String, String> map,
			final Response.Listener<String> success,
			final Response.ErrorListener error) {
		// map must hold FunID and Data. Only these two keys reach url, so any other entries are
		// dropped.
		LogTools.printLog(url);
		// The timestamp request always posts FunID=1 to the fixed service host, not to url; only
		// when its reply has State "1" is the real request sent to url, otherwise error is called.
		StringRequest strRequest = new StringRequest(Request.Method.POST,
				"https://www.service-host.example/GPRSService/GPRSService",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jb = new JSONObject(response);
							// A reply that is not JSON or lacks State or timestamp is caught here
							// and passed to error.
							if (jb.getString("State").equals("1")) {
								final String timestamp = jb
										.getString("timestamp");
								LogTools.show("timestamp：" + timestamp);
								StringRequest strRequest1 = new StringRequest(
										Request.Method.POST, url, success, error) {
									@Override
									protected Map<String, String> getParams()
											throws AuthFailureError {
										// For a timestamp T and Data D the body is FunID plus
										// str_data = AESUtils.encode("T|D"). The timestamp is read
										// from the first reply, so a stale timestamp would need a
										// new toQuery call.
										Map<String, String> newmap = new HashMap<String, String>();
										newmap.put("FunID", map.get("FunID"));
										newmap.put(
												"str_data",
												AESUtils.encode(timestamp
														+ "|"
														+ map.get("Data")));
										LogTools.show("newMap:"
												+ newmap.get("str_data")
														.toString());
										Log.e("jw",
												"加密后："
														+ AESUtils.encode(timestamp
																+ "|"
																+ map.get("Data")));
										return newmap;
									}
								};
								// Caching is turned off on both steps, so each call fetches a new
								// timestamp and resends the data.
								strRequest1.setShouldCache(false);
								requestQueue.add(strRequest1);
							} else {
								error.onErrorResponse(new VolleyError(response));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							error.onErrorResponse(new VolleyError(e));
						}
					}
				}, error) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("FunID", "1");
				return map;
			}
		};
		Log.e("jw", "url=" + strRequest.getUrl());
		strRequest.setShouldCache(false);
		requestQueue.add(strRequest);
	}

	/**
	 * Unlike toQuery, this posts map to url as it stands, with no timestamp step and no encoding.
	 */
	public void SendYZM(final String url, final Map<String, String> map,
			final Response.Listener<String> success,
			final Response.ErrorListener error) {
		LogTools.printLog(url);
		StringRequest strRequest = new StringRequest(Request.Method.POST, url,
				success, error) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return map;
			}
		};
		requestQueue.add(strRequest);
	}

	/**
	 * Uses scaleWidth and scaleHeight, so setWindow must already have run, as onCreate ensures.
	 */
	public ErrorDialog toshowError(String text) {
		ErrorDialog dg = new ErrorDialog(context, R.style.dialog, text,
				scaleWidth, scaleHeight);
		dg.show();
		return dg;
	}

	public SharedPreferences userSPF;
	public ProgressDialog pd;
	public MainTitleBar titleBar;
	public RequestQueue requestQueue;
	public float scaleWidth;
	public float scaleHeight;
	public DecimalFormat df;
	public LoadingDlg mLoadingDlg;
	/**
	 * Shared Gson and JsonParser instances for subclasses to parse response strings.
	 */
	public Gson gson = new Gson();
	public JsonParser jsonParser = new JsonParser();
	public int width = 0;
	public int height = 0;
	public SharedPreferences shared;
	public SharedPreferences.Editor edit;
	public Toast_Dialog_My toastMy;

	@Override
	public void onResume() {
		super.onResume();
		String pageName = getRunningActivityName();
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 保存友盟应用的页面信息
		String pageName = getRunningActivityName();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * 获取运行中的Activity名字
	 */
	private String getRunningActivityName() {
		// Takes the top activity of the first running task as the page name, so the name reported
		// is whichever activity is in front when the callback runs.
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		String runningActivity = manager.getRunningTasks(1).get(0).topActivity
				.getClassName();
		return runningActivity;
	}

	// SPP UUID: 00001101-0000-1000-8000-00805F9B34FB
	private static final UUID S_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private BroadcastReceiver mReceiver;

	public void registerReceiver() {
		try {
			mReceiver = new BroadcastReceiver() {
				// 当获得了广播信息时触发
				@Override
				public void onReceive(Context context, Intent intent) {
					// 获取当前接收到的广播的动作
					String action = intent.getAction();
					Log.e("jw", "action=" + action);

					// The original Intent travels in msg.obj so the handler can read extras such
					// as the found device or the new state.
					Message msg = new Message();
					msg.obj = intent;

					if (action
							.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) { // 状态改变
						msg.what = 11014;
						handler.sendMessage(msg);
					} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {// 搜索到一个设备
						msg.what = 11011;
						handler.sendMessage(msg);
					} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
							.equals(action)) { // 搜索结束
						msg.what = 11012;
						handler.sendMessage(msg);
					} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED // 配对状态改变
							.equals(action)) {
						msg.what = 11013;
						handler.sendMessage(msg);
					}
				}
			};
			// The same receiver is registered twice with two filters. Scan-mode changes and
			// discovery start are received and logged, but no branch forwards them to handler.
			IntentFilter bluetoothFilter = new IntentFilter();
			bluetoothFilter
					.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);// 状态改变
			bluetoothFilter
					.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);// 扫描模式改变
			// handler must be assigned before any broadcast arrives, or the sendMessage calls
			// inside onReceive fail.
			registerReceiver(mReceiver, bluetoothFilter);

			IntentFilter btDiscoveryFilter = new IntentFilter();
			btDiscoveryFilter
					.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED); // 开始搜索
			btDiscoveryFilter
					.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED); // 结束搜索
			btDiscoveryFilter.addAction(BluetoothDevice.ACTION_FOUND);// 搜索到一个设备
			btDiscoveryFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);// 配对状态改变
			registerReceiver(mReceiver, btDiscoveryFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void destoryReceiver() {
		// Unregisters the receiver once, although it was registered with two filters.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	/**
	 * Boxed and null until set; sendMessage reads replies only while it is true, and a null value
	 * ends the reading loop through the catch.
	 */
	public Boolean socketFlag;

	/**
	 * 发送十六进制字符串，然后在socketFlag为真时持续读取回复
	 */
	public void sendMessage(String message) {
		// Requires connect to have set btSocket first.
		if (!MyApplication.getInstance().btSocket.isConnected())
			return;
		try {
			OutputStream outStream = MyApplication.getInstance().btSocket
					.getOutputStream();
			// A failed write posts 11016 and reads nothing.
			outStream.write(strtobyte(message));
		} catch (IOException e) {
			handler.sendEmptyMessage(11016); // 发送失败
			e.printStackTrace();
			return;
		}

		try {
			InputStream inputStream = MyApplication.getInstance().btSocket
					.getInputStream();
			// The loop blocks the calling thread until socketFlag turns false or a read throws.
			// Each pass sizes its buffer to available(), so a pass with nothing waiting posts an
			// empty string under 11015.
			while (socketFlag) {
				byte[] buffer = new byte[inputStream.available()];
				inputStream.read(buffer);
				String received = bytestostr(buffer);
				Message msg = new Message();
				msg.what = 11015;
				msg.obj = received;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes two lowercase hex digits per byte, with negative bytes formatted as unsigned. For
	 * example, {0x0A, (byte) 0xFF} gives "0aff".
	 */
	private String bytestostr(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			sb.append(String.format("%02x", bytes[i]));
		}
		return sb.toString();
	}

	/**
	 * Reads pairs of hex digits in either case. For example, "0A1B" gives {0x0A, 0x1B}. With an
	 * odd length the last character is ignored, so "ABC" gives {0xAB}. Any non-hex pair throws
	 * NumberFormatException.
	 */
	public static byte[] strtobyte(String str) {
		int length = str.length() / 2;
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			bytes[i] = (byte) Integer.parseInt(
					str.substring(i * 2, (i + 1) * 2), 16);
		}
		return bytes;
	}

	/**
	 * Static, so one handler set by any screen receives Bluetooth events and replies for every
	 * instance of this class.
	 */
	public static Handler handler;

	public void connect() {
		try {
			Log.e("jw", "开始连接...");
			// An existing connected socket is reused. Otherwise a new RFCOMM socket to
			// MyApplication.btDevice with S_UUID replaces it, and connect blocks until it succeeds
			// or throws. A failure is only printed, so callers must check btSocket.isConnected()
			// afterwards.
			if (MyApplication.getInstance().btSocket == null || !MyApplication.getInstance().btSocket.isConnected()) {
				MyApplication.getInstance().btSocket = MyApplication.getInstance().btDevice
						.createRfcommSocketToServiceRecord(S_UUID);
				MyApplication.getInstance().btSocket
						.connect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
