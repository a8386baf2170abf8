package com.quavovo.kushow.model.video;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.views.MessageToast;

import java.util.ArrayList;

/**
 * 设置个人资料工具类
 */
public class UserInfoValueUtil {
    /**
     * A static list shared by every caller. addItem only appends, so entries accumulate and
     * duplicates are kept until tackleResult finishes a full pass and clears the list.
     */
    public static ArrayList<UserInfoValue> mValues = new ArrayList<>();

    private static UserInfoValueUtil sInstance;

    private UserInfoValueUtil() {

    }

    public static UserInfoValueUtil getInstance() {
        if (sInstance == null) {
            synchronized (UserInfoValueUtil.class) {
                if (sInstance == null) {
                    sInstance = new UserInfoValueUtil();
                    return sInstance;
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the singleton so calls can be chained. Each element is appended as given, including
     * null.
     */
    public UserInfoValueUtil addItem(UserInfoValue... items) {
        for (UserInfoValue infoValue : items) {
            mValues.add(infoValue);
        }
        return sInstance;
    }

    /**
     * 判断是否已提交并且编辑后提交
     */
    public Boolean isAllSubmitBack() {
        // True as soon as any single item is both edited and submitted. An empty list gives false.
        UserInfoValue value;
        for (int i = 0; i < mValues.size(); i++) {
            value = mValues.get(i);
            if (value.isEdit && value.isSubmit) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList<String> mErrorAction = new ArrayList<>();

    /**
     * 判空吐司是否修改成功or失败
     */
    private static boolean sIsAllModifySuccess;

    /**
     * 每项的修改结果，与 mErrorAction 一一对应
     */
    private static ArrayList<Boolean> sModifyResults = new ArrayList<>();

    /**
     * Returns at the first edited item that is not submitted, and no toast is shown. Both branches
     * record actionName together with its own result. mErrorAction is rebuilt on each call, and
     * mValues is cleared once the loop completes.
     */
    public void tackleResult() {
        mErrorAction.clear();
        sModifyResults.clear();
        sIsAllModifySuccess = false;
        for (int i = 0; i < mValues.size(); i++) {
            UserInfoValue value = mValues.get(i);
            if (value.isEdit) {
                if (!value.isSubmit) return;
                if (!value.isSubmitSuccess) {
                    mErrorAction.add(value.actionName);
                    sModifyResults.add(false);
                } else {
                    mErrorAction.add(value.actionName);
                    sModifyResults.add(true);
                    sIsAllModifySuccess = true;
                }
            }
            // The toast is shown only on the last index and only if at least one name was
            // collected. An empty mValues shows nothing.
            if (i == mValues.size() - 1) {
                if (mErrorAction != null && mErrorAction.size() > 0)
                    MessageToast.showText(HSingApplication.getInstance(), buildResultText());

            }
        }
        mValues.clear();
    }

    /**
     * Each name is followed by its own status, and entries are separated by a line break. For
     * example, ["A","B"] with A succeeded and B failed gives "A修改成功\nB修改失敗".
     */
    private String buildResultText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mErrorAction.size(); i++) {
            String actionName = mErrorAction.get(i);
            if (i > 0) {
                sb.append("\n");
            }
            if (sModifyResults.get(i)) {
                sb.append(actionName).append("修改成功");
            } else {
                sb.append(actionName).append("修改失敗");
            }
        }
        return sb.toString();

    }

    /**
     * 验证所有项都未被编辑
     */
    public static boolean isAllNotEdit(UserInfoValue... values) {
        // An empty argument list returns true. A null element throws NullPointerException.
        for (int i = 0; i < values.length; i++) {
            if (values[i].isEdit) {
                return false;
            }
        }
        return true;
    }
}
