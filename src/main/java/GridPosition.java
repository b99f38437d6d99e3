/**
 * These handlers work on a parameter block in Actor.statData at localBase: x at +1, y at +2, speed
 * at +3 and direction at +4.
 */
final class GridPosition
{
  ////////////////////////////////////////////////////////////////////////////////////////
  //  SERVICE PROCEDURE
  ////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Convert position and direction from tile units to pixel units.
   */
  public static final void snapToGrid(Actor parent, int localBase)
  {
    // Convert position and direction from tiles to pixels.
    setX(localBase, getX(localBase) * SpriteLoader.minWidth);
    // Tile units are scaled by the smallest loaded sprite size. Example: x = 3 with minWidth 24
    // becomes 72. Running this twice scales the values again.
    setY(localBase, getY(localBase) * SpriteLoader.minHeight);
    setDirection(localBase, getDirection(localBase) * SpriteLoader.minWidth);
    
    // A negative index means the actor is not queued, and then the scroll target is left as it is.
    int queueIndex = TileScroller.addToQueue(parent);

    if (queueIndex >= 0)
    {
        // Scroll to the new position.
    	TileScroller.setScrollTarget(parent.mapX + getX(localBase),
    	                            parent.mapY + getY(localBase),
              true);
    }
  }

  /**
   * Maintain a position on a grid using scroll points.
   */
  public static final void moveAlongPath(Actor parent, int localBase, int eventParameter)
  {
    // Are we first in the queue?
    int actorSlot = parent.getIndex();
    // Actors other than the queue head return at once, so only the head drives the scroll target.
    int follow = TileScroller.getQueueHead();

    // Only run if we are first in the queue.
    if (follow != actorSlot)
    {
      return;
    }

    // Has the queue been activated?
    if (TileScroller.getQueueState() == 0)
    {
      // No, so activate it now.
    	TileScroller.setQueueState((byte) 1);

        // Set the scroll speed limit.
        TileScroller.setScrollLimit(getDirection(localBase));
    }

    // Get the next nominal position.
    int baseX = getX(localBase);
    int baseY = getY(localBase);

    // While the queue is moving, update the scroll point.
    if (TileScroller.getQueueState() == 1)
    {
      // Update the scroll point.
    	TileScroller.setScrollTarget(baseX + parent.mapX, baseY + parent.mapY, false);
    }
    else
    {
      // Position ourselves relative to the current queue head.
      int base2 = Actor.getUnit(follow).findSlot(12);

      if (base2 == -1)
      {
        // No scroll follow? Then scroll to our new position.
    	  TileScroller.setScrollTarget(baseX, baseY, true);
      }
      else
      {
        // Scale our speed by the speed of the queue head.
        int baseSpeed = getSpeed(localBase);
        int otherSpeed = ActorFields.getSpeed(base2);
        // Speeds are fixed point, with 1024 as 1.0. Example: (512 * 2048) >> 10 = 1024.
        int speed = (baseSpeed * otherSpeed) >> 10;

        // Compute the scroll point.
        int otherMovementX = ActorFields.getX(base2);
        int otherMovementY = ActorFields.getY(base2);

        // Same scale: speed 1024 with movement 2048 moves the point by 2048.
        baseX += (speed * otherMovementX) >> 10;
        baseY += (speed * otherMovementY) >> 10;

        // Only set the scroll point if it moved.
        if ( (baseX != getX(localBase)) ||
             (baseY != getY(localBase)) )
        {
          TileScroller.setScrollTarget(baseX, baseY, false);
        }
      }
    }
  }

  /**
   * Remove the character from the scroll queue.
   */
  public static final void clearTile(Actor parent, int localBase)
  {
    // Just remove the character from the queue.
	  TileScroller.removeFromQueue(parent.getIndex());
  }
  
  ////////////////////////////////////////////////////////////////////////////////////////
  // PARAMETER BLOCK ACCESSORS/MUTATORS
  ////////////////////////////////////////////////////////////////////////////////////////
  /**
   * @return int position along X axis as unit count.
   */
  public static final int getX(int base)
  {
    return Actor.statData[base + 1];
  }

  /**
   * Write position along X axis as unit count.
   */
  public static final void setX(int base, int posX)
  {
    Actor.statData[base + 1] = posX;
  }

  /**
   * @return int position along Y axis as unit count.
   */
  public static final int getY(int base)
  {
    return Actor.statData[base + 2];
  }

  /**
   * Write position along y axis as unit count.
   */
  public static final void setY(int base, int posY)
  {
    Actor.statData[base + 2] = posY;
  }

  /**
   * @return int speed factor of the movement.
   */
  public static final int getSpeed(int base)
  {
    return Actor.statData[base + 3];
  }

  /**
   * @return int facing direction of the actor in units.
   */
  public static final int getDirection(int base)
  {
    return Actor.statData[base + 4];
  }

  /**
   * Write facing direction of the actor in units.
   */
  public static final void setDirection(int base, int direction)
  {
    Actor.statData[base + 4] = direction;
  }
}
