/*
 * Checks HttpUtil's GET, form POST and body POST against a local JDK HttpServer, and that
 * cancelAll ends a call still waiting on the server. The /echo handler replies with the method,
 * X-Test header, Content-Type and body joined by "|", so one string shows what arrived. The /slow
 * handler holds the request until the latch opens or five seconds pass. Each call reports through
 * a Result callback whose future the test thread waits on.
 */
package cn.norrovia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HttpUtilTest {
    private HttpServer server;
    private String base;
    /**
     * Opened in stopServer, so a /slow handler still waiting can return before the server stops.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS pick a free port, which is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets the blocked /slow handler sit without holding up other exchanges.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A missing header gives null from getFirst, and concatenation prints it as "null", as
            // the expected strings show.
            String reply = exchange.getRequestMethod() + "|" + exchange.getRequestHeaders().getFirst("X-Test")
                    + "|" + exchange.getRequestHeaders().getFirst("Content-Type") + "|" + body;
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.createContext("/slow", exchange -> {
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // A length of -1 sends the 204 with no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        release.countDown();
        server.stop(0);
    }

    /**
     * Turns the async callback into one value: a failure becomes "failure:" plus its message, so a
     * single future carries both outcomes.
     */
    private static class Result implements Callback {
        final CompletableFuture<String> future = new CompletableFuture<>();

        @Override
        public void onFailure(Call call, IOException e) {
            future.complete("failure:" + e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            future.complete(response.body().string());
        }

        String get() throws Exception {
            // The ten-second limit makes a hung call throw TimeoutException instead of blocking
            // the test forever.
            return future.get(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void getFormPostAndBodyPostReachTheServer() throws Exception {
        Map<String, String> head = Collections.singletonMap("X-Test", "h1");
        Result get = new Result();
        HttpUtil.get(base + "/echo", head, get);
        assertEquals("GET|h1|null|", get.get());

        Result form = new Result();
        HttpUtil.post(base + "/echo", head, Collections.singletonMap("a", "b c"), form);
        // The space in "b c" arrives encoded as %20, not +.
        assertEquals("POST|h1|application/x-www-form-urlencoded|a=b%20c", form.get());

        Result body = new Result();
        HttpUtil.postBody(base + "/echo", null, HttpUtil.createTextBody(HttpUtil.JSON_TYPE, "{\"k\":1}"), body);
        assertEquals("POST|null|application/json;charset=utf-8|{\"k\":1}", body.get());

        Result bytes = new Result();
        HttpUtil.postBody(base + "/echo", null, HttpUtil.createOctetStreamBody(new byte[]{65, 66}), bytes);
        // Bytes 65 and 66 read back as "AB"; the octet-stream type also carries the charset
        // suffix.
        assertEquals("POST|null|application/octet-stream;charset=utf-8|AB", bytes.get());
    }

    @Test
    public void cancelAllCancelsRunningCalls() throws Exception {
        Result slow = new Result();
        HttpUtil.get(base + "/slow", slow);
        // Gives the call time to reach /slow and block there before it is cancelled.
        Thread.sleep(300);
        HttpUtil.cancelAll();
        // A cancelled call ends in onFailure, so the result starts with "failure:".
        assertTrue(slow.get().startsWith("failure:"));
    }
}
