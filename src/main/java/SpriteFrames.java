/*
 * Reads a frame table for a sprite strip and draws single frames from it. A frame is either new,
 * taking the next width-by-height block down the strip image, or a copy. A copy reuses an earlier
 * frame's block and combines its own orientation with that frame's. drawFrame draws the block for
 * frameID from the strip with its stored transform at the given point.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class SpriteFrames {

    private int width = 0, height = 0;
    SpriteImage frameSet;
    public int size;
    public byte[] transforms;
    public byte[] sources;
    public short[] offsets;

    // CONSTRUCTORS

    public SpriteFrames() {
    }

    public SpriteFrames(DataInputStream in) {
        readData(in);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    // FRAMESET
    public void setFrameSet(SpriteImage frameSet) {
        this.frameSet = frameSet;
    }

    public Object getFrameSet() {
        return frameSet;
    }

    // RENDER
    public void drawFrame(Graphics gr, short x, short y, int frameID) {
        // The source block starts at column 0 and row offsets[frameID] of the strip.
        frameSet.drawRegionAt(gr, 0, offsets[frameID], width, height, transforms[frameID], x, y, 20);
    }

    private byte encodeOrientation(byte b) {
        return (byte) ((b == 1 ? 2 : b == 2 ? 1 : b == 3 ? 3 : b == 4 ? 9 : b == 5 ? 4 : b == 6 ? 8 : b == 7 ? 6 : 0));
    }

    private byte decodeOrientation(byte b) {
        return (byte) ((b == 2 ? 1 : b == 1 ? 2 : b == 3 ? 3 : b == 9 ? 4 : b == 4 ? 5 : b == 8 ? 6 : b == 5 ? 6 : b == 6 ? 7 : 0));
    }

    public void readData(DataInputStream in) {
        try {
            size = in.readInt();
            width = in.readInt();
            height = in.readInt();
            transforms = new byte[size];
            sources = new byte[size];
            offsets = new short[size];
            short nextOffset = 0;
            for (int i = 0; i < size; i++) {
                byte orientation = in.readByte(), source = in.readByte();
                transforms[i] = orientation;
                // sources keeps the raw source index.
                sources[i] = source;
                if (source != -1) {
                    // The source must be an earlier frame; its offset and transform are already
                    // final when read here.
                    offsets[i] = offsets[source];
                    orientation |= encodeOrientation(transforms[source]);
                } else {
                    offsets[i] = nextOffset;
                    // nextOffset is a short, so the total strip height must stay within 32767.
                    nextOffset += height;
                }
                // Every frame's byte goes through decodeOrientation, so any value it does not list
                // becomes 0.
                orientation = decodeOrientation(orientation);
                transforms[i] = orientation;
            }
        } catch (IOException ex) {
            // On a read error the arrays stay allocated, holding the frames read so far.
            ex.printStackTrace();
        }
    }
}
