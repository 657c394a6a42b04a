/*
 * Turns on TLS in a twitter4j ConfigurationBuilder; call it before building the configuration.
 */
package com.cyvitix.otakucamera.share;

import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter is reached over TLS only. The endpoints themselves come from twitter4j.properties.
 */
public class TwitterTlsConfig {
	public static void updateBuilder(ConfigurationBuilder builder) {
		builder.setUseSSL(true);
	}
}
