package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Stand-in for Nokia's Sound, which no registry serves: it hands the sound data, a WAV file, on
 * to an MMAPI player. getState answers 0 while that player plays and 1 otherwise.
 */
public class Sound {
	private byte[] data;
	private Player player;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	/**
	 * Type is ignored here; Nokia's Sound also plays tone data.
	 */
	public void init(byte[] data, int type) {
		this.data = data;
	}

	public void play(int loops) throws Exception {
		if (player != null) {
			player.close();
		}

		player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
		player.setLoopCount(loops);
		player.start();
	}

	public void stop() throws MediaException {
		if (player != null) {
			player.stop();
		}
	}

	public int getState() {
		return player != null && player.getState() == Player.STARTED ? 0 : 1;
	}
}
