/*
 * List adapter that shows the client's running traces, one white, vertically centred TextView per
 * entry, holding that entry's toString. The list reference is fetched once in the constructor, and
 * getCount and getView read that same list on every call; the position doubles as the item id.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevo.emtp.impl.bridge.EmtpClient;

import java.util.List;

final class RunLogAdapter extends BaseAdapter
{
    private Context context;
    List traces;
    public RunLogAdapter(Context context)
    {
        super();
        this.context = context;
        traces = EmtpClient.getOrCreate(context).getRunningTraces();
    }

    @Override
    public final int getCount()
    {
        return this.traces.size();
    }

    @Override
    public final Object getItem(int pos)
    {
        return traces.get(pos);
    }

    @Override
    public final long getItemId(int pos)
    {
        return pos;
    }

    @Override
    public final View getView(int pos, View convertView, ViewGroup p)
    {
        View view = convertView;
        // A recycled view is reused and cast to TextView, which holds because this adapter only
        // ever creates TextViews.
        if (null == view)
        {
            view = new TextView(this.context);
        }
        
        TextView item = (TextView) view;

        item.setTextColor(Color.WHITE);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setText(traces.get(pos).toString());

        return view;
    }
}
