/*
 * Serializable record passed between components as the APPINFO intent extra. Its adId also keys
 * the image cache, download file names and notification ids.
 */
package com.talmetec.yp.data;

import java.io.Serializable;

/** 广告应用的信息，字段名与广告服务器 list 中的相同 */
public class AppInfo implements Serializable {

	public int adId;

	public int adsId;

	public int linkType;

	public int actionType;

	public float rating;

	public String name;

	public String size;

	public String version;

	public String description;

	public String url;

	public String baseUrl;

	public String iconName;

	/** 逗号分隔的截图文件名 */
	public String screenshots;

	public String packageName;
}
