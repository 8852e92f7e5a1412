/*
 * Builds SequenceTasks from RemoteTasks that post to a loopback HttpServer echoing the request
 * body, mixed with UITasks, and records every callback into steps. EchoRequest sends its "reply"
 * param, the server returns it, and EchoResponse maps "ok" to code 0 and anything else to 1, so
 * each task's reply chooses its success or failure. Keys must be registered with the RemoteManager
 * registry before any task runs. runUntil clears steps, runs a task and idles until the expected
 * final step appears.
 */
package cn.dallevan.base.task;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.Selberix.lxqw.AppHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.remote.RemoteManager;
import cn.dallevan.base.remote.RemoteRequest;
import cn.dallevan.base.remote.RemoteRequestKey;
import cn.dallevan.base.remote.RemoteResponse;
import cn.dallevan.base.security.EncryptSpec;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/** A SequenceTask of RemoteTasks (to a loopback echo server) and UITasks, as the SDK builds them. */
@RunWith(RobolectricTestRunner.class)
public class TaskChainTest {
    /**
     * Set once the server's port is known; static because getURL runs on instances the remote
     * layer creates.
     */
    static String baseUrl;
    /**
     * Synchronized because callbacks and the test thread may touch it from different threads.
     */
    static final List<String> steps = Collections.synchronizedList(new ArrayList<String>());

    public static class EchoRequest implements RemoteRequest {
        private String reply;

        /**
         * Receives the params given to RemoteTask.setParams, so "reply" becomes the body sent.
         */
        public void init(SDKParams params) {
            reply = params.get("reply", "");
        }

        public String getURL(String requestKey) {
            return baseUrl + requestKey;
        }

        public RequestBody getBody() {
            return RequestBody.create(MediaType.parse("text/plain"), reply);
        }

        public EncryptSpec getEncryptSpec() {
            return null;
        }
    }

    public static class Keys {
        /**
         * register(Keys.class) reads this annotation to tie the key to EchoRequest.
         */
        @RemoteRequestKey(clasz = EchoRequest.class)
        public static final String ECHO = "test.echo";
    }

    /** "ok" is success (0); any other body code 1; no body -1. */
    public static class EchoResponse implements RemoteResponse {
        /**
         * Stays -1 when parseBody gets no body, which is what a refused connection yields ("e
         * failed -1").
         */
        int code = -1;

        public void parseBody(byte[] body, EncryptSpec spec, String url) {
            if (body != null) {
                code = "ok".equals(new String(body)) ? 0 : 1;
            }
        }

        public int stateCode() { return code; }
        public int subCode() { return 0; }
        public String desc() { return null; }
        public String message() { return null; }
        public String composeMsg() { return null; }
        public boolean success() { return code == 0; }
    }

    static Task.Callback<Object> recorder(final String name) {
        return new Task.Callback<Object>() {
            public void onSuccess(Object result) {
                steps.add(name + " ok");
            }

            public void onFailed(Object result) {
                // The state code is appended only for a RemoteResponse, so a failed echo gives "c
                // failed 1" and the sequence's own failure just "sequence failed".
                steps.add(name + " failed" + (result instanceof RemoteResponse ? " " + ((RemoteResponse) result).stateCode() : ""));
            }
        };
    }

    static RemoteTask<EchoResponse> remote(String name, String reply) {
        // Raw cast because recorder is typed Callback<Object> while RemoteTask wants a Callback
        // for EchoResponse.
        RemoteTask<EchoResponse> task = new RemoteTask<>(Keys.ECHO, EchoResponse.class, (Task.Callback) recorder(name));
        task.setParams(new SDKParams().put("reply", reply));
        return task;
    }

    static UITask ui(final String name) {
        return new UITask(recorder(name)) {
            protected void deliverResult(Callback callback) {
                // Records whether delivery happened on the main looper; the assertions expect true
                // for every UITask.
                steps.add(name + " on main " + (Looper.myLooper() == Looper.getMainLooper()));
                // A UITask always reports success with a null result.
                callback.onSuccess(null);
            }

            protected void onFinish() {
            }
        };
    }

    static void runUntil(Task task, String last) {
        steps.clear();
        task.run();
        // At most 200 idles of 20 ms, about 4 seconds; if the last step never appears the
        // following assertion shows what steps holds.
        for (int i = 0; i < 200 && !steps.contains(last); i++) {
            AppHost.idle(20);
        }
    }

    @Test
    public void sequenceRunsInOrderAndStopsAtAStoppingFailure() throws Exception {
        AppHost.startAgreed();
        // Port 0 lets the system choose a free port, read back for baseUrl.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            // The body is fully read first, so its length can be sent as a fixed Content-Length.
            exchange.sendResponseHeaders(200, body.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body.toByteArray());
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        RemoteManager.getInstance().getRegistry().register(Keys.class);

        // stopWhenFailed comes right after c, so c's failure ends the sequence: d never runs and
        // the sequence callback gets onFailed.
        runUntil(new SequenceTask.Builder().append(remote("a", "ok")).append(ui("b"))
                .append(remote("c", "no")).stopWhenFailed().append(ui("d"))
                .setCallback(recorder("sequence")).build(), "sequence failed");
        assertEquals("[a ok, b on main true, b ok, c failed 1, sequence failed]", steps.toString());

        // a failure without stopWhenFailed goes on to the next task
        runUntil(new SequenceTask.Builder().append(remote("c", "no")).append(ui("d"))
                .setCallback(recorder("sequence")).build(), "sequence ok");
        assertEquals("[c failed 1, d on main true, d ok, sequence ok]", steps.toString());

        // a refused connection reaches the caller as a failure without a body
        server.stop(0);
        runUntil(remote("e", "ok"), "e failed -1");
        assertEquals("[e failed -1]", steps.toString());
    }
}
