package com.ads.sdk.model;

/**
 * Stand-in for the ad SDK's request information: the app, the ad slot and its size, and the
 * device (AdRequestUtil.fillAdInfo fills it, AdRequestFactory turns it into the bid request).
 */
public class AdInfo {
	public String appId;
	public String slotId;
	public int width;
	public int height;
	private final DeviceInfo deviceInfo = new DeviceInfo();

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public static class DeviceInfo {
		public int screenWidth;
		public int screenHeight;
		public String ip;

		public int getScreenWidth() {
			return screenWidth;
		}
	}
}
