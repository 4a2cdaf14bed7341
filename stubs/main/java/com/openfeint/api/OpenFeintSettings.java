package com.openfeint.api;

/**
 * Stand-in for OpenFeint's settings, which no registry serves. No service is reached here, so the
 * game's name and keys are not needed.
 */
public class OpenFeintSettings
{
    public OpenFeintSettings( String name, String key, String secret, String id )
    {
    }
}
