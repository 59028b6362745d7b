/*
 * Cross-promotion provider that only passes the activity to CMSWebProviderNEW.
 */
package com.elraTec.models.providers;

import android.app.Activity;

public class CMSWCrossPromotionProvider extends CMSWebProviderNEW
{
    public CMSWCrossPromotionProvider(Activity a)
    {
        super(a);
    }
}
