/**
 * Finds the first active actor of type 18, scanning indices upward, and spawns a new actor of the
 * type read from the script at that actor's map position; if none is found, nothing happens.
 */
final class FindCloneCommand {
    public static final void cloneFirstTypeEighteen(Actor caller, int n, short[] sArray) {
        int n2;
        short s = sArray[n];
        Actor actor = null;
        for (n2 = 0; n2 < Actor.activeCount && actor == null; ++n2) {
            if (Actor.getUnit(n2).type != 18) continue;
            actor = Actor.getUnit(n2);
        }
        if (actor != null) {
            Actor actor2 = Actor.allocate(s, actor.getMapX(), actor.getMapY(), (byte) 1, (byte) 0);
            CharacterManager.spawnCharacter(actor2);
            actor2.setActive(true);
        }
    }
}
