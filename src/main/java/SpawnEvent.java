/**
 * Reads six shorts from args, starting at offset: archetype, x, y, an ignored value, layer and a
 * flag. It then allocates and spawns an actor at those coordinates, active only when the flag
 * equals 1.
 */
final class SpawnEvent {
   public static final void spawnFromEvent(Actor actor, int offset, short[] args) {
      short archetype = args[offset];
      offset++;
      short x = args[offset];
      offset++;
      short y = args[offset];
      offset++;
      short unusedArg = args[offset];
      offset++;
      short layer = args[offset];
      offset++;
      short enabledFlag = args[offset];
      offset++;
      Actor spawned = Actor.allocate(archetype, x, y, (byte)layer, (byte)0);
      CharacterManager.spawnCharacter(spawned);
      spawned.setActive(enabledFlag == 1);
   }
}
