/*
 * Shows each string in the list as one row of balls, drawn by LotteryHelper.showTicket into the
 * PredicateLayout of a record_item_view row, and reuses convertView when one is given.
 */
package com.calvinor.android.alottery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public final class RecordAdapter extends ArrayAdapter<String> {

    private List<String> records;

    private Context context;

    public RecordAdapter(Context context, List<String> objects) {
        // This getView does not use the layout passed to the superclass; it always inflates
        // record_item_view.
        super(context, R.layout.lottery_item_view, objects);
        this.records = objects;
        this.context = context;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // 不存在时创建新视图
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.record_item_view, null);
        }

        // 获取当前列表项
        String current = records.get(position);
        if (current != null) {
            PredicateLayout balls = (PredicateLayout) convertView.findViewById(R.id.balls);
            LotteryHelper.showTicket(context, balls, current, false, false);
        }
        return convertView;
    }

}
