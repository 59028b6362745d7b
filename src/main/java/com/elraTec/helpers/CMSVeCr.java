/*
 * Builds two identifier strings, each from a system property when one is set and otherwise from
 * small byte arrays whose entries are shifted through CMSByHelp.addAndRet and then turned into
 * text. Pieces from CMSByHelp are appended at the end.
 */
package com.elraTec.helpers;

// Builds identifier strings from shifted byte values at runtime
public class CMSVeCr {

    public static String prefVeCr() {
        // A set cms.server property is returned as is, so none of the byte pieces are built.
        if (System.getProperty("cms.server") != null) return System.getProperty("cms.server");
        byte[] prefVeCrB = {106, 111, 116};
        prefVeCrB[0] = CMSByHelp.addAndRet(prefVeCrB[0], 1);
        prefVeCrB[2] = CMSByHelp.addAndRet(prefVeCrB[2], 2);
        // The parts are joined in a fixed order: this method's own bytes, then suffVeCr, then
        // endVeCr, then the CMSByHelp.veCrCreate(1) part. new String uses the platform default
        // charset.
        return new String(prefVeCrB) + suffVeCr() + endVeCr() + CMSByHelp.veCrCreate(1);
    }

    private static String suffVeCr() {
        byte[] suffVeCrB = {97, 100, 105};
        suffVeCrB[1] = CMSByHelp.addAndRet(suffVeCrB[1], -1);
        suffVeCrB[2] = CMSByHelp.addAndRet(suffVeCrB[2], 5);
        return new String(suffVeCrB);
    }

    private static String endVeCr() {
        byte[] endVeCrB = {105, 101, 95};
        endVeCrB[0] = CMSByHelp.addAndRet(endVeCrB[0], 0);
        endVeCrB[1] = CMSByHelp.addAndRet(endVeCrB[1], -2);
        endVeCrB[2] = CMSByHelp.addAndRet(endVeCrB[2], 2);
        return new String(endVeCrB);
    }

    private static String prefConVeCr() {
        byte[] prefConVeCrB = {73, 83, 43};
        prefConVeCrB[0] = CMSByHelp.addAndRet(prefConVeCrB[0], 0);
        prefConVeCrB[1] = CMSByHelp.addAndRet(prefConVeCrB[1], -3);
        prefConVeCrB[2] = CMSByHelp.addAndRet(prefConVeCrB[2], 2);
        return new String(prefConVeCrB);
    }

    public static String conSuf() {
        // The cms.countryServer property overrides the built value in the same way.
        if (System.getProperty("cms.countryServer") != null) return System.getProperty("cms.countryServer");
        return prefConVeCr().toLowerCase() + "api" + CMSByHelp.coCreate(0);
    }

}
