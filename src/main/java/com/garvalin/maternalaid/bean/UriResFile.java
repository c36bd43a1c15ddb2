package com.garvalin.maternalaid.bean;

/**
 * 一个带URI解析的资源文件
 *
 * 
 */
public class UriResFile {
	/**
	 * 包名
	 */
	public String packagename;
	/**
	 * 资源url
	 */
	public String resurl;
	/**
	 * 版本号(便于判断本地应用或文件版本还是最新的）
	 */
	public int versioncode;
	/**
	 * 文件名称（比如应用名称）
	 */
	public String name;
	/**
	 * 详细描述
	 */
	public String description;
	
	/**
	 *以下字段为自定义字段
	 */
	/**
	 * 是否存在本地或下载路径不为空
	 */
	public boolean existResFile;
    /**
     * 是否正在下载
     */
    public boolean isDownloading;
	/**
	 * 显示的图标
	 */
	public String image;
	/**
	 * 下载进度(若downloading = true)，或安装进度(downloading = false）
	 */
	public int progress;
}
