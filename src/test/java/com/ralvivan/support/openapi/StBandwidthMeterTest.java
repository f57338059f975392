package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The bandwidth meter measures a URL served by an HTTP server on 127.0.0.1. */
public class StBandwidthMeterTest {

    private HttpServer server;
    private final BlockingQueue<Object[]> reports = new LinkedBlockingQueue<>();
    private final IHandlerLikeNotify notify = (what, arg1, arg2, obj) -> reports.add(new Object[] {what, arg1, arg2, obj});

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        // 70 bytes every 50 ms: 1400 B/s, for at most 5 s
        server.createContext("/slow", ex -> {
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = 0; i < 100; i++) {
                    out.write(new byte[70]);
                    out.flush();
                    Thread.sleep(50);
                }
            } catch (Exception closed) {
                // the client stopped reading
            }
        });
        server.createContext("/small", ex -> {
            byte[] body = new byte[10000];
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/missing", ex -> {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Waits for the next end (3) or error (4) report. */
    private Object[] awaitEnd() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        Object[] r;
        do {
            r = reports.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (r == null) throw new AssertionError("no end report");
        } while ((int) r[1] != BandwidthMeterKit.ARG1_END && (int) r[1] != BandwidthMeterKit.ARG1_ERROR);
        return r;
    }

    @Test
    public void measuresUntilTimeUpWithTheAverageSpeed() throws Exception {
        StBandwidthMeter.CONFIG(1, 1024);
        StBandwidthMeter.SET_TIMEOUT(2);
        StBandwidthMeter.START(notify, url("/slow"));

        Object[] end = awaitEnd();
        assertEquals(BandwidthMeterKit.WHAT, end[0]);
        assertEquals(BandwidthMeterKit.ARG1_END, end[1]);
        assertEquals(BandwidthMeterKit.ARG2_END_WITH_TIME_UP, end[2]);
        float average = ((BandwidthMeterKit) end[3]).getAverage();
        // 1400 B/s; whole-second integer division would give 1000
        assertTrue("average " + average, average > 1150 && average < 1700);
    }

    @Test
    public void badResponseCodeIsAnErrorAndTheNextStartMeasuresAgain() throws Exception {
        StBandwidthMeter.CONFIG(2, 1024);
        StBandwidthMeter.SET_TIMEOUT(10);
        StBandwidthMeter.START(notify, url("/missing"));
        Object[] error = awaitEnd();
        assertEquals(BandwidthMeterKit.ARG1_ERROR, error[1]);
        assertEquals(BandwidthMeterKit.ARG2_ERROR_BAD_RESPONSE_CODE, error[2]);
        assertEquals("404", error[3]);

        reports.clear();
        StBandwidthMeter.START(notify, url("/small"));
        Object[] end = awaitEnd();
        // both workers read the whole file: the run ends as "file too small", not by the timeout
        assertEquals(BandwidthMeterKit.ARG1_END, end[1]);
        assertEquals(BandwidthMeterKit.ARG2_END_BY_FILE_TOO_SMALL, end[2]);
    }
}
