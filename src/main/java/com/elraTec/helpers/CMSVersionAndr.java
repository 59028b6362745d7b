/*
 * Wraps a dotted version string and orders versions numerically, part by part, with missing parts
 * counted as zero. equals and hashCode follow that ordering, so equal versions act as the same map
 * key.
 */
package com.elraTec.helpers;

public class CMSVersionAndr implements Comparable<CMSVersionAndr> {
    private String version;

    public CMSVersionAndr(String vers) {
        // A null version falls back to "1.0".
        if (vers == null)
            vers = "1.0";

        // Drop the trailing character when the version is not purely dotted numbers
        if (!vers.matches("[0-9]+(\\.[0-9]+)*"))
            vers = vers.substring(0, vers.length() - 1);
        this.version = vers;
    }

    public final String get() {
        return version;
    }

    public int compareTo(CMSVersionAndr that) {
        // A null argument sorts below this version.
        if (that == null)
            return 1;
        // Parts are compared as ints, so "1.10" sorts above "1.9". The shorter version is padded
        // with zeros, which makes "2" equal to "2.0.0".
        String[] thisParts = this.get().split("\\.");
        String[] thatParts = that.get().split("\\.");
        int length = Math.max(thisParts.length, thatParts.length);
        for (int i = 0; i < length; i++) {
            int thisPart = (i < thisParts.length) ? Integer.parseInt(thisParts[i]) : 0;
            int thatPart = (i < thatParts.length) ? Integer.parseInt(thatParts[i]) : 0;
            if (thisPart < thatPart)
                return -1;
            if (thisPart > thatPart)
                return 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that)
            return true;
        if (that == null)
            return false;
        if (this.getClass() != that.getClass())
            return false;
        // Equality is numeric, taken from compareTo, and not textual.
        return this.compareTo((CMSVersionAndr) that) == 0;
    }

    /**
     * Trailing zero parts are left out, so versions that compare equal, such as "1.2" and
     * "1.2.0", hash alike.
     */
    @Override
    public int hashCode() {
        String[] parts = this.get().split("\\.");
        int length = parts.length;
        while (length > 0 && Integer.parseInt(parts[length - 1]) == 0)
            length--;
        int hash = 0;
        for (int i = 0; i < length; i++)
            hash = 31 * hash + Integer.parseInt(parts[i]);
        return hash;
    }

}
