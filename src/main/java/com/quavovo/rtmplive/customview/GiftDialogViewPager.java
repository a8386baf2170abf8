/*
 * Paged grid of gifts, 8 per page, used by the gift panel. setGiftItems and updatePointers split
 * the list into ceil(size/8) GiftGridView pages, all built over the same shared list; setGiftItems
 * then calls initPointers and updatePointers calls refreshPages. Cell clicks come back through
 * onItemClick: packet gifts are unpacked through GiftManager, and all others go to the listener
 * set by setOnItemClickListener. setSelectedItem records the selected page, cell and tab, and
 * setPerGirdViewSelection redraws that highlight only when asked with the same tab.
 */
package com.quavovo.rtmplive.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.util.GiftManager;
import com.quavovo.kushow.views.BaseViewPage;
import com.quavovo.kushow.views.LoadingDialog;
import com.quavovo.rtmplive.dialog.GiftOpenDialog;
import com.quavovo.rtmplive.model.GiftDialogEveryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager
 */
public class GiftDialogViewPager extends BaseViewPage {

    private int selectedItemPos = -1;
    private int selectedGridIndex = -1;
    /**
     * Tab tag of the current selection, or -1 when nothing is selected; setPerGirdViewSelection
     * compares against it.
     */
    private int pendingSelection = -1;
    private AdapterView.OnItemClickListener itemClickListener;
    List<GiftDialogEveryBean> giftList;
    /**
     * Absolute index of the last clicked cell, page times 8 plus position.
     */
    int selectedGiftIndex;

    GiftOpenDialog openDialog;

    public GiftDialogViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        openDialog = new GiftOpenDialog(context,new GiftConfirmClickListener(this,context));

    }

    public void setGiftItems(List<GiftDialogEveryBean> gifts) {
        // A null list becomes an empty one, which gives zero pages.
        giftList = gifts;
        if (giftList == null) {
            giftList = new ArrayList<GiftDialogEveryBean>();
        }
        int size = giftList.size();
        int page = size / 8;
        int itemsInLastPage = size % 8;
        // Rounds up: 17 gifts give 2 full pages plus a page holding 1, so 3 pages.
        pageCount = page + (itemsInLastPage == 0 ? 0 : 1);

        // Old page views are removed from the pager before new ones are built, so stale grids are
        // not left attached.
        for (int i = 0; i < pages.size(); i++) {
            removeView(pages.get(i));
        }
        pages.clear();
        for (int i = 0; i < pageCount; i++) {
            GiftGridView gridView = new GiftGridView(getContext(), i, this,giftList);
            pages.add(gridView);
        }
        super.initPointers(1);
    }

    public void updatePointers() {
        // Rebuilds the pages from the list already held, after items were removed from it;
        // setGiftItems must have run first so giftList is set.
        int size = giftList.size();
        int page = size / 8;
        int itemsInLastPage = size % 8;
        pageCount = page + (itemsInLastPage == 0 ? 0 : 1);

        for (int i = 0; i < pages.size(); i++) {
            removeView(pages.get(i));
        }
        pages.clear();
        for (int i = 0; i < pageCount; i++) {
            GiftGridView gridView = new GiftGridView(getContext(), i, this,giftList);
            pages.add(gridView);
        }
        super.refreshPages(1);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        this.itemClickListener = l;
    }

    public GridView getFirstGirdView() {
        if (pages != null && pages.size() >= 1) {
            return pages.get(0);
        }
        return null;
    }

    public void setSelectedItem(View grid, int position, int tag) {
        if (grid != null) {
            // Within one tab, only the matching page highlights the cell and every other page
            // clears its highlight.
            pendingSelection = tag;//用于控制每一个GridView是否需要绘制Selection
            for (int i = 0; i < pages.size(); i++) {
                GridView iterateGrid = pages.get(i);
                if (iterateGrid == grid) {
                    selectedGridIndex = i;
                    selectedItemPos = position;
                    ((GiftGridView) iterateGrid).setSelection(position);
                } else {
                    ((GiftGridView) iterateGrid).setSelection(-1);
                }
            }
        }else {
            //grid为空，引起带此源头性的复位
            selectedGridIndex = -1;
            pendingSelection = -1;
            selectedItemPos = -1;
            if(pages!=null){
                for (GridView iterateGrid:pages) {
                    ((GiftGridView) iterateGrid).setSelection(-1);
                }
            }
        }
    }

    /** tag标签，判断需要绘制那个GridView的Selection */
    public void setPerGirdViewSelection(int tag) {
        // Applied only when the tag equals pendingSelection, so a grid for a different tab does
        // not draw the other tab's highlight.
        if (tag == pendingSelection) {
            for (int i = 0; i < pages.size(); i++) {
                GridView iterateGrid = pages.get(i);
                if (i == selectedGridIndex) {
                    selectedGridIndex = i;
                    ((GiftGridView) iterateGrid).setSelection(selectedItemPos);
                } else {
                    ((GiftGridView) iterateGrid).setSelection(-1);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Page 1, cell 2 gives index 10. Entries with gid -1 and plain gifts go straight to the
        // listener. Entries with a packetid other than -1 are opened through unpackGift while a
        // loading dialog shows, and the listener is not called for them.
        selectedGiftIndex = currentPosition * 8 + position;
        if (giftList.get(selectedGiftIndex).getGid()==-1) {
            //判断是不是礼包点击
            itemClickListener.onItemClick(parent, view, position, id);
        }else if(giftList.get(selectedGiftIndex).getPacketid()!=-1){
            LoadingDialog.show(getContext(),getContext().getString(R.string.gift_hard_open),false);
            GiftManager.getInstance().unpackGift(giftList.get(selectedGiftIndex).getPacketid(),giftList.get(selectedGiftIndex).getGid(),new GiftPacketCallback(this,giftList.get(selectedGiftIndex)));
        }else{
            itemClickListener.onItemClick(parent, view, position, id);
        }
    }
}
