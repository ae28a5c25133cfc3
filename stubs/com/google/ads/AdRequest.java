// Stand-in for the ad SDK's request (the ad service is not rebuilt): it keeps the test devices it is given.
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
	/**
	 * Empty here; the SDK's names the failure reasons.
	 */
	public enum ErrorCode {
	}

	final Set<String> testDevices = new HashSet<String>();

	public void addTestDevice(String deviceId) {
		testDevices.add(deviceId);
	}
}
