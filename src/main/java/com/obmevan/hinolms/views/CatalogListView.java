/*
 * A RecyclerView that always measures itself with an AT_MOST height limit so large that it takes
 * the full height of its items instead of scrolling inside a bounded box.
 */
package com.obmevan.hinolms.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

//RecyclerView that expands to the height of all its items
public class CatalogListView extends RecyclerView {
    public CatalogListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CatalogListView(Context context) {
        super(context);
    }

    public CatalogListView(
            Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits in the 30 bits that MeasureSpec keeps for a size, because
        // the top two bits hold the mode.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
