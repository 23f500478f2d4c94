/*
 * Base for simple ListView adapters: it holds a list, reports its size and items, and draws each
 * row as a list_item TextView whose text comes from label. The list field is package-visible so
 * subclasses can swap or edit it, and every call reads it afresh.
 */
package com.britetro.skytv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britetro.skytv.R;

import java.util.List;

/**
 * A list of items shown one line each, the text given by the subclass.
 */
abstract class NameListAdapter<T> extends BaseAdapter {

    private final LayoutInflater inflater;
    List<T> items;

    NameListAdapter(Context context, List<T> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    abstract String label(T item);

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; the cast needs list_item's root view to be a
        // TextView.
        TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.list_item, parent, false));
        view.setText(label(items.get(position)));
        return view;
    }
}
