/*
 * Turns a list of Lottery draws into chart data. Each public method reads every draw's getBalls()
 * string and splits it by the layout that method expects. It then counts how often each number
 * appears, tallies odd/even or big/small splits, and returns those tallies as a list of
 * TicketRecord objects tagged "bar" or "pie". Count maps are pre-filled with every allowed key at
 * zero, so any token that is not one of those keys makes the lookup return null and the unboxing
 * throw. sortByNumericKey orders each bar map by numeric key, and padTwoDigits builds the
 * zero-padded keys that two-digit tokens must match.
 */
package com.calvinor.android.alottery.service;

import com.calvinor.android.alottery.TicketRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Holds only static methods; each call builds fresh lists and maps, so no state is shared between
 * calls and they may run in any order.
 */
public final class LotteryCharts {
   /**
    * Expects each draw string to hold at least five comma-separated digits; fewer parts throw
    * ArrayIndexOutOfBoundsException and non-numeric parts throw NumberFormatException. Returns
    * five per-position bar records followed by one sum pie record, in that fixed order.
    */
   public static List<TicketRecord> buildFivePositionCharts(List<Lottery> lotteries) {
      List<Integer> sum_big_small = new ArrayList();
      List<String> one = new ArrayList();
      List<String> two = new ArrayList();
      List<String> three = new ArrayList();
      List<String> four = new ArrayList();
      List<String> five = new ArrayList();
      List<String> numbers = new ArrayList();
      Iterator it = lotteries.iterator();

      while(it.hasNext()) {
         Lottery l = (Lottery)it.next();
         numbers.add(l.getBalls());
      }

      for (String d : numbers) {
         // Tokens are kept as raw strings for the per-position counts and parsed only for the sum,
         // so each token must both parse as an int and equal one of the keys "0" to "9".
         String[] s = d.split(",");
         one.add(s[0]);
         two.add(s[1]);
         three.add(s[2]);
         four.add(s[3]);
         five.add(s[4]);
         // The draw's sum over all five positions, e.g. 1,2,3,4,5 gives 15.
         int i = Integer.parseInt(s[0]) + Integer.parseInt(s[1]) + Integer.parseInt(s[2])
               + Integer.parseInt(s[3]);
         sum_big_small.add(i + Integer.parseInt(s[4]));
      }

      int big = 0;
      int small = 0;
      Map<String, Integer> one_map = new HashMap();
      Map<String, Integer> two_map = new HashMap();
      Map<String, Integer> three_map = new HashMap();
      Map<String, Integer> four_map = new HashMap();
      Map<String, Integer> five_map = new HashMap();

      // Seeding every digit with zero makes each bar chart show all ten digits, including unseen
      // ones, and lets the increments below unbox without a null check.
      for(int n = 0; n <= 9; ++n) {
         one_map.put(String.valueOf(n), 0);
         two_map.put(String.valueOf(n), 0);
         three_map.put(String.valueOf(n), 0);
         four_map.put(String.valueOf(n), 0);
         five_map.put(String.valueOf(n), 0);
      }

      Iterator digitIt = one.iterator();

      String vo;
      String vt;
      String vf;
      while(digitIt.hasNext()) {
         vo = (String)digitIt.next();
         // One increment per occurrence; a token such as "10" or "a" has no seeded key, so get
         // returns null and unboxing throws NullPointerException.
         one_map.put(vo, one_map.get(vo) + 1);
      }

      digitIt = two.iterator();

      while(digitIt.hasNext()) {
         vt = (String)digitIt.next();
         two_map.put(vt, two_map.get(vt) + 1);
      }

      digitIt = three.iterator();

      while(digitIt.hasNext()) {
         vf = (String)digitIt.next();
         three_map.put(vf, three_map.get(vf) + 1);
      }

      digitIt = four.iterator();

      while(digitIt.hasNext()) {
         vf = (String)digitIt.next();
         four_map.put(vf, four_map.get(vf) + 1);
      }

      digitIt = five.iterator();

      while(digitIt.hasNext()) {
         vf = (String)digitIt.next();
         five_map.put(vf, five_map.get(vf) + 1);
      }

      Iterator sumIt = sum_big_small.iterator();

      while(sumIt.hasNext()) {
         Integer vi = (Integer)sumIt.next();
         // Sums of 23 or more count as big and lower sums as small: the 15 from the example above
         // is small, while 5,5,5,5,5 (25) is big. Every draw lands in exactly one side, so the pie
         // totals the number of draws.
         if (vi >= 23) {
            ++big;
         } else {
            ++small;
         }
      }

      List<TicketRecord> charts = new ArrayList();
      // Each map is re-ordered by sortByNumericKey because HashMap iteration order is unspecified;
      // the sorted copy yields keys 0 through 9 in ascending order.
      charts.add(new TicketRecord("第一位号码分布", "bar", sortByNumericKey(one_map)));
      charts.add(new TicketRecord("第二位号码分布", "bar", sortByNumericKey(two_map)));
      charts.add(new TicketRecord("第三位号码分布", "bar", sortByNumericKey(three_map)));
      charts.add(new TicketRecord("第四位号码分布", "bar", sortByNumericKey(four_map)));
      charts.add(new TicketRecord("第五位号码分布", "bar", sortByNumericKey(five_map)));
      // The pie map stays a plain HashMap, so its two entries carry no guaranteed order.
      Map<String, Integer> valueMap = new HashMap();
      valueMap.put("大数", big);
      valueMap.put("小数", small);
      charts.add(new TicketRecord("和值大小", "pie", valueMap));
      return charts;
   }

   /**
    * Same steps as buildFivePositionCharts for draws of at least three comma-separated digits,
    * returning three bar records and then the sum pie.
    */
   public static List<TicketRecord> buildThreePositionCharts(List<Lottery> lotteries) {
      List<Integer> sum_big_small = new ArrayList();
      List<String> one = new ArrayList();
      List<String> two = new ArrayList();
      List<String> three = new ArrayList();
      List<String> numbers = new ArrayList();
      Iterator it = lotteries.iterator();

      while(it.hasNext()) {
         Lottery l = (Lottery)it.next();
         numbers.add(l.getBalls());
      }

      for (String d : numbers) {
         String[] s = d.split(",");
         one.add(s[0]);
         two.add(s[1]);
         three.add(s[2]);
         // Sum of the three positions, e.g. 4,5,6 gives 15.
         int i = Integer.parseInt(s[0]) + Integer.parseInt(s[1]);
         sum_big_small.add(i + Integer.parseInt(s[2]));
      }

      int big = 0;
      int small = 0;
      Map<String, Integer> one_map = new HashMap();
      Map<String, Integer> two_map = new HashMap();
      Map<String, Integer> three_map = new HashMap();

      for(int n = 0; n <= 9; ++n) {
         one_map.put(String.valueOf(n), 0);
         two_map.put(String.valueOf(n), 0);
         three_map.put(String.valueOf(n), 0);
      }

      Iterator digitIt = one.iterator();

      String vo;
      while(digitIt.hasNext()) {
         vo = (String)digitIt.next();
         one_map.put(vo, one_map.get(vo) + 1);
      }

      digitIt = two.iterator();

      while(digitIt.hasNext()) {
         vo = (String)digitIt.next();
         two_map.put(vo, two_map.get(vo) + 1);
      }

      digitIt = three.iterator();

      while(digitIt.hasNext()) {
         vo = (String)digitIt.next();
         three_map.put(vo, three_map.get(vo) + 1);
      }

      Iterator sumIt = sum_big_small.iterator();

      while(sumIt.hasNext()) {
         Integer vi = (Integer)sumIt.next();
         // The cut-off here is 14: the 4,5,6 sum of 15 counts as big, 1,2,3 (sum 6) as small.
         if (vi >= 14) {
            ++big;
         } else {
            ++small;
         }
      }

      List<TicketRecord> charts = new ArrayList();
      charts.add(new TicketRecord("第一位号码分布", "bar", sortByNumericKey(one_map)));
      charts.add(new TicketRecord("第二位号码分布", "bar", sortByNumericKey(two_map)));
      charts.add(new TicketRecord("第三位号码分布", "bar", sortByNumericKey(three_map)));
      Map<String, Integer> valueMap = new HashMap();
      valueMap.put("大数", big);
      valueMap.put("小数", small);
      charts.add(new TicketRecord("和值大小", "pie", valueMap));
      return charts;
   }

   /**
    * Same steps for draws of at least seven comma-separated digits; returns seven bar records
    * followed by the sum pie.
    */
   public static List<TicketRecord> buildSevenPositionCharts(List<Lottery> lotteries) {
      List<Integer> sum_big_small = new ArrayList();
      List<String> one = new ArrayList();
      List<String> two = new ArrayList();
      List<String> three = new ArrayList();
      List<String> four = new ArrayList();
      List<String> five = new ArrayList();
      List<String> six = new ArrayList();
      List<String> seven = new ArrayList();
      List<String> numbers = new ArrayList();
      Iterator it = lotteries.iterator();

      while(it.hasNext()) {
         Lottery l = (Lottery)it.next();
         numbers.add(l.getBalls());
      }

      for (String d : numbers) {
         String[] s = d.split(",");
         one.add(s[0]);
         two.add(s[1]);
         three.add(s[2]);
         four.add(s[3]);
         five.add(s[4]);
         six.add(s[5]);
         seven.add(s[6]);
         // Sum of all seven positions, e.g. 1,2,3,4,5,6,7 gives 28.
         int i = Integer.parseInt(s[0]) + Integer.parseInt(s[1]) + Integer.parseInt(s[2])
               + Integer.parseInt(s[3]) + Integer.parseInt(s[4]) + Integer.parseInt(s[5]);
         sum_big_small.add(i + Integer.parseInt(s[6]));
      }

      int big = 0;
      int small = 0;
      Map<String, Integer> one_map = new HashMap();
      Map<String, Integer> two_map = new HashMap();
      Map<String, Integer> three_map = new HashMap();
      Map<String, Integer> four_map = new HashMap();
      Map<String, Integer> five_map = new HashMap();
      Map<String, Integer> six_map = new HashMap();
      Map<String, Integer> seven_map = new HashMap();

      for(int n = 0; n <= 9; ++n) {
         one_map.put(String.valueOf(n), 0);
         two_map.put(String.valueOf(n), 0);
         three_map.put(String.valueOf(n), 0);
         four_map.put(String.valueOf(n), 0);
         five_map.put(String.valueOf(n), 0);
         six_map.put(String.valueOf(n), 0);
         seven_map.put(String.valueOf(n), 0);
      }

      Iterator digitIt = one.iterator();

      String vs;
      while(digitIt.hasNext()) {
         vs = (String)digitIt.next();
         one_map.put(vs, one_map.get(vs) + 1);
      }

      digitIt = two.iterator();

      while(digitIt.hasNext()) {
         vs = (String)digitIt.next();
         two_map.put(vs, two_map.get(vs) + 1);
      }

      digitIt = three.iterator();

      while(digitIt.hasNext()) {
         vs = (String)digitIt.next();
         three_map.put(vs, three_map.get(vs) + 1);
      }

      digitIt = four.iterator();

      while(digitIt.hasNext()) {
         vs = (String)digitIt.next();
         four_map.put(vs, four_map.get(vs) + 1);
      }

      digitIt = five.iterator();

      while(digitIt.hasNext()) {
         vs = (String)digitIt.next();
         five_map.put(vs, five_map.get(vs) + 1);
      }

      digitIt = six.iterator();

      while(digitIt.hasNext()) {
         vs = (String)digitIt.next();
         six_map.put(vs, six_map.get(vs) + 1);
      }

      digitIt = seven.iterator();

      while(digitIt.hasNext()) {
         vs = (String)digitIt.next();
         seven_map.put(vs, seven_map.get(vs) + 1);
      }

      // digitIt is reused for the Integer sum list; the raw Iterator type allows this, and the
      // cast below restores Integer.
      digitIt = sum_big_small.iterator();

      while(digitIt.hasNext()) {
         Integer vi = (Integer)digitIt.next();
         // Big means a sum of 32 or more, so the 28 from the example counts as small.
         if (vi >= 32) {
            ++big;
         } else {
            ++small;
         }
      }

      List<TicketRecord> charts = new ArrayList();
      charts.add(new TicketRecord("第一位号码分布", "bar", sortByNumericKey(one_map)));
      charts.add(new TicketRecord("第二位号码分布", "bar", sortByNumericKey(two_map)));
      charts.add(new TicketRecord("第三位号码分布", "bar", sortByNumericKey(three_map)));
      charts.add(new TicketRecord("第四位号码分布", "bar", sortByNumericKey(four_map)));
      charts.add(new TicketRecord("第五位号码分布", "bar", sortByNumericKey(five_map)));
      charts.add(new TicketRecord("第六位号码分布", "bar", sortByNumericKey(six_map)));
      charts.add(new TicketRecord("第七位号码分布", "bar", sortByNumericKey(seven_map)));
      Map<String, Integer> valueMap = new HashMap();
      valueMap.put("大数", big);
      valueMap.put("小数", small);
      charts.add(new TicketRecord("和值大小", "pie", valueMap));
      return charts;
   }

   /**
    * Each draw string must contain a '|' separating two comma-separated groups of zero-padded
    * two-digit numbers; without the '|' the read of the second part throws
    * ArrayIndexOutOfBoundsException. Returns four pies (front odd/even, front big/small, back
    * odd/even, back big/small) followed by the front and back bar records.
    */
   public static List<TicketRecord> buildFrontBackCharts(List<Lottery> lotteries) {
      List<String> front = new ArrayList();
      List<String> back = new ArrayList();
      List<String> numbers = new ArrayList();
      Iterator it = lotteries.iterator();

      String[] fb;
      while(it.hasNext()) {
         Lottery l = (Lottery)it.next();
         numbers.add(l.getBalls());
      }

      for (String d : numbers) {
         // The bar is escaped because String.split takes a regular expression, in which an
         // unescaped '|' would split between every character.
         fb = d.split("\\|");
         String f = fb[0];
         String b = fb[1];
         String[] fs = f.split(",");
         String[] bs = b.split(",");
         String[] parts = fs;
         int count = fs.length;

         int idx;
         // Every front token goes into one flat list regardless of its draw, so all counts are
         // totals over all draws, and groups of any length are accepted.
         for(idx = 0; idx < count; ++idx) {
            String fi = parts[idx];
            front.add(fi);
         }

         parts = bs;
         count = bs.length;

         for(idx = 0; idx < count; ++idx) {
            String bi = parts[idx];
            back.add(bi);
         }
      }

      int frontO = 0;
      int frontE = 0;
      int frontS = 0;
      int frontB = 0;
      int backO = 0;
      int backE = 0;
      int backS = 0;
      int backB = 0;
      Map<String, Integer> frontMap = new HashMap();
      Map<String, Integer> backMap = new HashMap();

      int vs;
      // Keys are "01" to "35" here and "01" to "12" below; tokens must match these padded forms
      // exactly, so "5" instead of "05" makes the get return null.
      for(vs = 1; vs <= 35; ++vs) {
         frontMap.put(padTwoDigits(vs), 0);
      }

      for(vs = 1; vs <= 12; ++vs) {
         backMap.put(padTwoDigits(vs), 0);
      }

      Iterator numberIt = front.iterator();

      while(numberIt.hasNext()) {
         String vf = (String)numberIt.next();
         frontMap.put(vf, frontMap.get(vf) + 1);
         // One leading zero is removed before parsing, e.g. "07" becomes "7"; the bar count above
         // has already used the padded token.
         if (vf.startsWith("0")) {
            vf = vf.substring(1);
         }

         int num = Integer.parseInt(vf);
         if (num % 2 == 0) {
            ++frontE;
         } else {
            ++frontO;
         }

         // Front numbers above 18 are big: 19 is big, 18 is small.
         if (num > 18) {
            ++frontB;
         } else {
            ++frontS;
         }
      }

      numberIt = back.iterator();

      while(numberIt.hasNext()) {
         String vfx = (String)numberIt.next();
         backMap.put(vfx, backMap.get(vfx) + 1);
         if (vfx.startsWith("0")) {
            vfx = vfx.substring(1);
         }

         int numx = Integer.parseInt(vfx);
         if (numx % 2 == 0) {
            ++backE;
         } else {
            ++backO;
         }

         // Back numbers above 6 are big: 07 is big, 06 is small.
         if (numx > 6) {
            ++backB;
         } else {
            ++backS;
         }
      }

      List<TicketRecord> charts = new ArrayList();
      // A new map is created for each pie so every record gets its own two entries instead of
      // sharing one map that later puts would overwrite.
      Map<String, Integer> chartMap = new HashMap();
      chartMap.put("奇数", frontO);
      chartMap.put("偶数", frontE);
      charts.add(new TicketRecord("前区号码总奇偶比", "pie", chartMap));
      chartMap = new HashMap();
      chartMap.put("大数", frontB);
      chartMap.put("小数", frontS);
      charts.add(new TicketRecord("前区号码总大小比", "pie", chartMap));
      chartMap = new HashMap();
      chartMap.put("奇数", backO);
      chartMap.put("偶数", backE);
      charts.add(new TicketRecord("后区号码总奇偶比", "pie", chartMap));
      chartMap = new HashMap();
      chartMap.put("大数", backB);
      chartMap.put("小数", backS);
      charts.add(new TicketRecord("后区号码总大小比", "pie", chartMap));
      charts.add(new TicketRecord("前区号码分布", "bar", sortByNumericKey(frontMap)));
      charts.add(new TicketRecord("后区号码分布", "bar", sortByNumericKey(backMap)));
      return charts;
   }

   /**
    * Parses draws of the form basic numbers, '|', special; the text after the '|' is kept whole as
    * one special token rather than split by commas, so it must be a single two-digit number
    * matching a key. Returns four pies then two bars, in the same order as buildFrontBackCharts.
    */
   public static List<TicketRecord> buildBasicSpecialCharts(List<Lottery> lotteries) {
      List<String> basic = new ArrayList();
      List<String> special = new ArrayList();
      List<String> numbers = new ArrayList();
      Iterator it = lotteries.iterator();

      while(it.hasNext()) {
         Lottery l = (Lottery)it.next();
         numbers.add(l.getBalls());
      }

      for (String d : numbers) {
         String[] bs = d.split("\\|");
         String f = bs[0];
         String b = bs[1];
         String[] fs = f.split(",");
         // Exactly one special entry is added per draw, so the special odd/even and big/small pies
         // each total the number of draws.
         special.add(b);
         String[] parts = fs;
         int count = fs.length;

         for(int idx = 0; idx < count; ++idx) {
            String fi = parts[idx];
            basic.add(fi);
         }
      }

      int basicO = 0;
      int basicE = 0;
      int basicS = 0;
      int basicB = 0;
      int specialO = 0;
      int specialE = 0;
      int specialS = 0;
      int specialB = 0;
      Map<String, Integer> basicMap = new HashMap();
      Map<String, Integer> specialMap = new HashMap();

      int n;
      // Both ranges are "01" to "30", so the basic and special bar charts each carry 30 bars.
      for(n = 1; n <= 30; ++n) {
         basicMap.put(padTwoDigits(n), 0);
      }

      for(n = 1; n <= 30; ++n) {
         specialMap.put(padTwoDigits(n), 0);
      }

      Iterator numberIt = basic.iterator();

      while(numberIt.hasNext()) {
         String vf = (String)numberIt.next();
         basicMap.put(vf, basicMap.get(vf) + 1);
         if (vf.startsWith("0")) {
            vf = vf.substring(1);
         }

         int num = Integer.parseInt(vf);
         if (num % 2 == 0) {
            ++basicE;
         } else {
            ++basicO;
         }

         // Above 15 is big for both groups: 16 is big, 15 is small.
         if (num > 15) {
            ++basicB;
         } else {
            ++basicS;
         }
      }

      numberIt = special.iterator();

      while(numberIt.hasNext()) {
         String vfx = (String)numberIt.next();
         specialMap.put(vfx, specialMap.get(vfx) + 1);
         if (vfx.startsWith("0")) {
            vfx = vfx.substring(1);
         }

         int numx = Integer.parseInt(vfx);
         if (numx % 2 == 0) {
            ++specialE;
         } else {
            ++specialO;
         }

         if (numx > 15) {
            ++specialB;
         } else {
            ++specialS;
         }
      }

      List<TicketRecord> charts = new ArrayList();
      Map<String, Integer> chartMap = new HashMap();
      chartMap.put("奇数", basicO);
      chartMap.put("偶数", basicE);
      charts.add(new TicketRecord("基本号码奇偶比", "pie", chartMap));
      chartMap = new HashMap();
      chartMap.put("大数", basicB);
      chartMap.put("小数", basicS);
      charts.add(new TicketRecord("基本号码大小比", "pie", chartMap));
      chartMap = new HashMap();
      chartMap.put("奇数", specialO);
      chartMap.put("偶数", specialE);
      charts.add(new TicketRecord("特别号码奇偶比", "pie", chartMap));
      chartMap = new HashMap();
      chartMap.put("大数", specialB);
      chartMap.put("小数", specialS);
      charts.add(new TicketRecord("特别号码大小比", "pie", chartMap));
      charts.add(new TicketRecord("基本号码分布", "bar", sortByNumericKey(basicMap)));
      charts.add(new TicketRecord("特别号码分布", "bar", sortByNumericKey(specialMap)));
      return charts;
   }

   /**
    * Same layout as buildBasicSpecialCharts: red numbers are comma-separated before the '|', and
    * the whole remainder is one blue token. Returns red and blue odd/even and big/small pies, then
    * the red and blue bars.
    */
   public static List<TicketRecord> buildRedBlueCharts(List<Lottery> lotteries) {
      List<String> red = new ArrayList();
      List<String> blue = new ArrayList();
      List<String> numbers = new ArrayList();
      Iterator it = lotteries.iterator();

      while(it.hasNext()) {
         Lottery l = (Lottery)it.next();
         numbers.add(l.getBalls());
      }

      for (String d : numbers) {
         String[] rs = d.split("\\|");
         String r = rs[0];
         String b = rs[1];
         String[] fs = r.split(",");
         blue.add(b);
         String[] parts = fs;
         int count = fs.length;

         for(int idx = 0; idx < count; ++idx) {
            String fi = parts[idx];
            red.add(fi);
         }
      }

      int redO = 0;
      int redE = 0;
      int redS = 0;
      int redB = 0;
      int blueO = 0;
      int blueE = 0;
      int blueS = 0;
      int blueB = 0;
      Map<String, Integer> redMap = new HashMap();
      Map<String, Integer> blueMap = new HashMap();

      int n;
      // Red keys run "01" to "33" and blue keys "01" to "16".
      for(n = 1; n <= 33; ++n) {
         redMap.put(padTwoDigits(n), 0);
      }

      for(n = 1; n <= 16; ++n) {
         blueMap.put(padTwoDigits(n), 0);
      }

      Iterator numberIt = red.iterator();

      while(numberIt.hasNext()) {
         String vf = (String)numberIt.next();
         redMap.put(vf, redMap.get(vf) + 1);
         if (vf.startsWith("0")) {
            vf = vf.substring(1);
         }

         int num = Integer.parseInt(vf);
         if (num % 2 == 0) {
            ++redE;
         } else {
            ++redO;
         }

         // Red numbers above 16 are big, so 17 to 33 are big and 01 to 16 small.
         if (num > 16) {
            ++redB;
         } else {
            ++redS;
         }
      }

      numberIt = blue.iterator();

      while(numberIt.hasNext()) {
         String vfx = (String)numberIt.next();
         blueMap.put(vfx, blueMap.get(vfx) + 1);
         if (vfx.startsWith("0")) {
            vfx = vfx.substring(1);
         }

         int numx = Integer.parseInt(vfx);
         if (numx % 2 == 0) {
            ++blueE;
         } else {
            ++blueO;
         }

         // Blue numbers above 8 are big, so 09 to 16 are big and 01 to 08 small.
         if (numx > 8) {
            ++blueB;
         } else {
            ++blueS;
         }
      }

      List<TicketRecord> charts = new ArrayList();
      Map<String, Integer> chartMap = new HashMap();
      chartMap.put("奇数", redO);
      chartMap.put("偶数", redE);
      charts.add(new TicketRecord("红球奇偶比", "pie", chartMap));
      chartMap = new HashMap();
      chartMap.put("大数", redB);
      chartMap.put("小数", redS);
      charts.add(new TicketRecord("红球大小比", "pie", chartMap));
      chartMap = new HashMap();
      chartMap.put("奇数", blueO);
      chartMap.put("偶数", blueE);
      charts.add(new TicketRecord("蓝球奇偶比", "pie", chartMap));
      chartMap = new HashMap();
      chartMap.put("大数", blueB);
      chartMap.put("小数", blueS);
      charts.add(new TicketRecord("蓝球大小比", "pie", chartMap));
      charts.add(new TicketRecord("红球分布", "bar", sortByNumericKey(redMap)));
      charts.add(new TicketRecord("蓝球分布", "bar", sortByNumericKey(blueMap)));
      return charts;
   }

   // Orders entries by the numeric value of their (possibly zero-padded) keys.
   private static Map<String, Integer> sortByNumericKey(Map<String, Integer> map) {
      // Copies the entries into a list so they can be sorted; the input map itself is not
      // reordered.
      List<Entry<String, Integer>> numericList = new LinkedList(map.entrySet());
      Collections.sort(numericList, new Comparator<Entry<String, Integer>>() {
         @Override
         public final int compare(Entry<String, Integer> o1, Entry<String, Integer> o2) {
            String k1 = o1.getKey();
            String k2 = o2.getKey();
            int ks1;
            // Only one leading zero is dropped, and only on keys longer than one character, so
            // "07" parses as 7 while the single digit "0" parses as itself.
            if (k1.length() > 1 && k1.startsWith("0")) {
               ks1 = Integer.parseInt(k1.substring(1));
            } else {
               ks1 = Integer.parseInt(k1);
            }

            int ks2;
            if (k2.length() > 1 && k2.startsWith("0")) {
               ks2 = Integer.parseInt(k2.substring(1));
            } else {
               ks2 = Integer.parseInt(k2);
            }

            // Subtraction gives ascending order; with keys between 0 and 35 the difference cannot
            // overflow.
            return ks1 - ks2;
         }
      });
      // A LinkedHashMap keeps insertion order, so callers iterating the result see "01", "02",
      // ..., "10" ascending by value rather than HashMap's unspecified order.
      Map<String, Integer> result = new LinkedHashMap();
      Iterator it = numericList.iterator();

      while(it.hasNext()) {
         Entry<String, Integer> l = (Entry)it.next();
         result.put(l.getKey(), l.getValue());
      }

      return result;
   }

   /**
    * Zero-pads values below 10 to two characters, e.g. 5 gives "05" and 12 gives "12"; the callers
    * here pass only 1 to 35.
    */
   private static String padTwoDigits(int n) {
      return n > 9 ? String.valueOf(n) : "0" + n;
   }
}
