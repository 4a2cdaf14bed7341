/*
 * Robolectric tests of the services GERenderer offers the game: OpenFeint sign-in, the dashboard,
 * achievements and leaderboards, sound effects and music, asset reads, app paths and the browser.
 * Each test starts through GameViewTest.launch or allow, so the licence is passed first. OpenFeint
 * state lives in statics (current user, login count, unlocked achievements, local scores), so
 * tests set or read those statics directly and measure login counts against the value read at the
 * start.
 */
package uk.co.fensavan.DoodlePool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.Leaderboard;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith( RobolectricTestRunner.class )
public class ServicesTest
{
    @Test
    public void openFeintLoginDashboardAchievementsAndScores()
    {
        GERenderer renderer = GameViewTest.launch();
        // With nobody signed in, OFLogin is expected to ask for one login and report 0. Once a
        // user is set, it asks for none more and reports 1 and the user's name.
        OpenFeint.currentUser = null;
        int nLoginRequests = OpenFeint.loginRequests;
        renderer.OFLogin();
        assertEquals( nLoginRequests + 1, OpenFeint.loginRequests );
        assertFalse( Main.m_bFeintUp );
        assertEquals( 0, renderer.OFHasUserApprovedFeint() );
        OpenFeint.currentUser = new CurrentUser( "Ann" );
        renderer.OFLogin();
        assertEquals( nLoginRequests + 1, OpenFeint.loginRequests );
        assertEquals( 1, renderer.OFHasUserApprovedFeint() );
        assertEquals( "Ann", renderer.OFGetUsername() );

        // Wraps Main's delegate to count dashboard openings. The second launch is expected to open
        // nothing while m_bFeintUp is still set, and after a disappear the dashboard opens again,
        // taking the count to 2.
        OpenFeintDelegate mainDelegate = OpenFeint.delegate;
        int[] opened = { 0 };
        OpenFeint.delegate = new OpenFeintDelegate()
        {
            @Override
            public void onDashboardAppear()
            {
                opened[0]++;
                mainDelegate.onDashboardAppear();
            }
        };
        renderer.OFLaunchDashboard();
        renderer.OFLaunchDashboard();
        assertEquals( 1, opened[0] );
        mainDelegate.onDashboardDisappear();
        renderer.OFLaunchDashboard();
        assertEquals( 2, opened[0] );

        // The achievement id is the number as a decimal string, and unlocks are kept in a static
        // set, so a new Achievement("12") is expected to see the unlock while "13" does not.
        renderer.OFEarnAchievement( 12 );
        assertTrue( new Achievement( "12" ).isUnlocked );
        assertFalse( new Achievement( "13" ).isUnlocked );

        // Scores are kept per board id, so board 4 is expected to hold 99 with its text, and board
        // 5, never submitted to, to read as 0.
        renderer.OFSubmitScore( 150, 3 );
        renderer.OFSubmitScoreWithText( 99, "99 balls", 4 );
        assertEquals( 150, renderer.OFGetUsersScore( 3 ) );
        assertEquals( 99, renderer.OFGetUsersScore( 4 ) );
        assertEquals( "99 balls", new Leaderboard( "4" ).localUserScore.displayText );
        assertEquals( 0, renderer.OFGetUsersScore( 5 ) );
    }

    @Test
    public void effectsAndMusicLoadPlayStopAndFree() throws Exception
    {
        ShadowMediaPlayer.setMediaInfoProvider( source -> new ShadowMediaPlayer.MediaInfo() );
        GERenderer renderer = GameViewTest.launch();
        // An asset that can't be found is expected to give -1 rather than an id.
        assertEquals( -1, renderer.LoadSound( "missing", 0 ) );

        int nEffect = renderer.LoadSound( "tone", 0 );
        assertTrue( nEffect > 0 );
        assertTrue( renderer.PlaySound( nEffect, 0, 0, 1.0f ) > 0 );
        renderer.StopSound( nEffect, 0 );
        renderer.FreeSound( nEffect, 0 );
        renderer.StopAllFX();
        renderer.UnloadSoundpool();
        // UnloadSoundpool is expected to drop the effect pool, so a later play throws.
        assertThrows( NullPointerException.class, () -> renderer.PlaySound( nEffect, 0, 0, 1.0f ) );

        // The first music load is expected to return 0; a second load while music is held is
        // expected to return -1.
        assertEquals( 0, renderer.LoadSound( "tone", 1 ) );
        assertEquals( -1, renderer.LoadSound( "tone", 1 ) );
        // The player field is private, so reflection reads it. ASSERT makes any call in a state
        // MediaPlayer forbids fail the test, so stopping and then playing again has to leave the
        // player in allowed states.
        Field music = GERenderer.class.getDeclaredField( "m_MusicPlayer" );
        music.setAccessible( true );
        MediaPlayer player = (MediaPlayer) music.get( renderer );
        shadowOf( player ).setInvalidStateBehavior( ShadowMediaPlayer.InvalidStateBehavior.ASSERT );
        assertTrue( player.isLooping() );
        assertEquals( 1, renderer.PlaySound( 0, 1, 0, 1.0f ) );
        assertTrue( player.isPlaying() );
        renderer.StopSound( 0, 1 );
        assertFalse( player.isPlaying() );
        assertEquals( 1, renderer.PlaySound( 0, 1, 0, 1.0f ) );
        assertTrue( player.isPlaying() );

        // Once the music is freed, playing it is expected to return -1.
        renderer.FreeSound( 0, 1 );
        assertEquals( -1, renderer.PlaySound( 0, 1, 0, 1.0f ) );
    }

    @Test
    public void assetsGiveTheirSizeAndBytes() throws Exception
    {
        GERenderer renderer = GameViewTest.launch();
        // Reads the asset straight from the source tree, relative to the working directory, and
        // sizes the buffer to match.
        byte[] png = Files.readAllBytes( Paths.get( "src/main/assets/ball.png" ) );
        byte[] data = new byte[png.length];

        assertEquals( png.length, renderer.FileSize( "ball.png" ) );
        assertEquals( png.length, renderer.LoadFile( "ball.png", data ) );
        assertArrayEquals( png, data );
        // A missing asset is expected to report size 0 and to load 0 bytes.
        assertEquals( 0, renderer.FileSize( "missing.png" ) );
        assertEquals( 0, renderer.LoadFile( "missing.png", data ) );
    }

    @Test
    public void pathsAndBrowser()
    {
        Main main = Robolectric.buildActivity( Main.class ).setup().get();
        GERenderer renderer = GameViewTest.allow( main ).GetRenderer();

        // The APK path is expected to be the application's sourceDir, and both the app path and
        // the SD card path the files directory.
        assertEquals( main.getApplicationInfo().sourceDir, renderer.GetAPKPath() );
        assertEquals( main.getFilesDir().toString(), renderer.GetAppPath() );
        assertEquals( main.getFilesDir().toString(), renderer.GetSDCardPath() );

        // The browser is expected to start an ACTION_VIEW activity carrying the URL unchanged.
        renderer.LaunchBrowser( "http://localhost/doodle" );
        Intent browser = shadowOf( main ).getNextStartedActivity();
        assertEquals( Intent.ACTION_VIEW, browser.getAction() );
        assertEquals( "http://localhost/doodle", browser.getDataString() );
    }
}
