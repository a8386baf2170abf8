/*
 * On confirm, closes the open dialog and takes the selected gift out of the list. It merges the
 * gift into the entry with the same gid and packetid -1, or appends it with packetid -1. Then it
 * rebuilds every 8-gift page of the pager from the updated list.
 */
package com.quavovo.rtmplive.customview;

import android.content.Context;
import android.view.View;

import com.quavovo.rtmplive.model.GiftDialogEveryBean;

class GiftConfirmClickListener
        implements View.OnClickListener {
    final GiftDialogViewPager pager;
    final Context context;

    GiftConfirmClickListener(GiftDialogViewPager pager, Context context)
    {
        this.pager = pager;
        this.context = context;
    }

    public void onClick(View view) {
        pager.openDialog.dismiss();

        // 更新模型
        GiftDialogEveryBean model = pager.giftList.remove(pager.selectedGiftIndex);
        int position = -1, i, len = pager.giftList.size();
        for (i = 0; i < len; i++) {

            // The selected item is already removed, so it never matches itself; gid 5 with num 3
            // merged into a gid 5 entry of num 2 leaves num 5.
            if(model.getGid() == pager.giftList.get(i).getGid() && pager.giftList.get(i).getPacketid() == -1){
                position = i;
                pager.giftList.get(i).setNum(pager.giftList.get(i).getNum() + model.getNum());
                break;
            }
        }
        if (position == -1) {
            model.setPacketid(-1);
            pager.giftList.add(model);
        }

        // 更新UI，必须全部刷新
        len = pager.giftList.size();
        // Ceiling of len / 8: 9 gifts give 2 pages, 8 give 1, 0 give 0.
        pager.pageCount = len / 8 + (len % 8 == 0 ? 0 : 1);

        // Old pages are detached from the pager first, because each GiftGridView takes its slice
        // of the list when it is built.
        for (i = 0; i < pager.pages.size(); i++) {
            pager.removeView(pager.pages.get(i));
        }
        pager.pages.clear();

        for (i = 0; i < pager.pageCount; i++) {
            pager.pages.add(new GiftGridView(context, i, pager, pager.giftList));
        }


        pager.refreshPages(1);
    }
}
