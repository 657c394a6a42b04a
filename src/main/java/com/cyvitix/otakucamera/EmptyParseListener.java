package com.cyvitix.otakucamera;

/**
 * 何もしない解析リスナ
 */
class EmptyParseListener implements RemoteFileReader.ParseListener {

	/**
	 * コンストラクタ
	 */
	EmptyParseListener() {
	}

	/**
	 * 解析された後の処理定義
	 */
	public void onParse(final RemoteFileReader downloader, final String text) {
	}
}
