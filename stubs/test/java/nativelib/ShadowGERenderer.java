package nativelib;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native library (the engine and renderer behind GERenderer's native
 * methods), which is not rebuilt: a Robolectric shadow that records each call with its arguments,
 * in order, and keeps the current task.
 */
@Implements( className = "uk.co.fensavan.DoodlePool.GERenderer", isInAndroidSdk = false )
public class ShadowGERenderer
{
    public List<String> calls = new ArrayList<String>();
    public int task = 0;

    @Implementation
    protected void nativeInit()
    {
        calls.add( "nativeInit" );
    }

    @Implementation
    protected void nativeResize( int w, int h )
    {
        calls.add( "nativeResize " + w + " " + h );
    }

    @Implementation
    protected void nativeRender()
    {
        calls.add( "nativeRender" );
    }

    @Implementation
    protected void nativeOnPressUp( int nButton, float fX, float fY )
    {
        calls.add( "nativeOnPressUp " + nButton + " " + fX + " " + fY );
    }

    @Implementation
    protected void nativeOnPressDown( int nButton, float fX, float fY )
    {
        calls.add( "nativeOnPressDown " + nButton + " " + fX + " " + fY );
    }

    @Implementation
    protected void nativeOnPressMove( int nButton, float fX, float fY )
    {
        calls.add( "nativeOnPressMove " + nButton + " " + fX + " " + fY );
    }

    @Implementation
    protected int nativeGetCurrentTask()
    {
        calls.add( "nativeGetCurrentTask" );
        return task;
    }

    @Implementation
    protected void nativeFirstTask( int nTask )
    {
        calls.add( "nativeFirstTask " + nTask );
        task = nTask;
    }
}
