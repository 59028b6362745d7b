/*
 * SAX handler that captures the text of a countryCode element in upper case and marks loading as
 * done. getIpCountry returns that value, falling back to "WW" when it is empty. It also saves the
 * result to shared preferences when an editor is available.
 */
package com.elraTec.parsers;

import android.app.Activity;

import com.elraTec.helpers.CMSConstants;

import org.xml.sax.SAXException;

public class CMSCountryParser extends CMSParser {

    private String country = "";

    public CMSCountryParser(Activity act) {
        super(act);
    }


    @Override
    public void endElement(String url, String localName, String qName) throws SAXException {
        super.endElement(url, localName, qName);

        if (localName.equalsIgnoreCase("countryCode")) {
            country = getCurrentValue().toString().toUpperCase();
            setLoadStatus(true);

        }


    }

    public String getIpCountry() {
        getCountry();
        // Because country starts empty, "WW" is also returned and saved when no countryCode
        // element was parsed.
        if (country == null || country.length() == 0) {
            country = "WW";
        }
        if(sharedEditor!=null) {
            sharedEditor.putString(CMSConstants.COUNTRY_SHARED_KEY, country).apply();
        }
        return country;
    }
}
