/**
 * Periodically alerts units near an entity. tickCooldown adds elapsed time to a counter in the
 * entity's stat block and, once it passes 1500, scans every active unit whose type descends from
 * the stored team value and lies within the stored radius, spawning it through CharacterManager
 * and applying action 210. The counter then restarts at zero; resetCooldown also zeroes it.
 */
final class UnitAlertHelper {
	
	public static final int updateCycle = Actor.eighthCycle;
	
	public static final void alertNearbyUnits(int x, int y, int data) {
		// Radius is scaled by SpriteLoader.minWidth only, while distances below drop the 10
		// fractional position bits.
		int radius = getAlertRadius(data) * SpriteLoader.minWidth;

		for(int index = 0; index < Actor.activeCount; ++index) {
			Actor unit = Actor.getUnit(index);
			// Free units (type -1) and dead units are never alerted.
			if (unit.type != -1) {
				boolean matches = TableData.isAncestor(unit.type, getTeam(data));
				if (matches && !unit.isDone()) {
					// Both points are compared in whole units, positions shifted right by 10.
					int[] delta = new int[]{Math.abs((x >> 10) - (unit.getMapX() >> 10)), Math.abs((y >> 10) - (unit.getMapY() >> 10))};
					int distance = FixedMath.length(delta);
					if (distance <= radius) {
						CharacterManager.spawnCharacter(unit);
						CharacterManager.applyActionToCharacter(index, 210);
					}
				}
			}
		}

	}

	public static final void resetCooldown(Actor entity, int data) {
		setCooldown(data, 0);
	}

	public static final void tickCooldown(Actor entity, int data, int elapsed) {
		int cooldown = getCooldown(data) + elapsed;
		// Example: counter 1490 plus 16 gives 1506, which fires the alert and stores 0, dropping
		// the 6 over the threshold.
		if (cooldown > 1500) {
			alertNearbyUnits(entity.mapX, entity.mapY, data);
			cooldown = 0;
		}

		setCooldown(data, cooldown);
	}

	public static final void onNoop(Actor entity, int data) {}

	public static final int getAlertRadius(int data) {
		return Actor.statData[data + 1];
	}

	public static final int getTeam(int data) {
		return Actor.statData[data + 2];
	}

	public static final int getCooldown(int data) {
		return Actor.statData[data + 3];
	}

	public static final void setCooldown(int data, int value) {
		Actor.statData[data + 3] = value;
	}

}
