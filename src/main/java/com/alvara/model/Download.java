/*
 * One downloadable file of a Mod. It is Serializable so it can travel inside the Mod in an Intent,
 * and its download flag marks it as finished.
 */
package com.alvara.model;

import java.io.Serializable;

public class Download implements Serializable {
    public String title;
    public String fileName;
    public String url;
    public boolean download;

    public void setDownload(boolean download) {
        this.download = download;
    }
}
