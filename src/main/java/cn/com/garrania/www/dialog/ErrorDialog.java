/*
 * Shows a modal error message with a single OK image, sized by multiplying fixed base dimensions
 * by the width and height scale factors passed to the constructor. The constructor only stores the
 * message and factors; onCreate inflates the layout, applies the scaled sizes and sets the text. A
 * click on the OK image dismisses the dialog and, if needCloseActy was called earlier, also
 * finishes the hosting Activity.
 */
package cn.com.garrania.www.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.garrania.www.R;

public class ErrorDialog extends Dialog implements android.view.View.OnClickListener {
    private Context context;

    private String title;
    //标题
    private TextView de_title;

    private LinearLayout de_ll;
    private float scaleWidth;
    private float scaleheight;

    private ImageView error_ok;

    public ErrorDialog(Context context, int theme, String title,float scaleWidth,float scaleheight) {
        super(context, theme);
        this.context = context;
        this.title = title;
        this.scaleWidth=scaleWidth;
        this.scaleheight=scaleheight;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.log_error, null);
        // The base size 466 by 223 is scaled and then truncated by the int cast: scales 1.5 and
        // 2.0 give 699 by 446, and a scale of 1.1 gives 512 rather than 512.6.
        int swidth= (int) (466*scaleWidth);
        int sheight= (int) (223*scaleheight);
        setContentView(view, new ViewGroup.LayoutParams(swidth,sheight));
        // Back and outside taps cannot close the dialog, so the OK image is its only way out.
        setCancelable(false);
        de_ll= (LinearLayout) findViewById(R.id.de_ll);
        error_ok= (ImageView) findViewById(R.id.error_ok);
        // The OK image is scaled from 185 by 60 in the same way as the dialog itself.
        int imgw= (int) (185*scaleWidth);
        int imgh= (int) (60*scaleheight);
        error_ok.setLayoutParams(new LinearLayout.LayoutParams(imgw,imgh));
        error_ok.setOnClickListener(this);
        de_title = (TextView) view.findViewById(R.id.de_title);
        de_title.setText(title);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.error_ok:
                dismiss();
                // flag is read only at click time, so needCloseActy works whether it is called
                // before or after show; clearing it means one request finishes the Activity at
                // most once. The cast requires the context to be an Activity.
                if(flag){
                ((Activity)context).finish();
                    flag=false;}
                break;
            default:
                break;

        }

    }

    private boolean flag=false;
    public void needCloseActy() {
        flag=true;
    }
}
