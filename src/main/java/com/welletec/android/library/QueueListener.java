package com.welletec.android.library;

import com.welletec.android.library.audiostub.AudioEngine;

/**
 * When the current track of a queue ends, the queue moves to the track it prepared next and
 * queues the one after; the last track loops.
 */
class QueueListener implements AudioEngine.Listener
{
	private final MusicQueuePlayer queue;

	QueueListener( MusicQueuePlayer queue )
	{
		this.queue = queue;
	}

	public void onTrackEnded( int handle )
	{
		synchronized( queue )
		{
			// Only the current track's end moves the queue; with no next track prepared, nothing
			// changes.
			if( handle != queue.currentHandle || queue.nextHandle == 0 )
			{
				return;
			}
			queue.audio.release( queue.currentHandle );
			queue.promoteNext();
			if( queue.advanceIndex() )
			{
				queue.prepareNext();
				// A track with another after it ends rather than loops, so its end moves the queue
				// again.
				queue.audio.setLooping( queue.currentHandle, false );
			}
		}
	}
}
