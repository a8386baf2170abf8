/*
 * Lists a "no music" entry first and then the downloaded tracks, marks the row whose id matches
 * the passed extra, and returns the tapped row's mId at once.
 */
package com.quavovo.kushow.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavovo.kushow.R;
import com.quavovo.kushow.activity.BasicActivity;
import com.quavovo.kushow.model.video.BGM;
import com.quavovo.kushow.ui.adapter.MusicSelectAdapter;
import com.quavovo.kushow.util.LocalResourceLoader;
import com.quavovo.kushow.util.TitleBarHelper;

import java.util.ArrayList;

/**
 * Picks the background music of a clip from the downloaded tracks, "no music" first. The current
 * choice (extra get_music_name, a track id) is marked; the pick goes back as get_music (0: none).
 */
public class SelectMusicActivity extends BasicActivity implements AdapterView.OnItemClickListener {
    private ArrayList<BGM> musicList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_music);
        TitleBarHelper.setup(getToolbar(), this, R.string.select_music_title, backClickListener);

        BGM none = new BGM();
        none.mName = getString(R.string.select_music_none);
        musicList = new ArrayList<>();
        musicList.add(none);
        musicList.addAll(LocalResourceLoader.loadLocalBgms());
        String current = getIntent().getStringExtra("get_music_name");
        for (BGM bgm : musicList) {
            // With no extra only the "no music" row is marked; otherwise a row is marked when its
            // mId as text equals the extra, e.g. "12" marks the track with mId 12, and if no id
            // matches no row is marked.
            bgm.isSelected = current == null ? bgm == none : current.equals(String.valueOf(bgm.mId));
        }
        ListView listView = (ListView) findViewById(R.id.select_music_list);
        listView.setAdapter(new MusicSelectAdapter(this, musicList));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // The position indexes musicList directly, since the adapter is given the same list, row 0
        // being "no music".
        data.putExtra("get_music", musicList.get(position).mId);
        setResult(RESULT_OK, data);
        finish();
        // The custom transition is set right after finish so it applies to this screen's closing.
        overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
    }
}
