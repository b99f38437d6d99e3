/**
 * Shows the HUD and updates it based on the actor's linked item slot
 * and the actor's type.
 */
final class ItemActionHandler
{

    /** Update cycle length, taken from {@code Actor.quarterCycle}. */
    public static final int updateCycle = Actor.quarterCycle;

    /**
     * Shows the HUD.
     */
    public static final void showPanel(Actor actor, int opcode)
    {
        Hud.visible = true;
    }

    /**
     * Updates the HUD based on which item slot is linked and on the
     * actor's type.
     */
    public static final void applyItemSlot(Actor actor, int flagIndex, int value)
    {
        // -1 means no linked item slot; the HUD ammo values and bar flag then keep their earlier
        // values.
        int itemSlot = actor.findSlot(15);

        if (itemSlot != -1)
        {
            Hud.setMaxAmmo(UnitStatHelper.getMax(itemSlot));
            Hud.setAmount(UnitStatHelper.getCurrent(itemSlot));
            Hud.barShown = false;
        }
        // Only types 18 and 60 pick a specific input mode; every other type passes -1.
        if (actor.getType() == 18)
        {
            Hud.onInput(Hud.useSecondary);
        }
        else if (actor.getType() == 60)
        {
            // Runs after the slot block, so type 60 always shows the bar even when a linked slot
            // just hid it.
            Hud.barShown = true;
            int handlerSlot = actor.findSlot(17);
            if (handlerSlot != -1)
            {
                Hud.onInput(PathFollower.getMode(handlerSlot));
            }
            else
            {
                Hud.onInput(-1);
            }
        }
        else
        {
            Hud.onInput(-1);
        }
    }

    /**
     * No-op.
     */
    public static final void clearHandler(Actor actor, int opcode)
    {
    }

}
