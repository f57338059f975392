/*
 * Reports this library's version and whether the current platform is supported. Support is tested
 * by calling DeviceController.getInstance() and treating a RuntimeException as incompatible, and
 * the package-private barcode and UHF checks reuse that same test.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.DeviceController;

/**
 * 接口信息
 */
public final class ApiInfo 
{
	
	@Deprecated
	private final static float Ver = 2.7f;
		
	public static Version getVersion(){
		return new Version();
	}
	@Deprecated
	public static float getVer()
	{
		return Ver;
	}
	
	private ApiInfo() {}
	public final static class Version{
		private static int major=1;
		private static int minor=2;
		private static int patch=3;
		private static int revision=76;
		
		private Version() {	}
		
		public int getMajor() {
			return major;
		}
		public int getMinor() {
			return minor;
		}
		public int getPatch() {
			return patch;
		}
		public int getReversion() {
			return revision;
		}
		@Override
		public String toString() {
			// All fields are static, so every Version instance prints the same string, here
			// 1.2.3.76.
			return major +"."+ minor +"."+patch +"."+revision;
		}
	}

	public static boolean isPlatformCompatible() {
		boolean isCompatible = false;
		// Any RuntimeException, whatever its cause, yields false; other throwables propagate to
		// the caller.
		try {
			// throws a RuntimeException on an incompatible platform
			DeviceController.getInstance();
			isCompatible = true;
		} catch (RuntimeException e) {
			// do nothing
		}
		return isCompatible;
	}

	static boolean mayBarcodeExits() {
		return ApiInfo.isPlatformCompatible();
	}


	static boolean mayUhfExits() {
		return ApiInfo.isPlatformCompatible();
	}

}
