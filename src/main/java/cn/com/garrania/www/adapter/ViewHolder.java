/*
 * Caches a row's child views by id so each findViewById runs once per row. The holder stores
 * itself as the row's tag, which is how CommonAdapter gets it back when the row is recycled.
 */
package cn.com.garrania.www.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * 列表项的控件缓存
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<View>();
    final View convertView;

    ViewHolder(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        // An id that is not found is cached as null, so it is looked up again on the next call.
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    /**
     * The id must name a TextView or the cast fails. Returns the holder so calls can be chained.
     */
    public ViewHolder setText(int id, String text) {
        TextView tv = getView(id);
        tv.setText(text);
        return this;
    }
}
