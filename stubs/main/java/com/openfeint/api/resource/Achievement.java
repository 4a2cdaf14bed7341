package com.openfeint.api.resource;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for an OpenFeint achievement, which no registry serves: unlocked achievements are kept
 * on this device.
 */
public class Achievement
{
    /** Callback type of unlock; the game passes none. */
    public interface UnlockCB
    {
    }

    private static final Set<String> s_Unlocked = new HashSet<String>();

    private final String m_strID;
    public boolean isUnlocked;

    public Achievement( String resourceID )
    {
        m_strID = resourceID;
        isUnlocked = s_Unlocked.contains( resourceID );
    }

    public void unlock( UnlockCB cb )
    {
        s_Unlocked.add( m_strID );
        isUnlocked = true;
    }
}
