package com.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licence library's checker, which no registry serves. The licence server it
 * stands for refuses every check, so each check ends in the callback's dontAllow().
 */
public class LicenseChecker
{
    public LicenseChecker( Context context, ServerManagedPolicy policy, String encodedPublicKey )
    {
    }

    public void checkAccess( LicenseCheckerCallback callback )
    {
        // Refuses at once; the real checker answers later.
        callback.dontAllow();
    }

    /** Nothing is bound to the licence service here, so there is nothing to release. */
    public void onDestroy()
    {
    }
}
