import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Base animation.
 */
class AnimationBase
{
    /**
     * Previous keyframe.
     */
    public static IntBox prevKeyframe;

    /**
     * Next keyframe.
     */
    public static IntBox nextKeyframe;

    ///////////////////////////////////////////////////////////////////////////////
    //  INTERNAL DATA
    ///////////////////////////////////////////////////////////////////////////////
    /**
     * The animation scene this animation is in.
     */
    protected Timeline scene;

    /**
     * Load the animation data from the input stream (already at the correct position, must be
     * initialised in the order it is written).
     */
    public void load(Timeline scene, DataInputStream dis)
            throws IOException
    {
        this.scene = scene;
    }

    /**
     * Reset the animation (e.g. because it has looped).
     */
    public void onReset()
    {
    }

    /**
     * Update based on frame time and elapsed time on the time line.
     */
    public void update(int delta, int frameTime)
    {
    }

    /**
     * Draw the current frame at the given offset.
     */
    public void draw(Graphics g, int dx, int dy)
    {
    }

    /**
     * Find the keyframe on both sides of the given time. The time must be given relative to the
     * start of the animation. If the first keyframe is already at or past the time then the
     * previous keyframe will be null.
     */
    protected static void findKeyframes(int time, IntBox frames[])
    {
        // Default to invalid values.
        prevKeyframe = null;
        // Results go into static fields, so they stay valid only until the next findKeyframes call
        // from any animation.
        nextKeyframe = null;

        // Search for the first keyframe at or after the time.
        for (int index = 0; index < frames.length; index++)
        {
            IntBox frame = frames[index];

            // Keyframes must be in ascending order of value. A keyframe exactly at time becomes
            // next, with the one before it as prev.
            if (frame.value >= time)
            {
                // If this is not the first keyframe, use the previous entry.
                if (index > 0)
                {
                    prevKeyframe = frames[index - 1];
                }

                // Set the current keyframe.
                nextKeyframe = frame;
                return;
            }
        }

        // Time is past the last frame. Use the last frame as the previous
        // keyframe as well as the next keyframe.
        prevKeyframe = frames[frames.length - 1];
        // Needs at least one keyframe; an empty array makes frames.length - 1 negative here.
        nextKeyframe = prevKeyframe;
    }

    /**
     * Compute an interpolation factor for the given time between prev and next.
     *
     * @return int interpolation factor.
     */
    public static int interpolationFactor(int atTime, IntBox prev, IntBox next)
    {
        int interval = next.value - prev.value;

        // Prevent calculation error when interval is zero(0)
        if (interval == 0)
        {
            // Equal times, including prev and next being the same record past the end, give a
            // factor of 0.
            return 0;
        }

        return Interpolator.ratio(atTime - prev.value, interval);
    }
}
