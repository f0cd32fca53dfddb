/*
 * Feeds MatchItem rows to a list view. Each row shows either a header title or a ticket drawn by
 * LotteryHelper.showTicket, plus a prize banner when the item's PrizeResult says it won.
 */
package com.calvinor.android.alottery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 对奖列表适配器
 * 
 * @see PrizeChecker
 *
 */
public final class MatchListAdapter extends ArrayAdapter<MatchItem> {
	/**
	 * 列表内容
	 */
	private List<MatchItem> items;

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * The same list goes to ArrayAdapter and to items, so getView reads the rows the adapter
	 * counts.
	 */
	public MatchListAdapter(Context ctx, List<MatchItem> items) {
		super(ctx, R.layout.match_list_item, items);
		this.context = ctx;
		this.items = items;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Inflates only when there is no recycled view, so every field below must be reset on each
		// call.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.match_list_item, null);
		}

		MatchItem item = items.get(position);

		if (item != null) {
			boolean isHeader = item.isHeader;

			View headerView = v.findViewById(R.id.header);
			View contentView = v.findViewById(R.id.content);

			// Both parts are toggled so a recycled header row does not keep its old ticket, and
			// the reverse.
			headerView.setVisibility(isHeader ? View.VISIBLE : View.GONE);
			contentView.setVisibility(!isHeader ? View.VISIBLE : View.GONE);

			if (isHeader) {
				TextView headerText = (TextView) v.findViewById(R.id.headerText);
				headerText.setText(item.headerTitle);
			} else {
				// Because this is a PredicateLayout, addBallView spaces the small, non-edit balls
				// with PredicateLayout params.
				PredicateLayout ballsLayout = (PredicateLayout) v.findViewById(R.id.balls);
				LotteryHelper.showTicket(context, ballsLayout, item.numbers,
						false, false);

				View winView = v.findViewById(R.id.win);
				PrizeChecker.PrizeResult result = item.prize;
				// A null result, or one with won false, hides the banner.
				if (result != null && result.won) {
					winView.setVisibility(View.VISIBLE);
					TextView winTitle = (TextView) v.findViewById(R.id.winTitle); // 一等奖
					TextView winMoney = (TextView) v.findViewById(R.id.winMoney); // 500万
					
					winTitle.setText(result.prizeName);
					winMoney.setText(result.prizeAmount);
				} else {
					winView.setVisibility(View.GONE);
				}
			}
		}

		return v;
	}
}
