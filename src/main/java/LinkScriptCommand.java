/**
 * Applies a script's link settings to the entity; nothing changes if it has no component 10.
 */
final class LinkScriptCommand {
	
	// Reads three script arguments from the given offset and applies them to the entity's link component.
	public static final void execute(Actor entity, int offset, short[] args) {
		short target = args[offset++];
		short slot = args[offset++];
		short mode = args[offset++];
		int link = entity.findSlot(10);
		if (link != -1) {
			FollowerLink.setLinkFlag(link, target);
			FollowerLink.setOffsetX(link, slot);
			FollowerLink.setCopyFlag(link, mode);
			int component;
			// Mode 1 copies the linked entity's physics layer onto this entity's render layer;
			// other modes take the layer from the animation component.
			if (mode == 1) {
				Actor linked = Actor.getUnit(FollowerLink.getLinkedId(link));
				component = linked.findSlot(12);
				int render = entity.findSlot(13);
				if (component != -1 && render != -1) {
					ActorFields.steer(linked, component, ActorFields.getExtra(component));
					DirectionHelper.turnTowards(entity, render, ActorFields.getExtra(component));
				}
			} else {
				component = entity.findSlot(13);
				int anim = entity.findSlot(8);
				if (component != -1 && anim != -1) {
					int layer = TargetFinder.getTargetAngle(anim);
					// A negative animation layer leaves the current render layer as it is.
					if (layer > -1) {
						DirectionHelper.turnTowards(entity, component, layer);
					}
				}
			}

		}
	}

}
