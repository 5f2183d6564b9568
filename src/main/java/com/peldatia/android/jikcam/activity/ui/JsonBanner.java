/*
 * Plain data holder for one banner's image, text and link.
 */
package com.peldatia.android.jikcam.activity.ui;

public class JsonBanner {
    public String imageUrl;
    public String title;
    public String description;
    public String linkUrl;
}
