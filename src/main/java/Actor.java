import javax.microedition.lcdui.Image;

/**
 * Base class of the player and of every object on a level: position, hit box, animation and the
 * fields the movement code keeps per object. The static tables are filled by
 * LevelMap.loadLevelObjects.
 */
public class Actor {
	// Animation rows: [type][pose][frameIndex] gives a frame number of that type.
	public static byte[][][] blockData;
	// Five shorts a frame: source x, source bottom y, width, height and x draw offset.
	public static short[] objectData;
	// Where each type's frame records start in objectData.
	public static short[] objectOffsets;

	public byte type;
	public byte kind;
	public Image image;
	public int x;
	public int y;
	public int prevX;
	public int prevY;
	public int homeX;
	public int homeY;
	public int nextX;
	public int nextY;
	public int nextWidth;
	public int nextHeight;
	public int trailX;
	public int trailY;
	public short width;
	public short height;
	public short range;
	public short health;
	public short maxHealth;
	public short scoreValue;
	public short contactDamage;
	public short flashTicks;
	public short lifetime;
	public byte pose;
	public byte phase;
	public byte frameIndex;
	public byte frame;
	public byte loopsLeft;
	public byte facing;
	public byte moveDir;
	public byte vdir;
	public byte state;
	public byte mode;
	public byte subtype;
	public byte speed;
	public byte cooldown;
	public byte timer;
	public byte stepIndex;
	public byte coolTime;
	public byte triggerType;
	public byte[] cutsceneText;
	public boolean alive;
	public boolean visible;
	public boolean dormant;
	public boolean onGround;
	public boolean hurt;

	public Actor(byte type, byte imageSlot, int x, int y, byte mode, short range, byte subtype, short health, short scoreValue, short contactDamage, byte speed) {
		reset(type, imageSlot, x, y, mode, range, subtype, health, scoreValue, contactDamage, speed);
	}

	/**
	 * Used by the constructor and able to reuse an object in place: every per-object field goes
	 * back to its start, kind starts equal to type, and the image comes from the given GameAssets
	 * slot.
	 */
	public final void reset(byte type, byte imageSlot, int x, int y, byte mode, short range, byte subtype, short health, short scoreValue, short contactDamage, byte speed) {
		this.type = type;
		this.kind = type;
		this.image = GameAssets.images[imageSlot];
		// Position, previous position and home all start on the given point, so no movement shows
		// before the first setPosition.
		this.x = this.prevX = this.homeX = x;
		this.y = this.prevY = this.homeY = y;
		this.mode = mode;
		this.range = range;
		this.subtype = subtype;
		this.health = this.maxHealth = health;
		this.scoreValue = scoreValue;
		this.contactDamage = contactDamage;
		this.speed = speed;
		this.facing = this.moveDir = 1;
		this.vdir = 2;
		this.phase = this.state = this.cooldown = this.timer = this.stepIndex = 0;
		this.flashTicks = -1;
		this.cutsceneText = null;
		this.alive = true;
		this.visible = this.dormant = this.onGround = this.hurt = false;
	}

	/**
	 * Only the position held just before this call survives in prevX and prevY, so two calls in
	 * one tick lose the first old position.
	 */
	public final void setPosition(int x, int y) {
		this.prevX = this.x;
		this.prevY = this.y;
		this.x = x;
		this.y = y;
	}

	/**
	 * k picks one of a frame's five shorts: 0 source x, 1 source bottom y, 2 width, 3 height, 4 x
	 * offset. Example: records at offset 100, frame 3, k 2 read index 117.
	 */
	public static final short frameValue(int type, int frame, int k) {
		return objectData[objectOffsets[type] + frame * 5 + k];
	}

	/**
	 * Starts pose at its first frame when restart is set or the pose changes, and takes the hit
	 * box from that frame. loops is the number of cycles to play, -1 for no end.
	 */
	public static final void setAnimation(Actor a, byte pose, boolean restart, byte loops) {
		// With the same pose and no restart the frame index is kept, so calling this every tick
		// does not freeze the animation on its first frame.
		if (restart || a.pose != pose) {
			a.frameIndex = 0;
		}

		a.pose = pose;
		a.loopsLeft = loops;
		// Resetting the index on a pose change keeps it inside the new pose's row before the hit
		// box is read from that frame.
		a.frame = blockData[a.type][pose][a.frameIndex];
		a.width = frameValue(a.type, a.frame, 2);
		a.height = frameValue(a.type, a.frame, 3);
	}

	/**
	 * Advances one frame and returns true when a cycle completes. After its last loop the
	 * animation holds its final frame.
	 */
	public static final boolean step(Actor a) {
		byte[] row = blockData[a.type][a.pose];

		// loopsLeft 0 means the animation has ended: the frame stays and no further cycle is
		// reported.
		if (a.loopsLeft == 0) {
			return false;
		}

		boolean cycleComplete = ++a.frameIndex >= row.length;

		if (cycleComplete) {
			// A positive count goes down once a cycle and at 0 parks on the last frame; -1 never
			// counts, so it wraps to 0 forever. Example: 3 frames, loopsLeft 1: index 3 completes
			// the cycle, loopsLeft drops to 0, the index goes back to 2.
			a.frameIndex = (byte)(a.loopsLeft > 0 && --a.loopsLeft == 0 ? row.length - 1 : 0);
		}

		a.frame = row[a.frameIndex];
		return cycleComplete;
	}
}
