/*
 * Holds one queued press: its type, button and x,y coordinates. Set overwrites the record in place
 * so pooled records are reused, and GetPressCoords returns the stored array itself.
 */
package uk.co.fensavan.DoodlePool;

class GEPress
{
	private float[] m_fPressCoords;
	private int m_nButton;
	private int	m_nPressType;
	
	public GEPress()
	{
		m_fPressCoords = new float[2];
	}
	
	public void Set( int nPressType, int nButton, float fX, float fY )
	{ 		
		m_fPressCoords[0] = fX;
		m_fPressCoords[1] = fY;
		m_nButton = nButton;
		m_nPressType = nPressType;
		
		return;
	} 
	
	public int GetPressType()
	{ 
		return m_nPressType;
	}
	
	public float[] GetPressCoords()
	{ 
		return m_fPressCoords; 
	}
	
	public int GetButton()
	{ 
		return m_nButton; 
	}
}
