/*
 * Checks the cap of the room's comment list on a bare ShowComment, with no server or room behind
 * it.
 */
package com.quavovo.rtmplive;

import com.quavovo.rtmplive.customview.ShowComment;
import com.quavovo.rtmplive.model.CommentBean;

import JNI.pack.KRoomUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** A rule the live shows rest on: the room's comment list keeps the last two hundred. */
@RunWith(RobolectricTestRunner.class)
public class LiveRulesTest {
    @Test
    public void theCommentListKeepsTheLastTwoHundred() {
        ShowComment comments = new ShowComment(RuntimeEnvironment.getApplication(), null);
        KRoomUserInfo amy = new KRoomUserInfo();
        amy.setNick("Amy");
        // The loop adds 201 comments, one past the cap, so exactly one must be dropped for the
        // count to read 200.
        for (int i = 0; i < 201; i++) {
            comments.addComment(amy, null, "line " + i, CommentBean.TYPE_MSG, amy, 0);
        }
        assertEquals(200, comments.getAdapter().getItemCount());
    }
}
