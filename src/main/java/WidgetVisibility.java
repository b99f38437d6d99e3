/**
 * Reveals the unit reached through the actor's slot 7, only while the layer of that unit's owner
 * is visible.
 */
final class WidgetVisibility
{

    /**
     * Shows the component-7 target when its layer is visible.
     */
    public static final void showIfAllowed(Actor actor, int index, short[] data)
    {
        int linkIndex = actor.findSlot(7);
        // An actor with no slot 7 is left unchanged.
        if (linkIndex == -1)
            return;
        Actor target = Actor.getUnit(FollowBehavior.getTarget(linkIndex));
        MapLayer layer = LayerLoader.getLayer(target.getOwnerId());
        // A hidden layer leaves the target's visibility as it was; this method never hides
        // anything.
        if (layer.isVisible())
            target.setVisible(true);
    }

}
