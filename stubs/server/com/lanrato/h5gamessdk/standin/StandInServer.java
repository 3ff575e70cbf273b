package com.lanrato.h5gamessdk.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Stand-in for the SDK's own server, which is a game's server and is not rebuilt here. It listens
 * on 127.0.0.1 at the port that game.cfg's URLs name and answers each of those URLs with JSON
 * {code, msg, data} computed from the form fields sent. Only a test's own call marks an order paid.
 */
public class StandInServer {

    private static final DateTimeFormatter BIRTH_DATE =
            DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

    private final HttpServer server;
    private final Map<String, LocalDate> birthDates = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    private final Set<String> paidOrderNos = new HashSet<>();

    /** Starts the server on the URLs that the given game.cfg names. */
    public StandInServer(Properties config) throws Exception {
        URI createOrder = URI.create(config.getProperty("SDK_CREATE_ORDER_URL"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", createOrder.getPort()), 0);
        route(config, "SDK_REAL_NAME_URL", this::realName);
        route(config, "SDK_CREATE_ORDER_URL", this::createOrder);
        route(config, "SDK_PAY_APP_URL", this::payApp);
        route(config, "SDK_PAY_RESULT_URL", this::payResult);
        route(config, "SDK_PAY_H5_RESULT_URL", this::payResult);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The test's own stand-in for the payment notice of the pay channel. */
    public synchronized void markPaid(String orderNo) {
        paidOrderNos.add(orderNo);
    }

    private interface Handler {
        JSONObject answer(Map<String, String> form) throws Exception;
    }

    private void route(Properties config, String name, Handler handler) {
        server.createContext(URI.create(config.getProperty(name)).getPath(), exchange -> {
            try {
                JSONObject answer;
                synchronized (this) {
                    answer = handler.answer(readForm(exchange));
                }
                byte[] body = answer.toString().getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws Exception {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static JSONObject answer(int code, String msg, Object data) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? JSONObject.NULL : data);
    }

    private static boolean missing(Map<String, String> form, String field) {
        String value = form.get(field);
        return value == null || value.trim().isEmpty() || value.equals("null");
    }

    private JSONObject realName(Map<String, String> form) throws Exception {
        if (missing(form, "token")) {
            return answer(-25, "请先登录", null);
        }
        if (missing(form, "real_name")) {
            return answer(-1, "姓名不能为空", null);
        }
        String idNumber = form.getOrDefault("id_number", "");
        LocalDate birthDate;
        try {
            birthDate = LocalDate.parse(idNumber.substring(6, 14), BIRTH_DATE);
        } catch (Exception e) {
            birthDate = null;
        }
        if (idNumber.length() != 18 || birthDate == null || birthDate.isAfter(LocalDate.now())) {
            return answer(-1, "身份证号有误", null);
        }
        birthDates.put(form.get("token"), birthDate);
        return answer(1, "实名认证成功", null);
    }

    private JSONObject createOrder(Map<String, String> form) throws Exception {
        if (missing(form, "token")) {
            return answer(-25, "请先登录", null);
        }
        LocalDate birthDate = birthDates.get(form.get("token"));
        if (birthDate == null) {
            return answer(-24, "请先实名认证", null);
        }
        int age = Period.between(birthDate, LocalDate.now()).getYears();
        if (age < 8) {
            return answer(10001, "根据防沉迷规定，未满8周岁的用户不能充值", null);
        }
        if (age < 16) {
            return answer(10002, "根据防沉迷规定，8至16周岁的用户单次充值不得超过50元", null);
        }
        if (age < 18) {
            return answer(10003, "根据防沉迷规定，16至18周岁的用户单次充值不得超过100元", null);
        }
        if (missing(form, "order_no") || missing(form, "money")) {
            return answer(-1, "订单号或金额为空", null);
        }
        String orderId = "SQ" + (orders.size() + 1);
        Map<String, String> order = new HashMap<>();
        order.put("order_no", form.get("order_no"));
        order.put("money", form.get("money"));
        order.put("subject", form.getOrDefault("subject", ""));
        orders.put(orderId, order);
        return answer(1, "下单成功", new JSONObject().put("order_id", orderId));
    }

    private JSONObject payApp(Map<String, String> form) throws Exception {
        Map<String, String> order = orders.get(form.get("order_id"));
        if (order == null) {
            return answer(-1, "订单不存在", null);
        }
        String orderString = "out_trade_no=" + form.get("order_id") + "&total_amount=" + order.get("money")
                + "&subject=" + order.get("subject");
        return answer(1, "", orderString);
    }

    private JSONObject payResult(Map<String, String> form) throws Exception {
        if (missing(form, "order_no")) {
            return answer(-1, "订单号为空", null);
        }
        if (paidOrderNos.contains(form.get("order_no"))) {
            return answer(1, "支付成功", null);
        }
        return answer(0, "订单未支付", null);
    }
}
