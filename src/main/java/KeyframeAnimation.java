import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Animation logic for animations with explicit keyframe in the animation file.
 */
class KeyframeAnimation
        extends AnimationBase
{
  /**
   * Keyframes in this animation.
   */
  private UnitRecord frames[];
  
  /**
   * Use a TileMapView for rendering.
   */
  private TileMapView renderer = new TileMapView();

  /**
   * Load the animation data from the input stream (already at the correct position, must be
   * initialised in the order it is written).
   */
  public void load(Timeline timeline, DataInputStream dataInput)
          throws IOException
  {
    // Initialise the base.
    super.load(timeline, dataInput);

    // Load the keyframe count.
    frames = new UnitRecord[dataInput.readShort()];

    // Load the keyframes.
    for (int index = 0; index < frames.length; index++)
    {
      // Fields are read in file order. Each record takes 31 bytes: five ints, five shorts and five
      // bytes.
      frames[index] = new UnitRecord();
      frames[index].value = dataInput.readInt();
      frames[index].x = dataInput.readShort();
      frames[index].y = dataInput.readShort();
      frames[index].width = dataInput.readShort();
      frames[index].height = dataInput.readShort();
      frames[index].scrollX = dataInput.readInt();
      frames[index].scrollY = dataInput.readInt();
      // This value is read and discarded so the next field stays aligned.
      dataInput.readInt();
      frames[index].archetype = dataInput.readByte();
      frames[index].sequence = dataInput.readByte();
      frames[index].flagC = dataInput.readByte();
      frames[index].startTime = dataInput.readShort();
      frames[index].active = (dataInput.readByte() != 0);
      frames[index].visible = (dataInput.readByte() != 0);
    }

    // Make the view invisible.
    renderer.visible = false;
  }

  /**
   * Reset the animation (e.g. because it has looped).
   */
  public void onReset()
  {
    // Queue the resources of all keyframes.
    for (int index = 0; index < frames.length; index++)
    {
      // Each keyframe's archetype is queued with ArchetypeStore.
      ArchetypeStore.queueArchetype(frames[index].archetype, 0);
    }
  }

  /**
   * Update based on frame time and elapsed time on the time line.
   */
  public void update(int delta, int time)
  {
    // Don't render if the animation isn't visible (inactive timeline).
    if (!scene.isVisible())
    {
      renderer.visible = false;
    }
    else
    {
      // Find the previous and next keyframe.
      findKeyframes(time, frames);
      UnitRecord prev = (UnitRecord)prevKeyframe;
      UnitRecord next = (UnitRecord)nextKeyframe;

      // Don't use the renderer if we have no previous frame as there is no valid data.
      if ( (prev == null) || !prev.visible )
      {
        // prev is null while time is at or before the first keyframe, so nothing is drawn until
        // that time has passed.
        renderer.visible = false;
      }
      else
      {
        // Activate the view.
        renderer.visible = true;

        // Compute the interpolation factor between the two keyframes.
        int factor = interpolationFactor(time, prev, next);

        // Position and size.
        short x = prev.x;
        // x and y are the offsets from the scene origin. After the last keyframe, prev and next
        // are the same record, so the values hold.
        short y = prev.y;
        short nextX = next.x;
        short nextY = next.y;

        // Interpolate the position.
        int interpX = Interpolator.lerp(x, nextX, factor);
        int interpY = Interpolator.lerp(y, nextY, factor);

        // Interpolate the size and offset.
        renderer.setViewWidth(Interpolator.lerp(prev.width, next.width, factor));
        renderer.setViewHeight(Interpolator.lerp(prev.height, next.height, factor));
        renderer.setScrollX(Interpolator.lerp(prev.scrollX, next.scrollX, factor));
        renderer.setScrollY(Interpolator.lerp(prev.scrollY, next.scrollY, factor));
        renderer.setOrigin(scene.x + interpX, scene.y + interpY);

        // Setup the tile data.
        renderer.setGroupId(prev.archetype);
        renderer.setItemId(0);
        renderer.selectSequence(prev.sequence);

        // The tile's animation is set to the time since the keyframe's animation start time.
        renderer.setAnimationTime(scene.getTime()- prev.startTime);
      }
    }
  }

  /**
   * Draw the current tile at the given offset.
   */
  public void draw(Graphics g, int x, int y)
  {
    // Just paint using the renderer.
    renderer.paint(g, x, y);
  }
}
