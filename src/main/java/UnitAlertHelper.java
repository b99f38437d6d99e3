/**
 * Periodically wakes enemy units near the entity.
 */
final class UnitAlertHelper {
	
	public static final int unitSize = Entity.dataSize;
	
	public static final void alertNearbyUnits(int x, int y, int data) {
		int radius = getAlertRadius(data) * Metrics.minWidth;

		for(int index = 0; index < Entity.count; ++index) {
			Entity unit = Entity.get(index);
			// Units with faction -1 and dead units are never alerted.
			if (unit.faction != -1) {
				boolean matches = Factions.isTarget(unit.faction, getTeam(data));
				if (matches && !unit.isDead()) {
					// Positions drop their 10 fractional bits, so distance and radius are both in
					// whole units.
					int[] delta = new int[]{Math.abs((x >> 10) - (unit.getX() >> 10)), Math.abs((y >> 10) - (unit.getY() >> 10))};
					int distance = MathUtil.length(delta);
					if (distance <= radius) {
						AiController.wake(unit);
						AiController.setState(AiController.brainOf(index), 210);
					}
				}
			}
		}

	}

	public static final void resetCooldown(Entity entity, int data) {
		setCooldown(data, 0);
	}

	public static final void tickCooldown(Entity entity, int data, int elapsed) {
		int cooldown = getCooldown(data) + elapsed;
		// Any time past 1500 is discarded. For example, 1400 + 200 triggers an alert and resets
		// the count to 0, not 100.
		if (cooldown > 1500) {
			alertNearbyUnits(entity.x, entity.y, data);
			cooldown = 0;
		}

		setCooldown(data, cooldown);
	}

	public static final void onNoop(Entity entity, int data) {}

	public static final int getAlertRadius(int data) {
		return Entity.componentData[data + 1];
	}

	public static final int getTeam(int data) {
		return Entity.componentData[data + 2];
	}

	public static final int getCooldown(int data) {
		return Entity.componentData[data + 3];
	}

	public static final void setCooldown(int data, int value) {
		Entity.componentData[data + 3] = value;
	}

}
