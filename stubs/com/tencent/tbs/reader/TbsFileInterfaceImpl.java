// Stand-in for the TBS document reader SDK, which no registry serves. Its licence check is not passed here:
// initEngine refuses every key and the engine never loads. The reader is a plain stand-in for the renderer:
// it shows the file's name and path in the container.
package com.tencent.tbs.reader;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class TbsFileInterfaceImpl {
  public static final int LICENSE_REFUSED = -1;
  public static final int FILE_NOT_OPENED = -2;
  private static final List<String> EXTENSIONS =
      Arrays.asList("doc", "docx", "ppt", "pptx", "xls", "xlsx", "pdf", "txt");
  private static final TbsFileInterfaceImpl INSTANCE = new TbsFileInterfaceImpl();

  private FrameLayout container;
  private TextView view;

  public static TbsFileInterfaceImpl getInstance() {
    return INSTANCE;
  }

  /**
   * This stub ignores the key, while the real SDK keeps it for the licence check that initEngine
   * performs.
   */
  public static void setLicenseKey(String key) {
  }

  public static boolean isEngineLoaded() {
    return false;
  }

  /**
   * This always returns LICENSE_REFUSED here, whereas the real initEngine returns 0 once a valid
   * licence loads the engine.
   */
  public static int initEngine(Context context) {
    return LICENSE_REFUSED;
  }

  public static boolean canOpenFileExt(String ext) {
    return ext != null && EXTENSIONS.contains(ext.toLowerCase());
  }

  public int openFileReader(Context context, Bundle params, ITbsReaderCallback callback, FrameLayout container) {
    File file = new File(params.getString("filePath"));
    if (!file.isFile() || !canOpenFileExt(params.getString("fileExt"))) {
      return FILE_NOT_OPENED;
    }
    closeFileReader();
    view = new TextView(context);
    view.setText(file.getName() + "\n" + file.getPath());
    container.addView(view);
    this.container = container;
    return 0;
  }

  public void closeFileReader() {
    if (container != null) {
      container.removeView(view);
      container = null;
    }
  }
}
