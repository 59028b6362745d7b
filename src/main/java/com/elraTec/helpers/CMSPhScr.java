/*
 * Builds two request paths by adding the same suffix from CMSByHelp to fixed names.
 */
package com.elraTec.helpers;

public class CMSPhScr {
	public static String opt() {
		return "/getOptions"+CMSByHelp.phCreate(2);
	}
	public static String adt() {
		return "/getAds"+CMSByHelp.phCreate(2);
	}

}
