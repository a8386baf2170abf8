package com.quavovo.kushow;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class Explore11Test {
    static final byte[] PNG = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Store s = StandInServer.start().store();
        synchronized (s) {
            s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"mobile\":\"+886-912345678\",\"password\":\"secret1\",\"nick\":\"Amy\"}")));
            s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"nick\":\"Star\"}")));
            s.table("videos").insert(JSONObject.parseObject("{\"vid\":5,\"uid\":10002,\"desc\":\"star song\",\"cover_img\":\"http://service.example/img/c.png\"}"));
            s.table("idolIssues").insert(JSONObject.parseObject("{\"issue_name\":\"Sing with Star\",\"status\":1,\"vids\":[5]}"));
            s.table("ads").insert(JSONObject.parseObject("{\"name\":\"Summer\",\"image\":\"http://service.example/img/ad.png\",\"link\":\"http://service.example/privacy.html\",\"showtime\":3}"));
            s.files.put("/img/ad.png", PNG);
            s.config.getJSONObject("display").put("tabInfo", com.alibaba.fastjson.JSON.parseArray("[{\"id\":\"300\",\"title\":\"F\",\"items\":[{\"id\":\"301\",\"itemTitle\":\"F\",\"url\":\"\",\"action\":\"getFocusVideoList\",\"displayType\":\"2\"}]}]"));
            s.files.put("/img/c.png", PNG);
            s.files.put("//group1//M00//00//0F//ocotcVcxt0mASTuUAADBo1mg1LA868.png", PNG);
        }
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver();
        app.autoShow = true;
        app.launch().settle(4000).show();
        System.out.println("SERVICE " + HSingApplication.getInstance().getHSingService());
        synchronized (s) { System.out.println("ADS " + s.table("ads").all()); }
        // second start: the saved ad shows
        AppDriver later = new AppDriver();
        later.autoShow = true;
        later.launch().settle(4000).show();
        for (int i = 0; i < 10 && later.current() instanceof com.quavovo.kushow.activity.AdsActivity; i++) later.settle(3000);
        later.show();
        synchronized (s) { System.out.println("ADS " + s.table("ads").all()); }
        later.open(new Intent(RuntimeEnvironment.getApplication(), com.quavovo.kushow.ui.activity.PlayWitStarActivity.class)).settle(2000).show();
        later.back();
        later.open(new Intent(RuntimeEnvironment.getApplication(), com.quavovo.kushow.ui.activity.dub.TestActivity.class)).settle(2000).show();
        later.back();
        Intent push = new Intent("action_get_payload");
        push.putExtra("extra_data", "{\"controller\":\"com.quavovo.kushow.activity.WalletActivity\",\"property\":{}}");
        push.putExtra("extra_task_id", 7);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        later.settle(4000).show();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        later.settle(2000).show();
    }
}
