/*
 * Payload of a progress broadcast: the download's file name and a percent from 0 to 100. It is
 * Serializable so it can go in the Intent extra.
 */
package com.alvara.service;

import java.io.Serializable;

public class ProgressDownload implements Serializable {
    public String id;
    public int progress;

    public ProgressDownload(String id, int progress) {
        this.id = id;
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
