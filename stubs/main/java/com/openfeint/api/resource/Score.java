package com.openfeint.api.resource;

/**
 * Stand-in for an OpenFeint score, which no registry serves: a submitted score becomes its
 * board's local user score.
 */
public class Score
{
    /** Callback type of submitTo; the game passes none. */
    public interface SubmitToCB
    {
    }

    public long score;
    public String displayText;

    public Score( long score )
    {
        this( score, null );
    }

    public Score( long score, String displayText )
    {
        this.score = score;
        this.displayText = displayText;
    }

    public void submitTo( Leaderboard leaderboard, SubmitToCB cb )
    {
        Leaderboard.s_LocalUserScores.put( leaderboard.m_strID, this );
        leaderboard.localUserScore = this;
    }
}
