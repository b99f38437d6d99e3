/**
 * Reads eight shorts from args and spawns a unit of that kind at the actor's position plus a cell
 * offset; kind 80 also adds (randomInRange(0, 10) - 5) times 1024 on each axis. The spawn is
 * active only when locked is 1 and copies spawnerId. When linked is 1 it gets a slot 10 link
 * storing offsets, copy flag and the actor's index, and a spawn indexed below the actor takes its
 * active state from view clipping. hasFollower 1 points the actor's slot 7 at it.
 */
final class UnitFactory {
  public static final void createUnit(Actor actor, int index, short[] args) {
    short kind = args[index++];
    short reserved = args[index++];
    short cellX = args[index++];
    short cellY = args[index++];
    short locked = args[index++];
    short linked = args[index++];
    short hasFollower = args[index++];
    short copyFlag = args[index++];

    // Offset is a cell count times SpriteLoader minimum size; the same values are stored on the
    // link below.
    int offsetX = cellX * SpriteLoader.minWidth;
    int offsetY = cellY * SpriteLoader.minHeight;

    int x = actor.getMapX();
    int y = actor.getMapY();

    if (kind == 80) {
      x += (RandomUtil.randomInRange(0, 10) - 5) * 1024;
      y += (RandomUtil.randomInRange(0, 10) - 5) * 1024;
    }

    Actor spawned = Actor.allocate(kind, x + offsetX, y + offsetY, actor.getOwnerId(), (byte) 0);
    spawned.setActive(locked == 1);
    spawned.spawnerId = actor.spawnerId;

    CharacterManager.spawnCharacter(spawned);

    if (linked == 1) {
      if (spawned.index < actor.index) {
        spawned.setActive(TileScroller.clipActorToView(spawned, false));
      }

      int linkId = spawned.loadSlot(10);
      FollowerLink.setOffsetX(linkId, offsetX);
      FollowerLink.setOffsetY(linkId, offsetY);
      FollowerLink.setCopyFlag(linkId, copyFlag);
      FollowerLink.setLinkFlag(linkId, 0);
      FollowerLink.setLinkedId(linkId, actor.getIndex());

      if (hasFollower == 1) {
        int followerId = actor.loadSlot(7);
        FollowBehavior.setTarget(followerId, spawned.getIndex());
        FollowerLink.setLinkFlag(linkId, 1);
        FollowBehavior.setState(followerId, 1);
      }
    }
  }
}
