/*
 * Builds and hands out the app's folder layout under a storage root, and provides small helpers
 * for writing, reading, copying and deleting files there. The path fields are shared static state
 * that initPaths fills all at once; each getter calls initPaths when its own field is still empty,
 * so the first getter call fixes every path against the storage state of that moment.
 * createDirectories recomputes the paths and then creates each folder on disk. The draft and dub
 * path helpers build names inside those folders, and moveDraftFilesIntoFolders moves loose draft
 * files into per-draft subfolders. Most I/O failures are printed and swallowed rather than thrown.
 */
package com.quavovo.kushow.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.model.Dub;
import com.quavovo.kushow.model.video.Draft;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

public class PathUtils {

    /**
     * Each path field stays null until initPaths runs, and that method assigns them all together,
     * so they always describe the same storage root.
     */
    private static String appDirName;

    private static String rosterIconDir;

    private static String gameIconDir;

    private static String groupIconDir;

    private static String voiceGroupIconDir;

    private static String downloadDir;

    private static String pictureDir;

    private static String audioDir;

    private static String chatBgDir;

    private static String photoDir;

    private static String recordingDir;

    private static String lyricMarkDir;

    private static String apkGameDir;

    private static String friendsVideoDir;

    private static String draftDir;

    private static String downloadCacheDir;

    /**
     * The mv and dub folders are nested under the app's download/mv and download subtrees; mkdirs
     * creates missing parents, so their creation order does not matter.
     */
    private static String mvMp3Dir;
    private static String mvMp3FileDir;
    private static String mvMp4Dir;
    private static String mvMp4FileDir;
    private static String mvMp4PhotoDir;
    private static String dubDir;
    private static String idolDir;

    /**
     * Creates or truncates the file and writes the whole array; any failure, such as a missing
     * parent folder, is only printed, so callers cannot tell whether the write happened.
     */
    public static void writeBytes(File file, byte[] data) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(fos != null) {
                try {
                    fos.close();
                } catch (Exception e) { }
            }
        }
    }

    /**
     * Always encodes as JPEG, whatever the file's extension, with quality passed straight to
     * Bitmap.compress (0 to 100). Nothing is written when the bitmap is null or external storage
     * is not mounted.
     */
    public static void saveBitmap(File file, Bitmap bm, int quality) {
        if(bm != null && isExternalStorageMounted()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            bm.compress(format, quality, bos);
            byte[] data = bos.toByteArray();
            try {
                writeBytes(file, data);
                bos.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Writes the string followed by a line separator; with append true it adds to the end of an
     * existing file, otherwise it replaces the contents.
     */
    public static void writeTextLine(File file, String str, boolean append) {
        FileOutputStream fos = null;
        PrintWriter pw = null;

        try {
            fos = new FileOutputStream(file, append);
            pw = new PrintWriter(fos);
            pw.println(str);
            pw.flush();
            fos.flush();
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the PrintWriter also closes the stream under it, so the second close
                // acts on an already closed stream.
                if(pw != null) {
                    pw.close();
                }
                if(fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as writeTextLine but without a trailing line separator, so consecutive calls in append
     * mode join their text on one line.
     */
    public static void writeText(File file, String str, boolean append) {
        FileOutputStream fos = null;
        PrintWriter pw = null;

        try {
            fos = new FileOutputStream(file, append);
            pw = new PrintWriter(fos);
            pw.print(str);
            pw.flush();
            fos.flush();
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(pw != null) {
                    pw.close();
                }
                if(fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an empty string when the file is null, storage is not mounted, the file is missing
     * or reading fails, so callers cannot tell an empty file from a failed read.
     */
    public static String readFile(File file) {
        String content = "";
        if(file != null && isExternalStorageMounted()) {
            if (file.exists()) {
                // The size is logged in whole kilobytes by integer division, so a 3000-byte file
                // logs 2.
                Logger.debug("FileUtil", "讀取文件"+file.getAbsolutePath()+","+file.length()/1024);
                InputStream in = null;
                try{
                    byte[] buff = new byte[4096];
                    int bytes;
                    in = new FileInputStream(file);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    while(true){
                        bytes = in.read(buff);
                        if(bytes != -1){
                            out.write(buff, 0, bytes);
                        } else {
                            break;
                        }
                    }
                    out.flush();
                    out.close();
                    // Decodes with the platform default charset, then removes every "$LINE$"
                    // marker together with the CRLF or LF line break after it, joining those lines
                    // into one.
                    content = out.toString().replace("$LINE$\r\n", "").replace("$LINE$\n", "");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) { }
                    }
                }
            } else {
                Logger.warn("FileUtil", "文件"+file.getAbsolutePath()+"不存在");
            }
        }
        return content;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Recomputes every path from the current storage root; segments after the root use hard-coded
     * forward slashes, while only the root join uses File.separator.
     */
    public static void initPaths() {
        String rootDir = getStorageRoot();
        appDirName = "kushow";

        rosterIconDir = rootDir + File.separator + appDirName + "/Icons/Roster";
        gameIconDir = rootDir + File.separator + appDirName + "/Icons/Game";
        groupIconDir = rootDir + File.separator + appDirName + "/Icons/Group";
        voiceGroupIconDir = rootDir + File.separator + appDirName + "/Icons/VoiceGroup";
        downloadDir = rootDir + File.separator + appDirName + "/Download";
        pictureDir = rootDir + File.separator + appDirName + "/Pictures";
        audioDir = rootDir + File.separator + appDirName + "/Audio";
        chatBgDir = rootDir + File.separator + appDirName+ "/Image/ChatBg";
        photoDir = rootDir + File.separator + appDirName + "/Photos";
        recordingDir = rootDir + File.separator + appDirName + "/Recordings";
        lyricMarkDir = rootDir + File.separator + appDirName + "/lyricmark";
        apkGameDir = rootDir + File.separator + appDirName + "/apk/game";
        friendsVideoDir = rootDir + File.separator + appDirName + "/video/friends";
        downloadCacheDir = rootDir + File.separator + appDirName + "/download/cache";
        mvMp3Dir = rootDir + File.separator + appDirName + "/download/mv/mp3";
        mvMp3FileDir = rootDir + File.separator + appDirName + "/download/mv/mp3/file";
        mvMp4Dir = rootDir + File.separator + appDirName + "/download/mv/mp4";
        mvMp4FileDir = rootDir + File.separator + appDirName + "/download/mv/mp4/file";
        mvMp4PhotoDir = rootDir + File.separator + appDirName + "/download/mv/mp4/photo";
        dubDir = rootDir + File.separator + appDirName + "/download/dub";
        idolDir = rootDir + File.separator + appDirName + "/download/idol";
        draftDir = rootDir + File.separator + appDirName + "/video/draft";
    }

    /**
     * Falls back to the app's internal cache folder only when external storage is both unmounted
     * and removable; non-removable storage is used even when it is not reported as mounted.
     */
    public static String getStorageRoot() {
        String rootDir;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable()) {
            rootDir = HSingApplication.getInstance().getCacheDir().getPath();
        } else {
            rootDir = Environment.getExternalStorageDirectory().getPath();
        }
        return rootDir;
    }

    /**
     * Each getter below follows the same pattern: an empty field triggers initPaths, which fills
     * all fields, not just this one.
     */
    public static String getRosterIconDir() {
        if(TextUtils.isEmpty(rosterIconDir)) initPaths();
        return rosterIconDir;
    }

    public static String getVoiceGroupIconDir() {
        if(TextUtils.isEmpty(voiceGroupIconDir)) initPaths();
        return voiceGroupIconDir;
    }

    public static String getDownloadDir() {
        if(TextUtils.isEmpty(downloadDir)) initPaths();
        return downloadDir;
    }

    public static String getPictureDir() {
        if(TextUtils.isEmpty(pictureDir)) initPaths();
        return pictureDir;
    }

    public static String getAudioDir() {
        if(TextUtils.isEmpty(audioDir)) initPaths();
        return audioDir;
    }

    public static String getChatBgDir() {
        if(TextUtils.isEmpty(chatBgDir)) initPaths();
        return chatBgDir;
    }

    public static String getPhotoDir() {
        if(TextUtils.isEmpty(photoDir)) initPaths();
        return photoDir;
    }

    public static String getLyricMarkDir() {
        if(TextUtils.isEmpty(lyricMarkDir)) initPaths();
        return lyricMarkDir;
    }

    public static String getApkGameDir() {
        if(TextUtils.isEmpty(apkGameDir)) initPaths();
        return apkGameDir;
    }

    public static String getFriendsVideoDir() {
        if(TextUtils.isEmpty(friendsVideoDir)) initPaths();
        return friendsVideoDir;
    }

    public static String getDraftDir() {
        if(TextUtils.isEmpty(draftDir)) initPaths();
        return draftDir;
    }

    public static String getDownloadCacheDir() {
        if(TextUtils.isEmpty(downloadCacheDir)) initPaths();
        return downloadCacheDir;
    }

    public static String getMvMp3Dir() {
        if(TextUtils.isEmpty(mvMp3Dir)) initPaths();
        return mvMp3Dir;
    }

    public static String getMvMp3FileDir() {
        if(TextUtils.isEmpty(mvMp3FileDir)) initPaths();
        return mvMp3FileDir;
    }

    public static String getMvMp4Dir() {
        if(TextUtils.isEmpty(mvMp4Dir)) initPaths();
        return mvMp4Dir;
    }

    public static String getMvMp4FileDir() {
        if(TextUtils.isEmpty(mvMp4FileDir)) initPaths();
        return mvMp4FileDir;
    }

    public static String getMvMp4PhotoDir() {
        if(TextUtils.isEmpty(mvMp4PhotoDir)) initPaths();
        return mvMp4PhotoDir;
    }

    public static String getDubDir() {
        if(TextUtils.isEmpty(dubDir)) initPaths();
        return dubDir;
    }

    public static String getIdolDir() {
        if(TextUtils.isEmpty(idolDir)) initPaths();
        return idolDir;
    }

    /**
     * initPaths runs first so the folders follow the current storage state even if paths were
     * computed earlier, and the getters below then never trigger it again. Existing folders are
     * left alone; mkdirs results are not checked.
     */
    public static void createDirectories() {

        initPaths();

        File rosterIconDir = new File(getRosterIconDir());
        if(!rosterIconDir.exists())
            rosterIconDir.mkdirs();

        File voiceGroupIconDir = new File(getVoiceGroupIconDir());
        if(!voiceGroupIconDir.exists())
            voiceGroupIconDir.mkdirs();

        File downloadDir = new File(getDownloadDir());
        if(!downloadDir.exists())
            downloadDir.mkdirs();

        File pictureDir = new File(getPictureDir());
        if(!pictureDir.exists())
            pictureDir.mkdirs();

        File audioDir = new File(getAudioDir());
        if(!audioDir.exists())
            audioDir.mkdirs();

        File chatBgDir = new File(getChatBgDir());
        if(!chatBgDir.exists())
            chatBgDir.mkdirs();

        File photoDir = new File(getPhotoDir());
        if(!photoDir.exists())
            photoDir.mkdirs();

        File lyricMarkDir = new File(getLyricMarkDir());
        if(!lyricMarkDir.exists())
            lyricMarkDir.mkdirs();

        File mkApkGameDir = new File(getApkGameDir());
        if(!mkApkGameDir.exists())
            mkApkGameDir.mkdirs();

        File mkFriendsVideoDir = new File(getFriendsVideoDir());
        if(!mkFriendsVideoDir.exists())
            mkFriendsVideoDir.mkdirs();

        File mkDownloadCacheDir = new File(getDownloadCacheDir());
        if(!mkDownloadCacheDir.exists())
            mkDownloadCacheDir.mkdirs();

        File mkMvMp3Dir = new File(getMvMp3Dir());
        if(!mkMvMp3Dir.exists())
            mkMvMp3Dir.mkdirs();

        File mkMvMp3FileDir = new File(getMvMp3FileDir());
        if(!mkMvMp3FileDir.exists())
            mkMvMp3FileDir.mkdirs();

        File mkMvMp4Dir = new File(getMvMp4Dir());
        if(!mkMvMp4Dir.exists())
            mkMvMp4Dir.mkdirs();

        File mkMvMp4FileDir = new File(getMvMp4FileDir());
        if(!mkMvMp4FileDir.exists())
            mkMvMp4FileDir.mkdirs();

        File mkMvMp4PhotoDir = new File(getMvMp4PhotoDir());
        if(!mkMvMp4PhotoDir.exists())
            mkMvMp4PhotoDir.mkdirs();

        File mkDubDir = new File(getDubDir());
        if(!mkDubDir.exists())
            mkDubDir.mkdirs();

        File mkIdolDir = new File(getIdolDir());
        if(!mkIdolDir.exists())
            mkIdolDir.mkdirs();

        File mkDraftDir = new File(getDraftDir());
        if(!mkDraftDir.exists())
            mkDraftDir.mkdirs();
    }

    /**
     * Deletes plain files, recurses into subfolders and then removes the folder itself. If
     * listFiles returns null, as for a plain file, the entry is deleted directly; a child that
     * fails to delete leaves its parent in place.
     */
    public static void deleteRecursively(File directory) {
        if(directory.exists()){
            //先删除目录下的文件
            File files[] = directory.listFiles();
            if(files != null && files.length > 0) {
                for(File file : files){
                    if (file != null) {
                        if (file.isFile()) {
                            file.delete();
                        } else if (file.isDirectory()) {
                            deleteRecursively(file);
                        }
                    }
                }
                directory.delete();
            }else{
                directory.delete();
            }
        }
    }

    /**
     * 刪除文件
     */
    public static boolean deleteFile(String path) {
        // True only when the path is non-empty, the file existed and File.delete succeeded; a
        // folder with contents is not removed.
        boolean isDeleted = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file != null && file.exists()) {
                isDeleted = file.delete();
            }
        }
        return isDeleted;
    }

    /**
     * 复制单个文件
     *
     * @param oldPath
     *            String 原文件路径
     * @param newPath
     *            String 复制后路径
     * @return boolean
     */
    public static boolean copyFile(String oldPath, String newPath) {
        // Overwrites any file at newPath but does not create its parent folder, so a missing
        // parent makes the copy fail and return false.
        boolean result = false;
        if (TextUtils.isEmpty(oldPath)) {
            return result;
        }
        File oldFile = new File(oldPath);
        if (oldFile.exists()) {
            FileInputStream fis = null;
            FileOutputStream fos = null;

            try {
                fis = new FileInputStream(oldPath); // 读入原文件
                fos = new FileOutputStream(newPath);
                byte[] buffer = new byte[1024];
                int byteRead;
                // Copies in 1024-byte chunks until read reports -1 at end of file.
                while ((byteRead = fis.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteRead);
                }
                fos.flush();
                result = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Returning from finally overrides a successful result, so a failure while
                    // closing either stream makes the copy count as failed.
                    return false;
                }
            }

        }
        return result;
    }

    /**
     * 复制文件，并先创建目标文件所在的文件夹
     */
    public static boolean copyFileWithParent(String oldPath, String newPath) {
        // The parent is everything before the last separator: "/a/b/c.txt" gives "/a/b", which is
        // created before delegating to copyFile.
        boolean result = false;
        int index = newPath.lastIndexOf(File.separator);
        String parentPath = newPath.substring(0, index);
        System.out.println("路径" + parentPath.toString());

        File parent = new File(parentPath);

        if (!parent.exists()) {
            parent.mkdirs();
        }

        if(copyFile(oldPath, newPath)){
            result = true;
        }

        return result;
    }

    /**
     * Deletes only the direct files whose names end in ".temp"; subfolders are not searched and
     * delete results are ignored.
     */
    public static void deleteTempFiles(String path) {
        File dir = new File(path);

        if (dir.exists()) {
            File[] tempFiles = dir.listFiles();
            if (tempFiles != null) {
                for (File f : tempFiles) {
                    if (f.isFile()) {
                        if (f.getName().endsWith(".temp")) {
                            f.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when both passes finish without error; an empty or missing path, a missing
     * folder or a null listing also give false. The ".v" pass must run first because it creates
     * each target folder that the ".cover" pass writes into.
     */
    public static boolean moveDraftFilesIntoFolders(String dirPath) {
        boolean isComplete = false;
        if (!TextUtils.isEmpty(dirPath)) {
            File draftDir = new File(dirPath);
            if (draftDir.exists()) {
                File[] files = draftDir.listFiles();
                if (files != null) {
                    // A true result from copyMatchingFiles signals an error, which stops the move
                    // at once, so ".cover" files stay in place if any ".v" copy failed.
                    if (copyMatchingFiles(files, null, null, null, ".v")) {
                        return false;
                    }
                    if (copyMatchingFiles(files, null, null, null, ".cover")) {
                        return false;
                    }
                    isComplete = true;
                }
            }
        }
        return isComplete;
    }

    /**
     * The stream parameters act as reused locals that are reassigned for each matching file. The
     * files array is the listing taken by the caller, so files deleted by an earlier pass are
     * skipped through the isFile check.
     */
    private static boolean copyMatchingFiles(File[] files, FileInputStream fis, FileOutputStream fos, String ss, String suffix) {
        // 把后缀为 suffix 的文件复制到去掉后缀的同名目录中，出错时立即返回 true
        for (File f : files) {
            String path = f.getPath();
            if (f.isFile() && path.endsWith(suffix) ) {
                // The target folder is the path minus its last extension, so "/d/1600.v" maps to
                // the folder "/d/1600".
                int dotIndex = path.lastIndexOf(".");
                File targetDir = new File(path.substring(0, dotIndex));
                // The name part starts at the last separator followed by '1', so it keeps that
                // separator and the full file name; for "/d/1600.v" the copy goes into the
                // "/d/1600" folder under the name "1600.v".
                String targetPath = targetDir + File.separator + path.substring(path.lastIndexOf(File.separator + "1", path.length()));

                // Only the ".v" pass creates the target folder; a ".cover" file whose folder is
                // missing fails on opening the output stream and aborts the pass.
                if (suffix.equals(".v") && !targetDir.exists()) {
                    targetDir.mkdirs();
                }
                try {
                    fis = new FileInputStream(path); // 读入原文件
                    fos = new FileOutputStream(targetPath);
                    byte[] buffer = new byte[1024];
                    int byteRead;
                    while ((byteRead = fis.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteRead);
                    }
                    fos.flush();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return true;
                } finally {
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return true;
                    }
                }
                //删除源文件
                deleteFile(path);
            }
        }
        return false;
    }

    public static String getDraftVideoPath(Draft draft) {
        // The video sits in a folder named after the draft's createTime, with the same value as
        // its file name plus ".l": createTime 1600 gives "<draftDir>/1600/1600.l".
        return getDraftDir() +  File.separator + draft.createTime + File.separator + draft.createTime + ".l";
    }

    public static String getDraftPath(Draft draft){
        // Same folder and base name as getDraftVideoPath but with no extension, so callers can add
        // their own suffix.
        return  getDraftDir() + File.separator + draft.createTime + File.separator + draft.createTime;
    }

    public static String getDraftDubPath(Draft draft){
        // The dub file for a draft lies directly in the dub folder, named by the draft's dubId
        // plus ".l"; getDubFilePath gives the same shape from a Dub's mId.
        return  getDubDir() + File.separator + draft.dubId + ".l";
    }

    public static String getDubFilePath(Dub dub){
        return  getDubDir() + File.separator + dub.mId + ".l";
    }

    public static String getDraftDubDirPath(Draft draft){
        // Returns the folder named by dubId alone, next to the ".l" file of the same name built by
        // getDraftDubPath.
        return  getDubDir() + File.separator + draft.dubId;
    }

    public static String getDubDirPath(Dub dub){
        return  getDubDir() + File.separator + dub.mId;
    }
}
