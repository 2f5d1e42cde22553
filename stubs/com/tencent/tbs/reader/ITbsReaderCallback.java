// Stand-in for the TBS document reader SDK, which no registry serves: the callback the reader calls.
package com.tencent.tbs.reader;

public interface ITbsReaderCallback {
  void onCallBackAction(Integer actionType, Object args, Object result);
}
