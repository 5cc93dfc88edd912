/*
 * Holds display notch state, which defaults to no notch and zero height, for subclasses to fill by
 * overriding Init.
 */
package com.unity3d.player;

import android.content.Context;

public abstract class NotchBase  
{
	protected int _notchHeight = 0;
	protected boolean _hasNotch = false;
	protected boolean _isInit = false;
	protected Context _context;
	public NotchBase(Context context)
	{
		// Set before Init is called so that an overriding Init can use the context.
		_context = context;
		Init();
	}
	protected void Init()
	{
		_isInit = true;
	}
	public int getNotchHeight()
	{
		return _notchHeight;
	}
	public boolean hasNotch()
	{
		return _hasNotch;
	}
	public boolean IsInit()
	{
		return _isInit;
	}
	public void DisplayFullScreen()
	{
		
	}
}
