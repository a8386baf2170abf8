/*
 * Shows the end-of-show summary. The name and every figure come from string extras on the
 * launching intent, while the badge on the avatar is taken from the current user's cached info
 * through getMyUserInfo.
 */
package com.quavovo.rtmplive.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.util.TimeFormatter;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.views.RoundImageView;

import java.text.DecimalFormat;

public class FinishLiveShowActivity extends BasicActivity {
    private RoundImageView iconView;
    private TextView nameText;
    private TextView casttimeText;
    private TextView peopleNumText;
    private TextView praiseNumText;
    private TextView ticketsText;
    /**
     * Pads each duration part to at least two digits, so 5 becomes 05 while 123 stays 123.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("00");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_live_show);
        // Every value is read as a String extra. getStringExtra returns null for an extra that is
        // missing or was stored as another type, so a caller must put these as text.
        String iconUrl = getIntent().getStringExtra("iconUrl");
        String name = getIntent().getStringExtra("name");
        String casttime = getIntent().getStringExtra("casttime");
        String peopleNum = getIntent().getStringExtra("peoplenum");
        String praiseNum = getIntent().getStringExtra("praisenum");
        String tickets = getIntent().getStringExtra("tickets");
        String flower = getIntent().getStringExtra("flower");

        iconView = (RoundImageView) findViewById(R.id.finish_live_show_icon);
        iconView.setBorder(3.3f, 0xFF717171);
        nameText = (TextView) findViewById(R.id.finish_live_show_name);
        casttimeText = (TextView) findViewById(R.id.finish_live_show_casttime);
        peopleNumText = (TextView) findViewById(R.id.finish_live_show_peoplenum);
        praiseNumText = (TextView) findViewById(R.id.finish_live_show_praisenum);
        ticketsText = (TextView) findViewById(R.id.finish_live_show_tickets);

        HSingApplication.getInstance();
        ImageLoader.getInstance().displayImage(iconUrl, iconView, HSingApplication.avatarDisplayOptions);
        iconView.setAnchorIcon(UserInfoCache.getInstance().getMyUserInfo().getIdentity_icon());
        nameText.setText(name);
        // casttime must be a decimal number string, because Long.parseLong throws
        // NumberFormatException on null or any other text. The three parts of the split are shown
        // with the hour, minute and second labels.
        long[] times = TimeFormatter.splitDuration(Long.parseLong(casttime));
        // Parts 1, 5 and 9 read as 01, 05 and 09, each followed by its label string.
        casttimeText.setText(decimalFormat.format(times[0]) + getString(R.string.hour)
                + decimalFormat.format(times[1]) + getString(R.string.minute)
                + decimalFormat.format(times[2]) + getString(R.string.second));
        peopleNumText.setText(peopleNum);
        praiseNumText.setText(flower);
        ticketsText.setText(tickets);
    }
}
