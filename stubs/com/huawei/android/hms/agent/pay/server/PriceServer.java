package com.huawei.android.hms.agent.pay.server;

import com.google.gson.JsonObject;
import com.huawei.android.hms.agent.alipay.constant.Constant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the price configuration server the VIP pages ask (string resource vip_price_url):
 * serves this platform's prices over HTTP on this machine as {Constant.PLATFORM_: {month, season, year}}.
 */
public class PriceServer {
    private final ServerSocket serverSocket;
    private final String body;

    public PriceServer(int port, double month, double season, double year) throws IOException {
        JsonObject prices = new JsonObject();
        prices.addProperty("month", month);
        prices.addProperty("season", season);
        prices.addProperty("year", year);
        JsonObject config = new JsonObject();
        config.add(Constant.PLATFORM_, prices);
        body = config.toString();
        serverSocket = new ServerSocket(port, 8, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "PriceServer");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                String line;
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    // the request line and headers: every request gets the prices
                }
                byte[] bytes = body.getBytes("UTF-8");
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                        + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                // closed, or the client went away
            }
        }
    }

    public void close() throws IOException {
        serverSocket.close();
    }
}
