/*
 * Checks how CMSAd hands out creatives per creative type. Creatives of one type come back in the
 * order added and wrap to the start, a type with one creative always gives that one, and an ad
 * with no creatives gives null. The creative of type other is never read here. It is a plain JUnit
 * test, since nothing touches Android.
 */
package com.elraTec.models.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CMSAdTest {

    @Test
    public void creativeLinksRotateAndWrapAroundPerType() {
        CMSAd ad = new CMSAd("1");
        ad.addCreative(new CMSCreative("11", "h1"), "splashH");
        ad.addCreative(new CMSCreative("12", "h2"), "splashH");
        ad.addCreative(new CMSCreative("v1"), "splashV");
        ad.addCreative(new CMSCreative("i1"), "icon");
        ad.addCreative(new CMSCreative("x"), "other");
        // The exact sequence across the three horizontal accessors is fixed here, so changing when
        // any of them moves the position breaks this test.
        assertEquals("h1", ad.splashHorizontalLink());
        assertEquals("11", ad.getCurrentCreativeIdForNative());
        assertEquals("12", ad.creativeForSplashHorizontal().getCreativeID());
        assertEquals("h2", ad.splashHorizontalLink());
        assertEquals("h1", ad.splashHorizontalLink());
        // A single vertical creative is returned on every call; the icon accessor gives the one
        // icon creative.
        assertEquals("v1", ad.splashVerticalLink());
        assertEquals("v1", ad.splashVerticalLink());
        assertEquals("i1", ad.iconLink());
        assertNull(new CMSAd("2").iconLink());
        assertNull(new CMSAd("2").splashVerticalLink());
        assertNull(new CMSAd("2").splashHorizontalLink());
    }
}
