/*
 * Hosts the React Native screen and acts as a bridge between native features and JavaScript. Other
 * code posts EventBus events, and this activity handles them on the main thread. The events can
 * start an APK update download, initialise third-party services, switch screenshot blocking on or
 * off, open the system file picker, or open a document. Results go back to JavaScript as device
 * events: "insert_image", "select_file" and "dismiss". To open a document, the code checks storage
 * permission, then calls openOrDownload, which may call downloadFile, and then openFileActivity.
 * That last step works only after an InitTask has run initServices, because that call sets
 * engineResult and sets up FileDownloader.
 */
package com.lanlatra.information;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.azhon.appupdate.manager.DownloadManager;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.orhanobut.hawk.Hawk;
import com.taobao.sophix.SophixManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tbs.reader.TbsFileInterfaceImpl;
import com.umeng.commonsdk.UMConfigure;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.lanlatra.information.model.UriPic;

import event.FilePickerTask;
import event.InitTask;

import java.io.File;

import org.devio.rn.splashscreen.SplashScreen;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import utils.UriUtils;

public class MainActivity extends ReactActivity {

  private boolean initialized = false;
  /**
   * Holds the return code from initEngine. openFileActivity goes ahead only when this is 0. The
   * value stays -1 until initTbsEngine actually calls initEngine.
   */
  private int engineResult = -1;

  /**
   * These MIME types feed the file picker in onSelectEvent.
   */
  public static final String DOC = "application/msword";
  public static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
  public static final String PPT = "application/vnd.ms-powerpoint";
  public static final String PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
  public static final String XLS = "application/vnd.ms-excel";
  public static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
  public static final String PDF = "application/pdf";
  /**
   * downloadNewVer replaces this field on every call.
   */
  private DownloadManager downloadManager;
  /**
   * This field is static, so it outlives any one activity instance. It stays null until initOss
   * runs, and each InitTask replaces it.
   */
  public static OSS oss = null;

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDownloadEvent(DownloadUrlEvent event) throws PackageManager.NameNotFoundException {
    downloadNewVer(event.getUrl());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onInitEvent(InitTask event) {
    initServices();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onScreenShot(ScreenSecureEvent event) {
    if (event.getEnabled()) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSelectEvent(FilePickerTask event) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_GET_CONTENT);
    // The pipe-joined type string names only the Word, PowerPoint and PDF types. On KitKat and
    // later, the EXTRA_MIME_TYPES array adds spreadsheets, images, video and archives.
    String fileTypes = DOC + "|" + DOCX + "|" + PPT + "|" + PPTX + "|" + PDF;
    intent.setType(fileTypes);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      final String[] mimeTypes = {
        DOC,
        DOCX,
        PPT,
        PPTX,
        PDF,
        XLS,
        "application/x-excel",
        XLSX,
        "image/*",
        "video/*",
        "application/zip",
        "application/x-rar-compressed"
      };
      intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
    }
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    // onActivityResult matches request code 3333 and reports the chosen file path as
    // "select_file".
    startActivityForResult(intent, 3333);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void downloadFileEvent(FileUrlEvent event) {
    if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(
        MainActivity.this,
        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
        10
      );
      // The permission result arrives later on the main thread, so this field is set before it is
      // read, even though it is assigned after the request.
      this.pendingFileUrl = event.getUrl();
    } else {
      openOrDownload(event.getUrl());
    }
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "XInformation";
  }

  /**
   * Returns the {@link ReactActivityDelegate} that creates the root view with the old renderer
   * (Paper).
   */
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    // Uses LegacyRootDelegate so the root view runs without Fabric or the concurrent root.
    return new LegacyRootDelegate(this, getMainComponentName());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The splash screen is shown before super.onCreate builds the React root view.
    SplashScreen.show(this);
    super.onCreate(savedInstanceState);
    // Registering here and unregistering in onDestroy limits event delivery to this instance's
    // lifetime.
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  public void downloadNewVer(String url) throws PackageManager.NameNotFoundException {
    // The APK is always saved as "xlabel.apk", whatever the URL's own file name is.
    downloadManager = new DownloadManager.Builder(this).apkUrl(url).apkName("xlabel.apk").smallIcon(R.drawable.ic_launcher_foreground).build();
    downloadManager.download();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
    super.onActivityResult(requestCode, resultCode, resultData);
    // When the result has no data, such as a cancelled pick, nothing is sent to JavaScript.
    if (resultData == null) {
      return;
    }
    if (requestCode == 1) {
      // Request code 1 turns the returned URI into a UriPic and sends it to JavaScript as JSON.
      UriPic p = UriUtils.toUriPic(MainActivity.this, resultData.getData());
      getReactInstanceManager()
        .getCurrentReactContext()
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit("insert_image", JSON.toJSONString(p));
    } else if (requestCode == 3333) {
      File file = UriUtils.toFile(MainActivity.this, resultData.getData());
      // If UriUtils cannot produce a File, no "select_file" event is sent.
      if (file == null) {
        return;
      }
      getReactInstanceManager()
        .getCurrentReactContext()
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit("select_file", file.getAbsolutePath());
    }
  }

  /**
   * Holds the URL between the permission request and its result. Only the code 10 branch reads it.
   */
  private String pendingFileUrl;

  /**
   * Forces the older renderer: the root view has Fabric turned off and concurrent root disabled.
   */
  public static class LegacyRootDelegate extends ReactActivityDelegate {

    public LegacyRootDelegate(ReactActivity activity, String mainComponentName) {
      super(activity, mainComponentName);
    }

    @Override
    protected ReactRootView createRootView() {
      ReactRootView reactRootView = new ReactRootView(getContext());
      reactRootView.setIsFabric(false);
      return reactRootView;
    }

    @Override
    protected boolean isConcurrentRootEnabled() {
      return false;
    }
  }

  @Override
  public void onRequestPermissionsResult(
    int requestCode,
    String[] permissions,
    int[] grantResults
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only request code 10 is handled. Any other code stops after the super call.
    switch (requestCode) {
      case 10:
        // 授权成功
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          openOrDownload(pendingFileUrl);
        } else {
          Toast.makeText(MainActivity.this, "授权失败！", Toast.LENGTH_LONG).show();
        }
        break;
    }
  }

  private void openOrDownload(String url) {
    // The local file name is the last "/" segment, so "files/report.pdf?v=2" becomes
    // "report.pdf?v=2".
    String[] names = url.split("\\/"); //通过斜杠分割,获取文件名
    // This must stay the same folder that downloadFile writes to and that TbsX5ReadOfficeActivity
    // reads from.
    String filePath = getExternalFilesDir("xlabel") + "/" + names[names.length - 1];
    // If a file with the same name already exists, it is opened without downloading again.
    if (new File(filePath).exists()) {
      openFileActivity(names[names.length - 1]);
      // "dismiss" tells JavaScript that the flow has finished, on both the open path and the
      // download path.
      getReactInstanceManager()
        .getCurrentReactContext()
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit("dismiss", "");
    } else {
      downloadFile(url);
    }
  }

  private void downloadFile(String url) {
    // FileDownloader.setup in initServices must have run before this call.
    FileDownloader
      .getImpl()
      .create(url)
      .setPath(getExternalFilesDir("xlabel") + "", true)
      .setListener(
        new FileDownloadListener() {
          @Override
          protected void blockComplete(BaseDownloadTask task) {}

          @Override
          protected void completed(BaseDownloadTask task) {
            // Only the bare file name is passed. The reader activity adds the xlabel folder in
            // front of it.
            openFileActivity(task.getFilename());
            getReactInstanceManager()
              .getCurrentReactContext()
              .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("dismiss", "");
          }

          @Override
          protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes,
            int totalBytes) {}

          @Override
          protected void error(BaseDownloadTask task, Throwable e) {
            // A failed download only sends "dismiss". No message is shown to the user.
            getReactInstanceManager()
              .getCurrentReactContext()
              .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("dismiss", "");
          }

          @Override
          protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {}

          @Override
          protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {}

          @Override
          protected void progress(BaseDownloadTask task, int currentBytes, int totalBytes) {}

          @Override
          protected void retry(BaseDownloadTask task, Throwable e, int retryingTimes, int soFarBytes) {}

          @Override
          protected void warn(BaseDownloadTask task) {}
        }
      )
      .start();
  }

  private void openFileActivity(String fileUrl) {
    // A non-zero engineResult stops the reader from opening and shows a toast instead.
    if (engineResult != 0) {
      Toast.makeText(this, "initEngine失败, 无法调用其他接口", Toast.LENGTH_LONG).show();
      return;
    }
    Intent x5ReadOfficeIntent = new Intent(this, TbsX5ReadOfficeActivity.class);
    // The extra holds the file name relative to the xlabel folder, not a full URL.
    x5ReadOfficeIntent.putExtra("fileUrl", fileUrl);
    MainActivity.this.startActivity(x5ReadOfficeIntent);
  }

  private void initOss() {
    // Builds the shared static OSS client: 15-second connection and socket timeouts, at most 5
    // requests at once, and 2 retries after a failed request.
    OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(
      "YOUR_OSS_ACCESS_KEY_ID",
      "YOUR_OSS_ACCESS_KEY_SECRET"
    );

    ClientConfiguration conf = new ClientConfiguration();
    conf.setConnectionTimeout(15 * 1000);
    // 设置socket超时时间
    conf.setSocketTimeout(15 * 1000);
    // 设置最大并发请求数
    conf.setMaxConcurrentRequest(5);
    // 设置失败请求重试次数
    conf.setMaxErrorRetry(2);
    oss = new OSSClient(getApplicationContext(), "oss-cn-shenzhen.aliyuncs.com", credentialProvider, conf);
  }

  private void initServices() {
    // Runs again each time an InitTask arrives. FileDownloader must be set up before downloadFile
    // is called, and initTbsEngine provides engineResult for openFileActivity.
    FileDownloader.setup(this);
    CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    initTbsEngine();
    initOss();
    Hawk.init(this).build();

    UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
    SophixManager.getInstance().queryAndLoadNewPatch();
  }

  private void initTbsEngine() {
    // The license key is set before checking whether the engine is loaded. If the engine is
    // already loaded, engineResult keeps its previous value.
    TbsFileInterfaceImpl.setLicenseKey("YOUR_TBS_LICENSE_KEY");
    if (!TbsFileInterfaceImpl.isEngineLoaded()) {
      engineResult = TbsFileInterfaceImpl.initEngine(this);
    }
  }
}
