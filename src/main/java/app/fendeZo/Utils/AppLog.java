/*
 * Logs messages tagged with the activity's local class name; info messages go out at error level,
 * and both error and debug messages use Log.wtf.
 */
package app.fendeZo.Utils;

import android.app.Activity;
import android.util.Log;

public class AppLog
{

	public static void print_info (Activity activity,String message)
	{
		Log.e(activity.getLocalClassName(),message);
	}

	

	public static void print_error(Activity activity,String message)
	{
		Log.wtf(activity.getLocalClassName(),message);
	}
	

	public static void print_debug(Activity activity,String message)
	{
		Log.wtf(activity.getLocalClassName(),message);
	}
}
