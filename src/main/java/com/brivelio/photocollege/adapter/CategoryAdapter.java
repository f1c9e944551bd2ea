/*
 * Adapts a list of CategoryItem to rows that each show an icon and the item's id as text. The
 * category_item layout is inflated only when no row is offered for reuse. Items are read from the
 * list passed in, not from a copy.
 */
package com.brivelio.photocollege.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelio.photocollege.R;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<CategoryItem> items;

    public CategoryAdapter(Context context, ArrayList<CategoryItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row has both of its views set again, so no previous item's icon or text is
        // left showing.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.category_item, parent, false);
        ((ImageView) view.findViewById(R.id.CategoryIcon)).setImageResource(items.get(position).getIcon());
        ((TextView) view.findViewById(R.id.IDText)).setText(items.get(position).getId());
        return view;
    }
}
