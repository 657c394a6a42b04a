/*
 * Holds shared constants: the start and finish instants that KyaryHelper checks timestamps
 * against, and the preferences file name.
 */
package com.cyvitix.otakucamera.kyary;

public class KyaryConstants {

	public static final long START = 1383231600000L;
	public static final long START_JAPAN = 0L;
	public static final long FINISH = 1393599600000L;

	public static final long EXPIRE_AT = FINISH / 1000;

	public static final long SIZE = 1024 * 1024 * 5;

	public static final String PACKAGE = "kyary";

	public static final String IGNORE_MARK = "#";

}
