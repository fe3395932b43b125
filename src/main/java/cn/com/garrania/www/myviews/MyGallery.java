/*
 * Gallery with only the XML inflation constructor, so it can be declared in layouts but cannot be
 * built with new from code.
 */
package cn.com.garrania.www.myviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 年份选择的画廊
 */
public class MyGallery extends Gallery {

    public MyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
