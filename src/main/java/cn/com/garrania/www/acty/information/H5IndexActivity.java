/*
 * Shows a web page in a WebView, taking the start URL from the launching Intent's "url" extra, and
 * lets page scripts call webgoback, webupdate and closemine under the name ctcontrol. Each
 * finished page's URL is appended to urlList, which serves as the back stack. Back (title bar,
 * hardware key or script) and refresh both pop entries and reload, and when the reload finishes it
 * pushes the URL again. withUid decides which URLs get the user's id added as a userid parameter.
 * A load error shows refresh_h5, and page progress drives the myLine bar.
 */
package cn.com.garrania.www.acty.information;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.garrania.www.R;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.entity.UserBean;
import cn.com.garrania.www.myviews.WebLineView;
import cn.com.garrania.www.util.LogTools;

import java.util.ArrayList;
import java.util.List;

public class H5IndexActivity extends BaseActivity {
	private WebView websh_webView1;//H5区域
	private WebLineView myLine;
	public ProgressDialog pdPic;
	private TextView refresh_h5;//刷新H5的按钮
	private List<String> urlList = new ArrayList<String>();//放URL的集合
	private String uid = "";//保存UID

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_index);
		UserBean userBean = new UserBean(userSPF);
		// An empty id turns off every userid append below.
		uid = userBean.getUserid();
		initAll();

		//点击图片刷新页面
		findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				webupdate();
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initView() {
		initTitleBar(R.id.h5_titleBar, "燃气管家", "", "");
		titleBar.setLeftBackground(R.mipmap.fanhui);
		websh_webView1 = (WebView) findViewById(R.id.websh_webView1);
		myLine = (WebLineView) findViewById(R.id.myLine);
		refresh_h5 = (TextView) findViewById(R.id.refresh_h5);
		refresh_h5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webupdate();
				refresh_h5.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void initData() {
	}

	@Override
	public void initEvent() {
		titleBar.leftIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: urlList [A,B,C] drops C (the current page), reads B, drops B and loads
				// B; when B finishes it is pushed again, giving [A,B]. With one entry the screen
				// closes, and with none nothing happens.
				if (urlList.size() > 1) {
					try {
						urlList.remove(urlList.size() - 1);
						String url = urlList.get(urlList.size() - 1);
						urlList.remove(urlList.size() - 1);
						if (withUid(url)) {
							if (!url.contains("?")) {
								url += "?userid=" + uid;
							} else {
								url += "&userid=" + uid;
							}
						}
						websh_webView1.loadUrl(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (urlList.size() == 1) {
						myCloseActivity();
					}
				}
			}
		});
	}

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "NewApi"})
	@Override
	public void initViewData() {
		WebSettings setting = websh_webView1.getSettings();
		setting.setUseWideViewPort(true);//设置webview推荐使用的窗口
		setting.setLoadWithOverviewMode(true);//设置webview加载的页面的模式
		setting.setAllowFileAccess(true);//文件访问权限
		setting.setLoadsImagesAutomatically(true);//自动加载图片
		setting.setJavaScriptEnabled(true);//能否执行js指令,这个很关键
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		websh_webView1.setWebChromeClient(new WebChromeClient());//获取进度条
		//加载传入的URL
		try {
			String url = getIntent().getStringExtra("url");
			// The start URL gets userid whenever an id exists, without the host and duplicate
			// checks that withUid makes.
			if (!uid.equals("")) {
				if (!url.contains("?")) {
					url += "?userid=" + uid;
				} else {
					url += "&userid=" + uid;
				}
			}
			websh_webView1.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

		websh_webView1.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.e("jw", "url=" + url);
				// Only here does urlList grow; the back and refresh paths only remove entries and
				// rely on this callback to push the reloaded URL.
				urlList.add(url);

			}

			@SuppressLint("NewApi")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
          // The id is added before the isDown test, so downloads on the start host carry it too.
          if (withUid(url)) {
            if (!url.contains("?")) {
              url += "?userid=" + uid;
            } else {
              url += "&userid=" + uid;
            }
          }

          if (url == null || "".equals(url)) {
            return true;
          }
          // A URL containing "isDown" after its first character goes to another app through
          // ACTION_VIEW, and anything else loads in this view. Returning true stops the WebView
          // from also loading the original URL, which has no id.
          if (url.indexOf("isDown") > 0) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
          } else {
            view.loadUrl(url);

          }
					return true;
				}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Stopping and blanking the view hides the error page; the refresh button shown
				// here calls webupdate and then hides itself.
				view.stopLoading();
				view.clearView();
				LogTools.printLog("onReceivedError");
				refresh_h5.setVisibility(View.VISIBLE);
			}
		});
		// The page can reach only the methods marked @JavascriptInterface, as window.ctcontrol.
		websh_webView1.addJavascriptInterface(this, "ctcontrol");//添加js监听 这样html就能调用客户端
	}


	/**
	 * 供网页通过 ctcontrol 调用的方法
	 */

	@JavascriptInterface
	//返回上一页
	public void webgoback() {
		// Script calls arrive on a WebView background thread, so the list and WebView work is
		// posted to the UI thread.
		runOnUiThread(new Runnable() {
		@Override
		public void run() {
		if (urlList.size() > 1) {
			try {
				urlList.remove(urlList.size() - 1);
				String url = urlList.get(urlList.size() - 1);
				urlList.remove(urlList.size() - 1);
				if (withUid(url)) {
					if (!url.contains("?")) {
						url += "?userid=" + uid;
					} else {
						url += "&userid=" + uid;
					}
				}
				websh_webView1.loadUrl(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (urlList.size() == 1) {
				myCloseActivity();
			}
		}
		}
		});
	}

	//刷新当前页面
	@JavascriptInterface
	public void webupdate() {
		runOnUiThread(new Runnable() {
		@Override
		public void run() {
		// Refresh pops the current URL and reloads it, and onPageFinished pushes it back, so the
		// list length ends unchanged. A single entry is removed by index 0. An empty list does
		// nothing.
		if (urlList.size() > 1) {
			try {
				String url = urlList.get(urlList.size() - 1);
				urlList.remove(urlList.size() - 1);
				if (withUid(url)) {
					if (!url.contains("?")) {
						url += "?userid=" + uid;
					} else {
						url += "&userid=" + uid;
					}
				}
				websh_webView1.loadUrl(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (urlList.size() == 1) {
				String url = urlList.remove(0);
				if (!url.equals("") && withUid(url)) {
					if (!url.contains("?")) {
						url += "?userid=" + uid;
					} else {
						url += "&userid=" + uid;
					}
				}
				websh_webView1.loadUrl(url);
			}
		}
		}
		});
	}

	/**
	 * The user id goes only to the pages of the site this screen opened, and only once.
	 */
	private boolean withUid(String url) {
		return !uid.equals("") && !url.contains("userid=")
				&& Uri.parse(getIntent().getStringExtra("url")).getHost().equals(Uri.parse(url).getHost());
	}

	//结束当前窗口
	@JavascriptInterface
	public void closemine() {
		try {
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is always consumed here, whether webgoback steps back, closes the
			// screen or does nothing.
			webgoback();
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the current page on each return to this screen. Before the first page finishes
		// the list is empty, so nothing reloads.
		webupdate();
	}

	/**
	 * 获取进度条
	 */
	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// Progress runs from 0 to 100, so the bar is scaled against 100 and hidden once
			// loading completes.
			myLine.setLevels(newProgress, 100);
			if (newProgress == 100) {
				myLine.setVisibility(View.GONE);
			} else {
				if (myLine.getVisibility() == View.GONE) {
					myLine.setVisibility(View.VISIBLE);
				}

			}
			super.onProgressChanged(view, newProgress);
		}

		private void onPageFinished() {

		}
	}
}
