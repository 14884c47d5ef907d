/*
 * Gson model that reads the JSON field imagelink into a read-only string.
 */
package com.valvivo.broken_screen_prank.model;

import com.google.gson.annotations.SerializedName;

public class ImageLinkItem {
    @SerializedName("imagelink")
    private String imageLink;

    public String getImageLink() {
        return imageLink;
    }
}
