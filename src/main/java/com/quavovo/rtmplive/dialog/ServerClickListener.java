/*
 * Handles a tap on a server row: the row's tag gives its index, that URL entry gets inuse 1 and
 * every other entry 0, then the popup's own item listener runs.
 */
package com.quavovo.rtmplive.dialog;

import android.view.View;

class ServerClickListener implements View.OnClickListener {
    final ServerSelectPopup popup;

    ServerClickListener(ServerSelectPopup serverselectpopup) {
        popup = serverselectpopup;
    }

    @Override
    public void onClick(View v) {
        int index =(int) v.getTag();
        for (int i = 0; i< popup.serverBean.getUrls().size(); i++){
            if(i == index) {
                popup.serverBean.getUrls().get(i).setInuse(1);
            }else{
                popup.serverBean.getUrls().get(i).setInuse(0);
            }
        }
        popup.itemClickListener.onClick(v);
    }

}
