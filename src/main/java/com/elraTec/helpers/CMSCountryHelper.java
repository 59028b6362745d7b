/*
 * Declares an empty public class with no members.
 */
package com.elraTec.helpers;

public class CMSCountryHelper {
}
