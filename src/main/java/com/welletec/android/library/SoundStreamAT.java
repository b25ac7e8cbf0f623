/*
 * Stages 16-bit PCM audio: the caller fills direct buffers, swap copies a filled one into a fixed
 * ring of short arrays, and a TrackWriter built with this object plays through an AudioTrack taken
 * from a one-track pool. Pool callbacks hand over the pool and the track and report whether output
 * is possible. The writer runs only while both mPlay and mOutput hold, so whichever of play or
 * PoolReady comes last starts it.
 */
package com.welletec.android.library;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AudioTrackConfig;
import unnamed.TrackManager;
import unnamed.TrackPool;
import unnamed.TrackPoolListener;

public class SoundStreamAT implements TrackPoolListener
{
	SoundStreamAT(int theNumChannels,int theSampleRate,int theNumFrames,int theExtraBuffers, int theQueueSize)
	{
		m_Buffers = new ShortBuffer[theQueueSize+theExtraBuffers];

		// Allocate buffers for direct writing from Java.
		for(int i=0; i<theQueueSize+theExtraBuffers; ++i)
		{
			// Two bytes per 16-bit sample, so each buffer holds theNumFrames*theNumChannels
			// shorts.
			ByteBuffer bbuf = ByteBuffer.allocateDirect(2*theNumFrames*theNumChannels);
			bbuf.order(ByteOrder.nativeOrder());
			m_Buffers[i] = bbuf.asShortBuffer();
		}

		m_Queue = new short[theQueueSize][];
		m_QueueIndices = new int[theQueueSize];
		// Allocate buffers for queue data.
		for(int i=0; i<theQueueSize; ++i)
		{
			m_Queue[i] = new short[theNumFrames*theNumChannels];
			// Queue slot i starts out owning buffer i+theExtraBuffers, leaving buffers 0 to
			// theExtraBuffers-1 outside the queue; 1 extra and 2 slots gives indices [1,2].
			m_QueueIndices[i] = i + theExtraBuffers;
		}

		m_QueueCapacity = theQueueSize;
		
		// Channel mask: stereo for more than one channel, mono otherwise.
		int numChannels = AudioFormat.CHANNEL_OUT_MONO;
		if(theNumChannels>1)
		{
			numChannels = AudioFormat.CHANNEL_OUT_STEREO;
		}
		
		// At least 16 KiB even when the platform minimum is smaller.
		int bufferSize = Math.max(16*1024,AudioTrack.getMinBufferSize(theSampleRate,numChannels,g_AudioFormat));

		m_SilenceBuffer = new short[8*1024];
		Arrays.fill(m_SilenceBuffer, (short)0);
		
		AudioTrackConfig config = new AudioTrackConfig(numChannels,g_AudioFormat,theSampleRate,bufferSize);
		mWriter = new TrackWriter(this);
		mManager.createPool(this, 1, config, m_SilenceBuffer);
	}

	void myLog(String s)
	{
		Log.i("SoSAT",s);
	}

	int swap(int theBuffer)
	{
		// Copies buffer theBuffer into the tail slot and returns the buffer index that slot held,
		// so the caller gets another buffer to fill; with indices [1,2] and tail 0, swap(0)
		// returns 1 and leaves [0,2]. When the queue is full nothing is copied and theBuffer comes
		// back.
		if(m_QueueCapacity - m_QueueUsed.intValue()>0)
		{
			int ret = m_QueueIndices[m_QueueTail];

			ShortBuffer buf = m_Buffers[theBuffer];
			((Buffer)buf).clear();
			buf.get(m_Queue[m_QueueTail]);

			m_QueueIndices[m_QueueTail] = theBuffer;

			m_QueueUsed.incrementAndGet();
			m_QueueTail = (m_QueueTail+1)%m_QueueCapacity;
			return ret;
		}
		else
		{
			return theBuffer;
		}
	}

	ShortBuffer[] getBuffers()
	{
		return m_Buffers;
	}

	int numFreeBuffers()
	{
		return m_QueueCapacity - m_QueueUsed.intValue();
	}

	void play()
	{
		synchronized(this)
		{
			if(!mPlay)
			{
				mPlay = true;
				// Without a track only the flag is set; PoolReady starts the writer later.
				if(mOutput)
				{
					mWriter.start();
				}
			}
		}
	}

	void pause()
	{
		synchronized(this)
		{
			if(mPlay)
			{
				mPlay = false;
				if(mOutput)
				{
					mWriter.pause();
				}
			}
		}
	}

	void release()
	{
		// Set only after PoolCreated has run.
		if(mTrackPool!=null)
		{
			mManager.releasePool(mTrackPool);
		}
		
		m_SilenceBuffer = null;
	}

	void setVolume(float vol)
	{
		mWriter.setVolume(vol);
	}

	@Override
	public void PoolCreated(TrackPool pool) {
		mTrackPool = pool;
	}

	@Override
	public void PoolDestroyed(TrackPool pool) {
		mTrackPool = null;
	}

	@Override
	public void PoolReady(TrackPool pool) {
		synchronized (this) {
			// A track is taken once; if play was called earlier, the writer starts now.
			if (!mOutput){
				AudioTrack track = mTrackPool.obtainTrack();
				if (track == null) {
					myLog("Failed to obtain a track from the pool.");
				} else {
					mOutput = true;
					mWriter.track = track;
					if(mPlay) {
						mWriter.start();
					}
				}
			}
		}
	}

	@Override
	public void PoolNotReady(TrackPool pool) {
		synchronized (this) {
			// mPlay is kept, so the next PoolReady resumes playback.
			if (mOutput) {
				mWriter.stop();
				mOutput = false;
			}
		}
	}

	AtomicInteger m_QueueUsed = new AtomicInteger();
	int m_QueueHead;
	int m_QueueTail;
	final int m_QueueCapacity;

	final ShortBuffer[] m_Buffers;
	final short[][] m_Queue;
	final int[] m_QueueIndices;

	short[] m_SilenceBuffer;
	
	volatile boolean mOutput;
	volatile boolean mPlay;
	
	TrackManager mManager = Gateway.getInstance().trackManager;
	TrackPool mTrackPool;
	TrackWriter mWriter;
	
	final static int g_StreamType=AudioManager.STREAM_MUSIC;
	final static int g_AudioFormat = AudioFormat.ENCODING_PCM_16BIT;

}
