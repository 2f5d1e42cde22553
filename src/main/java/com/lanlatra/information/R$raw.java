/*
 * Three consecutive named integer constants; a private constructor blocks any instance.
 */
package com.lanlatra.information;

public final class R$raw {
  public static final int assets_html_quill=0x7f0f0000;
  public static final int keep=0x7f0f0001;
  public static final int picture_music=0x7f0f0002;
  private R$raw() {}
}
