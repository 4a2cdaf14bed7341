package com.openfeint.api.resource;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for an OpenFeint leaderboard, which no registry serves: each board's local user score
 * is kept on this device.
 */
public class Leaderboard
{
    static final Map<String, Score> s_LocalUserScores = new HashMap<String, Score>();

    final String m_strID;
    /** The local user's score on this board, or null when none was submitted. */
    public Score localUserScore;

    public Leaderboard( String resourceID )
    {
        m_strID = resourceID;
        localUserScore = s_LocalUserScores.get( resourceID );
    }
}
