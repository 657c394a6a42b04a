/*
 * Customer-identification record whose tags are the inherited id and a "value" key, read through
 * getValue; a null value means the key was missing.
 */
package com.sytevio.applicationmanager.datagram;

import com.sytevio.library.common.log.Logger;

import org.json.JSONObject;

/**
 * <pre>
 * PackageType 顧客識別
 * </pre>
 */
public class PackageType extends ApplicationManagerDatagram {
	private static final long serialVersionUID = -2753755409836691022L;
	private static final String Value = "value";
	private static final String[] TAGs = { Id, Value };

	public PackageType(JSONObject aJSON) {
		super(aJSON);
	}

	@Override
	protected String[] getTags() {
		return TAGs;
	}

	/**
	 * 顧客識別名を取得
	 * 
	 * @return 顧客識別名
	 */
	public String getValue() {
		Logger.start();
		return super.getString(Value);
	}

}
