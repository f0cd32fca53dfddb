/*
 * Shows each Lottery in the overview list as a recycled row with its logo, name, date and term,
 * and the drawn balls; openLottery opens LotteryView for the tapped lottery, passing its name
 * under the key "lottery".
 */
package com.calvinor.android.alottery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvinor.android.alottery.util.CommonUtils;
import com.calvinor.android.alottery.activity.LotteryView;
import com.calvinor.android.alottery.service.Lottery;

import java.util.List;

/**
 * Title LotteryListAdapter
 * Description 彩票列表信息适配器
 */
public final class LotteryListAdapter extends ArrayAdapter<Lottery> {

    /**
     * 上下文资源
     */
    private Context context;

    /**
     * 彩票列表数据
     */
    private List<Lottery> lotteries;

    /**
     * 布局解析器
     */
    private LayoutInflater inflater;

    /**
     * <b> 彩票信息适配器构造函数 </b>
     * <p></p>
     *
     * @param context 上下文
     * @param objects 列表数据
     */
    public LotteryListAdapter(Context context, List<Lottery> objects) {
        super(context, R.layout.lottery_item_view, objects);
        this.lotteries = objects;
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * <b> 获取列表项 </b>
     * <p></p>
     *
     * @param position    列表项位置
     * @param convertView 视图项
     * @param parent      父ViewGroup
     * @return 彩票信息视图
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        // 不存在时创建新视图
        if (convertView == null) {
            // Rows are recycled, so every field set below is overwritten or cleared for each
            // position.
            convertView = inflater.inflate(R.layout.lottery_item_view, null);
        }

        // 获取当前列表项
        Lottery current = lotteries.get(position);
        if (current != null) {
            // 显示彩票Logo
            ImageView logo = (ImageView) convertView.findViewById(R.id.logo);
            String lotteryName = current.getName();
            // A name missing from LOGO_RES gives 0; then setImageResource is not called and the
            // ImageView is left unchanged.
            Integer imageRes = LotteryHelper.LOGO_RES.get(lotteryName);
            int imageId = imageRes == null ? 0 : imageRes;
            if (imageId != 0 && logo != null) {
                logo.setImageResource(imageId);
            }

            // 显示彩票信息
            // 彩票通用属性
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView term = (TextView) convertView.findViewById(R.id.term);
            LinearLayout balls = (LinearLayout) convertView.findViewById(R.id.balls);
            // Clears the ball views left from the previous item of a recycled row before new ones
            // are added.
            balls.removeAllViewsInLayout();

            // 彩票信息内容
            String lotteryTitle = current.getName();
            String lotteryTerm = current.getTerm();
            String lotteryDate = current.getTime();
            String lotteryContent = current.getBalls();

            // 绑定信息
            name.setText(lotteryTitle);
            // 期数
            StringBuffer sb = new StringBuffer();
            // Date d with term 88 gives "(d, 第88期)", term 88 alone gives "(第88期)", d alone gives
            // "(d)", and neither gives empty text; unlike HistoryAdapter, 第…期 is always added.
            if (!CommonUtils.isBlank(lotteryDate)) {
                sb.append(lotteryDate);
            }
            if (!CommonUtils.isBlank(lotteryTerm) && !CommonUtils.isBlank(lotteryDate)) {
                sb.append(", ");
            }
            if (!CommonUtils.isBlank(lotteryTerm)) {
                sb.append("第" + lotteryTerm + "期");
            }
            if (sb.length() > 0) {
                term.setText("(" + sb + ")");
            } else {
                term.setText("");
            }
            // 是否存在开奖内容
            if (!CommonUtils.isBlank(lotteryContent)) {
                // The last argument is true only for 胜负彩; a blank ball string leaves the row
                // without balls.
                LotteryHelper.showTicket(context, balls, lotteryContent, false, lotteryTitle.equals("胜负彩"));
            }
        }
        return convertView;
    }

    /**
     * <b> 彩票新窗口打开函数 </b>
     * <p> 根据点击位置决定打开哪一项彩票  </p>
     *
     * @param position 点击位置
     */
    public final void openLottery(int position) {
        // 当前选定位置彩票
        Lottery lottery = lotteries.get(position);

        // 新视图更新解析
        Intent intent = new Intent(context, LotteryView.class);
        Bundle bundle = new Bundle();
        bundle.putString("lottery", lottery.getName());
        intent.putExtras(bundle);
        // position must be a valid index into the list passed to the constructor, which this
        // adapter reads directly.
        context.startActivity(intent);
    }

}
