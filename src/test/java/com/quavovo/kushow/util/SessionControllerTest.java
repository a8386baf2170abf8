package com.quavovo.kushow.util;

import JNI.pack.LoginJNI;
import JNI.pack.ProtoInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.event.ProgressListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 5: a login through SessionController and ProtoInterface is answered by the proto-jni stand-in from the server's users. */
@RunWith(RobolectricTestRunner.class)
public class SessionControllerTest {
    private int[] result;

    private int[] login(String password) throws InterruptedException {
        result = null;
        ProgressListener listener = (subType, reason) -> result = new int[]{subType, reason};
        SessionController.login(null, "", listener, 1, "+886-912345678", Store.sha1(password));
        for (int i = 0; i < 100 && result == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return result;
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneLogsIn() throws InterruptedException {
        StandInServer server = StandInServer.start();
        int uid;
        synchronized (server.store()) {
            uid = server.store().prepareUser(server.store().table("users").insert(JSONObject.parseObject(
                    "{\"mobile\":\"+886-912345678\",\"password\":\"secret1\"}"))).getIntValue("uid");
        }
        ProtoInterface.getInstance().startKeepLive();

        assertArrayEquals(new int[]{0, 401}, login("wrong1"));
        assertFalse(ProtoInterface.getInstance().isLoggedIn());

        assertArrayEquals(new int[]{1, 0}, login("secret1"));
        assertTrue(ProtoInterface.getInstance().isLoggedIn());
        assertEquals(uid, JSON.parseObject(LoginJNI.getPersonInfo()).getIntValue("uid"));
    }
}
