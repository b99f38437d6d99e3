// Movement helper for actors. Per-actor state lives in the shared
// Actor.statData array at the actor's slot offset:
//   slot+1=speed, slot+2=extra, slot+3=mode,
//   slot+4=x, slot+5=y (movement vector), slot+6=lockX, slot+7=lockY,
//   slot+8=startX, slot+9=startY
final class ActorFields {

    public static final int updateCycle = Actor.eighthCycle;

    // Integer sin table scaled by 1024 in 45 degree steps: 0, 707, 1024, 707, 0, -707, -1024, -707, 0, ...
    private static int[] sinTable = new int[]{
            0, 707, 1024, 707, 0, -707, -1024, -707, 0, 707, 1024, 707, 0, -707
    };

    // Integer sine: sinTable[angle/45]
    public static final int sin(int angle) {
        // angle/45 must give 0..13, so angles 0 to 629 are valid; 90 gives index 2, which is 1024.
        return sinTable[angle / 45];
    }

    // sinTable[angle/45 + 6]: the sine 270 degrees further on
    public static final int cos(int angle) {
        // Valid for angles 0 to 359; 360 reaches index 14 and throws. cos(0) is -1024.
        return sinTable[(angle / 45) + 6];
    }

    // Turns the facing (component 13) to angle and sets the movement direction from it
    public static final void steer(Actor actor, int slot, int angle) {
        // A parameter of -1 skips turning and leaves the stored extra unchanged.
        int facing = actor.findSlot(13);
        if (facing != -1) {
            DirectionHelper.turnTowards(actor, facing, angle);
            setExtra(slot, angle);
        }

        // Set the movement vector from the angle
        if (getMode(slot) == 1) {
            // Integer angle mode: degrees mapped to the sin table
            setX(slot, sin(angle));
            // Table values are scaled by 1024, which move shifts back down by 10 bits; angle 0
            // gives x 0 and y -1024.
            setY(slot, cos(angle));
        } else {
            // Fixed-point angle mode
            setX(slot, FixedMath.sin(angle));
            setY(slot, -FixedMath.cos(angle));
        }
    }

    // Initialises movement: stores the actor's start position, scales the speed,
    // then calls steer to set up the movement direction.
    public static final void init(Actor actor, int slot) {
        setStartX(slot, actor.getMapX());
        setStartY(slot, actor.getMapY());

        // Scale the stored speed
        setSpeed(slot, getSpeed(slot) * SpriteLoader.minWidth);

        // Steering with angle 0 sets the initial movement vector
        steer(actor, slot, 0);
    }

    // Moves the actor along its movement vector.
    // scale is a 10-bit fixed-point factor.
    public static final void move(Actor actor, int slot, int scale) {
        // Scale the movement vector: speed * scale * component
        int speed = (getSpeed(slot) * scale) >> 10;
        int momentumX = (speed * getX(slot)) >> 10;
        int momentumY = (speed * getY(slot)) >> 10;

        int currentX = actor.getMapX();
        int currentY = actor.getMapY();
        int newX = currentX + momentumX;
        int newY = currentY + momentumY;

        // Record the current position as start on unlocked axes
        if (getLockX(slot) == 0) {
            setStartX(slot, currentX);
        }
        if (getLockY(slot) == 0) {
            setStartY(slot, currentY);
        }

        actor.setMapX(newX);
        actor.setMapY(newY);
    }

    // No-op
    public static final void release(Actor actor, int slot) {
    }

    // Field accessors
    public static final int getSpeed(int slot) { return Actor.statData[slot + 1]; }
    public static final void setSpeed(int slot, int speed) { Actor.statData[slot + 1] = speed; }

    public static final int getExtra(int slot) { return Actor.statData[slot + 2]; }
    public static final void setExtra(int slot, int extra) { Actor.statData[slot + 2] = extra; }

    public static final int getMode(int slot) { return Actor.statData[slot + 3]; }
    public static final void setMode(int slot, int mode) { Actor.statData[slot + 3] = mode; }

    public static final int getX(int slot) { return Actor.statData[slot + 4]; }
    public static final void setX(int slot, int x) { Actor.statData[slot + 4] = x; }

    public static final int getY(int slot) { return Actor.statData[slot + 5]; }
    public static final void setY(int slot, int y) { Actor.statData[slot + 5] = y; }

    public static final int getLockX(int slot) { return Actor.statData[slot + 6]; }
    public static final void setLockX(int slot, int lockX) { Actor.statData[slot + 6] = lockX; }

    public static final int getLockY(int slot) { return Actor.statData[slot + 7]; }
    public static final void setLockY(int slot, int lockY) { Actor.statData[slot + 7] = lockY; }

    public static final int getStartX(int slot) { return Actor.statData[slot + 8]; }
    public static final void setStartX(int slot, int startX) { Actor.statData[slot + 8] = startX; }

    public static final int getStartY(int slot) { return Actor.statData[slot + 9]; }
    public static final void setStartY(int slot, int startY) { Actor.statData[slot + 9] = startY; }
}
