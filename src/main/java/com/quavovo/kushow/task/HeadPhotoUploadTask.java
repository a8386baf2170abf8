/*
 * Uploads the cropped portrait as the user's head photo and reports every outcome through one
 * ResponseEvent with code 104. uploadPortrait shrinks the photo if it is over 40 KB, attaches it
 * to a POST and hands the reply to HeadPhotoUploadCallback. A successful reply is parsed on the
 * short pool, where the new head image string goes into the cached user info and the local
 * portrait bitmap is attached to the event. Network failures set netInvalid, and attach or JSON
 * problems set parseError.
 */
package com.quavovo.kushow.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.event.EventDispatcher.ResponseEvent;
import com.quavovo.kushow.model.UserInfo;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.kushow.util.PathUtils;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.http.RequestSender;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HeadPhotoUploadTask {

    /**
     * One event object serves the request and both callbacks; the response task resets only
     * success before parsing.
     */
    private ResponseEvent event = new ResponseEvent(104);

    public void uploadPortrait() {
        RequestParams params = new RequestParams();
        params.put("action", "UploadHeadPhoto");
        params.put("uid", "" + HSingApplication.getInstance().getUid());
        params.put("token", "" + HSingApplication.getInstance().getToken());

        // Fixed path that PortraitSaveTask also writes.
        File photo = new File(PathUtils.getPhotoDir(), "crop_portrait.jpg");
        // recompress with lower quality until the photo is at most 40 KB
        if (photo.length() > 40 * 1024) {
            try {
                // The smaller copy goes to a separate file, so the original crop stays for the
                // response task to decode.
                File upload = new File(PathUtils.getPhotoDir(), "upload.jpg");
                Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
                OutputStream out;
                // each pass lowers the quality by 20: 80, 60, 40, and so on. The loop ends once
                // upload.jpg fits or quality 0 has been tried.
                int quality = 80;
                while (true) {
                    // Each pass reopens the stream, which truncates upload.jpg before the next
                    // attempt; qualities 80, 60, 40, 20 and 0 give at most five passes.
                    out = new FileOutputStream(upload);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    quality -= 20;
                    out.flush();
                    out.close();
                    // From the first pass on, photo points at upload.jpg, even when the last
                    // attempt is still over the limit.
                    photo = upload;
                    if (upload.length() <= 40 * 1024 || quality < 0) {
                        break;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // A file that cannot be attached ends the upload with parseError posted and no request
            // sent.
            params.put("photo", photo);
        } catch (Exception e) {
            e.printStackTrace();
            event.parseError = true;
            EventDispatcher.getInstance().post(event);
            return;
        }

        RequestSender.sendRequest(ApiUrls.indexUrl, RequestSender.HttpMethod.POST, params, null, 0, null, new HeadPhotoUploadCallback(), 60000);
    }

    private class HeadPhotoUploadCallback extends RequestSender.ResponseHandler {

        @Override
        public void onSuccessData(int statusCode, Header[] headers, byte[] body) {
            // Parsing and bitmap decoding move off the callback thread onto the short pool.
            ExecutorManager.getInstance().executeShort(new HeadPhotoResponseTask(body));
        }

        @Override
        public void onFailureData(int statusCode, Header[] headers, byte[] body, Throwable error) {
            event.netInvalid = true;
            EventDispatcher.getInstance().post(event);

        }
    }


    private class HeadPhotoResponseTask implements Runnable {

        private byte[] body;

        public HeadPhotoResponseTask(byte[] body) {
            this.body = body;
        }

        @Override
        public void run() {
            // Decoded with the platform default charset.
            String data = new String(body);
            event.success = false;
            UserInfo userInfo = UserInfoCache.getInstance().getMyUserInfo();
            try {
                JSONObject response = new JSONObject(data);
                // Success needs a non-empty response_data string; a missing key or empty value
                // posts the event with success false and no other flag set.
                if (response.has("response_data")) {
                    String headImg = response.getString("response_data");
                    if (!TextUtils.isEmpty(headImg)) {
                        event.success = true;
                        userInfo.headImg = headImg;
                        UserInfoCache.getInstance().updateUserInfo(userInfo);

                        // Decodes the original crop, not upload.jpg, so the event carries the
                        // uncompressed image.
                        File portraitFile = new File(PathUtils.getPhotoDir(), "crop_portrait.jpg");
                        Bitmap portrait = BitmapFactory.decodeFile(portraitFile.getAbsolutePath());
                        event.extraInfo = portrait;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                event.parseError = true;
            }
            EventDispatcher.getInstance().post(event);
        }
    }
}
