// Stand-in for the proto-jni native library: ProtoInterface's natives. keeplive is the library's tick (every 10 ms
// from the keep-live thread), releaseKeepLive drops the link until the next tick (ProtoLink).
package stubs.natives;

import JNI.pack.ProtoInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ProtoInterface.class, isInAndroidSdk = false)
public class ShadowProtoInterface {

    @Implementation
    protected void keeplive() {
        ProtoLink.tick();
    }

    @Implementation
    protected void releaseKeepLive() {
        ProtoLink.release();
    }
}
