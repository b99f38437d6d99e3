import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Loads sprites incrementally. The first loadStep call reads the header, each later call loads at
 * most one sprite, and true is returned once all listed sprites are present.
 */
public class SpriteLoader
{
  /**
   * Minimum unit sizes.
   */
  public static int minWidth      = 24, minHeight = 24;
  
  /**
   * Number of resources to load.
   */
  private static int   resourceCount = 0;
  
  /**
   * Number of active resources.
   */
  private static int   activeCount = 0;
  
  /**
   * Resource flags to indicate which entries to load.
   */
  private static byte  loadedFlags[] = null;
  
  /**
   * Index of the last loaded resource.
   */
  private static byte    lastIndex = -1;

  /**
   * The loaded sprites, by index.
   */
  private static SpriteFrames sprites[] = null;
  
  /**
   * Resets the sprite table.
   */
  public static void reset()
  {
    // Reset all internal state.
    resourceCount = 0;
    activeCount   = 0;
    loadedFlags   = null;
    sprites       = null;
  }
  
  /**
   * Draw the given unit found by the unit index at the given coordinate.
   */
  public static void drawSprite(Graphics g, short x, short y, int index, int w)
  {
    // Get the unit.
    SpriteFrames s = sprites[index];
    
    // Just draw the actor image.
    s.drawFrame(g, x, y, w);
  }

  /**
   * Loads a single sprite. Returns true once all sprites have been loaded.
   */
  public static boolean loadStep(DataInputStream dis)
  {
    try
    {
      // Is this the first time this method is called?
      if (loadedFlags == null)
      {
        // Read the resource count and the number of entries to load.
    	resourceCount = dis.readByte();
    	// Counts and indices are signed bytes, so no index above 127 can be listed.
    	activeCount = dis.readByte();

        // Create the sprite array.
        if (sprites == null)
        {
          // An array kept from an earlier load is reused, so sprites that are already loaded are
          // not read again.
          sprites = new SpriteFrames[resourceCount];
        }

        // Create the resource loader flags set to mark everything as not to
        // be loaded.
        loadedFlags = new byte[resourceCount];

        // Read the resource indices to load.
        for (int index = 0; index < activeCount; index++)
        {
          lastIndex               = dis.readByte();
          loadedFlags[lastIndex] = 1;
        }

        // Characters need loading.
        return false;
      }
      else
      {
        // Go through the resource loader flags and if any entry is set but
        // is not yet loaded, load it and return so the caller calls again.
        for (int index = 0; index < resourceCount; index++)
        {
          // Sprites not in the new list are dropped, so the garbage collection at the end can
          // reclaim them.
          if (loadedFlags[index] == 0)
          {
            // Make sure we clean up after ourselves.
            if (sprites[index] != null)
            {
              sprites[index] = null;
            }
          }
          else if ( (sprites[index] == null) ||
                    (sprites[index].getFrameSet() == null) )
          {
            // Load the new unit.
            loadSprite(index, true);
            // One sprite per call keeps each step short; the caller keeps calling until true is
            // returned.
            return false;
          }
        }

        // Finished loading the characters.
        loadedFlags = null;
        GameEngine.gc();
        return true;
      }
    }
    catch (IOException io)
    {
      io.printStackTrace();
      // A read error ends the load early by reporting it as complete.
      return true;
    }
  }
  
  /**
   * Loads the sprite at the given index.
   */
  private static void loadSprite(int index, boolean firstLoad)
  {
    try
    {
      // Open the unit stream.
	  DataInputStream dis = ResourceLoader2.openStream( 50332032 + index );

      // Create the unit actor image.
      SpriteFrames s = new SpriteFrames(dis);

      // Get the unit image?
      if (firstLoad)
      {
        // Create the image itself.
        SpriteImage image = new SpriteImage(
                            ResourceLoader.loadResource(33554854 + index),
                            255);
        
        // Attach the image.
        s.setFrameSet(image);

        // Make sure we delete the resource again!
        ResourceLoader2.unload(33554854 + index);
      }

      // Store the unit loaded.
      sprites[index] = s;

      // Determine if we have a new minimum size.
      minWidth  = Math.min(minWidth, s.getWidth());
      // minWidth and minHeight only ever decrease from their start value of 24, and reset leaves
      // them unchanged.
      minHeight = Math.min(minHeight, s.getHeight());

      // Close the unit stream.
      ResourceLoader2.closeStream(dis);
    }
    catch (IOException io)
    {
      io.printStackTrace();
      // Dropped from the list, so loadStep moves on to the next sprite.
      loadedFlags[index] = 0;
    }
  }
  

}
