/*
 * Bridges the GL render thread to native game code and offers helper methods for reading assets,
 * playing sounds and music, OpenFeint scores and achievements, and file paths. Touch events arrive
 * on the UI thread through OnPressDown, OnPressUp and OnPressMove, which fill a fixed pool of
 * press records under the object's lock. onDrawFrame drains that pool in order under the same lock
 * into the native press calls, then calls nativeRender. Sound effects use a lazily created
 * SoundPool (type 0) and music uses a single looping MediaPlayer (type 1); OnPause and Destroy
 * release both. OnPause saves the native current task and OnResume restarts it through
 * nativeFirstTask.
 */
package uk.co.fensavan.DoodlePool;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.ui.Dashboard;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GERenderer implements GLSurfaceView.Renderer
{
	// Constants
	final static int enumPRESSTYPE_Down = 0;
	final static int enumPRESSTYPE_Up   = 1;
	final static int	enumPRESSTYPE_Move	= 2;
	
	
	/**
	 * The host Activity; used for assets, resources, package info, the files directory and
	 * starting activities.
	 */
	private Context m_context = null;	
	
	// Input
    private float[] m_fRPY;
    /**
     * Fixed queue of 128 press records filled from the UI thread and drained in onDrawFrame; the
     * count below indexes it. Both sides hold the renderer's lock while they use them.
     */
    private GEPress[]   m_PressPool  = new GEPress[128];   
    /**
     * Number of queued presses, kept between 0 and 127 by CapPresses. Writes go to index
     * m_nPressesToProcess and reads start at index 0, so the count is also the next write index.
     */
    private int         m_nPressesToProcess = 0;
	
	// Sound
	final static int	m_nSoundpoolStreams	= 20;
	// The last stream IDs that play returned, one per stream the pool can play at once.
	private int[]		m_nStreamIDs		= new int[m_nSoundpoolStreams];
	/**
	 * Next slot of m_nStreamIDs to overwrite. It wraps modulo 20, so the 21st play replaces the
	 * first recorded ID.
	 */
	private int			m_nNextStream		= 0;
	
	// Filesystem  
    private String      m_strAPKPath    = new String();         
	
   /** Constructor to setup the GLSurfaceView */
    public GERenderer(Context context, int nWidth, int nHeight ) 
    {    	
    	m_context = context;   	  	    	   	
    	
    	// Screen size
    	m_nScreenWidth = nWidth;
    	m_nScreenHeight = nHeight;	  
    	
        // Initialise roll, pitch and yaw
       	m_fRPY		= new float[3];
       	
       	// Allocate press pools
       	int nCurPress = 0;
       	
       	// Fills every slot up front, so the OnPress methods can call Set without allocating.
       	while( nCurPress < 128 )
       	{
       		m_PressPool[nCurPress] = new GEPress(); 		
       		nCurPress++;
       	}
    }
    
	private SoundPool   m_SoundPool     = null;
	private MediaPlayer	m_MusicPlayer	= null;
	/**
	 * Native task id saved by OnPause. A value of 0 means there is nothing to restore, so OnResume
	 * skips it.
	 */
	private int			m_nLastTask		= 0;
	
	public void OnPause()
	{
    	// Remember the current task, then clean up any music playing
    	m_nLastTask = nativeGetCurrentTask();
    	// Goes straight to native code instead of through the press queue, so it does not wait for
    	// a frame to drain it.
    	nativeOnPressUp( 0, 0.0f, 0.0f ); // Make sure to release all taps	    	
    	
    	// The player is released, not just stopped. The field becomes null, so LoadSound type 1
    	// must create a new player before music can play again.
    	if ( m_MusicPlayer != null )
    	{    		
    		if ( m_MusicPlayer.isPlaying() )
    			m_MusicPlayer.stop(); 	
    		
        	m_MusicPlayer.release();
        	m_MusicPlayer = null;    		
    	} 	
    	
		StopAllFX();
		// The next type 0 LoadSound creates a fresh pool, so sounds must be loaded again after a
		// pause.
		UnloadSoundpool();
		
		return;
	}
	
	public void OnResume()
	{ 
		// Go back to the task that was running when paused
		if ( m_nLastTask != 0 )
			nativeFirstTask( m_nLastTask );		
		
		return;
	}
	
	public void Destroy()
	{
		// Releases music without stopping it first, and unlike OnPause it does not touch native
		// task state.
		if ( m_MusicPlayer != null )
		{
	    	m_MusicPlayer.release();
			m_MusicPlayer = null; 
		}
		
		// Release and remove soundpool if exists
		UnloadSoundpool();		
	}
	
    public void SetRPY( float fRoll, float fPitch, float fYaw )
    {
    	m_fRPY[0] = fRoll;
    	m_fRPY[1] = fPitch;
    	m_fRPY[2] = fYaw;
    	
    	return;
    }
    
    public void GetRPY( float fRPY[] )
    {
    	// Copies exactly 3 values, so the caller's array must have a length of at least 3.
    	System.arraycopy( m_fRPY, 0, fRPY, 0, 3 );
    	
    	return;
    }
        
    /**
     * Runs on the GL thread whenever the surface and its GL context are created, so nativeInit may
     * run more than once over the app's life.
     */
    public void onSurfaceCreated( GL10 gl, EGLConfig config )  
    {
    	nativeInit();
    }

    /**
     * Passes the real surface size, which need not match the width and height given to the
     * constructor.
     */
    public void onSurfaceChanged( GL10 gl, int w, int h ) 
    {
    	// Pass down screen resolution
    	nativeResize( w, h );
    }

    public void onDrawFrame( GL10 gl ) 
    {          
        int nNumDone = 0;   

        // Process all the button presses received
        synchronized ( this )
        {
            // Reads from slot 0 upward while counting down, so presses reach native code in
            // arrival order. For example, with 3 queued it handles slots 0, 1 and 2 and leaves the
            // count at 0, so the next writes start at slot 0 again.
            while ( m_nPressesToProcess > 0 )
            {        	
                float fX = m_PressPool[nNumDone].GetPressCoords()[0];
                float fY = m_PressPool[nNumDone].GetPressCoords()[1]; 
                int nButton = m_PressPool[nNumDone].GetButton();       
            
                // A press type other than the three constants is skipped but still counted as
                // done.
                if ( m_PressPool[nNumDone].GetPressType() == enumPRESSTYPE_Up )
                	nativeOnPressUp( nButton, fX, fY );
                else if ( m_PressPool[nNumDone].GetPressType() == enumPRESSTYPE_Down )
                	nativeOnPressDown( nButton, fX, fY );
                else if ( m_PressPool[nNumDone].GetPressType() == enumPRESSTYPE_Move )
                	nativeOnPressMove( nButton, fX, fY );           

                m_nPressesToProcess--;      
                nNumDone++;
            }       
        }
          
        // Rendering runs outside the lock, so UI-thread presses wait only while the queue drains.
        nativeRender();
    }

    /**
     * Implemented in the DoodlePool library that Main loads in its static block.
     */
    private native void nativeInit();    
    private native void nativeResize( int w, int h );
    private native void nativeRender();   
    private native void nativeOnPressUp( int nButton, float fX, float fY );
    private native void nativeOnPressDown( int nButton, float fX, float fY );

    private native int  nativeGetCurrentTask();  
    private native void nativeFirstTask( int nTask );    
    
    private native void nativeOnPressMove( int nButton, float fX, float fY );

    private int m_nScreenWidth;
    private int m_nScreenHeight;
    
    public int GetScreenWidth()
    {
    	return m_nScreenWidth;
    }
    
    public int GetScreenHeight()
    {
    	return m_nScreenHeight;
    }
    
    
    // Assets
    long FileSize(String strFilename)
    {
    	// Returns the asset's length in bytes from its file descriptor, or 0 if it cannot be
    	// opened. openFd fails on assets stored compressed in the package, so those also give 0.
    	AssetManager	assman	= m_context.getAssets();
    	long			length	= 0;
    	
    	try
    	{
    		AssetFileDescriptor assdesc = assman.openFd(strFilename);
    		length = assdesc.getLength();
    		assdesc.close();
    	} 
    	catch (IOException e) 
    	{    		
		}
    	
    	return length;
    }
    
    /**
     * Fills the caller's buffer with up to data.length bytes of the asset and returns how many
     * were read. With a 10-byte buffer and a 6-byte asset it reads 6, then read returns -1 and the
     * loop stops. On any I/O error it returns 0, even if some bytes were already copied.
     */
    int LoadFile( String strFilename, byte[] data ) 
    {
    	int				bytesread	= 0;
    	InputStream		instr;
    	
    	AssetManager assman = m_context.getAssets();
    	
    	try {
    		instr = assman.open( strFilename, AssetManager.ACCESS_BUFFER );
    		
    		// Reads until data is full or the asset ends, as one read may return fewer bytes.
    		int nRead;
    		while ( bytesread < data.length && ( nRead = instr.read( data, bytesread, data.length - bytesread ) ) > 0 )
    			bytesread += nRead;
    		instr.close();
    	} 
    	catch ( IOException e ) 
    	{
    		bytesread = 0;
    		e.printStackTrace();
    	}
    	
    	return bytesread;
    }

    /**
     * Looks up a raw resource by name in this class's package and returns -1 if none exists. Type
     * 0 loads it into the shared SoundPool and returns the sound ID. Type 1 creates the looping
     * music player and returns 0; if a player already exists it is kept and -1 is returned. Any
     * other type returns -1.
     */
    public int LoadSound( String strSound, int nType )
    {
    	int nResourceID = m_context.getResources().getIdentifier( strSound, "raw", this.getClass().getPackage().getName() );
    	int nRet		= -1;
    	   
    	if ( nResourceID == 0 )
    	{
    		// Couldn't find resource
    		nRet = -1;
    	}
    	else
    	{
    		switch ( nType )
    		{
    			case 0:
    				// Created on the first type 0 load with room for 20 simultaneous streams, and
    				// created again after UnloadSoundpool.
    				if ( m_SoundPool == null )
    					m_SoundPool = new SoundPool( m_nSoundpoolStreams, AudioManager.STREAM_MUSIC, 0 );    			
    			
    				// SoundPool loads asynchronously, so a play issued straight after this may not
    				// sound.
    				nRet = m_SoundPool.load( m_context, nResourceID, 1 );
   				
    				break;
    			case 1:
    				if ( m_MusicPlayer == null )
    				{
    					m_MusicPlayer = MediaPlayer.create( m_context, nResourceID );
    					m_MusicPlayer.setLooping( true );
    					nRet = 0;
    				}
    				
    				break;
    		}    		
    	}
    	
    	return nRet;
    }
    
    /**
     * Type 0 needs a pool from LoadSound. It plays at equal left and right volume and normal rate,
     * with nLoop as SoundPool's loop count (0 plays once, -1 loops forever), and returns the
     * stream ID, which is 0 on failure. Type 1 restarts the music from the beginning and returns
     * 1, or returns -1 when there is no player.
     */
    public int PlaySound( int nSoundID, int nType, int nLoop, float fVolume )
    {
    	int nRet = -1; 

    	switch ( nType )
    	{
    		case 0:
	    		nRet = m_SoundPool.play( nSoundID, fVolume, fVolume, 1, nLoop, 1.0f );    	
	    		// Records the stream ID in a ring so StopAllFX can stop the last 20 plays. For
	    		// example, after 22 plays, slots 0 and 1 hold the 21st and 22nd IDs.
	    		m_nStreamIDs[m_nNextStream] = nRet;
	    		m_nNextStream = ( m_nNextStream + 1 ) % m_nSoundpoolStreams;
    			break;
    		case 1: 
    			if ( m_MusicPlayer != null )
				{   
    				m_MusicPlayer.seekTo( 0 );
    				m_MusicPlayer.start();
    				nRet = 1; 	
				}
    			break;
    	}
    	
    	return nRet; 
    }
        
    /**
     * For type 0, nSoundID must be a stream ID returned by PlaySound, not the sound ID returned by
     * LoadSound.
     */
    public void StopSound( int nSoundID, int nType )
    {
    	switch ( nType )
    	{
    		case 0:
    			m_SoundPool.stop( nSoundID ); 			
    			break;
    		case 1: 
    			// Only a playing player is stopped and prepared again, so calling this twice in a
    			// row prepares once.
    			if ( m_MusicPlayer != null && m_MusicPlayer.isPlaying() )
				{
    				m_MusicPlayer.stop();
					
        			try 
        			{
						m_MusicPlayer.prepare(); // Prepare again so the music can be restarted
					} 
        			catch (IllegalStateException | IOException e) 
        			{
        				Log.e("JAVADEBUG", "Error while preparing music source.");
					}
				}
    			break;
    	}    	
    	return;
    }
    
    public void StopAllFX()
    { 	
		// Without a pool there is nothing to stop, which also covers calls made after
		// UnloadSoundpool.
		if ( m_SoundPool != null )
		{
			int nChannel = 0;			
			// Stops the last 20 stream IDs played, matching the stream count given to the pool.
			while ( nChannel < m_nSoundpoolStreams )
			{
				m_SoundPool.stop( m_nStreamIDs[nChannel++] );
			}
		}
		else 
			return;
    }
    
    /**
     * Type 0 unloads one sound ID from the pool. Type 1 releases the music player entirely, so
     * PlaySound type 1 does nothing until LoadSound type 1 runs again.
     */
    public void FreeSound( int nSoundID, int nType )
    {
    	switch ( nType )
    	{
    		case 0:
    		{
    			m_SoundPool.unload( nSoundID );
    			break;
    		}
    		case 1:    			
    			if ( m_MusicPlayer != null )
				{
					m_MusicPlayer.release();
					m_MusicPlayer = null; 
				}
    			break;
    	}    	
    	
    	return;
    }
    
    public void UnloadSoundpool()
    {
    	if ( m_SoundPool != null )
    	{
    		m_SoundPool.release();
        	m_SoundPool = null; 
    	}
    	
    	return;
    }
    
    // OpenFeint
    public void OFLogin()
    {       
    	// m_bFeintUp is set only for the duration of the login call and cleared as soon as it
    	// returns.
    	if ( !OpenFeint.isUserLoggedIn() ) 
    	{ 
    		Main.m_bFeintUp = true;
    		OpenFeint.login();
    		Main.m_bFeintUp = false;
    	}
    	
    	return;
    }
    
    public void OFLaunchDashboard()
    {
    // The shared flag stops a second dashboard opening while one is up. Main's FeintDelegate
    // clears it when the dashboard disappears.
    if ( !Main.m_bFeintUp )
    	{ 
    		Main.m_bFeintUp = true;
    		Dashboard.open();
    	}
    
    	
    	return;
    }
    
    public void OFEarnAchievement( int id )
    {
    	// Integer IDs are passed as decimal strings, so 42 becomes "42". The null callback means
    	// the result is not reported back.
    	String strID = Integer.toString( id );    
    	Achievement a = new Achievement( strID );
    	a.unlock( null );
    	
    	return;
    }
    
    public void OFSubmitScore( int score, int boardID )
    {
        String lbID = Integer.toString( boardID );
        Score s = new Score(score);
        Leaderboard lb = new Leaderboard(lbID);
        // Submits with a null callback, so success or failure never reaches the caller.
        s.submitTo( lb, null );
    	
    	return;
    }
    
    public void OFSubmitScoreWithText( int score, String txt, int boardID )
    {    	
        String lbID = Integer.toString( boardID );
        Score s = new Score( score, txt );
        Leaderboard lb = new Leaderboard( lbID );
        s.submitTo( lb, null );
    	
    	return;
    }
    
    public int OFHasUserApprovedFeint()
    {    	
    	// Returns 1 or 0 rather than a boolean.
    	return ( OpenFeint.isUserLoggedIn() ) ? 1 : 0;
    }
    
    public String OFGetUsername()
    { 	
    	return OpenFeint.getCurrentUser().name;
    }
    
    public void OFLaunchRateThisApp()
    { 	
    	return;
    }
    
    	
    public long OFGetUsersScore( int leaderboardID )
    {
    	// Reads localUserScore from a newly built Leaderboard object and returns 0 when that field
    	// is null.
    	String strLBID = Integer.toString( leaderboardID );    
    	
    	// Lookup user's high score
    	Leaderboard lb = new Leaderboard( strLBID );    
    	Score userScore = lb.localUserScore;    
    	long nScore = 0;
    	
    	if ( userScore != null )
    		nScore = userScore.score;    	
    	
    	return nScore;    	
    }
    
    // Filesystem
    public String GetAPKPath()
    {    	
    	// Returns the installed package file path from ApplicationInfo.sourceDir and keeps it in
    	// m_strAPKPath. A missing package is treated as fatal through a RuntimeException.
    	String strPackName;
    	PackageManager packMgmr = m_context.getPackageManager();
    	ApplicationInfo applicationInfo;
    	
    	try
    	{    		
    		// Get the application info
    		strPackName = this.getClass().getPackage().getName();
    		applicationInfo = packMgmr.getApplicationInfo( strPackName, 0 );
    	}
    	catch ( PackageManager.NameNotFoundException e )
    	{
    		e.printStackTrace();
    		
    		throw new RuntimeException( "Unable to locate assets, aborting..." );
    	}

    	m_strAPKPath = applicationInfo.sourceDir;    	
    
    	return m_strAPKPath;
    }
    
    public String GetSDCardPath()
    {    	
        // Returns the same internal files directory as GetAppPath.
        return m_context.getFilesDir().toString();
    }
    
    public String GetAppPath()
    {
        return m_context.getFilesDir().toString();
    }
    
    public void LaunchBrowser( String url )
    {   
    	Uri uriUrl = Uri.parse( url );
    	
    	// The context is the Main activity passed down through the surface view, so the viewer
    	// starts as an ordinary activity.
    	Intent launchBrowser =  new Intent(Intent.ACTION_VIEW, uriUrl);
    	
    	m_context.startActivity( launchBrowser );
    	
    	return;
    }
    
    /**
     * Clamps the count to the range 0 to 127 after each enqueue. Because the count is also the
     * write index, when it is 127 the next press writes slot 127 and the count, raised to 128, is
     * clamped back to 127. This keeps every write inside the 128-slot pool.
     */
    public void CapPresses()
    {
        if ( m_nPressesToProcess > 127 )
            m_nPressesToProcess = 127; 
        if ( m_nPressesToProcess < 0 )
            m_nPressesToProcess = 0;          
        
        return;
    } 

    public synchronized void OnPressUp( int nButton, float fX, float fY )
    {   	
        // Synchronized on the renderer, the same lock onDrawFrame holds while draining, so a
        // record is never read while it is half-written.
        m_PressPool[m_nPressesToProcess].Set( enumPRESSTYPE_Up, nButton, fX, fY );
        m_nPressesToProcess++;  
        CapPresses(); 
    	
    	return;
    }
    
    public synchronized void OnPressDown( int nButton, float fX, float fY )
    {   
        m_PressPool[m_nPressesToProcess].Set( enumPRESSTYPE_Down, nButton, fX, fY ); 
        m_nPressesToProcess++;   
        CapPresses();  
       	
    	return; 	
    }
    
    public synchronized void OnPressMove( int nButton, float fX, float fY )
    {   
        m_PressPool[m_nPressesToProcess].Set( enumPRESSTYPE_Move, nButton, fX, fY ); 
        m_nPressesToProcess++;   
        CapPresses();  
       	
    	return; 	
    }
    
    public synchronized void FlushInput()
    {
    	// Drops queued presses by resetting the count; the records stay allocated for reuse.
    	m_nPressesToProcess = 0;
    }
    
}
