// Stand-in for the native RTMP push library behind JNI.pack.LibRtmpInterface (the app names no
// library for it), as a Robolectric shadow. No network: connect takes any rtmp:// url, and what
// is written while connected is counted, in packets and bytes, and the video packets apart; each connection's
// counts are printed when it closes.
package stubs.natives;

import JNI.pack.LibRtmpInterface;

import java.net.URI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = LibRtmpInterface.class, isInAndroidSdk = false)
public class ShadowLibRtmpInterface {
    private static String url;
    private static boolean connected;
    public static int packetsSent;
    public static long bytesSent;
    public static volatile int videoPackets;
    private static int packetsAtConnect, videoAtConnect;

    /** Returns 1 when connected, 0 when the url is not an rtmp:// url. */
    @Implementation
    public static int connect(String rtmpUrl, boolean isLive) {
        if (connected) {
            closed();
        }
        connected = rtmpUrl != null && rtmpUrl.startsWith("rtmp://");
        if (connected) {
            url = rtmpUrl;
            packetsAtConnect = packetsSent;
            videoAtConnect = videoPackets;
        }
        return connected ? 1 : 0;
    }

    /** null on success, "1" when there was no connection. */
    @Implementation
    public static String disconnect() {
        boolean was = connected;
        connected = false;
        if (was) {
            closed();
        }
        return was ? null : "1";
    }

    private static void closed() {
        System.out.println("[rtmp stand-in] " + url + " closed: " + (packetsSent - packetsAtConnect) + " packets sent, "
                + (videoPackets - videoAtConnect) + " of them video");
    }

    @Implementation
    public static boolean isConnect() {
        return connected;
    }

    /** Counts one packet; 1 when sent, 0 when not connected. */
    private static int count(int bytes) {
        if (!connected) {
            return 0;
        }
        packetsSent++;
        bytesSent += bytes;
        return 1;
    }

    @Implementation
    public static int writeASC(byte[] data, int datasize) {
        return count(datasize);
    }

    @Implementation
    public static int writeRtmpData(int time, boolean keyframe, byte[] data, int datasize) {
        videoPackets += connected ? 1 : 0;
        return count(datasize);
    }

    @Implementation
    public static int writePPSAndSPS(byte[] pps, byte[] sps) {
        return count(pps.length + sps.length);
    }

    @Implementation
    public static int sendRtmpData(byte[] data, int datasize, int code, int time) {
        return count(datasize);
    }

    /** Host of the last url connected to, "" before any connection. */
    @Implementation
    public static String getRtmpIp() {
        if (url == null) {
            return "";
        }
        String host = URI.create(url.replace(" ", "%20")).getHost();
        return host == null ? "" : host;
    }

    @Resetter
    public static void reset() {
        url = null;
        connected = false;
        packetsSent = 0;
        bytesSent = 0;
        videoPackets = 0;
    }
}
