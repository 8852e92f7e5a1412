/*
 * Runs a local HttpServer on a free port and sends HTTP_GET, HTTP_POST and HTTP_ADD_CERT to the
 * Lua bridge, through LuaVm.async or LuaCall.async_call with a callback id. Each test then waits
 * for the answer for that id with LuaVm.answer. The server records what it last received in got;
 * it echoes the body, returns 404 for /missing and 20000 bytes for /big. The failure tests stop
 * the server first, so every request fails.
 */
package com.torbenix.fenvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Selberix.lxqw.AppHost;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LuaHttpTest {
    /**
     * A PEM test CA; HTTP_ADD_CERT must accept it, and reject bytes that are not a certificate.
     */
    private static final String CA = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBhjCCASugAwIBAgIUNhl31bfVMxd7SFCuY/WHT35jhaAwCgYIKoZIzj0EAwIw\n"
            + "FzEVMBMGA1UEAwwMbHhxdyB0ZXN0IGNhMCAXDTI2MTIxNjA2NDE0M1oYDzIxMjYx\n"
            + "MTIyMDY0MTQzWjAXMRUwEwYDVQQDDAxseHF3IHRlc3QgY2EwWTATBgcqhkjOPQIB\n"
            + "BggqhkjOPQMBBwNCAAS3d9oIeAxo2AUu8pRCGmu+XRhqP/AS23f61+1Qj/+COpTF\n"
            + "IA2KRxY8jqp90I9X1FUk595c866spExn777MSeNeo1MwUTAdBgNVHQ4EFgQUg/wm\n"
            + "74a7/HUtJonAi9e38ivqjfUwHwYDVR0jBBgwFoAUg/wm74a7/HUtJonAi9e38ivq\n"
            + "jfUwDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNJADBGAiEA0zyXUe0D+7NC\n"
            + "Vdq4QijtEGqegeRyYCI560dV8X3MncMCIQD1X2duF1/crvsu52rz726mM7NmLavz\n"
            + "SAY8vmL0iR6eeg==\n"
            + "-----END CERTIFICATE-----\n";

    private HttpServer server;
    private String base;
    /** What the server got last: method, Content-Type, X-Game header, User-Agent, body. */
    private volatile String[] got;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", (HttpExchange ex) -> {
            byte[] body = readAll(ex.getRequestBody());
            got = new String[] {ex.getRequestMethod(), ex.getRequestHeaders().getFirst("Content-Type"),
                    ex.getRequestHeaders().getFirst("X-Game"), ex.getRequestHeaders().getFirst("User-Agent"),
                    new String(body, StandardCharsets.UTF_8)};
            // The echo gives a known length: GET sends an empty body, so "echo:" is 5 bytes, and
            // the POST body {"u":1} makes 12.
            byte[] out = ex.getRequestURI().getPath().equals("/big") ? new byte[20000] : ("echo:" + got[4]).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("X-Server", "loop");
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Reads one byte at a time until the end of the stream.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            bos.write(b);
        }
        return bos.toByteArray();
    }

    @Test
    public void getPostAndDownloadReachTheServerAndAnswer() throws Exception {
        AppHost app = AppHost.startAgreed();
        LuaVm.async("HTTP_GET", 41, "{\"url\":\"" + base + "/hi\",\"params\":{\"headers\":{\"X-Game\":\"lxqw\"}}}");
        // answer waits for the reply to callback 41 and returns it as JSON.
        JSONObject get = LuaVm.answer(41);
        assertEquals(200, get.getInt("status"));
        // The test reads the server's header under the key "X-server".
        assertEquals("loop", get.getJSONObject("headers").getString("X-server"));
        assertTrue(LuaVm.last("ASYNC_CALL", 41).endsWith("(chunk 5 bytes)"));
        // X-Game comes from params.headers; a GET sends no Content-Type and an empty body.
        assertEquals(Arrays.asList("GET", null, "lxqw", "FenveVio-http-client", ""), Arrays.asList(got));

        // Here Content-Type sits directly in params, and the body is passed as the bytes argument.
        LuaCall.async_call("HTTP_POST", 42, "{\"url\":\"" + base + "/login\",\"params\":{\"Content-Type\":\"application/json\"}}",
                "{\"u\":1}".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, LuaVm.answer(42).getInt("status"));
        assertTrue(LuaVm.last("ASYNC_CALL", 42).endsWith("(chunk 12 bytes)"));
        assertEquals(Arrays.asList("POST", "application/json", null, "FenveVio-http-client", "{\"u\":1}"), Arrays.asList(got));

        LuaVm.async("HTTP_GET", 43, "{\"url\":\"" + base + "/missing\",\"params\":{}}");
        assertEquals(404, LuaVm.answer(43).getInt("status"));

        File file = new File(app.activity().getCacheDir(), "dl/big.bin");
        // With params.file the response is written to that file instead of being answered in
        // chunks.
        LuaVm.async("HTTP_GET", 44, "{\"url\":\"" + base + "/big\",\"params\":{\"file\":\"" + file + "\"}}");
        assertEquals(200, LuaVm.answer(44).getInt("status"));
        assertEquals(20000, file.length());
        List<String> progress = AppHost.printed("[to Lua] HTTP_EVENT 44 ");
        assertTrue(progress.size() > 2);
        assertTrue(progress.get(progress.size() - 2).contains("\"received\":20000,\"total\":20000"));
        // Progress events end with 20000 of 20000 received, then a last event with received -1.
        assertTrue(progress.get(progress.size() - 1).contains("\"received\":-1"));
    }

    @Test
    public void failuresAnswerTheError() throws Exception {
        AppHost app = AppHost.startAgreed();
        // Stopped before any call, so the requests below fail.
        server.stop(0);
        LuaVm.async("HTTP_GET", 51, "{\"url\":\"" + base + "/hi\",\"params\":{}}");
        assertEquals(-1005, LuaVm.answer(51).getInt("status"));
        File file = new File(app.activity().getCacheDir(), "dl/gone.bin");
        LuaVm.async("HTTP_GET", 52, "{\"url\":\"" + base + "/big\",\"params\":{\"file\":\"" + file + "\"}}");
        assertEquals(-1005, LuaVm.answer(52).getInt("status"));
        assertTrue(LuaVm.await("HTTP_EVENT", 52, 1).contains("\"received\":-1"));
        // A failed download leaves no file behind.
        assertFalse(file.exists());
        // POST without a body
        LuaVm.async("HTTP_POST", 53, "{\"url\":\"" + base + "/hi\",\"params\":{}}");
        // A POST with no body bytes answers -1100.
        assertEquals(-1100, LuaVm.answer(53).getInt("status"));
        LuaVm.async("HTTP_GET", 54, "{\"url\":\"nowhere\",\"params\":{}}");
        // A URL that cannot be parsed, "nowhere", answers -1006.
        assertEquals(-1006, LuaVm.answer(54).getInt("status"));

        LuaCall.async_call("HTTP_ADD_CERT", 55, "{\"name\":\"test-ca\"}", CA.getBytes(StandardCharsets.US_ASCII));
        assertTrue(LuaVm.answer(55).getBoolean("succ"));
        LuaCall.async_call("HTTP_ADD_CERT", 56, "{\"name\":\"other\"}", "not a certificate".getBytes(StandardCharsets.US_ASCII));
        assertFalse(LuaVm.answer(56).getBoolean("succ"));
        // No bytes at all also fail.
        LuaVm.async("HTTP_ADD_CERT", 57, "{\"name\":\"empty\"}");
        assertFalse(LuaVm.answer(57).getBoolean("succ"));
    }

    @Test
    public void downloadToABareFileNameAnswers() throws Exception {
        AppHost.startAgreed();
        server.stop(0);
        // A bare file name is relative; the check below makes sure no such file appears in the
        // working directory.
        LuaVm.async("HTTP_GET", 61, "{\"url\":\"" + base + "/big\",\"params\":{\"file\":\"lxqw-bare-name.bin\"}}");
        assertEquals(-1005, LuaVm.answer(61).getInt("status"));
        assertFalse(new File("lxqw-bare-name.bin").exists());
    }

    @Test
    public void addCertWithoutANameAnswersFailure() throws Exception {
        AppHost.startAgreed();
        // Even a valid certificate fails when the name is missing.
        LuaCall.async_call("HTTP_ADD_CERT", 62, "{}", CA.getBytes(StandardCharsets.US_ASCII));
        assertFalse(LuaVm.answer(62).getBoolean("succ"));
    }
}
