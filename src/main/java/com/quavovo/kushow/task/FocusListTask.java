/*
 * Builds relation lists for mode 1, 2 or 3, backed by RelationManager's getFocusIds, getFanIds and
 * getFriendIds, and posts them as events. On page 0 or the special index -100 it posts a list
 * event with one FocusUser per id. It then posts a page event with cached user infos for the
 * selected ids. Each mode has its own pair of event codes, and an empty id list posts only a
 * cancelled list event.
 */
package com.quavovo.kushow.task;

import android.util.SparseArray;

import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.event.EventDispatcher.ResponseEvent;
import com.quavovo.kushow.model.FocusUser;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.util.UserInfoCache;

import java.util.ArrayList;
import java.util.List;

public class FocusListTask implements Runnable {

    private List<Integer> focusIds = null;
    private List<Integer> pendingIds = null;
    private int pageIndex;
    private int mode;
    private ResponseEvent listResult;
    private ResponseEvent pageResult;

    /**
     * mode must be 1, 2 or 3, because only those cases create the two events written below. A null
     * ids list is replaced by that mode's list.
     */
    public FocusListTask(int pageIndex, int mode, ArrayList<Integer> ids, int errorCode) {
        this.pageIndex = pageIndex;
        this.mode = mode;
        this.focusIds = ids;
        switch (this.mode) {
            case 1:
                listResult = new ResponseEvent(301);
                pageResult = new ResponseEvent(302);
                if (focusIds == null) {
                    focusIds = RelationManager.getInstance().getFocusIds();
                }
                break;
            case 2:
                listResult = new ResponseEvent(304);
                pageResult = new ResponseEvent(305);
                if (focusIds == null) {
                    focusIds = RelationManager.getInstance().getFanIds();
                }
                break;
            case 3:
                listResult = new ResponseEvent(307);
                pageResult = new ResponseEvent(308);
                if (focusIds == null) {
                    focusIds = RelationManager.getInstance().getFriendIds();
                }
                break;
        }
        listResult.errorCode = errorCode;
        pageResult.errorCode = errorCode;
    }

    @Override
    public void run() {
        List<Integer> pageSubList;
        // page index -100 takes the whole list without relation flags
        if (pageIndex == -100) {
            pageSubList = focusIds;
        } else {
            // Pages hold 100 ids each: page 2 gives from 200 and to 300.
            int from = pageIndex * 100;
            int to = from + 100;
            // With 250 ids, page 3 (from 300) returns without posting, and page 2 (to 300 > 250)
            // takes the whole list. Page 1 takes ids 0 to 199, since the sublist starts at 0.
            if (from > focusIds.size()) {
                return;
            } else if (to > focusIds.size()) {
                pageSubList = focusIds;
            } else {
                pageSubList = focusIds.subList(0, to);
            }
        }

        // An empty list reaches here only for page 0 or -100, because from 0 is not greater than
        // size 0. It posts the cancelled list event and nothing else.
        int size = focusIds.size();
        if (size == 0) {
            listResult.cancelled = true;
            EventDispatcher.getInstance().post(listResult);
        } else {
            // The list event goes out only for the first page or -100 and always covers every id,
            // not just the page.
            if (pageIndex == 0 || pageIndex == -100) {
                List<FocusUser> focusUsers = new ArrayList<>();
                FocusUser focusUser;
                for (int i = 0; i < size; i++) {
                    int uid = focusIds.get(i);
                    focusUser = new FocusUser();
                    focusUser.mUid = uid;
                    if (pageIndex != -100) {
                        // isFriend is tested first, so mutual relations get both flags; other ids
                        // keep FocusUser's starting values.
                        if (RelationManager.getInstance().isFriend(focusUser.mUid)) {
                            focusUser.isFocus = true;
                            focusUser.isEachFocus = true;
                        } else if (RelationManager.getInstance().isFocused(focusUser.mUid)) {
                            focusUser.isFocus = true;
                        }
                    }
                    focusUsers.add(focusUser);
                }
                listResult.extraInfo = focusUsers;
                listResult.success = true;
                EventDispatcher.getInstance().post(listResult);
            }

            SparseArray<UserInfo> userInfos = UserInfoCache.getInstance().getUserInfos(pageSubList);
            pageResult.extraInfo = userInfos;
            // The page index travels in extraObject so receivers can tell page events apart.
            pageResult.extraObject = pageIndex;
            EventDispatcher.getInstance().post(pageResult);
        }
    }
}
