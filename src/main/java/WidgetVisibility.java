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
        int linkIndex = actor.getLinkedIndex(7);
        if (linkIndex == -1)
            return;
        Actor target = Actor.fromIndex(FollowBehavior.getTarget(linkIndex));
        Layer layer = LayerLoader.getLayer(target.getLayerId());
        if (layer.isActive())
            target.setVisible(true);
    }

}
