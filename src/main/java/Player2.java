/**
 * Drives the player actor: update first turns pendingAction into changes of state, direction and
 * animation, then moves the body according to its state number (standing, walking, a jump, two
 * kinds of fall, flight, floating, pushing, crashing), and last checks hazards, damage and ladder
 * pinning. checkMove and checkDirection vet movement by briefly shifting x, y, width and height
 * onto a thin probe box, testing two tile-map cells and the live type-two objects, and then
 * restoring those fields. hasSupport makes the same kind of test under the feet and also tracks
 * ladders. setState enters most states and sets the matching animation, mode and step counters.
 * updateFrame turns a crash into respawn and ends the firing pose, setFire launches shots from a
 * fixed bullet pool through fireBullet, and collectItem applies the item at pickupSlot.
 */
public final class Player2 extends Actor {
  /**
   * Set back to 3 by reset, lowered by one in respawn, and raised by one when bonusCount reaches
   * bonusThreshold.
   */
  public byte lives = (byte) 3;

  /**
   * Upper bound for health: collectItem clamps to it, and reset and respawn refill to it. It also
   * gives the energy of the bullets and of the bullet template.
   */
  public static short maxEnergy = (short) 5;
  public static byte bonusLevel = (byte) 0;
  /**
   * Number of star items (type 23) that earns an extra life. collectItem then sets bonusCount back
   * to 0.
   */
  public static byte bonusThreshold = (byte) 3;
  /**
   * Set by setFire after a successful shot. While it is true, setFire will not fire again. It is
   * cleared by updateFrame, by update once the pose leaves the firing poses, and by spawn, reset
   * and respawn.
   */
  public boolean firing = false;
  /**
   * setFire allows a shot only while shots is at most this value. powerUp raises it by one per
   * level.
   */
  public byte power = (byte) 2;
  public byte shots = (byte) 0;
  /**
   * Time of the last shot from System.currentTimeMillis. setFire compares it with the current time
   * to enforce the delay between shots.
   */
  public long  lastFireTime = (long) 0;
  /**
   * Recomputed by hasSupport on each pass through its object check. While it is true, jumps, falls
   * and landings treat the ladder as ground.
   */
  public boolean onLadder = false;
  /**
   * Index into LevelMap.typeTwoObjects of the ladder that hasSupport last found. update pins y to
   * that object's y while the player stands on it in state 0 or 10.
   */
  public int    ladderSlot = (int) 0;
  public byte stepCount;  //  Index into stepPattern while jumping or falling.
  /**
   * State that updateFrame passes to setState when it finds the player in state 6.
   */
  public byte restState = (byte) 0;
  /**
   * Facing and move direction that updateFrame restores when it leaves state 6.
   */
  public byte defaultDir = (byte) 1;
  /**
   * Input code read by update. The value 10 means no input, and update skips its whole input
   * switch. Only some branches set it back to 10, so a held direction code takes effect again on
   * every tick.
   */
  public byte pendingAction = (byte) 10;
  /**
   * Set to 0 by reset and raised by 8 for each star collected.
   */
  public short progress;
  /**
   * Ticks of floating left in state 18. setState(18) fills it from chargeMax, and update counts it
   * down by one per tick before switching to state 19.
   */
  public short chargeLeft = (short) 0;
  /**
   * At one decrement per update, state 18 lasts 100 ticks.
   */
  public static short chargeMax = (short) 100;
  /**
   * Size of the bullet pool. At most this many bullets can be alive at once.
   */
  public static byte maxBullets = (byte) 5;
  //  Vertical step sizes of a jump or fall, in units of 4 pixels.
  public static byte[] stepPattern = {1,1,2,2,2,3};
  /**
   * Cleared at the start of every checkMove and checkDirection call. It is set when the probe
   * meets a type 15 object while the player is in state 0, 1 or 2. Grab input (codes 4 and 7)
   * needs it to enter mode 3.
   */
  boolean targetFound = false;
  /**
   * The moveDir at the moment the push target was found. Grabbing needs it to equal facing, and in
   * mode 3 it decides between the push states (14, 13) and the pull states (16, 15).
   */
  byte targetDir = (byte) 0;
  /**
   * Index into LevelMap.typeTwoObjects of the object being pushed or pulled. The push code moves
   * that object's x by 2 px per step.
   */
  int targetSlot = (int) 0;
  /**
   * Index into LevelMap.typeThreeObjects that collectItem reads. This code never assigns it; it
   * must point at the touched item before collectItem is called.
   */
  int pickupSlot = (int) 0;
  boolean moved = false;

  public Actor[] bullets = null;  //  Pool of bullets.
  /**
   * Static, so every Player2 construction replaces the one shared template actor.
   */
  public static Actor template;
  /**
   * Ranges from 0 to 2 through powerUp and picks the bullet animation in fireBullet. reset sets it
   * back to 0.
   */
  public byte level;  //  Power level.
  /**
   * spawn sets this to 1 and powerUp adds one per level gained.
   */
  public short bulletDamage;
  /**
   * Landing countdown. Jump, fall and float set it to holdTime, and update counts it down while
   * the feet rest on ground. It also gates horizontal steering in the air, because steering needs
   * holdTimer == holdTime.
   */
  byte holdTimer = (byte) 0;
  /**
   * With a value of 2, a landing from a fall takes two ticks in the landing pose before
   * setState(0).
   */
  byte holdTime  = (byte) 2;
  /**
   * Stars collected toward the next extra life. It never reaches bonusThreshold, because
   * collectItem resets it at that value.
   */
  public byte bonusCount = (byte) 0;
  /**
   * Counts type 24 items collected. spawn(…, true) and reset clear it.
   */
  public byte extraCount = (byte) 0;
  /**
   * Screen anchor for drawing. When facing left it is the right edge (x + width), so a mirrored
   * sprite lines up; otherwise it is x.
   */
  public int drawX;
  /**
   * y is the bottom of the body, so y - height is the top edge used for drawing.
   */
  public int drawY;

  /**
   * The type argument is passed to Actor as both its type and its image slot. Bullets are not
   * created here; each pool slot stays null until fireBullet first needs it.
   */
  public Player2(byte type) {

    //  Initialize the player.
    super(type,
          type,
          (int) 0, (int) 0,
          (byte) -1, (short) -1, (byte) 0, (short) 100, (short) 0,
          (short) 0, (byte) 4);

    //  Initialize the bullet pool.
    bullets = new Actor[maxBullets];
    // Built on each construction with type 33. Shown code only gives it a looping animation.
    template = new Actor((byte) 33,
                         (byte) 4,
                         (int) 10, (int) 10,
                         (byte) (8), (short) 0, (byte) 0, (short) (maxEnergy), (short) 0,
                         (short) 10, (byte) 8);

    // Pose 0 looping; the last argument, -1, is the same value used for every looping pose in this
    // file.
    Actor.setAnimation(template, (byte) 0, true, (byte) -1);

  }

  /**
   * Only slots already created are touched. Setting alive to false makes each of them free for
   * reuse by fireBullet, and no slot is set back to null.
   */
  public final void clearBullets() {

    //  Clear bullets from view.
    for (int i = 0; i < bullets.length; i++) {
      // Slots stay null until fireBullet first fills them, so they are skipped here.
      if (bullets[i] != null) {
        bullets[i].alive = false;
        bullets[i].visible = false;
      }
    }
  }

  /**
   * Takes the first slot that is null or holds a dead bullet, puts a fresh type 34 Actor in it,
   * and sets it up at (startX, startY) with a range of three quarters of the screen width. It
   * returns false when all maxBullets slots hold live bullets. The bullet's moveDir comes from
   * facing, while direction only chooses the animation: 1 gives poses 0, 1 or 2 by level, and any
   * other value gives 3, 4 or 5.
   */
  public final boolean fireBullet(int startX, int startY, short scrollValue, short speed, byte direction) {

    //  Fire a single bullet.
    boolean bulletFound = false;
    for (int i = 0; i < bullets.length; i++) {
      if (!bulletFound) {
        // A slot used for the first time is created here.
        if (bullets[i] == null) {
          bullets[i] = new Actor((byte) 34,
                                 (byte) 2,
                                 (int) 10, (int) 10,
                                 (byte) (8), (short) 0, (byte) 0, (short) (maxEnergy), (short) 0,
                                 (short) 10, (byte) 8);
          bulletFound = true;
        }
        else {
         // A dead bullet is not reset in place. A new Actor object replaces it in the same slot.
         if (bullets[i].alive == false) {
          bullets[i] = new Actor((byte) 34,
                                 (byte) 2,
                                 (int) 10, (int) 10,
                                 (byte) (8), (short) 0, (byte) 0, (short) (maxEnergy), (short) 0,
                                 (short) 10, (byte) 8);
            bulletFound = true;
          }
        }
      }
      // bulletFound turns true only in the iteration that just filled slot i, so the set-up below
      // always works on the new bullet, and the break stops the loop there.
      if (bulletFound) {  //  Spawn a bullet and put the object on display.
        bullets[i].visible = true;
        bullets[i].moveDir = facing;
        bullets[i].alive = true;
        bullets[i].cooldown = (byte) 0;
        bullets[i].x = startX;
        // homeX and homeY keep the launch point, next to range, which is how far the bullet may
        // travel from it.
        bullets[i].homeX = startX;
        bullets[i].y = startY;
        bullets[i].homeY = startY;
        // Half plus a quarter of the width. For a 240 px screen that is 120 + 60 = 180 px.
        bullets[i].range = (short) ((GameCanvas.screenWidth >> 1) + (GameCanvas.screenWidth >> 2));
        bullets[i].visible = true;
        // level only reaches 0 to 2 through powerUp and reset, so one of these three branches
        // always sets the pose.
        if (level == (byte) 0) {
          if (direction == 1) Actor.setAnimation(bullets[i], (byte) 0, true, (byte) -1);
          else                Actor.setAnimation(bullets[i], (byte) 3, true, (byte) -1);
        }
        else if (level == (byte) 1) {
          if (direction == 1) Actor.setAnimation(bullets[i], (byte) 1, true, (byte) -1);
          else                Actor.setAnimation(bullets[i], (byte) 4, true, (byte) -1);
        }
        else if (level == (byte) 2) {
          if (direction == 1) Actor.setAnimation(bullets[i], (byte) 2, true, (byte) -1);
          else                Actor.setAnimation(bullets[i], (byte) 5, true, (byte) -1);
        }
        break;
      }
    }
    return bulletFound;
  }
  
  /**
   * The camera is set from the old spawn point before homeX and homeY are overwritten, so it
   * starts where the previous spawn was. Passing b as true also clears the bonus and extra
   * counters.
   */
  public final void spawn(int startX, int startY, boolean b) {
    
    //  Place the player at the spawn point.
    GameCanvas.cameraX = this.homeX;
    // The camera takes the old homeX and homeY, before they are overwritten two lines below.
    GameCanvas.cameraY = this.homeY;
    // setPosition is called before homeX and homeY are stored, so the body is at the new point
    // when the home fields change.
    setPosition(startX, startY);
    this.homeX = startX;
    this.homeY = startY;
    visible = true;
    // A spawn always starts outside any jump or fall sequence.
    stepCount = (byte) 0;
    firing = false;
    Actor.setAnimation(this, (byte) 4, true, (byte) -1);
    this.moveDir = (byte) 1;
    this.facing = (byte) 1;
    // setState(0) sets moveDir to facing, sets mode to 0 and chooses the standing pose from
    // facing, which is 1 here. That makes the pose set a few lines above redundant but consistent.
    this.setState((byte) 0);
    // Only bulletDamage goes back to 1. level and power keep the values powerUp gave them.
    this.bulletDamage = (short) 1;
    // Computed here as well as in update, so the draw anchor is right before the first update
    // after a spawn.
    this.drawX = this.facing == -1 ? this.x + this.width : this.x;
    this.drawY = this.y - this.height;
    // Clears any flash count that startFlashing set.
    this.flashTicks = -1;
    if (b) {
      bonusCount = (byte) 0;
      extraCount = (byte) 0;
    }
  }

  /**
   * Restores the start-of-game lives, health, score counters, level and coolTime, but does not
   * move the player. A coolTime of 10 gives setFire a gap of more than 300 ms between shots.
   */
  public final void reset() {
    lives = (byte) 3;
    health = (short) (Player2.maxEnergy);
    progress = (short) 0;
    extraCount = (byte) 0;
    bonusCount = (byte) 0;
    level = (byte) 0;
    // coolTime feeds the delay in setFire: coolTime * 10 + 200 ms.
    coolTime = (byte) 10;
    flashTicks = (short) -1;
    firing = false;
  }

  /**
   * Capped at level 2, so it raises level, bulletDamage and power at most twice from a reset. Each
   * step cuts coolTime by 3, so from reset's 10 it goes 7, then 4.
   */
  public final void powerUp() {

    //  Increment the player's power level.
    if (level < (byte) 2) {
      level++;
      bulletDamage++;
      power++;
      // With the delay formula in setFire, 7 needs over 270 ms and 4 needs over 240 ms.
      coolTime -= 3;
    }
  }

  /**
   * Tests whether the next step in moveDir is free. Two sample points are chosen ahead of, or
   * above, the body according to state; a cell of frame type 0 or 2 at either point blocks. The
   * body is then narrowed to a 1 px wide box at nextX, raised 8 px, and tested against live
   * type-two objects. Types 15 to 19 block unless mode is 3. A type 15 object met in state 0, 1 or
   * 2 also records targetFound, targetDir and targetSlot. x, y, width and height are restored
   * before returning.
   */
  public final boolean checkMove() {
    
    //  Check whether the player can move in the current direction.
    int originalX = this.x;
    // The probe below changes x, y, width and height on this actor itself. These copies allow them
    // to be restored at the end.
    int originalY = this.y;
    short originalWidth = this.width;
    short originalHeight = this.height;
    this.nextX = this.x;
    this.nextY = this.y;
    this.nextWidth = this.width;
    this.nextHeight = this.height;
    int cellIndexA = 0;
    int cellIndexB = 0;
    int cellIndexC = 0;
    int cellIndexD = 0;
    
    // moveDir -1 probes to the left, 1 to the right, and 0 probes above the head. Each case picks
    // the point pairs (A, B) and (C, D) and the probe box's nextX and nextWidth.
    switch (this.moveDir) {
      case -1:
        // Jumping: the left edge is sampled from 4 px above the head down to mid-height, so the
        // rising body meets walls above it.
        if (this.state == 3) {
          cellIndexA = this.x;
          cellIndexB = this.y - this.height - 4;
          cellIndexC = cellIndexA;
          cellIndexD = this.y - (this.height >> 1);
        }
        else if (this.state == 18 || this.state == 19) {
          // Floating (18, 19) and edge fall (7) sample 4 px inside the left edge, from a quarter
          // of the height below the top down to 2 px above the feet.
          cellIndexA = (int) (this.x + 4);
          cellIndexB = this.y - (this.height >> 1) - (this.height >> 2);
          cellIndexC = cellIndexA;
          cellIndexD = this.y - 2;
        }
        else if (this.state == 7) {
          cellIndexA = (int) (this.x + 4);
          cellIndexB = this.y - (this.height >> 1) - (this.height >> 2);
          cellIndexC = cellIndexA;
          cellIndexD = this.y - 2;
        }
        else if (this.state == 5) {
          // Falling (5): the left edge is sampled from the feet up to mid-height.
          cellIndexA = this.x;
          cellIndexB = this.y;
          cellIndexC = cellIndexA;
          cellIndexD = this.y - (this.height >> 1);
        }
        else if (this.state == 13) {
          // While pushing left (13) the probe is placed at the pushed object, so the cells checked
          // are those just left of the object and not of the player. The x assigned here is
          // restored at the end.
          this.x = LevelMap.typeTwoObjects[targetSlot].x;
          cellIndexA = this.x - 2;
          cellIndexB = this.y - this.height;
          cellIndexC = cellIndexA;
          cellIndexD = this.y - 4;
        }
        else if (this.state == 15) {
          cellIndexA = this.x - 2;
          cellIndexB = this.y - this.height;
          cellIndexC = cellIndexA;
          cellIndexD = this.y - 4;
        }
        else {
          // Default for walking and standing: 4 px left of x, from the top of the body down to 4
          // px above the feet.
          cellIndexA = this.x - 4;
          cellIndexB = this.y - this.height;
          cellIndexC = this.x - 4;
          cellIndexD = this.y - 4;
        }
        // Probe box: 1 px wide, 4 px left of the body.
        this.nextX = (int) (this.x - 4);
        this.nextWidth = 1;
        break;
      case 0:
        // Moving up in a jump or float state samples 2 px below the top of the body, between x + 4
        // and x plus three quarters of the width.
        if (this.state == 3 || this.state == 18) {
          cellIndexA = this.x + 4;
          cellIndexB = this.y - this.height + 2;
          cellIndexC = this.x + (this.width >> 1) + (this.width >> 2);
          cellIndexD = cellIndexB;
        }
        else if (this.state == 5) {
          // In the fall state an upward probe leaves the switch here, so nextX and nextWidth keep
          // the full body while both sample points stay at 0, 0.
          break;
        }
        else if (this.state == 10 || this.state == 12 || this.state == 11) {
          // The flight states sample 4 px above the head, so standing up from flight (update input
          // 2) needs free space there.
          cellIndexA = this.x + 4;
          cellIndexB = this.y - this.height - 4;
          cellIndexC = this.x + (this.width >> 1) + (this.width >> 2);
          cellIndexD = cellIndexB;
        }
        this.nextX = this.x;
        this.nextWidth = 1;
        break;
      case 1:
        if (this.state == 3) {
          cellIndexA = this.x + this.width;
          cellIndexB = this.y - this.height - 4;
          cellIndexC = cellIndexA;
          cellIndexD = this.y - (this.height >> 1);
        }
        else if (this.state == 18 || this.state == 19) {
          // Float and edge-fall states sample at three quarters of the width instead of beyond the
          // right edge.
          cellIndexA = this.x + (this.width >> 1) + (this.width >> 2);
          cellIndexB = this.y - (this.height >> 1) - (this.height >> 2);
          cellIndexC = cellIndexA;
          cellIndexD = this.y - 2;
        }
        else if (this.state == 7) {
          cellIndexA = this.x + (this.width >> 1) + (this.width >> 2);
          cellIndexB = this.y - (this.height >> 1) - (this.height >> 2);
          cellIndexC = cellIndexA;
          cellIndexD = this.y - 2;
        }
        else if (this.state == 5) {
          cellIndexA = this.x + this.width;
          cellIndexB = this.y;
          cellIndexC = cellIndexA;
          cellIndexD = this.y - (this.height >> 1);
        }
        else if (this.state == 14) {
          // Pushing right (14): width is briefly set to 24 so the sample lands 24 px right of the
          // pushed object's x. Width is restored at the end.
          this.width = 24;
          cellIndexA = LevelMap.typeTwoObjects[targetSlot].x + this.width;
          cellIndexB = this.y - this.height;
          cellIndexC = cellIndexA;
          cellIndexD = this.y - 4;
        }
        else if (this.state == 16) {
          cellIndexA = this.x + this.width;
          cellIndexB = this.y - this.height;
          cellIndexC = cellIndexA;
          cellIndexD = this.y - 4;
        }
        else {
          // Default: 4 px beyond the right edge, from the top down to 4 px above the feet.
          cellIndexA = this.x + this.width + 4;
          cellIndexB = this.y - this.height;
          cellIndexC = cellIndexA;
          cellIndexD = this.y - 4;
        }
        // Probe box: 1 px wide, starting 2 px beyond the right edge.
        this.nextX = (int) (this.x + this.width + 2);
        this.nextWidth = 1;
        break;
    }

    //  Simulate a step at the direction moved and check against the collision map.
    boolean canMove = true;
    // Frame types 0 and 2 block movement. Type 2 is also the type that onHazard treats as deadly.
    byte cellValueA = LevelMap.tileMap[LevelMap.cellIndex(cellIndexA, cellIndexB)];
    byte cellValueB = LevelMap.tileMap[LevelMap.cellIndex(cellIndexC, cellIndexD)];
    if (LevelMap.frameType((int) cellValueA) == 0 || LevelMap.frameType((int) cellValueA) == 2)
      canMove = false;
    else if (LevelMap.frameType((int) cellValueB) == 0 || LevelMap.frameType((int) cellValueB) == 2)
      canMove = false;
    // The probe box is raised 8 px, so objects lying just under the feet are not counted as
    // obstacles.
    nextY = this.y - 8;
    this.x = (int) nextX;
    this.y = nextY;
    this.width = (short) nextWidth;
    this.height = (short) nextHeight;

    //  Collision map check has been performed.  Now check collision with objects in the game world.
    Actor foeObject;
    // Cleared before the scan, so a stale push target from an earlier call does not survive a
    // probe that finds none.
    targetFound = false;
    for (int i = 0; i < LevelMap.typeTwoCount; i++) {
      foeObject = LevelMap.typeTwoObjects[i];
      if (foeObject.alive) {
        if (GameCanvas.collidesWith(this, foeObject)) {
          // Only object types 15 to 19 take part here. checkDirection also counts 12 to 14.
          if (foeObject.type == 19 || foeObject.type == 15 || (foeObject.type >= 16 && foeObject.type <= 18)) {
            if (foeObject.type == 15 && (this.state == 1 || this.state == 2 || this.state == 0)) {
              // A type 15 object counts as a push target only if its y equals the player's y at
              // call time, that is, when both stand on the same floor. Otherwise it just blocks.
              if (originalY == foeObject.y) {
                targetFound = true;
                targetDir = (byte) this.moveDir;
                targetSlot = (int) i;
                canMove = false;
              }
              else {
                canMove = false;
              }
            }
            else if (this.mode != 3) {
              canMove = false;
            }
          }
        }
      }
    }
    // Restoring the fields undoes every probe change, including the state 13 and state 14
    // adjustments above.
    this.x = (int) originalX;
    this.y = originalY;
    this.width = (short) originalWidth;
    this.height = (short) originalHeight;
    return canMove;
  }

  /**
   * Like checkMove, but the direction is passed in and the result starts as false: it is true only
   * if both sample cells have frame types other than 0 and 2. The side probes do not depend on
   * state. The up probe (0) is set only for state 3; other states leave the sample points at 0, 0.
   * Colliding objects of type 12 to 19 then override the tile result: a type 15 object in state 0,
   * 1 or 2 records a push target and blocks, mode 3 forces true, and anything else forces false.
   */
  public final boolean checkDirection(byte direction) {
    
    //  Check whether the player can move in the given direction.
    int originalX = this.x;
    int originalY = this.y;
    short originalWidth = this.width;
    short originalHeight = this.height;
    this.nextX = this.x;
    this.nextY = this.y;
    this.nextWidth = this.width;
    this.nextHeight = this.height;
    int cellIndexA = 0;
    int cellIndexB = 0;
    int cellIndexC = 0;
    int cellIndexD = 0;

    switch (direction) {
      case -1:
        // Left side: the sample points are at x, from 4 px below the top down to mid-height.
        cellIndexA = this.x;
        cellIndexB = this.y - this.height + 4;
        cellIndexC = cellIndexA;
        cellIndexD = this.y - (this.height >> 1);
        this.nextX = (int) (this.x - 4);
        this.nextWidth = 1;
        break;
      case 0:
        if (this.state == 3) {
          // Jump probe upward: samples 2 px below the top at x + 8 and at mid-width. The probe box
          // is 1 px wide at mid-width.
          cellIndexA = this.x + 8;
          cellIndexB = this.y - this.height + 2;
          cellIndexC = this.x + (this.width >> 1);
          cellIndexD = cellIndexB;
          this.nextX = (int) (this.x + (this.width >> 1));
          this.nextWidth = 1;
        }
        break;
      case 1:
        // Right side: the same vertical band as the left case, sampled at the right edge.
        cellIndexA = this.x + this.width;
        cellIndexB = this.y - this.height + 4;
        cellIndexC = cellIndexA;
        cellIndexD = this.y - (this.height >> 1);
        this.nextX = (int) (this.x + this.width + 2);
        this.nextWidth = 1;
        break;
    }

    //  Simulate a step at the direction moved and check against the collision map.
    boolean canMove = false;
    byte cellValueA = LevelMap.tileMap[LevelMap.cellIndex(cellIndexA, cellIndexB)];
    byte cellValueB = LevelMap.tileMap[LevelMap.cellIndex(cellIndexC, cellIndexD)];
    if (LevelMap.frameType((int) cellValueA) != 0 && LevelMap.frameType((int) cellValueA) != 2) {
      if (LevelMap.frameType((int) cellValueB) != 0 && LevelMap.frameType((int) cellValueB) != 2) {
        canMove = true;
      }
    }
    // The body is raised 8 px, as in checkMove, before the object scan.
    nextY = this.y - 8;
    this.x = (int) nextX;
    this.y = nextY;
    this.width = (short) nextWidth;
    this.height = (short) nextHeight;

    //  Collision map check has been performed.  Now check collision with objects in the game world.
    Actor foeObject;
    targetFound = false;
    for (int i = 0; i < LevelMap.typeTwoCount; i++) {
      foeObject = LevelMap.typeTwoObjects[i];
      if (foeObject.alive) {
        if (GameCanvas.collidesWith(this, foeObject)) {
          // The accepted range covers types 12 to 19, so ladder objects (12 to 14) also take part
          // here.
          if (foeObject.type == 19 || (foeObject.type >= 12 && foeObject.type <= 14) || (foeObject.type >= 15 && foeObject.type <= 18)) {
            if (foeObject.type == 15 && (this.state == 1 || this.state == 2 || this.state == 0)) {
              targetFound = true;
              targetDir = (byte) this.moveDir;
              targetSlot = (int) i;
              canMove = false;
            }
            else if (this.mode == 3) {
              canMove = true;
            }
            else {
              canMove = false;
            }
          }
        }
      }
    }
    // All four fields are restored, so the probe leaves no trace except targetFound, targetDir and
    // targetSlot.
    this.x = (int) originalX;
    this.y = originalY;
    this.width = (short) originalWidth;
    this.height = (short) originalHeight;
    return canMove;
  }

  /**
   * Runs hasSupport first, so that call's ladder handling and y snapping happen even when the
   * player stays on the ground. With no support it enters the edge-fall state, nudges 2 px toward
   * moveDir, and zeroes moveDir. setState(7) sets stepCount to 1, which overrides the 0 written
   * just before, so the first fall step uses stepPattern[1], which is 1, meaning 4 px.
   */
  public final void checkFall() {
    
    //  Start falling off the edge when nothing supports the player.
    if (!hasSupport()) {
      // facing takes moveDir before setState(7) reads facing to choose the fall pose.
      facing = moveDir;
      stepCount = 0;
      setState((byte) 7);
      if (moveDir == 1) {
        Actor.setAnimation(this, (byte) 2, false, (byte) -1);
        this.setPosition(this.x + 2, this.y);
      }
      else if (moveDir == -1) {
        Actor.setAnimation(this, (byte) 3, false, (byte) -1);
        this.setPosition(this.x - 2, this.y);
      }
      // Zeroed after the nudge, so the fall itself drops straight down unless later input steers
      // it.
      moveDir = 0;
    }
  }

  /**
   * Returns true when the player stands on a floor tile (frame type other than 3 under any of three
   * sample points) or on an active object of type 12..15 whose frame is 0. It also sets onLadder
   * and ladderSlot and may snap y onto a ladder. x, width and
   * height are restored at the end but y is not, so those snaps persist.
   */
  public final boolean hasSupport() {
    
    //  Check whether the player stands on a floor tile or on a ladder object.
    int originalX = this.x;
    int originalY = this.y;
    short originalWidth = this.width;
    short originalHeight = this.height;
    boolean supported = false;
    // In states other than pushing and pulling (13 to 16), x is shifted by the per-frame offset
    // from Actor.frameValue with field 4, so the sample points follow the current frame.
    if (this.state != 14 && this.state != 13 && this.state != 16 && this.state != 15) {
      this.x += Actor.frameValue(this.type, this.frame, 4);
    }
    // Three samples at the feet (y): 5 px inside the right edge, 5 px inside the left edge, and
    // the centre. With x = 100 and width 16 they fall at x = 111, 105 and 108. Any sample whose
    // frame type is not 3 counts as floor.
    byte cellValue = LevelMap.tileMap[LevelMap.cellIndex(this.x + this.width - 4 - 1, this.y)];
    byte cellValue2 = LevelMap.tileMap[LevelMap.cellIndex(this.x + 4 + 1, this.y)];
    byte cellValue3 = LevelMap.tileMap[LevelMap.cellIndex(this.x + (this.width >> 1), this.y)];
    if (LevelMap.frameType((int) cellValue) != 3) supported = true;
    else if (LevelMap.frameType((int) cellValue2) != 3) supported = true;
    else if (LevelMap.frameType((int) cellValue3) != 3) supported = true;

    //  Off a ladder a floor tile is enough; otherwise the objects are checked as well.
    if (onLadder || !supported) {
      // Height 5 limits the object test to a thin strip at the feet.
      this.height = (short) 5;
      boolean wasOnLadder = onLadder;
      // onLadder is rebuilt from scratch on every scan. When several ladders overlap, the last one
      // in the array sets ladderSlot and y.
      onLadder = false;
      Actor foeObject;
      for (int i = 0; i < LevelMap.typeTwoCount; i++) {
        foeObject = LevelMap.typeTwoObjects[i];
        if (foeObject.alive && GameCanvas.collidesWith(this, foeObject)) {
          if (this.mode != 3) {
            // Objects of type 12 to 15 give support only while their frame is 0.
            if (foeObject.type >= 12 && foeObject.type <= 15) {
              if (foeObject.frame == 0) {
                supported = true;
              }
              // Types 12 to 14 also act as ladders, but not in the crash state (8). setState(8)
              // clears onLadder too.
              if (foeObject.type >= 12 && foeObject.type <= 14 && this.state != 8) {
                if (foeObject.frame == 0) {
                  onLadder = true;
                  ladderSlot = (int) (i);
                  // Touching a ladder from a jump, fall or float state ends that sequence and
                  // makes the player stand.
                  if (this.state == 3 || this.state == 5 || this.state == 7 || this.state == 18 || this.state == 19) {
                    stepCount = 0;
                    setState((byte) 0);
                  }
                  // The feet snap to the ladder object's y. This y change is not undone at the
                  // end.
                  this.setPosition(this.x, foeObject.y);
                }
              }
            }
          }
        }
      }

      //  Snap to the floor after leaving a ladder.
      if (wasOnLadder && !onLadder)
        if (y != LevelMap.cellToPixelY(LevelMap.cellIndex(x, y)))
          y = LevelMap.cellToPixelY(LevelMap.cellIndex(x, y + 20));
    }
    
    // y is left out of the restore on purpose, so the ladder and floor snaps above remain in
    // effect.
    x = originalX;
    width = originalWidth;
    height = originalHeight;
    return supported;
  }

  /**
   * True when the cell under the centre of the feet has frame type 2. update then switches to the
   * crash state (8).
   */
  public final boolean onHazard() {
    
    //  Check whether the cell under the player's centre is of frame type 2.
    byte cellValue = LevelMap.tileMap[LevelMap.cellIndex(this.x + (this.width >> 1), this.y)];
    if (LevelMap.frameType((int) cellValue) == 2) {
      return true;
    }
    else {
      return false;
    }
  }
    
  /**
   * Enters a state and sets the matching animation, counters and mode. onGround is cleared on
   * every call, including requests that no case handles; those leave everything else unchanged.
   * Some cases (4, 8, 18, 19) set state without touching mode, which is why the grab code sets
   * mode 3 before calling setState(4).
   */
  public final void setState (byte request) {
    
    // Handle state changes that are not informed by collision detection.
    onGround = false;
    switch (request) {
      case 0:
        //  Standing still.
        this.state = 0;
        // Standing turns moveDir to facing, so a later walk step continues the way the sprite
        // faces.
        moveDir = facing;
        stepCount = (byte) 0;
        this.holdTimer = (byte) 0;
        if (this.facing == 1) Actor.setAnimation(this, (byte) 4, true, (byte) -1);
        else                  Actor.setAnimation(this, (byte) 5, true, (byte) -1);
        this.mode = 0;
        break;
      case 3:
        //  Jump.
        stepCount = (byte) (Player2.stepPattern.length + 1);
        // Together with the air-steering test in update (holdTimer == holdTime), this allows
        // horizontal steering until landing begins.
        this.holdTimer = this.holdTime;
        this.state = 3;
        this.mode = 0;
        break;
      case 4:
        // State 4 is used as the pose for holding a grabbed object; mode is left as it is.
        if (this.facing == 1) Actor.setAnimation(this, (byte) 21, true, (byte) -1);
        else                  Actor.setAnimation(this, (byte) 22, true, (byte) -1);
        this.state = 4;
        break;
      case 5:
        //  Start falling.
        if (this.onLadder) {
          // Leaving a ladder snaps y to the top pixel of the current cell, so the fall starts on
          // the tile grid.
          this.y = LevelMap.cellToPixelY(LevelMap.cellIndex(x, y));
          this.onLadder = false;
        }
        this.state = 5;
        if (this.facing == 1) Actor.setAnimation(this, (byte) 2, true, (byte) -1);
        else                  Actor.setAnimation(this, (byte) 3, true, (byte) -1);
        this.holdTimer = this.holdTime;
        this.mode = 0;
        break;
      case 7:
        //  Fall off an edge.
        if (this.onLadder) {
          this.y = LevelMap.cellToPixelY(LevelMap.cellIndex(x, y));
          this.onLadder = false;
        }
        this.state = 7;
        this.holdTimer = this.holdTime;
        this.mode = 0;
        if (this.facing == 1) Actor.setAnimation(this, (byte) 2, true, (byte) -1);
        else                  Actor.setAnimation(this, (byte) 3, true, (byte) -1);
        // The edge fall starts at stepCount 1, the second entry of stepPattern.
        this.stepCount  = (byte) 1;
        break;
      case 8:
        this.flashTicks = -1;
        this.onLadder = false;
        // The crash pose is the only one started here with a last argument of 1 instead of -1.
        Actor.setAnimation(this, (byte) 16, true, (byte) 1);
        // Crashing out of a flight state jumps straight to frame index 4 of the crash pose. frame
        // is read from blockData so it matches that index.
        if (this.state == 10 || this.state == 11 || this.state == 12) {
          this.frameIndex = (byte) 4;
          this.frame = Actor.blockData[this.type][this.pose][this.frameIndex];
        }
        this.mode = 0;
        this.state = 8;
        break;
      case 10:
        //  Fly.
        if (this.facing == 1) Actor.setAnimation(this, (byte) 10, true, (byte) -1);
        else                  Actor.setAnimation(this, (byte) 11, true, (byte) -1);
        this.state = 10;
        this.mode = 0;
        break;
      case 17:
        //  Rest while hovering.
        if (this.state == 11 || this.state == 12 || (this.state == 10)) {
          if (this.facing == 1) Actor.setAnimation(this, (byte) 10, true, (byte) -1);
          else                  Actor.setAnimation(this, (byte) 11, true, (byte) -1);
        }
        else {
          if (this.facing == 1) Actor.setAnimation(this, (byte) 4, true, (byte) -1);
          else                  Actor.setAnimation(this, (byte) 5, true, (byte) -1);
        }
        this.state = 17;
        this.mode = 0;
        break;
      case 18:
        //  Float for a limited time.
        GameCanvas.blinkToggle = true;
        // chargeLeft goes from 100 down to 0, one per update, before setState(19) ends the float.
        chargeLeft = chargeMax;
        this.state = 18;
        this.holdTimer = this.holdTime;
        if (this.facing == 1) Actor.setAnimation(this, (byte) 2, true, (byte) -1);
        else                  Actor.setAnimation(this, (byte) 3, true, (byte) -1);
        break;
      case 19:
        // blinkToggle is true only while floating in state 18.
        GameCanvas.blinkToggle = false;
        chargeLeft = (short) 0;
        this.state = 19;
        this.holdTimer = this.holdTime;
        if (this.facing == 1) Actor.setAnimation(this, (byte) 2, true, (byte) -1);
        else                  Actor.setAnimation(this, (byte) 3, true, (byte) -1);
        break;
    }
  }

  /**
   * Applies the item at pickupSlot, then removes it. Items with a timer play out a hidden dormant
   * phase; others are deactivated at once. An inactive or already dying item does nothing, so an
   * item cannot be collected twice.
   */
  public final void collectItem() {

    //  Give effect of item collected to the player.
    Actor treasure = LevelMap.typeThreeObjects[pickupSlot];
    // The item at pickupSlot is read from LevelMap.typeThreeObjects without checking the index.
    if (treasure.alive && !treasure.dormant) {
      switch (treasure.type) {
        case 20:
          // Health
          health += (short) 5;
          if (health > this.maxEnergy) {
            health = (short) this.maxEnergy;
          }
          GameAssets.playSound(1);
          break;
        case 21:
          //  Power
          powerUp();
          GameAssets.playSound(2);
          break;
        case 22:
          // Barrier
          this.setState((byte) 18);
          GameAssets.playSound(3);
          break;
        case 23:
          // Star
          progress += (short) 8;
          bonusCount++;
          // The third star in a row shows message string 26 for 24 ticks and grants one life.
          if (bonusCount == bonusThreshold) {
            GameCanvas.messageTicks = 24;
            GameCanvas.messageText = GameAssets.getString((short) 26);
            this.lives++;
            bonusCount = 0;
          }
          GameAssets.playSound(0);
          break;
        case 24:
          // Extra
          extraCount++;
          GameAssets.playSound(4);
          break;
        default:
          break;
      }
      // An item with a timer stays alive but hidden and dormant, and its cooldown is loaded from
      // the timer. The dormant test at the top stops it from being collected again during that
      // time.
      if (treasure.timer > 0) {
        treasure.cooldown = treasure.timer;
        treasure.visible = false;
        treasure.dormant = true;
      }
      else {
        treasure.alive = false;
      }
      //  Add new transient object to indicate collection of item.
      int newIndex = LevelMap.addObject((byte) 5, (byte) 31, (byte) 6, treasure.x, treasure.y, (byte) 100,
                                 (short) 0, (byte) 0, (short) 0,
                                 (short) 0, (short) 0, (byte) 0);
      if (newIndex != -1) {
        setAnimation(LevelMap.typeFiveObjects[newIndex], (byte) 0, true, (byte) -1);
        LevelMap.typeFiveObjects[newIndex].visible = true;
      }
    }
  }

  /**
   * Sets the flash counter to 20. spawn, reset, respawn and setState(8) set it to -1 instead.
   */
  public final void startFlashing() {
    flashTicks = 20;
  }
  
  /**
   * One game tick for the player. Phase one turns pendingAction into state changes. It is skipped
   * in states 8, 6 and 17 and when pendingAction is 10. Phase two moves the body according to
   * state, using checkMove, checkDirection and hasSupport. Afterwards the firing flag, hazards,
   * the bottom of the map, the hurt flag and ladder pinning are handled, and drawX and drawY are
   * refreshed. The whole body runs inside a try block whose catch is empty, so an exception ends
   * the tick at that point.
   */
  public final void update() {
    
    //  Apply the pending input, then move the player in their current state.
    short cell = (short) 0;
    try {
      if (pendingAction != 10 && state != 8 && state != 6 && state != 17) {  //  Stunned or in death state.
        switch (pendingAction) {
          case 0:  //  Right.
            // While floating, input moves the body 4 px directly, with no checkMove test.
            if (state == 18 || state == 19) {
              this.setPosition(this.x + 4, y);
              Actor.setAnimation(this, (byte) 2, false, (byte) -1);
              moveDir = 1;
              facing  = 1;
            }
            else {
              // Read as state 1 || (state 0 && facing -1). The first right press from a left walk
              // or left-facing stand only turns the player and stops.
              if (state == 1 || state == 0 && facing == -1) {
                moveDir = 1;
                facing  = 1;
                setState((byte) 0);
              }
              else if (state == 0 || state == 2) {
                if (state == 0) Actor.setAnimation(this, (byte) 0, true, (byte) -1);
                moveDir = 1;
                facing  = 1;
                state   = 2;
              }
              else if (state == 11 || (state == 10) && facing == -1) {
                moveDir = 1;
                facing  = 1;
                setState((byte) 10);
              }
              else if (state == 10 || state == 12) {
                if (state == 10)  Actor.setAnimation(this, (byte) 17, true, (byte) -1);
                moveDir = 1;
                facing  = 1;
                state   = 12;
              }
              else if (this.mode == 3) {
                if (this.targetDir == 1) {
                  if (this.state != 14) {
                    Actor.setAnimation(this, (byte) 19, true, (byte) -1);
                  }
                  this.facing   = 1;
                  this.moveDir  = 1;
                  this.state    = 14;
                  int oldX      = x;
                  short oldWidth = this.width;
                  // Support is checked under the spot 24 px right of the object's x with a 1 px
                  // wide body, so the object is not pushed over a gap.
                  this.width    = (short) 1;
                  this.x        = LevelMap.typeTwoObjects[targetSlot].x + 24;
                  if (hasSupport()) {
                    this.width  = (short) oldWidth;
                    this.x      = (int) oldX;
                    if (checkMove()) {
                      // The object and the player each move 2 px, keeping their spacing. checkFall
                      // then catches a player left without ground.
                      LevelMap.typeTwoObjects[targetSlot].x = (int) (LevelMap.typeTwoObjects[targetSlot].x + 2);
                      this.setPosition(this.x + 2, y);
                      checkFall();
                      GameAssets.playSound(12);
                    }
                    else {
                      // A blocked or unsupported push falls back to the holding pose (state 4) and
                      // leaves mode at 3.
                      setState((byte) 4);
                    }
                  }
                  else {
                    this.width  = (short) oldWidth;
                    this.x      = (int) oldX;
                    setState((byte) 4);
                  }
                }
                else {
                  if (this.state != 16) {
                    Actor.setAnimation(this, (byte) 24, true, (byte) -1);
                  }
                  this.facing   = (byte) - 1;
                  this.moveDir  = 1;
                  this.state    = 16;
                  int oldX      = x;
                  // Pulling right: support is tested under the player's right edge, where the body
                  // is about to go.
                  this.x        = this.x + this.width;
                  if (hasSupport()) {
                    this.x = (int) oldX;
                    if (checkMove()) {
                      LevelMap.typeTwoObjects[targetSlot].x = (int) (LevelMap.typeTwoObjects[targetSlot].x + 2);
                      this.setPosition(this.x + 2, y);
                      checkFall();
                      GameAssets.playSound(12);
                    }
                    else {
                      setState((byte) 4);
                    }
                 }
                  else {
                    this.x = (int) oldX;
                    setState((byte) 4);
                  }
                }
              }
              else if (this.holdTimer == this.holdTime && this.state != 7 && (stepCount < stepPattern.length - 1 || ((this.state == 5 || this.state != 7) && stepCount >= stepPattern.length))) {
                this.setPosition(this.x + 4, y);
                moveDir = 1;
                facing  = moveDir;
                if (!checkMove()) {
                  this.setPosition(prevX, y);
                }
                Actor.setAnimation(this, (byte) 2, false, (byte) -1);
              }
              else if (this.state == 7 && !hasSupport()) {
                this.setPosition(this.x + 4, y);
                moveDir = 1;
                facing = moveDir;
                if (!checkMove()) {
                  this.setPosition(prevX, y);
                }
                Actor.setAnimation(this, (byte) 2, false, (byte) -1);
              }
            }
            break;
          case 1:  //  Left.
            if (state == 18 || state == 19) {
              this.setPosition(this.x - 4, y);
              moveDir = -1;
              facing  = -1;
              Actor.setAnimation(this, (byte) 3, false, (byte) -1);
            }
            else {
              // Mirror of the right case: state 2, or standing while facing right, only turns
              // left.
              if (state == 2 || state == 0 && facing == 1) {
                moveDir = -1;
                facing  = -1;
                setState((byte) 0);
              }
              else if (state == 0 || state == 1) {
                if (state == 0) Actor.setAnimation(this, (byte) 1, true, (byte) -1);
                moveDir = -1;
                facing  = -1;
                state   = 1;
              }
              else if (state == 12 || (state == 10) && facing == 1) {
                moveDir = -1;
                facing  = -1;
                setState((byte) 10);
              }
              else if (state == 10 || state == 11) {
                if (state == 10 )  Actor.setAnimation(this, (byte) 18, true, (byte) -1);
                moveDir = -1;
                facing  = -1;
                state   = 11;
              }
              else if (this.mode == 3) {
                // targetDir -1 means the object is to the left, so this is a push left (state 13).
                // Otherwise the player pulls it left (state 15).
                if (this.targetDir == (byte) - 1) {
                  if (this.state != 13) {
                    Actor.setAnimation(this, (byte) 20, true, (byte) -1);
                  }
                  else {
                    this.facing = (byte) - 1;
                  }
                  this.moveDir = (byte) - 1;
                  this.state = 13;
                  int oldX     = x;
                  short oldWidth = this.width;
                  // Support is probed 5 px left of the object's x with a 1 px wide body.
                  this.x       = LevelMap.typeTwoObjects[targetSlot].x - 5;
                  this.width   = (short) 1;
                  if (hasSupport()) {
                    this.x = (int) oldX;
                    this.width = (short) oldWidth;
                    if (checkMove()) {
                      LevelMap.typeTwoObjects[targetSlot].x -= 2;
                      this.setPosition(this.x - 2, y);
                      checkFall();
                      GameAssets.playSound(12);
                    }
                    else {
                      setState((byte) 4);
                    }
                  }
                  else {
                    this.x = (int) oldX;
                    this.width = (short) oldWidth;
                    setState((byte) 4);
                  }
                }
                else {
                  if (this.state != 15) {
                    Actor.setAnimation(this, (byte) 23, true, (byte) -1);
                  }
                  else {
                    this.facing = 1;
                  }
                  this.moveDir    = (byte) - 1;
                  this.state      = 15;
                  int oldX        = x;
                  short oldWidth  = this.width;
                  // When pulling left, support is probed 12 px left of the player.
                  this.x          = this.x - 12;
                  this.width      = (short) 1;
                  if (hasSupport()) {
                    this.width    = (short) oldWidth;
                    this.x        = (int) oldX;
                    if (checkMove()) {
                      LevelMap.typeTwoObjects[targetSlot].x -= 2;
                      this.setPosition(this.x - 2, y);
                      checkFall();
                      GameAssets.playSound(12);
                    }
                    else {
                      setState((byte) 4);
                    }
                  }
                  else {
                    this.width  = (short) oldWidth;
                    this.x      = (int) oldX;
                    setState((byte) 4);
                  }
                }
              }
              else if (this.holdTimer == this.holdTime && this.state != 7 && (stepCount < stepPattern.length - 1 || ((this.state == 5 || this.state != 7) && stepCount >= stepPattern.length))) {
                this.setPosition(this.x - 4, y);
                moveDir = -1;
                facing  = moveDir;
                if (!checkMove()) {
                  this.setPosition(prevX, y);
                }
                Actor.setAnimation(this, (byte) 3, false, (byte) -1);
              }
              else if (this.state == 7 && !hasSupport()) {
                this.setPosition(this.x - 4, y);
                moveDir = -1;
                facing  = moveDir;
                if (!checkMove()) {
                  this.setPosition(prevX, y);
                }
                Actor.setAnimation(this, (byte) 3, false, (byte) -1);
              }
            }
            break;
          case 2:  //  Up or jump.
            // Floating rises 8 px per tick and is clamped so y never goes below 20.
            if (state == 18) {
              this.setPosition(this.x, y - 8);
              if (y < 20) {
                this.setPosition(this.x, 20);
              }
              moveDir = 0;
            }
            else if (state == 10 || state == 11 || state == 12) {
              facing = moveDir;
              moveDir = 0;
              if (checkMove()) {
                this.setState((byte) 0);
                moveDir = facing;
                mode = 0;
              }
              else {
                moveDir = facing;
              }
              pendingAction = 10;
            }
            else if (mode == 3) {
              targetFound = false;
              this.setState((byte) 0);
            }
            else if (state == 1) {
              facing = (byte) moveDir;
              Actor.setAnimation(this, (byte) 3, false, (byte) -1);
              this.setState((byte) 3);
            }
            else if (state == 2) {
              facing = (byte) moveDir;
              Actor.setAnimation(this, (byte) 2, false, (byte) -1);
              this.setState((byte) 3);
            }
            else if (state == 3 || state == 5 || state == 7 || mode == 1 || state == 19) {
            }
            else {
              // A jump from standing goes straight up: moveDir is zeroed after facing and the pose
              // are taken from it.
              facing = moveDir;
              if (moveDir == 1) Actor.setAnimation(this, (byte) 2, false, (byte) -1);
              else              Actor.setAnimation(this, (byte) 3, false, (byte) -1);
              moveDir = 0;
              this.setState((byte) 3);
            }
            break;
          case 3:  //  Down.
            if (state == 18) {
              // Floating sinks 4 px per press until supported, and then stands.
              if (!hasSupport()) {
                this.setPosition(this.x, y + 4);
                moveDir = 0;
              }
              else {
                this.setState((byte) 0);
              }
            }
            else if (state == 0 || state == 1 || state == 2) {
              this.setState((byte) 10);
            }
            break;
          case 4:  //  Grab or release a pushable object.
            // Grab toggles: in mode 3 it releases; otherwise it needs a push target found in the
            // facing direction. mode is set before setState(4) because setState(4) keeps mode,
            // while setState(0) would reset it.
            if (mode == 3) {
              this.setState((byte) 0);
              targetFound = false;
            }
            else if (targetFound && this.state != 6) {
              if (targetDir == this.facing) {
                this.mode = 3;
                this.setState((byte) 4);
              }
            }
            else {
              // With no push target on record, checkMove runs here only to refresh targetFound,
              // targetDir and targetSlot.
              checkMove();
              if (targetFound && this.state != 6) {
                if (targetDir == this.facing) {
                  this.mode = 3;
                  this.setState((byte) 4);
                }
              }
            }
            pendingAction = 10;
            break;
          case 5:  //  Jump left.
            if (state == 18) {
              // Floating diagonal: 4 px left and 8 px up, with the same y clamp at 20.
              setPosition(this.x - 4, y - 8);
              if (y < 20) {
                this.setPosition(this.x, 20);
              }
              moveDir = -1;
              facing = moveDir;
              Actor.setAnimation(this, (byte) 3, false, (byte) -1);
            }
            else if (!(state == 3 || state == 5 || state == 7 || state == 10 || state == 11 || state == 12 || mode == 1 || state == 19)) {
              moveDir = -1;
              facing = moveDir;
              Actor.setAnimation(this, (byte) 3, false, (byte) -1);
              this.setState((byte) 3);
            }
            else if (state == 10 || state == 11 || state == 12) {
              moveDir = -1;
              facing = moveDir;
              Actor.setAnimation(this, (byte) 3, false, (byte) -1);
              this.setState((byte) 3);
              // A jump from flight that checkMove blocks goes back to flying, in the jump's
              // direction.
              if (!checkMove()) {
                moveDir = facing;
                this.setState((byte) 10);
              }
            }
            else if (this.holdTimer == this.holdTime && (stepCount < stepPattern.length - 1 || (state == 5 && stepCount >= stepPattern.length)) && state != 19) {
              this.setPosition(this.x - 4, y);
              moveDir = -1;
              facing  = moveDir;
              if (!checkMove()) {
                this.setPosition(prevX, y);
              }
              Actor.setAnimation(this, (byte) 3, false, (byte) -1);
            }
            break;
          case 6:  //  Jump right.
            if (state == 18) {
              // Floating diagonal: 4 px right and 8 px up, clamped at y 20.
              this.setPosition(this.x + 4, y - 8);
              if (y < 20) {
                this.setPosition(this.x, 20);
              }
              moveDir = 1;
              facing  = moveDir;
              Actor.setAnimation(this, (byte) 2, false, (byte) -1);
            }
            else if (!(state == 3 || state == 5 || state == 7 || state == 10 || state == 11 || state == 12 || mode == 1 || state == 19)) {
              moveDir = 1;
              facing = moveDir;
              Actor.setAnimation(this, (byte) 2, false, (byte) -1);
              this.setState((byte) 3);
            }
            else if (state == 10 || state == 11 || state == 12) {
              moveDir = 1;
              facing = moveDir;
              Actor.setAnimation(this, (byte) 2, false, (byte) -1);
              this.setState((byte) 3);
              // A jump right from flight that checkMove blocks also goes back to flying, facing
              // right.
              if (!checkMove()) {
                moveDir = facing;
                this.setState((byte) 10);
              }
            }
            else if (this.holdTimer == this.holdTime && (stepCount < stepPattern.length - 1 || (state == 5 && stepCount >= stepPattern.length)) && state != 19) {
              this.setPosition(this.x + 4, y);
              moveDir = 1;
              facing  = moveDir;
              if (!checkMove()) {
                this.setPosition(prevX, y);
              }
              Actor.setAnimation(this, (byte) 2, false, (byte) -1);
            }
            break;
          case 7:  //  Grab or release a pushable object.
            // Same grab toggle as input 4, reached through a second input code.
            if (mode == 3) {
              this.setState((byte) 0);
              targetFound = false;
            }
            else if (targetFound && this.state != 6) {
              if (targetDir == this.facing) {
                this.mode = 3;
                this.setState((byte) 4);
              }
            }
            else {
              checkMove();
              if (targetFound && this.state != 6) {
                if (targetDir == this.facing) {
                  this.mode = 3;
                  this.setState((byte) 4);
                }
              }
            }
            pendingAction = 10;
            break;
        }
      }
      // Phase two: the movement for the current state, after any input changes above.
      switch (this.state) {
        case 0:         //  No movement of its own; only check for a floor.
        case 4:
        case 6:
        case 9:
        case 10:
          this.setPosition(this.x, y);
          checkFall();
          break;
        case 1:         //  Walk left.
          // The walk step is tested before it is taken. A blocked step makes the player stand
          // instead of moving into the wall.
          if (checkMove()) {
            this.setPosition(this.x - 4, y);
            checkFall();
          }
          else {
            this.setState((byte) 0);
          }
          break;
        case 2:         //  Walk right.
          if (checkMove()) {
            this.setPosition(this.x + 4, y);
            checkFall();
          }
          else {
            this.setState((byte) 0);
          }
          break;
        case 3:         //  Rise through the jump.
          // At stepCount 7 and 6 the jump holds its start pose without rising.
          if (this.stepCount >= stepPattern.length) {
            if (this.facing == 1) Actor.setAnimation(this, (byte) 6, true, (byte) -1);
            else                  Actor.setAnimation(this, (byte) 7, true, (byte) -1);
            this.setPosition(this.x, y);
          }
          else {
            //  Adjust the players position according to the current step.
            if (this.stepCount == stepPattern.length - 1 && this.onLadder) {
              short groundA = LevelMap.cellToPixelY(LevelMap.cellIndex(this.x, y));
              short groundB = LevelMap.cellToPixelY(LevelMap.cellIndex(this.x, y + 20));
              if (Math.abs(y - groundA) < Math.abs(y - groundB)) y = groundA;
              else                                               y = groundB;
              this.onLadder = false;
            }
            if (this.facing == 1) Actor.setAnimation(this, (byte) 2, false, (byte) -1);
            else                  Actor.setAnimation(this, (byte) 3, false, (byte) -1);
            if      (moveDir ==  0) this.setPosition(this.x, y - stepPattern[stepCount] * 4);
            else if (moveDir ==  1) this.setPosition(this.x + 4, y - stepPattern[stepCount] * 4);
            else if (moveDir == -1) this.setPosition(this.x - 4, y - stepPattern[stepCount] * 4);
          }
          // When the jump is blocked: if both sides are open, or the space above is not, the rise
          // ends and the fall (state 5) begins at once, with x put back. Otherwise only the
          // sideways drift stops and the rise goes on. The expression reads (right && left) ||
          // !up.
          if (!checkMove()) {
            if (checkDirection((byte) 1) && checkDirection((byte) -1) || !checkDirection((byte) 0)) {
              this.setState((byte) 5);
              this.setPosition(prevX, y);
              moveDir = 0;
              return;
            }
            this.setPosition(prevX, y);
            moveDir = 0;
          }
          // The rise counts stepCount down from 5 to 0. Going below 0 clamps it to 0 and switches
          // to the fall, which then counts up from 0.
          stepCount = (byte) (stepCount - 1);
          if (stepCount < 0) {
            stepCount = 0;
            this.setState((byte) 5);
          }
          break;
        case 5:         //  Fall.
          // The fall moves 4, 4, 8, 8, 8 and 12 px for stepCount 0 to 5; a stepCount past the
          // table uses 5, meaning 20 px.
          if (stepCount <= stepPattern.length) {
            byte stepDelta = (byte) 0;
            if (stepCount < stepPattern.length) {
              stepDelta = stepPattern[stepCount];
            }
            else {
              stepDelta = (byte) 5;
            }
            // A blocked sideways drift steps 4 px away from the wall and stops the drift. facing
            // keeps the old direction.
            if (!checkMove()) {
              if (moveDir == -1) {
                this.setPosition(this.x + 4, y);
                facing = moveDir;
                moveDir = 0;
              }
              else if (moveDir == 1) {
                this.setPosition(this.x - 4, y);
                facing = moveDir;
                moveDir = 0;
              }
            }
            cell = LevelMap.cellIndex(this.x + (this.width >> 1), y);
            // Landing needs support and feet exactly on the cell's top pixel, or a ladder. The
            // landing pose then holds while holdTimer counts down: from holdTime 2 it takes two
            // ticks to reach state 0, and a ladder ends it at once.
            if (hasSupport() && ((Math.abs(LevelMap.cellToPixelY(cell) - y) == 0) || onLadder)) {
              if (this.facing == 1) Actor.setAnimation(this, (byte) 8, true, (byte) -1);
              else                  Actor.setAnimation(this, (byte) 9, true, (byte) -1);
              this.setPosition(this.x, y);
              holdTimer--;
              if (holdTimer <= 0 || this.onLadder)  {
                this.setState((byte) 0);
                return;
              }
              break;
            }
            else {
              if      (moveDir == 0) this.setPosition(this.x, y + stepDelta * 4);
              else if (moveDir == 1) this.setPosition(this.x + 4, y + stepDelta * 4);
              else if (moveDir == -1) this.setPosition(this.x - 4, y + stepDelta * 4);
            }
            // After the sixth fall step the state becomes the edge fall (7), with stepCount pinned
            // at 6, so later steps are 20 px each.
            stepCount++;
            if (stepCount >= stepPattern.length) {
              this.setState((byte) 7);
              stepCount = (byte) stepPattern.length;
            }
          }
          break;
        case 7:         //  Fall off an edge.
          // The edge fall uses the same step table; from setState(7) it starts at stepCount 1,
          // which is 4 px.
          byte stepDelta = (byte) 0;
          if (stepCount < stepPattern.length) {
            stepDelta = stepPattern[stepCount];
          }
          else {
            stepDelta = (byte) 5;
          }
          if (!checkMove()) {
            if (moveDir == -1) {
              this.setPosition(this.x + 4, y);
              facing = moveDir;
              moveDir = 0;
            }
            else if (moveDir == 1) {
              this.setPosition(this.x - 4, y);
              facing = moveDir;
              moveDir = 0;
            }
          }
          // The landing test matches state 5: support plus an exact cell top or a ladder, then a
          // holdTimer countdown.
          cell = LevelMap.cellIndex(this.x + (this.width >> 1), y);
          if (hasSupport() && ((Math.abs(LevelMap.cellToPixelY(cell) - y) == 0) || this.onLadder)) {
            if (this.facing == 1) Actor.setAnimation(this, (byte) 8, true, (byte) -1);
            else                  Actor.setAnimation(this, (byte) 9, true, (byte) -1);
            this.setPosition(this.x, y);
            holdTimer--;
            if (holdTimer <= 0 || this.onLadder) {
              this.setState((byte) 0);
              return;
            }
            break;
          }
          else {
            if      (moveDir == 0) this.setPosition(this.x, y + stepDelta * 4);
            else if (moveDir == 1) this.setPosition(this.x + 4, y + stepDelta * 4);
            else if (moveDir == -1) this.setPosition(this.x - 4, y + stepDelta * 4);
          }
          // stepCount stops growing at 8, stepPattern.length + 2. From 6 onward the step is always
          // 20 px.
          if (stepCount <= stepPattern.length + 1) {
            stepCount++;
          }
          break;
        case 8:         //  Crash.
          // Crashing sinks 4 px per tick until something supports the feet.
          if (!hasSupport()) {
            this.setPosition(this.x, y + 4);
          }
          break;
        case 11:        //  Fly left.
          // Flight moves 2 px per tick, half the walking speed. A blocked move drops back to state
          // 10.
          if (checkMove()) {
            this.setPosition(this.x - 2, y);
            checkFall();
          }
          else {
            this.setState((byte) 10);
          }
          break;
        case 12:        //  Fly right.
          if (checkMove()) {
            this.setPosition(this.x + 2, y);
            checkFall();
          }
          else {
            this.setState((byte) 10);
          }
          break;
        case 18:        //  Float while the charge lasts.
          if (chargeLeft > 0) {
            // One tick of the 100-tick charge is used each update.
            chargeLeft--;
            if (!checkMove()) {
              this.setPosition(prevX, prevY);
            }
            cell = LevelMap.cellIndex(this.x + (this.width >> 1), y);
            // Read as (support && exact cell top) || onLadder. When neither holds, the float sinks
            // 4 px, and a blocked sink is turned into a rise of 8 px, a net change of 4 px up.
            if (!(hasSupport() && Math.abs(LevelMap.cellToPixelY(cell) - y) == 0 || this.onLadder)) {
              this.setPosition(this.x, y + 4);
              if (!checkMove()) {
                this.setPosition(this.x, y - 8);
              }
            }
          }
          else {
            this.setState((byte) 19);
          }
          break;
        case 19:        //  Sink until landing.
          // Once the charge runs out the body sinks 4 px per tick until the same landing test
          // passes, and then stands.
          if (!checkMove()) {
            this.setPosition(prevX, prevY);
          }
          cell = LevelMap.cellIndex(this.x + (this.width >> 1), y);
          if (hasSupport() && ((Math.abs(LevelMap.cellToPixelY(cell) - y) == 0) || this.onLadder)) {
            setState((byte) 0);
            return;
          }
          this.setPosition(this.x, y + 4);
          if (!checkMove()) {
            this.setPosition(this.x, y - 8);
          }
          break;
        default:
      }
      onGround = Actor.step(this);

      // firing ends once the pose is outside the firing poses that setFire uses (12 to 15 and 25
      // to 26).
      if (firing && (pose < 12 || pose > 15) && (pose < 25 || pose > 26)) firing = false;
      // The state != 8 test keeps the crash from starting again, with its sound, on every tick
      // spent in state 8.
      if (this.state != 8 && (this.onHazard() || this.y >= LevelMap.mapPixelHeight - 10)) {  // Crash.
        this.setState((byte) 8);
        GameAssets.playSound(9);
      }
      // hurt is set outside this class and is cleared here after it triggers a crash.
      if (this.hurt) {  // Crash.
        this.setState((byte) 8);
        GameAssets.playSound(9);
        this.hurt = false;
      }
      if (this.onLadder) {
        if (this.state == 0 || this.state == 10) {
          // While standing or in state 10 on a ladder, y is held at the ladder object's y.
          this.y = LevelMap.typeTwoObjects[this.ladderSlot].y;
        }
      }
      // The draw anchor is recomputed after all movement, so it matches the final x, y and facing
      // of the tick.
      drawX = (int) (facing == (byte) - 1 ? this.x + this.width  : this.x);
      drawY = (int) (y - height);
    } catch (Exception e) {}
  }

  /**
   * Handles state 8 and state 6 and ends the firing pose. A crash (state 8) goes straight to
   * respawn, and state 6 passes to restState with facing reset to defaultDir. When firing is set,
   * the pose goes back to the plain one for its group of states and firing is cleared, so a firing
   * pose lasts only until the next call.
   */
  public final void updateFrame() {
    
    //  Handle the crash and rest states and end the firing pose.
    if (this.state == 8) {
      // A crash costs a life here, whenever this runs while the state is 8.
      respawn();
    }
    if (state == 6) {
      facing = defaultDir;
      moveDir = facing;
      this.setState(this.restState);
    }
    if (firing) {
      if (this.state == 0 || this.state == 1 || this.state == 2) {
        // On the ground the firing pose gives way to the standing pose.
        if (this.facing == 1) Actor.setAnimation(this, (byte) 4, true, (byte) -1);
        else                  Actor.setAnimation(this, (byte) 5, true, (byte) -1);
      }
      else if (this.state == 10 || this.state == 11 || this.state == 12) {
        if (this.facing == 1) Actor.setAnimation(this, (byte) 10, true, (byte) -1);
        else                  Actor.setAnimation(this, (byte) 11, true, (byte) -1);
      }
      else if (this.state == 3 || this.state == 5 || this.state == 7 || this.state == 18 || this.state == 19) {
        if (this.facing == 1) Actor.setAnimation(this, (byte) 2, true, (byte) -1);
        else                  Actor.setAnimation(this, (byte) 3, true, (byte) -1);
      }
      firing = false;
    }
  }

  /**
   * Costs one life. It does not check for zero; the byte goes negative if called with no lives
   * left. Restores full health and respawns at the stored spawn point with counters kept.
   */
  public final void respawn() {
    
    //  Revert player to the spawn point after destruction.
    lives--;
    // Full health is restored before spawn moves the player home.
    health = (short) Player2.maxEnergy;
    // spawn calls setState(0) again; this earlier call ends state 8 first.
    this.setState((byte) 0);
    // homeX and homeY are passed as the new spawn point, so spawn also sets the camera to that
    // point. The false argument keeps bonusCount and extraCount.
    spawn(homeX, homeY, false);
    // Clears any held input so the respawned player does not keep moving.
    pendingAction = 10;
    flashTicks = (short) -1;
    firing = false;
  }

  /**
   * Fires one bullet when the timing and shot limits allow and the player is not grabbing, then
   * sets the firing pose for the current group of states. Exceptions are printed with a marker
   * line and a stack trace.
   */
  public final void setFire() {

    try {
    // Fires only when not already firing, shots <= power, and coolTime*10+200 ms have passed since
    // the last shot, e.g. coolTime 10 needs over 300 ms.
    if (!this.firing && this.shots <= power && (System.currentTimeMillis() - this.lastFireTime) > (long) (this.coolTime * 10 + 200)) {
      // No shots while grabbing an object (mode 3).
      if (this.mode != 3) {
        // Bullets start 1 px left of x when facing left, and at mid-width otherwise.
        int bulletX = this.x + (this.facing == -1 ? -1 : this.width >> 1);
        // The launch y is 5 px below mid-height. The level-based and speed arguments are passed
        // on, but fireBullet sets the bullet up from facing and level.
        boolean fired = this.fireBullet(bulletX,
                               (int) (this.y - (this.height >> 1) + 5),
                               (short) (1 + this.level),
                               (short) 1,
                               (byte) this.facing);
        if (fired) {
          // On the ground, firing makes the player stand and use pose 12 or 13. In flight it
          // returns to state 10 with pose 25 or 26. In the air the state stays as it is and only
          // the pose changes, to 14 or 15.
          if (this.state == 0 || this.state == 1 || this.state == 2) {
            setState((byte) 0);
            if (this.facing == 1) Actor.setAnimation(this, (byte) 12, true, (byte) -1);
            else                  Actor.setAnimation(this, (byte) 13, true, (byte) -1);
          }
          else if (this.state == 10 || this.state == 11 || this.state == 12) {
            this.setState((byte) 10);
            if (this.facing == 1) Actor.setAnimation(this, (byte) 25, true, (byte) -1);
            else                  Actor.setAnimation(this, (byte) 26, true, (byte) -1);
          }
          else if (this.state == 3 || this.state == 5 || this.state == 7 || this.state == 18 || this.state == 19) {
            if (this.facing == 1) Actor.setAnimation(this, (byte) 14, true, (byte) -1);
            else                  Actor.setAnimation(this, (byte) 15, true, (byte) -1);
          }
          else {
            // In any other state the bullet is already out when this returns, and firing and
            // lastFireTime stay as they were.
            return;
          }
          // firing blocks further shots until updateFrame or update clears it.
          firing = true;
          onGround = false;
          // The timestamp is taken after the shot, so the next shot waits coolTime * 10 + 200 ms
          // from here.
          lastFireTime = System.currentTimeMillis();
          GameAssets.playSound(11);
        }
      }
    }
    } catch (Exception e) {
      System.out.println("*** Exception in setFire() ***");
      e.printStackTrace();
    }
  }
}
