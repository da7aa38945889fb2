/*
 * Reports whether the screen size class in the current configuration is extra-large or above.
 */
package com.miribex.utils;

import android.content.Context;
import android.content.res.Configuration;

public class SetUpDeviceOrientation {
	
	 
    public static boolean isXLargeScreen(Context context)
    {
         int screenSize = context.getResources().getConfiguration().screenLayout &
                  Configuration.SCREENLAYOUT_SIZE_MASK;

         // >= also accepts any size class ranked above xlarge.
         return (screenSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE);
  
    }   
}
