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
import com.orhanobut.hawk.HawkBuilder;
import com.orhanobut.hawk.LogLevel;
import com.orhanobut.hawk.h_2;
import com.taobao.sophix.SophixManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tbs.reader.TbsFileInterfaceImpl;
import com.umeng.commonsdk.UMConfigure;
import com.lanlatra.information.model.UriPic;

import event.FilePickerTask;
import event.InitTask;

import java.io.File;

import org.greenrobot.eventbus.ThreadMode;

import q5.l_2;

import s2.i_2;
import s2.q_2;

import utils.UriUtils;

public class MainActivity extends ReactActivity {

  private boolean initialized = false;
  private int engineResult = -1;

  public static final String DOC = "application/msword";
  public static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
  public static final String PPT = "application/vnd.ms-powerpoint";
  public static final String PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
  public static final String XLS = "application/vnd.ms-excel application/x-excel";
  public static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
  public static final String PDF = "application/pdf";
  private DownloadManager downloadManager;
  public static OSS oss = null;

  @l_2(threadMode = ThreadMode.MAIN)
  public void onDownloadEvent(DownloadUrlEvent event) throws PackageManager.NameNotFoundException {
    downloadNewVer(event.getUrl());
  }

  @l_2(threadMode = ThreadMode.MAIN)
  public void onInitEvent(InitTask event) {
    initServices();
  }

  @l_2(threadMode = ThreadMode.MAIN)
  public void onScreenShot(ScreenSecureEvent event) {
    if (event.getEnabled()) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
  }

  @l_2(threadMode = ThreadMode.MAIN)
  public void onSelectEvent(FilePickerTask event) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_GET_CONTENT);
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
        XLSX,
        "image/*",
        "video/*",
        "application/zip",
        "application/x-rar-compressed"
      };
      intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
    }
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    startActivityForResult(intent, 3333);
  }

  @l_2(threadMode = ThreadMode.MAIN)
  public void downloadFileEvent(FileUrlEvent event) {
    if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(
        MainActivity.this,
        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
        10
      );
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
    return new LegacyRootDelegate(this, getMainComponentName());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    p5.a_2.f(this);
    super.onCreate(savedInstanceState);
    q5.c_2.c().o(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    q5.c_2.c().q(this);
  }

  public void downloadNewVer(String url) throws PackageManager.NameNotFoundException {
    downloadManager = new DownloadManager.b_2(this).b(url).a("xlabel.apk").C(R.drawable.ic_launcher_foreground).c();
    downloadManager.download();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
    super.onActivityResult(requestCode, resultCode, resultData);
    if (resultData == null) {
      return;
    }
    if (requestCode == 1) {
      UriPic p = UriUtils.toUriPic(MainActivity.this, resultData.getData());
      getReactInstanceManager()
        .getCurrentReactContext()
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit("insert_image", JSON.toJSONString(p));
    } else if (requestCode == 3333) {
      File file = UriUtils.toFile(MainActivity.this, resultData.getData());
      if (file == null) {
        return;
      }
      getReactInstanceManager()
        .getCurrentReactContext()
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit("select_file", file.getAbsolutePath());
    }
  }

  private String pendingFileUrl;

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
    String[] names = url.split("\\/"); //通过斜杠分割,获取文件名
    String filePath = getExternalFilesDir("xlabel") + "/" + names[names.length - 1];
    if (new File(filePath).exists()) {
      openFileActivity(names[names.length - 1]);
      getReactInstanceManager()
        .getCurrentReactContext()
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit("dismiss", "");
    } else {
      downloadFile(url);
    }
  }

  private void downloadFile(String url) {
    q_2
      .d()
      .c(url)
      .w(getExternalFilesDir("xlabel") + "", true)
      .D(
        new i_2() {
          @Override
          protected void a(s2.a_2 task) {}

          @Override
          protected void b(s2.a_2 task) {
            openFileActivity(task.M());
            getReactInstanceManager()
              .getCurrentReactContext()
              .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("dismiss", "");
          }

          @Override
          protected void c(s2.a_2 task, String etag, boolean isContinue, int soFarBytes,
            int totalBytes) {}

          @Override
          protected void d(s2.a_2 task, Throwable e) {
            getReactInstanceManager()
              .getCurrentReactContext()
              .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("dismiss", "");
          }

          @Override
          protected void f(s2.a_2 task, int soFarBytes, int totalBytes) {}

          @Override
          protected void g(s2.a_2 task, int soFarBytes, int totalBytes) {}

          @Override
          protected void h(s2.a_2 task, int currentBytes, int totalBytes) {}

          @Override
          protected void i(s2.a_2 task, Throwable e, int soFarBytes, int totalBytes) {}

          @Override
          protected void k(s2.a_2 task) {}
        }
      )
      .start();
  }

  private void openFileActivity(String fileUrl) {
    if (engineResult != 0) {
      Toast.makeText(this, "initEngine失败, 无法调用其他接口", Toast.LENGTH_LONG).show();
      return;
    }
    Intent x5ReadOfficeIntent = new Intent(this, TbsX5ReadOfficeActivity.class);
    x5ReadOfficeIntent.putExtra("fileUrl", fileUrl);
    MainActivity.this.startActivity(x5ReadOfficeIntent);
  }

  private void initOss() {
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
    oss = new OSSClient(getApplicationContext(), "oss-cn-shenzhen.aliyuncs.com", credentialProvider);
  }

  private void initServices() {
    q_2.h(this);
    CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    initTbsEngine();
    initOss();
    h_2.e(this)
      .l(HawkBuilder.EncryptionMethod.MEDIUM)
      .n(HawkBuilder.j(this))
      .m(LogLevel.FULL)
      .a();

    UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
    SophixManager.getInstance().queryAndLoadNewPatch();
  }

  private void initTbsEngine() {
    TbsFileInterfaceImpl.setLicenseKey("YOUR_TBS_LICENSE_KEY");
    if (!TbsFileInterfaceImpl.isEngineLoaded()) {
      engineResult = TbsFileInterfaceImpl.initEngine(this);
    }
  }
}
