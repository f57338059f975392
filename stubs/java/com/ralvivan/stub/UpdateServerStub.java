// Stand-in for the maker's update server (SenterMarket meid.action) and its APK download.
// JDK HttpServer on 127.0.0.1: reads the form field "json" the app posts, answers from its own state
// (the version it offers, and the MEIDs it knows) and serves the offered APK's bytes.
// Point the app at it with the system property speedtest.update.url or UpdateUrlType.setUrl(url()).
package com.ralvivan.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class UpdateServerStub {

    /** the version offered; null answers "error" (MEID not registered) */
    public volatile String offeredVersion = "1.3.1";
    public volatile String updateInfo = "fixes;speed";
    public volatile byte[] apk = new byte[2048];
    /** when set, only this MEID is known */
    public volatile String knownMeid = null;

    private final List<String> requests = new ArrayList<String>();
    private HttpServer server;

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/SenterMarket/meid.action", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                answer(ex);
            }
        });
        server.createContext("/apk/Bigspeedtest.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] body = apk;
                ex.sendResponseHeaders(200, body.length);
                OutputStream o = ex.getResponseBody();
                o.write(body);
                o.close();
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String url() {
        return base() + "/SenterMarket/meid.action";
    }

    /** The decoded "json" field of every request, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        String form = read(ex.getRequestBody());
        String json = "";
        for (String kv : form.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0 && kv.substring(0, eq).equals("json")) {
                json = URLDecoder.decode(kv.substring(eq + 1), "UTF-8");
            }
        }
        synchronized (requests) {
            requests.add(json);
        }
        String body;
        try {
            JSONObject req = new JSONObject(json);
            String meid = req.optString("meid", "");
            if (offeredVersion == null || (knownMeid != null && !knownMeid.equals(meid))) {
                body = "error";
            } else {
                JSONObject data = new JSONObject();
                data.put("versionName", offeredVersion);
                data.put("updateInfo", updateInfo);
                data.put("fileSize", String.valueOf(apk.length));
                data.put("downloadUrl", base() + "/apk/Bigspeedtest.apk");
                JSONObject o = new JSONObject();
                o.put("result", "success");
                o.put("data", data);
                body = o.toString();
            }
        } catch (JSONException e) {
            body = "error";
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, b.length);
        OutputStream o = ex.getResponseBody();
        o.write(b);
        o.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            bo.write(buf, 0, n);
        }
        return new String(bo.toByteArray(), StandardCharsets.UTF_8);
    }
}
