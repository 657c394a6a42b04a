/*
 * Stand-in for Crittercism's configuration (see Crittercism): keeps the settings the app makes.
 */
package com.crittercism.app;

public class CrittercismConfig {
	private boolean logcatReportingEnabled;
	private boolean versionCodeInVersionString;

	public void setLogcatReportingEnabled(boolean enabled) {
		logcatReportingEnabled = enabled;
	}

	public void setVersionCodeToBeIncludedInVersionString(boolean included) {
		versionCodeInVersionString = included;
	}
}
