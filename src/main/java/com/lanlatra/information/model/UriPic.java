/*
 * Carries an image path together with its base64 text, set once by the constructor and only read
 * afterward.
 */
package com.lanlatra.information.model;

import java.io.Serializable;

public class UriPic implements Serializable {
    private String base64;

    private String path;

    /**
     * Arguments come path first, then base64, the reverse of the field order.
     */
    public UriPic(String path, String base64) {
        this.path = path;
        this.base64 = base64;
    }

    public String getBase64() {
        return base64;
    }

    public String getPath() {
        return path;
    }
}
