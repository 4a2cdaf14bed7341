package com.android.vending.licensing;

/**
 * Stand-in for the licence library's obfuscator, which no registry serves. The stand-in policy
 * stores nothing, so nothing is obfuscated.
 */
public class AESObfuscator
{
    public AESObfuscator( byte[] salt, String applicationId, String deviceId )
    {
    }
}
