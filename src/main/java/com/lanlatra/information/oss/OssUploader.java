/*
 * Sends local files to object storage through the client held in MainActivity.oss, which must be
 * set before any upload. getInstance lazily creates one shared instance that keeps no state. Each
 * method builds an object key from the user id that OssModule stores in Hawk and starts an
 * asynchronous put. It then reports to the UploadCallback either a URL made of a fixed host and
 * the key, or a short error label.
 */
package com.lanlatra.information.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.orhanobut.hawk.Hawk;
import com.lanlatra.information.MainActivity;

import java.util.UUID;

public class OssUploader {

    private static OssUploader uploader = null;

    public static OssUploader getInstance() {
        if (uploader == null) {
            uploader = new OssUploader();
        }
        return uploader;
    }


    // 上传方法
    public void uploadFile(String filePath, UploadCallback callback, String name) {
        // The id is read at each call and defaults to 0 when none is saved, so a later saveUserId
        // only changes later uploads.
        int userId = Hawk.get("user_id", 0);
        // For user 42 and name "report.pdf" the key is "file/user-flow/prod/42/report.pdf";
        // another file with that name from the same user is written to the same key.
        String target = "file/user-flow/prod/" + userId + "/" + name;
        PutObjectRequest putObjectRequest = new PutObjectRequest("xprinter-private", target, filePath);


        MainActivity.oss.asyncPutObject(putObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The URL is built from the key alone; nothing is read from the put result.
                callback.onSuccess("http://img.uploads.example/" + target);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Request exception
                if (clientException != null) {
                    // Client-side exception such as network exception.
                    clientException.printStackTrace();
                    // The labels passed to onFailure are fixed strings, and OssModule ignores
                    // them.
                    callback.onFailure("network error");
                }
                if (serviceException != null) {
                    callback.onFailure("server error");
                }
            }
        });

    }

    // 上传方法
    public void uploadImage(String filePath, UploadCallback callback) {
        int userId = Hawk.get("user_id", 0);
        // The key is a millisecond timestamp and a random UUID with ".png" whatever the source format is, e.g.
        // "img/user-banner/prod/42/<millis>-<uuid>.png", so images started in the same millisecond keep apart.
        String target = "img/user-banner/prod/" + userId + "/" + System.currentTimeMillis() + "-" + UUID.randomUUID() + ".png";
        PutObjectRequest putObjectRequest = new PutObjectRequest("xprinter-private", target, filePath);


        MainActivity.oss.asyncPutObject(putObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // As in uploadFile, the URL is the fixed host followed by the generated key.
                callback.onSuccess("http://img.uploads.example/" + target);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Request exception
                if (clientException != null) {
                    // Client-side exception such as network exception.
                    clientException.printStackTrace();
                    callback.onFailure("network error");
                }
                if (serviceException != null) {
                    callback.onFailure("server error");
                }
            }
        });


    }


}
