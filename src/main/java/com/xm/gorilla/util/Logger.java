/*
 * Writes log lines to logcat, to an append-only file under external storage, or to both, with each
 * output behind its own static flag; both flags start false. Tagged methods use the caller's tag.
 * Untagged ones use a fixed tag and put the calling stack frame before the message. The short
 * names funnel through write(), which turns a level letter into a logcat priority.
 */
package com.xm.gorilla.util;

import android.os.Environment;
import android.util.Log;

public class Logger
{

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
			// File lines embed a level letter between markers, e.g. debug("Net", "ok") appends
			// Net____d_:::____ok followed by CRLF.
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
			StackTraceElement[] ste = Thread.currentThread().getStackTrace();
			// Index 3 is taken as the frame of the code that called this method; an extra wrapper
			// between that caller and here would shift it by one.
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

	// d/e/i/w/log/warn are the short names other files call for debug/error/info.
	public static void d( String tag, String msg )
	{
		// Goes straight to debug, since the tagged form reads no stack frame and so has no frame
		// index to shift.
		debug( tag, msg );
	}

	public static void d( String msg )
	{
		write( "d", msg );
	}

	public static void e( String msg )
	{
		write( "e", msg );
	}

	public static void i( String msg )
	{
		write( "i", msg );
	}

	public static void w( String msg )
	{
		write( "w", msg );
	}

	public static void warn( String msg )
	{
		write( "w", msg );
	}

	public static void log( String msg )
	{
		write( "d", msg );
	}

	private static void write( String level, String msg )
	{
		// Returning here skips the stack capture when both outputs are off.
		if ( !fileLogEnabled && !logcatEnabled )
		{
			return;
		}
		// Index 4: one frame more than in debug(), for this helper.
		String at = " at " + Thread.currentThread().getStackTrace()[4].toString();
		if ( fileLogEnabled )
		{
			FileUtil.append( logPath, "com.xm.gorilla" + at + msg + "\r\n" );
		}
		if ( logcatEnabled )
		{
			// "e", "w" and "i" pick error, warn and info; any other letter, "d" included, logs at
			// debug. The file line carries no level.
			Log.println( "e".equals( level ) ? Log.ERROR : "w".equals( level ) ? Log.WARN
					: "i".equals( level ) ? Log.INFO : Log.DEBUG, "com.xm.gorilla", at + " " + msg );
		}
	}
}
