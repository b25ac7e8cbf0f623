/*
 * Starts and cancels background download tasks for native code, keeping each one in a shared id
 * table under that table's own lock, and declares the native callbacks for completion and failure.
 */
package com.welletec.android.library;

import java.net.MalformedURLException;
import java.net.URL;

public class DownloadManager
{
	IdTable downloads = new IdTable();

	native static void downloadCompleted(int id, int[] lengths, byte[][] dataSet);
	native static void downloadFailed(int id);
	
	@NativeUse
	private void cancelDownload(int id)
	{
		DownloadTask dl;
		
		synchronized ( downloads )
		{
			dl = (DownloadTask) downloads.remove( id );
		}
		
		if ( dl != null )
		{
			dl.cancel();
		}
	}

	@NativeUse
	private int startDownload( String url, String password, String usr, String pwd, String sum )
	{
		DownloadTask dl = new DownloadTask(this);

		try
		{
			dl.url = new URL(url);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			// A malformed URL returns 0 before anything enters the table.
			return 0;
		}
		
		dl.password = password;
		dl.usr = usr;
		dl.pwd = pwd;
		dl.sum = sum;

		synchronized ( downloads )
		{
			// The id is assigned before start(), so the task holds it once running.
			dl.id = downloads.add( dl );
		}

		dl.start();

		return dl.id;
	}
}
