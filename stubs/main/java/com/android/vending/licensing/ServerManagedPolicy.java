package com.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licence library's policy, which no registry serves. The stand-in server
 * refuses every check, so there is no response for it to keep.
 */
public class ServerManagedPolicy
{
    public ServerManagedPolicy( Context context, AESObfuscator obfuscator )
    {
    }
}
