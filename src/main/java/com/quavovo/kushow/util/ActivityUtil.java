/*
 * Keeps a process-wide registry of live activities and routes JSON link commands into the app.
 * Activities enter and leave the registry through the register and unregister calls, and the
 * registry then serves the top-activity lookup, the debug name dump and the bulk finish.
 * openShowOrRoute finds the app's task and builds an Intent whose extras come from the link's
 * property object. It then does one of three things: starts the named controller class, parks the
 * route and intent on the application object while login or the launcher activity opens, or just
 * brings the task forward.
 */
package com.quavovo.kushow.util;

import JNI.pack.ProtoInterface;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.AccountLoginActivity;
import com.quavovo.kushow.activity.BaseWebViewActivity;
import com.quavovo.kushow.activity.WalletActivity;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUtil {

    /**
     * Insertion-ordered and usable from several threads; adding the same activity twice stores it
     * twice, and remove drops one copy.
     */
    private static ConcurrentLinkedQueue<Activity> activities = new ConcurrentLinkedQueue<Activity>();

    /**
     * The tag is not stored; only the activity enters the queue.
     */
    public static void registerActivity(Activity activity, String tag) {
        activities.add(activity);
    }

    /**
     * 启动Activity
     */
    public static void startActivityWithFlags(Context context, Intent intent) {
        // NO_USER_ACTION keeps the departing activity from getting onUserLeaveHint, and NEW_TASK
        // lets a non-activity context such as the application start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 根据activity全路径启动activity
     */
    public static boolean startActivityByClassName(Context context, String classPath, Intent intent) {
        // Returns false only when the class cannot be loaded, and openShowOrRoute then falls back
        // to raising the task. Extras already on the intent travel with the launch.
        Class cls = null;
        try {
            cls = Class.forName(classPath);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (cls != null) {
            intent.setClass(context, cls);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Launches from the fragment's host, so only NO_USER_ACTION is added and no NEW_TASK.
     */
    public static void startFragmentForResult(Fragment fragment, Intent intent, int requestCode) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void unregisterActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void openShowOrRoute(String link) {
        Context context = HSingApplication.getInstance();
        //activityManager
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
        RunningTaskInfo info = null;

        //find current Task
        for (RunningTaskInfo task : tasks) {
            // ComponentName.toString() yields ComponentInfo{package/class}, so the package sits
            // after the prefix and a hit gives an index above zero; the first matching task is
            // taken.
            if (task.baseActivity.toString().indexOf(context.getPackageName()) > 0) {
                info = task;
                break;
            } else if (task.baseActivity.toString().indexOf("com.quavovo.kushow") > 0) {
                info = task;
                break;
            }
        }

        Intent intent = null;
        String controller = null;
        try {
            JSONObject obj = new JSONObject(link);
            controller = obj.getString("controller");
            // If a registered activity is on top, routing goes on unless it is the show screen.
            // With nothing on top but a show screen recorded and the task found, the task is only
            // raised and the link is dropped.
            if (getTopActivity() != null) {
                String topActivityName = getTopActivity().getLocalClassName();
                if ("com.quavovo.rtmplive.activity.StartShowActivity".equals(topActivityName)) {
                    return;//如果在播放页面，则不进行处理
                }
            } else if (HSingApplication.startShowActivityName != null && info != null) {//正在播放且主页不在首页
                am.moveTaskToFront(info.id, ActivityManager.MOVE_TASK_WITH_HOME);
                return;
            }
            if (controller != null) {
                intent = new Intent();
                //构建要传递过去的Extra
                JSONObject property = obj.getJSONObject("property");
                if (property != null) {
                    Iterator<String> keys = property.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = property.getString(key);
                        try {
                            // Each value is tried as an int first: "42" becomes int extra 42,
                            // while "abc" falls through to the string or model branch.
                            int intValue = Integer.valueOf(value);
                            intent.putExtra(key, intValue);
                        } catch (NumberFormatException e) {
                            //string,model
                            if (key.indexOf(".model.") > 0) {
                                //model
                                try {
                                    // A model key reads className:extraKey, e.g.
                                    // com.x.model.Item:item. The class's static parseFromJson
                                    // builds the object from the value, and the result is stored
                                    // as a Serializable under extraKey. A value that is not a JSON
                                    // object throws JSONException to the outer catch, which ends
                                    // the loop for the remaining keys.
                                    String className = key.split(":")[0];
                                    Class clazz = null;
                                    clazz = Class.forName(className);
                                    Method method = clazz.getMethod("parseFromJson", JSONObject.class);
                                    key = key.split(":")[1];
                                    Object model = method.invoke(clazz, new JSONObject(value));
                                    intent.putExtra(key, (Serializable) model);
                                } catch (ClassNotFoundException e1) {
                                    e1.printStackTrace();
                                } catch (NoSuchMethodException e1) {
                                    e1.printStackTrace();
                                } catch (InvocationTargetException e1) {
                                    e1.printStackTrace();
                                } catch (IllegalAccessException e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                //string
                                intent.putExtra(key, value);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached even after a JSON error, so controller and intent may still be null when the
        // route is chosen below.
        boolean isLoggedIn = ProtoInterface.getInstance().isLoggedIn();
        if (info != null) {
            //kushow 已经启动
            if (isLoggedIn) {
                // A null controller, or one whose class fails to load, falls back to raising the
                // existing task.
                if (controller == null || !startActivityByClassName(context, controller, intent)) {
                    am.moveTaskToFront(info.id, ActivityManager.MOVE_TASK_WITH_HOME);
                }
            } else {
                // Route and intent are parked on the application object before login opens; either
                // may be null if the link did not parse.
                HSingApplication.getInstance().setPendingRoute(controller);
                HSingApplication.getInstance().setPendingIntent(intent);
                Intent loginIntent = new Intent(context, AccountLoginActivity.class);
                startActivityWithFlags(context, loginIntent);
            }
        } else {
            //kushow 还未启动
            HSingApplication.getInstance().setPendingRoute(controller);
            HSingApplication.getInstance().setPendingIntent(intent);
            // The package's own launch intent starts the app, while the parked route and intent
            // wait on the application object.
            Intent notificionIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            startActivityWithFlags(context, notificionIntent);
        }


    }

    /**
     * Lists registered activities, one canonical class name per line, or a fixed marker text when
     * the queue is empty.
     */
    public static String getActivityNames() {
        String str = "";
        if (activities != null && !activities.isEmpty()) {
            Iterator<Activity> iterator = activities.iterator();
            if (iterator == null) {
                str = "--ite..sAllctivities is empty--";
            } else {
                StringBuffer buffer = new StringBuffer();
                while (iterator.hasNext()) {
                    Activity a = iterator.next();
                    buffer.append(a.getClass().getCanonicalName()).append("\n");
                }
                str = buffer.toString();
            }
        } else {
            str = "--list..sAllctivities is empty--";
        }
        return str;
    }

    public static void clearActivities() {
        if (activities != null)
            activities.clear();
    }


    /**
     * 关闭所有Activity
     */
    public static void finishAllActivities() {
        if (activities != null) {
            Iterator<Activity> iterator = activities.iterator();
            while (iterator.hasNext()) {
                Activity a = iterator.next();
                // Child activities and ones already finishing are skipped. The queue's weakly
                // consistent iterator tolerates removals while this loop runs, and nothing is
                // removed here.
                if (a != null && !a.isChild() && !a.isFinishing()) {
                    Logger.debug("ActivityUtil", "正在關閉" + a.getClass().getCanonicalName());
                    a.finish();
                }
            }
        }
    }

    static final String[] gamePackages = {
            "com.imangi.templerun",
            "com.imangi.templerun2",
            "jp.naver.SJLINEPANG",
            "com.popcap.pvz2cthdwdj",
            "xx.yuan.zz.mygame",
            "com.carrot.carrotfantasy",
    };

    /**
     * 获取当前正在显示的Activity
     *
     * @return 当前Activity，找不到返回null，可能是app退到了后台
     */
    public static Activity getTopActivity() {
        // Asks for only the most recent task and matches its top class name against registered
        // activities by canonical name. It then climbs getParent to the outermost activity, and
        // returns null when the top class is not registered.
        ActivityManager am = (ActivityManager) HSingApplication.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> taskInfos = am.getRunningTasks(1);
        if (null != taskInfos && taskInfos.size() > 0) {
            RunningTaskInfo info = taskInfos.get(0);
            if (info.topActivity != null) {
                String topActivityName = info.topActivity.getClassName();
                Activity targetActivity = null;

                if (activities != null && activities.size() > 0) {
                    Iterator<Activity> iterator = activities.iterator();
                    while (iterator.hasNext()) {
                        Activity act = iterator.next();
                        if (act != null) {
                            if (topActivityName.equals(act.getClass().getCanonicalName())) {
                                targetActivity = act;
                                break;
                            }
                        }
                    }
                    while (targetActivity != null && targetActivity.getParent() != null) {
                        targetActivity = targetActivity.getParent();
                    }
                    if (null != targetActivity) {
                        return targetActivity;
                    }
                }
            }
        }

        return null;
    }

    public static void openWallet(Activity activity) {
        // payType 0 opens the native wallet. Any other value opens the web wallet, whose URL
        // appends &pay_type=1, so mycardUrl must already carry a query string.
        boolean isExchange = StatsReporter.getConfig().payType == 0;
        if (isExchange) {
            activity.startActivity(new Intent(activity, WalletActivity.class));
        } else {
            Intent intent = new Intent(activity, BaseWebViewActivity.class);
            intent.putExtra("actionbar_title", activity.getResources().getString(R.string.my_wallet));
            intent.putExtra("base_webview_url", ApiUrls.mycardUrl + "&pay_type=" + (1));
            intent.putExtra("isJump2FirstPage", true);
            activity.startActivity(intent);
        }
    }
}
