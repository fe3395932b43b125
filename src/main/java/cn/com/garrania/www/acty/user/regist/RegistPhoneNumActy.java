/*
 * Runs the phone-number and SMS-code step of registration. Tapping get-code first asks the gas
 * service (FunID 4) whether the number is usable and stores the meter list it returns. It then
 * checks the last send time kept in userSPF, generates a random code, posts it through an SMS
 * gateway and starts a once-a-second countdown on the button. Tapping next checks the number, the
 * code and the agreement box, saves the number and opens SetConnectMeterActy. On creation, a send
 * recorded less than 900 seconds earlier restores the phone number, lets the stored code pass and
 * resumes any countdown still running.
 */
package cn.com.garrania.www.acty.user.regist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.garrania.www.R;
import cn.com.garrania.www.acty.information.H5IndexActivity;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.entity.GasSetItem;
import cn.com.garrania.www.util.AESUtils;
import cn.com.garrania.www.util.ContentData;
import cn.com.garrania.www.util.LogTools;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/********
 *
 * 注册獲取手機號
 *      说明：当点击下一步时，要判断只有和上面的手机号相同，才能执行下面的
 *
 *      获取验证码时，验证码生成后值要保存到 userSPF 中
 */
public class RegistPhoneNumActy extends BaseActivity {

   private EditText rpa_et_phone, rpa_et_yzm;
   private ImageView rna_bn_regist;
   private TextView rpa_tv_getYZM, rpa_tv_restrict;
   private CheckBox sa_check;
   /**
    * 这是timer 和handler相关定义
    */
   private int waitTime = 20;
   private Timer timer;
   private Handler handler = new Handler();
   /**
    * Static, so its contents outlive any one instance of this screen. It is cleared and refilled
    * from the "result" array each time the number check succeeds.
    */
   public static List<GasSetItem> gasSetItems = new ArrayList<>();
   /**
    * Code generated by the latest send in this instance. It stays empty until a send happens, and
    * the next-step check depends on that.
    */
   private String CAPTCHA = "";//生成的验证码
   private String meters = "";
   /**
    * Set only by judgeTimeExistYZM when a send less than 900 seconds old is found. It makes the
    * next step compare against the code stored in userSPF instead of CAPTCHA.
    */
   private boolean hasInfoBefore=false;//看是否存在之前的信息，就是记录不为空
   /**
    * Seconds left on a countdown resumed in judgeTimeExistYZM, computed as waitTime minus the
    * seconds already elapsed.
    */
   private int hasLeftTime=0;
   private String YanZhenPhone = "";
   private boolean isSend = false;



   /**
    * Set only when the gateway reply reports success, so the next step can reject a number changed
    * after the code was sent.
    */
   private String recordPhoneNum="";//记录发送验证码的电话号

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.regist_phone_acty);

      initAll();
      initHandler();
      // Must run after initAll, because it writes into rpa_et_phone and rpa_tv_getYZM.
      judgeTimeExistYZM();//判断是因为使用之前输入过手机号、发送过验证码，并没注册成功，跳到其他页面早后，再次点开，使用其之前的内容。
   }

   public void initHandler() {
   }


   /**
    * Creates a new code and a new Timer, fills in the message text and posts it to the SMS
    * gateway. It then replaces the handler field. showRightTime schedules the timer only after
    * this returns, so both the timer and the handler exist when the first tick fires.
    */
   public void sendMsg(Map<String, String> yzmmap) {
            Log.i("hq", "发短信");
            CAPTCHA = ContentData.getRandomPwd();
            isSend = true;
            timer = new Timer();
            // Puts the code inside the 【】 marker taken from the yzm_content string resource.
            final String content = getResources().getString(R.string.yzm_content).replace("【】", "【" + CAPTCHA + "】");


            yzmmap.put("content", content);

        SendYZM("http://106.ihuyi.cn/webservice/sms.php?method=Submit", yzmmap, new com.android.volley.Response.Listener<String>() {
               @Override
               public void onResponse(String s) {
                  String code = s.toString();
                  LogTools.show(code);
                  boolean success = code.contains("<code>2</code>");

                  LogTools.show("测试期间--生成验证码：");


                  // The phone and code are saved before the success check. They are what the
                  // restored-session branch in onClick compares against after the screen is
                  // reopened.
                  userSPF.edit().putString("lastSendRecordPhoneNum",  rpa_et_phone.getText().toString()).commit();



                  userSPF.edit().putString("lastSendRecordYZM",  CAPTCHA).commit();
                  LogTools.show("测试期间--保存手机号，正式发布需要删除：");


               //用于校验短信是否发送成功
                  success = code.contains("<msg>提交成功</msg>");
                  LogTools.show("是否发生成功：" + success);
                  if (success) {
                     recordPhoneNum=rpa_et_phone.getText().toString();
                     userSPF.edit().putString("lastSendRecordPhoneNum",  recordPhoneNum).commit();
                     toastMy.toshow("验证码发送成功！");
                  }

               }
            }, new Response.ErrorListener() {
               @Override
               public void onErrorResponse(VolleyError volleyError) {
                  // Clearing the saved time means judgeTime treats the next tap as a first send,
                  // so a failed request does not leave the user throttled.
                  userSPF.edit().putString("lastSendTime", "").commit();//发送不成功，就清空上次发送的时间
                  toshowError(getResources().getString(R.string.no_yzm));
               }
            });

        // Built here, on the thread that called sendMsg, which is the main thread. Timer ticks
        // therefore reach the UI through this handler. Each tick shows one second less; with
        // waitTime at 20, the first tick shows 19. After twenty ticks it reaches 0, and the next
        // tick cancels the timer, resets waitTime and unlocks the button.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
               super.handleMessage(msg);
               if (msg.what == 1) {
                  if (waitTime > 0) {
                     waitTime--;
                     String yanzhenmsg = ContentData.leftTime(waitTime) + "<font color='white'>秒后重试</font>";
                     rpa_tv_getYZM.setText(Html.fromHtml(yanzhenmsg));
                     rpa_tv_getYZM.setClickable(false);
                  } else if (waitTime == 0) {
                     timer.cancel();
                     waitTime = 20;
                     isSend = false;
                     rpa_tv_getYZM.setText("获取验证码");
                     rpa_tv_getYZM.setClickable(true);
                  }
               }
            }
        };
      }

      /**
       * Stamps the current time with one-second precision and compares it with lastSendTime in
       * userSPF. An empty value, or a gap larger than waitTime, goes on to showRightTime. Example:
       * last send at 10:00:00 and now 10:00:15 gives 15, which is not above 20, so only the "too
       * frequent" toast appears. A stored time that cannot be parsed ends the method without
       * sending.
       */
      private void judgeTime() {
         DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
         Date date = new Date();
         String lastSendTime = dateFormat.format(date);
         String getLastSendTime = userSPF.getString("lastSendTime", "");
         long betweenTime;
         if (getLastSendTime.equals("")) {//不存在上次发送的，是第一次发送
            showRightTime(lastSendTime);
         } else {
            Date lastDate = null;//如果存在，就需要吧存储的时间进行处理好，转回 date值

            try {
               lastDate = dateFormat.parse(getLastSendTime);
               // Each side is divided down to whole seconds before subtracting, so the gap is a
               // difference of truncated seconds.
               betweenTime = (date.getTime()) / (1000) - lastDate.getTime() / (1000);
               LogTools.show("betweenTime:" + betweenTime);
               if (betweenTime > waitTime) {
                  showRightTime(lastSendTime);
               } else {
                  Toast.makeText(context, "您发送验证码过于频繁，请稍后重试", Toast.LENGTH_LONG).show();
               }
            } catch (ParseException e) {
               e.printStackTrace();
            }
         }
      }

   /**
    * Builds the gateway parameters: account and password from resources, mobile from the input
    * field. It sends, records the send time, then ticks the handler immediately and every 1000 ms
    * afterwards.
    */
   private void showRightTime(String lastSendTime) {
      Map<String, String> yzmmap = new HashMap<>();
      yzmmap.put("account", getResources().getString(R.string.yzm_account));
      yzmmap.put("password", getResources().getString(R.string.yzm_pwd));
      yzmmap.put("mobile", rpa_et_phone.getText().toString());
      sendMsg(yzmmap);
      // Written right after the request is queued. A later error callback can still clear it
      // again.
      userSPF.edit().putString("lastSendTime", lastSendTime).commit();
      timer.schedule(new TimerTask() {
         @Override
         public void run() {
            Message message = new Message();
            message.what = 1;
            message.arg1 = waitTime;
            handler.sendMessage(message);
         }
      }, 0, 1000);
   }

    @Override
   public void initEvent() {

      rpa_tv_getYZM.setOnClickListener(this);
      rna_bn_regist.setOnClickListener(this);
      titleBar.leftIV.setOnClickListener(this);
      rpa_tv_restrict.setOnClickListener(this);
   }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.im_tv_left:
                finish();
                break;
            case R.id.rna_bn_regist:

                 // The phone format is checked before anything else. A bad number empties the
                 // field and stops the step.
                 if (!ContentData.isMobileNumber(rpa_et_phone.getText().toString())) {
                     toshowError(getResources().getString(R.string.phone_fail2));
                     rpa_et_phone.setText("");
                     rpa_et_phone.setHint("请输入正确的手机号");
                     break;
                 }


                String lastSendRecordPhoneNum=userSPF.getString("lastSendRecordPhoneNum","");
                String lastSendRecordYZM=userSPF.getString("lastSendRecordYZM","");

               //判断验证码是否是存在上次的验证码，因为这个相同的时候就不需要验证是否一致，不一致的时候，就需要判断
                if(hasInfoBefore&&lastSendRecordPhoneNum.equals(rpa_et_phone.getText().toString())){
                      if(!lastSendRecordYZM.equals( rpa_et_yzm.getText().toString())){//如果都不成功的话，则验证码错误
                         toshowError("验证码错误");
                         break;
                      };
                }else {
                   if (!CAPTCHA.equals(rpa_et_yzm.getText().toString())) {//判断输入生成的验证码是否正确
                      toshowError(getResources().getString(R.string.yzm_fail));

                      rpa_et_yzm.setText("");
                      rpa_et_yzm.setHint("请输入验证码");
                      break;
                   }
                   // This is reached only when the input equals CAPTCHA. So an empty input here
                   // means no code was ever sent in this instance: both values are empty, and
                   // without this check an empty entry would pass.
                   if(rpa_et_yzm.getText().toString().equals("")){
                      toshowError("请输入验证码");
                      break;
                   }
                   //如果点击了下一步，看下输入的手机号和验证码的手机号是否一致，不一致，就重新发送验证码
                   if (!recordPhoneNum.equals(rpa_et_phone.getText().toString())) {

                      toshowError("手机号与验证码不匹配，请重试");
                      break;

                   }
                }






                // Checked after the code, so an unticked agreement box shakes the box but keeps
                // the entered code.
                if(!sa_check.isChecked()){
                     toshowError("请阅读相关约束协议");
                     Animation XshakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
                     sa_check.startAnimation(XshakeAnim);

                       break;
                }



                userSPF.edit().putString("Mobile", rpa_et_phone.getText().toString()).commit();

                Intent intent = new Intent(context, SetConnectMeterActy.class);
                // Passes on the meter list saved by the most recent successful number check.
                intent.putExtra("Meters", userSPF.getString("meters", ""));
                Log.i("hq", "" + userSPF.getString("meters", ""));
                startActivity(intent);

               //清空上次记录的内容
               userSPF.edit().putString("lastSendRecordPhoneNum","").commit();
               userSPF.edit().putString("lastSendTime", "").commit();//发完后，发送时间清空


                finish();
                break;

            // The number must pass the format check and the server lookup before judgeTime decides
            // whether a code may be sent.
            case R.id.rpa_tv_getYZM://获取验证码
                if (!ContentData.isMobileNumber(rpa_et_phone.getText().toString())) {
                    toshowError(getResources().getString(R.string.phone_fail2));
                    rpa_et_phone.setText("");
                    rpa_et_phone.setHint("请输入正确的电话号码");
                    break;
                }
                LogTools.show("手机号正确");

                Map<String, String> isExitMap = new HashMap<>();
                isExitMap.put("FunID", "4");
                isExitMap.put("Data", rpa_et_phone.getText().toString());
                toQuery("https://gas-service.example/GPRSService/GPRSService", isExitMap, new Response.Listener<String>() {
                    public void onResponse(final String s) {
                        // The reply body is decoded with AESUtils before it is parsed as JSON.
                        final String response = AESUtils.decode(s);
                        LogTools.printLog("测试手机号正确性  返回的数据：" + response);
                        final Gson gson = new Gson();
                        // The parsing runs on the UI thread, because it touches shared state and
                        // may create the countdown handler through judgeTime.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    LogTools.show("判断手机号是否可用" + response);
                                    JSONObject jb = new JSONObject(response);
                                    // State 1 means the number is usable, and "result" holds the
                                    // meter array. Any other state shows the server's "result"
                                    // text as the error.
                                    if (jb.getInt("State") == 1) {
                                        JSONArray ja = jb.getJSONArray("result");
                                        meters = ja.toString();
                                        userSPF.edit().putString("meters", meters).commit();
                                        gasSetItems.clear();
                                        for (int i = 0; i < ja.length(); i++) {
                                            // Each element is converted from its JSON text to a
                                            // GasSetItem with Gson.
                                            GasSetItem gasSetItem = gson.fromJson(ja.getJSONObject(i).toString(), GasSetItem.class);
                                            gasSetItems.add(gasSetItem);
                                        }
                                        judgeTime();
                                     } else {
                                        toshowError(jb.get("result").toString());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    toshowError(getResources().getString(R.string.no_yzm));
                                }
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        toshowError(getResources().getString(R.string.no_yzm));
                        LogTools.printLog("测试手机号正确性  fail");
                    }
                });
                break;
            case R.id.rpa_tv_restrict:
                String url = "https://gas-service.example//APP/Agreement";
                Intent urlIntent = new Intent(context, H5IndexActivity.class);
                urlIntent.putExtra("url", url);
                startActivity(urlIntent);
                break;

        }
    }

    @Override
    public void initView() {
        initTitleBar(R.id.rpa_titleBar, "燃气管家");
        titleBar.leftIV.setVisibility(View.VISIBLE);

        rpa_et_phone = (EditText) findViewById(R.id.rpa_et_phone);
        rpa_et_yzm = (EditText) findViewById(R.id.rpa_et_yzm);
        sa_check=(CheckBox) findViewById(R.id.sa_check);


        rna_bn_regist = (ImageView) findViewById(R.id.rna_bn_regist);
        rpa_tv_getYZM = (TextView) findViewById(R.id.rpa_tv_getYZM);
        rpa_tv_restrict = (TextView) findViewById(R.id.rpa_tv_restrict);

        // Sizes the next button to the window width minus 20 px at a 600:80 ratio. For example, a
        // window 1080 wide gives width 1060 and height 141, since 1060 / 600 × 80 = 141.33,
        // truncated.
        width = windowWidth - (20);
        height = (int) (width / (600.0f) * 80);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        rna_bn_regist.setLayoutParams(layoutParams);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViewData() {

    }
    /**
     * Runs once from onCreate. If the last send was under 900 seconds ago, it restores
     * recordPhoneNum and the phone field and sets hasInfoBefore. If it was also under waitTime
     * seconds ago, it relocks the button for the remaining time.
     */
    private void judgeTimeExistYZM() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
        Date date = new Date();
        String lastSendTime = dateFormat.format(date);
        String getLastSendTime = userSPF.getString("lastSendTime", "");
        long betweenTime;
        if (getLastSendTime.equals("")) {//不存在上次发送的，是第一次发送
            LogTools.show("不存在上次发送，不做判断");
        } else {
            LogTools.show("存在上次发送的，判断是否在两分钟内，如果是，则用之前的内容现在并注册");
            Date lastDate = null;//如果存在，就需要吧存储的时间进行处理好，转回 date值
            try {
                lastDate = dateFormat.parse(getLastSendTime);
                betweenTime = (date.getTime()) / (1000) - lastDate.getTime() / (1000);
                LogTools.show("betweenTime:" + betweenTime);
                if (betweenTime < 900) {//判断是否在15分钟以内
                    hasInfoBefore=true;
                    LogTools.show("时间小于15分钟");
                    recordPhoneNum = userSPF.getString("lastSendRecordPhoneNum", "");
                    rpa_et_phone.setText(recordPhoneNum);
                     //这里需要再次计算一下当前是否能发送
                    final Timer timer1=new Timer();
                    if (betweenTime<waitTime){
                       Handler handler = new Handler() {
                          public void handleMessage(android.os.Message msg) {
                             super.handleMessage(msg);
                             if (msg.what == 1) {
                                if (hasLeftTime > 0) {
                                   LogTools.show("waitTime:" + hasLeftTime);
                                   hasLeftTime--;
                                   String yanzhenmsg = ContentData.leftTime(hasLeftTime) + "<font color='white'>秒后重试</font>";
                                   rpa_tv_getYZM.setText(Html.fromHtml(yanzhenmsg));
                                   rpa_tv_getYZM.setClickable(false);
                                } else if (hasLeftTime == 0) {
                                   timer1.cancel();
                                   waitTime = 20;
                                   isSend = false;
                                   rpa_tv_getYZM.setText("获取验证码");
                                   rpa_tv_getYZM.setClickable(true);
                                }
                             }
                          }
                       };
                       LogTools.show("<等待时间，则显示还需多久才能重新发送短信");
                       // Example: a send 5 seconds ago gives 20 − 5 = 15. The tick at delay 0 then
                       // shows 14, and the button unlocks on the tick after 0 is reached.
                       hasLeftTime=(int)(waitTime-betweenTime);
                       timer1.schedule(new TimerTask() {
                          @Override
                          public void run() {
                             Message message = new Message();
                             message.what = 1;
                             handler.sendMessage(message);
                          }
                       }, 0, 1000);
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
