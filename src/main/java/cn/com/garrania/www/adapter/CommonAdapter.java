/*
 * Base adapter that gives each row one item layout and recycles rows through ViewHolder. getView
 * reuses the holder tagged on a recycled row, or inflates a new row when there is none, then
 * passes the holder and that position's item to the subclass's convert.
 */
package cn.com.garrania.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：子类在convert中填充每一项
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected final Context mContext;
    protected List<T> mDatas;
    private final int itemLayout;

    public CommonAdapter(Context context, List<T> datas, int itemLayout) {
        this.mContext = context;
        this.mDatas = datas;
        this.itemLayout = itemLayout;
    }

    public abstract void convert(ViewHolder helper, T item);

    /**
     * Only replaces the reference and notifies no observers, so the list redraws only after
     * notifyDataSetChanged is called.
     */
    public void setData(List<T> datas) {
        this.mDatas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView and getItem are not asked for any row.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder as its tag, because ViewHolder's constructor
        // sets it. Passing false for attachToRoot leaves the list view to add the row itself.
        ViewHolder holder = convertView == null
                ? new ViewHolder(LayoutInflater.from(mContext).inflate(itemLayout, parent, false))
                : (ViewHolder) convertView.getTag();
        convert(holder, getItem(position));
        return holder.convertView;
    }
}
