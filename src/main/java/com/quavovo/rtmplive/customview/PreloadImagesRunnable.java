/*
 * Warms the image loader by requesting the image of every gift in the pay list, with the shared
 * gift display options and no listener.
 */
package com.quavovo.rtmplive.customview;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.rtmplive.model.GiftDialogEveryBean;

import java.util.ArrayList;

class PreloadImagesRunnable
        implements Runnable {
    final GiftDialogLayout layout;


    PreloadImagesRunnable(GiftDialogLayout layout) {
        this.layout = layout;
    }

    public void run() {
        ArrayList pay = (ArrayList) layout.giftBean.getPay();
        // Loops over a shallow copy, so adding or removing gifts on the pay list during the loop
        // does not change its length.
        ArrayList giftList = (ArrayList) pay.clone();
        int i = 0;
        for (int len = giftList.size(); i < len; i++) {
            ImageLoader.getInstance().loadImage(((GiftDialogEveryBean) giftList.get(i)).getImage(), HSingApplication.giftDisplayOptions, null);
        }
    }
}
