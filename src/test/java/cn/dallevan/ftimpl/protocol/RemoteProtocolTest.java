/*
 * Drives one remote call at a time through RemoteTask and checks the outcome in three server
 * states: a normal security-key exchange, a server that refuses the call, and a stopped server.
 * The helper run starts a task on the test thread and waits on a queue that either callback fills.
 * The static flag records which callback fired, so each assertion on succeeded reads the outcome
 * of the most recent run only.
 */
package cn.dallevan.ftimpl.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.remote.RemoteResponse;
import cn.dallevan.base.security.KeyManager;
import cn.dallevan.base.task.RemoteTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.ftimpl.init.security.SecurityKeyResponse;
import cn.dallevan.ftimpl.init.security.SecurityKeySaver;

/** Requests through RemoteTask/RemoteObject, encrypted, to the platform server stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class RemoteProtocolTest {
    /**
     * Written by whichever callback fires and read right after run returns, so it only ever
     * describes the latest request.
     */
    static volatile boolean succeeded;

    /**
     * Returns null when neither callback fires within 20 seconds, so a caller that then
     * dereferences the result fails with a NullPointerException rather than an assertion message.
     */
    static <T extends RemoteResponse> T run(String key, Class<T> type, SDKParams params) throws InterruptedException {
        final BlockingQueue<T> done = new LinkedBlockingQueue<>();
        RemoteTask<T> task = new RemoteTask<>(key, type, new Task.Callback<T>() {
            public void onSuccess(T result) {
                succeeded = true;
                done.add(result);
            }

            public void onFailed(T result) {
                succeeded = false;
                done.add(result);
            }
        });
        task.setParams(params);
        task.run();
        return done.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void securityKeyRoundTripThenServerAndNetworkFailures() throws Exception {
        PlatformServer server = AppHost.startServer();
        AppHost.startInited();

        SecurityKeyResponse key = run("system.getSecurityKey", SecurityKeyResponse.class, null);
        assertTrue(key.composeMsg(), succeeded);
        // Once the returned key is saved, KeyManager must report version 2, and the next exchange
        // is expected to carry that version.
        new SecurityKeySaver().save(key.getKey());
        assertEquals(2, KeyManager.getInstance().getKeyVersion());
        // the next request's key and iv are wrapped with the session key
        assertTrue(run("system.getSecurityKey", SecurityKeyResponse.class, null).success());
        // Reads the third getSecurityKey request the server recorded, the one just sent after
        // saving the key, and expects it to be tagged with version 2.
        assertEquals(2, server.received("system.getSecurityKey").get(2).version);

        server.refuse("system.getSecurityKey", 5000003, "busy");
        key = run("system.getSecurityKey", SecurityKeyResponse.class, null);
        assertFalse(succeeded);
        // A refused call still yields a response object; composeMsg puts the refusal code in
        // parentheses followed by the message, giving (5000003)busy here.
        assertEquals("(5000003)busy", key.composeMsg());

        server.stop();
        key = run("system.getSecurityKey", SecurityKeyResponse.class, null);
        assertFalse(succeeded);
        // With the server stopped no answer comes back, and the response's state code is -1.
        assertEquals(-1, key.stateCode());
    }
}
