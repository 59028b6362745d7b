/*
 * Web ad provider whose whole behavior comes from CMSWebProviderNEW.
 */
package com.elraTec.models.providers;

import android.app.Activity;

public class CMSWBAdsProvider extends CMSWebProviderNEW
{
    public CMSWBAdsProvider(Activity a)
    {
        super(a);
    }
}
