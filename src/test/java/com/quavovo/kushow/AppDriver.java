package com.quavovo.kushow;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric as Android would: starts the manifest's launcher activity, starts
 * every activity the app asks for, finishes those that finish, and reads or saves what is shown.
 * The start command (AppRunner) and the tests both go through it.
 */
public class AppDriver {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private final File screens = new File("target/screens");
    private int shot;
    private int toastsShown;
    /** When set, every screen that comes to the front is shown (printed and saved) as it comes. */
    public boolean autoShow;
    /** When set, settle() lets app time pass no faster than real time, as on a phone. */
    public boolean realTime;

    /** Launches the launcher activity that the manifest names, then lets the app settle. */
    public AppDriver launch() {
        Application app = RuntimeEnvironment.getApplication();
        signPackage();
        bindableServices(app);
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return settle(1000);
    }

    /** The manifest's services that answer a bind get their binder registered, as Android would bind them. */
    private void bindableServices(Application app) {
        try {
            for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
                if (services.containsKey(info.name)) continue;
                Class<? extends Service> cls = Class.forName(info.name).asSubclass(Service.class);
                ServiceController<? extends Service> c = Robolectric.buildService(cls).create();
                IBinder binder = c.get().onBind(new Intent(app, cls));
                if (binder != null) {
                    services.put(info.name, c);
                    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), binder);
                } else {
                    c.destroy();
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the services the app started or stopped since the last look. */
    private void runServices(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null) continue; // bound in another app (Play billing): nothing here runs it
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            try {
                if (c == null) {
                    c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    services.put(name, c);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            c.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> c = services.remove(intent.getComponent().getClassName());
            if (c != null) c.destroy();
        }
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    close(stack.remove(stack.size() - 1));
                }
            }
            Application app = RuntimeEnvironment.getApplication();
            if (app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (int i = stack.size() - 1; i >= 0; i--) { // a singleTask activity in the stack comes to the front with the intent
                    if (stack.get(i).get().getClass() == cls) {
                        while (stack.size() > i + 1) close(stack.remove(stack.size() - 1));
                        stack.get(i).newIntent(intent).restart().resume();
                        return;
                    }
                }
            }
            Activity top = current();
            if (top != null) {
                ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
                c.pause();
                c.stop();
            }
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void close(ActivityController<? extends Activity> c) {
        try {
            c.pause().stop().destroy();
        } catch (RuntimeException e) {
            // an activity that was already paused or stopped
            c.destroy();
        }
    }

    /** Runs the main looper for about ms of app time, letting background threads answer. */
    public AppDriver settle(long ms) {
        Activity shown = current();
        // Past ms, goes on (up to 2 s of real time, app time standing still) while the stand-in server is still answering:
        // a loaded machine answers late.
        long began = System.currentTimeMillis();
        for (long t = 0; t <= ms || t < ms + 4000 && !stubs.server.StandInServer.quiet(); t += 100) {
            ShadowLooper.idleMainLooper(t > ms ? 0 : 100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(t > ms ? 50 : realTime ? Math.max(1, began + t + 100 - System.currentTimeMillis()) : 15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            runServices(RuntimeEnvironment.getApplication());
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    start(next);
                } else if (autoShow && next.getPackage() != null) {
                    System.out.println("  to " + next.getPackage() + ": " + next.getAction() + " " + next.getExtras());
                }
            }
            if (photoApps && current() != null) answerPhotos();
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing()) {
                    stack.remove(i);
                    Activity below = i > 0 ? stack.get(i - 1).get() : null;
                    int code = shadowOf(c.get()).getResultCode();
                    Intent data = shadowOf(c.get()).getResultIntent();
                    close(c);
                    if (i == stack.size() && below != null) {
                        try {
                            shadowOf(below).receiveResult(c.get().getIntent(), code, data);
                        } catch (RuntimeException notForResult) {
                            // started with startActivity, not for a result
                        }
                        stack.get(i - 1).restart().resume();
                    }
                }
            }
            if (autoShow && current() != shown) {
                shown = current();
                show();
            }
        }
        List<android.widget.Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            if (autoShow) System.out.println("  toast: " + toastTexts(toasts.get(toastsShown)));
        }
        if (autoShow) notices();
        return this;
    }

    /** Every window the app shows (activities, dialogs, popups), bottom first. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        try {
            Field f = WindowManagerGlobal.class.getDeclaredField("mViews");
            f.setAccessible(true);
            List<View> views = new ArrayList<>((List<View>) f.get(WindowManagerGlobal.getInstance()));
            views.removeIf(v -> !v.isShown());
            return views;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private View find(String what) {
        List<View> wins = windows();
        for (int i = wins.size() - 1; i >= 0; i--) {
            View v = find(wins.get(i), what);
            if (v != null) return v;
        }
        throw new AssertionError("no view shown for " + what + "; shown: " + texts());
    }

    private View find(View v, String what) {
        if (!v.isShown()) return null;
        if (what.startsWith("id:")) {
            int id = v.getResources().getIdentifier(what.substring(3), "id", RuntimeEnvironment.getApplication().getPackageName());
            if (id != 0 && v.getId() == id) return v;
        } else if (v instanceof TextView && what.substring(5).contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = find(g.getChildAt(i), what);
                if (r != null) return r;
            }
        }
        return null;
    }

    public AppDriver tap(String what) {
        View v = find(what);
        if (touch(v)) return settle(500);
        View clicked = v;
        while (clicked != null && !clicked.isClickable() && !(clicked.getParent() instanceof AdapterView)
                && clicked.getParent() instanceof View) {
            clicked = (View) clicked.getParent();
        }
        if (clicked != null && clicked.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) clicked.getParent();
            int pos = list.getPositionForView(clicked);
            list.performItemClick(clicked, pos, list.getItemIdAtPosition(pos));
        } else {
            (clicked != null && clicked.isClickable() ? clicked : v).performClick();
        }
        return settle(500);
    }

    public AppDriver type(String what, String text) {
        keyIn((EditText) find(what), text);
        return settle(200);
    }

    /** The next page of the first view pager shown. */
    public AppDriver swipe() {
        ViewPager pager = findPager(windows().get(windows().size() - 1));
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        return settle(500);
    }

    private static ViewPager findPager(View v) {
        if (v instanceof ViewPager) return (ViewPager) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewPager p = findPager(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    public AppDriver back() {
        List<View> wins = windows();
        View top = wins.get(wins.size() - 1);
        if (top == current().getWindow().getDecorView()) {
            current().onBackPressed();
        } else {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        return settle(500);
    }

    /** The visible texts of every window shown, in order. */
    public static List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View w : windows()) collect(w, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) {
                t = "[" + ((EditText) v).getHint() + "]";
            }
            if (t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Prints the screen in front and saves a PNG of it under target/screens. */
    public AppDriver show() {
        if (org.robolectric.shadows.ShadowChoreographer.isPaused()) { // the next frame lays out and draws what came since the last
            ShadowLooper.idleMainLooper(org.robolectric.shadows.ShadowChoreographer.getFrameDelay().toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        Activity a = current();
        String name = a == null ? "none" : a.getClass().getSimpleName();
        System.out.println("== screen: " + name + " " + texts());
        List<View> wins = windows();
        for (View w : wins) webPages(w);
        if (wins.isEmpty()) return this;
        View root = wins.get(0);
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View v : wins) {
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            v.draw(canvas);
            canvas.restore();
        }
        screens.mkdirs();
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("   saved " + file);
        return this;
    }

    /**
     * Leaves the app as its own phone login does (the account stored with its SHA-1 password, the guide seen), so
     * that the next launch logs in through StartActivity.autoLogin. mobile as the login screen sends it: "+886-912345678".
     */
    public static void signedIn(String mobile, String password) {
        Application app = RuntimeEnvironment.getApplication();
        com.quavovo.kushow.util.PreferenceStore.getInstance().setVersion(com.quavovo.kushow.util.PackageUtil.getVersionCode(app));
        com.quavovo.kushow.model.GTAccount account = new com.quavovo.kushow.model.GTAccount();
        account.number = mobile;
        account.password = com.quavovo.kushow.crypto.Encryptor.digest(password, "SHA-1");
        account.loginType = 1;
        account.loginTimestamp = System.currentTimeMillis();
        new com.quavovo.kushow.util.AccountManager(app).saveAccount(account);
    }

    /** Starts an activity by intent, as "am start" would (for screens the app opens from nowhere), then settles. */
    public AppDriver open(Intent intent) {
        start(intent);
        return settle(1000);
    }

    /** The texts of the latest toast: a plain toast's text, or the visible texts of a custom toast's view. */
    public static List<String> toastTexts() {
        return toastTexts(ShadowToast.getLatestToast());
    }

    private static List<String> toastTexts(android.widget.Toast toast) {
        List<String> out = new ArrayList<>();
        if (toast != null && toast.getView() != null) {
            viewTexts(toast.getView(), out);
        } else if (toast != null) {
            out.add(String.valueOf((Object) org.robolectric.util.ReflectionHelpers.getField(shadowOf(toast), "text")));
        }
        return out;
    }

    private static void viewTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) viewTexts(((ViewGroup) v).getChildAt(i), out);
    }

    /** Gives the app's package a signing certificate, as an installed Android package has (KeyHashLogTask reads it). */
    public static void signPackage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature("30820122")};
    }

    /** The visible texts of the activity in front and of the dialogs and popups over it. */
    public List<String> frontTexts() {
        List<View> wins = windows();
        List<String> out = new ArrayList<>();
        for (View w : wins.subList(Math.max(0, wins.indexOf(current().getWindow().getDecorView())), wins.size())) collect(w, out);
        return out;
    }

    /** Fails unless each text is shown by the activity in front or a dialog over it. */
    public AppDriver expect(String... shown) {
        List<String> front = frontTexts();
        if (!front.containsAll(java.util.Arrays.asList(shown))) {
            throw new AssertionError("expected " + java.util.Arrays.toString(shown) + " in " + front);
        }
        return this;
    }

    /** Scrolls down by half a screen the first list or scroll view in front that can scroll down, then settles. */
    public AppDriver scroll() {
        List<View> wins = windows();
        for (int i = wins.size() - 1; i >= 0; i--) {
            View v = scrollable(wins.get(i));
            if (v instanceof android.widget.AbsListView) {
                ((android.widget.AbsListView) v).scrollListBy(v.getHeight() / 2);
            } else if (v != null) {
                v.scrollBy(0, v.getHeight() / 2);
            }
            if (v != null) return settle(500);
        }
        throw new AssertionError("nothing to scroll; shown: " + texts());
    }

    private static View scrollable(View v) {
        if (!v.isShown()) return null;
        if (v instanceof ViewGroup && v.canScrollVertically(1)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View s = scrollable(((ViewGroup) v).getChildAt(i));
            if (s != null) return s;
        }
        return null;
    }

    /*
     * Media plays as on a device with a player but no decoder: every source the app sets on a MediaPlayer
     * prepares at once and lasts 10 s (Robolectric's MediaPlayer knows no source it was not told of).
     */
    {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /** Presses Home: the activity in front is paused and stopped, and the app is in the background. */
    public AppDriver home() {
        ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
        c.pause();
        c.stop();
        return settle(500);
    }

    /** Types into the shown field whose hint is this text (for screens whose fields have no id name). */
    public AppDriver typeHint(String hint, String text) {
        List<View> wins = windows();
        for (int i = wins.size() - 1; i >= 0; i--) {
            EditText field = hinted(wins.get(i), hint);
            if (field != null) {
                keyIn(field, text);
                return settle(200);
            }
        }
        throw new AssertionError("no field shown with hint " + hint + "; shown: " + texts());
    }

    private static EditText hinted(View v, String hint) {
        if (!v.isShown()) return null;
        if (v instanceof EditText && ((EditText) v).getHint() != null && hint.contentEquals(((EditText) v).getHint())) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText r = hinted(((ViewGroup) v).getChildAt(i), hint);
            if (r != null) return r;
        }
        return null;
    }

    /**
     * Plays the outside app (camera, gallery, crop) that the front activity started for a result with this action:
     * outside gets the request (to do its work, such as writing the photo its extras name) and gives the result data.
     */
    public AppDriver answer(String action, int resultCode, java.util.function.Function<Intent, Intent> outside) {
        org.robolectric.shadows.ShadowActivity front = shadowOf(current());
        org.robolectric.shadows.ShadowActivity.IntentForResult started;
        while ((started = front.getNextStartedActivityForResult()) != null) {
            if (action.equals(started.intent.getAction())) {
                front.receiveResult(started.intent, resultCode, outside.apply(started.intent));
                return settle(500);
            }
        }
        throw new AssertionError("no activity started for a result with " + action);
    }

    /** As a camera or crop app does: writes a small JPEG where the request's EXTRA_OUTPUT points; gives the result data. */
    public static Intent takePhoto(Intent request) {
        android.net.Uri out = request.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return new Intent();
    }

    /** Class names of the services this driver runs: started or bound, and not stopped since. */
    public java.util.Set<String> services() {
        return new java.util.TreeSet<>(services.keySet());
    }

    /** Lets the app run until a view shows this text (what another person sends comes in on its own time), at most 20 s of app time. */
    public AppDriver waitFor(String text) {
        for (int t = 0; t < 200 && !texts().contains(text); t++) {
            settle(100);
        }
        return this;
    }

    /**
     * The devices of a phone, as far as Robolectric's shadows take them: a 540 x 960 screen, storage mounted, a back and a front camera
     * whose preview surfaces are created when their screen resumes, a microphone that gives silence and a speaker that plays, in real time,
     * video and audio codecs (a codec is a device: each AVC frame comes out as a 16-byte IDR unit, the first after configure with
     * the SPS and PPS before it; AAC below) and a media player for local files; the cameras' frames (ShadowCameraPreview) and the MP4 files that
     * MediaExtractor and MediaMetadataRetriever read (PhoneMedia) and the microphone (PhoneMicrophone) are there in any test. View animations run on the clock that
     * settle() advances. LINE and WeChat are installed; camera, gallery and crop apps answer with a picture. Call before launch().
     */
    public AppDriver phone() {
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-hdpi");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        for (int id = 0; id < 2; id++) {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            info.facing = id;
            info.orientation = 90;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(id, info);
        }
        // The speaker plays in real time: an AudioTrack write returns once its samples have played.
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            try {
                Thread.sleep(data.length * 1000L / Math.max(1, format.getSampleRate() * format.getChannelCount() * 2));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        int frame = 640 * 480 * 3 / 2; // a take's 480 x 480 frames, a live show's 480 x 640 ones
        org.robolectric.shadows.ShadowMediaCodecList.addCodec(org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder()
                .setName("phone.avc.encoder").setIsEncoder(true)
                .setCapabilities(org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setIsEncoder(true).setMediaFormat(android.media.MediaFormat.createVideoFormat("video/avc", 480, 480))
                        .setColorFormats(new int[]{android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build()).build());
        byte[] parameterSets = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x1e, (byte) 0xda, 0x07, (byte) 0x80, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
        java.util.concurrent.atomic.AtomicInteger configured = new java.util.concurrent.atomic.AtomicInteger();
        org.robolectric.shadows.ShadowMediaCodec.addEncoder("video/avc", new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(
                frame, 16 + parameterSets.length, new org.robolectric.shadows.ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void onConfigured(android.media.MediaFormat format, android.view.Surface surface, android.media.MediaCrypto crypto, int flags) {
                        configured.incrementAndGet();
                    }

                    @Override
                    public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) {
                        if (configured.getAndUpdate(n -> Math.max(0, n - 1)) > 0) out.put(parameterSets); // the codec's config first
                        out.put(new byte[]{0, 0, 0, 1, 0x65, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) in.remaining()});
                        in.position(in.limit());
                    }
                }));
        // AAC: a frame for each 1024 stereo samples fed (its bytes are those samples); a frame decodes to 1024 samples,
        // those its bytes give, then silence.
        ThreadLocal<java.nio.ByteBuffer> fed = ThreadLocal.withInitial(() -> java.nio.ByteBuffer.allocate(8192));
        org.robolectric.shadows.ShadowMediaCodec.addEncoder("audio/mp4a-latm", new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
            java.nio.ByteBuffer pcm = fed.get().put(in);
            if (pcm.position() >= 4096) {
                out.put(pcm.array(), 0, 4096);
                pcm.limit(pcm.position()).position(4096);
                pcm.compact();
            }
        }));
        org.robolectric.shadows.ShadowMediaCodec.addDecoder("audio/mp4a-latm", new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(4096, 4096,
                (in, out) -> out.put(in).put(new byte[out.remaining()])));
        // The media player plays an MP4 for its duration, another file for as long as its bytes last at 128 kbit/s; an
        // http source it reads through the address it is given (the app's proxy), as a device's player does, and a
        // file:// one from the file it names.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                Field path = source.getClass().getDeclaredField("dataSource");
                path.setAccessible(true);
                String file = String.valueOf(path.get(source));
                if (file.startsWith("file://")) {
                    file = file.substring("file://".length());
                } else if (file.startsWith("http")) {
                    file = streamed(file);
                }
                long bytes = new File(file).length();
                PhoneMedia.Mp4 mp4 = PhoneMedia.read(file);
                return bytes == 0 ? new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo()
                        : new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(mp4 != null ? (int) (mp4.durationUs / 1000) : (int) (bytes * 8 / 128), 0);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new SurfaceCreator());
        org.robolectric.Robolectric.setupContentProvider(MediaStoreRows.class, "media");
        for (String pkg : new String[]{"jp.naver.line.android", "com.tencent.mm"}) { // LINE and WeChat
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        photoApps = true;
        return this;
    }

    /** The bytes of a stream, kept in a file; "" (no media) if it cannot be read. */
    private static String streamed(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            File file = File.createTempFile("stream", ".mp4");
            file.deleteOnExit();
            java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return file.getPath();
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** The media store of a phone on which the app keeps its legacy storage: a new row may name its file (_data). */
    public static class MediaStoreRows extends android.content.ContentProvider {
        private final java.util.concurrent.atomic.AtomicLong rows = new java.util.concurrent.atomic.AtomicLong();

        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return android.content.ContentUris.withAppendedId(uri, rows.incrementAndGet());
        }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** Creates the surfaces of a resumed screen's SurfaceViews (GL ones aside) once, as the window manager does. */
    private static class SurfaceCreator implements Application.ActivityLifecycleCallbacks {
        private final java.util.Set<View> created = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

        @Override
        public void onActivityResumed(Activity activity) {
            View decor = activity.getWindow().getDecorView();
            decor.post(() -> create(decor));
        }

        private void create(View v) {
            if (v instanceof android.opengl.GLSurfaceView) {
                return; // no GL driver: its render thread would need EGL
            }
            if (v instanceof android.view.SurfaceView && created.add(v)) {
                org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder =
                        ((org.robolectric.shadows.ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(v)).getFakeSurfaceHolder();
                for (android.view.SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
                    c.surfaceCreated(holder);
                    c.surfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, Math.max(1, v.getWidth()), Math.max(1, v.getHeight()));
                }
            } else if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) create(((ViewGroup) v).getChildAt(i));
            }
        }

        @Override public void onActivityCreated(Activity a, android.os.Bundle b) { }
        @Override public void onActivityStarted(Activity a) { }
        @Override public void onActivityPaused(Activity a) { }
        /** A stopped screen's window is hidden: its surfaces go. */
        @Override
        public void onActivityStopped(Activity a) {
            destroy(a.getWindow().getDecorView());
        }

        private void destroy(View v) {
            if (v instanceof android.view.SurfaceView && created.remove(v)) {
                org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder =
                        ((org.robolectric.shadows.ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(v)).getFakeSurfaceHolder();
                for (android.view.SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) c.surfaceDestroyed(holder);
            } else if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) destroy(((ViewGroup) v).getChildAt(i));
            }
        }

        @Override public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) { }
        @Override public void onActivityDestroyed(Activity a) { }
    }

    /** Lets the app and its worker threads (which run on real time) go on until done holds, at most a minute. */
    public AppDriver until(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            settle(100);
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out; shown: " + texts());
        return this;
    }

    /** Brings the app back from the background, as the launcher or the recent tasks do: the activity in front restarts and resumes. */
    public AppDriver front() {
        stack.get(stack.size() - 1).restart().resume();
        return settle(500);
    }

    private final java.util.Set<android.app.Notification> noticed = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** The app's notifications in the status bar. */
    private static android.service.notification.StatusBarNotification[] notifications() {
        return ((android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .getActiveNotifications();
    }

    /** Prints each notification posted since the last look: its title and text. */
    private void notices() {
        for (android.service.notification.StatusBarNotification n : notifications()) {
            if (noticed.add(n.getNotification())) {
                System.out.println("  notification " + n.getId() + ": " + java.util.Objects.toString(n.getNotification().extras.getCharSequence(
                        android.app.Notification.EXTRA_TITLE), "") + " | " + n.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
            }
        }
    }

    /** Taps the latest notification whose title or text holds this text, as the system does: sends its content intent, clears it if auto-cancel. */
    public AppDriver tapNotification(String text) throws android.app.PendingIntent.CanceledException {
        android.service.notification.StatusBarNotification[] all = notifications();
        for (int i = all.length - 1; i >= 0; i--) {
            android.app.Notification n = all[i].getNotification();
            if ((n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).contains(text)) {
                if ((n.flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) {
                    ((android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                            .cancel(all[i].getTag(), all[i].getId());
                }
                n.contentIntent.send();
                return settle(1000);
            }
        }
        throw new AssertionError("no notification with " + text);
    }

    /** The push service's broadcast of a message to the app (the receiver's filter in the manifest): the payload is its JSON. */
    public AppDriver push(String payload) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.igexin.sdk.action.kushow").setPackage(app.getPackageName()).putExtra("action", 10001)
                .putExtra("appid", "kushow").putExtra("taskid", "1").putExtra("messageid", "1").putExtra("payload", payload.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        return settle(1000);
    }

    /** The phone's network goes off, or on (Wi-Fi): the connectivity manager tells it and broadcasts the change. */
    public AppDriver network(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowConnectivityManager cm = shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE));
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(on ? android.net.NetworkInfo.DetailedState.CONNECTED
                : android.net.NetworkInfo.DetailedState.DISCONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, on,
                on ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
        cm.setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_MOBILE, 0, false, android.net.NetworkInfo.State.DISCONNECTED));
        cm.setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
        cm.setActiveNetworkInfo(on ? wifi : null);
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        return settle(1000);
    }

    /** Set by phone(): its camera, gallery and crop apps answer the app's requests with a picture. */
    private boolean photoApps;

    /** The phone's camera and crop apps write a picture where the request says; its gallery hands one back. */
    private void answerPhotos() {
        org.robolectric.shadows.ShadowActivity front = shadowOf(current());
        org.robolectric.shadows.ShadowActivity.IntentForResult started;
        while ((started = front.getNextStartedActivityForResult()) != null) {
            String action = String.valueOf(started.intent.getAction());
            Intent data;
            if (action.equals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE) || action.equals("com.android.camera.action.CROP")) {
                data = takePhoto(started.intent);
            } else if (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT)) {
                File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
                takePhoto(new Intent().putExtra(android.provider.MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(picture)));
                data = new Intent().setData(android.net.Uri.fromFile(picture));
            } else {
                continue;
            }
            if (autoShow) System.out.println("  " + action + ": answered with a picture");
            front.receiveResult(started.intent, Activity.RESULT_OK, data);
        }
    }

    /** Types as a keyboard does, a character at a time at the cursor, which stays after the text. */
    private static void keyIn(EditText field, String text) {
        field.setText("");
        text.codePoints().forEach(c -> field.getText().insert(Math.max(0, field.getSelectionStart()), new String(Character.toChars(c))));
    }

    /**
     * A finger's touch at the centre of the view's visible part, down and up, through its window; false if none of it is
     * visible (scrolled away: the caller clicks it) or nothing in the window took the touch.
     */
    private static boolean touch(View v) {
        android.graphics.Rect seen = new android.graphics.Rect();
        View window = v.getRootView();
        if (!v.getGlobalVisibleRect(seen) || !seen.intersect(0, 0, window.getWidth(), window.getHeight())) return false;
        float x = seen.exactCenterX(), y = seen.exactCenterY();
        long now = android.os.SystemClock.uptimeMillis();
        if (!window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0))) return false;
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        return true;
    }

    /** The address each web view shown has loaded (Robolectric draws no page). */
    private static void webPages(View v) {
        if (v instanceof android.webkit.WebView) System.out.println("  web page: " + shadowOf((android.webkit.WebView) v).getLastLoadedUrl());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) webPages(((ViewGroup) v).getChildAt(i));
    }

    /** The code the stand-in server last sent by SMS to this number ("+886-912345678"). */
    public static String smsCode(String mobile) {
        stubs.server.Store s = stubs.server.StandInServer.start().store();
        synchronized (s) {
            return s.smsCodes.get(stubs.server.Store.mobile(mobile)).getString("code");
        }
    }
}
