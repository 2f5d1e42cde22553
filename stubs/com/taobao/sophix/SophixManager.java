// Stand-in for the Sophix hot-patch service, which no registry serves and which can't be reached here:
// there is no patch server, so a query loads no patch.
package com.taobao.sophix;

public class SophixManager {
  private static final SophixManager INSTANCE = new SophixManager();

  public static SophixManager getInstance() {
    return INSTANCE;
  }

  /**
   * This does nothing here, whereas the real call asks the Sophix server for a new patch and loads
   * it.
   */
  public void queryAndLoadNewPatch() {
  }
}
