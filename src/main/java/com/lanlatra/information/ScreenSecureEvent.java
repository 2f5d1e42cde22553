/*
 * Tells MainActivity whether to block screenshots; a null value throws there.
 */
package com.lanlatra.information;

public class ScreenSecureEvent {

  private Boolean enabled;

  public ScreenSecureEvent(Boolean enabled) {
    this.enabled = enabled;
  }

  public Boolean getEnabled() {
    return enabled;
  }
}
