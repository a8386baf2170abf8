/*
 * A TimerTask that scheduleRelogin runs on its Timer thread to log in again with type 4 against
 * the host resolved for local. It starts from the stored userKey and password. A RuntimeException
 * from login is caught and only logged, so this task schedules no further retry.
 */
package JNI.pack;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.util.HostResolver;
import com.quavovo.kushow.util.Logger;

import java.util.TimerTask;

class ReloginTask extends TimerTask {
    final ProtoInterface protoInterface;


    ReloginTask(ProtoInterface pi) {
        this.protoInterface = pi;
    }

    @Override
    public void run() {
        Logger.info("ProtoInterface", "to last time " + (System.currentTimeMillis() - this.protoInterface.lastLoginTime));
        String reloginIp = HostResolver.resolveHost("local");
        String username = HSingApplication.getInstance().userKey;
        String password = HSingApplication.getInstance().password;
        int uid = HSingApplication.getInstance().getUid();
        String token = HSingApplication.getInstance().getToken();
        // With a uid above 0 and a non-null token, the uid string becomes the account and the
        // token becomes the password.
        if (uid > 0 && token != null) {
            Logger.info("TEST", "relogin  number " + username + ", uid " + uid);
            username =  String.valueOf(uid);
            password = token;
        }

        try {
            this.protoInterface.login(4, reloginIp, username, password);
        } catch (RuntimeException e) {
            Logger.info("ProtoInterface", "relogin failed " + e);
        }
    }
}
