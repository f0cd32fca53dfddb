/*
 * Backs the history list in HistoryView: each Lottery becomes either a draw row, with its term and
 * balls, or a load-more row, with a spinner while loading and a text otherwise. The context must
 * be a HistoryView, because getView and handleItemClick cast it to read lotteryName or to call
 * loadMore. Clicking the load-more row shows the spinner at once and asks HistoryView for more.
 * Clicking a draw row opens ShakeView for lotteries that BaseView does not count as sports
 * lotteries.
 */
package com.calvinor.android.alottery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvinor.android.alottery.util.CommonUtils;
import com.calvinor.android.alottery.activity.BaseView;
import com.calvinor.android.alottery.activity.HistoryView;
import com.calvinor.android.alottery.activity.ShakeView;
import com.calvinor.android.alottery.service.Lottery;

import java.util.List;

public final class HistoryAdapter extends ArrayAdapter<Lottery> {

    /**
     * 上下文资源
     */
    private Context context;

    /**
     * 彩票列表数据
     */
    private List<Lottery> lotteries;

    LayoutInflater inflater;

    /**
     * <b> 彩票信息适配器构造函数 </b>
     * <p></p>
     *
     * @param context 上下文
     * @param objects 列表数据
     */
    public HistoryAdapter(Context context, List<Lottery> objects) {
        super(context, R.layout.history_item_view, objects);
        this.lotteries = objects;
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            // With no list or no item at this position, convertView is returned as given.
            if (this.lotteries == null) {
                return view;
            }
            Lottery lottery = this.lotteries.get(position);
            if (lottery == null) {
                return view;
            }
            boolean isSentinel = lottery.isForLoad();
            int layout = !isSentinel ? R.layout.history_item_view : R.layout.history_item_load_more_view;
            // A new view is inflated on each call and convertView is not reused, so a row always
            // has the layout its item needs.
            view = inflater.inflate(layout, null);
            if (!isSentinel) {
                TextView termView = (TextView) view.findViewById(R.id.term);
                LinearLayout ticketView = (LinearLayout) view.findViewById(R.id.balls);
                ticketView.removeAllViewsInLayout();
                String lotteryTerm = lottery.getTerm();
                String lotteryContent = lottery.getBalls();
                StringBuffer buffer = new StringBuffer();
                if (lotteryTerm != null) {
                    // A term without 期 is wrapped, so "123" becomes "第123期"; a term that already
                    // contains 期 is shown as is, and a null term leaves the text empty.
                    if (lotteryTerm.indexOf("期") == -1) {
                        lotteryTerm = "第" + lotteryTerm + "期";
                    }
                    buffer.append(lotteryTerm);
                }
                termView.setText(buffer);
                if (!CommonUtils.isBlank(lotteryContent)) {
                    // The last argument is true only for the lottery named 胜负彩.
                    LotteryHelper.showTicket(context, ticketView, lotteryContent,
                            false, ((HistoryView) context).lotteryName.equals("胜负彩"));
                }
            } else if (lottery.isLoading()) {
                // while loading, the spinner shows and the text is hidden
                view.findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
                view.findViewById(R.id.loadMoreText).setVisibility(View.GONE);
                return view;
            } else {
                View progress = view.findViewById(R.id.loadMoreProgress);
                View text = view.findViewById(R.id.loadMoreText);
                progress.setVisibility(View.GONE);
                text.setVisibility(View.VISIBLE);
                return view;
            }
        } catch (Exception exception) {
        }
        // Any exception while the row is being built ends it early, and the view built so far is
        // returned.
        return view;
    }

    public final void handleItemClick(int position, View convertView) {
        Lottery lottery = lotteries.get(position);
        // convertView is the clicked row; the spinner is switched on directly, so the row shows it
        // without waiting for getView to run again.
        if (lottery.isForLoad()) {
            convertView.findViewById(R.id.loadMoreProgress).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.loadMoreText).setVisibility(View.GONE);
            ((HistoryView) context).loadMore();
            return;
        }

        String lotteryName = ((HistoryView) context).lotteryName;
        // A click on a sports lottery row does nothing; other lotteries open ShakeView with the
        // lottery name under the key "lottery".
        if (BaseView.isNotSportsLottery(lotteryName)) {
            Intent intent = new Intent(context, ShakeView.class);
            Bundle bundle = new Bundle();
            bundle.putString("lottery", lotteryName);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }

    }
}
