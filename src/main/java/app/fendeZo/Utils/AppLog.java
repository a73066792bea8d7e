package app.fendeZo.Utils;

import android.app.Activity;
import android.util.Log;

public class AppLog
{

	public static void print_info (Activity POA_Act,String message)
	{
		// Info messages are logged at error level, so they appear even when lower levels are
		// filtered.
		Log.e(POA_Act.getLocalClassName(),message);
	}

	

	public static void print_error(Activity POA_ACT,String POA_message)
	{
		// Both error and debug use wtf, so neither is filtered by level.
		Log.wtf(POA_ACT.getLocalClassName(),POA_message);
	}
	

	public static void print_debug(Activity POA_ACT,String POA_message)
	{
		Log.wtf(POA_ACT.getLocalClassName(),POA_message);
	}
}
