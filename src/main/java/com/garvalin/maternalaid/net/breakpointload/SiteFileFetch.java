/*
 * Downloads one URL into a file through several parallel HTTP Range requests, one
 * FileSplitterFetch thread per byte range. Each range's next byte and last byte are kept in a
 * binary .info file beside the download so that a later instance can resume. The constructor
 * resumes if both files exist and starts fresh otherwise. run() probes the length and splits
 * ranges on a fresh start, sizes the file and starts the workers. It then polls them every 500 ms,
 * copying their positions back, rewriting .info and reporting the percent done. The loop ends on a
 * stop request, on any worker failure, or when every range is done, which deletes .info.
 */
package com.garvalin.maternalaid.net.breakpointload;

import com.garvalin.maternalaid.util.JETLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 断点续传下载线程：把文件按分段数用HTTP Range多线程下载，下载未完成时在保存目录中保留
 * "文件名.info"记录各段的进度，下次从记录处继续，完成后删除.info文件
 */
public class SiteFileFetch extends Thread {
    private static final String TAG = SiteFileFetch.class.getSimpleName();

    /** 获取文件长度失败 */
    public static final int ERROR_LENGTH = -1;
    /** 下载的文件不存在 */
    public static final int ERROR_NOT_FOUND = -2;
    /** 下载过程中出错 */
    public static final int ERROR_FETCH = -3;

    /**
     * Connect and read timeout in milliseconds, used by the length probe and by every range
     * request.
     */
    private static final int TIMEOUT = 20 * 1000;

    private SiteInfoBean siteInfoBean;
    private File saveFile;
    private File infoFile;
    private long fileLength = -1;
    /**
     * Inclusive byte bounds per range. startPos[i] moves forward as bytes are written, so a range
     * is finished once it passes endPos[i].
     */
    private long[] startPos;
    private long[] endPos;
    private FileSplitterFetch[] splitterFetches;
    private boolean firstDown = true;
    /**
     * Volatile because siteStop is called from other threads while run() polls this flag.
     */
    private volatile boolean stop = false;
    private volatile boolean completed = false;
    private LoadProgressListener loadProgListener;

    /**
     * The bean's splitter count must be at least 1, since 0 would make splitRanges divide by zero
     * on a fresh start. A truncated .info makes readPos throw from here.
     */
    public SiteFileFetch(SiteInfoBean bean) throws IOException {
        siteInfoBean = bean;
        File dir = new File(bean.getFilePath());
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can not create directory " + dir);
        }
        saveFile = new File(dir, bean.getFileName());
        infoFile = new File(dir, bean.getFileName() + ".info");
        // Resuming needs both files, and if either is missing the download starts over. On resume
        // the range count comes from .info, not from the bean.
        if (infoFile.exists() && saveFile.exists()) {
            firstDown = false;
            readPos();
        } else {
            startPos = new long[bean.getSplitter()];
            endPos = new long[bean.getSplitter()];
        }
    }

    public void setLoadProgListener(LoadProgressListener listener) {
        this.loadProgListener = listener;
    }

    public String getLoadSaveFilePath() {
        return saveFile.getAbsolutePath();
    }

    public boolean hasCompleted() {
        return completed;
    }

    /**
     * 停止下载，已下载的进度保留在.info文件中
     */
    public void siteStop() {
        stop = true;
        if (splitterFetches != null) {
            for (FileSplitterFetch fetch : splitterFetches) {
                if (fetch != null) {
                    fetch.splitterStop();
                }
            }
        }
    }

    @Override
    public void run() {
        if (loadProgListener != null) {
            loadProgListener.onstartLoad();
        }
        try {
            if (firstDown) {
                int lengthResult = fetchFileLength();
                // A probe error ends the run before anything is written, so no .info is left
                // behind.
                if (lengthResult != 0) {
                    notifyStop(lengthResult, lengthResult == ERROR_NOT_FOUND ? "file not found" : "can not get file length");
                    return;
                }
                // fetchFileLength may have cut the arrays down to one range when the server
                // answered 200, so the split uses however many ranges are left.
                splitRanges();
                // 新下载，清除同名的旧文件
                if (saveFile.exists()) {
                    saveFile.delete();
                }
                // Written before the workers start, so the record exists even if the loop never
                // reaches a poll.
                writePos();
            }
            RandomAccessFile raf = new RandomAccessFile(saveFile, "rw");
            try {
                // Setting the full length first lets each worker seek straight to its own offset;
                // on resume the file keeps the same size.
                raf.setLength(fileLength);
            } finally {
                raf.close();
            }

            // One worker is started per range, including finished ones, which end at once with
            // over set.
            splitterFetches = new FileSplitterFetch[startPos.length];
            for (int i = 0; i < startPos.length; i++) {
                splitterFetches[i] = new FileSplitterFetch(siteInfoBean.getSiteURL(), saveFile, startPos[i], endPos[i]);
                splitterFetches[i].start();
            }

            // -1 so that the first poll always reports, even at 0%.
            int lastProgress = -1;
            while (true) {
                if (stop) {
                    // 停止时等各段线程结束，保存最新进度
                    siteStop();
                    for (int i = 0; i < splitterFetches.length; i++) {
                        // Positions are copied only after each worker has ended, so the saved
                        // values are final. An interrupt during join goes to the catch below
                        // without saving.
                        splitterFetches[i].join();
                        startPos[i] = splitterFetches[i].startPos;
                    }
                    writePos();
                    return;
                }
                boolean allDone = true;
                boolean failed = false;
                for (int i = 0; i < splitterFetches.length; i++) {
                    FileSplitterFetch fetch = splitterFetches[i];
                    // Reads the worker's volatile position into the array that writePos saves.
                    startPos[i] = fetch.startPos;
                    if (!fetch.over) {
                        allDone = false;
                    }
                    if (fetch.failed) {
                        failed = true;
                    }
                }
                writePos();
                // Multiplies before dividing to get a percent of bytes done; e.g. length 1000 with
                // 250 bytes left gives 100*750/1000 = 75.
                int progress = fileLength > 0 ? (int) (100 * (fileLength - remaining()) / fileLength) : 0;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    if (loadProgListener != null) {
                        loadProgListener.onProgressUpdate(progress);
                    }
                }
                // Failure wins over completion in the same poll. The other workers are told to
                // stop but are not joined, and .info keeps this poll's positions, so a new
                // instance can resume.
                if (failed) {
                    siteStop();
                    notifyStop(ERROR_FETCH, "fetch failed");
                    return;
                }
                if (allDone) {
                    completed = true;
                    // With .info gone, a later instance for the same name starts over and deletes
                    // this file first.
                    infoFile.delete();
                    if (loadProgListener != null) {
                        loadProgListener.onCompleteLoad();
                    }
                    return;
                }
                sleep(500);
            }
        } catch (InterruptedException e) {
            siteStop();
        } catch (IOException e) {
            // Reached when sizing the file or writing .info fails.
            e.printStackTrace();
            siteStop();
            notifyStop(ERROR_FETCH, e.getMessage());
        }
    }

    /**
     * Adds up the inclusive size of each unfinished range; e.g. start 100 and end 199 leave 100
     * bytes. Finished or empty ranges add nothing.
     */
    private long remaining() {
        long left = 0;
        for (int i = 0; i < startPos.length; i++) {
            if (endPos[i] >= startPos[i]) {
                left += endPos[i] - startPos[i] + 1;
            }
        }
        return left;
    }

    private void notifyStop(int errorCode, String msg) {
        if (loadProgListener != null) {
            loadProgListener.onStopLoad(errorCode, msg);
        }
    }

    /**
     * 获取文件长度，同时检查服务器是否支持分段下载(不支持时只用一段)
     *
     * @return 0 成功，ERROR_LENGTH 或 ERROR_NOT_FOUND
     */
    private int fetchFileLength() {
        // Asks for bytes=0-. A 206 answer shows that ranges work, and its Content-Length is then
        // the whole file, while a 200 means the Range header was ignored. Only a 404 gives
        // ERROR_NOT_FOUND. Any other status, a missing, non-numeric or non-positive length, or an
        // I/O error gives ERROR_LENGTH.
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(siteInfoBean.getSiteURL()).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestProperty("Range", "bytes=0-");
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                return ERROR_NOT_FOUND;
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                return ERROR_LENGTH;
            }
            long length = -1;
            String lengthField = conn.getHeaderField("Content-Length");
            if (lengthField != null) {
                try {
                    length = Long.parseLong(lengthField.trim());
                } catch (NumberFormatException e) {
                    length = -1;
                }
            }
            if (length <= 0) {
                return ERROR_LENGTH;
            }
            fileLength = length;
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                startPos = new long[1];
                endPos = new long[1];
            }
            return 0;
        } catch (IOException e) {
            JETLog.d(TAG, "fetchFileLength failed:" + e.getMessage());
            return ERROR_LENGTH;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Splits the file into equal parts, and the last part takes the remainder; e.g. length 10 with
     * 3 ranges gives [0,2], [3,5], [6,9]. When there are fewer bytes than ranges, e.g. length 2
     * with 3 ranges, the first two become [0,-1], which are empty and done at once, and the last
     * is [0,1].
     */
    private void splitRanges() {
        int count = startPos.length;
        long partSize = fileLength / count;
        for (int i = 0; i < count; i++) {
            startPos[i] = i * partSize;
            endPos[i] = (i == count - 1) ? fileLength - 1 : (i + 1) * partSize - 1;
        }
    }

    /**
     * Layout: the file length as a long, the range count as an int, then a start/end long pair per
     * range; readPos reads them in the same order. The whole file is rewritten on every call.
     */
    private void writePos() throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(infoFile));
        try {
            out.writeLong(fileLength);
            out.writeInt(startPos.length);
            for (int i = 0; i < startPos.length; i++) {
                out.writeLong(startPos[i]);
                out.writeLong(endPos[i]);
            }
        } finally {
            out.close();
        }
    }

    private void readPos() throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(infoFile));
        try {
            fileLength = in.readLong();
            int count = in.readInt();
            startPos = new long[count];
            endPos = new long[count];
            for (int i = 0; i < count; i++) {
                startPos[i] = in.readLong();
                endPos[i] = in.readLong();
            }
        } finally {
            in.close();
        }
    }

    /**
     * 下载文件的一段 [startPos, endPos]
     */
    private static class FileSplitterFetch extends Thread {
        private final String url;
        private final File file;
        private final long endPos;
        /**
         * Next byte to write; after a stop this is where a later resume starts.
         */
        volatile long startPos;
        volatile boolean over = false;
        volatile boolean failed = false;
        private volatile boolean stop = false;

        FileSplitterFetch(String url, File file, long startPos, long endPos) {
            this.url = url;
            this.file = file;
            this.startPos = startPos;
            this.endPos = endPos;
        }

        @Override
        public void run() {
            // A range that is already finished, or empty, needs no request.
            if (startPos > endPos) {
                over = true;
                return;
            }
            HttpURLConnection conn = null;
            RandomAccessFile raf = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
                int code = conn.getResponseCode();
                // 只有从头下载时才接受整个文件的200应答
                if (code != HttpURLConnection.HTTP_PARTIAL && !(code == HttpURLConnection.HTTP_OK && startPos == 0)) {
                    failed = true;
                    return;
                }
                InputStream in = conn.getInputStream();
                raf = new RandomAccessFile(file, "rw");
                // Each worker opens its own RandomAccessFile and writes only inside its own range.
                raf.seek(startPos);
                byte[] buffer = new byte[8192];
                int len;
                while (!stop && startPos <= endPos && (len = in.read(buffer)) != -1) {
                    // Clamps the last write to the range end, which matters when a 200 reply
                    // streams the whole file; e.g. 100 bytes left and 8192 read writes 100.
                    int toWrite = (int) Math.min(len, endPos - startPos + 1);
                    raf.write(buffer, 0, toWrite);
                    startPos += toWrite;
                }
                in.close();
                // If the stream ended before the range was full and no stop was requested, that
                // counts as a failure. A stopped worker sets neither flag.
                if (startPos > endPos) {
                    over = true;
                } else if (!stop) {
                    failed = true;
                }
            } catch (IOException e) {
                JETLog.d(TAG, "FileSplitterFetch failed:" + e.getMessage());
                // An error after a stop request is not reported as a failure.
                if (!stop) {
                    failed = true;
                }
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        void splitterStop() {
            stop = true;
        }
    }

    /**
     * 下载进度监听
     */
    public static abstract class LoadProgressListener {
        /**
         * Kept for subclasses; the download code never reads it.
         */
        protected String loadLabel;

        public LoadProgressListener(String loadLabel) {
            this.loadLabel = loadLabel;
        }

        public abstract void onstartLoad();

        /**
         * @param errorCode ERROR_LENGTH(-1) 获取文件长度失败，ERROR_NOT_FOUND(-2) 文件不存在，其他为下载出错
         */
        public abstract void onStopLoad(int errorCode, String msg);

        /**
         * @param progress 0-100
         */
        public abstract void onProgressUpdate(int progress);

        public abstract void onCompleteLoad();
    }
}
