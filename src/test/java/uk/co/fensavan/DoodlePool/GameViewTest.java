/*
 * Robolectric tests for the game view and its renderer: they launch Main, pass the licence by
 * hand, and check what reaches the native layer, which ShadowGERenderer records in order in its
 * calls list. allow and launch are the shared entry points, and ServicesTest uses them too.
 * Presses are expected to queue and then replay on the next onDrawFrame, ahead of nativeRender.
 * Lifecycle changes and key presses are expected to reach the native task, the sound players and
 * the music stream volume.
 */
package uk.co.fensavan.DoodlePool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nativelib.ShadowGERenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith( RobolectricTestRunner.class )
public class GameViewTest
{
    /** Passes the licence check through the activity's own callback and returns the game view. */
    static GEGLSurfaceView allow( Main main )
    {
        // LicenseChecker.checkAccess answers with dontAllow, so a plain launch ends at the
        // unlicensed dialog; an inner callback bound to main has its allow() driven directly
        // instead.
        main.new MyLicenseCheckerCallback( main ).allow();
        // Idling lets anything allow() posted to the main looper run before the content view's
        // first child is cast to GEGLSurfaceView.
        shadowOf( Looper.getMainLooper() ).idle();
        return (GEGLSurfaceView) ( (ViewGroup) main.findViewById( android.R.id.content ) ).getChildAt( 0 );
    }

    /**
     * setup() creates, starts and resumes the activity; the licence is then passed and the game
     * view's renderer returned, whose recorded calls come from Shadow.extract.
     */
    static GERenderer launch()
    {
        return allow( Robolectric.buildActivity( Main.class ).setup().get() ).GetRenderer();
    }

    @Test
    public void licensedLaunchShowsTheGameViewAndForwardsTheLifecycle()
    {
        // Runs a whole lifecycle, including a second pause, on an activity whose licence was never
        // passed; it only has to get through without throwing.
        Robolectric.buildActivity( Main.class ).setup().pause().resume().pause().stop().destroy();

        ActivityController<Main> controller = Robolectric.buildActivity( Main.class ).setup();
        Main main = controller.get();
        GEGLSurfaceView view = allow( main );
        DisplayMetrics metrics = new DisplayMetrics();
        main.getWindowManager().getDefaultDisplay().getMetrics( metrics );
        // The renderer's screen size is expected to match the default display's metrics, read here
        // the same way.
        assertEquals( metrics.widthPixels, view.GetRenderer().GetScreenWidth() );
        assertEquals( metrics.heightPixels, view.GetRenderer().GetScreenHeight() );

        ShadowGERenderer library = Shadow.extract( view.GetRenderer() );
        controller.pause();
        // Pausing is expected to ask the native side for its current task before anything else.
        assertTrue( library.calls.contains( "nativeGetCurrentTask" ) );
        controller.resume().pause().stop().destroy();
        // After destroy the view is expected to hold no renderer.
        assertNull( view.GetRenderer() );
    }

    @Test
    public void framesReplayQueuedPressesInOrderBeforeRendering() throws InterruptedException
    {
        GERenderer renderer = launch();
        ShadowGERenderer library = Shadow.extract( renderer );
        // These presses come before any surface exists, so nothing reaches the native side until a
        // frame is drawn.
        renderer.OnPressDown( 0, 1, 2 );
        renderer.OnPressMove( 0, 3, 4 );
        renderer.OnPressUp( 0, 5, 6 );

        renderer.onSurfaceCreated( null, null );
        renderer.onSurfaceChanged( null, 320, 480 );
        renderer.onDrawFrame( null );
        renderer.onDrawFrame( null );

        // Init and resize come first, then the first frame replays the three presses in arrival
        // order before rendering; the second frame finds the queue empty and only renders.
        assertEquals( Arrays.asList( "nativeInit", "nativeResize 320 480", "nativeOnPressDown 0 1.0 2.0",
            "nativeOnPressMove 0 3.0 4.0", "nativeOnPressUp 0 5.0 6.0", "nativeRender", "nativeRender" ), library.calls );

        // A touch from the UI thread while a frame replays the queue waits for the replay and goes
        // out with the next frame.
        Thread[] touch = new Thread[1];
        // The list starts a second thread on the first replayed move, and waits at most 500 ms for
        // it so that a press blocked by the replay cannot hang the frame.
        library.calls = new ArrayList<String>()
        {
            @Override
            public boolean add( String call )
            {
                // The null check makes the thread start once only, on the first move replayed.
                if ( touch[0] == null && call.startsWith( "nativeOnPressMove" ) )
                {
                    touch[0] = new Thread( () -> renderer.OnPressDown( 0, 7, 8 ) );
                    touch[0].start();
                    try { touch[0].join( 500 ); } catch ( InterruptedException e ) { throw new AssertionError( e ); }
                }
                return super.add( call );
            }
        };
        renderer.OnPressDown( 0, 1, 2 );
        renderer.OnPressMove( 0, 3, 4 );
        renderer.OnPressUp( 0, 5, 6 );
        renderer.onDrawFrame( null );
        // Waits until the other thread has queued its press, so the next frame is the one that
        // replays it.
        touch[0].join();
        renderer.onDrawFrame( null );
        // The press from the other thread lands after the first render, not inside the replay that
        // was running when it was sent.
        assertEquals( Arrays.asList( "nativeOnPressDown 0 1.0 2.0", "nativeOnPressMove 0 3.0 4.0", "nativeOnPressUp 0 5.0 6.0",
            "nativeRender", "nativeOnPressDown 0 7.0 8.0", "nativeRender" ), library.calls );
    }

    @Test
    public void touchIsQueuedAtRawCoordinatesWithinThePool()
    {
        Main main = Robolectric.buildActivity( Main.class ).setup().get();
        GEGLSurfaceView view = allow( main );
        GERenderer renderer = view.GetRenderer();
        ShadowGERenderer library = Shadow.extract( renderer );
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for ( int i = 0; i < actions.length; i++ )
        {
            // Raw positions are (0,0), (10,20) and (20,40), and setLocation moves the
            // view-relative position to (1,1); for i = 2 the expected press-up is 20.0 40.0, so
            // the raw coordinates are the ones queued.
            MotionEvent event = MotionEvent.obtain( 0, 0, actions[i], 10 * i, 20 * i, 0 );
            event.setLocation( 1, 1 );
            assertTrue( view.dispatchTouchEvent( event ) );
        }
        renderer.onDrawFrame( null );
        assertEquals( Arrays.asList( "nativeOnPressDown 0 0.0 0.0", "nativeOnPressMove 0 10.0 20.0",
            "nativeOnPressUp 0 20.0 40.0", "nativeRender" ), library.calls );

        library.calls.clear();
        // 200 presses overflow the queue: the replay is expected to hold at most 128 of them, and
        // the first one replayed is x = 0, the oldest, so the head of the queue is kept.
        for ( int i = 0; i < 200; i++ )
            renderer.OnPressDown( 0, i, 0 );
        renderer.onDrawFrame( null );
        List<String> replayed = new ArrayList<String>( library.calls );
        // remove(Object) drops only the first "nativeRender", leaving just the replayed presses to
        // count.
        replayed.remove( "nativeRender" );
        assertTrue( replayed.size() <= 128 );
        assertEquals( "nativeOnPressDown 0 0.0 0.0", replayed.get( 0 ) );

        renderer.OnPressDown( 0, 1, 1 );
        // FlushInput drops the queued press, so the next frame only renders.
        renderer.FlushInput();
        library.calls.clear();
        renderer.onDrawFrame( null );
        assertEquals( Arrays.asList( "nativeRender" ), library.calls );
    }

    @Test
    public void pauseKeepsTheTaskAndFreesTheSoundAndResumeReturnsToIt()
    {
        // ShadowMediaPlayer needs media info for a data source before the music player can be
        // prepared; this provider gives every source an empty info.
        ShadowMediaPlayer.setMediaInfoProvider( source -> new ShadowMediaPlayer.MediaInfo() );
        ActivityController<Main> controller = Robolectric.buildActivity( Main.class ).setup();
        GERenderer renderer = allow( controller.get() ).GetRenderer();
        ShadowGERenderer library = Shadow.extract( renderer );
        // Kind 0 loads an effect and returns its id; kind 1 loads the music, which is played below
        // as id 0 with kind 1.
        int nEffect = renderer.LoadSound( "tone", 0 );
        renderer.PlaySound( nEffect, 0, 0, 1.0f );
        renderer.LoadSound( "tone", 1 );
        renderer.PlaySound( 0, 1, 0, 1.0f );
        // Sets the task the native side will report when pause asks for it.
        library.task = 7;

        controller.pause();
        // The press-up at 0,0 is recorded with no frame drawn, so pause sends it straight to the
        // native side rather than queuing it.
        assertEquals( Arrays.asList( "nativeGetCurrentTask", "nativeOnPressUp 0 0.0 0.0" ), library.calls );
        assertEquals( -1, renderer.PlaySound( 0, 1, 0, 1.0f ) );
        // After pause the music is expected to be freed, giving -1, and the effect pool to be
        // gone, so playing an effect throws.
        assertThrows( NullPointerException.class, () -> renderer.PlaySound( nEffect, 0, 0, 1.0f ) );

        // The native task is changed to 2, yet resume is expected to send back 7, the task saved
        // at pause, through nativeFirstTask.
        library.task = 2;
        controller.resume();
        assertEquals( "nativeFirstTask 7", library.calls.get( library.calls.size() - 1 ) );
        assertEquals( 7, library.task );
    }

    @Test
    public void volumeKeysChangeTheMusicVolumeAndBackCloses()
    {
        Main main = Robolectric.buildActivity( Main.class ).setup().get();
        allow( main );
        AudioManager audio = main.getSystemService( AudioManager.class );
        // Starting from 5 leaves room for one step up and one step down.
        audio.setStreamVolume( AudioManager.STREAM_MUSIC, 5, 0 );

        assertTrue( main.onKeyDown( KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP ) ) );
        assertEquals( 6, audio.getStreamVolume( AudioManager.STREAM_MUSIC ) );
        assertTrue( main.onKeyDown( KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN ) ) );
        assertEquals( 5, audio.getStreamVolume( AudioManager.STREAM_MUSIC ) );
        // Other keys are expected to be consumed as well, without closing the activity.
        assertTrue( main.onKeyDown( KeyEvent.KEYCODE_A, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A ) ) );
        assertFalse( main.isFinishing() );

        // Back is expected to finish the activity.
        main.onKeyDown( KeyEvent.KEYCODE_BACK, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
        assertTrue( main.isFinishing() );
    }
}
