/*
 * Downloads the latest draw of every lottery type as one JSON array from the application's storage
 * base path and turns it into Lottery records. fetchTotalData fetches the text through HttpFetcher
 * and hands it to parseTotalData. It returns both the raw JSON and the parsed list, or null when
 * the fetch returns nothing, parsing throws JSONException, or the list is empty.
 */
package com.calvinor.android.alottery.service;

import android.content.Context;

import com.calvinor.android.alottery.Application;
import com.calvinor.android.common.http.HttpFetcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取所有彩种最新数据的服务
 * 
 */
public final class AllLotteriesService {

  /**
   * The position in this array is the numeric type code the server sends; parseTotalData maps a
   * code to a name by index.
   */
  public static final String[] lotteryTypeNames = { "双色球", "七乐彩", "大乐透", "七星彩", "3D",
      "排列三", "排列五", "胜负彩", "15选5" };

  /**
   * 获取最新的彩票期号总数据
   * 
   * @return 返回历史数据的json格式与实体对象形式，如果历史数据为空或者获取不成功，返回null
   */
  public static Object[] fetchTotalData(Context context) {
    Application application = (Application) context.getApplicationContext();
    String urlString = application.getStorage().getBasePath()
        + "/lottery_total_data?v=2";
    HttpFetcher fetcher = HttpFetcher.getInstance(context);
    String jsonString = null;
    List<Lottery> lotteries = null;
    // A null result from the fetcher skips parsing and makes the method return null.
    jsonString = fetcher.fetchString(urlString, "utf-8");
    if (jsonString != null) {
      try {
        lotteries = parseTotalData(jsonString);
      } catch (JSONException e) {
        lotteries = null;
      }
    }
    // Element 0 is the raw JSON string and element 1 the List of Lottery; callers must cast by
    // position.
    return (lotteries == null || lotteries.size() == 0) ? null : new Object[] { jsonString,
        lotteries };
  }

  /**
   * 解析从服务器端获取到的最新的彩票期号
   */
  public static List<Lottery> parseTotalData(String jsonString) throws JSONException {
    // parse json
    JSONArray jsonArray = new JSONArray(jsonString);
    List<Lottery> lotteries = new ArrayList<Lottery>();
    for (int i = 0; i < jsonArray.length(); i++) {
      JSONObject jsonObject = jsonArray.getJSONObject(i);
      // date, term, type and balls are required: getString and getInt throw JSONException on a
      // missing key, failing the whole parse. type must be from 0 to 8 to index lotteryTypeNames.
      String time = jsonObject.getString("date").trim();
      int term = jsonObject.getInt("term");
      int typeIndex = jsonObject.getInt("type");
      String type = lotteryTypeNames[typeIndex];
      String balls = jsonObject.getString("balls").trim();
      // The byte constructor leaves forLoad false, marking an ordinary draw record.
      Lottery lottery = new Lottery((byte) 0);
      lottery.setName(type);
      lottery.setTerm(String.valueOf(term));
      lottery.setTime(time);
      lottery.setBalls(balls);
      lotteries.add(lottery);
    }
    return lotteries;
  }

}
