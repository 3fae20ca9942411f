/*
 * Runs a local HttpServer on a free loopback port for each test. /echo answers with a JSON object
 * holding the request's method, X-Token header, query and body, and /missing answers 404. The
 * tests call HttpAgent against it and parse the JSON string each call returns, checking status,
 * return code, headers and body.
 */
package com.pelsavio.directpass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HttpAgent as the tower's scripts call it: a JSON result for each request. */
@RunWith(RobolectricTestRunner.class)
public class HttpAgentTest {

    private HttpServer mServer;
    private String mBase;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into mBase after start.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/echo", exchange -> {
            JSONObject echo = new JSONObject();
            // A handler may only throw IOException, so JSON errors are wrapped in one.
            try {
                echo.put("method", exchange.getRequestMethod());
                echo.put("token", exchange.getRequestHeaders().getFirst("X-Token"));
                echo.put("query", exchange.getRequestURI().getQuery());
                echo.put("body", read(exchange.getRequestBody()));
            } catch (Exception e) {
                throw new IOException(e);
            }
            reply(exchange, 200, echo.toString());
        });
        mServer.createContext("/missing", exchange -> reply(exchange, 404, "{\"error\":\"no such thing\"}"));
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Zero means no waiting for exchanges still in progress.
        mServer.stop(0);
    }

    @Test
    public void getPostAndPutReturnStatusAndBodyAsJson() throws Exception {
        HttpAgent agent = new HttpAgent();

        // Headers go in as a JSON object string. The result carries HTTP_STATUS, RETURN_CODE 0 on
        // success, HTTP_HEADER as a JSON string (HttpServer adds Date) and the body as
        // HTTP_RESPONSE.
        JSONObject get = new JSONObject(agent.HttpGeneric(mBase + "/echo?site=1", "{\"X-Token\":\"t1\"}", null, "GET"));
        assertEquals(200, get.getInt("HTTP_STATUS"));
        assertEquals(0, get.getInt("RETURN_CODE"));
        assertTrue(new JSONObject(get.getString("HTTP_HEADER")).has("Date"));
        JSONObject echoed = new JSONObject(get.getString("HTTP_RESPONSE"));
        assertEquals("GET", echoed.getString("method"));
        assertEquals("t1", echoed.getString("token"));
        assertEquals("site=1", echoed.getString("query"));

        // The method is given in lower case and still arrives as POST.
        JSONObject post = new JSONObject(agent.HttpGeneric(mBase + "/echo", "{\"X-Token\":\"t2\"}", "{\"a\":1}", "post"));
        echoed = new JSONObject(post.getString("HTTP_RESPONSE"));
        assertEquals("POST", echoed.getString("method"));
        assertEquals("{\"a\":1}", echoed.getString("body"));

        // Null headers are accepted, and a PUT body is sent as it is.
        JSONObject put = new JSONObject(agent.HttpGeneric(mBase + "/echo", null, "x=2", "PUT"));
        echoed = new JSONObject(put.getString("HTTP_RESPONSE"));
        assertEquals("PUT", echoed.getString("method"));
        assertEquals("x=2", echoed.getString("body"));
    }

    @Test
    public void refusedRequestsKeepTheirStatusAndUnreachableServersGiveAnError() throws Exception {
        HttpAgent agent = new HttpAgent();

        JSONObject missing = new JSONObject(agent.HttpGet(mBase + "/missing", null));
        assertEquals(404, missing.getInt("HTTP_STATUS"));
        // The 404 keeps its status, but HTTP_RESPONSE is empty even though the server sent an
        // error body.
        assertEquals("", missing.getString("HTTP_RESPONSE"));
        assertEquals(404, new JSONObject(agent.HttpPost(mBase + "/missing", "{}", null)).getInt("HTTP_STATUS"));

        int closedPort;
        // Binding port 0 and closing the socket at once yields a port that nothing listens on, so
        // the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        JSONObject unreachable = new JSONObject(agent.HttpGet("http://127.0.0.1:" + closedPort + "/echo", null));
        // A connection failure comes back as HTTP_STATUS 500 and RETURN_CODE 2, with no
        // HTTP_RESPONSE key.
        assertEquals(500, unreachable.getInt("HTTP_STATUS"));
        assertEquals(2, unreachable.getInt("RETURN_CODE"));
        assertFalse(unreachable.has("HTTP_RESPONSE"));
    }

    @Test
    public void downloadWritesTheBodyToTheFile() throws Exception {
        File file = File.createTempFile("download", ".json");
        file.deleteOnExit();
        HttpAgent agent = new HttpAgent();

        // Returns 0 on success, with the echo JSON written to the file, and -1 for a 404.
        assertEquals(0, agent.HttpDownloadFile(mBase + "/echo", file.getPath()));
        assertEquals("GET", new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getString("method"));
        assertEquals(-1, agent.HttpDownloadFile(mBase + "/missing", file.getPath()));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads until end of stream, so the whole request body is returned even when it arrives in
        // several chunks.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length header is the byte count of the UTF-8 body, and closing the stream completes
        // the exchange.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
