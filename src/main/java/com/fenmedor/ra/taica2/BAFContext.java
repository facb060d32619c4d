/*
 * Holds one server URL with a penalty rank where 0 is best: increaseRanking lowers the number
 * toward 0, and decreaseRanking raises it.
 */
package com.fenmedor.ra.taica2;

import java.net.MalformedURLException;
import java.net.URL;

public class BAFContext
{
	private URL url;
	private int	rank = 0 ;
	private	String	strUrl ;
	
	public	BAFContext ( String	str_url ) throws MalformedURLException 
	{
		this.url = new URL(str_url);
		strUrl = str_url ;
	}
	
	public	URL	getURL ( ) 
	{
		return	url ;
	}
	
	public	int	getRanking () 
	{
		return	rank ;
	}
	
	public	void	increaseRanking () 
	{
		// Stops at 0, so this method never makes the rank negative.
		if ( rank == 0 )
			return ;
		
		rank -- ;
	}
	
	public	void	decreaseRanking () 
	{
		rank ++ ;	
	}

	public	void	decreaseRanking ( int range ) 
	{
		rank += range ;	
	}
	
	public	void	setRanking ( int r ) 
	{
		rank = r ;	
	}

	public	String	getStringURL () 
	{
		return	strUrl ;
	}
}
