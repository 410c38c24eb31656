/*
 * Cuts a string into successive chunks of roughly 40 characters, ending each just after a run of
 * full-width punctuation when one turns up near the tentative end. setContent must run first.
 * getString is then called while hasMore is true, and setPos moves the start. pos keeps where the
 * last returned chunk began.
 */
package com.xm.gorilla.util;

public class TextSplitter
{

	private String text;
	private int begin;
	private int end;
	private int pos;
	private int totalLength = 0;

	private final int NORMAL_LENGTH = 40;

	private char[] chars;

	public TextSplitter()
	{
		super();
	}

	public void setContent( String str )
	{
		text = str;
		totalLength = text.length();
		chars = text.toCharArray();
		this.begin = 0;
		pos = begin;

		this.end = NORMAL_LENGTH;

		if ( this.end > totalLength )
		{
			this.end = totalLength;
		}
		Logger.debug( "mTotalLen " + totalLength );
	}

	/**
	 * Scans from index. After the first listed mark it skips any further marks and returns the
	 * index of the next other character, so for ab，”c it returns the index of c. More than 40
	 * characters without finding that character returns index unchanged, and hitting the end
	 * returns the text length.
	 */
	private int findBreak( int index )
	{
		Logger.debug( "skip in ..." );
		Logger.debug( "skip pos ..." + index );

		int i = 0;
		Boolean flag = false;
		int status = 0;
		int count = 0;
		for ( i = index; i < chars.length; ++i )
		{
			switch ( status )
			{
			case 0:
				if ( ( "，。：“”？！" ).contains( String.valueOf( chars[i] ) ) )
				{
					status = 1;
				}
				break;
			case 1:
				if ( ( "，。：“”？！" ).contains( String.valueOf( chars[i] ) ) )
				{
					break;
				}
				flag = true;
				break;
			default:
				break;
			}
			if ( flag )
			{
				Logger.debug( "find break" );
				break;
			}
			if ( ++count > NORMAL_LENGTH )
			{
				return index;
			}
		}
		return i;
	}

	public String getString()
	{
		Logger.debug( "getString" );

		this.end = findBreak( this.end );

		int remainLen = this.totalLength - this.end;

		Logger.debug( "mIndex begin:end   " + this.begin + " : " + this.end );
		String s = text.substring( this.begin, this.end );
		Logger.debug( "str: " + s );

		this.pos = this.begin;
		this.begin = this.end;

		if ( remainLen < NORMAL_LENGTH )
		{
			this.end = this.totalLength;
		}
		else
		{
			this.end = this.begin + NORMAL_LENGTH;
		}

		return s;
	}

	public int getPos()
	{
		return this.pos;
	}

	public int getEndPos( int length )
	{
		// Integer arithmetic: pos 80 and length 50 give 80 + 50*40/100 = 100.
		return this.pos + length * NORMAL_LENGTH / 100;
	}

	public void setPos( int pos )
	{
		Logger.debug( "setPos pos " + pos );
		// A pos at or past the end of the text is ignored.
		if ( pos < this.totalLength )
		{
			this.begin = pos;
			this.pos = this.begin;
			this.end = this.begin + NORMAL_LENGTH;
			if ( this.end > this.totalLength )
			{
				this.end = this.totalLength;
			}
			Logger.debug( "mBegin " + this.begin );
			Logger.debug( "mEnd " + this.end );
		}
	}

	public Boolean hasMore()
	{
		return this.begin < this.totalLength;
	}
}
