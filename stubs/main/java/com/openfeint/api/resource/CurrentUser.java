package com.openfeint.api.resource;

/**
 * Stand-in for OpenFeint's signed-in user, which no registry serves.
 */
public class CurrentUser
{
    public String name;

    public CurrentUser( String name )
    {
        this.name = name;
    }
}
