/*
 * Shows a local document inside this screen using the TBS file reader. The file name comes from
 * the "fileUrl" extra that MainActivity sets. The full path and a temp path are built under the
 * xlabel folder, and the extension is passed so the reader can check whether it supports the file.
 * The reader is closed when its callback reports the checked action, and again whenever the
 * activity is destroyed.
 */
package com.lanlatra.information;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;

import com.tencent.tbs.reader.ITbsReaderCallback;
import com.tencent.tbs.reader.TbsFileInterfaceImpl;

import java.io.File;

public class TbsX5ReadOfficeActivity extends AppCompatActivity {

  FrameLayout container;
  private String fileUrl;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tbs_read_office);
    ImmersionBar.setTitleBar(this, findViewById(R.id.tbs_toolbar));
    // Without this extra, the split in openDocument throws a NullPointerException.
    fileUrl = getIntent().getStringExtra("fileUrl");
    openDocument();
  }

  /**
   * Return键点击事件监听
   */
  public void onReturnClick(View view) {
    finish();
  }

  /**
   * 打开本地文档放在sdcard中
   */
  private void openDocument() {
    container = findViewById(R.id.fileContainer);

    // The extension is the last dot segment, so "report.final.docx" gives "docx". A name with no
    // dot passes the whole name through.
    String[] names = fileUrl.split("\\."); //通过点分割,获取文件类型
    String filePath = getExternalFilesDir("xlabel") + "/" + fileUrl;
    // 传递阅读界面的初始参数
    Bundle bundle = new Bundle();
    bundle.putString("filePath", filePath); // 文档的全路径名
    // The reader's temp path sits in a "temp" subfolder, using the same file name.
    String tempPath = getExternalFilesDir("xlabel") + File.separator + "temp/" + fileUrl;
    bundle.putString("tempPath", tempPath);
    bundle.putString("fileExt", names[names.length - 1]); //传递文档类型

    // 插件的回调，在阅读文档时，ReaderCallBack会回调阅读器各种事件
    ITbsReaderCallback readerCallBack = new ITbsReaderCallback() {
      @Override
      public void onCallBackAction(Integer actionType, Object args, Object result) {
        // The reader closes only for this exact action and typeId pair. All other callbacks are
        // ignored.
        if (7000 == actionType && args instanceof Bundle) {
          int id = ((Bundle) args).getInt("typeId");
          if (1 == id) {
            TbsFileInterfaceImpl.getInstance().closeFileReader();
          }
        }
      }
    };

    // 检查插件当前是否支持打开该文件
    if (TbsFileInterfaceImpl.canOpenFileExt(names[names.length - 1])) {
      // 核心代码：通过openFileReader接口，打开阅读界面
      int ret = TbsFileInterfaceImpl.getInstance().openFileReader(this, bundle, readerCallBack, container);
      // A non-zero return from openFileReader is shown to the user in a toast, along with the
      // code.
      if (ret != 0) {
        String error = "openFileReader失败, ret = " + ret;
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
      }
    }
  }

  @Override
  protected void onDestroy() {
    // Closing the reader here releases it when the user leaves the screen, even if the callback
    // already closed it.
    super.onDestroy();
    // 退出时关闭阅读界面
    TbsFileInterfaceImpl.getInstance().closeFileReader();
  }
}
