/*
 * Bridges uploads to JavaScript as the native module "OssModule". saveUserId stores the user id
 * under "user_id" in Hawk, and OssUploader reads it there for each object key, so it should run
 * before uploads or id 0 is used. The multi-upload methods parse a JSON array of local paths,
 * start one asynchronous upload per path through the OssUploader singleton, gather the returned
 * URLs and resolve the promise once through sendPathToReat. The single-image method resolves with
 * one URL, or with null and a toast.
 */
package com.lanlatra.information.oss;

import android.os.Environment;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

public class OssModule extends ReactContextBaseJavaModule {
    public ReactApplicationContext reactContext;

    public OssModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
        this.reactContext = reactApplicationContext;
    }

    @Override
    @NonNull
    public String getName() {
        return "OssModule";
    }

    @ReactMethod
    public void saveUserId(int userId) {
        // Any storage error is swallowed, so a failed save leaves the earlier id, or the default
        // 0, in place for later uploads.
        try {
            Hawk.put("user_id", userId);
        } catch (Exception e) {
        }
    }

    @ReactMethod
    public void uploadMutipleFile(String files, Promise promise) {
        // The argument is a JSON array of path strings, e.g. ["/sdcard/a.pdf","/sdcard/b.pdf"]
        // gives two uploads and a starting count of 2.
        List<String> filesList = JSON.parseArray(files, String.class);
        List<String> ossPaths = new ArrayList<>();
        // The count sits in a one-element array so the anonymous callbacks can decrement it. They
        // lock on it, as the uploads finish on the SDK's worker threads. The promise resolves when
        // it reaches zero, whether each upload succeeded or failed, or at once when there are none.
        int[] count = {filesList.size()};
        if (count[0] == 0) {
            sendPathToReat(ossPaths, promise);
        }
        for (String path : filesList) {
            String[] arr = path.split("\\/");
            // The last segment after a slash becomes the object name, e.g.
            // "/sdcard/docs/report.pdf" gives "report.pdf", so two paths ending in the same name
            // map to the same key.
            String fileName = arr[arr.length - 1];
            OssUploader.getInstance().uploadFile(path, new UploadCallback() {
                @Override
                public void onSuccess(String s) {
                    synchronized (count) {
                        count[0]--;
                        // URLs are added in completion order, which may differ from the input
                        // order.
                        ossPaths.add(s);
                        if (count[0] == 0) {
                            sendPathToReat(ossPaths, promise);
                        }
                    }
                }

                @Override
                public void onFailure(String s) {
                    synchronized (count) {
                        count[0]--;
                        if (count[0] == 0) {
                            sendPathToReat(ossPaths, promise);
                        }
                    }
                }
            }, fileName);
        }
    }

    @ReactMethod
    public void uploadMutipleImg(String imgs, Promise promise) {
        List<String> filesList = JSON.parseArray(imgs, String.class);
        List<String> ossPaths = new ArrayList<>();
        // Image keys are generated by OssUploader, so no name is taken from the path here; the
        // counting works as in uploadMutipleFile.
        int[] count = {filesList.size()};
        if (count[0] == 0) {
            sendPathToReat(ossPaths, promise);
        }
        for (String path : filesList) {
            OssUploader.getInstance().uploadImage(path, new UploadCallback() {
                @Override
                public void onSuccess(String s) {
                    synchronized (count) {
                        count[0]--;
                        ossPaths.add(s);
                        if (count[0] == 0) {
                            sendPathToReat(ossPaths, promise);
                        }
                    }
                }

                @Override
                public void onFailure(String s) {
                    synchronized (count) {
                        count[0]--;
                        if (count[0] == 0) {
                            sendPathToReat(ossPaths, promise);
                        }
                    }
                }
            });
        }
    }

    @ReactMethod
    public void uploadSingleImg(String path, Promise promise) {
        String[] arr = path.split("\\/");

        String url;

        if (path.startsWith("file")) {
            url = reactContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + arr[arr.length - 1];
        } else {
            url = path;
        }
        OssUploader.getInstance().uploadImage(url, new UploadCallback() {
            @Override
            public void onSuccess(String s) {
                promise.resolve(s);
            }

            @Override
            public void onFailure(String s) {
                // Failure resolves with null rather than rejecting, so JavaScript has to check for
                // null.
                promise.resolve(null);
                Toast.makeText(reactContext, "上传失败", Toast.LENGTH_LONG).show();
            }
        });

    }

    private void sendPathToReat(List<String> paths, Promise promise) {
        // An empty list means no file was given or every upload failed; when only some failed,
        // just the successful URLs are sent, as a JSON array string.
        if (paths.size() == 0) {
            promise.resolve(null);
            Toast.makeText(reactContext, "上传失败", Toast.LENGTH_LONG).show();
        } else {
            promise.resolve(JSON.toJSONString(paths));
        }
    }
}
