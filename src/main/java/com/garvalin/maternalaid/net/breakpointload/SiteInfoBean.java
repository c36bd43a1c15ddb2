/*
 * Holds one download task's source URL, target directory, file name and range count; the values
 * are set only by the constructor and are read by SiteFileFetch.
 */
package com.garvalin.maternalaid.net.breakpointload;

/**
 * 断点续传下载任务信息：下载地址、保存目录、文件名、分段数
 */
public class SiteInfoBean {
    private String siteURL;
    private String filePath;
    private String fileName;
    /**
     * Number of ranges for a fresh start; a resume uses the count stored in .info instead.
     */
    private int splitter;

    public SiteInfoBean(String siteURL, String filePath, String fileName, int splitter) {
        this.siteURL = siteURL;
        this.filePath = filePath;
        this.fileName = fileName;
        this.splitter = splitter;
    }

    public String getSiteURL() {
        return siteURL;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public int getSplitter() {
        return splitter;
    }
}
