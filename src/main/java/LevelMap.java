/*
 * Loads a level's tile grid and its object records from entries of "/d.pak" and draws the visible
 * part of the grid over a banded background. loadFrameTable fills frameTable and loadLevel sets
 * mapColumns and tileMap, and drawTiles, frameType and the cell conversions read these static
 * fields, so both loads must run before drawing. loadLevel sorts each object record by its type
 * number into one of the actor pools through addObject, and findObject searches those same pools.
 * loadLevelObjects fills the Actor class's shared block and object tables.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class LevelMap {
	/**
	 * One byte per 20x20 cell in row-major order, mapColumns wide; 0 is an empty cell and a
	 * positive value v picks the triple at (v - 1) * 3 in frameTable.
	 */
	public static byte[] tileMap;
	public static short mapPixelWidth;
	public static short mapPixelHeight;
	public static short tileMapSize;
	/**
	 * Set by loadLevel as mapPixelWidth / 20; every cell conversion divides or multiplies by it.
	 */
	public static short mapColumns;
	/**
	 * Triples per tile value: byte 0 is what frameType returns, byte 1 times 20 is the vertical
	 * shift and byte 2 times 20 the horizontal shift applied to the background image in drawTiles.
	 */
	public static byte[] frameTable;
	/**
	 * Layout: [0] top of the first band and [7] its bottom as percents of screen height, [1..3] to
	 * [4..6] the first band's start and end RGB, [8..10] to [11..13] the second band's.
	 */
	private static int[] skyColors = {0, 0, 160, 226, 128, 255, 255, 80, 0, 160, 226, 0, 160, 226};
	private static int[] groundColors = {0, 255, 136, 0, 255, 204, 136, 50, 188, 0, 84, 188, 0, 84};
	/**
	 * Only entries 1 to 6 are read, as two RGB colors; they are equal, so fillGradient does a
	 * single flat fill.
	 */
	private static int[] lineColors = {0, 47, 47, 47, 47, 47, 47};
	/**
	 * Per 20-pixel screen column, which 20-pixel-wide slice of the overlay image is shown.
	 */
	private static byte[] offsetTable = {0, 1, 0, 2, 0, 0, 2, 1, 0, 0, 1};
	/**
	 * Each pool holds its first count slots filled; a slot whose actor is not alive can be reused
	 * by addObject.
	 */
	public static Actor[] typeOneObjects;
	public static short typeOneCount = 0;
	public static Actor[] typeTwoObjects;
	public static short typeTwoCount = 0;
	public static Actor[] typeThreeObjects;
	public static short typeThreeCount = 0;
	public static Actor[] typeFourObjects;
	public static short typeFourCount = 0;
	public static Actor[] typeFiveObjects;
	public static short typeFiveCount = 0;
	// Horizontal line segments as (x1, y, x2) triples; two animation frames of 33 entries each.
	static byte[] gridSegments = {
		0, 3, 1, 0, 4, 5, 2, 2, 3, 4, 3, 6, 5, 5, 16, 7, 2, 12, 10, 4, 13, 13, 3, 14, 15, 2, 16, 16, 4, 19, 17, 3, 19, 0, 3, 0, 0, 4, 3, 1, 2, 5, 3, 5, 6, 6, 3, 9, 7, 4, 13, 9, 2, 17, 12, 3, 14, 13, 5, 18, 18, 3, 19, 19, 4, 19
	};
	/**
	 * Cycles 0 to 3, one step per drawTiles call.
	 */
	static byte frameTick = 0;
	public static boolean animating = true;

	/**
	 * Example with mapColumns 50: pixel (45, 70) gives 45 / 20 + (70 / 20) * 50 = 2 + 150 = 152.
	 */
	public static final short cellIndex(int pixelX, int pixelY) {
		return (short)(pixelX / 20 + pixelY / 20 * mapColumns);
	}

	/**
	 * Gives the left edge of the cell: with mapColumns 50, cell 152 gives 152 % 50 * 20 = 40.
	 */
	public static final short cellToPixelX(short index) {
		return (short)(index % mapColumns * 20);
	}

	/**
	 * With mapColumns 50, cell 152 gives 152 / 50 * 20 = 60.
	 */
	public static final short cellToPixelY(short index) {
		return (short)(index / mapColumns * 20);
	}

	/**
	 * Tile value 0 returns 3 without reading frameTable; any other value reads byte 0 of its
	 * triple.
	 */
	public static final byte frameType(int frameIndex) {
		if (frameIndex > 0) {
			return frameTable[(frameIndex - 1) * 3];
		}

		return 3;
	}

	/**
	 * Draws 11 horizontal lines, one per (x1, y, x2) triple, inside the clipped cell;
	 * segmentOffset 0 picks the first frame and 33 the second.
	 */
	public static final void drawGridOutline(Graphics g, int segmentOffset, int startX, int startY) {
		g.setClip(startX, startY, 20, 20);

		for (int i = segmentOffset; i - segmentOffset < 33; i += 3) {
			g.drawLine(gridSegments[i] + startX, gridSegments[i + 1] + startY, gridSegments[i + 2] + startX, gridSegments[i + 1] + startY);
		}
	}

	/**
	 * Reads asset entry 18: a signed count byte (so at most 127 entries), then three bytes per
	 * tile value.
	 */
	public static final void loadFrameTable() throws Exception {
		byte[] bytes = GameAssets.readAsset("/d.pak", 0x12);
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		DataInputStream din = new DataInputStream(in);
		byte frameCount = din.readByte();
		frameTable = new byte[frameCount * 3];

		for (short i = 0; i < frameCount; i++) {
			frameTable[i * 3] = din.readByte();
			frameTable[i * 3 + 1] = din.readByte();
			frameTable[i * 3 + 2] = din.readByte();
		}

		din.close();
	}

	/**
	 * Reads asset entry 17 in two parts: nested sections of rows of byte cells into
	 * Actor.blockData, then per-section object records of five shorts each into Actor.objectData.
	 */
	public static final void loadLevelObjects() throws Exception {
		byte[] bytes = GameAssets.readAsset("/d.pak", 17);
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		DataInputStream din = new DataInputStream(in);
		byte sectionCount = din.readByte();
		Actor.blockData = new byte[sectionCount][][];

		for (short section = 0; section < sectionCount; section++) {
			byte rowCount = din.readByte();
			Actor.blockData[section] = new byte[rowCount][];

			for (short row = 0; row < rowCount; row++) {
				byte cellCount = din.readByte();
				Actor.blockData[section][row] = new byte[cellCount];

				for (short cell = 0; cell < cellCount; cell++) {
					byte data = din.readByte();

					// Negative bytes are not stored, so those cells keep the array default of 0.
					if (data > -1) {
						Actor.blockData[section][row][cell] = data;
					}
				}
			}
		}

		short objectDataLen = din.readShort();
		// The stored length counts one count short per section plus five shorts per object; e.g. 2
		// sections holding 1 and 2 objects store 2 + 15 = 17, giving 15 slots.
		Actor.objectData = new short[objectDataLen - sectionCount];
		Actor.objectOffsets = new short[sectionCount];
		short offset = 0;
		int idx = 0;

		for (short section = 0; section < sectionCount; section++) {
			// Records the index in objectData where this section's records begin, which equals idx
			// at this point.
			Actor.objectOffsets[section] = offset;
			// The count is read as a short but only its low 8 bits are kept.
			byte objCount = (byte)din.readShort();
			offset = (short)(offset + objCount * 5);

			for (int obj = 0; obj < objCount; obj++) {
				Actor.objectData[idx] = din.readShort();
				idx++;
				Actor.objectData[idx] = din.readShort();
				idx++;
				Actor.objectData[idx] = din.readShort();
				idx++;
				Actor.objectData[idx] = din.readShort();
				idx++;
				Actor.objectData[idx] = din.readShort();
				idx++;
			}
		}

		din.close();
	}

	/**
	 * Level is 1-based and reads asset entry level - 1 after unloading the previous images. Any
	 * exception makes it return false and set GameCanvas.stage to 1; garbage collection runs
	 * either way.
	 */
	public static final boolean loadLevel(GameCanvas parent, byte level) {
		Player2.bonusLevel = 0;
		GameAssets.unloadImages();
		boolean success = false;
		int bytesRead = 0;

		try {
			GameAssets.loadLevelImages(level);
			byte[] bytes = GameAssets.readAsset("/d.pak", level - 1);
			ByteArrayInputStream in = new ByteArrayInputStream(bytes);
			DataInputStream din = new DataInputStream(in);
			tileMapSize = din.readShort();
			mapPixelWidth = din.readShort();
			mapPixelHeight = din.readShort();
			mapColumns = (short)(mapPixelWidth / 20);
			tileMap = new byte[tileMapSize];

			int total = 0;

			// read may return fewer bytes than asked for, so the loop repeats until the map is
			// full or the stream ends.
			do {
				bytesRead = din.read(tileMap, total, tileMapSize - total);
				total += bytesRead;
			} while (bytesRead != -1 && total < tileMapSize);

			// A total record count, then the capacities of pools one to four; the counts reset so
			// each pool fills from slot 0.
			byte objCount = din.readByte();
			byte type1Count = din.readByte();
			byte type2Count = din.readByte();
			byte type3Count = din.readByte();
			byte type4Count = din.readByte();
			typeOneCount = 0;
			typeTwoCount = 0;
			typeThreeCount = 0;
			typeFourCount = 0;
			typeFourObjects = new Actor[type4Count];
			typeOneObjects = new Actor[type1Count];
			typeTwoObjects = new Actor[type2Count];
			typeThreeObjects = new Actor[type3Count + 3];
			typeFiveObjects = new Actor[4];

			// Every record starts with a type byte and an x and y short; a type matching no
			// branch, such as 1 or above 30, consumes only those five bytes.
			for (short i = 0; i < objCount; i++) {
				byte objType = din.readByte();
				short objPixelX = din.readShort();
				short objPixelY = din.readShort();
				byte spriteType;

				if (objType == 0) {
					// Type 0 is the player's start. The companion is placed at the player's
					// position after spawn has set drawX and drawY.
					GameCanvas.player.spawn(objPixelX, objPixelY, true);
					GameCanvas.companion.alive = true;
					GameCanvas.companion.setPosition(GameCanvas.player.drawX, GameCanvas.player.drawY);
					Actor.setAnimation(GameCanvas.companion, (byte)0, true, (byte)1);
				} else if (objType >= 4 && objType <= 11) {
					spriteType = din.readByte();
					// The range is stored in cells and scaled to pixels.
					short range = (short)(din.readByte() * 20);
					byte attack = din.readByte();
					byte speed = din.readByte();
					byte drop = din.readByte();
					short contactDamage = din.readShort();
					short health = din.readShort();
					short scoreValue = din.readShort();
					byte img = GameAssets.loadSpriteImage(objType, level);
					// If the pool is already full addObject returns -1, the indexing below then
					// throws, and the catch turns that into a failed load.
					byte slot = addObject((byte)1, objType, img, objPixelX, objPixelY, spriteType, range, attack, health, scoreValue, contactDamage, speed);
					Actor.setAnimation(typeOneObjects[slot], (byte)2, true, (byte)-1);
					typeOneObjects[slot].health = typeOneObjects[slot].maxHealth;
					typeOneObjects[slot].kind = drop;

					if (objType == 11) {
						Player2.bonusLevel++;
					}
				} else if (objType >= 12 && objType <= 19) {
					spriteType = din.readByte();
					short range = (short)(20 * din.readByte());
					byte subtype = din.readByte();
					byte speed = din.readByte();
					byte kind = din.readByte();
					short contactDamage = din.readShort();
					short health = din.readShort();
					short scoreValue = din.readShort();
					byte img = GameAssets.loadSpriteImage(objType, level);
					byte slot = addObject((byte)2, objType, img, objPixelX, objPixelY, spriteType, range, subtype, health, scoreValue, contactDamage, speed);
					Actor.setAnimation(typeTwoObjects[slot], (byte)0, true, (byte)-1);
					typeTwoObjects[slot].health = typeTwoObjects[slot].maxHealth;
					typeTwoObjects[slot].kind = kind;
				} else if (objType >= 20 && objType <= 24) {
					spriteType = din.readByte();
					byte slot = addObject((byte)3, objType, (byte)3, objPixelX, objPixelY, (byte)0, (short)0, (byte)0, (short)0, (short)0, (short)0, (byte)0);
					Actor.setAnimation(typeThreeObjects[slot], (byte)0, true, (byte)-1);
					typeThreeObjects[slot].timer = spriteType;

					if (objType == 24) {
						Player2.bonusLevel++;
					}
				} else if (objType >= 25 && objType <= 30 || objType == 2 || objType == 3) {
					byte[] pathData = null;
					spriteType = din.readByte();
					byte extraSprite = -1;

					if (objType == 25) {
						extraSprite = din.readByte();
					}

					if (objType == 28) {
						byte pathLen = din.readByte();
						// Each path point is two bytes, so a pathLen of 3 reads 6 bytes.
						pathData = new byte[pathLen << 1];

						for (int k = 0; k < pathLen; k++) {
							pathData[k << 1] = din.readByte();
							pathData[(k << 1) + 1] = din.readByte();
						}
					}

					byte img = GameAssets.loadSpriteImage(objType, level);
					byte slot = addObject((byte)4, objType, img, objPixelX, objPixelY, (byte)0, (short)0, spriteType, (short)0, (short)0, (short)0, (byte)0);
					Actor.setAnimation(typeFourObjects[slot], (byte)0, true, (byte)-1);
					typeFourObjects[slot].triggerType = extraSprite;
					typeFourObjects[slot].cutsceneText = pathData;
				}
			}

			din.close();
			success = true;
		} catch (Exception e) {
			GameCanvas.stage = 1;
		} finally {
			System.gc();
		}

		return success;
	}

	/**
	 * Equal end colors give one fill. Otherwise per-pixel color steps are kept times 8 (three
	 * fractional bits) along x when direction is 1, else along y, and bands are step pixels thick.
	 * Example: 160 pixels from (0,160,226) to (128,255,255) give dr 6, dg 4, db 1, step 3, and the
	 * band at offset 3 has color (2,161,226).
	 */
	public static final void fillGradient(Graphics g, int x1, int y1, int x2, int y2, int r1, int g1, int b1, int r2, int g2, int b2, int direction) {
		if (r1 == r2 && g1 == g2 && b1 == b2) {
			g.setColor(r1, g1, b1);
			g.fillRect(x1, y1, x2 - x1, y2 - y1);
			return;
		}

		int distance = direction == 1 ? x2 - x1 : y2 - y1;

		// A zero or negative span draws nothing.
		if (distance > 0) {
			int dr = (r2 - r1 << 3) / distance;
			int dg = (g2 - g1 << 3) / distance;
			int db = (b2 - b1 << 3) / distance;
			int step = (dr + dg + db) / 3;

			for (int offset = 0; offset < distance; offset += step) {
				g.setColor(r1 + (offset * dr >> 3), g1 + (offset * dg >> 3), b1 + (offset * db >> 3));

				if (direction == 1) {
					g.fillRect(x1 + offset, y1, step, y2 - y1);
				} else {
					g.fillRect(x1, y1 + offset, x2 - x1, step);
				}
			}
		}
	}

	/**
	 * Levels 1 to 6 use skyColors, 7 to 12 and 17 use groundColors, 13 to 16 a full-screen fill,
	 * and any other level draws nothing.
	 */
	private static final void drawBackground(Graphics g, byte level) {
		int top = 0;
		int bottom = 0;
		int i = 0;
		byte colIdx = 0;

		switch (level) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				top = GameCanvas.screenHeight * skyColors[0] / 100;
				bottom = GameCanvas.screenHeight * skyColors[7] / 100;
				fillGradient(g, 0, top, GameCanvas.screenWidth, bottom, skyColors[1], skyColors[2], skyColors[3], skyColors[4], skyColors[5], skyColors[6], 2);
				top = bottom;
				bottom = GameCanvas.screenHeight;
				fillGradient(g, 0, top, GameCanvas.screenWidth, bottom, skyColors[8], skyColors[9], skyColors[10], skyColors[11], skyColors[12], skyColors[13], 2);
				// Moves up one cell so the overlay strip sits just above the second band.
				top -= 20;

				do {
					// Clipping to one cell lets the image be shifted left so only the chosen slice
					// shows; e.g. column 3 has entry 2, so the image is drawn at i - 40 and its
					// third slice appears. Anchor 20 is Graphics.TOP | Graphics.LEFT.
					g.setClip(i, top, 20, 20);

					if (GameAssets.currentOverlay != null) {
						// offsetTable has eleven entries; a screen wider than 220 pixels repeats
						// them.
						g.drawImage(GameAssets.currentOverlay, i - offsetTable[colIdx % offsetTable.length] * 20, top, 20);
					}

					i += 20;
					colIdx++;
				} while (i < GameCanvas.screenWidth);

				return;
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 17:
				top = GameCanvas.screenHeight * groundColors[0] / 100;
				bottom = GameCanvas.screenHeight * groundColors[7] / 100;
				fillGradient(g, 0, top, GameCanvas.screenWidth, bottom, groundColors[1], groundColors[2], groundColors[3], groundColors[4], groundColors[5], groundColors[6], 2);
				top = bottom;
				bottom = GameCanvas.screenHeight;
				fillGradient(g, 0, top, GameCanvas.screenWidth, bottom, groundColors[8], groundColors[9], groundColors[10], groundColors[11], groundColors[12], groundColors[13], 2);
				top -= 20;

				do {
					g.setClip(i, top, 20, 20);

					if (GameAssets.currentOverlay != null) {
						g.drawImage(GameAssets.currentOverlay, i - offsetTable[colIdx % offsetTable.length] * 20, top, 20);
					}

					i += 20;
					colIdx++;
				} while (i < GameCanvas.screenWidth);

				return;
			case 13:
			case 14:
			case 15:
			case 16:
				fillGradient(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, lineColors[1], lineColors[2], lineColors[3], lineColors[4], lineColors[5], lineColors[6], 2);
			default:
		}
	}

	/**
	 * Draws the background, then each visible cell from the camera's top-left cell in 20-pixel
	 * steps until cameraRight and cameraBottom; the start is snapped to a cell edge so partly
	 * visible first cells are drawn too.
	 */
	public static final void drawTiles(Graphics g, byte level) {
		int startX = 0;
		int startY = 0;
		short screenBaseX = 0;
		short screenBaseY = 0;
		drawBackground(g, level);
		frameTick++;

		if (frameTick >= 4) {
			frameTick = 0;
		}

		short startCell = cellIndex(GameCanvas.cameraX, GameCanvas.cameraY);
		startX = cellToPixelX(startCell);
		startY = cellToPixelY(startCell);
		short startXCopy = (short)startX;

		for (; startY < GameCanvas.cameraBottom; startY += 20) {
			for (; startX < GameCanvas.cameraRight; startX += 20) {
				short idx = cellIndex(startX, startY);
				byte tileIndex = tileMap[idx];

				if (tileIndex > 0) {
					int frameOffset = (tileIndex - 1) * 3;
					byte frameCount = frameTable[frameOffset + 1];
					byte orientationFlags = frameTable[frameOffset + 2];
					screenBaseX = (short)(startX - GameCanvas.cameraX);
					// Screen rows sit below the HUD, so hudHeight is added.
					screenBaseY = (short)(startY - GameCanvas.cameraY + GameCanvas.hudHeight);
					short clipX;
					short clipWidth = 20;

					// Tiles partly left of the screen are clipped at x = 0.
					if (screenBaseX < 0) {
						clipX = 0;
						clipWidth = (short)(20 + screenBaseX);
					} else {
						clipX = screenBaseX;
					}

					short drawYAdj = screenBaseY;
					g.setClip(clipX, drawYAdj, clipWidth, 20);
					// Shifting the image moves the wanted cell under the clip; e.g. bytes 1 and 2
					// of values 1 and 2 draw it at (screenBaseX - 40, screenBaseY - 20), showing
					// the cell in its third column and second row.
					g.drawImage(GameAssets.currentBackground, (short)(screenBaseX - orientationFlags * 20), (short)(screenBaseY - frameCount * 20), 20);

					if (animating) {
						// Tile values 21 and 22 get an animated outline colored by the level's
						// theme; a theme other than 1 to 3 keeps whatever color was last set.
						byte theme = GameAssets.levelTypes[level - 1];

						if (tileIndex == 21) {
							if (theme == 1) {
								g.setColor(10346751);
							} else if (theme == 2) {
								g.setColor(7707321);
							} else if (theme == 3) {
								g.setColor(12599296);
							}

							// Ticks 0 and 1 show the first frame and 2 and 3 the second, so each
							// frame lasts two draw calls.
							if (frameTick == 0 || frameTick == 1) {
								drawGridOutline(g, 0, screenBaseX, drawYAdj);
							}

							if (frameTick == 2 || frameTick == 3) {
								drawGridOutline(g, 33, screenBaseX, drawYAdj);
							}
						} else if (tileIndex == 22) {
							if (theme == 1) {
								g.setColor(12709631);
							} else if (theme == 2) {
								g.setColor(7707321);
							} else if (theme == 3) {
								g.setColor(14708736);
							}

							if (frameTick == 0 || frameTick == 1) {
								drawGridOutline(g, 0, screenBaseX, drawYAdj);
							}

							if (frameTick == 2 || frameTick == 3) {
								drawGridOutline(g, 33, screenBaseX, drawYAdj);
							}
						}
					}
				}
			}

			// Each row starts again from the first visible column.
			startX = startXCopy;
		}

		// Restores a full-screen clip for whatever is drawn next.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	/**
	 * Returns the first actor in the chosen pool's filled slots whose kind equals id, whether
	 * alive or not; an unknown type or no match gives null.
	 */
	public static final Actor findObject(byte type, byte id) {
		short objectCount = 0;
		Actor[] objectArray = null;
		short searchIdx = 0;

		if (type == 1) {
			objectCount = typeOneCount;
			objectArray = typeOneObjects;
		} else if (type == 2) {
			objectCount = typeTwoCount;
			objectArray = typeTwoObjects;
		} else if (type == 3) {
			objectCount = typeThreeCount;
			objectArray = typeThreeObjects;
		} else if (type == 4) {
			objectCount = typeFourCount;
			objectArray = typeFourObjects;
		} else if (type == 5) {
			objectCount = typeFiveCount;
			objectArray = typeFiveObjects;
		}

		if (objectArray != null) {
			while (searchIdx < objectCount) {
				if (objectArray[searchIdx].kind == id) {
					return objectArray[searchIdx];
				}

				searchIdx = (short)(searchIdx + 1);
			}
		}

		return null;
	}

	/**
	 * Places an actor in pool type by reusing the first slot whose actor is not alive, or else
	 * appending a new Actor while the array has room. Returns the slot index, or -1 when the pool
	 * is full or type is not 1 to 5.
	 */
	public static final byte addObject(byte type, byte id, byte img, int x, int y, byte mode, short range, byte subtype, short health, short scoreValue, short contactDamage, byte speed) {
		short objectCount = 0;
		Actor[] objectArray = null;
		boolean placed = false;
		short searchIdx = 0;

		if (type == 1) {
			objectCount = typeOneCount;
			objectArray = typeOneObjects;
		} else if (type == 2) {
			objectCount = typeTwoCount;
			objectArray = typeTwoObjects;
		} else if (type == 3) {
			objectCount = typeThreeCount;
			objectArray = typeThreeObjects;
		} else if (type == 4) {
			objectCount = typeFourCount;
			objectArray = typeFourObjects;
		} else if (type == 5) {
			objectCount = typeFiveCount;
			objectArray = typeFiveObjects;
		}

		if (objectArray != null) {
			// Reuse a free slot first, otherwise append while capacity remains.
			while (!placed && searchIdx < objectCount) {
				if (!objectArray[searchIdx].alive) {
					objectArray[searchIdx].reset(id, img, x, y, mode, range, subtype, health, scoreValue, contactDamage, speed);
					placed = true;
				}

				if (!placed) {
					searchIdx = (short)(searchIdx + 1);
				}
			}

			if (!placed && objectCount < objectArray.length) {
				// The new slot is the old count, and the count then grows by one.
				objectArray[searchIdx = objectCount++] = new Actor(id, img, x, y, mode, range, subtype, health, scoreValue, contactDamage, speed);
				placed = true;
			}
		}

		// objectCount is a local copy, so the grown count must be written back to its pool's
		// field.
		if (placed) {
			if (type == 1) {
				typeOneCount = objectCount;
			} else if (type == 2) {
				typeTwoCount = objectCount;
			} else if (type == 3) {
				typeThreeCount = objectCount;
			} else if (type == 4) {
				typeFourCount = objectCount;
			} else if (type == 5) {
				typeFiveCount = objectCount;
			}

			return (byte)searchIdx;
		}

		return -1;
	}
}
