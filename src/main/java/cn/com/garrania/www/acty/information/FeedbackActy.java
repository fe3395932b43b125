/*
 * Collects a feedback title and text, plus an optional photo from the camera or the gallery, and
 * submits them. The submit button checks the lengths. sendReply then posts function 1 to get a
 * timestamp and hands a pipe-joined timestamp|userid|title|info string to uploadMethod, which
 * sends it as a form post to AddUserAdvise. A photo taken or picked in onActivityResult sets
 * FEEDBACK_FILE_LOCATION, imageFile and hasImageToUpload. At upload time that photo is downscaled
 * by compressImageFromFile, recompressed to about 100 KB by compressBmpToFile and attached as
 * upImage. A server State of 1 shows a success dialog marked with needCloseActy; other replies and
 * failures show an error message.
 */
package cn.com.garrania.www.acty.information;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.garrania.www.R;
import cn.com.garrania.www.app.BaseActivity;
import cn.com.garrania.www.dialog.BottomDialog;
import cn.com.garrania.www.dialog.ErrorDialog;
import cn.com.garrania.www.dialog.LoadingDlg;
import cn.com.garrania.www.entity.UserBean;
import cn.com.garrania.www.util.ContentData;
import cn.com.garrania.www.util.LogTools;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：意见反馈
 */
public class FeedbackActy extends BaseActivity {
    /**
     * The camera writes here, and the upload's downscaled copy is written here, never into a
     * gallery image.
     */
    private static final String CAMERA_FILE_LOCATION = ContentData.BASE_PICS + "/fbpic.jpg";
    /**
     * Not final: picking a gallery image replaces this path, so every later read and the upload
     * read the user's file instead of the camera target.
     */
    private static String FEEDBACK_FILE_LOCATION = CAMERA_FILE_LOCATION;
    /**
     * Request codes handed to BottomDialog and matched again in onActivityResult: START_PAIZHAO
     * resets to the camera file, START_PHONEIMG resolves a gallery Uri.
     */
    private static final int START_PAIZHAO = 111;
    private static final int START_PHONEIMG = 222;
    private EditText txt_title, txt_info;
    private ImageView btn_sctp, btn_tj, pic_show;
    /**
     * Set to true once a captured or picked file is found on disk; uploadMethod reads it to decide
     * whether to attach upImage.
     */
    private boolean hasImageToUpload = false;
    /**
     * The file last shown in pic_show; send1 deletes it after a successful submission.
     */
    private File imageFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_acty);
        initAll();
    }

    @Override
    public void initView() {
        initTitleBar(R.id.fk_title, "燃气管家", "", "");
        titleBar.setLeftBackground(R.mipmap.fanhui);

        txt_title = (EditText) findViewById(R.id.txt_title);
        txt_info = (EditText) findViewById(R.id.txt_info);
        btn_sctp = (ImageView) findViewById(R.id.btn_sctp);
        btn_tj = (ImageView) findViewById(R.id.btn_tj);
        pic_show = (ImageView) findViewById(R.id.pic_show);

        // Both buttons span the window width less 30, at a 600:80 ratio, e.g. windowWidth 1080
        // gives width 1050 and height (1050/600)*80 = 140.
        width = windowWidth - 30;
        height = (int) (((float) width / 600) * 80);
        btn_sctp.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        btn_tj.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViewData() {

    }

    @Override
    public void initEvent() {
        btn_sctp.setOnClickListener(this);
        btn_tj.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_sctp:
                // 调出底部选择框，拍照或打开图片
                View view = getLayoutInflater().inflate(R.layout.bottom_item_dialog, null);
                // BottomDialog receives the camera target path and both request codes, the same
                // codes onActivityResult switches on.
                BottomDialog bd = new BottomDialog(view, windowWidth, WindowManager.LayoutParams.WRAP_CONTENT, this, CAMERA_FILE_LOCATION, START_PAIZHAO, START_PHONEIMG);
                bd.show();
                break;
            case R.id.btn_tj:
                // Checks run in order and stop at the first failure: empty title, title over 20
                // characters, content over 255. Empty content is allowed, and a 21-character title
                // is rejected before the content is checked.
                if (txt_title.getText().toString().equals("")) {
                    toshowError("请输入意见反馈标题");
                } else if (txt_title.getText().toString().length() > 20) {
                    toshowError("标题文字限定在20字以内");
                } else if (txt_info.getText().toString().length() > 255) {
                    toshowError("内容文字限定在255字以内");
                } else {
                    sendReply();
                }
                break;
        }
    }

    /**
     * 获取图像文件的二进制流.
     *
     * @return 二进制流
     */
    static StringBuilder getImageBinary() {
        // 当前上传文件对应的二进制
        StringBuilder binaryStr = new StringBuilder();
        // 二进制临时存储
        StringBuilder tempStr = new StringBuilder();
        try {
            // Reads whatever path FEEDBACK_FILE_LOCATION holds at call time; if no file is there,
            // the empty builder is returned.
            File file = new File(FEEDBACK_FILE_LOCATION);
            if (file.exists() == true) {
                // 文件流
                FileInputStream fis = new FileInputStream(file);
                // The buffer is sized from available() and filled by a single read call.
                byte[] b = new byte[fis.available()];
                fis.read(b);

                for (byte bs : b) {
                    // toBinaryString adds no padding and sign-extends negative bytes, e.g. byte 5
                    // gives 101 and byte -1 gives 32 ones.
                    binaryStr.append(Integer.toBinaryString(bs));
                }

                // Writes the hex form of the same bytes to the log.
                bytesToHexString(b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return binaryStr;
    }

    /**
     * 字节转16进制字符串
     *
     * @param src 字节数组
     * @return 16进制字符串
     */
    public static StringBuilder bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or zero-length input returns null, not an empty builder.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF maps the signed byte to 0–255, e.g. -1 becomes 255 and prints ff;
            // values under 16 get a leading 0, e.g. 10 prints 0a.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        LogTools.show("16进制：" + stringBuilder.toString());
        return stringBuilder;
    }

    /**
     * 质量压缩图片
     *
     * @param bmp  待压缩的图片
     * @param file 压缩后的file
     */
    public static void compressBmpToFile(Bitmap bmp, File file) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Starts at quality 70 and drops by 10 while size/1024 exceeds 100, so anything under 101
        // × 1024 bytes is accepted; e.g. 250 KB at 70 is retried at 60, then 50, and so on.
        int options = 70;
        bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
        while (baos.toByteArray().length / 1024 > 100) {
            // reset empties the stream so each pass measures only the new encoding.
            baos.reset();
            options -= 10;
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        // The file is written once, after the final quality is chosen; try-with-resources closes
        // the stream, and a write error is only logged.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Submits in two steps: function 1 returns a timestamp that becomes the first field of the
     * feedback data, then uploadMethod posts everything to AddUserAdvise.
     */
    public void sendReply() {

        RequestQueue queue = requestQueue;
        StringRequest request1 = new StringRequest(com.android.volley.Request.Method.POST, "https://gateway.example/GPRSService/GPRSService",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        try {
                            JSONObject jb = new JSONObject(s);
                            // Loads the stored user from userSPF to supply the user id field.
                            UserBean userBean = new UserBean(userSPF);
                            // A reply without a timestamp throws JSONException and shows the
                            // failure message instead of uploading.
                            String timestamp = jb.getString("timestamp");
                            LogTools.show("timestamp:" + timestamp);
                            RequestParams params = new RequestParams();
                            params.addHeader("name", "value");
                            params.addHeader("charset", "UTF-8");
                            // Fields are pipe-joined in the order timestamp|userid|title|info,
                            // e.g. T|42|Leak|Smell near meter.
                            params.addBodyParameter("str_data", timestamp
                                    + "|" + userBean.getUserid() + "|" + txt_title.getText().toString() + "|" + txt_info.getText().toString());
                            uploadMethod(params, "https://gateway.example/GPRSService/AddUserAdvise");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toshowError("提交失败，请稍后重试");
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                toshowError("提交失败，请稍后重试");
                return;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body; only FunID 1 is sent.
                Map<String, String> map = new HashMap<String, String>();
                map.put("FunID", "1");

                return map;
            }
        };
        queue.add(request1);

    }

    /**
     * Posts the text feedback as function 19 when the given reply has State 1, and does nothing
     * otherwise; the timestamp from that reply is reused as the first field.
     */
    private void send1(JSONObject jb, RequestQueue queue) throws JSONException {
        if (jb.getString("State").equals("1")) {
            // 先上报意见反馈文字
            final String timestamp = jb.getString("timestamp");
            LogTools.show("上传留言的timestamp：" + timestamp);
            StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, "https://gateway.example/GPRSService/GPRSService",
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String s) {
                            try {
                                JSONObject jb = new JSONObject(s);
                                LogTools.show("意见反馈返回response:" + s);
                                if (jb.get("State").toString().equals("1")) {

                                    // On success imageFile is also deleted; it is still null when
                                    // no image was chosen, and the surrounding try absorbs the
                                    // resulting exception.
                                    ErrorDialog errorDialog = toshowError("提交成功");
                                    errorDialog.needCloseActy();

                                    try {
                                        imageFile.delete();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // 上传错误
                                    toshowError(jb.getString("result"));
                                }
                            } catch (Exception e) {
                                toshowError("提交失败，请稍后重试");
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogTools.show("fail:上传cid----Response.ErrorListener中");
                    toshowError("提交失败，请稍后重试");
                    return;
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley builds these parameters when it sends the request, so the title and
                    // text are read at send time rather than when send1 ran.
                    UserBean userBean = new UserBean(userSPF);
                    String para = "";
                    if (hasImageToUpload) {
                        para = "|" + getImageBinary().toString();
                    }
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("FunID", "19");
                    UserBean mUserBean = new UserBean(userSPF);
                    map.put("str_data", timestamp
                            + "|" + mUserBean.getUserid() + "|" + txt_title.getText().toString() + "|" + txt_info.getText().toString());
                    LogTools.show(timestamp
                            + "|" + mUserBean.getUserid() + "|" + txt_title.getText().toString() + "|" + txt_info.getText().toString() + para);
                    return map;
                }
            };
            queue.add(request);
        }
    }

    // 拍照或选取图片后，显示在imageView上
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and super.onActivityResult is not called for
        // them.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case START_PHONEIMG:
                    if (data != null) {
                        Uri originalUri = data.getData();
                        String[] proj = {MediaStore.Images.Media.DATA};

                        // Cursor 游标
                        Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null);
                        // Resolves the picked content Uri to a file path through the MediaStore
                        // DATA column; moveToFirst selects the first returned row.
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String path = cursor.getString(column_index);
                        cursor.close();
                        // The field is static, so the picked path also carries over into a later
                        // instance of this activity until a camera result resets it.
                        FEEDBACK_FILE_LOCATION = path;
                        pic_show.setImageBitmap(compressImageFromFile(FEEDBACK_FILE_LOCATION));
                        imageFile = new File(FEEDBACK_FILE_LOCATION);
                        if (imageFile.exists()) {
                            hasImageToUpload = true;
                        } else {
                            return;
                        }
                    }
                    // 继续执行下面与拍照相同的显示处理
                case START_PAIZHAO:
                    // Needed because the gallery case falls through into this one, and a camera
                    // result must replace any earlier gallery path.
                    if (requestCode == START_PAIZHAO) {
                        FEEDBACK_FILE_LOCATION = CAMERA_FILE_LOCATION;
                    }
                    // For a gallery pick this repeats the decode and existence check already done
                    // above with the same path.
                    imageFile = new File(FEEDBACK_FILE_LOCATION);
                    pic_show.setImageBitmap(compressImageFromFile(FEEDBACK_FILE_LOCATION));
                    if (imageFile.exists()) {
                        hasImageToUpload = true;
                    } else {
                        // A missing file leaves hasImageToUpload as it was and skips
                        // super.onActivityResult.
                        return;
                    }
                    break;
                default:
            }

            super.onActivityResult(requestCode, resultCode, data);

        }
    }

    public void uploadMethod(RequestParams params, String uploadHost) {
        // Each call creates a new dialog; both callbacks dismiss it only if it is still showing.
        final LoadingDlg loadingDlg = new LoadingDlg(context, "提交中...");
        loadingDlg.show();
        try {
            Log.e("jw", "hasImageToUpload" + hasImageToUpload);
            // Any exception while preparing the image is caught below, so the text fields are
            // still posted, without upImage.
            if (hasImageToUpload) {

                File imgFile = new File(CAMERA_FILE_LOCATION);
                // The downscaled, recompressed JPEG goes to the camera file, so a gallery image the
                // user picked stays as it was.
                compressBmpToFile(compressImageFromFile(FEEDBACK_FILE_LOCATION), imgFile);
                if (imgFile.exists() == true) {
                    LogTools.show("上传图片");
                    params.addBodyParameter("upImage", imgFile);
                } else {
                    LogTools.show("找不到图片");
                }

            } else {
                LogTools.show("没有图片上传");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        // Cached responses for this client expire after 10 000 ms.
        http.configCurrentHttpCacheExpiry(1000 * 10);// 10s

        http.send(HttpRequest.HttpMethod.POST, uploadHost, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        LogTools.show(responseInfo.result);
                        // Dismissed before parsing, so a reply that is not JSON does not leave the
                        // dialog on screen.
                        if (loadingDlg != null && loadingDlg.isShowing()) {
                            loadingDlg.dismiss();
                        }
                        try {
                            JSONObject jb = new JSONObject(
                                    responseInfo.result);
                            // State is compared through toString, so a numeric 1 and "1" both mean
                            // success; any other value shows the result text.
                            if (jb.get("State").toString().equals("1")) {
                                // 上传成功
                                ErrorDialog errorDialog = toshowError("反馈提交成功");
                                errorDialog.needCloseActy();
                            } else {
                                // 上传错误
                                toshowError(jb.get("result")
                                        .toString());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            toshowError("反馈提交失败,请重试!");
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                        LogTools.show("反馈：" + msg + error.getMessage());
                        toshowError("反馈提交失败,请重试!");
                        if (loadingDlg != null && loadingDlg.isShowing()) {
                            loadingDlg.dismiss();
                        }
                    }
                });
    }

    /**
     * 把图片压缩到480*800(分辨率)
     *
     * @param srcPath 图片路径
     * @return 按比例缩小后的图片
     */
    private Bitmap compressImageFromFile(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // The first pass only measures: with inJustDecodeBounds set, decodeFile returns null and
        // fills outWidth and outHeight.
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;
        float ww = 480f;

        int be = 1;
        // Landscape or square wider than 480: 1920×1080 gives 1920/480 = 4, 1000×1000 gives 2.
        // Portrait taller than 800: 1080×1920 gives 2.
        if (w >= h && w > ww) {
            // Truncation keeps smaller images at full size, e.g. 900×600 gives 900/480 = 1.875,
            // truncated to 1.
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0) {
            be = 1;
        }
        // BitmapFactory rounds the factor down to a power of two, e.g. 3 decodes at half of each
        // side.
        newOpts.inSampleSize = be;//设置采样率

        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;//该模式是默认的,可不设
        newOpts.inPurgeable = true;// 同时设置才会有效
        newOpts.inInputShareable = true;//当系统内存不够时候图片自动被回收


        // The second pass decodes real pixels at the sampled size; a path that cannot be decoded
        // returns null.
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return bitmap;//压缩好比例大小后再进行质量压缩
    }

}
