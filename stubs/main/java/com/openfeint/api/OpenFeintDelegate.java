package com.openfeint.api;

/**
 * Stand-in for OpenFeint's delegate, which no registry serves: told when the dashboard appears
 * and disappears.
 */
public abstract class OpenFeintDelegate
{
    public void onDashboardAppear()
    {
    }

    public void onDashboardDisappear()
    {
    }
}
