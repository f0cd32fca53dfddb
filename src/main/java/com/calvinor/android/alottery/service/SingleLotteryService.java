/*
 * Fetches the recent history of one lottery and parses it into Lottery records. fetchHistory
 * builds the request from the storage base path plus the type index of the given name, fetches it
 * with HttpFetcher and calls parseHistory. StatView also calls parseHistory directly on cached
 * preference text.
 */
package com.calvinor.android.alottery.service;

import android.content.Context;

import com.calvinor.android.alottery.Application;
import com.calvinor.android.alottery.LotteryHelper;
import com.calvinor.android.common.http.HttpFetcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取特定彩种的数据服务
 * 
 */
public final class SingleLotteryService {

    /**
     * 获取特定彩种最近的历史信息。
     * 
     * @return 返回历史数据的json格式与实体对象形式，如果历史数据为空或者获取不成功，返回null
     */
    public static Object[] fetchHistory(Context context, String ticketName) {
        Application application = (Application) context.getApplicationContext();
        String urlString = application.getStorage().getBasePath() + "/lottery_history";
        // The type index from LotteryHelper selects which lottery's history the server returns.
        urlString += "?type=" + LotteryHelper.indexOfTicketType(ticketName);
        String jsonString = null;
        List<Lottery> lotteries = null;
        if (urlString != null) {
            HttpFetcher fetcher = HttpFetcher.getInstance(context);
            jsonString = fetcher.fetchString(urlString, "utf-8");
            if (jsonString != null) {
                // Any exception from parsing is caught and treated as no data.
                try {
                    lotteries = parseHistory(ticketName, jsonString);
                } catch (Exception e) {
                    lotteries = null;
                }
            }
        }
        // Returns null for a failed fetch, unparseable JSON or an empty array; otherwise the raw
        // JSON is at index 0 and the list at index 1.
        return lotteries == null || lotteries.size() == 0 ? null
                : new Object[] { jsonString, lotteries };
    }

    /**
     * 解析从服务器端获取到的最新的彩票期号
     */
    public static List<Lottery> parseHistory(String ticketName, String jsonString)
            throws Exception {
        // parse json
        JSONArray jsonArray = new JSONArray(jsonString);
        List<Lottery> lotteries = new ArrayList<Lottery>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each record takes the caller's name rather than one from the JSON; time is left
            // unset.
            Lottery lottery = new Lottery((byte) 0);
            lottery.setName(ticketName);
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // optString yields an empty string for a missing key instead of throwing, so only
            // malformed JSON or a non-object element fails the parse.
            String term = jsonObject.optString("term");
            lottery.setTerm(term);
            String balls = jsonObject.optString("balls");
            lottery.setBalls(balls);
            lotteries.add(lottery);
        }
        return lotteries;
    }

}
