/*
 * Adapter over a fixed array of titles: each row is inflated from item_function, or reused when a
 * recycled view is offered, and shows its title. Only row 0 can show the unread count, which is
 * fixed at construction, so showing a new count needs a new adapter.
 */
package com.ralrotix.youbu.rong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrotix.youbu.R;

/**
 * 聊天主界面的功能列表；第一项（会话）带未读消息数
 */
public class FunctionListAdapter extends BaseAdapter {

    private final Context context;
    private final String[] titles;
    private final int unreadCount;

    public FunctionListAdapter(Context context, String[] titles, int unreadCount) {
        this.context = context;
        this.titles = titles;
        this.unreadCount = unreadCount;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_function, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.function_title)).setText(titles[position]);
        TextView countView = (TextView) convertView.findViewById(R.id.function_count);
        // Visibility is set on every row, not only on row 0, because a recycled view may come from
        // row 0 with the count still showing.
        boolean showCount = position == 0 && unreadCount > 0;
        // With unreadCount 0 the count stays hidden even on row 0.
        countView.setVisibility(showCount ? View.VISIBLE : View.GONE);
        countView.setText(String.valueOf(unreadCount));
        return convertView;
    }
}
