package com.openfeint.api.ui;

import com.openfeint.api.OpenFeint;

/**
 * Stand-in for OpenFeint's dashboard, which no registry serves: opening it tells the delegate
 * that OpenFeint was initialised with that the dashboard appeared.
 */
public class Dashboard
{
    public static void open()
    {
        OpenFeint.delegate.onDashboardAppear();
    }
}
