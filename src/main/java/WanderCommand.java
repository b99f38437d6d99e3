/**
 * Jitters an actor around its start point. The offset lives in statData (x at i+1, y at i+2, x
 * velocity at i+3), and the actor moves by each change, shifted into map units.
 */
final class WanderCommand {
    public static final int updateCycle = Actor.fullCycle;

    public static final void init(Actor actor, int i) {
        setX(i, 0);
        setY(i, 0);
        setVelocityX(i, 1);
    }

    public static final void wander(Actor actor, int i, int elapsed) {
        int prevX = getX(i);
        int prevY = getY(i);
        int nextX = prevX + getVelocityX(i);
        // Velocity flips once the next x leaves -3..3, but that x is still kept. From 3 moving
        // right, x becomes 4 and then returns, so x spans -4..4.
        if (nextX < -3 || nextX > 3) {
            setVelocityX(i, -getVelocityX(i));
        }
        int nextY = prevY;
        // In 5 of 11 outcomes y is redrawn in -1..1. A sign flip becomes 0, so y never jumps
        // straight from -1 to 1.
        if (RandomUtil.randomInRange(0, 10) < 5) {
            nextY = RandomUtil.randomInRange(-1, 1);
            if (prevY * nextY < 0) {
                nextY = 0;
            }
        }
        actor.mapX += nextX - prevX << 10;
        actor.mapY += nextY - prevY << 10;
        setX(i, nextX);
        setY(i, nextY);
    }

    public static final void onExit(Actor actor, int i) {
    }

    public static final int getX(int i) {
        return Actor.statData[i + 1];
    }

    public static final void setX(int i, int value) {
        Actor.statData[i + 1] = value;
    }

    public static final int getY(int i) {
        return Actor.statData[i + 2];
    }

    public static final void setY(int i, int value) {
        Actor.statData[i + 2] = value;
    }

    public static final int getVelocityX(int i) {
        return Actor.statData[i + 3];
    }

    public static final void setVelocityX(int i, int value) {
        Actor.statData[i + 3] = value;
    }
}
