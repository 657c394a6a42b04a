package com.sytevio.applicationmanager;

public final class R {
	public static final class bool {
		public static final int tablet = 2131099656;
	}
}
