/*
 * Package-private helpers: each of the three builders picks one of four short strings by index,
 * reverses it and puts a dot in front, and addAndRet adds an int to a byte.
 */
package com.elraTec.helpers;

import java.util.ArrayList;

class CMSByHelp {
	static byte addAndRet(byte byt, int numr){
		// The sum wraps on the byte cast, so 120 + 10 = 130 becomes -126.
		return (byte) (byt+numr);
	}
	/**
	 * The index must be 0 to 3, or ArrayList.get throws IndexOutOfBoundsException. The same rule
	 * holds for phCreate and coCreate, and each call builds a new list.
	 */
	static String veCrCreate(int ru){
		ArrayList<String> reversedValuesURL = new ArrayList<String>();
		reversedValuesURL.add("omni");
		reversedValuesURL.add("ofni");
		reversedValuesURL.add("tin");
		reversedValuesURL.add("min");
		return "."+new StringBuilder(reversedValuesURL.get(ru)).reverse().toString();
	}
	static String phCreate(int ru){
		ArrayList<String> reversedValuesURL = new ArrayList<String>();
		reversedValuesURL.add("thp");
		reversedValuesURL.add("mhm");
		reversedValuesURL.add("php");
		reversedValuesURL.add("tht");
		return "."+new StringBuilder(reversedValuesURL.get(ru)).reverse().toString();
	}
	static String coCreate(int ru){
		ArrayList<String> reversedValuesURL = new ArrayList<String>();
		reversedValuesURL.add("moc");
		reversedValuesURL.add("doc");
		reversedValuesURL.add("coc");
		reversedValuesURL.add("roc");
		return "."+new StringBuilder(reversedValuesURL.get(ru)).reverse().toString();
	}
}
