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
        // Opens the zone picker with type 3 and the current zone name. The choice returns under
        // request code 101.
        Intent intent1 = new Intent(this.activity, SelectZoneActivity.class);
        intent1.putExtra("extra_type", 3);
        intent1.putExtra("extra_name", this.activity.zoneName);
        this.activity.startActivityForResult(intent1, 101);
    }
}
