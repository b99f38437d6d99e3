/**
 * Keeps an entity moving in step with the actor named by its slot-10 link component. snapToTarget
 * records the target's current map position in the two stat slots after data, and moveRelativeTo
 * then adds the target's movement since that record to the entity and stores the new position.
 * snapToTarget should therefore run before the first moveRelativeTo, or the first step is measured
 * from whatever those slots held. Both methods do nothing when the slot or the linked id is -1.
 */
final class AttachmentSync {
	
	public static final int updateCycle = Actor.eighthCycle;

	public static final void snapToTarget(Actor entity, int data) {
		int link = entity.findSlot(10);
		if (link != -1) {
			int targetIndex = FollowerLink.getLinkedId(link);
			if (targetIndex != -1) {
				Actor target = Actor.getUnit(targetIndex);
				int targetX = target.getMapX();
				int targetY = target.getMapY();
				setOffsetX(data, targetX);
				setOffsetY(data, targetY);
			}
		}
	}

	// Moves the entity by the distance its target moved since the last update.
	public static final void moveRelativeTo(Actor entity, int data, int elapsed) {
		int link = entity.findSlot(10);
		if (link != -1) {
			int targetIndex = FollowerLink.getLinkedId(link);
			if (targetIndex != -1) {
				Actor target = Actor.getUnit(targetIndex);
				int targetX = target.getMapX();
				int targetY = target.getMapY();
				// Example: stored target x 100, target now at 130, entity at 50 gives a new entity
				// x of 80.
				entity.setMapX(entity.getMapX() + targetX - getOffsetX(data));
				entity.setMapY(entity.getMapY() + targetY - getOffsetY(data));
				// Storing the new target position makes the next call move by only the next
				// change.
				setOffsetX(data, targetX);
				setOffsetY(data, targetY);
			}
		}
	}
	
	public static final void onNoop(Actor entity, int data) {}

	public static final int getOffsetX(int data) {
		return Actor.statData[data + 1];
	}

	public static final void setOffsetX(int data, int value) {
		Actor.statData[data + 1] = value;
	}

	public static final int getOffsetY(int data) {
		return Actor.statData[data + 2];
	}

	public static final void setOffsetY(int data, int value) {
		Actor.statData[data + 2] = value;
	}
}
