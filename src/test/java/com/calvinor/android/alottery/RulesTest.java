/*
 * Tests of the rules the jobs depend on: prize tiers from PrizeChecker, random picks from
 * LotteryHelper, HttpFetcher against a local JDK HttpServer, and PersistentCookieStore across
 * instances. prize turns a result into one string so each case is a single assertEquals. It gives
 * null when the checker returns nothing and a dash for a loss. Otherwise it gives the tier name
 * and amount, and the amount prints as null for tiers with no fixed sum.
 */
package com.calvinor.android.alottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvinor.android.common.http.HttpFetcher;
import com.calvinor.android.common.http.PersistentCookieStore;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/** The rules the jobs rest on: prizes, random picks, fetching and cookies. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    static String prize(String type, String draw, String pick) {
        PrizeChecker.PrizeResult result = PrizeChecker.checkPrize(type, draw, pick);
        return result == null ? null : result.won ? result.prizeName + " " + result.prizeAmount : "-";
    }

    @Test
    public void prizeTiersFollowEachGamesRules() {
        String ssq = "05,07,17,18,25,29|16";
        assertEquals("一等奖 ¥500万", prize("双色球", ssq, "05,07,17,18,25,29|16"));
        // Six reds without the blue is second prize, which has no fixed amount.
        assertEquals("二等奖 null", prize("双色球", ssq, "05,07,17,18,25,29|01"));
        // Three reds plus the blue is fifth prize; three reds without the blue (two lines down)
        // wins nothing.
        assertEquals("五等奖 ¥10", prize("双色球", ssq, "05,07,17,01,02,03|16"));
        assertEquals("六等奖 ¥5", prize("双色球", ssq, "01,02,03,04,06,08|16"));
        assertEquals("-", prize("双色球", ssq, "05,07,17,01,02,03|01"));
        // Numbers compare as written, not by value. The unpadded 5 and 7 don't match 05 and 07, so
        // only four reds count, and with no blue the tier is fifth.
        assertEquals("五等奖 ¥10", prize("双色球", ssq, "5,7,17,18,25,29|01"));
        // A draw with no bar part gives no result at all, which is different from a loss.
        assertNull(prize("双色球", "05,07,17,18,25,29", "05,07,17,18,25,29"));

        String dlt = "03,08,17,22,30|01,05";
        assertEquals("一等奖 null", prize("大乐透", dlt, "03,08,17,22,30|01,05"));
        // Four front numbers and both back numbers give fourth prize.
        assertEquals("四等奖 ¥3000", prize("大乐透", dlt, "03,08,17,22,31|01,05"));
        assertEquals("-", prize("大乐透", dlt, "03,09,18,23,31|01,06"));

        String qlc = "03,06,09,19,23,24,27|20";
        // This game's draw has a special number after the bar. All seven main numbers win first
        // prize, six plus the special win second, and five alone win fifth.
        assertEquals("一等奖 null", prize("七乐彩", qlc, "03,06,09,19,23,24,27"));
        assertEquals("二等奖 null", prize("七乐彩", qlc, "03,06,09,19,23,24,20"));
        assertEquals("五等奖 ¥50", prize("七乐彩", qlc, "03,06,09,19,23,01,02"));

        // Four of five is second prize, and three of five wins nothing.
        assertEquals("二等奖 null", prize("15选5", "01,03,07,09,12", "01,03,07,09,13"));
        assertEquals("-", prize("15选5", "01,03,07,09,12", "01,03,07,10,13"));
        // The checker returns null for a game it doesn't score.
        assertNull(prize("七星彩", "1,2,3,4,5,6,7", "1,2,3,4,5,6,7"));
    }

    @Test
    public void randomPicksKeepTheirGamesCountsAndRanges() {
        // Two hundred rounds make a duplicate or an out-of-range number likely to appear if the
        // generator allowed one.
        for (int i = 0; i < 200; i++) {
            String[] ssq = LotteryHelper.randomSsq().split("\\|");
            List<String> reds = Arrays.asList(ssq[0].split(","));
            // The set has six entries only if no red repeats. Each red must be 01 to 33 and the
            // blue 01 to 16, all zero-padded.
            assertEquals(6, new HashSet<String>(reds).size());
            for (String red : reds) {
                assertTrue(red, red.matches("0[1-9]|[12]\\d|3[0-3]"));
            }
            assertTrue(ssq[1], ssq[1].matches("0[1-9]|1[0-6]"));
            String[] dlt = LotteryHelper.randomDlt().split("\\|");
            // The five front numbers need only be two digits each, while the two back numbers must
            // each be 01 to 12.
            assertTrue(dlt[0], dlt[0].matches("(\\d\\d,){4}\\d\\d") && dlt[1].matches("(0[1-9]|1[0-2]),(0[1-9]|1[0-2])"));
            assertTrue(LotteryHelper.random7xc().matches("(0\\d,){6}0\\d"));
            // These are two separate draws: one is checked for five distinct numbers, the other
            // for the 01 to 15 range.
            assertEquals(5, new HashSet<String>(Arrays.asList(LotteryHelper.random15x5().split(","))).size());
            assertTrue(LotteryHelper.random15x5().matches("((0[1-9]|1[0-5]),){4}(0[1-9]|1[0-5])"));
        }
        // A single pick is compared with a sorted copy, which checks that the numbers come out in
        // string order.
        String[] sorted = LotteryHelper.randomQlc().split(",");
        String[] copy = sorted.clone();
        Arrays.sort(copy);
        assertEquals(Arrays.asList(copy), Arrays.asList(sorted));
    }

    @Test
    public void fetcherReturnsOnlyOkBodiesFollowsRedirectsAndReadsTheCharset() throws Exception {
        // Port 0 asks the system for any free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/gbk", exchange -> {
            // The body is GBK and the header names that charset, while the caller passes utf-8. A
            // correct result therefore shows that the header's charset overrides the default.
            byte[] body = "双色球".getBytes("GBK");
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=GBK");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().set("Location", "/gbk");
            // 302 with -1 sends no body, so the text can only arrive by following Location to
            // /gbk.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            // A 404 with a body still gives null; only 200 responses return text.
            exchange.sendResponseHeaders(404, 2);
            exchange.getResponseBody().write("no".getBytes());
            exchange.close();
        });
        server.start();
        try {
            String base = "http://localhost:" + server.getAddress().getPort();
            HttpFetcher fetcher = HttpFetcher.getInstance(RuntimeEnvironment.getApplication());
            assertEquals("双色球", fetcher.fetchString(base + "/gbk", "utf-8"));
            assertEquals("双色球", fetcher.fetchString(base + "/moved", "utf-8"));
            assertNull(fetcher.fetchString(base + "/missing", "utf-8"));
            // An unreachable port also yields null and no exception.
            assertNull(fetcher.fetchString("http://localhost:1/", "utf-8"));
        } finally {
            // stop(0) releases the port even when an assertion above has failed.
            server.stop(0);
        }
    }

    @Test
    public void cookieStoreKeepsCookiesAcrossInstancesAndDropsExpiredOnes() {
        Context context = RuntimeEnvironment.getApplication();
        PersistentCookieStore store = new PersistentCookieStore(context);
        // The kept cookie expires a minute ahead and is marked secure, so the reloaded copy can be
        // checked for both. The other cookie expires in 50 ms.
        BasicClientCookie kept = new BasicClientCookie("sid", "42");
        kept.setDomain("localhost");
        kept.setPath("/");
        kept.setExpiryDate(new Date(System.currentTimeMillis() + 60000L));
        kept.setSecure(true);
        BasicClientCookie expiring = new BasicClientCookie("old", "1");
        expiring.setDomain("localhost");
        expiring.setPath("/");
        expiring.setExpiryDate(new Date(System.currentTimeMillis() + 50L));
        store.addCookie(kept);
        store.addCookie(expiring);
        assertEquals(2, store.getCookies().size());

        // This busy-waits 100 ms, past the second cookie's 50 ms expiry, yielding the thread on
        // each pass.
        long until = System.currentTimeMillis() + 100L;
        while (System.currentTimeMillis() < until) {
            Thread.yield();
        }
        // A new store on the same context reads the saved cookies back and leaves only the
        // unexpired one, with name, value, domain, path and secure flag intact.
        List<Cookie> loaded = new PersistentCookieStore(context).getCookies();
        assertEquals(1, loaded.size());
        Cookie cookie = loaded.get(0);
        assertEquals("sid=42 localhost /", cookie.getName() + "=" + cookie.getValue() + " " + cookie.getDomain() + " " + cookie.getPath());
        assertTrue(cookie.isSecure());
        assertFalse(cookie.isExpired(new Date()));
    }
}
