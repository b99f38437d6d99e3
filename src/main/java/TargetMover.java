/**
 * Spawns a unit of type 44, or 45 when Hud.useSecondary is 1, points the follower from the actor's
 * slot 7 at it, and applies action 200. It stops if the Hud left count in use is not positive or
 * slot 7 or the follower's slot 8 is absent. With no current target but a slot 13 heading, the
 * spawn lies stepSize from the follower: +y for 136 to 224, -x for 225 to 315, +x for 45 to 135,
 * else -y, clamped to the view. Otherwise it spawns at the target or, lacking slot 13, the
 * follower, shifted in y when slot 27 exists.
 */
final class TargetMover {
  public static final int stepSize = 5 * SpriteLoader.minWidth << 10;

  public static final void moveTowardTarget(Actor actor, int index, short[] args) {
    if ((Hud.useSecondary == 0 && Hud.getLeft() <= 0) ||
        (Hud.useSecondary == 1 && Hud.secondaryLeft <= 0)) {
      return;
    }

    int ref = actor.findSlot(7);
    if (ref == -1) {
      return;
    }

    Actor follower = Actor.getUnit(FollowBehavior.getTarget(ref));
    int followRef = follower.findSlot(8);
    if (followRef == -1) {
      return;
    }

    int target = TargetFinder.getTargetCurrent(followRef);
    if (target == -1) {
      int x = follower.getMapX();
      int y = follower.getMapY();

      int dirRef = actor.findSlot(13);
      if (dirRef == -1) {
        target = follower.getIndex();
      } else {
        int heading = DirectionHelper.getHeading(dirRef);
        if (heading <= 315 && heading >= 45) {
          if (heading > 135 && heading < 225) {
            y += stepSize;
            if ((y >> 10) > TileScroller.viewBottom) {
              y = TileScroller.viewBottom << 10;
            }
          } else if (heading > 180) {
            x -= stepSize;
            if ((x >> 10) < TileScroller.viewLeft) {
              x = TileScroller.viewLeft << 10;
            }
          } else {
            x += stepSize;
            if ((x >> 10) > TileScroller.viewRight) {
              x = TileScroller.viewRight << 10;
            }
          }
        } else {
          y -= stepSize;
          if ((y >> 10) < TileScroller.viewTop) {
            y = TileScroller.viewTop << 10;
          }
        }

        Actor spawned;
        if (Hud.useSecondary == 0) {
          spawned = Actor.allocate(44, x, y, actor.getOwnerId(), (byte) 0);
        } else {
          spawned = Actor.allocate(45, x, y, actor.getOwnerId(), (byte) 0);
        }
        CharacterManager.spawnCharacter(spawned);

        int newRef = follower.loadSlot(7);
        FollowBehavior.setTarget(newRef, spawned.getIndex());
        FollowBehavior.setState(newRef, 0);
        CharacterManager.applyActionToCharacter(actor.getIndex(), 200);
      }
    }

    if (target != -1) {
      Actor targetActor = Actor.getUnit(target);
      int x = targetActor.getMapX();
      int y = targetActor.getMapY();

      int refAlt = targetActor.findSlot(27);
      if (refAlt != -1) {
        y += ArchetypeStore.getSlotClipHeight(SpriteRenderer.getSpriteId(refAlt)) << 10;
      }

      Actor spawnedAtTarget;
      if (Hud.useSecondary == 0) {
        spawnedAtTarget = Actor.allocate(44, x, y, actor.getOwnerId(), (byte) 0);
      } else {
        spawnedAtTarget = Actor.allocate(45, x, y, actor.getOwnerId(), (byte) 0);
      }
      CharacterManager.spawnCharacter(spawnedAtTarget);

      int newRef = follower.loadSlot(7);
      FollowBehavior.setTarget(newRef, spawnedAtTarget.getIndex());
      FollowBehavior.setState(newRef, 0);
      CharacterManager.applyActionToCharacter(actor.getIndex(), 200);
    }
  }
}
