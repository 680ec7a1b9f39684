/*
 * Loads and caches the game's resources and keeps its saved state in the device record store.
 * loadIndexes reads the entry tables of the three pak resources; every later readAsset call
 * depends on those tables and locates an entry through them. Images are loaded either in one batch
 * at start-up (loadImages), per level (loadLevelImages) or on first need per object type
 * (loadSpriteImage), and unloadImages clears the per-level ones. Sound effects and music come from
 * the sound pak, strings from lang.dat, and scores, the saved game and the settings each go to
 * their own record store.
 */
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

final class GameAssets {
	/**
	 * One stream per pak, shared by loadIndexes and readAsset, which reset it to the start or
	 * reopen it before each read.
	 */
	private static volatile InputStream dataStream;
	private static volatile InputStream imageStream;
	private static volatile InputStream soundStream;
	public static Random random;
	public static boolean vibrateEnabled = true;
	public static boolean soundEnabled = true;
	public static boolean musicEnabled = true;
	/**
	 * Thirty-seven characters: the underscore, A to Z, then 0 to 9.
	 */
	public static final char[] nameChars = new char[]{'_', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
	public static String version = "1.0.3";
	private static String[] strings;
	public static Image currentBackground;
	public static Image currentOverlay;
	public static Image[] images;
	public static Image logoImage;
	public static Image iconImage;
	public static Image titleImage;
	public static Image cursorImage;
	/**
	 * Compared with the level number in loadSpriteImage to pick the exit image for that level and
	 * the next one.
	 */
	public static byte levelTypeBase;
	/**
	 * Stays 0 until the first loadLevelImages call, so that call always loads a background because
	 * level types are 1 to 3.
	 */
	private static byte loadedType;
	private static byte loadedOverlayType;
	static int imageCount;
	static int imageDataOffset;
	/**
	 * End position of each image entry, counted from the start of the file; the previous entry's
	 * end is where the next entry starts.
	 */
	static int[] imageOffsets;
	/**
	 * A value of 1 marks an entry that is assembled from other entries rather than stored whole.
	 */
	static byte[] imageCompressed;
	static int dataCount;
	static int dataOffset;
	static int[] dataOffsets;
	static byte[] dataCompressed;
	static int soundCount;
	static int soundDataOffset;
	static int[] soundOffsets;
	static byte[] soundCompressed;
	/**
	 * Used only for getClass(), which provides getResourceAsStream for the absolute pak paths.
	 */
	static Object lock;
	public static final byte[] levelTypes;
	public static Player midiPlayer;
	private static Sound[] sounds;
	/**
	 * Index of the sound-pak entry held by midiPlayer, or -1 before any music has been created.
	 */
	private static int currentMidi;
	private static int musicVolume;
	public static short[] highScores;
	public static String[] highScoreNames;
	private static RecordStore recordStore;
	private static byte scoreCount;
	private static String recordStoreName;

	/**
	 * Requires loadIndexes to have run first. Each of the ten images advances the progress by 2,
	 * so the whole batch adds 20. Slots 0 to 6 and 23 filled here are left alone by unloadImages.
	 */
	public static final void loadImages(LoadProgress progress) throws IOException {
		images = new Image[24];

		byte[] data = readAsset("/i.pak", 32);
		images[0] = Image.createImage(data, 0, data.length);
		progress.advance(2);

		data = readAsset("/i.pak", 2);
		images[1] = Image.createImage(data, 0, data.length);
		progress.advance(2);

		data = readAsset("/i.pak", 8);
		images[2] = Image.createImage(data, 0, data.length);
		progress.advance(2);

		data = readAsset("/i.pak", 28);
		images[3] = Image.createImage(data, 0, data.length);
		progress.advance(2);

		data = readAsset("/i.pak", 27);
		images[4] = Image.createImage(data, 0, data.length);
		progress.advance(2);

		data = readAsset("/i.pak", 19);
		images[5] = Image.createImage(data, 0, data.length);
		progress.advance(2);

		data = readAsset("/i.pak", 18);
		images[6] = Image.createImage(data, 0, data.length);
		progress.advance(2);

		data = readAsset("/i.pak", 20);
		titleImage = Image.createImage(data, 0, data.length);
		progress.advance(2);

		data = readAsset("/i.pak", 16);
		cursorImage = Image.createImage(data, 0, data.length);
		progress.advance(2);

		data = readAsset("/i.pak", 9);
		images[23] = Image.createImage(data, 0, data.length);
		progress.advance(2);
	}

	// Reads the entry tables (end offset and compression flag per entry) of the three pak files
	protected static final void loadIndexes() throws IOException {
		// A stream that was closed at the end of an earlier read may throw on reset, and the catch
		// then opens the resource again from its start.
		if(imageStream != null) {
			if(imageStream.markSupported())
			{
				try {
					imageStream.reset();
				} catch (Exception ex) {		// Reopen if reset fails
					imageStream = lock.getClass().getResourceAsStream("/i.pak");
				}
			}
			else {
				imageStream = lock.getClass().getResourceAsStream("/i.pak");
			}
		} else {
			imageStream = lock.getClass().getResourceAsStream("/i.pak");
		}

		InputStream is = imageStream;
		// The first header byte is skipped. The next two form a big-endian entry count, and each
		// entry then takes five bytes.
		is.read();
		imageCount = (short)(((is.read() & 255) << 8) | (is.read() & 255));
		imageOffsets = new int[imageCount];
		imageCompressed = new byte[imageCount];

		for(int i = 0; i < imageCount; ++i) {
			imageOffsets[i] = (is.read() & 255) << 24 | (is.read() & 255) << 16 | (is.read() & 255) << 8 | is.read() & 255;
			imageCompressed[i] = (byte)(is.read() & 255);
		}

		// The data begins after the 3-byte header and 5 bytes per entry; with 2 entries that is 3
		// + 2 + 8 = 13.
		imageDataOffset = 3 + imageCount + (imageCount << 2);
		is.close();

		if(soundStream != null) {
			if(soundStream.markSupported())
			{
				try {
					soundStream.reset();
				} catch (Exception ex) { // Reopen if reset fails
					soundStream = lock.getClass().getResourceAsStream("/s.pak");
				}
			}
			else {
				soundStream = lock.getClass().getResourceAsStream("/s.pak");
			}
		} else {
			soundStream = lock.getClass().getResourceAsStream("/s.pak");
		}

		is = soundStream;
		is.read();
		soundCount = (short)(((is.read() & 255) << 8) | (is.read() & 255));
		soundOffsets = new int[soundCount];
		soundCompressed = new byte[soundCount];

		for(int i = 0; i < soundCount; ++i) {
			soundOffsets[i] = (is.read() & 255) << 24 | (is.read() & 255) << 16 | (is.read() & 255) << 8 | is.read() & 255;
			soundCompressed[i] = (byte)(is.read() & 255);
		}

		soundDataOffset = 3 + soundCount + (soundCount << 2);
		is.close();

		if(dataStream != null) {
			if(dataStream.markSupported())
			{
				try {
					dataStream.reset();
				} catch (Exception ex) { // Reopen if reset fails
					dataStream = lock.getClass().getResourceAsStream("/d.pak");
				}
			}
			else {
				dataStream = lock.getClass().getResourceAsStream("/d.pak");
			}
		} else {
			dataStream = lock.getClass().getResourceAsStream("/d.pak");
		}

		is = dataStream;
		is.read();
		dataCount = (short)(((is.read() & 255) << 8) | (is.read() & 255));
		dataOffsets = new int[dataCount];
		dataCompressed = new byte[dataCount];

		for(int i = 0; i < dataCount; ++i) {
			dataOffsets[i] = (is.read() & 255) << 24 | (is.read() & 255) << 16 | (is.read() & 255) << 8 | is.read() & 255;
			dataCompressed[i] = (byte)(is.read() & 255);
		}

		dataOffset = 3 + dataCount + (dataCount << 2);
		is.close();
	}

	/**
	 * Returns the bytes of entry index in the named pak, and throws IOException for any other
	 * path. The stream is reset or reopened, so skipping k bytes from its start lands at the
	 * entry's start.
	 */
	protected static final byte[] readAsset(String path, int index)
			throws IOException {
		int i = 0;
		InputStream stream = null;
		int[] offsets = null;
		byte[] compressed = null;
		if (path.equals("/i.pak")) {
			i = imageDataOffset;
			offsets = imageOffsets;
			compressed = imageCompressed;

			if(imageStream != null) {
				if(imageStream.markSupported())
				{
					try {
						imageStream.reset();
					} catch (Exception ex) {		// Reopen if reset fails
						imageStream = lock.getClass().getResourceAsStream(path);
					}
				}
				else {
					imageStream = lock.getClass().getResourceAsStream(path);
				}
			} else {
				imageStream = lock.getClass().getResourceAsStream(path);
			}

			stream = imageStream;
		} else if (path.equals("/d.pak")) {
			i = dataOffset;
			offsets = dataOffsets;
			compressed = dataCompressed;

			if(dataStream != null) {
				if(dataStream.markSupported())
				{
					try {
						dataStream.reset();
					} catch (Exception ex) { // Reopen if reset fails
						dataStream = lock.getClass().getResourceAsStream(path);
					}
				}
				else {
					dataStream = lock.getClass().getResourceAsStream(path);
				}
			} else {
				dataStream = lock.getClass().getResourceAsStream(path);
			}

			stream = dataStream;
		} else { 
			if (!path.equals("/s.pak")) {
				throw new IOException();
			}
			i = soundDataOffset;
			offsets = soundOffsets;
			compressed = soundCompressed;
			
			if(soundStream != null) {
				if(soundStream.markSupported())
				{
					try {
						soundStream.reset();
					} catch (Exception ex) { // Reopen if reset fails
						soundStream = lock.getClass().getResourceAsStream(path);
					}
				}
				else {
					soundStream = lock.getClass().getResourceAsStream(path);
				}
			} else {
				soundStream = lock.getClass().getResourceAsStream(path);
			}

			stream = soundStream;
		}

		// Entry 0 starts right after the header; for example, with offsets {40, 95}, entry 1 is
		// read from position 40 for 55 bytes.
		int k = index > 0 ? offsets[(index - 1)] : i;
		int j = offsets[index] - k;

		byte[] data = readSection(stream, k, j);

		// The entry lists other entries whose bytes, after a PNG signature, form the image
		if (compressed[index] == 1) {
			// The first byte gives the number of entry indexes that follow, each stored as two
			// big-endian bytes.
			short[] convData = new short[data[0]];

			int n = 0;
			int m;
			for (m = 1; n < convData.length; m += 2) {
				convData[n] = (short) (((data[m] & 255) << 8) | (data[(m + 1)] & 255));

				n++;
			}
			// The stream now sits at the end of this entry. m keeps that position so that each gap
			// is measured from where the previous read stopped.
			m = k + j;

			ByteArrayOutputStream output = new ByteArrayOutputStream();
			output.write(new byte[]{-119, 80,
					78, 71, 13, 10, 26, 10});

			for (n = 0; n < convData.length; n++) {
				int chunk = convData[n];

				// The stream only moves forward, so the listed entries must come after this one
				// and be in ascending order. Example: m = 105, chunks 7 and 9, offsets[6] = 200,
				// offsets[7] = 260, offsets[8] = 300, offsets[9] = 350. Chunk 7 skips 95 and reads
				// 60 bytes, leaving m = 260; chunk 9 then skips 40 and reads 50.
				int gap = offsets[(chunk - 1)] - m;

				int length = offsets[chunk] - offsets[(chunk - 1)];

				output.write(readSection(
						stream, gap, length));

				m += gap + length;
			}

			data = output.toByteArray();
			output.close();
		}

		// Closing here leaves the next call to reset or reopen the stream.
		stream.close();

		return data;
	}

	/**
	 * Skips offset bytes from the current stream position, then fills one buffer of length bytes.
	 */
	protected static final byte[] readSection(
			InputStream stream, int offset,
			int length) throws IOException {
		int i = 0;
		// skip can move by fewer bytes than asked, so the loop repeats until offset bytes in total
		// have been skipped.
		while ((i += (int) stream.skip(offset - i)) < offset) {
		}
		byte[] buffer = new byte[length];
		// read may return fewer bytes than asked, so it is repeated until the buffer is full or
		// the stream ends.
		int n = 0;
		for (i = 0; i < length && (n = stream.read(buffer, i, length - i)) != -1; i += n) {
		}
		return buffer;
	}

	/**
	 * level is 1-based, so level 1 reads levelTypes[0]. Nothing is loaded when the level's type
	 * matches the one already loaded.
	 */
	public static final void loadLevelImages(byte level)
			throws IOException {
		byte type = levelTypes[(level - 1)];
		int i = 17;
		int j = 40;
		if (type == 1) {
			i = 17;
			j = 40;
		} else if (type == 2) {
			i = 21;
			j = 34;
		} else if (type == 3) {
			i = 22;
			j = 40;
			// Clearing the overlay marker makes the next type 1 or type 2 level load its overlay
			// again, because type 3 levels set the overlay to null.
			loadedOverlayType = -1;
		}
		if (loadedType != type) {
			byte[] data = readAsset("/i.pak", i);
			currentBackground = Image.createImage(data, 0,
					data.length);
			loadedType = type;
			if (type == 3) {
				currentOverlay = null;
			} else if (loadedOverlayType != j) {
				byte[] overlayData = readAsset("/i.pak", j);
				currentOverlay = Image.createImage(overlayData, 0,
						overlayData.length);
				loadedOverlayType = (byte) j;
			}
		}
	}

	/**
	 * Maps an object type to an image slot and loads that slot from the image pak if it is empty.
	 * Returns the slot, or -1 when reading fails or the type has no image. A loaded slot keeps its
	 * image until unloadImages, so a slot whose choice depends on the level keeps the first
	 * level's choice.
	 */
	public static final byte loadSpriteImage(byte objectType,
			byte level) {
		byte slot = -1;
		try {
			if (objectType == 4) {
				slot = 7;
				if (images[7] == null) {
					byte[] data = readAsset("/i.pak", 35);
					images[7] = Image.createImage(data, 0, data.length);
				} 
			} else if (objectType == 5) {
				slot = 8;
				if (images[8] == null) {
					byte[] data = readAsset("/i.pak", 36);
					images[8] = Image.createImage(data, 0, data.length);
				} 
			} else if (objectType == 6) {
				slot = 9;
				if (images[9] == null) {
					byte[] data = readAsset("/i.pak", 37);
					images[9] = Image.createImage(data, 0, data.length);
				} 
			} else if (objectType == 7) {
				slot = 10;
				if (images[10] == null) {
					byte[] data = readAsset("/i.pak", 39);
					images[10] = Image.createImage(data, 0, data.length);
				} 
			} else if (objectType == 8) {
				slot = 11;
				if (images[11] == null) {
					byte[] data = readAsset("/i.pak", 38);
					images[11] = Image.createImage(data, 0, data.length);
				} 
			} else if (objectType == 9) {
				slot = 12;
				if (images[12] == null) {
					byte[] data = readAsset("/i.pak", 33);
					images[12] = Image.createImage(data, 0, data.length);
				} 
			} else if (objectType == 10) {
				slot = 13;
				if (images[13] == null) {
					byte[] data = readAsset("/i.pak", 15);
					images[13] = Image.createImage(data, 0, data.length);
				}
			} else if (objectType == 11) {
				slot = 14;
				if (images[14] == null) {
					byte[] data = readAsset("/i.pak", 10);
					images[14] = Image.createImage(data, 0, data.length);
				} 
			} else if ((objectType >= 12) && (objectType <= 14)) {
				// Types 12 to 14 share one slot, and its entry is picked by the level type (1, 2
				// or 3).
				slot = 15;
				if (images[15] == null) {
					byte[] data = null;
					if (levelTypes[(level - 1)] == 1) {
						data = readAsset("/i.pak", 7);
					}
					if (levelTypes[(level - 1)] == 2) {
						data = readAsset("/i.pak", 23);
					}
					if (levelTypes[(level - 1)] == 3) {
						data = readAsset("/i.pak", 26);
					}
					images[15] = Image.createImage(data, 0, data.length);
				}
			} else if (objectType == 25) {
				slot = 19;
				if (images[19] == null) {
					byte[] data;
					if (levelTypes[(level - 1)] == 3) {
						data = readAsset("/i.pak", 14);
					}
					else {
						data = readAsset("/i.pak", 13);
					}
					images[19] = Image.createImage(data, 0, data.length);
				}
			} else if (objectType == 15) {
				slot = 16;
				if (images[16] == null) {
					byte[] data = readAsset("/i.pak", 24);
					images[16] = Image.createImage(data, 0, data.length);
				} 
			} else if ((objectType >= 16) && (objectType <= 18)) {
				slot = 17;
				if (images[17] == null) {
					byte[] data;
					if (levelTypes[(level - 1)] == 3) {
						data = readAsset("/i.pak", 29);
					} else {
						data = readAsset("/i.pak", 25);
					}
					images[17] = Image.createImage(data, 0, data.length);
				}
			} else if (objectType == 19) {
				slot = 18;
				if (images[18] == null) {
					byte[] data;
					if (levelTypes[(level - 1)] == 3) {
						data = readAsset("/i.pak", 30);
					} else {
						data = readAsset("/i.pak", 31);
					}
					images[18] = Image.createImage(data, 0, data.length);
				}
			} else if ((objectType == 26) || (objectType == 27)
					|| (objectType == 28)) {
				// These types reuse the image that loadImages placed in slot 1, so nothing is
				// read.
				slot = 1;
			} else {
				if(objectType == 29) {
					// Types 29 and 30 share slot 22, so whichever of them loads first fills the
					// slot for both.
					slot = 22;
					if (images[22] == null) {
						byte[] data = readAsset("/i.pak", 0);
						images[22] = Image.createImage(data, 0, data.length);
					}
					if (GameCanvas.debug) {
						System.out.println("Exit point image loaded");
					}
				} else if (objectType == 30) {
					slot = 22;
					if (images[22] == null) {
						byte[] data;
						// With levelTypeBase 9, level 9 reads entry 12, level 10 reads entry 11,
						// and every other level reads entry 3.
						if (level == levelTypeBase){
							data = readAsset("/i.pak", 12);
						} else if (level == levelTypeBase + 1) {
							data = readAsset("/i.pak", 11);
						} else {
							data = readAsset("/i.pak", 3);
						}
						images[22] = Image.createImage(data, 0, data.length);
					}
				} else if (objectType == 2) {
					slot = 20;
					if (images[20] == null) {
						byte[] data = readAsset("/i.pak", 5);
						images[20] = Image.createImage(data, 0, data.length);
					}
				} else if (objectType == 3) {
					slot = 21;
					if (images[21] == null) {
						byte[] data = readAsset("/i.pak", 1);
						images[21] = Image.createImage(data, 0, data.length);
					}
				}
			}
		} catch (IOException ex) {
			return -1;
		}
		return (byte) (slot);
	}

	/**
	 * Clears only the lazily loaded slots 7 to 22 and resets LevelMap's object arrays and counts.
	 */
	public static final void unloadImages() {
		for (byte i = 7; i <= 22; ++i) {
			images[i] = null;
		}

		LevelMap.typeFourObjects = null;
		LevelMap.typeOneObjects = null;
		LevelMap.typeThreeObjects = null;
		LevelMap.typeFiveObjects = null;

		LevelMap.typeOneCount = 0;
		LevelMap.typeFourCount = 0;
		LevelMap.typeThreeCount = 0;
		LevelMap.typeFiveCount = 0;

		// After requesting collection, the caller's thread is blocked for one second.
		System.gc();
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
		}
	}

	/**
	 * Requires loadIndexes. Entries 0 to 12 of the sound pak become the 13 effects, and each adds
	 * 2 to the progress. An exception stops the loop, so later effects stay null.
	 */
	public static final void loadSounds(LoadProgress progress) {
		try {
			sounds = new Sound[13];
			for (int i = 0; i < 13; i++) {
				byte[] data = readAsset("/s.pak", i);

				sounds[i] = new Sound(data, 1);
				sounds[i].init(data, 1);
				progress.advance(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Music is stopped and deallocated before an effect plays, so the two never sound together. A
	 * playing effect is stopped and then restarted from the beginning, once.
	 */
	public static final void playSound(int index) {
		if (soundEnabled){
			try {
				if (midiPlayer != null) {
					midiPlayer.stop();
					midiPlayer.deallocate();
				}
				if (sounds[index].getState() == 0) {
					sounds[index].stop();
				}
				sounds[index].play(1);
			} catch (Exception e) {
				System.out.println("ex in play sound : " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * A new player is built only when the index differs from the one already loaded. For the same
	 * index, the existing player is simply started again. Any exception is swallowed, and
	 * currentMidi then stays at its old value.
	 */
	public static final void playMusic(int index) {
		if (musicEnabled) {
			try {
				if (index != currentMidi) {
					if (currentMidi != -1) {
						midiPlayer.stop();
						midiPlayer.deallocate();
					}
					byte[] data = readAsset("/s.pak", index);
					midiPlayer = Manager.createPlayer(
							new ByteArrayInputStream(data), "audio/midi");
					midiPlayer.realize();
					midiPlayer.setLoopCount(1);
					// Entries 15 and 16 loop without end, and every other entry plays once.
					if ((index == 16) || (index == 15)) {
						midiPlayer.setLoopCount(-1);
					}
					VolumeControl volumeControl = (VolumeControl) midiPlayer
							.getControl("javax.microedition.media.control.VolumeControl");
					// musicVolume is 20 on the 0 to 100 scale of VolumeControl.
					volumeControl.setLevel(musicVolume);
				}
				midiPlayer.start();
				currentMidi = index;
			} catch (Exception e) {	
			}	
		}
	}

	/**
	 * Iterates over the 13 effects that loadSounds created.
	 */
	public static final void stopAllSounds() {
		try {
			for (int i = 0; i < 13; i++) {
				if (sounds[i].getState() == 0) {
					sounds[i].stop();
				}
			}
			// An effect's state 0 is playing. This throws when no music has been created yet, and
			// the catch absorbs it.
			if (midiPlayer.getState() == Player.STARTED) {
				midiPlayer.stop();
			}
		} catch (Exception e) {
			System.out.println("stopAllSounds Exception");
			e.printStackTrace();
		}
	}

	/**
	 * lang.dat holds an int count followed by that many UTF strings, and getString indexes them by
	 * position. The version falls back to a fixed string when the application property cannot be
	 * read.
	 */
	public static final void loadStrings() throws Exception {
		Object owner = new Object();
		InputStream input = owner.getClass()
				.getResourceAsStream("/lang.dat");
		DataInputStream in = new DataInputStream(
				input);
		strings = new String[in.readInt()];

		for (short s = 0; s < strings.length; s = (short) (s + 1)) {
			strings[s] = in.readUTF();
		}
		in.close();
		
		try {
			version = Game.instance.getAppProperty("MIDlet-Version");
		} catch (Exception e) {		// Fall back to a fixed version string
			version = "1.0.2";
		}
	}

	/**
	 * The id must lie between 0 and the count read by loadStrings, otherwise the array access
	 * throws.
	 */
	public static final String getString(short id) {
		return strings[id];
	}	

	/**
	 * Must run before any other score method, since it sets the store name and entry count and
	 * creates the arrays they use.
	 */
	public static final void initScores(String storeName, byte count) {
		recordStoreName = storeName;
		scoreCount = count;
		highScores = new short[scoreCount];
		highScoreNames = new String[scoreCount];
		loadScores();
	}

	/**
	 * Record 1 holds scoreCount pairs, each a short score followed by a UTF name. Any failure is
	 * swallowed, which leaves zero scores and null names.
	 */
	private static final void loadScores() {
		try {
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
			byte[] record = null;
			// An empty store is seeded with defaults, which exist for at most five entries: the
			// scores are 200, 160, 120, 80 and 40.
			if (recordStore.getNumRecords() == 0) {
				String[] defaultNames = { "Eon 1", "Eon 2", "Eon 3", "Eon 4",
						"Eon 5" };
				ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();

				DataOutputStream out = new DataOutputStream(
						bytesOut);
				for (int i = 0; i < scoreCount; i++) {
					out.writeShort(200 - 40 * i);
					out.writeUTF(defaultNames[i]);
				}
				record = bytesOut.toByteArray();
				recordStore.addRecord(record, 0, record.length);
			}
			record = recordStore.getRecord(1);
			ByteArrayInputStream bytesIn = new ByteArrayInputStream(
					record);
			DataInputStream in = new DataInputStream(
					bytesIn);
			for (byte b = 0; b < scoreCount; b = (byte) (b + 1)) {
				highScores[b] = in.readShort();
				highScoreNames[b] = in.readUTF();
			}
			in.close();
			bytesIn.close();
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Overwrites record 1, which loadScores has created, with the current table.
	 */
	private static final void saveScores() {
		try {
			recordStore = RecordStore.openRecordStore(recordStoreName, true);

			byte[] record = null;

			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();

			DataOutputStream out = new DataOutputStream(
					bytesOut);
			for (byte b = 0; b < scoreCount; b = (byte) (b + 1)) {
				out.writeShort(highScores[b]);
				out.writeUTF(highScoreNames[b]);
			}
			record = bytesOut.toByteArray();
			recordStore.setRecord(1, record, 0, record.length);
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Ties rank ahead of the stored score. With 200, 160, 120, 80 and 40, a score of 120 returns 2
	 * and a score of 30 returns -1.
	 */
	public static final int findScoreRank(short score) {
		for (byte b = 0; b < scoreCount; b = (byte) (b + 1)) {
			if (highScores[b] <= score) {
				return b;
			}
		}
		return -1;
	}

	/**
	 * Uses the same rule as findScoreRank. A score of 120 on the default table moves 120 and 80
	 * down one place, drops 40 and saves. A score lower than every entry changes nothing.
	 */
	public static final void addScore(short score,
			String name) {
		for (int i = 0; i < scoreCount; i++) {
			if (score >= highScores[i]) {
				for (int j = (byte) (scoreCount - 1); j > i; j--) {
					highScores[j] = highScores[(j - 1)];
					highScoreNames[j] = highScoreNames[(j - 1)];
				}
				highScores[i] = score;
				highScoreNames[i] = name;
				saveScores();
				return;
			}
		}
	}

	/**
	 * One line per entry, each ending in a newline, in the same order as getScoreNames so that the
	 * two can be shown side by side.
	 */
	public static final String getScoreValues() {
		String str = "";
		for (byte b = 0; b < scoreCount; b = (byte) (b + 1)) {
			str = str + highScores[b] + "\n";
		}
		return str;
	}

	public static final String getScoreNames() {
		String str = "";
		for (byte b = 0; b < scoreCount; b = (byte) (b + 1)) {
			str = str + highScoreNames[b] + "\n";
		}
		return str;
	}

	/**
	 * The record is 9 bytes: lives, health, the shared max energy, progress, level and stage, in
	 * that order. loadGame reads them back in the same order.
	 */
	public static final void saveGame(Player2 player,
			byte stage) throws Exception {
		RecordStore store = RecordStore.openRecordStore("gamedata",
				true);
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();

		DataOutputStream out = new DataOutputStream(
				bytesOut);
		out.writeByte(player.lives);
		out.writeShort(player.health);
		out.writeShort(Player2.maxEnergy);
		out.writeShort(player.progress);
		out.writeByte(player.level);
		out.writeByte(stage);
		byte[] record = bytesOut.toByteArray();
		if (store.getNumRecords() == 0) {
			store.addRecord(record, 0, record.length);
		} else {
			store.setRecord(1, record, 0, record.length);
		}
		out.close();
		bytesOut.close();
		store.closeRecordStore();
	}

	/**
	 * Returns the saved stage, or -1 when there is no saved record, in which case the player is
	 * left unchanged.
	 */
	public static final byte loadGame(Player2 player)
			throws Exception {
		RecordStore store = RecordStore.openRecordStore("gamedata",
				true);
		byte b = -1;
		if (store.getNumRecords() > 0) {
			byte[] record = store.getRecord(1);
			ByteArrayInputStream bytesIn = new ByteArrayInputStream(
					record);
			DataInputStream in = new DataInputStream(
					bytesIn);
			player.lives = in.readByte();
			player.health = in.readShort();
			Player2.maxEnergy = in.readShort();
			player.progress = in.readShort();
			player.level = in.readByte();
			b = in.readByte();
			in.close();
			bytesIn.close();
		}
		store.closeRecordStore();
		return b;
	}

	/**
	 * Writes three bytes, sound, music and vibrate, where 1 means on.
	 */
	public static final void saveSettings() throws Exception {
		RecordStore store = RecordStore.openRecordStore(
				"gamesettings", true);
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();

		DataOutputStream out = new DataOutputStream(
				bytesOut);
		out.writeByte(soundEnabled ? 1 : 0);
		out.writeByte(musicEnabled ? 1 : 0);
		out.writeByte(vibrateEnabled ? 1 : 0);
		byte[] record = bytesOut.toByteArray();
		if (store.getNumRecords() == 0) {
			store.addRecord(record, 0, record.length);
		} else {
			store.setRecord(1, record, 0, record.length);
		}
		out.close();
		bytesOut.close();
		store.closeRecordStore();
	}

	/**
	 * Leaves the flags at their current values when nothing is stored. It returns -1 in every
	 * case.
	 */
	public static final byte loadSettings() throws Exception {
		RecordStore store = RecordStore.openRecordStore(
				"gamesettings", true);
		byte[] record = null;
		if (store.getNumRecords() > 0) {
			record = store.getRecord(1);
			ByteArrayInputStream bytesIn = new ByteArrayInputStream(
					record);
			DataInputStream in = new DataInputStream(
					bytesIn);
			soundEnabled = in.readByte() == 1;
			musicEnabled = in.readByte() == 1;
			vibrateEnabled = in.readByte() == 1;

			in.close();
			bytesIn.close();
		}
		store.closeRecordStore();
		return -1;
	}

	static {	
		random = new Random(System.currentTimeMillis());

		imageCount = 0;
		dataCount = 0;
		soundCount = 0;

		lock = new Object();
		levelTypeBase = 9;

		// Levels 1 to 6 are type 1, 7 to 12 type 2, 13 to 16 type 3, and level 17 is type 2.
		levelTypes = new byte[] { 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 2 };

		currentMidi = -1;
		musicVolume = 20;
	}
}
