/*
 * Plays 16-bit mono 22050 Hz sample buffers through a fixed set of SoundPlayer slots backed by a
 * track pool from TrackManager. bufferData registers sample data under 1-based ids and stores it
 * padded by extendSource. A caller reserves a slot with obtainUnusedPlayer, starts it with play
 * and then adjusts it, addressing each player by its 0-based index. A slot's state is 0 when free
 * and 1 once reserved; the calls that act on a running track check for 2. The pool listener
 * callbacks record the pool and switch the players between ready and stopped.
 */
package com.welletec.android.library;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.Arrays;

import unnamed.AudioTrackConfig;
import unnamed.TrackManager;
import unnamed.TrackPool;
import unnamed.TrackPoolListener;

public class SoundInterfaceAT implements TrackPoolListener
{
	static final int g_SampleRateInHz = 22050;
	static final int g_StreamType = AudioManager.STREAM_MUSIC;
	static final int g_ChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
	static final int g_AudioFormat = AudioFormat.ENCODING_PCM_16BIT;
	
	// Used to update and full write buffer with sample with in game time 
	static final int g_WriteSizeInShorts = 8192;

	static final int g_MinPlaybackRateInHz = 1;
	/**
	 * The upper limit for setRate, twice the device's native output rate.
	 */
	static final int g_MaxPlaybackRateInHz = 2 * AudioTrack.getNativeOutputSampleRate(g_StreamType);
	/**
	 * At least 16384 bytes, or the platform minimum if that is larger; 16384 bytes gives 8192
	 * shorts.
	 */
	static final int g_BufferSizeInBytes = Math.max(16384, AudioTrack.getMinBufferSize(g_SampleRateInHz, g_ChannelConfig, g_AudioFormat));
	static final int g_BufferSizeInShorts = g_BufferSizeInBytes / 2;
	
	int m_PlayerCount;
	SoundPlayer[] m_Players;	
	TrackPool mTrackPool;
	short[] m_SilenceBuffer;
	short[][] m_Buffers;
	String[] m_BufferNames;
	TrackManager mManager;
	
	/**
	 * Creates poolsize players and numBuffers empty buffer slots; createPool may report back
	 * through PoolCreated, which stores mTrackPool.
	 */
	SoundInterfaceAT( int poolsize, int numBuffers, int fudge )
  {
    mManager = Gateway.getInstance().engineManager;
    mManager.initialise();
		
// Allocate space for silence once and never remove to avoid audio glitches
		m_SilenceBuffer = new short[ g_WriteSizeInShorts ];
		Arrays.fill(m_SilenceBuffer, (short)0 );
		
		m_PlayerCount = poolsize;
		m_Players = new SoundPlayer[ m_PlayerCount ];

		for (int i = 0; i < m_PlayerCount; i++)
		{
			m_Players[i] = new SoundPlayer(this);
		}
		
		AudioTrackConfig config = new AudioTrackConfig(g_ChannelConfig, g_AudioFormat, g_SampleRateInHz, g_BufferSizeInBytes);
		mManager.createPool(this,m_PlayerCount, config, m_SilenceBuffer);
		m_Buffers = new short[numBuffers][];
		m_BufferNames = new String[numBuffers];
  }

	void myOuterLog( String mess )
	{
		Log.i("SoAT", mess);
	}
	
	void bufferData( int bufferId, short[] data, String name )
	{
		// Buffer ids are 1-based, so id 1 fills slot 0; an id out of range is ignored, and null
		// data clears the slot.
		int index = bufferId-1;
		if( index < 0 || index >= m_Buffers.length ) return;
		m_Buffers[index] = data==null ? null : extendSource(data);
		m_BufferNames[index] = name;
	}
  
	/**
	 * Skips the 8192-sample leading pad; when looping, the result wraps by the original length.
	 * For example, with 10000 original samples and position 5000, looping gives 13192 % 10000 =
	 * 3192.
	 */
	int positionInExtendedSource ( int extendedLength, int position, boolean looping )
	{
		int originalSamples = originalLength(extendedLength);
		int adjustedPosition = position + g_WriteSizeInShorts;
		return looping ? adjustedPosition % originalSamples : adjustedPosition;
	}

	
	int originalLength(int extendedLength)
	{
		// Removes both pads; for example, an extended length of 26384 gives 10000.
		return extendedLength - 2*g_WriteSizeInShorts;
	}

	int originalRemaining(int extendedLength, int position)
	{
		return originalLength(extendedLength) - position;
	}

	/**
	 * Builds [last 8192 samples][original][8192 zeros], so the start of the sample is preceded by
	 * the end of the loop. A short source is tiled backwards from the original: for 3000 samples,
	 * copies land at 5192, at 2192, and finally samples 808 to 2999 land at 0.
	 */
	private short[] extendSource(short[] samples)
{
		int sampleCount = samples.length;
		short[] newSource = new short[sampleCount + 2 * g_WriteSizeInShorts];
		// At start of track put the last g_WriteSizeInShorts samples
		if( sampleCount >= g_WriteSizeInShorts )
		{
			System.arraycopy(samples, sampleCount - g_WriteSizeInShorts, newSource, 0, g_WriteSizeInShorts);			
		}
		else
		{
			// Mustn't be enough data to fill g_WriteSizeInShorts
			int dst = g_WriteSizeInShorts;
			int src = 0;
			do
			{
				// Push in as much as will fit, move dst back to zero, then adjust src by 
				// amount that was copied and do the next copy from the start
				dst -= sampleCount;
				if( dst < 0 ) 
				{
					src -= dst;
					dst = 0;
				}
				System.arraycopy(samples, src, newSource, dst, sampleCount - src);				
			} while (dst > 0);
		}
		// Copy original buffer in 
		System.arraycopy(samples, 0, newSource, g_WriteSizeInShorts, sampleCount);
		// And at end of track add m_SilenceBuffer
		System.arraycopy(m_SilenceBuffer, 0, newSource, g_WriteSizeInShorts + sampleCount, g_WriteSizeInShorts);
		
		return newSource;
	}
	

	void finalise()
	{
		// The manager is shut down before the players are released. The pool is destroyed only if
		// PoolCreated has supplied one.
		mManager.shutdown();
		
		// Kill AudioTracks
		for (int i = 0; i < m_PlayerCount; i++)
		{
			if( m_Players[i] != null )
			{
	    		m_Players[i].release();
			}
		}
		if( mTrackPool != null )
		{
			mManager.destroyPool(mTrackPool);
		}
		mManager = null;
		m_Players = null;
		m_SilenceBuffer = null;
		m_Buffers = null;
	}
	
	boolean hasStopped(int playerId)
	{
		// A state of 0 or below counts as stopped.
		return m_Players[playerId].state<=0;
	}
	
	int getPlayerCount()
	{
		return m_PlayerCount;
	}

	void pause(int playerId)
	{
		SoundPlayer sp = m_Players[playerId];
		// Locks the player so that the flag change and the track call cannot interleave with stop
		// or PoolNotReady, which lock the same object.
		synchronized(sp)
		{
			if( sp.paused ) 
			{ 
				sp.paused = false;
				if( sp.ready && sp.state == 2 )
				{
					sp.trackPlayer.pause();
				}
			}
		} 		
	}

	void resume(int playerId)
	{
		SoundPlayer sp = m_Players[playerId];
		synchronized(sp)
		{ 
			if( !sp.paused )
			{
				sp.paused = true;
				if( sp.ready && sp.state == 2 ) 
				{
					sp.trackPlayer.resume();
				}
			}
		} 
	}

	
	void 
	stop(int playerId)
	{
		SoundPlayer player = m_Players[playerId];
		synchronized(player)
		{
			if( player.state == 2 )
			{
				player.release();
			}
		}
	}
	


	boolean play(int playerId, int bufferId)
	{
		boolean success = false;
		int index = bufferId-1;
		if( index >= 0 && index < m_Buffers.length )
		{
			short[] data = m_Buffers[index];
			String name = m_BufferNames[index];
			if( data != null ) 
			{
			    m_Players[playerId].play(data);
			    return true;
			}
		}
		
		// A bad id or an empty slot resets the state to 0, freeing the slot that
		// obtainUnusedPlayer reserved, and the method returns false.
		m_Players[playerId].state = 0;
		
		return success;
	}
  
  
	// Get index of non-playing player, in a serial fashion
	int obtainUnusedPlayer()
	{
		// Scans from index 0, so the lowest free slot wins. It gives that slot a new TrackPlayer
		// over its trackSource and returns -1 when every slot is in use.
		for (int i = 0; i < m_PlayerCount; i++)
		{
			if( m_Players[i].state == 0 )
			{
				SoundPlayer player = m_Players[ i ];
				player.trackPlayer = new TrackPlayer( player.trackSource, player );
				player.state = 1;
			    return i;
			}
		}
		
		myOuterLog("Failed to find unused player");
		return -1;
	}

	void setRate(int playerId, float rate)
	{
		// Multiplies the rate by 22050 and clamps the result: 1.0 gives 22050, 0 gives 1, and with
		// a 48000 Hz native rate, 5.0 gives 110250, which is capped at 96000.
		int playbackRate = Math.max(g_MinPlaybackRateInHz, Math.min(g_MaxPlaybackRateInHz,  (int)(rate * g_SampleRateInHz)));
		SoundPlayer player = m_Players[ playerId ]; 
		// Calls for a free slot are ignored.
		if( player.state > 0 ) { player.trackPlayer.setRate(playbackRate); }

	}

	void setVolume(int playerId, float vol)
	{
		SoundPlayer player = m_Players[ playerId ]; 
		if( player.state > 0 ) { player.trackPlayer.setVolume(vol); }
	}

	void setLooping(int playerId, boolean loop)
	{
		SoundPlayer player = m_Players[ playerId ]; 
		if( player.state > 0 ) { player.trackPlayer.looping = loop; }
	}

	@Override
	public void PoolCreated(TrackPool pool)
	{
		mTrackPool = pool;
	}

	/**
	 * Clearing ready makes pause and resume skip their track calls until PoolReady activates the
	 * players again.
	 */
	@Override
	public void PoolNotReady(TrackPool pool)
	{
		// Need to stop all players
		for (int i = 0; i < m_PlayerCount; i++)
		{
			if( m_Players[i] != null )
			{
				SoundPlayer player = m_Players[ i ];
				synchronized(player)
				{
				        player.ready = false;
				        if( player.state == 2 )
				        {
				            player.trackPlayer.stop();
				        }
				} 				
			}
		}
	}

	
	@Override
	public void PoolReady(TrackPool pool)
	{
		// Need to set all track players to Ready
		for (int i = 0; i < m_PlayerCount; i++)
		{
			if( m_Players[i] != null )
			{
				m_Players[i].activate();
			}
		}
	}

	@Override
	public void PoolDestroyed(TrackPool pool)
	{
		mTrackPool = null;
	}
	
}
