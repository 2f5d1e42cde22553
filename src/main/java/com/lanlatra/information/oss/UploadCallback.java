/*
 * Reports an upload's outcome: a path on success, a message on failure.
 */
package com.lanlatra.information.oss;

public interface UploadCallback {
  void onSuccess(String path);
  void onFailure(String msg);
}
