/*
 * Carries a document URL that MainActivity opens locally or downloads first.
 */
package com.lanlatra.information;

public class FileUrlEvent {

  private String url;

  public FileUrlEvent(String url) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }
}
