/*
 * Entry activity. It loads the native DoodlePool library, sets up OpenFeint, makes the window full
 * screen and kept on, and starts a license check. The game view is created only when the license
 * callback allows it. The view is built through a Handler on the UI thread and sized from display
 * metrics read in onCreate. Lifecycle calls are passed to the view once it exists, and dialogs
 * report an unlicensed copy or a license check error. The static m_bFeintUp flag, shared with
 * GERenderer, tracks whether the OpenFeint dashboard or login is in progress.
 */
package uk.co.fensavan.DoodlePool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;

public class Main extends Activity 
{
    private GEGLSurfaceView m_GLView = null;
    private LicenseCheckerCallback m_LicenseCheckerCallback;
    private LicenseChecker m_Checker;    
    private Handler m_Handler;  
    
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";   
    
    // GENERATE YOUR OWN HERE
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    
    static
    {
    	// Runs when the class is initialised, so the library is loaded before GERenderer's native
    	// methods can be called.
    	System.loadLibrary( "DoodlePool" );
    }   
    
    // OpenFeint
    private FeintDelegate   m_ofDelegate = new FeintDelegate();
    private boolean         m_bFeintInit = false;
    /**
     * Public and static so GERenderer and FeintDelegate can read and set it. It is true while a
     * dashboard is open or a login call is in progress.
     */
    public static boolean   m_bFeintUp  = false;
    
    /**
     * Filled in onCreate; its pixel width and height size the game view.
     */
    private DisplayMetrics	m_metrics = new DisplayMetrics();

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        if ( !m_bFeintInit ) 
        {          
          OpenFeintSettings settings = new OpenFeintSettings( "DOODLE POOL", "YOUR_PRODUCT_KEY", "YOUR_PRODUCT_SECRET", "YOUR_APP_ID");
          OpenFeint.initializeWithoutLoggingIn( this, settings, m_ofDelegate );
          
          m_bFeintInit = true;
        }
        
        // No window title
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        
        // Full screen!!!
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        // Keeps the display awake while this activity is in front.
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        
       	// Read before the view exists, so the size handed to the renderer is the display size, not
       	// the surface size later given to onSurfaceChanged.
       	getWindowManager().getDefaultDisplay().getMetrics( m_metrics );       	
    	
    	// Licensing stuff
    	m_Handler = new Handler();
    	// Try to use more data here. ANDROID_ID is a single point of attack.
    	String deviceId = Settings.Secure.getString( getContentResolver(), Settings.Secure.ANDROID_ID );
    	// We have to use a policy.. and this one uses aes obfuscator
    	m_LicenseCheckerCallback = new MyLicenseCheckerCallback( this );
        // Construct the LicenseChecker with a Policy.
    	m_Checker = new LicenseChecker(
    	    this, new ServerManagedPolicy(this,
    	        new AESObfuscator(SALT, getPackageName(), deviceId)),
    	        BASE64_PUBLIC_KEY);
    
        // Returns before the check finishes. The callback's allow, dontAllow or applicationError
        // later decides between creating the game view and showing a dialog.
        m_Checker.checkAccess( m_LicenseCheckerCallback );  	
    	
    	// End licensing stuff    	
        
       	return;
    }

    
    /**
     * Volume keys adjust the music stream, the stream the SoundPool is created on, and show the
     * system volume UI; back finishes the activity. Because it returns true for every key, keys
     * the switch ignores are swallowed too.
     */
    @Override 
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
    	AudioManager audioman  = (AudioManager)getSystemService(AUDIO_SERVICE);

    	switch( keyCode ) 
    	{
    	    case KeyEvent.KEYCODE_VOLUME_UP:
    	        audioman.adjustStreamVolume( AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI );
    	        break;
    	    case KeyEvent.KEYCODE_VOLUME_DOWN:
    	        audioman.adjustStreamVolume( AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI );
    	        break;
    	    case KeyEvent.KEYCODE_BACK:
    	    	close();
    	    	break;
    	}
       	
    	return true;
    }  
        
    private void LaunchGame( final Context context )
    {
    	// Posting runs the view creation on the thread that made m_Handler in onCreate, the UI
    	// thread, whichever thread the license callback arrived on.
    	m_Handler.post( new Runnable() 
        {
            public void run() 
            {
                // Until this runs m_GLView stays null, which is why onResume, onPause and
                // onDestroy check it.
                m_GLView = new GEGLSurfaceView( context, m_metrics.widthPixels, m_metrics.heightPixels );
                
                setContentView( m_GLView );
            }
        } );
    	
    	return;
    }
    	    
    @Override
    protected void onResume() 
    {
        super.onResume();
        
        if ( m_GLView != null )
        	m_GLView.onResume();

        // Tells OpenFeint which activity is in front on every resume.
        OpenFeint.setCurrentActivity( this );
        
        return;
    }

    @Override
    protected void onPause() 
    {    	
        super.onPause();
        
        if ( m_GLView != null )
        	m_GLView.onPause();
        
        return;
    }
    
    @Override
    protected void onDestroy()
    {    	
        super.onDestroy();
        
        // m_Checker is always set in onCreate, so it is not null here even when the game never
        // launched.
        m_Checker.onDestroy();
        
        // If we have a view, we have to kill it.
        if ( m_GLView != null )
        {
        	// Frees the music player and sound pool through the renderer.
        	m_GLView.onDestroy();
        	m_GLView = null;
        }        
        
        return;
    }  
    
    /**
     * Keeps Main.m_bFeintUp in step with the dashboard, so GERenderer.OFLaunchDashboard does not
     * open a second one while one is showing.
     */
    private class FeintDelegate extends OpenFeintDelegate 
    {
	    @Override  
	    public void onDashboardAppear() 
	    {    
	    	super.onDashboardAppear();
	    	
	    	// Flag that dashboard is active
	    	Main.m_bFeintUp = true;
	    	
	    	return;
	    }
	    
	    @Override 
	    public void onDashboardDisappear() 
	    { 
	    	super.onDashboardDisappear();
	    	
	    	// Flag that dashboard is not active
	    	Main.m_bFeintUp = false;
	    	
	    	return;
	    }
    }
    
    /**
     * Each outcome returns early if the activity is finishing. Otherwise allow launches the game,
     * dontAllow shows dialog 1, and applicationError shows a dialog whose id is an error message
     * string resource.
     */
    class MyLicenseCheckerCallback implements LicenseCheckerCallback 
    {
        private Context m_context = null;
        
        public MyLicenseCheckerCallback( Context context )
        {
            m_context = context;
        }
        
        public void allow() 
        {
            if ( isFinishing() ) 
            {
                // Don't update UI if Activity is finishing.
                return;
            }
            
            //Report app works correctly
            Log.d( "JAVALOG", "*** Application passed verification OK!" );
        
            // Launch game after taking screen size
    		LaunchGame( m_context );
        }
    
        public void dontAllow() 
        {
            if ( isFinishing() ) 
            {
                // Don't update UI if Activity is finishing.
                return;
            }
            
            Log.d( "JAVALOG", "*** Application failed verification!" );
            
            // Show a dialog that takes the user to Market.
            showDialog( 1 );
        }
        
        public void applicationError( ApplicationErrorCode errorCode ) 
        {
            if ( isFinishing() ) 
            {
                // Don't update UI if Activity is finishing.
                return;
            }
            
            Log.d( "JAVALOG", "*** Application encountered an error!" );
            
            // This is a polite way of saying the developer made a mistake
            // while setting up or calling the library check.
            
            int nError = 0;          
            
            // The chosen string resource ID doubles as the dialog ID. onCreateDialog turns any ID
            // other than 1 into getString(id) for the message, so MISSING_PERMISSION, for example,
            // shows its error body under the error title.
            switch ( errorCode )
            {
	            case MISSING_PERMISSION:
	            	nError = R.string.error_body_MISSING_PERMISSION;
	            	break;
	            case INVALID_PACKAGE_NAME:
	            	nError = R.string.error_body_INVALID_PACKAGE_NAME;
	            	break;
	            case NON_MATCHING_UID:
	            	nError = R.string.error_body_NON_MATCHING_UID;
	            	break;
	            case NOT_MARKET_MANAGED:
	            	nError = R.string.error_body_NOT_MARKET_MANAGED;
	            	break;
	            case CHECK_IN_PROGRESS:
	            	nError = R.string.error_body_CHECK_IN_PROGRESS;
	            	break;
	            case INVALID_PUBLIC_KEY:
	            	nError = R.string.error_body_INVALID_PUBLIC_KEY;
	            	break;
	            default:
	            	nError = R.string.error_body_UNKNOWN;
	            	break;            
            }     
            
            showDialog( nError );
        }
    }
    
    private void close()
    {
    	// Reached from the back key and from the error dialog's OK button.
    	finish();
        
        return;
    }
    
    @Override
    protected Dialog onCreateDialog( int id ) 
    { 
    	// Dialog 1 is the unlicensed dialog; every other id is read as a string resource for the
    	// message. The Activity keeps each created dialog by id, so this builds each one once.
    	AlertDialog.Builder alrtDialog = new AlertDialog.Builder( this );
    
    	// Dialog generic error handler
    	if ( id == 1 )
    	{
	    	// Unlicensed dialog
	        alrtDialog.setTitle( R.string.unlicensed_dialog_title );
	        alrtDialog.setMessage( R.string.unlicensed_dialog_body );
	        alrtDialog.setPositiveButton( R.string.buy_button,
	            new DialogInterface.OnClickListener() 
	            {
	                public void onClick( DialogInterface dialog, int which ) 
	                {
	                    // Opens the app's store page by package name, then finishes this activity.
	                    Intent marketIntent = new Intent(
	                        Intent.ACTION_VIEW,
	                        Uri.parse( "market://details?id=" + getPackageName() ) );
	                    startActivity( marketIntent );
	                    finish();
	                }
	            } );
	        alrtDialog.setNegativeButton( R.string.quit_button,
	            new DialogInterface.OnClickListener() 
	            {
	                public void onClick(DialogInterface dialog, int which) 
	                {
	                    finish();
	                }
	            });
    	}
    	else
    	{
    		alrtDialog.setTitle( R.string.error_title );
    		alrtDialog.setMessage( getString( id ) );
    		alrtDialog.setPositiveButton( "OK", new DialogInterface.OnClickListener() 
	        {
	            public void onClick( DialogInterface dialog, int which ) 
	            {	            	
	                close();	                
	            }
	        });
    	}
    
      return alrtDialog.create();
    }
}
