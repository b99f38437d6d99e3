import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 *
 * Settings2 - reads map layers step by step from a resource stream
 * and draws the visible ones.
 *
 */
public final class Settings2 {

    public static int layerWidth;
    public static int layerHeight;

    private static MapLayer[] entries = null;
    private static DataInputStream reader = null;
    private static byte entryIndex = 0;

    public static byte entryBlocks = 0;

    /**
     * Stream and resource use id i + 50332057; the resource is released right after the stream is
     * opened.
     */
    public static final void open(int i) {
        reset();
        reader = StringTable.openStream(i + 50332057);
        StringTable.releaseResource(i + 50332057);
    }

    public static final void reset() {
        layerWidth = 0;
        layerHeight = 0;
        entryIndex = 0;
        entryBlocks = 0;
        entries = null;
    }

    /**
     * null until readNext has read the header.
     */
    public static final MapLayer getEntry(int i) {
        if (entries != null) {
            return entries[i];
        }
        return null;
    }

    /**
     * Index of the first visible mode 2 entry, or -1; entries must already exist.
     */
    public static final byte findSpriteEntry(int i) {
        for (int i2 = 0; i2 < entries.length; i2++) {
            if (entries[i2].mode == 2 && entries[i2].visible) {
                return (byte) i2;
            }
        }

        return -1;
    }

    /**
     * First positive result from visible mode 3 entries in array order; otherwise the last
     * non-positive result, or 0 when none is checked.
     */
    public static final int findAction(int[] currLayerRow1, int[] currLayerRow1Flipped, int[] prevLayerRow1) {
        int actionId = 0;
        for (int i2 = 0; i2 < entries.length; i2++) {
            if (entries[i2].mode == 3 && entries[i2].visible) {
                actionId = entries[i2].intersects(currLayerRow1, currLayerRow1Flipped, prevLayerRow1);
                if (actionId > 0) {
                    return actionId;
                }
            }
        }

        return actionId;
    }

    public static final int findActionWide(int[] currLayerRow1,
            int[] currLayerRow2,
            int[] prevLayerRow1,
            int[] prevLayerRow2) {
        int actionId = 0;
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].mode == 3) {
                if(entries[i].visible) {
                    actionId = entries[i].resolveCollision(currLayerRow1,
                            currLayerRow2,
                            prevLayerRow1,
                            prevLayerRow2);
                if (actionId > 0) {
                    return actionId;
                }
            }

        }
        }

        return actionId;
    }

    /**
     * Call only after readNext has returned true; unfilled slots are null.
     */
    public static final void paintEntries(Graphics graphics) {
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].visible) {
                entries[i].render(graphics);
            }

        }

    }

    /**
     * Loads one step per call, returning true when finished or after an IOException. Nothing else
     * is read until TileRenderer.readHeader succeeds; then the entry count and two shorts, then
     * one entry per call.
     */
    public static final boolean readNext() {
        byte temp;
        try {
            if (entries != null) {
                if (entryIndex == entries.length) {
                    StringTable.closeStream(reader);
                    reader = null;
                    // After the last entry, objects with attribute 0x4 or kind 13 or 0 are set up
                    // once.
                    for (int i = 0; i < MapObject.count; i++) {
                        MapObject curObj = MapObject.get(i);
                        if (AttrTable.hasAttr((curObj).kind, 0x4) || (curObj).kind == 13 || (curObj).kind == 0) {
                            MapObjectSetup.setup(curObj);
                        }
                    }
                    return true;
                } else {
                    temp = reader.readByte();
                    // Type 1 reads a layer, 2 an object layer counted in entryBlocks, 3 a mode 3
                    // layer. An unknown type consumes its byte but fills no slot.
                    switch(temp) {
                        case 1:
                            entries[entryIndex++] = new MapLayer(reader);
                            break;
                        case 2:
                            entryBlocks++;
                            entries[entryIndex] = new MapLayer(entryIndex);
                            entries[entryIndex++].readObjects(reader);
                            break;
                        case 3:
                            entries[entryIndex++] = new MapLayer(reader, 3);
                            break;
                    }

                }

                return false;
            } else {
                if (!TileRenderer.readHeader(reader)) {
                    return false;
                }
                temp = reader.readByte();
                // The count is a signed byte, so at most 127 entries.
                entries = new MapLayer[temp];
                layerWidth = reader.readShort();
                layerHeight = reader.readShort();
                return false;
            }
        } catch (IOException ioexception) {
            try {
                ioexception.printStackTrace();
                StringTable.closeStream(reader);
            } catch (IOException ioex) {
                ioex.printStackTrace();
            }
            return true;
        }
    }
}
