/*
 * Test runner whose only change is the class-loader configuration; every other part of
 * Robolectric's setup comes from the superclass.
 */
package com.cyvitix.otakucamera;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with org.apache.http taken from httpclient 4.5 (ahead of android-all's few old classes
 * on the class path), as the S3 client needs: see BUILD-RECIPE. Its tests run in a sandbox of their own.
 */
public class ApacheHttpTestRunner extends RobolectricTestRunner {
	public ApacheHttpTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starts from the default configuration so its own instrumented and excluded packages are
		// kept, then adds the exclusion. doNotAcquirePackage makes these classes load from the
		// test class path instead of through the sandbox's loader.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				// sandboxes are shared by equal configurations, and equality ignores the packages above
				.doNotAcquireClass("org.apache.http.client.HttpClient")
				.build();
	}
}
