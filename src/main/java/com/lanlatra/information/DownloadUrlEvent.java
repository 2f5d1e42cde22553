/*
 * Carries the download URL for an app update request through EventBus.
 */
package com.lanlatra.information;

public class DownloadUrlEvent {

  private String url;

  public DownloadUrlEvent(String url) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }
}
