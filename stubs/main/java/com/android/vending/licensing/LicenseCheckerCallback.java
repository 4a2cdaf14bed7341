package com.android.vending.licensing;

/**
 * Stand-in for the licence library's callback, which no registry serves: the answers that a
 * licence check ends in.
 */
public interface LicenseCheckerCallback
{
    /** Errors in how the check was set up or called. */
    public enum ApplicationErrorCode
    {
        INVALID_PACKAGE_NAME,
        NON_MATCHING_UID,
        NOT_MARKET_MANAGED,
        CHECK_IN_PROGRESS,
        INVALID_PUBLIC_KEY,
        MISSING_PERMISSION
    }

    public void allow();

    public void dontAllow();

    public void applicationError( ApplicationErrorCode errorCode );
}
