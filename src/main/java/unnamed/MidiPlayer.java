/*
 * Plays one MIDI resource at a time through a single MMAPI Player, choosing the file by number
 * under /engine/audio/. play releases any previous player before creating the next one, then
 * records the number and loop count it started. release takes the player back through stop and
 * deallocate before closing it and clearing both references. While muted, play returns false
 * without touching the current player.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {
	private Player m_Player = null;
	private VolumeControl m_VolumeControl = null;
	
	public boolean m_Muted = false;
	public int m_LoopCount = -1;
	public int m_CurrentMidi = -1;

	public final boolean play(int bgm, int loopCount)
	{
		try {
			if (m_Muted) return false;
			// A call where both arguments are -1 is treated as nothing to play.
			if (bgm == -1 && loopCount == -1) return false;
			
			InputStream is = getClass().getResourceAsStream(new StringBuffer().append("/engine/audio/").append(bgm).append(".mid").toString());
			if (is == null) return false;
			
			// The old player is released only after the new stream has been found, so a missing
			// file leaves the current music playing.
			release();
			m_CurrentMidi = -1;
			m_LoopCount = -1;
			
			m_Player = Manager.createPlayer(is, "audio/midi");
			m_Player.realize();
			m_Player.prefetch();
			if (m_Player == null)
				return false;
			
			m_CurrentMidi = bgm;
			m_LoopCount = loopCount;
			m_Player.setLoopCount(loopCount);
			
			m_VolumeControl = (VolumeControl) m_Player.getControl("VolumeControl");
			// 100 is the top of the MMAPI volume range.
			m_VolumeControl.setLevel(100);
			
			if (m_Player.getState() == Player.UNREALIZED)
				m_Player.realize();
			if (m_Player.getState() == Player.REALIZED)
				m_Player.prefetch();
			
			m_Player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}

	public final void release() throws MediaException
	{
		if (m_Player != null) {
			if (m_Player.getState() == Player.STARTED)
				m_Player.stop();
			if (m_Player.getState() == Player.PREFETCHED)
				m_Player.deallocate();
			m_Player.close();
			m_Player = null;
			m_VolumeControl = null;
		}
	}

	public final boolean isMuted()
	{
		return m_Muted;
	}

	public final void setMuted(boolean muted)
	{
		m_Muted = muted;
	}
}
