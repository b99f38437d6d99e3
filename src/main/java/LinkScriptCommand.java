/**
 * Applies a script's link settings to the entity; nothing changes if it has no component 10.
 */
final class LinkScriptCommand {
	
	// Reads three script arguments from the given offset and applies them to the entity's link component.
	public static final void execute(Entity entity, int offset, short[] args) {
		short target = args[offset++];
		short slot = args[offset++];
		short mode = args[offset++];
		int link = entity.findComponent(10);
		if (link != -1) {
			LinkComponent.setLinkTarget(link, target);
			LinkComponent.setLinkSlot(link, slot);
			LinkComponent.setLinkMode(link, mode);
			int component;
			// Mode 1 copies the linked entity's physics layer onto this entity's render layer;
			// other modes take the layer from the animation component.
			if (mode == 1) {
				Entity linked = Entity.get(LinkComponent.getLinkedEntity(link));
				component = linked.findComponent(12);
				int render = entity.findComponent(13);
				if (component != -1 && render != -1) {
					PhysicsBody.setLayer(linked, component, PhysicsBody.getLayer(component));
					RenderComponent.setLayer(entity, render, PhysicsBody.getLayer(component));
				}
			} else {
				component = entity.findComponent(13);
				int anim = entity.findComponent(8);
				if (component != -1 && anim != -1) {
					int layer = AnimComponent.getLayer(anim);
					// A negative animation layer leaves the current render layer as it is.
					if (layer > -1) {
						RenderComponent.setLayer(entity, component, layer);
					}
				}
			}

		}
	}

}
