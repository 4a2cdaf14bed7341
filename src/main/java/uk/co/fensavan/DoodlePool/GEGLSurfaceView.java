/*
 * Hosts a GL surface drawn by a GERenderer built from the given screen size, and passes lifecycle
 * and touch input on to it. The renderer hears of pause and resume before the base view does.
 * After onDestroy the renderer reference is null, so no later call may use it.
 */
package uk.co.fensavan.DoodlePool;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

class GEGLSurfaceView extends GLSurfaceView implements SurfaceHolder.Callback
{		
	GERenderer	m_Renderer;
	
    public GEGLSurfaceView(Context context, int nWidth, int nHeight ) 
    {
        super( context );
        
        m_Renderer	= new GERenderer( context, nWidth, nHeight );
        
        setRenderer( m_Renderer );  
       
    }
        
    public void onDestroy()
    { 	
    	m_Renderer.Destroy();
    	m_Renderer = null;
    	
    	return;
    }
	    
    @Override
    public void onPause() 
    {    	
    	m_Renderer.OnPause();
    	super.onPause();
    	
    	return;
    }
	    
    @Override
    public void onResume()
    {   	
    	m_Renderer.OnResume();
        super.onResume();
        
        return;
    }
                	
    public GERenderer GetRenderer()
    {
    	return m_Renderer;
    }
    
    @Override
    public boolean onTouchEvent( MotionEvent e ) 
    {   
    	// Down, up and move are queued on the renderer as button 0 with raw screen coordinates;
    	// any other action is ignored.
    	switch ( e.getAction() ) 
    	{    	
			case MotionEvent.ACTION_DOWN:
				m_Renderer.OnPressDown( 0, e.getRawX(), e.getRawY() );
				break;
			case MotionEvent.ACTION_UP:
				m_Renderer.OnPressUp( 0, e.getRawX(), e.getRawY() );
				break; 
			case MotionEvent.ACTION_MOVE:				
				m_Renderer.OnPressMove( 0, e.getRawX(), e.getRawY() );
				break;				
    	} 

        // Consumes every event, so later events of the same gesture keep arriving at this view.
        return true;
    }
       
}
