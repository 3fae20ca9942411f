/*
 * Public-field holder for a page's URL, index, thumbnail file path and title.
 */
package com.pelsavio.directpass.data;

public class WebPageData {
    public String url;
    public int index;
    public String thumbnail_file_path;
    public String title;
}
