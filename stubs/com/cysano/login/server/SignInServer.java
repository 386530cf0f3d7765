package com.cysano.login.server;

import com.cysano.http.ApiSignUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's sign-in server, run on this machine at ApiSignUtils.BASE_URL (setting
 * "cysano.api.base_url"). getCode makes a random 6-digit code for the "mobile" (no SMS is sent:
 * codeSentTo tells it); signCode accepts only that code, once.
 */
public class SignInServer {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    private SignInServer() throws IOException {
        URI uri = URI.create(ApiSignUtils.BASE_URL);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    public static SignInServer start() throws IOException {
        SignInServer signInServer = new SignInServer();
        signInServer.server.start();
        return signInServer;
    }

    public void stop() {
        server.stop(0);
    }

    /** The code that the last getCode for this number would have sent by SMS. */
    public String codeSentTo(String mobile) {
        return codes.get(mobile);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> body = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), UTF_8),
                new TypeToken<Map<String, String>>() { }.getType());
        String mobile = body == null ? null : body.get("mobile");
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> result = new HashMap<>();
        if (mobile != null && path.endsWith("/getCode")) {
            codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
            result.put("msg", "验证码已发送");
        } else if (mobile != null && path.endsWith("/signCode")) {
            String code = codes.get(mobile);
            boolean succ = code != null && code.equals(body.get("securityCode"));
            if (succ) {
                codes.remove(mobile);
            }
            result.put("succ", succ);
            result.put("msg", succ ? "验证成功" : "验证码错误");
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = new Gson().toJson(result).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
