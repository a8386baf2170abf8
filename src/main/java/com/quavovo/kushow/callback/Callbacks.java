/*
 * Declares the selection callback, which receives the dialog and the chosen index.
 */
package com.quavovo.kushow.callback;

import com.quavovo.kushow.views.CustomDialog;

// 回调函数类, 用于统一回调函数接口
public interface Callbacks {
    interface OnSelectListener {
        void onSelect(CustomDialog dialog, int which);
    }
}
