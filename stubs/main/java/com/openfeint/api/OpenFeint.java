package com.openfeint.api;

import android.app.Activity;
import android.content.Context;

import com.openfeint.api.resource.CurrentUser;

/**
 * Stand-in for the OpenFeint sign-in, score and achievement service, which no registry serves.
 * No service answers here: nobody is signed in until a test's own call sets currentUser.
 */
public class OpenFeint
{
    public static OpenFeintSettings settings = null;
    public static OpenFeintDelegate delegate = null;
    public static Activity currentActivity = null;
    /** The signed-in user, or null when nobody is signed in. */
    public static CurrentUser currentUser = null;
    /** How many times a login was asked for. */
    public static int loginRequests = 0;

    public static void initializeWithoutLoggingIn( Context context, OpenFeintSettings ofSettings, OpenFeintDelegate ofDelegate )
    {
        settings = ofSettings;
        delegate = ofDelegate;
    }

    public static void setCurrentActivity( Activity activity )
    {
        currentActivity = activity;
    }

    public static boolean isUserLoggedIn()
    {
        return currentUser != null;
    }

    /** No service answers, so the request signs nobody in. */
    public static void login()
    {
        loginRequests++;
    }

    public static CurrentUser getCurrentUser()
    {
        return currentUser;
    }
}
