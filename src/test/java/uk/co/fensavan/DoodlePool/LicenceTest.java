/*
 * Robolectric tests of what Main shows when the licence is refused or the check fails. They cover
 * the OpenFeint setup and full-screen flag at launch, the unlicensed dialog with its buy and quit
 * buttons, and the error dialog for each ApplicationErrorCode. Because checkAccess always answers
 * with dontAllow, a plain launch ends at the unlicensed dialog, while errors are sent through the
 * callback directly. Each button click is followed by idling the main looper before the started
 * activity and finishing are checked.
 */
package uk.co.fensavan.DoodlePool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import com.android.vending.licensing.LicenseCheckerCallback.ApplicationErrorCode;
import com.openfeint.api.OpenFeint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith( RobolectricTestRunner.class )
public class LicenceTest
{
    @Test
    public void startIsRefusedAndTheDialogOffersBuyOrQuit()
    {
        // The login counter is static and shared across tests, so it is read before the launch;
        // launching is expected to set up OpenFeint without asking for a login.
        int nLoginRequests = OpenFeint.loginRequests;
        Main main = Robolectric.buildActivity( Main.class ).setup().get();

        assertEquals( nLoginRequests, OpenFeint.loginRequests );
        assertSame( main, OpenFeint.currentActivity );
        // The delegate that Main hands to OpenFeint is expected to set the static m_bFeintUp flag
        // and then clear it again.
        OpenFeint.delegate.onDashboardAppear();
        assertTrue( Main.m_bFeintUp );
        OpenFeint.delegate.onDashboardDisappear();
        assertFalse( Main.m_bFeintUp );
        assertTrue( ( main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN ) != 0 );

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowAlertDialog shadow = shadowOf( dialog );
        assertEquals( main.getString( R.string.unlicensed_dialog_title ), shadow.getTitle() );
        assertEquals( main.getString( R.string.unlicensed_dialog_body ), shadow.getMessage() );
        assertEquals( main.getString( R.string.buy_button ), dialog.getButton( AlertDialog.BUTTON_POSITIVE ).getText() );
        assertEquals( main.getString( R.string.quit_button ), dialog.getButton( AlertDialog.BUTTON_NEGATIVE ).getText() );

        // Buy is expected to open the market page for this package and then finish the activity.
        dialog.getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
        shadowOf( Looper.getMainLooper() ).idle();
        Intent market = shadowOf( main ).getNextStartedActivity();
        assertEquals( Intent.ACTION_VIEW, market.getAction() );
        assertEquals( "market://details?id=uk.co.fensavan.DoodlePool", market.getDataString() );
        assertTrue( main.isFinishing() );

        // A second activity checks the quit button, which is expected to start nothing and finish.
        Main quitting = Robolectric.buildActivity( Main.class ).setup().get();
        ( (AlertDialog) ShadowDialog.getLatestDialog() ).getButton( AlertDialog.BUTTON_NEGATIVE ).performClick();
        shadowOf( Looper.getMainLooper() ).idle();
        assertNull( shadowOf( quitting ).getNextStartedActivity() );
        assertTrue( quitting.isFinishing() );
    }

    @Test
    public void licenceErrorsShowTheirTextAndOkCloses()
    {
        Main main = Robolectric.buildActivity( Main.class ).setup().get();
        // The callback is built directly, and each applicationError call is expected to show a
        // fresh dialog that becomes the latest one.
        Main.MyLicenseCheckerCallback callback = main.new MyLicenseCheckerCallback( main );
        Object[][] cases = {
            { ApplicationErrorCode.MISSING_PERMISSION, R.string.error_body_MISSING_PERMISSION },
            { ApplicationErrorCode.INVALID_PACKAGE_NAME, R.string.error_body_INVALID_PACKAGE_NAME },
            { ApplicationErrorCode.NON_MATCHING_UID, R.string.error_body_NON_MATCHING_UID },
            { ApplicationErrorCode.NOT_MARKET_MANAGED, R.string.error_body_NOT_MARKET_MANAGED },
            { ApplicationErrorCode.CHECK_IN_PROGRESS, R.string.error_body_CHECK_IN_PROGRESS },
            { ApplicationErrorCode.INVALID_PUBLIC_KEY, R.string.error_body_INVALID_PUBLIC_KEY } };

        for ( Object[] errorCase : cases )
        {
            // Each code is expected to show its own body text under the shared error title.
            callback.applicationError( (ApplicationErrorCode) errorCase[0] );
            ShadowAlertDialog shadow = shadowOf( (AlertDialog) ShadowDialog.getLatestDialog() );
            assertEquals( main.getString( R.string.error_title ), shadow.getTitle() );
            assertEquals( main.getString( (Integer) errorCase[1] ), shadow.getMessage() );
        }

        ( (AlertDialog) ShadowDialog.getLatestDialog() ).getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
        shadowOf( Looper.getMainLooper() ).idle();
        // OK on the last error dialog is expected to finish the activity.
        assertTrue( main.isFinishing() );
    }
}
