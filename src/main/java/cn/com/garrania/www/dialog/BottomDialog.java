/*
 * Bottom-anchored dialog that offers camera, gallery and cancel. The caller supplies the content
 * view, the window size, the activity that receives the results, a photo path and two request
 * codes. A camera choice writes the capture to the photo path, and a gallery choice opens the
 * image picker. Each answers in the activity's onActivityResult under its own request code.
 */
package cn.com.garrania.www.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

import cn.com.garrania.www.R;

/**
 * 底部选择框：拍照、从相册选择、取消
 */
public class BottomDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;
    private final String photoFile;
    private final int cameraRequest;
    private final int galleryRequest;

    public BottomDialog(View content, int width, int height, Activity activity, String photoFile,
                        int cameraRequest, int galleryRequest) {
        super(activity, R.style.dialog);
        this.activity = activity;
        this.photoFile = photoFile;
        this.cameraRequest = cameraRequest;
        this.galleryRequest = galleryRequest;
        // The content view must hold bd_camera, bd_gallery and bd_cancel, because each lookup
        // below is used without a null check.
        setContentView(content);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width and height go straight into the window's layout params, so they are pixel sizes or
        // the MATCH_PARENT and WRAP_CONTENT constants.
        lp.width = width;
        lp.height = height;
        window.setAttributes(lp);
        content.findViewById(R.id.bd_camera).setOnClickListener(this);
        content.findViewById(R.id.bd_gallery).setOnClickListener(this);
        content.findViewById(R.id.bd_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every option dismisses first, so cancel needs no case of its own.
        dismiss();
        switch (v.getId()) {
            case R.id.bd_camera:
                File file = new File(photoFile);
                // Creates the missing parent folders so the camera app has somewhere to write the
                // file.
                file.getParentFile().mkdirs();
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT set, the camera writes the full image to photoFile, so the
                // caller reads that file rather than data in the result intent.
                camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                activity.startActivityForResult(camera, cameraRequest);
                break;
            case R.id.bd_gallery:
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(pick, galleryRequest);
                break;
        }
    }
}
