/*
 * Keeps distinct server URLs and hands out an open HTTP connection by round robin, skipping
 * servers whose penalty rank exceeds the tolerance. A failure raises a server's rank, a success
 * resets it to 0, and each skip lowers it.
 */
package com.fenmedor.ra.taica2;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Random;
import java.util.Vector;

public class BAFServer
{
	private int RANKING        = 10 ;
	private int RANKING_ESCAPE = 50 ;


	private	HashSet	hSet = new HashSet () ;
	private	Vector	vContext = new Vector () ;
	private	String	errMsg = "" ;
	private	int		iCurrent = 0 ;
	
	public	void	addURL ( String str_url ) throws MalformedURLException 
	{
		if ( hSet.contains(str_url) )
			return ;
		
		vContext.add(new BAFContext(str_url));
		hSet.add(str_url);
		Random r = new Random () ;
		// Each add picks a random current index, so the next lookup starts after a random server.
		iCurrent = r.nextInt(vContext.size()) ;
	}

	public	URLConnection	getURLConnection(String method)
	{
		int	i , j ;
		
		j = iCurrent + 1 ;
		// Visits each server at most once, starting after the last one tried and wrapping to index
		// 0.
		for ( i = 0 ; i < vContext.size() ; i ++ , j++)
		{
			if ( j >= vContext.size() )
				j = 0 ;
			
			iCurrent = j ;
			
			BAFContext c = (BAFContext)vContext.get(j) ;
			if ( c.getRanking() <= RANKING  )
			{
				URL url = c.getURL();

				HttpURLConnection con;
				try 
				{
					con = (HttpURLConnection) url.openConnection();
					con.setDoOutput(true);
					con.setRequestMethod(method);

					con.connect();
					c.setRanking ( 0 ) ;
					return con ;
				}
				catch ( Exception e )
				{
					errMsg = "Unable to connect" ;
					c.decreaseRanking () ;
					// With defaults, the tenth straight failure takes the rank from 9 to 10 and
					// then to 60. The server is then skipped 50 times before it is reset to 0.
					if ( c.getRanking() >= RANKING )
						c.decreaseRanking(RANKING_ESCAPE) ;
				}
			}
			else
			{
				c.increaseRanking () ;
				if ( c.getRanking() <= RANKING )
					c.setRanking(0) ;
			}
		}
		return null ;
	}

	public	URLConnection	getURLConnection()
	{
		return getURLConnection("POST");
	}
	
	public	String	getLastError ()
	{
		return	errMsg ;
	}
	
	public	String	getLastURL ()
	{
		// Gives the server last tried, which is the last failed one when no connection was made.
		return ((BAFContext)vContext.get(iCurrent)).getStringURL();
	}
	
	public	void	setTolerance ( int tolerance )
	{
		RANKING = tolerance ;
	}
	public	void	setEscape ( int escape )
	{
		RANKING_ESCAPE = escape ;
	}
}
