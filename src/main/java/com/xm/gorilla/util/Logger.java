package com.xm.gorilla.util;

import android.os.Environment;
import android.util.Log;

public class Logger
{

	/**
	 * Fixed on first use of the class from the external storage directory; every file entry is
	 * appended to this one path.
	 */
	private final static String logPath = Environment.getExternalStorageDirectory() + "/log";

	private static Boolean logcatEnabled = false;
	private static boolean fileLogEnabled = false;

	public Logger()
	{
		super();
	}

	public static void debug( String tag, String msg )
	{
		if ( fileLogEnabled )
		{
			FileUtil.append( logPath, tag + "____d_:::____" + msg + "\r\n" );
		}
		if ( logcatEnabled )
		{
			Log.d( tag, msg );
		}
	}

	public static void debug( String msg )
	{
		if ( fileLogEnabled )
		{
			// Index 3 skips getStackTrace, this method and its direct caller's frame layout,
			// giving the frame of the code that called Logger; wrapping these methods in another
			// helper would shift the index by one.
			StackTraceElement[] ste = Thread.currentThread().getStackTrace();
			FileUtil.append( logPath, "com.xm.gorilla at " + ste[3].toString() + msg + "\r\n" );
		}
		if ( logcatEnabled )
		{
			Log.d( "com.xm.gorilla", " at " + Thread.currentThread().getStackTrace()[3].toString() + " " + msg );
		}
	}

	public static void error( String tag, String msg )
	{
		if ( fileLogEnabled )
		{
			FileUtil.append( logPath, tag + "____e_:::____" + msg + "\r\n" );
		}
		if ( logcatEnabled )
		{
			Log.e( tag, msg );
		}
	}

	public static void error( String msg )
	{
		if ( fileLogEnabled )
		{
			StackTraceElement[] ste = Thread.currentThread().getStackTrace();
			FileUtil.append( logPath, "com.xm.gorilla at " + ste[3].toString() + msg + "\r\n" );
		}
		if ( logcatEnabled )
		{
			Log.e( "com.xm.gorilla", " at " + Thread.currentThread().getStackTrace()[3].toString() + " " + msg );
		}
	}

	public static void info( String tag, String msg )
	{
		if ( fileLogEnabled )
		{
			FileUtil.append( logPath, tag + "____i_:::____" + msg + "\r\n" );
		}
		if ( logcatEnabled )
		{
			Log.i( tag, msg );
		}
	}

	public static void info( String msg )
	{
		if ( fileLogEnabled )
		{
			StackTraceElement[] ste = Thread.currentThread().getStackTrace();
			FileUtil.append( logPath, "com.xm.gorilla at " + ste[3].toString() + msg + "\r\n" );
		}
		if ( logcatEnabled )
		{
			Log.i( "com.xm.gorilla", " at " + Thread.currentThread().getStackTrace()[3].toString() + " " + msg );
		}
	}
}
