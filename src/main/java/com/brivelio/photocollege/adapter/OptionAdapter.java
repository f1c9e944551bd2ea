/*
 * Adapts CollageOption entries to image cells that each show the option's thumbnail. The option
 * itself, with its resource and availability, is retrieved through getItem. The list passed in is
 * used directly, not copied.
 */
package com.brivelio.photocollege.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivelio.photocollege.R;

import java.util.ArrayList;

public class OptionAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<CollageOption> options;

    public OptionAdapter(Context context, ArrayList<CollageOption> options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires option_item's root to be an ImageView. A recycled cell only has its
        // image replaced.
        ImageView view = (ImageView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.option_item, parent, false));
        view.setImageResource(options.get(position).getThumbnail());
        return view;
    }
}
