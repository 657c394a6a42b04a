/*
 * Stand-in for Crittercism's configuration (see Crittercism): accepts the settings the app makes.
 */
package com.crittercism.app;

public class CrittercismConfig {
	public void setLogcatReportingEnabled(boolean enabled) {
	}

	public void setVersionCodeToBeIncludedInVersionString(boolean included) {
	}
}
