/**
 * Keeps an entity inside a rectangle stored in its component data.
 */
final class BoundsClamp {
	
	public static final int unitSize = Entity.dataSize;
	
	public static final void onNoop(Entity entity, int data) {}

	/**
	 * Right and bottom are extents added to left and top. For example, left 2 and right 10 with
	 * minWidth 1 clamp x to 2048..12288.
	 */
	public static final void clampToBounds(Entity entity, int data, int elapsed) {
		// Bounds are stored in whole units; positions carry 10 fractional bits.
		int left = (getBoundsLeft(data) << 10) * Metrics.minWidth;
		int top = (getBoundsTop(data) << 10) * Metrics.minWidth;
		int right = (getBoundsRight(data) << 10) * Metrics.minWidth;
		int bottom = (getBoundsBottom(data) << 10) * Metrics.minWidth;
		int body;
		// The physics body is moved too, so it stays in step with the entity.
		if (entity.getX() < left) {
			entity.setX(left);
			body = entity.findComponent(12);
			if (body != -1) {
				PhysicsBody.setX(body, left);
			}
		} else if (entity.getX() > left + right) {
			entity.setX(left + right);
			body = entity.findComponent(12);
			if (body != -1) {
				PhysicsBody.setX(body, left + right);
			}
		}
		if (entity.getY() < top) {
			entity.setY(top);
			body = entity.findComponent(12);
			if (body != -1) {
				PhysicsBody.setY(body, top);
			}
		} else if (entity.getY() > top + bottom) {
			entity.setY(top + bottom);
			body = entity.findComponent(12);
			if (body != -1) {
				PhysicsBody.setY(body, top + bottom);
			}
		}
	}

	public static final void onNoop2(Entity entity, int data) {}

	public static final int getBoundsLeft(int data) {
		return Entity.componentData[data + 1];
	}

	public static final int getBoundsTop(int data) {
		return Entity.componentData[data + 2];
	}

	public static final int getBoundsRight(int data) {
		return Entity.componentData[data + 3];
	}

	public static final int getBoundsBottom(int data) {
		return Entity.componentData[data + 4];
	}
}
