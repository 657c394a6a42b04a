/*
 * Small working replacement for Sileria's AbstractListAdapter (not served): a BaseAdapter over a
 * list of items; subclasses build the views.
 */
package com.sileria.android.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractListAdapter<T> extends BaseAdapter {
    private final List<T> data = new ArrayList<T>();

    protected AbstractListAdapter(Context context) {
    }

    /** Shows the given items instead of the current ones. */
    public void setData(List<T> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    public T get(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
