/*
 * Builds server URLs for frame packages under one fixed root. For package "p1", getThumbUrl gives
 * the root plus "p1/main.png", and the package list lives at the root's "packages.json".
 */
package com.cyvitix.otakucamera.api;

public class APIUtil {
	public static final String PACKAGE_URL_ROOT = "http://127.0.0.1:18080/android/";
	public static String getThumbUrl(String packageId) { return PACKAGE_URL_ROOT + packageId + "/" + "main.png"; };
	public static String getDetailImageUrl(String packageId) { return PACKAGE_URL_ROOT + packageId + "/detail.png"; };
	public static String getPackageUrl(String packageId) { return PACKAGE_URL_ROOT + packageId + "/" + "package.zip"; };
	public static String getPackageListUrl() { return PACKAGE_URL_ROOT + "packages.json"; };
	public static String getMetaInfoUrl(String packageId) { return PACKAGE_URL_ROOT + packageId + "/" + "meta.json"; };

}
