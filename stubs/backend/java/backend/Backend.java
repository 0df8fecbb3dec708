package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server that answers every
 * path under /r/ that the app calls, from in-memory state loaded from backend-data.json. The app
 * reaches it through the JVM settings http.proxyHost=127.0.0.1 and http.proxyPort=its port.
 * Run alone: java backend.Backend PORT
 */
public class Backend {
    private final HttpServer server;
    public final JSONObject state;
    private final Map<String, JSONObject> sessions = new HashMap<>();

    public Backend(int port) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/backend-data.json")) {
            state = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (JSONObject user : list("users")) {
            for (Object holding : user.getJSONArray("holdings")) {
                ((JSONObject) holding).put("date", new SimpleDateFormat("yyyyMMdd").format(daysAgo(((JSONObject) holding).getIntValue("daysAgo"), "00:00")));
            }
            for (Object trade : user.getJSONArray("trades")) {
                JSONObject t = (JSONObject) trade;
                t.put("createTime", daysAgo(t.getIntValue("daysAgo"), t.getString("time")).getTime());
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(Integer.parseInt(args[0]));
        System.out.println("backend stand-in on 127.0.0.1:" + backend.port());
    }

    private void handle(HttpExchange http) throws IOException {
        URI uri = http.getRequestURI();
        String path = uri.getPath().substring(uri.getPath().indexOf("/r/") + 3);
        Map<String, String> q = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        JSONObject user = sessions.get(cookie(http));
        String body = new String(http.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object answer;
        try {
            answer = answer(http, path, q, user, body);
        } catch (RuntimeException e) {
            answer = fail(e.getMessage());
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        http.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png" : "application/json;charset=utf-8");
        http.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Object answer(HttpExchange http, String path, Map<String, String> q, JSONObject user, String body) {
        switch (path) {
            case "user/login":
                for (JSONObject u : list("users")) {
                    if (u.getString("tel").equals(q.get("tel")) && u.getString("password").equals(q.get("password"))) {
                        String id = UUID.randomUUID().toString().replace("-", "");
                        sessions.put(id, u);
                        http.getResponseHeaders().add("Set-Cookie", "jsessionid=" + id + "; Path=/");
                        return value(u.getString("name"));
                    }
                }
                return fail("用户名或密码错误");
            case "stock/getStockMarketIndex":
                return value(state.get("index"));
            case "stock/query":
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject s : list("stocks")) {
                    if (s.getString("code").contains(q.get("para")) || s.getString("name").contains(q.get("para"))) {
                        found.add(brief(s).fluentPut("isCollect", user != null && user.getJSONArray("collects").contains(s.getString("code"))));
                    }
                }
                return values(found);
            case "stock/price":
                return value(price(stock(q.get("code"))));
            case "stock/batch/price":
                List<JSONObject> prices = new ArrayList<>();
                for (String code : q.get("codes").split(",")) {
                    prices.add(price(stock(code)));
                }
                return values(prices);
            case "stock/isOpen":
                return value(state.getBooleanValue("marketOpen"));
            case "stock/isRisk":
                return value(!"正常".equals(stock(q.get("code")).getString("state")));
            case "stock/exchangeState":
                JSONObject s = stock(q.get("code"));
                boolean suspended = "停牌".equals(s.getString("state"));
                return value(new JSONObject().fluentPut("exchangeState", suspended ? "0" : "1").fluentPut("desc", suspended ? "该股票已停牌，无法交易" : "")
                        .fluentPut("isopen", state.getBooleanValue("marketOpen") ? "1" : "0").fluentPut("state", s.getString("state")));
            case "system/query":
                String para = state.getJSONObject("system").getString(q.get("name"));
                return para == null ? fail("没有该参数") : value(new JSONObject().fluentPut("value", para));
            case "stock/recommend":
                List<JSONObject> buys = new ArrayList<>();
                for (JSONObject u : list("users")) {
                    for (Object t : u.getJSONArray("trades")) {
                        if (((JSONObject) t).getIntValue("type") == 1) {
                            buys.add(log((JSONObject) t).fluentPut("user", new JSONObject().fluentPut("name", u.get("name")).fluentPut("win", u.get("win"))
                                    .fluentPut("lose", u.get("lose")).fluentPut("exchangeCount", u.get("exchangeCount"))));
                        }
                    }
                }
                buys.sort((a, b) -> Long.compare(b.getLongValue("createTime"), a.getLongValue("createTime")));
                return values(buys.subList(0, Math.min(20, buys.size())));
            case "index/banners":
                List<JSONObject> banners = new ArrayList<>();
                for (int i = 0; i < list("banners").size(); i++) {
                    banners.add(new JSONObject().fluentPut("imgUrl", "http://" + http.getRequestHeaders().getFirst("Host") + "/r/index/banner/image?id=" + i)
                            .fluentPut("redirectUrl", list("banners").get(i).getString("redirectUrl")));
                }
                return values(banners);
            case "index/banner/image":
                return image(Color.decode(list("banners").get(Integer.parseInt(q.get("id"))).getString("color")));
            default:
                if (user == null) {
                    return fail("请先登录");
                }
                return answerUser(path, q, user, body);
        }
    }

    private Object answerUser(String path, Map<String, String> q, JSONObject user, String body) {
        JSONArray collects = user.getJSONArray("collects");
        switch (path) {
            case "user/loginUser":
                return value(new JSONObject().fluentPut("name", user.get("name")).fluentPut("balance", user.get("balance")).fluentPut("freezeAmount", user.get("freezeAmount"))
                        .fluentPut("win", user.get("win")).fluentPut("lose", user.get("lose")).fluentPut("exchangeCount", user.get("exchangeCount")));
            case "user/coupon/available":
                return value(user.get("coupon"));
            case "user/charge":
                int cents = Integer.parseInt(q.get("amount"));
                if (cents <= 0) {
                    return fail("金额错误");
                }
                return value(new JSONObject().fluentPut("id", "ch_" + UUID.randomUUID().toString().replace("-", "")).fluentPut("amount", cents)
                        .fluentPut("currency", "cny").fluentPut("subject", "充值").fluentPut("user", user.get("tel")).toJSONString());
            case "stock/collect/list":
                List<JSONObject> rows = new ArrayList<>();
                for (Object code : collects) {
                    JSONObject s = stock((String) code);
                    rows.add(brief(s).fluentPut("price", s.get("nowPrice")).fluentPut("floatRatio", diffRate(s)).fluentPut("state", s.get("state")));
                }
                return values(rows);
            case "stock/collect":
                stock(q.get("code"));
                if (!collects.contains(q.get("code"))) {
                    collects.add(q.get("code"));
                }
                return ok();
            case "stock/delete":
                return collects.remove(q.get("code")) ? ok() : fail("没有关注该股票");
            case "stock/collects":
                for (String code : q.get("codes").split(",")) {
                    stock(code);
                    if (!collects.contains(code)) {
                        collects.add(code);
                    }
                }
                return ok();
            case "stock/exchange":
                List<JSONObject> holdings = new ArrayList<>();
                for (Object h : user.getJSONArray("holdings")) {
                    JSONObject holding = (JSONObject) h;
                    holdings.add(brief(stock(holding.getString("code"))).fluentPut("quantity", holding.get("quantity")).fluentPut("price", holding.get("price"))
                            .fluentPut("freezeAmount", holding.get("freezeAmount")).fluentPut("floatRatio", diffRate(stock(holding.getString("code"))))
                            .fluentPut("date", holding.get("date")));
                }
                return values(holdings);
            case "stock/exchange/yestoday":
                List<JSONObject> logs = new ArrayList<>();
                for (Object t : user.getJSONArray("trades")) {
                    JSONObject trade = (JSONObject) t;
                    if (trade.getString("code").equals(q.get("code")) && trade.getIntValue("daysAgo") >= 1) {
                        logs.add(log(trade));
                    }
                }
                return values(logs);
            case "stock/exchange/buy":
                return buy(user, JSON.parseObject(body));
            case "stock/exchange/sale":
                return sale(user, JSON.parseObject(body));
            case "stock/exchange/hold":
                return hold(user, JSON.parseObject(body));
            default:
                return fail("没有该接口: " + path);
        }
    }

    private Object buy(JSONObject user, JSONObject order) {
        JSONObject s = tradable(order);
        int quantity = order.getIntValue("quantity");
        double price = s.getDoubleValue("nowPrice");
        double msgCost = state.getJSONObject("system").getDoubleValue("msgCost");
        if (quantity * (price + 0.02) > state.getJSONObject("system").getIntValue("exchangeLimit")) {
            return fail("超过单笔交易限额");
        }
        int margin = roundUpToHundred((int) (quantity * (price + 0.02)) * (0.1 + msgCost));
        JSONObject coupon = user.getJSONObject("coupon");
        int couponAmount = 0;
        if (order.get("couponId") != null) {
            if (coupon == null || coupon.getLongValue("id") != order.getLongValue("couponId")) {
                return fail("代金券不可用");
            }
            couponAmount = Math.min(coupon.getIntValue("amount"), margin);
        }
        BigDecimal balance = user.getBigDecimal("balance");
        if (balance.compareTo(new BigDecimal(margin - couponAmount)) < 0) {
            return fail("余额不足");
        }
        if (couponAmount > 0) {
            user.put("coupon", null);
        }
        user.put("balance", balance.subtract(new BigDecimal(margin - couponAmount)));
        user.put("freezeAmount", user.getDoubleValue("freezeAmount") + margin);
        user.put("exchangeCount", user.getIntValue("exchangeCount") + 1);
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        user.getJSONArray("holdings").add(new JSONObject().fluentPut("code", s.get("code")).fluentPut("quantity", quantity).fluentPut("price", price)
                .fluentPut("freezeAmount", margin).fluentPut("date", today));
        JSONObject trade = trade(user, s, 1, quantity, price);
        return value(log(trade).fluentPut("amount", money(quantity * price)).fluentPut("freezeAmount", margin)
                .fluentPut("couponId", couponAmount > 0 ? coupon.get("id") : null));
    }

    private Object sale(JSONObject user, JSONObject order) {
        JSONObject s = tradable(order);
        int quantity = order.getIntValue("quantity");
        JSONObject holding = heldBefore(user, s, quantity);
        double cost = holding.getDoubleValue("price");
        double price = s.getDoubleValue("nowPrice");
        JSONObject system = state.getJSONObject("system");
        // 净收益=卖出股票价值-买入股票成本-资讯费-佣金(最低5元)-印花税-盈利分成
        double income = quantity * (price - cost) - quantity * cost * system.getDoubleValue("msgCost")
                - Math.max(quantity * cost * 0.0003, 5.0) - Math.max(quantity * price * 0.0003, 5.0) - quantity * price * 0.001;
        if (income > 0) {
            income = income - income * system.getDoubleValue("commission");
        }
        double unfreeze = holding.getDoubleValue("freezeAmount") * quantity / holding.getIntValue("quantity");
        holding.put("freezeAmount", holding.getDoubleValue("freezeAmount") - unfreeze);
        holding.put("quantity", holding.getIntValue("quantity") - quantity);
        if (holding.getIntValue("quantity") == 0) {
            user.getJSONArray("holdings").remove(holding);
        }
        user.put("balance", user.getBigDecimal("balance").add(money(unfreeze + income)));
        user.put("freezeAmount", user.getDoubleValue("freezeAmount") - unfreeze);
        user.put(income > 0 ? "win" : "lose", user.getIntValue(income > 0 ? "win" : "lose") + 1);
        JSONObject trade = trade(user, s, 2, quantity, price);
        return value(log(trade).fluentPut("amount", money(quantity * price)).fluentPut("profit", money(income))
                .fluentPut("unfreezeAmount", money(unfreeze)));
    }

    private Object hold(JSONObject user, JSONObject order) {
        JSONObject s = tradable(order);
        int quantity = order.getIntValue("quantity");
        JSONObject holding = heldBefore(user, s, quantity);
        double msgCost = state.getJSONObject("system").getDoubleValue("msgCost");
        int margin = roundUpToHundred(quantity * s.getDoubleValue("nowPrice") * (0.1 + msgCost));
        double kept = holding.getDoubleValue("freezeAmount") * quantity / holding.getIntValue("quantity");
        double change = margin - kept;
        // 延仓再收一天的资讯费
        BigDecimal toPay = money(change + quantity * holding.getDoubleValue("price") * msgCost);
        if (toPay.compareTo(user.getBigDecimal("balance")) > 0) {
            return fail("余额不足");
        }
        user.put("balance", user.getBigDecimal("balance").subtract(toPay));
        user.put("freezeAmount", user.getDoubleValue("freezeAmount") + change);
        holding.put("freezeAmount", holding.getDoubleValue("freezeAmount") + change);
        JSONObject trade = trade(user, s, 3, quantity, s.get("nowPrice"));
        // 正数为追加冻结，负数为解冻
        return value(log(trade).fluentPut("freezeAmount", toPay));
    }

    /** The stock of an order, when the market is open and the quantity is whole hundreds. */
    private JSONObject tradable(JSONObject order) {
        JSONObject s = stock(order.getString("code"));
        if (!state.getBooleanValue("marketOpen")) {
            throw new IllegalStateException("休市中");
        }
        if (!"正常".equals(s.getString("state"))) {
            throw new IllegalStateException("该股票" + s.getString("state") + "，无法交易");
        }
        int quantity = order.getIntValue("quantity");
        if (quantity < 100 || quantity % 100 != 0) {
            throw new IllegalArgumentException("股数只能为100的整数倍");
        }
        return s;
    }

    /** The holding of the stock bought before today, when it holds the quantity. */
    private JSONObject heldBefore(JSONObject user, JSONObject s, int quantity) {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        for (Object h : user.getJSONArray("holdings")) {
            JSONObject holding = (JSONObject) h;
            if (holding.getString("code").equals(s.getString("code")) && !today.equals(holding.getString("date"))) {
                if (quantity > holding.getIntValue("quantity")) {
                    throw new IllegalArgumentException("不能超过持仓数");
                }
                return holding;
            }
        }
        throw new IllegalStateException("没有持仓该股票");
    }

    /** Records a trade of the user's, dated now. */
    private static JSONObject trade(JSONObject user, JSONObject s, int type, int quantity, Object price) {
        JSONObject trade = new JSONObject().fluentPut("code", s.get("code")).fluentPut("type", type).fluentPut("quantity", quantity).fluentPut("price", price)
                .fluentPut("daysAgo", 0).fluentPut("createTime", System.currentTimeMillis());
        user.getJSONArray("trades").add(trade);
        return trade;
    }

    private JSONObject log(JSONObject trade) {
        JSONObject s = stock(trade.getString("code"));
        return brief(s).fluentPut("type", trade.get("type")).fluentPut("quantity", trade.get("quantity"))
                .fluentPut("price", trade.get("price")).fluentPut("createTime", trade.get("createTime"));
    }

    private static int roundUpToHundred(double amount) {
        return amount < 100 ? 100 : (int) Math.ceil(amount / 100) * 100;
    }

    private static BigDecimal money(double amount) {
        return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    private JSONObject stock(String code) {
        for (JSONObject s : list("stocks")) {
            if (s.getString("code").equals(code)) {
                return s;
            }
        }
        throw new IllegalArgumentException("股票代码不存在: " + code);
    }

    private static JSONObject brief(JSONObject s) {
        return new JSONObject().fluentPut("code", s.get("code")).fluentPut("name", s.get("name"));
    }

    private static JSONObject price(JSONObject s) {
        return new JSONObject().fluentPut("nowPrice", s.get("nowPrice")).fluentPut("closePrice", s.get("closePrice")).fluentPut("diffRate", diffRate(s));
    }

    private static double diffRate(JSONObject s) {
        return money((s.getDoubleValue("nowPrice") / s.getDoubleValue("closePrice") - 1) * 100).doubleValue();
    }

    private List<JSONObject> list(String name) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : state.getJSONArray(name)) {
            list.add((JSONObject) o);
        }
        return list;
    }

    private static Date daysAgo(int days, String time) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
        c.set(Calendar.MINUTE, Integer.parseInt(time.substring(3)));
        return c.getTime();
    }

    private static String cookie(HttpExchange http) {
        String cookie = http.getRequestHeaders().getFirst("Cookie");
        return cookie == null ? null : cookie.substring(cookie.indexOf('=') + 1);
    }

    private static byte[] image(Color color) {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static JSONObject ok() {
        return new JSONObject().fluentPut("success", true);
    }

    private static JSONObject value(Object value) {
        return ok().fluentPut("value", value);
    }

    private static JSONObject values(List<JSONObject> list) {
        return ok().fluentPut("list", list);
    }

    private static JSONObject fail(String message) {
        return new JSONObject().fluentPut("success", false).fluentPut("message", message);
    }
}
