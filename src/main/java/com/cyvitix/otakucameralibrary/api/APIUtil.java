/*
 * Builds the download URLs for one package by placing its ID as a path segment under a single
 * fixed server root, one URL per asset.
 */
package com.cyvitix.otakucameralibrary.api;

public class APIUtil {

	public static final String PACKAGE_URL_ROOT = "http://127.0.0.1:18080/android/";
	public static String getPackageUrl(String packageId) {
		// For package ID "42" this gives the root followed by "42/package.zip"; the other getters
		// differ only in the final file name.
		return String.format(PACKAGE_URL_ROOT + "%s/package.zip", packageId);
	}

	public static String getMetaInfoUrl(String packageId) {
		return String.format(PACKAGE_URL_ROOT + "%s/meta.json", packageId);
	}

	public static String getThumbUrl(String packageId) {
		return String.format(PACKAGE_URL_ROOT + "%s/main.png", packageId);
	}
	
	public static String getDetailImageUrl(String packageId){
		return String.format(PACKAGE_URL_ROOT + "%s/detail.png", packageId);
	}
}
