/*
 * Adds an app's identity to a site file fetch: the package name, the version code and a label that
 * joins the two. Equality and hashing use only these three fields and ignore the inherited site
 * bean, so two fetches for the same package and version count as equal.
 */
package com.garvalin.maternalaid.net.breakpointload;

import java.io.IOException;

public class APKSiteFileFetch extends SiteFileFetch {

	private String packageName;
	private int versionCode;
	private String loadLabel;
	
	public APKSiteFileFetch(SiteInfoBean bean, String packageName, int versionCode) throws IOException {
		super(bean);
		this.packageName = packageName;
		this.versionCode = versionCode;
		// The label is plain string concatenation, for example "com.app" with version 12 gives
		// "com.app12".
		this.loadLabel = packageName + versionCode;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getLoadLabel() {
		return loadLabel;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		APKSiteFileFetch that = (APKSiteFileFetch) o;

		if (versionCode != that.versionCode) return false;
		if (packageName != null ? !packageName.equals(that.packageName) : that.packageName != null) return false;
		return !(loadLabel != null ? !loadLabel.equals(that.loadLabel) : that.loadLabel != null);

	}

	@Override
	public int hashCode() {
		// Combines the three fields with the usual multiplier of 31, and a null field contributes
		// 0, so the hash agrees with equals.
		int result = packageName != null ? packageName.hashCode() : 0;
		result = 31 * result + versionCode;
		result = 31 * result + (loadLabel != null ? loadLabel.hashCode() : 0);
		return result;
	}
}
