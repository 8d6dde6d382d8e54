/*
 * Stand-in for the mall's API server (the "API gateway" behind HttpService/ApiGateway), which can't
 * be had here: a small HTTP server on the JDK's com.sun.net.httpserver, with in-memory state seeded
 * from seed.json (see MallStore). Tests start it in-process; README.md says how to start it alone.
 */
package com.torsadex.kinggon.online.mall.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 商城服务端（API 网关）替身：路径 /ssy_v1/app/{package}/{business}，GET 取查询串、POST 取表单；
 * 每个应答为 {"actionMsg":{"code":0,"message":"..."},"data":...}，失败时 code 非 0。
 * /images/ 下的任何图片都以同一张占位 PNG 应答。
 */
public final class MallApiServer {

    private static final String API_PATH = "/ssy_v1/app/";

    /** 本类加载器内已启动的服务 */
    private static MallApiServer sRunning;

    private final HttpServer mServer;
    private final byte[] mPlaceholderPng;
    private MallStore mStore;

    private MallApiServer(int port) throws IOException {
        mPlaceholderPng = read(MallApiServer.class.getResourceAsStream("placeholder.png"));
        reset();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** 在给定端口启动服务；已启动时返回已有的服务 */
    public static synchronized MallApiServer start(int port) throws IOException {
        if (sRunning == null) {
            sRunning = new MallApiServer(port);
        }
        return sRunning;
    }

    /** 停止已启动的服务（测试用它模拟服务端不可达）；之后 start 重新启动 */
    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.mServer.stop(0);
            sRunning = null;
        }
    }

    /** 丢弃所有改动，回到种子数据 */
    public synchronized void reset() {
        InputStream seed = MallApiServer.class.getResourceAsStream("seed.json");
        mStore = new MallStore(JsonParser.parseReader(
                new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/images/")) {
                send(exchange, 200, "image/png", mPlaceholderPng);
            } else if (path.startsWith(API_PATH)) {
                Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                params.putAll(parse(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)));
                JsonObject answer = answer(path.substring(API_PATH.length()), params);
                send(exchange, 200, "application/json; charset=utf-8",
                        answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    /** 调用业务并包装为应答：code 0 成功；被拒为 1，其他异常为 500 */
    private synchronized JsonObject answer(String api, Map<String, String> params) {
        JsonObject message = new JsonObject();
        JsonObject answer = new JsonObject();
        try {
            JsonElement data = mStore.call(api, params);
            message.addProperty("code", 0);
            message.addProperty("message", "操作成功");
            if (data != null) {
                // 无数据时省略 data（ApiResult.data 为 null），而非写出 JSON null
                answer.add("data", data);
            }
        } catch (MallStore.Refused e) {
            message.addProperty("code", 1);
            message.addProperty("message", e.getMessage());
        } catch (RuntimeException e) {
            message.addProperty("code", 500);
            message.addProperty("message", "服务端错误：" + e);
        }
        answer.add("actionMsg", message);
        return answer;
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** 单独启动：参数为端口，缺省 18090（清单中 API_GATEWAY_ADDRESS 的端口） */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        start(port);
        System.out.println("mall API stand-in on http://127.0.0.1:" + port + "/");
    }
}
