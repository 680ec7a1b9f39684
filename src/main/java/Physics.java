public final class Physics
{
                                            // %% projectile vertical offset tables
                                            // %% used by the arcing projectile modes
                                            
  public static byte[] bounceOffsets = new byte[] { -5, -4, -3, -1, -1, 1, 1, 3, 4, 5 };
  
  /**
   * Each table entry is multiplied by the projectile speed per frame, and the last entry repeats
   * once the table is exhausted.
   */
  public static byte[] gravityOffsets = new byte[] { -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1 };
  
                                            // %% projectile pool
                                            
  public static Actor[] pool = new Actor[5];
  
                                            // ~~ extra horizontal speed added to mode 9 and mode 10 projectiles.
                                            // ~~ stepped by spawnAttack() for archetypes 4 and 6, reset for 3 and 5.
                                            
  static byte attackCounter = 0;
  
                                            // !! x of the blocking cell, stored by isPathClear() when a blocking tile is encountered.
                                            // !! used to place the impact object when a mode 8 projectile hits terrain.
                                            
  public static short blockedTile = 0;
  
  //--------------------------------------------------------------------------------
  
                                            // ~~ master movement dispatcher.
                                            // ~~ updates the actor's position and facing direction and
                                            // ~~ returns true when an animation cycle completes.
                                            
  public static final boolean updateActor( Actor enemy )
  {
    boolean cycleComplete = false;
    
                                            // %% attack cycle for types 4...11
                                            
    if ( enemy.type >= 4 && enemy.type <= 11 )
    {
      // tickAttackState runs before the movement switch, so a mode change to 0 made while firing
      // takes effect on this same frame.
      tickAttackState( enemy );
    }
    
                                            // %% movement dispatch
    
    switch ( enemy.mode )
    {
      case 0:                               // ~~ MODE_IDLE -- enemy stands still; only plays its animation.
        
        cycleComplete = updateIdle( enemy );
      break;
      
      case 1:                               // ~~ MODE_WALK -- ground movement with wall, ledge and range limits.
        
        cycleComplete = walk( enemy, true, false, false );
      break;
      
      case 2:                               // ~~ MODE_CHASE -- moves toward the player's position on both axes.
                                            // ~~ first advances by speed on X alone, then adjusts Y separately
                                            // ~~ if the path is clear.
        
        cycleComplete = chase( enemy );
      break;
      
      case 3:                               // ~~ MODE_PATROL_HORIZONTAL -- walks left/right within a patrol range
                                            // ~~ centred on homeX. reverses when it hits a wall, reaches the
                                            // ~~ range limit, or approaches the map boundary.
        
        cycleComplete = patrol( enemy, false );
      break;
      
      case 4:                               // ~~ MODE_PATROL_VERTICAL -- moves up/down within a patrol range
                                            // ~~ centred on homeY. reverses at the range limit, when blocked, or
                                            // ~~ near the top or bottom of the map, then faces the player.
        
        cycleComplete = patrol( enemy, true );
      break;
      
      case 5:
      {                                     // ~~ MODE_WANDER -- random movement steered toward the player.
        wanderRandomly( enemy );
      }
      break;
      
      case 6:                               // ~~ MODE_WALK_ON_EDGES -- like walk(), but without a range limit,
                                            // ~~ allowed onto hazardous tiles, and taking an extra step toward
                                            // ~~ the player while more than 20px away.
        
        cycleComplete = walk( enemy, false, true, true );
      break;
      
      case 7:                               // ~~ MODE_APPEAR -- idle with a timed delay. when the timer reaches
                                            // ~~ range, an animation chosen by the current facing is played
                                            // ~~ and the timer restarts.
        
        cycleComplete = updateIdle( enemy );
        // The timer counts 0...range, so the animation plays once every range+1 frames. The check
        // uses ==, so a timer already past range never triggers the animation again.
        if ( enemy.timer == enemy.range )
        {
          if ( enemy.pose == 2 )
          {
            Actor.setAnimation( enemy, (byte)3, true, (byte)1 );
          }
          else
          if ( enemy.pose == 3 || enemy.pose == 0 || enemy.pose == 1 )
          {
            Actor.setAnimation( enemy, (byte)2, true, (byte)1 );
          }
          enemy.timer = 0;
        }
        else
        {
          enemy.timer++;
        }
      break;
      
      case 8:                               // ~~ MODE_CANNON_BALL -- projectile that flies in a straight line.
                                            // ~~ if terrain blocks it, the projectile deactivates and 
                                            // ~~ spawns an impact object.
        
        if ( isPathClear( enemy.x, enemy.y, enemy.width, enemy.height, enemy.speed, enemy.moveDir, true ) )
        {
          // Only X advances. prevY is updated but y is left unchanged, so the projectile flies
          // level.
          enemy.prevX = enemy.x;
          enemy.x += enemy.moveDir * enemy.speed;
          
          enemy.prevY = enemy.y;
        }
        else
        {
          // Clearing alive returns the slot to the pool for spawnActor to reuse.
          enemy.visible = false;
          enemy.alive = false;
          
                                            // ~~ spawn the impact object next to the blocking tile.
          
          byte impactIndex;
          // blockedTile holds the x of the cell that blocked the failing isPathClear call just
          // above. For a leftward shot it is shifted by 16, to the cell's right side.
          // addObject returns -1 when no object can be placed, and in that case no impact is
          // shown.
          if ( ( impactIndex = LevelMap.addObject( (byte)5, (byte)31, (byte)6, enemy.moveDir == -1 ? Physics.blockedTile+20-4 : Physics.blockedTile, enemy.y, (byte)100, (short)0, (byte)0, (short)0, (short)0, (short)0, (byte)0 ) ) != -1 )
          {
            Actor.setAnimation( LevelMap.typeFiveObjects[impactIndex], (byte)0, true, (byte)-1 );
            LevelMap.typeFiveObjects[impactIndex].visible = true;
          }
        }

        // Frame and hit box are refreshed after the move, so the next isPathClear uses the current
        // frame's size.
        enemy.frame = Actor.blockData[enemy.type][enemy.pose][enemy.frameIndex];
        enemy.width = Actor.frameValue( enemy.type, enemy.frame, 2 );
        enemy.height = Actor.frameValue( enemy.type, enemy.frame, 3 );
        
        cycleComplete = Actor.step( enemy );
      break;
      
      case 9:                               // ~~ MODE_BOUNCE -- projectile following the bounceOffsets vertical arc.
                                            // ~~ attackCounter is added to its horizontal speed.
        
        if ( isPathClear( enemy.x, enemy.y, enemy.width, enemy.height, enemy.speed, enemy.moveDir, false ) )
        {
          enemy.prevX = enemy.x;
          // attackCounter is static and shared by every mode 9 and 10 projectile in flight. With
          // speed 6 and counter 3 a projectile moves 9px per frame, and with counter -2 it moves
          // 4px.
          enemy.x += enemy.moveDir * ( enemy.speed + attackCounter );
          enemy.trailX = enemy.x;
          
          enemy.prevY = enemy.y;
          enemy.trailY = enemy.y;
          
          if ( enemy.stepIndex < bounceOffsets.length )
          {
            // The step index stops at the table length, so once the arc is used up the last entry
            // repeats every frame. With speed 6 the first step moves Y by -30 and every step after
            // the tenth moves it by +30.
            enemy.y += bounceOffsets[enemy.stepIndex] * enemy.speed;
            enemy.stepIndex++;
          }
          else
          {
            // stepIndex equals the table length here, so index length-1 reads the final offset.
            // stepIndex must never start above the length, or this read goes past the end.
            enemy.y += bounceOffsets[enemy.stepIndex-1] * enemy.speed;
          }
          
                                            // ~~ deactivate if the projectile leaves the map on either side.
          
          if ( enemy.x < 0 || enemy.x > LevelMap.mapPixelWidth )
          {
            enemy.visible = false;
            enemy.alive = false;
          }
        }
        else
        {
          enemy.visible = false;
          enemy.alive = false;
        }
        
        cycleComplete = Actor.step( enemy );
      break;
      
      case 10:                              // ~~ MODE_GRAVITY -- projectile following the gravityOffsets vertical arc.
                                            // ~~ same structure as MODE_BOUNCE but uses the gravity table.
        
        if ( isPathClear( enemy.x, enemy.y, enemy.width, enemy.height, enemy.speed, enemy.moveDir, false ) )
        {
          enemy.prevX = enemy.x;
          enemy.x += enemy.moveDir * ( enemy.speed + attackCounter );
          enemy.trailX = enemy.x;
          
          enemy.prevY = enemy.y;
          enemy.trailY = enemy.y;
          
          if ( enemy.stepIndex < gravityOffsets.length )
          {
            // The gravity arc with speed 6 moves up 6px on two frames, stays level for eight, then
            // descends 6px per frame for as long as the projectile lives.
            enemy.y += gravityOffsets[enemy.stepIndex] * enemy.speed;
            enemy.stepIndex++;
          }
          else
          {
            // stepIndex equals gravityOffsets.length here, so the final entry keeps being applied.
            enemy.y += gravityOffsets[enemy.stepIndex-1] * enemy.speed;
          }
          
          if ( enemy.x < 0 || enemy.x > LevelMap.mapPixelWidth )
          {
            enemy.visible = false;
            enemy.alive = false;
          }
        }
        else
        {
          enemy.visible = false;
          enemy.alive = false;
        }
        
        cycleComplete = Actor.step( enemy );
      break;
      
      case 100:                             // ~~ plays the animation once, then deactivates.
        
        // The assignment inside the condition both records the completed cycle and ends this
        // one-shot actor.
        if ( (cycleComplete = Actor.step( enemy )) ) enemy.visible = false;
      break;
      
      default:
        
        cycleComplete = updateIdle( enemy );
      break;
    }
    
    
                                            // %% post-attack mode restoration
                                            // ~~ when the attack animation cycle completes, reset the phase,
                                            // ~~ restore walk mode (except for types 7 and 11) and pick
                                            // ~~ the animation matching the facing direction.
    
    if ( enemy.phase == 1 && cycleComplete )
    {
      enemy.phase = 0;
      
      if ( enemy.type != 7 && enemy.type != 11 )
      {
        enemy.mode = 1;
      }
      
      if ( enemy.facing == 1 )
      {
        Actor.setAnimation( enemy, (byte)0, true, (byte)-1 );
      }
      else if ( enemy.facing == -1 )
      {
        Actor.setAnimation( enemy, (byte)1, true, (byte)-1 );
      }
    }
    
    return cycleComplete;
  }
  
  //--------------------------------------------------------------------------------
  
                                            // ~~ MODE_IDLE movement handler -- holds position and advances only animation.
  
  private static final boolean updateIdle( Actor enemy )
  {
    return Actor.step( enemy );
  }

  //--------------------------------------------------------------------------------
  
                                            // ~~ MODE_PATROL -- bidirectional patrol along one axis.
                                            // ~~ verticalAxis=true patrols up/down, verticalAxis=false patrols left/right.
                                            // ~~ the actor reverses at: range limit (from patrol origin), collision, or map boundary.
  
  private static final boolean patrol( Actor enemy, boolean verticalAxis )
  {
    if ( verticalAxis )
    {
                                            // ~~ vertical patrol -- vdir is +-2, so vdir>>1 gives a one-step
                                            // ~~ direction. on reversal the actor turns to face the player.
      
      int nextY = (int)( enemy.y + ((enemy.vdir>>1) * enemy.speed) );
      // The move is applied before the checks, so range and collision are tested from the new
      // position. An arithmetic shift maps vdir -2 to -1 and 2 to 1.
      enemy.setPosition( enemy.x, nextY );
      
      // Reversal happens when the distance from homeY is range or more, when the path is blocked,
      // or within 20px of the top or bottom of the map. Reversal does not undo the move that was
      // just made.
      if ( !(Math.abs( enemy.y - enemy.homeY ) < enemy.range) || !isPathClear( enemy.x, enemy.y, enemy.width, enemy.height, enemy.speed, (byte)enemy.vdir, true )  || nextY <= 20 || nextY >= LevelMap.mapPixelHeight - 20 )
      {
        enemy.vdir *= -1;
        
        // When the player is exactly level in X, the animation used is animation 0.
        if ( GameCanvas.player.x < enemy.x )
        {
          Actor.setAnimation( enemy, (byte)1, true, (byte)-1 );
        }
        else
        {
          Actor.setAnimation( enemy, (byte)0, true, (byte)-1 );
        }
      }
    }
    else
    {
                                            // ~~ horizontal patrol -- animation 0 = moving right, 1 = moving left.
      
      int nextX = (int)( enemy.x + (enemy.moveDir * enemy.speed) );
      // As with the vertical patrol, the move happens first and the checks use the new position.
      enemy.setPosition( nextX, enemy.y );
      
      // The right-hand limit includes the actor's width, so the whole hit box stays inside the
      // map.
      if ( !(Math.abs( enemy.x - enemy.homeX ) < enemy.range) || !isPathClear( enemy.x, enemy.y, enemy.width, enemy.height, enemy.speed, (byte)enemy.moveDir, true ) || nextX <= 0 || nextX + enemy.width >= LevelMap.mapPixelWidth )
      {
        enemy.moveDir *= -1;
        
        Actor.setAnimation( enemy, (enemy.moveDir == 1) ? (byte)0 : (byte)1, true, (byte)-1 );
      }
    }

    return Actor.step( enemy );
  }
  
  //--------------------------------------------------------------------------------
  
                                            // ~~ MODE_WALK -- basic bidirectional ground walker with multiple fallbacks.
                                            // ~~
                                            // ~~ parameters:
                                            // ~~   walkInRange      -- when true, turn back once the actor is range or
                                            // ~~                       more away from homeX.
                                            // ~~   walkOnEdges      -- when false, hazardous tiles underfoot also make
                                            // ~~                       the actor turn back.
                                            // ~~   walkOutward      -- when true, take an extra step while more than
                                            // ~~                       20px away from the player.
  
  private static final boolean walk( Actor enemy, boolean walkInRange, boolean walkOnEdges, boolean walkOutward )
  {
    if ( enemy.phase == 0 )
    {
                                            // ~~ step — try to advance one step in the current direction
                                            
      if (isPathClear( enemy.x, enemy.y, enemy.width, enemy.height, enemy.speed, enemy.moveDir, false ))
      {
        // The move is made only when the probe one step ahead is clear. Otherwise the actor stays
        // put for this frame and turns around.
        enemy.setPosition( enemy.x + enemy.moveDir * enemy.speed, enemy.y );
      }
      else
      {

                                            // ~~ step — physical obstacle in the path → reverse and animate turn
        
        enemy.facing = (byte)(enemy.moveDir = (byte)(enemy.moveDir * -1));
        
        Actor.setAnimation( enemy, (enemy.facing == 1) ? (byte)0 : (byte)1, true, (byte)-1 );
      }

                                            // ~~ ledge — no floor underfoot, or hazardous terrain when not allowed → retreat
      
      if (isStandable( enemy.x, enemy.y, enemy.width, enemy.height ) == false || (walkOnEdges == false && isHazardous( enemy.x, enemy.y, enemy.width, enemy.height )))
      {
        // The actor goes back to prevX/prevY before turning, then moves 4px further in the new
        // direction so that the next frame's probe starts off the edge.
        enemy.setPosition( enemy.prevX, enemy.prevY );

                                            // ~~ ledge — turn around and back off 4px from the edge
        
        enemy.facing = (byte)(enemy.moveDir = (byte)(enemy.moveDir * -1));
        if (enemy.facing == -1)
        {
          Actor.setAnimation( enemy, (byte)1, true, (byte)-1 );
          
          enemy.setPosition( enemy.prevX - 4, enemy.prevY );
        }
        else if (enemy.facing == 1)
        {
          Actor.setAnimation( enemy, (byte)0, true, (byte)-1 );
          
          enemy.setPosition( enemy.prevX + 4, enemy.prevY );
        }
      }
      
      // The actor turns only while it is still facing away from home, so it can walk back inside
      // the range without flipping every frame.
      if (walkInRange && Math.abs( enemy.x - enemy.homeX ) >= enemy.range)
      {
        if (enemy.x < enemy.homeX && enemy.facing == -1)
        {
          enemy.moveDir = 1;
          enemy.facing = 1;
          
          Actor.setAnimation( enemy, (byte)0, true, (byte)-1 );
        }
        else if (enemy.x > enemy.homeX && enemy.facing == 1)
        {
          enemy.moveDir = -1;
          enemy.facing = -1;
          
          Actor.setAnimation( enemy, (byte)1, true, (byte)-1 );
        }
      }
      
                                            // ~~ map boundary — turn back at either edge of the map
      
      if ((enemy.x <= 0 || enemy.x > LevelMap.mapPixelWidth))
      {
        if (enemy.x <= 0 && enemy.facing == -1)
        {
          enemy.moveDir = 1;
          enemy.facing = 1;
          
          Actor.setAnimation( enemy, (byte)0, true, (byte)-1 );
        }
        else
        if (enemy.x > LevelMap.mapPixelWidth && enemy.facing == 1)
        {
          enemy.moveDir = -1;
          enemy.facing = -1;
          
          Actor.setAnimation( enemy, (byte)1, true, (byte)-1 );
        }
      }

                                            // ~~ player approach — extra step while more than 20px from the player
      
      if (walkOutward != false)
      {
        // The gap is measured between the facing edges of the two hit boxes. The extra step goes
        // in the current dir, which may point away from the player.
        if (enemy.x < GameCanvas.player.x && GameCanvas.player.x - (enemy.x + enemy.width) > 20)
        {
          enemy.setPosition( enemy.x + enemy.moveDir * enemy.speed, enemy.y );
        }
        else
        if (enemy.x > GameCanvas.player.x && enemy.x - (GameCanvas.player.x + GameCanvas.player.width) > 20)
        {
          enemy.setPosition( enemy.x + enemy.moveDir * enemy.speed, enemy.y );
        }
      }
    }
    else
    {                           
                                            // ~~ falling / landing recovery state   
      
      if ( enemy.phase == 1 && enemy.pose >= 4 )
      {
        if (enemy.onGround)
        {
          Actor.setAnimation( enemy, (enemy.facing == 1) ? (byte)0 : (byte)1, true, (byte)-1 );
          
          enemy.phase = 0;
        }
      }
    }
    
    return Actor.step( enemy );
  }
  
  //--------------------------------------------------------------------------------
  
                                            // ~~ MODE_CHASE -- diagonal pursuit of the player.
                                            // ~~ uses a two-move sequence: first moves X independently, then Y.
                                            // ~~ each move is skipped when its path is blocked.
  
  private static final boolean chase( Actor enemy )
  {
    short nextX, nextY;
    
                                            // ~~ derive the target X -- stop when directly above or below the player.
    
    nextX = (short)((enemy.x > GameCanvas.player.x) ? (enemy.x - enemy.speed) : (enemy.x < GameCanvas.player.x) ? (enemy.x + enemy.speed) : enemy.x);

                                            // ~~ derive the target Y -- close the vertical distance by one enemy step.

    nextY = (short)((enemy.y > GameCanvas.player.y) ? (enemy.y - enemy.speed) : (enemy.y < GameCanvas.player.y) ? (enemy.y + enemy.speed) : enemy.y);
    
                                            // ~~ update facing direction and swap animation if the direction has changed.
    
    byte previousDir = enemy.moveDir;
    
    if (nextX != enemy.x)
    {
      // dir is unchanged while the enemy is directly above or below the player.
      enemy.moveDir = (byte)((nextX < enemy.x) ? -1 : 1);
    }
    
    if (previousDir != enemy.moveDir)
    {
      if ( enemy.moveDir == -1 )
      {
        Actor.setAnimation( enemy, (byte)1, true, (byte)-1 );
      }
      else if ( enemy.moveDir == 1 )
      {
        Actor.setAnimation( enemy, (byte)0, true, (byte)-1 );
      }
    }

                                            // ~~ move 1 — close horizontal distance if the path is clear
    
    if (isPathClear( nextX, enemy.y, enemy.width, (byte)(enemy.height - 2), enemy.speed, enemy.moveDir, false ))
    {
      enemy.setPosition( nextX, enemy.y );
    }

                                            // ~~ move 2 — close vertical distance if already aligned or the path is clear
    
    byte vdir = (byte)((nextY < enemy.y) ? -2 : 2);

    // y equals nextY when the enemy is level with the player or its speed is 0. The ||
    // short-circuits, so no probe is made in that case.
    if (enemy.y == nextY || isPathClear( enemy.x, nextY, enemy.width, (byte)(enemy.height - 2), enemy.speed, vdir, false ))
    {
      enemy.setPosition( enemy.x, nextY );
    }

    return Actor.step( enemy );
  }

  //--------------------------------------------------------------------------------
  
                                            // ~~ MODE_WANDER -- random movement on both axes.
                                            // ~~ the step size is derived from the distance to the player's
                                            // ~~ draw position, and each step is turned toward the player.
  
  private static final void wanderRandomly( Actor enemy )
  {
    try
    {
                                            // ~~ scale the step by the distance to the player when far away

      if (Math.abs( GameCanvas.player.drawX - enemy.x ) >= enemy.range)
      {
        // The byte cast keeps only the low 8 bits of the distance. For example, a 200px gap
        // becomes -56.
        enemy.speed = (byte)(GameCanvas.player.drawX - enemy.x);
      }

      // The Y distance is used only when the X check left speed at the player's speed, which the
      // end of this method restores every frame.
      if (enemy.speed == GameCanvas.player.speed && Math.abs( GameCanvas.player.drawY - enemy.y ) >= enemy.range)
      {
        enemy.speed = (byte)(GameCanvas.player.drawY - enemy.y);
      }

                                            // ~~ use the magnitude only, halved when above twice the player's speed
      
      if (enemy.speed < 0) enemy.speed *= -1;

      // Speed is halved only once. With player speed 4, a step of 40 becomes 20, while a step of 8
      // stays 8.
      if (enemy.speed > GameCanvas.player.speed << 1)
      {
        enemy.speed >>= 1;
      }

                                            // ~~ random wander step on each axis
      
      int nextX   = (GameAssets.random.nextInt() % (enemy.speed>>1));
      int nextY   = (GameAssets.random.nextInt() % (enemy.speed>>1));

                                            // ~~ flip each step so that it points toward the player.
      
      if (enemy.x < GameCanvas.player.drawX)
      {
        if (nextX < 0) nextX *= -1;
      }
      else
      {
        if (enemy.x > GameCanvas.player.drawX &&
            nextX > 0)
        {
          nextX *= -1;
        }
      }

      // A step of 0 counts as rightward.
      enemy.moveDir = (byte)((nextX < 0) ? -1 : 1);
      
      if (enemy.y < GameCanvas.player.drawY)
      {
        if (nextY < 0) nextY *= -1;
      }
      else
      {
        if (enemy.y > GameCanvas.player.drawY &&
            nextY > 0) nextY *= -1;
      }

      // vdir uses the ±2 vertical direction codes that isPathClear and patrol expect.
      enemy.vdir = (byte)((nextY < 0) ? -2 : 2);
      enemy.setPosition( enemy.x + nextX, enemy.y + nextY );

                                            // ~~ animate the dominant movement axis
      
      if (Actor.step( enemy ))
      {
        // Ties go to the vertical animations, 2 or 3.
        if (Math.abs( nextX ) > Math.abs( nextY ))
        {
          Actor.setAnimation( enemy, (enemy.moveDir == 1) ? (byte)0 : (byte)1, true, (byte)1 );
        }
        else
        {
          Actor.setAnimation( enemy, (enemy.vdir == -2) ? (byte)2 : (byte)3, true, (byte)1 );
        }
      }

      // Speed is put back to the player's speed so that the next frame's comparison above starts
      // from a known value.
      enemy.speed = GameCanvas.player.speed;
    }
    catch (Exception ignored)
    {
      // ~~ e.g. a zero step range (speed>>1 == 0);
      // ~~ just wait for next cycle.
    }
  }
  
  //--------------------------------------------------------------------------------
  
                                            // ~~ spawnAttack -- spawns the projectile actor for the given
                                            // ~~ attack type and positions it in front of the attacker.
                                            // ~~
                                            // ~~ a cooldown is set after a successful spawn.
  
  public static final boolean spawnAttack( Actor enemy, byte archetype )
  {
    boolean launched = false;
    
                                            // ~~ type-2 -- mode 8 projectile in the attacker's facing direction
    
    if ( archetype == 2 )
    {
      // The spawn X is relative to the attacker's centre, shifted 7px back when it faces left.
      // Spawn Y is 14px above y.
      int ax = enemy.x + (enemy.facing == -1 ? ( (enemy.width>>1) - 7 ) : (enemy.width>>1));
      int ay = enemy.y - 14;
      // The 1000 passed here is stored as the hit points of the spawned projectile.
      launched = spawnActor( (byte)35, enemy.type, (byte)23, ax, ay, (byte)8, (short)1000, enemy.subtype, enemy.facing, (byte)6 );
    }
    else
    
                                            // ~~ type-7 -- type-specific mode 8 projectile for types 4, 5 and 6
    
    if ( archetype == 7 )
    {
      // This archetype uses a wider offset: 27px back when facing left, 15px forward when facing
      // right, and 18px up.
      int ax = enemy.x + (enemy.facing == -1 ? ( (enemy.width>>1) - 27 ) : ((enemy.width>>1) + 15));
      int ay = enemy.y - 18;
      
      // For any type other than 4, 5 or 6 nothing spawns, launched stays false and no cooldown is
      // set.
      if ( enemy.type == 4 )
        launched = spawnActor( (byte)38, enemy.type, (byte)23, ax, ay, (byte)8, (short)1000, enemy.subtype, enemy.facing, (byte)6 );
      else
      if ( enemy.type == 5 )
        launched = spawnActor( (byte)39, enemy.type, (byte)23, ax, ay, (byte)8, (short)1000, enemy.subtype, enemy.facing, (byte)6 );
      else
      if ( enemy.type == 6 )
        launched = spawnActor( (byte)40, enemy.type, (byte)23, ax, ay, (byte)8, (short)1000, enemy.subtype, enemy.facing, (byte)6 );
    }
    else
    
                                            // ~~ type-3 -- mode 9 projectile aimed at the player, no speed bonus
    
    if ( archetype == 3 )
    {
      int ax = enemy.x + (enemy.facing == -1 ? ( (enemy.width>>1) - 7 ) : (enemy.width>>1));
      int ay = enemy.y - 14;
      // Resetting the shared counter also removes the bonus from type 4 projectiles that are
      // already in flight.
      attackCounter = 0;
      // The direction is aimed at the player rather than taken from face. When the X positions are
      // equal the projectile goes right.
      launched = spawnActor( (byte)36, enemy.type, (byte)23, ax, ay, (byte)9, (short)1000, enemy.subtype, (byte) (enemy.x > GameCanvas.player.x ? -1 : 1), (byte)6 );
    }
    else
    
                                            // ~~ type-4 -- mode 9 projectile with speed stacking.
                                            // ~~ attackCounter grows by 3 per shot and wraps to -2 once it reaches 4.
    
    if ( archetype == 4 )
    {
      int ax = enemy.x + (enemy.facing == -1 ? ( (enemy.width>>1) - 7 ) : (enemy.width>>1));
      int ay = enemy.y - 14;
      
      // Starting from 0, successive shots give 3, 6, -2, 1, 4, -2, 1, 4, ..., so after the first
      // two shots the bonus cycles through three values.
      if ( attackCounter >= 4 ) attackCounter = -2;
      else attackCounter += 3;
      
      launched = spawnActor( (byte)36, enemy.type, (byte)23, ax, ay, (byte)9, (short)1000, enemy.subtype, (byte) (enemy.x > GameCanvas.player.x ? -1 : 1), (byte)6 );
    }
    else
    
                                            // ~~ type-5 -- mode 10 projectile aimed at the player, no speed bonus
    
    if ( archetype == 5 )
    {
      int ax = enemy.x + (enemy.facing == -1 ? ( (enemy.width>>1) - 7 ) : (enemy.width>>1));
      int ay = enemy.y - 14;
      attackCounter = 0;
      launched = spawnActor( (byte)37, enemy.type, (byte)23, ax, ay, (byte)10, (short)1000, enemy.subtype, (byte) (enemy.x > GameCanvas.player.x ? -1 : 1), (byte)6 );
    }
    else
    
                                            // ~~ type-6 -- mode 10 projectile with speed stacking
    
    if ( archetype == 6 )
    {
      int ax = enemy.x + (enemy.facing == -1 ? ( (enemy.width>>1) - 7 ) : (enemy.width>>1));
      int ay = enemy.y - 14;
      
      // The counter follows the same 3, 6, -2, 1, 4 cycle as type 4, and it is shared with type 4
      // because the field is static.
      if ( attackCounter >= 4 ) attackCounter = -2;
      else attackCounter += 3;
      
      launched = spawnActor( (byte)37, enemy.type, (byte)23, ax, ay, (byte)10, (short)1000, enemy.subtype, (byte) (enemy.x > GameCanvas.player.x ? -1 : 1), (byte)6 );
    }
    
                                            // %% cooldown after a successful spawn
                                            // !! types 4 and 6 use a fixed cooldown of 15 frames.
                                            // !! all other types use 15 plus a random offset of -14...14.
    
    if (launched)
    {
      // Types 4 and 6 fire at a fixed rhythm of 15 frames.
      if (archetype == 4 || archetype == 6)
      {
        enemy.cooldown = (byte)15;
      }
      else
      {
        // Java's % keeps the sign of the dividend, so nextInt() % 15 is in -14...14 and the
        // cooldown lands in 1...29.
        enemy.cooldown = (byte)(15 + (GameAssets.random.nextInt() % 15));
      }
    }
    
    return launched;
  }
  
  //--------------------------------------------------------------------------------
  
                                            // ~~ tickAttackState -- runs every logic frame for types 4...11 and
                                            // ~~ manages the two-phase attack cycle:
                                            // ~~   phase 0 (ready):  counts down cooldown to 0, then transitions to phase 1.
                                            // ~~   phase 1 (attack): when cooldown is 0, fires spawnAttack(), otherwise counts down.
                                            // ~~ switches mode to MODE_IDLE after firing so the enemy doesn't walk away.
  
  private static final void tickAttackState( Actor enemy )
  {                                         
                                            // ~~ phase 0 — counting down between attacks
    
    // When cooldown reaches 0 in phase 0, the phase 1 block below runs in the same call, and
    // because cooldown is still 0 it fires on that frame.
    if (enemy.phase == 0)
    {
      if (enemy.cooldown == 0)
      {
        enemy.phase = 1;
      }
      else
      {
        enemy.cooldown--;
      }
    }

                                            // ~~ phase 1 — about to fire
    if (enemy.phase == 1)
    {
      if (enemy.cooldown == 0)
      {

                                            // ~~ fire! set MODE_IDLE so the enemy doesn't move while firing
        if ( spawnAttack( enemy, enemy.subtype ) )
        {
                                            // ~~ play fire animation matching the facing direction and go idle
          
          Actor.setAnimation( enemy, (enemy.facing == 1) ? (byte)4 : (byte)5, true, (byte)1 );
          
          // The enemy stays in mode 0 until the attack animation completes. updateActor then
          // clears the phase and, except for types 7 and 11, sets mode 1.
          enemy.mode = 0;
        }
        else
        {
                                            // ~~ no projectile spawned — go back to phase 0
          enemy.phase = 0;
        }
      }
      else
      {
        enemy.cooldown--;
      }
    }
  }
  
  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  
                                            // ~~ map tile collision detection
                                            // ~~ isPathClear  -- samples two probe tiles along the leading edge
                                            // ~~   in the given direction (-1/1 horizontal, -2/2 vertical).
                                            // ~~   frame type 0 or 2 blocks movement; probes outside the map also block.
                                            // ~~   blockedTile is set to the x of the blocking cell.
                                            // ~~ isStandable  -- returns true when neither probe tile is of frame type 3
                                            // ~~   and the corner tile is not negative.
                                            // ~~ isHazardous  -- returns true when either probe tile is of frame type 2.
  
  public static final boolean isPathClear( int offsetPrevX, int offsetPrevY, short hitBoxWidth, short hitBoxHeight, byte offset, byte direction, boolean tuneOffset )
  {
    int xCoord = 0, yCoord = 0, yt = 0;
    
    try
    {
      int scrX = 0;
      int scrY = 0;
      
      // There is no default case. Any direction other than ±1 or ±2 probes the cell at (0,0)
      // twice.
      switch ( direction )
      {
        case -2:                            // ~~ movement direction: up
        
          xCoord = offsetPrevX + 2;
          if (tuneOffset)
          {
            // With tuneOffset, the up probe starts offset above y and the box height is
            // ignored. Without it, the probe starts above the top of the box.
            yCoord = offsetPrevY - offset;
          }
          else
          {
            yCoord = offsetPrevY - hitBoxHeight - offset;
          }
          scrX = offsetPrevX + hitBoxWidth - 2;
          scrY = yCoord;
        break;
        
        case -1:                            // ~~ movement direction: left
          xCoord = offsetPrevX - offset;
          yCoord = offsetPrevY - hitBoxHeight;
          scrX = xCoord;

          if (tuneOffset)
          {
            // Projectiles probe 2px below y, and walkers probe 2px above it. The second probe
            // spans the box height from yCoord.
            scrY = offsetPrevY + 2;
          }
          else
          {
            scrY = offsetPrevY - 2;
          }
        break;
        
        case 1:                             // ~~ movement direction: right
          xCoord = offsetPrevX + hitBoxWidth + offset;
          yCoord = offsetPrevY - hitBoxHeight;
          scrX = xCoord;

          if (tuneOffset)
          {
            scrY = offsetPrevY + 2;
          }
          else
          {
            scrY = offsetPrevY - 2;
          }
        break;
        
        case 2:                             // ~~ movement direction: down
        
          xCoord = offsetPrevX + 2;
          if (tuneOffset)
          {
            yCoord = offsetPrevY + hitBoxHeight;
          }
          else
          {
            // For downward moves without tuneOffset, the probe sits at y + offset - 2, not at
            // the bottom of the box.
            yCoord = offsetPrevY + offset - 2;
          }
          scrX = offsetPrevX + hitBoxWidth - 2;
          scrY = yCoord;
      }
      
                                            // ~~ evaluate two probe tiles
      
      byte tile_0 = LevelMap.tileMap[LevelMap.cellIndex( xCoord, yCoord )];
      byte tile_1 = LevelMap.tileMap[LevelMap.cellIndex( scrX, scrY )];
      
                                            // ~~ check for solid terrain
      
      if (LevelMap.frameType( tile_0 ) ==  0 || LevelMap.frameType( tile_0 ) ==  2)
      {
                                            // ~~ path blocked
        
        blockedTile = LevelMap.cellToPixelX( LevelMap.cellIndex( xCoord, yCoord ) );
        return false;
      }

                                            // ~~ check for solid terrain
      
      if (LevelMap.frameType( tile_1 ) ==  0 || LevelMap.frameType( tile_1 ) ==  2)
      {
                                            // ~~ path blocked
        
        blockedTile = LevelMap.cellToPixelX( LevelMap.cellIndex( scrX, scrY ) );
        return false;
      }
    }
    catch (Exception ignored)
    {
      // ~~ coordinate(s) out of range -- path is considered blocked
      return false;
    }
    return true;
  }
  
  //--------------------------------------------------------------------------------
  
  public static final boolean isStandable( int x, int y, short width, short height )
  {
        
    // The probes sit at the horizontal centre and at the left edge, both at y. The height
    // argument is not used.
    byte tile0 = LevelMap.tileMap[LevelMap.cellIndex( x + (width>>1), y )];
    byte tile1 = LevelMap.tileMap[LevelMap.cellIndex( x, y )];
    
                                            // ~~ return true only when neither probe tile is of frame type 3
    
    if (LevelMap.frameType( tile0 ) !=  3 && tile1 > -1 && LevelMap.frameType( tile1 ) !=  3) return true;
    
    return false;
  }
  
  //--------------------------------------------------------------------------------
  
  public static final boolean isHazardous( int x, int y, short width, short height )
  {
    
    // The same probe points as isStandable: horizontal centre and left edge at y.
    byte tile0 = LevelMap.tileMap[LevelMap.cellIndex( x + (width>>1), y )];
    byte tile1 = LevelMap.tileMap[LevelMap.cellIndex( x, y )];

                                            // ~~ return true if either probe tile is type 2 (hazard)
    
    if (LevelMap.frameType( tile0 ) ==  2
    ||  LevelMap.frameType( tile1 ) ==  2) return true;
    
    return false;
  }

  //--------------------------------------------------------------------------------
  
                                            // ~~ spawnActor — finds a recyclable slot in pool[] (or allocates a new one)
                                            // ~~ and initialises it with the given parameters.
                                            // ~~ returns false when every slot is in use.

  public static final boolean spawnActor( byte type, byte shooterType, byte imageSlot, int x, int y, byte mode, short hp, short damage, byte face, byte speed )
  {
    int slot = 0;
    boolean placed = false;
    
    // The first slot that is empty or has alive false is taken. At most 5 projectiles exist at
    // once, and slots are created lazily.
    while (slot < pool.length)
    {
      if (!placed)
      {
                                            // ~~ no pool entry yet -- allocate a new Actor
        
        if (pool[slot] == null)
        {
          pool[slot] = new Actor( type, imageSlot, x, y, mode, (short)0, (byte)1, hp, (short)0, damage, speed );
          
          placed = true;
        }
        else
        if (!pool[slot].alive)
        {
                                            // ~~ recycle an existing unused pool entry by re-initialising it in place
          
          pool[slot].reset( type, imageSlot, x, y, mode, (short)0, (byte)1, hp, (short)0, damage, speed );
          
          placed = true;
        }
      }
      
      if (!placed)
      {
        slot++;
        continue;
      }
      
      // These fields are set on both the new and the recycled path. stepIndex 0 restarts the arc
      // tables for modes 9 and 10.
      pool[slot].visible = true;
      
      pool[slot].stepIndex = 0;
      
      pool[slot].speed = speed;
      // The shooter's type is stored in kind.
      pool[slot].kind = shooterType;
      
      // moveDir is written only for -1. For any other face it keeps whatever the constructor or reset
      // left.
      if (face == -1)
      {
        pool[slot].moveDir = -1;
        
        Actor.setAnimation( pool[slot], (byte)1, true, (byte)-1 );
      }
      else
      {
        Actor.setAnimation( pool[slot], (byte)0, true, (byte)-1 );
      }
      break;
    }
    
    return placed;
  }
  
  //--------------------------------------------------------------------------------
  
                                            // ~~ deactivateAll -- marks every pool entry as inactive.
  
  public static final void deactivateAll( )
  {
    // Slots are kept but freed, so later spawns reuse the same Actor objects. Null slots are
    // skipped.
    for ( int i = 0; i < pool.length; i++ )
    {
      if ( pool[i] != null )
      {
        pool[i].alive = false;
        pool[i].visible = false;
      }
    }
  }
  
  //--------------------------------------------------------------------------------
  
}
