/*
 * Opens the zone selection screen from the profile screen, passing type 3 and the current zone
 * name. The choice comes back under request code 101.
 */
package com.quavovo.kushow.activity;

import android.content.Intent;
import android.view.View;

class SelectZoneClickListener implements View.OnClickListener {
    final SetBriefInfoActivity activity;

    SelectZoneClickListener(SetBriefInfoActivity setBriefInfoActivity) {
        this.activity = setBriefInfoActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        Intent intent = new Intent(this.activity, SelectZoneActivity.class);
        intent.putExtra("extra_type", 3);
        intent.putExtra("extra_name", this.activity.zoneName);
        this.activity.startActivityForResult(intent, 101);
    }
}
