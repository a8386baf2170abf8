package com.quavovo.kushow.ui.activity.main;

import com.quavovo.kushow.AppDriver;
import com.quavovo.kushow.db.AccountDbHelper;
import com.quavovo.kushow.model.GTAccount;
import com.quavovo.kushow.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() {
        StandInServer.start(80, "/tmp/feeds/data.json");
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver.signPackage();
        AppDriver app = new AppDriver();
        app.autoShow = true;
        app.launch().settle(6000).show();
    }
}
