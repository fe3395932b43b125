/*
 * Abstract base for activity groups. onCreate registers the group in the application list, builds
 * a Volley queue, reads the screen size and version code, and opens the "user" preferences.
 * Subclasses then call initAll, which runs their four init hooks in a fixed order. The title-bar
 * helpers route the left control's clicks to onClick, which finishes the group. toQuery sends
 * network calls as a two-request exchange on the static queue. onStop cancels requests tagged with
 * this group, onDestroy stops the queue, and onResume and onPause report the top activity's class
 * name to MobclickAgent.
 */
package cn.com.garrania.www.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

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
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public abstract class BaseActivityGroup extends ActivityGroup implements View.OnClickListener {
    /**
     * Built in onCreate and used by myServerErro, so it is null until onCreate has run.
     */
    public Toast_Dialog_My toastMy;
    public ProgressDialog pd;
    /**
     * Static and replaced in each onCreate, so toQuery, onStop and onDestroy in any group act on
     * the queue built by the most recently created group.
     */
    public static RequestQueue requestQueue;
    /**
     * Screen width divided by a 720-pixel design width, set by setWindow; for example, a
     * 1080-pixel-wide screen gives 1.5. toshowError passes it to ErrorDialog.
     */
    public float scaleWidth;
    /**
     * Stays 0 until setWindow reads the display; setWindow reads again only while this or
     * windowHeight is not positive.
     */
    public int windowWidth = 0;
    /**
     * Screen height divided by a 1280-pixel design height; for example, 1920 pixels gives 1.5.
     */
    public float scaleHeight;
    public int windowHeight = 0;

    /**
     * 自带的sharedpreference
     */
    public SharedPreferences shared;
    public SharedPreferences.Editor edit;
    public Gson gson = new Gson();
    /**
     * 初始化标题
     */
    public MainTitleBar titleBar;

    /**
     * Static and reassigned to the "user" preferences by every onCreate through
     * getConfigSpfByName.
     */
    public static SharedPreferences userSPF;

    public LoadingDlg mLoadingDlg;

    /**
     * Static and reassigned in every onCreate, so it points at the most recently created group;
     * myCloseActivity and toshowError use the group itself.
     */
    public static Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before mLoadingDlg is built, because that dialog is created from context and so
        // binds to this group.
        context = this;
        MyErroUtil.setMyError(this);

        toastMy = new Toast_Dialog_My(this);// 初始化自定义Toast控件

        // Replaces the static queue, so from here on requests from every group are added to this
        // new queue.
        requestQueue = Volley.newRequestQueue(this); // 实例化Volley请求队列
        MyApplication.getInstance().addActivity(this);// 压入list

        setWindow();// 初始化屏幕信息以及按比例计算

        getMyAppVerCode(); // 初始化应用程序版本号
        userSPF =  getConfigSpfByName("user");
        mLoadingDlg = new LoadingDlg(context,"请稍后");

        setWindow();
    }


    /**
     * onCreate never calls this, so a subclass must call it itself; the hooks run as views, then
     * network data, then view contents, then listeners.
     */
    public void initAll() {
        initView();// 初始化资源
        initData();// 初始化网络数据
        initViewData();// 初始化view上显示的数据
        initEvent();// 初始化view事件
    }

    /**
     * Delegates to the ConfigSPF singleton; onCreate calls it with "user" to fill userSPF.
     */
    public SharedPreferences getConfigSpfByName(String spfName){
        SharedPreferences sp = ConfigSPF.getInstance().getConfigSPF(spfName);

        return sp;
    }

    /**
     * With no texts, the title and left text are hidden and the left icon gets this group as its
     * click listener.
     */
    protected MainTitleBar initTitleBar(int resID){
        return initTitleBar(resID,null,null,null);
    }
    /**
     * The left text is "返回", so the left icon is hidden and the left text closes the group through
     * onClick.
     */
    protected MainTitleBar initTitleBar(int resID,String title){
        return initTitleBar(resID,title,"返回",null);
    }
    /**
     * For each of title, left and right, shows the text when it is non-empty and hides it
     * otherwise. A non-empty title or left text hides the left icon. The left text gets the click
     * listener when leftTX is non-empty, otherwise the left icon does. The cast fails if resID is
     * not a MainTitleBar.
     */
    protected MainTitleBar initTitleBar(int resID,String title,String leftTX,String rightTX){
        titleBar = (MainTitleBar) findViewById(resID);
        if(!TextUtils.isEmpty(title)){
            titleBar.titleTV.setText(title);
            titleBar.titleTV.setVisibility(View.VISIBLE);
            titleBar.leftIV.setVisibility(View.INVISIBLE);
        }else{
            titleBar.titleTV.setVisibility(View.INVISIBLE);
        }
        if(!TextUtils.isEmpty(leftTX)){
            titleBar.leftTV.setText(leftTX);
            titleBar.leftTV.setVisibility(View.VISIBLE);
            titleBar.leftIV.setVisibility(View.INVISIBLE);
            titleBar.leftTV.setOnClickListener(this);
        }else{
            titleBar.leftTV.setVisibility(View.INVISIBLE);
            titleBar.leftIV.setOnClickListener(this);
        }
        // Neither right control gets a click listener in this method.
        if(!TextUtils.isEmpty(rightTX)){
            titleBar.rightTV.setText(rightTX);
            titleBar.rightTV.setVisibility(View.VISIBLE);
            titleBar.rightIV.setVisibility(View.INVISIBLE);
        }else{
            titleBar.rightTV.setVisibility(View.INVISIBLE);
        }

        return  titleBar;
    }

    /**
     * Same rules as the four-text form, and each shown text also gets its colour; the colours are
     * colour ints passed to setTextColor, not resource ids.
     */
    protected MainTitleBar initTitleBar(int resID,String title,int titleColor,String leftTX,int leftTXColor,String rightTX,int righTXColor){
        titleBar = (MainTitleBar) findViewById(resID);
        if(!TextUtils.isEmpty(title)){
            titleBar.titleTV.setText(title);
            titleBar.titleTV.setTextColor(titleColor);
            titleBar.titleTV.setVisibility(View.VISIBLE);
            titleBar.leftIV.setVisibility(View.INVISIBLE);
        }else{
            titleBar.titleTV.setVisibility(View.INVISIBLE);
        }
        if(!TextUtils.isEmpty(leftTX)){
            titleBar.leftTV.setText(leftTX);
            titleBar.leftTV.setTextColor(leftTXColor);
            titleBar.leftTV.setVisibility(View.VISIBLE);
            titleBar.leftIV.setVisibility(View.INVISIBLE);
            titleBar.leftTV.setOnClickListener(this);
        }else{
            titleBar.leftTV.setVisibility(View.INVISIBLE);
            titleBar.leftIV.setOnClickListener(this);
        }
        if(!TextUtils.isEmpty(rightTX)){
            titleBar.rightTV.setText(rightTX);
            titleBar.rightTV.setTextColor(righTXColor);
            titleBar.rightTV.setVisibility(View.VISIBLE);
            titleBar.rightIV.setVisibility(View.INVISIBLE);
        }else{
            titleBar.rightTV.setVisibility(View.INVISIBLE);
        }
        return  titleBar;
    }

    public abstract void initView();

    /**
     * Called by initAll after initView and before initViewData.
     */
    public abstract void initData();

    public abstract void initViewData();

    public abstract void initEvent();




    @Override
    public void onClick(View v) {
        // The left icon and the left text both close the group; any other id, including the right
        // controls, matches no case and does nothing.
        switch (v.getId()) {
            case R.id.im_iv_left:
                myCloseActivity();
                break;
            case R.id.im_tv_left:
                myCloseActivity();
                break;
        }
    }

    /**
     * 停止的时候,取消全部请求
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (requestQueue != null) {
                // Cancels only requests whose tag is this group; the try block keeps a failure
                // here from escaping onStop.
                requestQueue.cancelAll(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 销毁的时候,从List推出
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
        // Stops the static queue after this group has been removed from the application list.
        requestQueue.stop();
    }

    /**
     * @Description:获取当前版本
     */
    public void getMyAppVerCode() {
        // A value of 0 or less means the version has not been read yet; if the lookup throws, the
        // value stays unset and the next call tries again.
        if (ContentData.myAppVerCode <= 0) {
            try {
                ContentData.myAppVerCode = getPackageManager().getPackageInfo(
                        getPackageName(), 0).versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reached from the title bar's left controls through onClick.
     */
    public void myCloseActivity() {
        finish();
    }

    /**
     * 关闭activity
     */

    public static void ClosemyActivity() {
        ((Activity) context).finish();
    }

    /**
     * 显示一个Toast_Dialog_My
     */
    public void myServerErro() {
        // Shows a fixed network-error message through toastMy.
        toastMy.toDialog("网络链接不正常，请查看您的网络链接");
    }

    /**
     * 设置屏幕长宽
     */
    public void setWindow() {
        // Runs only while a dimension is still unset, so once a read succeeds, later calls keep
        // the stored values.
        if (windowWidth <= 0 || windowHeight <= 0) {
            try {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                windowWidth = dm.widthPixels;
                windowHeight = dm.heightPixels;

                // For a 1080x1920 screen, both factors come out as 1.5 against the 720x1280 design
                // size.
                scaleWidth = windowWidth / 720f;
                scaleHeight = windowHeight / 1280f;
                LogTools.printLog("windowWidth:" + windowWidth + ";windowHeight:" + windowHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Two-step post: FunID 1 to QueryUrl fetches a timestamp, then the real call sends FunID plus
     * AES of "timestamp|Data" from map. If State is not "1" or the JSON fails, nothing is sent and
     * error is called.
     */
    public void toQuery(final String url,final Map<String, String> map,final Response.Listener<String> success,Response.ErrorListener error) {
        LogTools.printLog(url);

        // The caller's error listener also serves this first request, so a failure at either step
        // reaches the same callback.
        StringRequest queryToken = new StringRequest(Request.Method.POST, URLApiInfo.QueryUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jb = new JSONObject(s);
                    if(jb.getString("State").equals("1")){
                        final String timestamp = jb.getString("timestamp");

                        // The second request uses the caller's success and error listeners, and
                        // map is read in getParams when Volley sends the request, not when toQuery
                        // is called.
                        StringRequest queryK = new StringRequest(Request.Method.POST, url, success, error) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> newmap = new HashMap<String, String>();
                                newmap.put("FunID", map.get("FunID"));
                                // For example, timestamp "T" and Data "abc" encode "T|abc"; if the
                                // Data key is missing, the string becomes "T|null".
                                newmap.put("str_data", AESUtils.encode(timestamp+"|"+map.get("Data")));
                                return newmap;
                            }
                        };

                        requestQueue.add(queryK);
                    } else {
                        // The whole response text becomes the VolleyError message.
                        error.onErrorResponse(new VolleyError(s));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    error.onErrorResponse(new VolleyError(e));
                }
            }
        }, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // This local shadows the outer map parameter, so the first request sends only
                // FunID 1.
                Map<String, String> map=new HashMap<String, String>();
                map.put("FunID","1");
                return map;
            }
        };

        requestQueue.add(queryToken);
    }

    /**
     * 显示错误对话框
     * @param message
     */
    public void toshowError(String message){
        // Passes scaleWidth and scaleHeight, which are still 0 if setWindow could not read the
        // display.
        ErrorDialog errorDialog = new ErrorDialog(
                this, R.style.dialog, message,scaleWidth,scaleHeight);
        errorDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name is the class of the top activity in the running task, which is not
        // necessarily this group.
        String pageName = getRunningActivityName();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        String pageName = getRunningActivityName();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    private String getRunningActivityName(){
        // Takes the first running task; get(0) throws if the returned list is empty.
        String runningActivity = ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getClassName();
        return runningActivity;
    }
}
