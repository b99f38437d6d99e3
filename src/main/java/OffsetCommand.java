final class OffsetCommand {
    /**
     * Reads two arguments, at n and n+1. Zero and positive values are set directly.
     */
    public static final void applyOffset(Actor actor, int n, short[] sArray) {
        short s = sArray[n];
        short s2 = sArray[++n];
        if (s2 >= 0) {
            Hud.setItem(s, s2);
        } else if (Hud.counter > 0) {
            // a negative value is taken relative to the counter
            Hud.setItem(s, Hud.counter + s2);
        }
    }
}
