// Stand-in for jess's TwoWayAdapterView (com.jess.ui), which no registry serves:
// a horizontally scrolling view of an adapter's items that reports taps on them.
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

public abstract class TwoWayAdapterView<T extends Adapter> extends HorizontalScrollView {

    OnItemClickListener onItemClickListener;

    public TwoWayAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(TwoWayAdapterView<?> parent, android.view.View view, int position, long id);
    }
}
