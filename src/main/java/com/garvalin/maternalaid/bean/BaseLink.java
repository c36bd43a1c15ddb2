/*
 * Parcelable link that tags a target with the project it belongs to (PRO_ constants 1 to 6) and
 * its kind (TYPE_ constants 1 to 4), plus a target id, title and name. It declares no CREATOR of
 * its own. The protected Parcel constructor is the matching read side for writeToParcel.
 */
package com.garvalin.maternalaid.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 链接基类
 */
public class BaseLink implements Parcelable {
	/**
	 * 妈妈项目
	 */
	public static final int PRO_MM = 1;
	/**
	 * 商城项目
	 */
	public static final int PRO_MALL = 2;
	/**
	 * 知识库项目
	 */
	public static final int PRO_KNOWLEDGE = 3;
	/**
	 * 配置文件项目
	 */
	public static final int PRO_PROFILE = 4;
	/**
	 * 产后服务项目
	 */
	public static final int PRO_POSTNATALSRV = 5;
	/**
	 * 专家问诊项目
	 */
	public static final int PRO_EXPERTSRV = 6;

	/**
	 * 类别
	 */
	public static final int TYPE_CATEGORY = 1;
	/**
	 * 商品
	 */
	public static final int TYPE_GOODS = 2;
	/**
	 * 地址
	 */
	public static final int TYPE_URL = 3;
	/**
	 * 模块项
	 */
	public static final int TYPE_MODULE = 4;

	/**
	 * 所属项目
	 */
	public int project;
	/**
	 * 类型
	 */
	public int type;
	/**
	 * 目标，可能为类别id或者商品id等
	 */
    public String target;
    /**
     * 标题
     */
    public String title;
    /**
     * 名称
     */
    public String name;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here is the contract: project, type, target, title, name; the Parcel
	 * constructor reads them back in that order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(project);
		dest.writeInt(type);
		dest.writeString(target);
        dest.writeString(title);
        dest.writeString(name);
	}
	
	public BaseLink() {
		
	}
	
	/**
	 * A subclass that appends its own fields after super.writeToParcel must call this first, then
	 * read its own fields in the order it wrote them.
	 */
	protected BaseLink(Parcel in) {
		project = in.readInt();
		type = in.readInt();
		target = in.readString();
        title = in.readString();
        name = in.readString();
	}
}
