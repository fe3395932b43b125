/*
 * One guide page whose background is the drawable in pic. Its fields are set through the setters
 * before the view is created, because onCreateView reads them then. When isLast is true, the
 * button opens turnTo using mContext and finishes the host activity. On any other page the button
 * is hidden.
 */
package cn.com.garrania.www.acty.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.com.garrania.www.R;

/*
* 引导页填充界面
* */
public class YinDaoFragment extends Fragment {

    private int pic;
    /**
     * Defaults to false, so the button stays hidden unless setIsLast(true) was called.
     */
    private boolean isLast = false;
    private Context mContext;
    private Class turnTo;


    public int getPic() {
        return pic;
    }

    public void setPic(int pic) {
        this.pic = pic;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setIsLast(boolean isLast) {
        this.isLast = isLast;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public Class getTurnTo() {
        return turnTo;
    }

    public void setTurnTo(Class turnTo) {
        this.turnTo = turnTo;
    }

    @Override
    //重写onCreateView方法来创建Fragment界面
    //onCreateView()中用inflater.inflate()来返回实例是XML布局
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //使用主Activity给的inflater和container填充Fragment要显示的界面
        View view = inflater.inflate(R.layout.acty_yindao, container, false);

        Button btn = (Button) view.findViewById(R.id.fz_bn_click);
        RelativeLayout yl_rl_yindao = (RelativeLayout) view.findViewById(R.id.yl_rl_yindao);
        // If setPic was never called, pic is 0, and setBackgroundResource(0) clears the
        // background.
        yl_rl_yindao.setBackgroundResource(pic);
        if (isLast) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mContext and turnTo are set only on the last page, which is the only page
                    // that reaches this listener.
                    startActivity(new Intent(mContext, turnTo));
                    // Finishing the host means Back cannot return to the guide.
                    getActivity().finish();
                }
            });
        } else {
            // GONE also removes the space the button would take up.
            btn.setVisibility(View.GONE);
        }
        return view;
    }
}
