package com.utility;

import org.apache.commons.lang.StringUtils;

public class test {
	
	public static void main(String[] args) {
		System.out.println(isInstalledversionLatest("2.5.2.13", "2.5.2.14"));
	}

	/**
	 * "2.5" against "2.5.1" pads to "2.5.0", then 0 < 1 in the third part returns 2.
	 */
	public static int VersionCompare(String versionFromServer,String installedVersion) {
		
		int v1Len = StringUtils.countMatches(versionFromServer, ".");
		int v2Len = StringUtils.countMatches(installedVersion, ".");
		int count = 0;
		if (v1Len != v2Len) {
			count = Math.abs(v1Len - v2Len);
			if (v1Len > v2Len) {
				for (int i = 1; i <= count; i++) {
					installedVersion = installedVersion + ".0";
				}
			} else {
				for (int i = 1; i <= count; i++) {
					versionFromServer = versionFromServer + ".0";
				}
			}
		}
		
		if (versionFromServer.equals(installedVersion)) {
			return 0;
		}

		String[] v1Str = StringUtils.split(versionFromServer,".");
		String[] v2Str = StringUtils.split(installedVersion,".");
		for (int i = 0; i < v1Str.length; i++) {
			int num1 = Integer.parseInt(v1Str[i]);
			int num2 = Integer.parseInt(v2Str[i]);
			if (num1 != num2) {
				if (num1 > num2)
					return 1;
				if (num1 < num2)
					return 2;
			}
		}
		// Returned when the strings differ yet all parts are numerically equal, as "2.05" against
		// "2.5".
		return -1;
		
		
	}
	
	/**
	 * Only result 2 gives true.
	 */
	public static boolean isInstalledversionLatest(String versionFromServer,String installedVersion) {
		 boolean result = false;
		 int compareResult=VersionCompare(versionFromServer,installedVersion);
		 if(compareResult == 1)
			 result=false;
		 else if(compareResult == 2)
			 result= true;
		 
		 return result;
	     
	}
	
	
}
