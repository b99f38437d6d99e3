/**
 * Keeps an entity inside a rectangle read from the four stat slots after data, each value scaled
 * by 1024 and by SpriteLoader.minWidth. The third and fourth values are added to left and top, so
 * they act as width and height rather than edges. When an axis is clamped, the slot-12 component's
 * coordinate on that axis is set to the same value.
 */
final class BoundsClamp {
	
	public static final int updateCycle = Actor.eighthCycle;
	
	public static final void onNoop(Actor entity, int data) {}

	public static final void clampToBounds(Actor entity, int data, int elapsed) {
		// Bounds are stored in whole units; positions carry 10 fractional bits.
		int left = (getBoundsLeft(data) << 10) * SpriteLoader.minWidth;
		int top = (getBoundsTop(data) << 10) * SpriteLoader.minWidth;
		// Example with minWidth 1: left 5 and right 20 give a lower limit of 5120 and an upper
		// limit of 5120 + 20480 = 25600.
		int right = (getBoundsRight(data) << 10) * SpriteLoader.minWidth;
		int bottom = (getBoundsBottom(data) << 10) * SpriteLoader.minWidth;
		int body;
		// Each axis is clamped on its own, and at most one side of an axis can apply in a call.
		if (entity.getMapX() < left) {
			entity.setMapX(left);
			body = entity.findSlot(12);
			if (body != -1) {
				ActorFields.setX(body, left);
			}
		} else if (entity.getMapX() > left + right) {
			entity.setMapX(left + right);
			body = entity.findSlot(12);
			if (body != -1) {
				ActorFields.setX(body, left + right);
			}
		}
		if (entity.getMapY() < top) {
			entity.setMapY(top);
			body = entity.findSlot(12);
			if (body != -1) {
				ActorFields.setY(body, top);
			}
		} else if (entity.getMapY() > top + bottom) {
			entity.setMapY(top + bottom);
			body = entity.findSlot(12);
			if (body != -1) {
				ActorFields.setY(body, top + bottom);
			}
		}
	}

	public static final void onNoop2(Actor entity, int data) {}

	public static final int getBoundsLeft(int data) {
		return Actor.statData[data + 1];
	}

	public static final int getBoundsTop(int data) {
		return Actor.statData[data + 2];
	}

	public static final int getBoundsRight(int data) {
		return Actor.statData[data + 3];
	}

	public static final int getBoundsBottom(int data) {
		return Actor.statData[data + 4];
	}
}
