/*
 * Filters the background-music and MV catalogues from MvManager down to the entries whose media
 * file exists locally. Each file is stored under the entry's id in the matching directory.
 * Matching entries are updated in place with their local path and, for MVs, their thumbnail
 * drawables. They are returned in catalogue order, and entries without a file are dropped.
 */
package com.quavovo.kushow.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.api.MvManager;
import com.quavovo.kushow.model.MvMp4;
import com.quavovo.kushow.model.video.BGM;

import java.io.File;
import java.util.ArrayList;

public class LocalResourceLoader {

    public static ArrayList<BGM> loadLocalBgms() {
        ArrayList<BGM> bgmList = new ArrayList<>();
        ArrayList<BGM> results = MvManager.loadMp3Bgms();
        for (BGM bgm : results) {
            // The file name is the bare id, so id 42 is looked up as "42" in the MP3 directory.
            File bgmFile = new File(PathUtils.getMvMp3FileDir(), String.valueOf(bgm.mId));
            if (bgmFile.exists()) {
                bgm.mLocalPath = bgmFile.getPath();
                bgmList.add(bgm);
            }
        }
        return bgmList;
    }

    public static ArrayList<MvMp4> loadLocalMvs() {
        ArrayList<MvMp4> mvList = new ArrayList<>();
        ArrayList<MvMp4> mp4List = MvManager.loadMp4Mvs();
        for (MvMp4 mp4 : mp4List) {
            File mvFile = new File(PathUtils.getMvMp4FileDir(), String.valueOf(mp4.mId));
            if (mvFile.exists()) {
                mp4.mLocalPath = mvFile.getPath();
                File photoFile = new File(PathUtils.getMvMp4PhotoDir(), String.valueOf(mp4.mId));
                // The pressed-state thumbnail uses the same id with a "_p" suffix, e.g. "42_p".
                // Either thumbnail may be missing, which leaves its drawable unset while the MV is
                // still listed.
                File photoPressedFile = new File(PathUtils.getMvMp4PhotoDir(), String.valueOf(mp4.mId) + "_p");
                // Thumbnails are decoded for a 77 x 100 dp target, converted to pixels for the
                // current screen density.
                int w = DisplayUtil.dpToPx(HSingApplication.getInstance(), 77);
                int h = DisplayUtil.dpToPx(HSingApplication.getInstance(), 100);
                if (photoFile.exists()) {
                    Bitmap photoBitmap = BitmapUtils.decodeFile(photoFile.getPath(), w, h);
                    mp4.mDrawable = new BitmapDrawable(HSingApplication.getInstance().getResources(), photoBitmap);
                }
                if (photoPressedFile.exists()) {
                    Bitmap pressedBitmap = BitmapUtils.decodeFile(photoPressedFile.getPath(), w, h);
                    mp4.mPressedDrawable = new BitmapDrawable(HSingApplication.getInstance().getResources(), pressedBitmap);
                }
                mvList.add(mp4);
            }
        }
        return mvList;
    }
}
