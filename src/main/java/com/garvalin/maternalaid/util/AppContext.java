package com.garvalin.maternalaid.util;

import android.os.Environment;

import java.io.File;

/**
 * 应用公共常量
 */
public class AppContext {
    /**
     * 临时文件目录(头像、下载的安装包), 以分隔符结尾
     */
    public static String TEMP_FILE = Environment.getExternalStorageDirectory()
            + File.separator + "maternalaid" + File.separator + "temp" + File.separator;
}
