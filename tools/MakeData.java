/*
 * Builds each data file in memory and writes it in one piece. The strings go out as a counted list
 * of UTF entries. The three paks hold generated PNG squares, square-wave WAVs, short MIDI tunes,
 * and binary level and sprite tables. Level building shares the static map, objects and counts
 * among level() and its record helpers, and the sprite table fills the static FRAMES and POSES
 * lists in the same way, so those helpers must run after level() or animations() has set things
 * up.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Writes the game's data files into src/main/resources: lang.dat, i.pak (placeholder images),
 * s.pak (sound effects as WAV, music as MIDI) and d.pak (levels, animation table, tile table), in
 * the formats that GameAssets, LevelMap and GameCanvas read. Run from the project root:
 * java tools/MakeData.java
 */
public class MakeData {
	static final String OUT = "src/main/resources/";

	public static void main(String[] args) throws Exception {
		// Each file is built independently, so the order of these writes does not matter; an
		// exception stops the run before any later file is written.
		write("lang.dat", strings());
		write("i.pak", pak(images()));
		write("s.pak", pak(sounds()));
		write("d.pak", pak(data()));
	}

	/**
	 * Overwrites any existing file; try-with-resources closes the stream even if the write fails.
	 */
	static void write(String name, byte[] bytes) throws IOException {
		try (FileOutputStream out = new FileOutputStream(OUT + name)) {
			out.write(bytes);
		}
	}

	/** One ignored byte, the entry count, then per entry its end offset and a 0 flag (plain data). */
	static byte[] pak(List<byte[]> entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(0);
		out.writeShort(entries.size());
		// Offsets are absolute from the start of the file: the header is 3 bytes (byte plus short)
		// and 5 per entry (int plus byte). For entries of 10 and 4 bytes the data starts at 13, so
		// the ends written are 23 and 27.
		int end = 3 + entries.size() * 5;
		for (byte[] entry : entries) {
			end += entry.length;
			out.writeInt(end);
			out.writeByte(0);
		}
		// The entry bodies follow the whole offset table, in the same order.
		for (byte[] entry : entries) {
			out.write(entry);
		}
		return bytes.toByteArray();
	}

	// ---------------------------------------------------------------- strings

	static byte[] strings() throws IOException {
		// 128 slots in all, indexed by string id; gaps stay null and are written as empty strings.
		String[] s = new String[128];
		s[0] = "About";
		s[1] = "New game";
		s[2] = "Resume";
		s[3] = "Continue";
		s[4] = "High scores";
		s[5] = "About";
		s[6] = "Help";
		s[7] = "OK";
		s[8] = "Exit";
		s[10] = "Name";
		s[12] = "Score";
		s[14] = "Settings";
		s[15] = "Sound";
		s[16] = "Music";
		s[17] = "Hints";
		s[18] = ": on";
		s[19] = ": off";
		s[20] = "Back";
		s[21] = "Select";
		s[23] = "Version ";
		s[24] = "Press 0";
		s[25] = "Loading...";
		s[26] = "Extra life!";
		s[27] = "Stage clear";
		s[28] = "Game over";
		s[34] = "A side-scrolling action game.";
		s[35] = "Placeholder art and sound.";
		s[36] = "Made for MIDP 2.0 phones.";
		s[37] = "4 and 6 walk, 2 jumps, 1 and 3 jump left and right, 8 flies. "
				+ "5 or fire shoots. 7 grabs a block or uses an exit. * and # look up and down. "
				+ "The soft keys open the menu. Collect every extra to open the exit.";
		s[67] = "The exit is locked: collect every extra first.";
		// Stage names 1 to 17 fill ids 71 to 87.
		for (int i = 0; i < 17; i++) {
			s[71 + i] = "Stage " + (i + 1);
		}
		s[88] = "Hero";
		s[89] = "Guide";
		s[90] = "Elder";
		s[91] = "Stranger";
		s[92] = "Robot";
		s[93] = "Walk with 4 and 6, jump with 2. Shoot with 5. Press 8 to close this.";
		s[94] = "Jump onto a switch to work the door it drives.";
		s[95] = "Press 7 beside the block to grab it, then push or pull it.";
		s[96] = "This door holds a story.";
		s[97] = "Welcome, traveller.";
		s[98] = "The way on lies past the guardian.";
		s[99] = "I will remember that.";
		s[100] = "You cannot hurt the guardian.";
		s[101] = "Then I must lose to pass.";
		s[102] = "The guardian steps aside. The exit is open.";
		s[103] = "So it ends.";
		s[104] = "The journey is over.";
		s[105] = "Thank you for playing.";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The count first, then each slot as a modified-UTF-8 string with a two-byte length, so
		// every slot keeps its id.
		out.writeInt(s.length);
		for (String text : s) {
			out.writeUTF(text == null ? "" : text);
		}
		return bytes.toByteArray();
	}

	// ---------------------------------------------------------------- images

	// Width and height of each of the 41 placeholder images, by i.pak entry.
	static final int[][] IMAGE_SIZES = {
		{20, 40}, {20, 20}, {12, 12}, {20, 40}, {80, 40}, {20, 20}, {120, 60}, {40, 10}, {8, 4},
		{8, 8}, {20, 20}, {20, 40}, {20, 40}, {20, 10}, {20, 10}, {20, 20}, {147, 26}, {60, 20},
		{10, 10}, {16, 16}, {40, 6}, {60, 20}, {60, 20}, {40, 10}, {20, 20}, {20, 40}, {40, 10},
		{8, 8}, {75, 15}, {20, 40}, {20, 40}, {20, 40}, {16, 28}, {20, 20}, {60, 20}, {20, 20},
		{20, 20}, {30, 40}, {20, 20}, {20, 20}, {60, 20}
	};

	static List<byte[]> images() throws IOException {
		List<byte[]> list = new ArrayList<>();
		for (int i = 0; i < IMAGE_SIZES.length; i++) {
			int w = IMAGE_SIZES[i][0];
			int h = IMAGE_SIZES[i][1];
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			// The hue steps by 0.17 per entry, so neighbouring images get clearly different
			// colours; getHSBColor uses only the fraction, so the hues wrap past 1.
			g.setColor(Color.getHSBColor(i * 0.17f, 0.6f, 0.9f));
			if (i == 16) {
				// The HUD sheet: clear, but for the energy cells at x 126 and the page arrow under
				// them, which GameCanvas draws through a clip.
				g.fillRect(126, 0, 21, 26);
			} else {
				g.fillRect(0, 0, w, h);
			}
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			list.add(png.toByteArray());
		}
		return list;
	}

	// ---------------------------------------------------------------- sounds

	static List<byte[]> sounds() throws Exception {
		List<byte[]> list = new ArrayList<>();
		// Entries 0 to 12 are effects from 300 Hz up to 1020 Hz (300 + 12 × 60), each 1200
		// samples, which is 0.15 s at 8 kHz; the four tunes follow as entries 13 to 16.
		for (int i = 0; i < 13; i++) {
			list.add(wav(300 + i * 60, 1200));
		}
		list.add(midi(72, 76, 79, 84));
		list.add(midi(60, 64, 67, 64, 62, 65, 69, 65));
		list.add(midi(57, 60, 64, 60));
		list.add(midi(64, 67, 71, 67, 65, 69, 72, 69));
		return list;
	}

	/** An 8 kHz, 8-bit mono square wave of the given pitch and length in samples. */
	static byte[] wav(int hz, int samples) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("RIFF");
		// WAV fields are little-endian, while DataOutputStream writes big-endian, hence every
		// reverseBytes. 36 + samples is the file length minus the 8-byte RIFF header.
		out.writeInt(Integer.reverseBytes(36 + samples));
		out.writeBytes("WAVEfmt ");
		out.writeInt(Integer.reverseBytes(16));
		// PCM format 1, one channel, 8000 samples per second, 8000 bytes per second and 1-byte
		// blocks, since each sample is a single byte.
		out.writeShort(Short.reverseBytes((short)1));
		out.writeShort(Short.reverseBytes((short)1));
		out.writeInt(Integer.reverseBytes(8000));
		out.writeInt(Integer.reverseBytes(8000));
		out.writeShort(Short.reverseBytes((short)1));
		out.writeShort(Short.reverseBytes((short)8));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(samples));
		for (int i = 0; i < samples; i++) {
			// The quotient i × hz × 2 / 8000 steps once per half period, so its parity flips the
			// level. At 300 Hz that happens every 13.3 samples, giving a 26.7-sample period, which
			// is 300 Hz. 160 and 96 sit 32 either side of 128, the silent midpoint of unsigned
			// 8-bit audio.
			out.writeByte(i * hz * 2 / 8000 % 2 == 0 ? 160 : 96);
		}
		return bytes.toByteArray();
	}

	static byte[] midi(int... notes) throws Exception {
		// Four ticks per quarter note: each note starts a quarter apart (i × 4) and sounds for 3
		// ticks, leaving a short gap before the next. All notes use channel 0 at velocity 90.
		Sequence seq = new Sequence(Sequence.PPQ, 4);
		Track track = seq.createTrack();
		for (int i = 0; i < notes.length; i++) {
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, notes[i], 90), i * 4));
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, notes[i], 0), i * 4 + 3));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Written as a type 0 file, which holds the sequence's single track.
		MidiSystem.write(seq, 0, bytes);
		return bytes.toByteArray();
	}

	// ---------------------------------------------------------------- levels and tables

	static List<byte[]> data() throws IOException {
		// d.pak order: levels 1 to 17 as entries 0 to 16, then the animation table as entry 17 and
		// the tile table as entry 18.
		List<byte[]> list = new ArrayList<>();
		for (int stage = 1; stage <= 17; stage++) {
			list.add(level(stage));
		}
		list.add(animations());
		list.add(tiles());
		return list;
	}

	/** Tile values 1 to 22: frame type, sheet row, sheet column. 21 is the animated hazard. */
	static byte[] tiles() {
		// One count byte, then three bytes for each value from 1 to 22; value 0 has no entry.
		byte[] t = new byte[1 + 22 * 3];
		t[0] = 22;
		for (int v = 1; v <= 22; v++) {
			int type = v == 2 || v == 21 ? 2 : v == 22 ? 3 : 0;
			// For value v the bytes sit at v × 3 − 2, v × 3 − 1 and v × 3; the middle byte stays
			// 0. For example, 21 is type 2 in column 1, and 22 is type 3 in column 2.
			t[v * 3 - 2] = (byte)type;
			t[v * 3] = (byte)(type == 0 ? 0 : type == 2 ? 1 : 2);
		}
		return t;
	}

	// Per sprite type: its frames as {source x, source bottom y, width, height, x offset}, then its
	// poses as lists of frame numbers.
	static final List<int[][]> FRAMES = new ArrayList<>();
	/**
	 * Both lists are appended to by sprite(), so the order of sprite() calls sets each sprite's
	 * type number.
	 */
	static final List<int[][]> POSES = new ArrayList<>();

	static void sprite(int[][] frames, int[]... poses) {
		FRAMES.add(frames);
		POSES.add(poses);
	}

	static int[][] box(int w, int h) {
		// One full-size frame whose bottom y equals its height, so the source area starts at y 0.
		return new int[][] {{0, h, w, h, 0}};
	}

	static int[][] same(int count, int... frames) {
		int[][] poses = new int[count][];
		for (int i = 0; i < count; i++) {
			// Every pose shares the same frames array, so changing one pose means replacing its
			// slot, never editing the array in place.
			poses[i] = frames;
		}
		return poses;
	}

	static byte[] animations() throws IOException {
		sprite(box(16, 28), same(27, 0, 0));
		// Type 0's pose 16 gets its own six-frame array; writing into the shared array would have
		// changed all 27 poses.
		POSES.get(0)[16] = new int[] {0, 0, 0, 0, 0, 0};
		sprite(box(12, 12), same(4, 0, 0));
		sprite(box(20, 20), same(1, 0));
		sprite(box(20, 20), same(1, 0));
		for (int type = 4; type <= 11; type++) {
			sprite(type == 6 ? box(30, 40) : box(20, 20), same(6, 0, 0));
		}
		for (int type = 12; type <= 14; type++) {
			// Pose 2 draws the platform withdrawn, on frame 1, where nothing can stand.
			sprite(new int[][] {{0, 10, 40, 10, 0}, {0, 10, 2, 10, 0}}, new int[] {0}, new int[] {0}, new int[] {1}, new int[] {0});
		}
		sprite(box(20, 20), same(1, 0));
		for (int type = 16; type <= 18; type++) {
			// Pose 1 is the open door, 2 pixels high so that it no longer blocks.
			sprite(new int[][] {{0, 40, 20, 40, 0}, {0, 40, 20, 2, 0}}, new int[] {0}, new int[] {1}, new int[] {0});
		}
		// Poses 0 to 3 use frames 0 to 3, whose height shrinks from 40 through 30 and 20 down to
		// 2.
		sprite(new int[][] {{0, 40, 20, 40, 0}, {0, 40, 20, 30, 0}, {0, 40, 20, 20, 0}, {0, 40, 20, 2, 0}}, new int[] {0}, new int[] {1}, new int[] {2}, new int[] {3});
		for (int type = 20; type <= 24; type++) {
			// The five 12×12 frames sit 15 pixels apart on one sheet, at x 0, 15, 30, 45 and 60.
			sprite(new int[][] {{(type - 20) * 15, 12, 12, 12, 0}}, same(1, 0));
		}
		sprite(new int[][] {{0, 10, 20, 10, 0}, {0, 10, 20, 5, 0}}, new int[] {0}, new int[] {1});
		for (int type = 26; type <= 30; type++) {
			sprite(box(20, 40), same(1, 0));
		}
		sprite(box(10, 10), same(1, 0, 0, 0));
		sprite(box(16, 16), same(1, 0, 0, 0));
		sprite(box(8, 8), same(1, 0, 0));
		sprite(box(8, 4), same(6, 0, 0));
		for (int type = 35; type <= 40; type++) {
			sprite(box(8, 8), same(2, 0, 0));
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The calls above make 41 types, numbered 0 to 40. Each count, pose length and frame
		// number is written as one byte.
		out.writeByte(POSES.size());
		int records = 0;
		for (int type = 0; type < POSES.size(); type++) {
			out.writeByte(POSES.get(type).length);
			for (int[] pose : POSES.get(type)) {
				out.writeByte(pose.length);
				for (int frame : pose) {
					out.writeByte(frame);
				}
			}
			records += FRAMES.get(type).length * 5;
		}
		// The short counts every short that follows: for each type, one for its frame count plus
		// five per frame. A one-frame box adds 6.
		out.writeShort(records + POSES.size());
		for (int[][] frames : FRAMES) {
			out.writeShort(frames.length);
			for (int[] frame : frames) {
				for (int value : frame) {
					out.writeShort(value);
				}
			}
		}
		return bytes.toByteArray();
	}

	// A level is 20 cells by 12 (400 x 240 pixels) with walls, a ceiling and a floor at y 220.
	// Two empty rows lie below the map's height, so a player who falls off can finish the crash.
	static final int COLS = 20;
	/**
	 * The floor row is row ROWS − 1, at y 11 × 20 = 220, which is where FLOOR comes from.
	 */
	static final int ROWS = 12;
	static final int FLOOR = 220;

	/**
	 * Shared with tile(), object() and record(), and reset at the start of each level() call.
	 */
	static byte[] map;
	static List<byte[]> objects;
	static int[] counts;

	static byte[] level(int stage) throws IOException {
		// The map holds ROWS + 2 rows, but the height written below is ROWS × 20, so the last two
		// rows are left out of the stated height.
		map = new byte[COLS * (ROWS + 2)];
		objects = new ArrayList<>();
		counts = new int[5];
		for (int c = 0; c < COLS; c++) {
			tile(c, 0, 1);
			tile(c, ROWS - 1, 1);
		}
		for (int r = 0; r < ROWS; r++) {
			tile(0, r, 1);
			tile(COLS - 1, r, 1);
		}
		// Every stage gets the list-0 start and a list-4 type-29 object near the right wall before
		// its own content.
		object(0, 0, 40, FLOOR);
		object(4, 29, 340, FLOOR, 0);
		switch (stage) {
			case 1:
				tile(14, ROWS - 1, 21);
				object(4, 27, 80, FLOOR, 93);
				object(4, 26, 200, FLOOR, 126);
				object(3, 23, 120, FLOOR - 20, 0);
				object(3, 23, 140, FLOOR - 20, 0);
				object(3, 23, 160, FLOOR - 20, 0);
				object(3, 20, 180, FLOOR - 20, 40);
				enemy(4, 260, FLOOR, 1, 3, 2, 2, 0, 2, 2, 10);
				break;
			case 2:
				tile(8, ROWS - 1, 21);
				tile(9, ROWS - 1, 21);
				object(3, 21, 100, FLOOR - 20, 0);
				object(3, 22, 120, FLOOR - 20, 0);
				enemy(5, 240, FLOOR, 3, 3, 3, 2, 20, 2, 2, 20);
				enemy(7, 300, FLOOR, 7, 2, 2, 0, 0, 2, 3, 20);
				block(12, 200, 180, 3, 3, 0, 2, 0);
				object(4, 30, 300, FLOOR, 0);
				break;
			case 3:
				// Clears one floor cell, which opens a gap in the floor.
				tile(12, ROWS - 1, 0);
				object(4, 27, 80, FLOOR, 94);
				object(4, 25, 120, FLOOR, 10, 16);
				block(16, 280, FLOOR, 0, 0, 0, 0, 0);
				block(15, 160, FLOOR, 0, 0, 0, 0, 0);
				enemy(8, 200, 120, 2, 2, 0, 1, 0, 2, 2, 30);
				enemy(9, 220, 160, 4, 2, 0, 2, 0, 2, 2, 30);
				break;
			case 4:
				object(4, 25, 100, FLOOR, 9, 13);
				block(13, 140, 180, 0, 3, 0, 2, 0);
				block(14, 220, 140, 4, 2, 0, 2, 0);
				block(19, 240, FLOOR, 0, 0, 0, 0, 4);
				enemy(10, 160, 160, 5, 2, 0, 4, 0, 2, 2, 30);
				enemy(11, 200, FLOOR, 6, 4, 4, 2, 24, 2, 3, 40);
				object(3, 24, 60, FLOOR - 40, 0);
				object(4, 2, 180, FLOOR, 0);
				object(4, 3, 200, FLOOR, 0);
				object(4, 28, 280, FLOOR, 0, -1, 96, 2, 97, 0, 99);
				break;
			case 5:
				object(4, 25, 100, FLOOR, 10, 17);
				block(17, 280, FLOOR, 0, 0, 0, 0, 0);
				enemy(4, 200, FLOOR, 1, 3, 2, 2, 23, 2, 2, 10);
				break;
			case 6:
				object(4, 25, 100, FLOOR, 10, 18);
				block(18, 280, FLOOR, 0, 0, 0, 0, 0);
				enemy(5, 200, FLOOR, 3, 3, 3, 2, 0, 2, 2, 20);
				break;
			case 11:
				enemy(6, 260, FLOOR, 0, 0, 7, 2, 6, 4, 10, 100);
				object(4, 28, 120, FLOOR, 0, 6, 100, 0, 101, 2, 98, 3, 102);
				break;
			case 17:
				enemy(6, 300, FLOOR, 0, 0, 7, 2, 6, 4, 10, 100);
				object(4, 28, 100, FLOOR, 0, 1, 103, 3, 104, -1, 105);
				break;
			default:
				// For example, stage 7 puts the hazard in column 8 with enemy type 11 and drop 24.
				// Stage 10 takes type 4, since 10 % 8 is 2, so type 6 never appears in these
				// stages.
				tile(6 + stage % 5, ROWS - 1, 21);
				int type = stage % 8 == 2 ? 4 : 4 + stage % 8;
				enemy(type, 240, FLOOR, 1, 3, 2, 2, type == 11 ? 24 : 20, 2, 2, 10);
				object(3, 23, 100, FLOOR - 20, 0);
				break;
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(map.length);
		out.writeShort(COLS * 20);
		out.writeShort(ROWS * 20);
		out.write(map);
		// A total byte covering all lists, then the counts of lists 1 to 4. The records follow in
		// the order they were added.
		out.writeByte(objects.size());
		for (int i = 1; i <= 4; i++) {
			out.writeByte(counts[i]);
		}
		for (byte[] record : objects) {
			out.write(record);
		}
		return bytes.toByteArray();
	}

	static void tile(int col, int row, int value) {
		// Row-major: one byte per cell, COLS cells to a row.
		map[row * COLS + col] = (byte)value;
	}

	/** A record of list 0 (the start), 3 (pickups) or 4 (objects): type, x, y and its bytes. */
	static void object(int list, int type, int x, int y, int... extra) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(type);
		out.writeShort(x);
		out.writeShort(y);
		// In stage 4, extra {0, -1, 96, 2, 97, 0, 99} becomes subtype 0, count 3 and pairs (-1,
		// 96), (2, 97), (0, 99); -1 is written as the byte 0xFF.
		if (type == 28) {
			// A cutscene door: its subtype, then (speaker, string id) pairs.
			out.writeByte(extra[0]);
			out.writeByte((extra.length - 1) / 2);
			for (int i = 1; i < extra.length; i++) {
				out.writeByte(extra[i]);
			}
		} else {
			for (int value : extra) {
				out.writeByte(value);
			}
		}
		objects.add(bytes.toByteArray());
		counts[list]++;
	}

	/** An enemy (list 1): mode, patrol range in cells, attack kind, speed, drop, contact damage, health, score. */
	static void enemy(int type, int x, int y, int mode, int range, int attack, int speed, int drop, int damage, int health, int score) throws IOException {
		// Attack lands in the sub byte, drop in the kind byte, and damage, health and score in the
		// three shorts.
		record(1, type, x, y, mode, range, attack, speed, drop, damage, health, score);
	}

	/** A platform, block, door or breakable (list 2): mode, range in cells, subtype, speed, kind, health. */
	static void block(int type, int x, int y, int mode, int range, int subtype, int speed, int health) throws IOException {
		// Kind and the first and last shorts are always 0 here; health goes in the middle short.
		record(2, type, x, y, mode, range, subtype, speed, 0, 0, health, 0);
	}

	/**
	 * A fixed 16-byte record: a type byte, two coordinate shorts, five bytes and three shorts.
	 */
	static void record(int list, int type, int x, int y, int mode, int range, int sub, int speed, int kind, int a, int b, int c) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(type);
		out.writeShort(x);
		out.writeShort(y);
		out.writeByte(mode);
		out.writeByte(range);
		out.writeByte(sub);
		out.writeByte(speed);
		out.writeByte(kind);
		out.writeShort(a);
		out.writeShort(b);
		out.writeShort(c);
		objects.add(bytes.toByteArray());
		counts[list]++;
	}
}
