/**
 * Applies a script's link settings to the entity; nothing changes if it has no component 10.
 */
final class LinkScriptCommand {
	
	// Reads three script arguments from the given offset and applies them to the entity's link component.
	public static final void execute(Actor entity, int offset, short[] args) {
		short linkFlag = args[offset++];
		short offsetX = args[offset++];
		short copyFlag = args[offset++];
		int link = entity.findSlot(10);
		if (link != -1) {
			FollowerLink.setLinkFlag(link, linkFlag);
			FollowerLink.setOffsetX(link, offsetX);
			FollowerLink.setCopyFlag(link, copyFlag);
			int component;
			// Copy flag 1 steers the linked entity by its stored heading and turns this entity to it;
			// otherwise this entity turns to the last angle of its target finder (component 8).
			if (copyFlag == 1) {
				Actor linked = Actor.getUnit(FollowerLink.getLinkedId(link));
				component = linked.findSlot(12);
				int facing = entity.findSlot(13);
				if (component != -1 && facing != -1) {
					ActorFields.steer(linked, component, ActorFields.getExtra(component));
					DirectionHelper.turnTowards(entity, facing, ActorFields.getExtra(component));
				}
			} else {
				component = entity.findSlot(13);
				int finder = entity.findSlot(8);
				if (component != -1 && finder != -1) {
					int angle = TargetFinder.getTargetAngle(finder);
					// A negative angle leaves the current heading as it is.
					if (angle > -1) {
						DirectionHelper.turnTowards(entity, component, angle);
					}
				}
			}

		}
	}

}
