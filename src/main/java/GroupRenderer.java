/*
 * Keeps a group id in Actor.statData for one actor component. activate allocates a high slot when
 * the stored id is 0 or the -32767 sentinel. deactivate releases the slots and writes the sentinel
 * back, so the next activate allocates again.
 */
import javax.microedition.lcdui.Graphics;

final class GroupRenderer {
    public static final void activate(Actor actor, int i) {
        int groupId = getGroupId(i);
        if (groupId == 0 || groupId == -32767) {
            groupId = ArchetypeStore.allocHighSlot();
            setGroupId(i, groupId);
        }
        for (int n = 0; n < 0; n++) {
            ArchetypeStore.setSlotIds(groupId + n, getOffsetX(i), getOffsetY(i));
        }
    }

    public static final void render(Actor actor, int i, Graphics graphics) {
        int groupId = getGroupId(i);
        for (int n = 0; n < 0; n++) {
            if (ArchetypeStore.getSlotState(groupId + n) == 2) {
                SpriteAnimation animationSprite = ArchetypeStore.getSlot(groupId + n);
                int offsetX = animationSprite.offsetX;
                int offsetY = animationSprite.offsetY;
                animationSprite.setPosition(offsetX - TileScroller.viewLeft, offsetY - TileScroller.viewTop);
                animationSprite.paint(graphics);
                animationSprite.setPosition(offsetX, offsetY);
            }
        }
    }

    public static final void deactivate(Actor actor, int i) {
        ArchetypeStore.releaseSlots(getGroupId(i));
        setGroupId(i, -32767);
    }

    /**
     * The component's layout in statData from base i is offset X at i+1, offset Y at i+2 and group
     * id at i+3.
     */
    public static final int getOffsetX(int i) {
        return Actor.statData[i + 1];
    }

    public static final int getOffsetY(int i) {
        return Actor.statData[i + 2];
    }

    public static final int getGroupId(int i) {
        return Actor.statData[i + 3];
    }

    public static final void setGroupId(int i, int value) {
        Actor.statData[i + 3] = value;
    }
}
