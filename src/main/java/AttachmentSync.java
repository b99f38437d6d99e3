/**
 * Makes an entity follow its linked target by the target's movement, not by its position.
 */
final class AttachmentSync {
	
	public static final int unitSize = Entity.dataSize;

	/**
	 * Records the target's current position as the baseline, so the next move shifts by zero.
	 */
	public static final void snapToTarget(Entity entity, int data) {
		int link = entity.findComponent(10);
		if (link != -1) {
			int targetIndex = LinkComponent.getLinkedEntity(link);
			if (targetIndex != -1) {
				Entity target = Entity.get(targetIndex);
				int targetX = target.getX();
				int targetY = target.getY();
				setOffsetX(data, targetX);
				setOffsetY(data, targetY);
			}
		}
	}

	// Moves the entity by the distance its target moved since the last update.
	public static final void moveRelativeTo(Entity entity, int data, int elapsed) {
		int link = entity.findComponent(10);
		if (link != -1) {
			int targetIndex = LinkComponent.getLinkedEntity(link);
			if (targetIndex != -1) {
				Entity target = Entity.get(targetIndex);
				int targetX = target.getX();
				int targetY = target.getY();
				// If the target went from x 100 to 130, the entity moves +30. The baseline is
				// updated afterwards so the same motion isn't applied twice.
				entity.setX(entity.getX() + targetX - getOffsetX(data));
				entity.setY(entity.getY() + targetY - getOffsetY(data));
				setOffsetX(data, targetX);
				setOffsetY(data, targetY);
			}
		}
	}
	
	public static final void onNoop(Entity entity, int data) {}

	public static final int getOffsetX(int data) {
		return Entity.componentData[data + 1];
	}

	public static final void setOffsetX(int data, int value) {
		Entity.componentData[data + 1] = value;
	}

	public static final int getOffsetY(int data) {
		return Entity.componentData[data + 2];
	}

	public static final void setOffsetY(int data, int value) {
		Entity.componentData[data + 2] = value;
	}
}
