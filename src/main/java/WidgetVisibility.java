final class WidgetVisibility
{

    // ========== 公有方法 ==========

    /**
     * 当绑定目标所在图层处于激活状态时显示该目标。
     */
    public static final void showIfAllowed(Actor actor, int index, short[] data)
    {
        // Link kind 7 yields -1 when absent; the method then returns without changing any
        // visibility.
        int linkIndex = actor.findSlot(7);
        if (linkIndex == -1)
            return;
        Actor target = Actor.getUnit(FollowBehavior.getTarget(linkIndex));
        MapLayer layer = LayerLoader.getLayer(target.getOwnerId());
        if (layer.isVisible())
            target.setVisible(true);
    }

}
