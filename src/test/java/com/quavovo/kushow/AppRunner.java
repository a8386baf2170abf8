package com.quavovo.kushow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.quavovo.rtmplive.ShadowLiveRoomAnimator;

import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.server.StandInServer;

/**
 * The start command (see README): boots the stand-in server and the app on a phone (AppDriver.phone()), then walks the steps of
 * the file named by -Dsteps (the server reads -Dstubs.server.data), printing each screen and saving a PNG of it under target/screens.
 * Steps, one a line: "tap id:NAME", "tap text:TEXT", "type id:NAME TEXT", "type hint:HINT TEXT", "swipe",
 * "scroll", "back", "wait SECONDS", "run SECONDS" (of real time), "sms FIELD NUMBER" (types the SMS code sent to NUMBER), "open CLASS" (a screen no other screen opens, as "am start" would),
 * "home", "front", "message UID TEXT", "push JSON", "notification TEXT", "network off|on"; '#' starts a comment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.quavovo.rtmplive.presenter", shadows = ShadowLiveRoomAnimator.class)
public class AppRunner {
    @Test
    public void run() throws Exception {
        StandInServer.start();
        AppDriver app = new AppDriver();
        app.autoShow = true;
        app.realTime = true;
        app.phone().launch().show().settle(3000);
        String steps = System.getProperty("steps");
        if (steps == null || steps.isEmpty()) return;
        for (String line : Files.readAllLines(Paths.get(steps))) {
            line = line.replaceAll("#.*", "").trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            String[] w = line.split(" ", 3);
            switch (w[0]) {
                case "tap": app.tap(line.substring(4)); break;
                case "type":
                    if (w[1].startsWith("hint:")) app.typeHint(line.substring(10, line.lastIndexOf(' ')), line.substring(line.lastIndexOf(' ') + 1));
                    else app.type(w[1], w.length > 2 ? w[2] : "");
                    break;
                case "swipe": app.swipe(); break;
                case "scroll": app.scroll(); break;
                case "back": app.back(); break;
                case "wait": app.settle((long) (Double.parseDouble(w[1]) * 1000)); break;
                case "run": app.settle((long) (Double.parseDouble(w[1]) * 1000)); break; // app time keeps pace with real time
                case "open": app.open(new android.content.Intent().setClassName(org.robolectric.RuntimeEnvironment.getApplication(), w[1])); break;
                case "home": app.home(); break;
                case "front": app.front(); break;
                case "notification": app.tapNotification(line.substring(12).trim()); break;
                case "push": app.push(line.substring(5)); break;
                case "network": app.network("on".equals(w[1])); break;
                case "message": new OtherAccount(Integer.parseInt(w[1])).say(HSingApplication.getInstance().getUid(), w[2]); app.settle(2000); break;
                case "sms": // the code the server last sent to NUMBER, typed into the field (id:NAME or hint:HINT)
                    String field = line.substring(4, line.lastIndexOf(' ')), code = AppDriver.smsCode(line.substring(line.lastIndexOf(' ') + 1));
                    if (field.startsWith("hint:")) app.typeHint(field.substring(5), code);
                    else app.type(field, code);
                    break;
                default: throw new IllegalArgumentException("unknown step: " + line);
            }
            app.settle(1000);
            if (!line.startsWith("wait")) app.show();
        }
    }
}
