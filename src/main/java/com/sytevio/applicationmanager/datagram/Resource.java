/*
 * Localized text record that exposes title, extra, description and locale strings. Each getter
 * reads its key from the wrapped JSON through the base getString, so it returns null when the key
 * is absent.
 */
package com.sytevio.applicationmanager.datagram;

import com.sytevio.library.common.log.Logger;

import org.json.JSONObject;

public class Resource extends ApplicationManagerDatagram {
	private static final long serialVersionUID = 3771028588981515330L;
	private static final String Extra = "extra";
	private static final String Description = "description";
	private static final String Title = "title";
	private static final String Locale = "locale";
	/**
	 * This order sets the line order of the toString dump.
	 */
	private static final String[] TAGs = { Id, Extra, Description, Title, Locale };

	public Resource(JSONObject aJSON) {
		super(aJSON);
	}

	@Override
	protected String[] getTags() {
		return TAGs;
	}

	/**
	 * <pre>
	 * タイトルを取得する。
	 * </pre>
	 * 
	 * @return タイトル
	 */
	public String getTitle() {
		Logger.start();
		return super.getString(Title);
	}

	/**
	 * 補助文を取得する。
	 * 
	 * @return 補助文
	 */
	public String getExtra() {
		Logger.start();
		return super.getString(Extra);
	}

	/**
	 * ダイアログ文を取得する。
	 * 
	 * @return ダイアログ文
	 */
	public String getDescription() {
		Logger.start();
		return super.getString(Description);
	}

	/**
	 * ロケールを取得する。
	 * 
	 * @return ロケール
	 */
	public String getLocale() {
		Logger.start();
		return super.getString(Locale);

	}


}
