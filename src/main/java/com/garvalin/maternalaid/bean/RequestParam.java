/*
 * One key=value request parameter, kept alongside its combined param string. Ordering, equality
 * and hashing all use only the key, so sorted or hashed parameter sets hold one entry per key.
 */
package com.garvalin.maternalaid.bean;

import java.net.URLEncoder;

/**
 * 请求参数
 *
 * 
 */
public class RequestParam implements Comparable {
	public String key;
	public String value;
	/**
	 * key=value形式的参数
	 */
	public String param;
	
	/**
	 * 安卓平台
	 */
	public static final String PLATFORM_ANDPAD = "4";
	/**
	 * 安卓手机
	 */
	public static final String PLATFORM_ANDPHONE = "3";
	/**
	 * 爱疯平台
	 */
	public static final String PLATFORM_IPAD = "2";
	/**
	 * 爱疯手机
	 */
	public static final String PLATFORM_IPHONE = "1";
	/**
	 * 安卓旧平台
	 */
	public static final String PLATFORM_OLDIEPAD = "6";
	/**
	 * 安卓旧手机
	 */
	public static final String PLATFORM_OLDIEPHONE = "5";

	/**
	 * param is built by plain concatenation with no encoding; a null value gives the text
	 * key=null.
	 */
	public RequestParam(String k, String v) {
		key = k;
		value = v;
		param = k + "=" + v;
	}
	
	/**
	 * Encodes value and rebuilds param; calling it twice encodes twice, e.g. a space becomes + and
	 * then %2B.
	 */
	public void urlEncodeValue() {
		value = URLEncoder.encode(value);
		param = key + "=" + value;
	}
	
    /**
     * Keys sort by String.compareTo; when the other object is not a RequestParam, including null,
     * this one is reported as greater.
     */
    @Override
    public int compareTo(Object another) {
        if (another != null && another instanceof RequestParam) {
        	RequestParam rp = (RequestParam) another;
			return key.compareTo(rp.key);
        }

        return 1;
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RequestParam other = (RequestParam) obj;
		if (key == null) {
			if (other.key != null)
				return false;
		} else if (!key.equals(other.key))
			return false;
		return true;
	}
}
