package uk.co.fensavan.DoodlePool;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the program: Robolectric launches Main as Android launches a launcher activity, and this
 * prints what the screen then shows. It asserts nothing and is not a test.
 */
@RunWith( RobolectricTestRunner.class )
public class Launcher
{
    /**
     * This runs as a test only so that Robolectric can host the activity. Its output goes to
     * standard output.
     */
    @Test
    public void start()
    {
        Main main = Robolectric.buildActivity( Main.class ).setup().get();
        shadowOf( Looper.getMainLooper() ).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The stub checker refuses, so the unlicensed dialog is expected here. Otherwise the game
        // view is printed.
        if ( dialog instanceof AlertDialog && dialog.isShowing() )
        {
            AlertDialog alert = (AlertDialog) dialog;
            System.out.println( "Dialog: " + shadowOf( alert ).getTitle() );
            System.out.println( "  " + shadowOf( alert ).getMessage() );
            System.out.println( "  [" + alert.getButton( AlertDialog.BUTTON_POSITIVE ).getText() + "] ["
                + alert.getButton( AlertDialog.BUTTON_NEGATIVE ).getText() + "]" );
        }
        else
        {
            ViewGroup content = main.findViewById( android.R.id.content );
            System.out.println( "Content view: " + content.getChildAt( 0 ) );
        }
    }
}
