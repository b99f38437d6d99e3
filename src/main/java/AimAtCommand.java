/**
 * Turns the actor toward the nearest unit of a group within range, aiming at the body edge that
 * faces the actor when the target has a body. On success it sends action 191 and steers the slot
 * 12 link. With no slot 12 or no target in range it sends action 192 instead.
 */
final class AimAtCommand {
    public static final void execute(Actor actor, int index, short[] args) {
        short range = args[index];
        index++;
        short group = args[index];
        index++;
        int aimLink = actor.findSlot(12);
        if (aimLink != -1) {
            // The range argument is scaled by SpriteLoader.minWidth, so range 3 with a minWidth of
            // 16 searches 48 map units.
            int targetId = TargetFinder.findNearestGroupChecked(actor, actor.isVisible(), group, -1, range * SpriteLoader.minWidth, 0);
            if (targetId != -1) {
                Actor target = Actor.getUnit(targetId);
                int[] origin = {actor.getMapX(), actor.getMapY()};
                int[] targetPos = {target.getMapX(), target.getMapY()};
                int bodyId = -1;
                int bodyLink = target.findSlot(9);
                if (bodyLink != -1 && (bodyId = MovementCommands.getMovementObject(bodyLink)) != -1) {
                    // rect is x1, y1, x2, y2 relative to the target, so each corner is shifted by
                    // the target's map position.
                    int[] rect = ArchetypeStore.getSlotRect(bodyId);
                    rect[0] += targetPos[0];
                    rect[1] += targetPos[1];
                    rect[2] += targetPos[0];
                    rect[3] += targetPos[1];
                    int major = 0;
                    int minor = 1;
                    int[] edge = {0, 0, 0, 0};
                    // Pick the longer side of the body as the major axis
                    if (rect[2] - rect[0] < rect[3] - rect[1]) {
                        major = 1;
                        minor = 0;
                    }
                    // If the actor lies strictly inside the major span, the aim goes to the long
                    // side nearest it; otherwise it goes to the short side at the near end. For
                    // example, rect 0,0,100,20 with the actor at 50,-10 gives the edge 0,0 to
                    // 100,0.
                    if (origin[major] > rect[major] && origin[major] < rect[major + 2]) {
                        edge[major] = rect[major];
                        edge[major + 2] = rect[major + 2];
                        if (origin[minor] < rect[minor]) {
                            int side = rect[minor];
                            edge[minor + 2] = side;
                            edge[minor] = side;
                        } else {
                            int side = rect[minor + 2];
                            edge[minor + 2] = side;
                            edge[minor] = side;
                        }
                    } else {
                        edge[minor] = rect[minor];
                        edge[minor + 2] = rect[minor + 2];
                        if (origin[major] < rect[major]) {
                            int side = rect[major];
                            edge[major + 2] = side;
                            edge[major] = side;
                        } else {
                            int side = rect[major + 2];
                            edge[major + 2] = side;
                            edge[major] = side;
                        }
                    }
                    // targetPos is passed in with edge and origin, and the heading below is
                    // measured from it.
                    CollisionMath.closestPointOnSegment(edge, origin, targetPos);
                }
                int[] toActor = {origin[0] - targetPos[0], origin[1] - targetPos[1]};
                int[] up = {0, 1024};
                // For vectors pointing right, the heading is 360 minus angleBetween, so the two
                // sides get distinct headings.
                int angle = toActor[0] > 0 ? 360 - FixedMath.angleBetween(toActor, up) : FixedMath.angleBetween(toActor, up);
                CharacterManager.applyActionToCharacter(actor.getIndex(), 191);
                // Mode is forced to 0 only for the steer call and restored afterwards, so the slot
                // keeps its configured mode.
                int savedMode = ActorFields.getMode(aimLink);
                ActorFields.setMode(aimLink, 0);
                ActorFields.steer(actor, aimLink, angle);
                ActorFields.setMode(aimLink, savedMode);
                return;
            }
        }
        CharacterManager.applyActionToCharacter(actor.getIndex(), 192);
    }
}
