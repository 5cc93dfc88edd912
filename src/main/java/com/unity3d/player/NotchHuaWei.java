/*
 * Detects a notch by reflectively calling static methods on a vendor utility class loaded through
 * the context's class loader. Any exception is logged, and the values already set stay.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class NotchHuaWei  extends NotchBase
{
	public NotchHuaWei(Context context)
	{
		super(context);
	}
	@Override
	protected void Init()
	{
		try
		{
			ClassLoader cl = _context.getClassLoader();
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen"); //获取指定的方法
			_hasNotch = (Boolean)get.invoke(HwNotchSizeUtil); //调用该方法
			
			if(_hasNotch)
			{
				Method get_notch_size = HwNotchSizeUtil.getMethod("getNotchSize"); //获取指定的方法
				int[] ret = (int[])get_notch_size.invoke(HwNotchSizeUtil); //调用该方法
                
				// Only a two-element result is used, with its second entry as the height: {100,
				// 80} gives 80.
				if (ret != null && ret.length == 2) {
					_notchHeight = ret[1];
				}
			}
		}
		catch (Exception e) {
			Log.e("Notch",e.toString());
        }
		// Set even after a failure.
		_isInit = true;
	}
}
