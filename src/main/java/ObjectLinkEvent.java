/**
 * Spawns an actor of the archetype read from args at this actor's map position. The position is
 * shifted by ArchetypeStore's marker bounds (scaled up by 10 bits) when the slot-27 sprite carries
 * marker 2. If the new actor has a slot-18 layout and this actor's slot-8 finder has a current
 * target, it measures the angle of the spawn point around the target against the vector (0, 1024).
 * When delta x is positive, that angle is mirrored to 360 minus the angle. The result drives the
 * path layout and, when present, the slot-13 turn.
 */
final class ObjectLinkEvent {
   public static final void applyLinkEvent(Actor actor, int offset, short[] args) {
      short archetype = args[offset];
      offset++;
      int x = actor.getMapX();
      int y = actor.getMapY();
      int linked = actor.findSlot(27);
      if (linked != -1 && ArchetypeStore.findSlotMarker(2, SpriteRenderer.getSpriteId(linked))) {
         x += ArchetypeStore.boundsX << 10;
         y += ArchetypeStore.boundsY << 10;
      }

      Actor spawned = Actor.allocate(archetype, x, y, LayerLoader.findLayerIndex(2), (byte)0);
      CharacterManager.spawnCharacter(spawned);
      int layout = spawned.findSlot(18);
      if (layout != -1) {
         int follow = actor.findSlot(8);
         if (follow != -1) {
            int targetId = TargetFinder.getTargetCurrent(follow);
            if (targetId != -1) {
               Actor target = Actor.getUnit(targetId);
               int[] delta = new int[2];
               int[] up = new int[2];
               delta[0] = x - target.getMapX();
               delta[1] = y - target.getMapY();
               up[0] = 0;
               up[1] = 1024;
               int angle = delta[0] > 0 ? 360 - FixedMath.angleBetween(delta, up) : FixedMath.angleBetween(delta, up);
               PathMover.setupLayout(layout, spawned, target.getMapX(), target.getMapY(), angle);
               int turn = spawned.findSlot(13);
               if (turn != -1) {
                  DirectionHelper.turnTowards(spawned, turn, angle);
               }
            }
         }
      }

   }
}
