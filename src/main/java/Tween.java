// Smooth value interpolation between two points at a given speed.
//
// Tweens can be chained via the 'next' field: when the current tween
// arrives at its target, the next tween starts automatically.
//
// current, start and target are stored in fixed point with a 10-bit shift.
public class Tween {
    private int current;     // Current interpolated value (10-bit fixed point)
    private int start;       // Starting value for this tween path
    public int target;       // Target value (public so callers can modify mid-flight)
    private int speed;       // Movement per time unit
    private int pauseTime;   // Time to hold at the target before finishing or moving on
    private int elapsed;     // Accumulated time at the target (waiting for pauseTime)
    private int mode;        // Loop mode: 0=stop, 1=ping-pong, 2=loop
    public Tween next;       // Next tween in the chain (null = end of chain)
    private boolean reversed;

    public Tween() {
        reset();
    }

    public void reset() {
        current = 0;
        start = 0;
        target = 0;
        speed = 0;
        elapsed = 0;
        pauseTime = 0;
        mode = 0;
        next = null;
        reversed = false;
    }

    public void setNext(Tween nextTween) {
        next = nextTween;
    }

    public int getTarget() {
        return target >> 10;
    }

    // Configures this tween to move from 'from' to 'to' at 'movementSpeed'.
    // A speed that is not positive swaps from/to and negates the speed.
    public void start(int from, int to, int movementSpeed, int pauseAtEnd) {
        mode = 0;
        reversed = false;
        pauseTime = pauseAtEnd;
        elapsed = 0;

        int effectiveSpeed;
        if (movementSpeed > 0) {
            // Values are shifted into fixed point but speed is not, so speed 1024 moves one whole
            // unit per unit of dt. Example: 0 to 5 at speed 512 takes 10 updates with dt 1.
            start = from << 10;
            target = to << 10;
            effectiveSpeed = movementSpeed;
        } else {
            // Negative speed: swap so we still move forward in positive direction
            start = to << 10;
            target = from << 10;
            effectiveSpeed = -movementSpeed;
        }
        speed = effectiveSpeed;
        current = start;
    }

    // Returns the current interpolated value, or the next tween's value
    // if this tween has finished and a chain exists.
    public int getValue() {
        // current == target already holds during this tween's end pause, so the chained value is
        // returned while it is still waiting.
        if (mode == 0 && next != null && current == target) {
            return next.getValue();
        }
        return current >> 10;
    }

    // Returns true if this tween and all chained tweens have finished
    public boolean isFinished() {
        // Requires the end pause to have fully elapsed on every link of the chain.
        if (mode == 0 && current == target && elapsed >= pauseTime) {
            if (next != null) {
                return next.isFinished();
            }
            return true;
        }
        return false;
    }

    // Advances the tween animation by dt
    public void update(int dt) {
        // Handle pausing at target
        if (current == target) {
            // In mode 0 elapsed keeps counting after the pause, so isFinished stays true.
            elapsed += dt;
            if (elapsed < pauseTime) {
                return; // Still waiting
            }
            // Done pausing — reset elapsed for loop modes
            if (mode != 0) {
                elapsed = 0;
            }
        }

        // If finished and we have a chain, delegate to next
        if (mode == 0 && next != null && current == target) {
            next.update(dt);
            return;
        }

        // Move current towards target at speed * dt
        int movement = dt * speed;
        int effectiveTarget = reversed ? start : target;

        if (current < effectiveTarget) {
            // Clamping lands exactly on the target, which the == checks here and in isFinished
            // rely on.
            current = (current + movement > effectiveTarget) ? effectiveTarget : current + movement;
        } else if (current > effectiveTarget) {
            current = (current - movement < effectiveTarget) ? effectiveTarget : current - movement;
        }

        // Arrived at target — handle looping
        if (current == effectiveTarget) {
            if (mode == 1) {
                reversed = !reversed; // Ping-pong: flip direction
            } else if (mode == 2) {
                current = start; // Loop: jump back to start
            }
        }
    }

    // Sets up a three-stage "ease out" animation: fast start, overshoot past target, settle back.
    // The overshoot amount depends on the total distance (larger distances overshoot more).
    public static void setupEaseOut(Tween[] tweens, int from, int to, int baseSpeed, int pauseTime1, int pauseTime2) {
        int distance = to - from;
        // Example: 0 to 600 gives 12, halved to 6, so the path is 0, 606, 594, 600. Distances
        // under 50 give 0, and stages two and three then do not move.
        int overshoot = distance / 50;

        // Clamp overshoot for large distances
        if (overshoot > 10 || overshoot < -10) {
            overshoot /= 2; // Halve it
        }

        int overshootTarget = to + overshoot;  // Scroll past the target
        int settleTarget = to - overshoot;      // Bounce back

        // Stage offset: slot 0 is reserved for an initial hold if pauseTime1 is set
        int stageOffset = 0;
        if (pauseTime1 != 0) {
            stageOffset = 1;
        }

        // Stage 1: from → overshoot past target (full speed)
        tweens[stageOffset + 0].start(from, overshootTarget, baseSpeed, 0);

        // Stage 2: overshoot → bounce back (1/3 speed)
        tweens[stageOffset + 1].start(overshootTarget, settleTarget, baseSpeed / 3, 0);

        // Stage 3: bounce back → settle at target (1/4 speed, with final pause)
        tweens[stageOffset + 2].start(settleTarget, to, baseSpeed / 4, pauseTime2);

        // Chain the stages
        tweens[stageOffset + 0].next = tweens[stageOffset + 1];
        tweens[stageOffset + 1].next = tweens[stageOffset + 2];
        tweens[stageOffset + 2].next = null;

        // If there's an initial pause, add a stationary tween at the start
        if (pauseTime1 != 0) {
            tweens[0].start(tweens[1].start, tweens[1].start, 0, 0);
            tweens[0].pauseTime = pauseTime1;
            tweens[0].next = tweens[1];
        }
    }

    // Sets up a two-stage "ease in" animation: short pull-back, then approach at full speed.
    public static void setupEaseIn(Tween[] tweens, int from, int to, int speed, int pauseTime1, int pauseTime2) {
        int distance = to - from;
        // Example: 0 to 400 gives 20, halved to 10, so the path is 0, -10, 400.
        int pullBack = distance / 20;

        // Clamp pull-back for large distances
        if (pullBack > 10 || pullBack < -10) {
            pullBack /= 2;
        }

        int pullBackTarget = from - pullBack;

        // Stage offset: slot 0 is reserved for an initial hold if pauseTime1 is set
        int stageOffset = 0;
        if (pauseTime1 != 0) {
            stageOffset = 1;
        }

        // Stage 1: from → pull back (quarter speed)
        tweens[stageOffset + 0].start(from, pullBackTarget, speed / 4, 0);

        // Stage 2: pull back → target (full speed, with final pause)
        tweens[stageOffset + 1].start(pullBackTarget, to, speed, pauseTime2);

        tweens[stageOffset + 0].next = tweens[stageOffset + 1];
        tweens[stageOffset + 1].next = null;

        // If there's an initial pause, add a stationary tween at the start
        if (pauseTime1 != 0) {
            tweens[0].start(tweens[1].start, tweens[1].start, 0, 0);
            tweens[0].pauseTime = pauseTime1;
            tweens[0].next = tweens[1];
        }
    }
}
