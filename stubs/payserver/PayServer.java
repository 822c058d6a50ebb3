package payserver;

import com.lanrato.h5gamessdk.alipay.OrderInfoUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the platform's pay server (the URLs of game.cfg), for the example: a small HTTP
 * server on this machine that keeps the orders it creates in memory. create_order gives a new
 * order id; pay_app answers the Alipay order string of a known order; pay_result answers unpaid
 * (no payment reaches it); real_name accepts any filled name and ID number.
 */
public class PayServer {
    private final HttpServer server;
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final AtomicInteger nextOrder = new AtomicInteger(1);

    public PayServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                try {
                    body = answer(exchange.getRequestURI().getPath(), readForm(exchange.getRequestBody()))
                            .toString().getBytes("UTF-8");
                } catch (Exception e) {
                    exchange.sendResponseHeaders(500, -1);
                    exchange.close();
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject answer(String path, Map<String, String> form) throws Exception {
        JSONObject json = new JSONObject();
        if (path.endsWith("/create_order")) {
            String orderId = "P" + nextOrder.getAndIncrement();
            orders.put(orderId, form);
            json.put("code", 1).put("msg", "下单成功").put("data", new JSONObject().put("order_id", orderId));
        } else if (path.endsWith("/pay_app")) {
            Map<String, String> order = orders.get(form.get("order_id"));
            if (order == null) {
                json.put("code", 0).put("msg", "订单不存在");
            } else {
                json.put("code", 1).put("data", alipayOrderString(form.get("order_id"), order));
            }
        } else if (path.endsWith("/pay_result")) {
            json.put("code", 0).put("msg", "订单未支付");
        } else if (path.endsWith("/real_name")) {
            boolean filled = !isBlank(form.get("real_name")) && !isBlank(form.get("id_card"));
            json.put("code", filled ? 1 : 0).put("msg", filled ? "认证成功" : "请填写真实姓名和身份证号");
        } else {
            throw new IOException("unknown path " + path);
        }
        return json;
    }

    private static String alipayOrderString(String orderId, Map<String, String> order) throws Exception {
        Map<String, String> params = new TreeMap<>(OrderInfoUtil.buildOrderParamMap("stand-in", true));
        params.put("method", "alipay.trade.app.pay");
        params.put("biz_content", new JSONObject().put("out_trade_no", orderId)
                .put("total_amount", order.get("money")).put("subject", order.get("subject")).toString());
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
