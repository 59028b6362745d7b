/*
 * Cross-promotion provider that adds nothing to CMSWebProviderNEW beyond its constructor.
 */
package com.elraTec.models.providers;

import android.app.Activity;

public class CMSWCrossPromotionForceProvider extends CMSWebProviderNEW
{
    public CMSWCrossPromotionForceProvider(Activity a)
    {
        super(a);
    }

}
