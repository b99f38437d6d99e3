/*
 * Loads map layers from one resource stream in small steps, then serves them for drawing and hit
 * tests. load resets all state and opens the stream. loadStep is then called repeatedly:
 * SpriteLoader first consumes its part, one call reads the layer count and size, and each later
 * call builds one layer. loadStep returns true once loading is done, or when an I/O error occurs.
 * Afterwards paintSprites draws visible kind-1 layers and paintLayers draws the other visible
 * kinds, while the pick methods query visible kind-3 layers.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class LayerLoader {
    public static MapLayer[] layers = null;
    public static int layerWidth;
    public static int layerHeight;
    public static DataInputStream stream = null;
    public static byte loadedCount = 0;
    public static byte objectLayerCount = 0;

    public static final void load(int id) {
        reset();
        stream = ResourceLoader2.openStream(50332108 + id);
        ResourceLoader2.unload(50332108 + id);
    }

    public static final void reset() {
        layerHeight = layerWidth = 0;
        loadedCount = objectLayerCount = 0;
        layers = null;
    }

    public static final MapLayer getLayer(int index) {
        // Returns null only before loadStep has read the header; the index is not range-checked.
        return layers != null ? layers[index] : null;
    }

    /**
     * Returns the first visible layer of the given kind, or -1. This throws if called before the
     * header has been read.
     */
    public static final byte findLayerIndex(int kind) {
        for (int i = 0; i < layers.length; ++i) {
            if (layers[i].kind == kind && layers[i].visible) {
                return (byte) i;
            }
        }
        return -1;
    }

    /**
     * Visible kind-3 layers are checked in array order, and the first positive result is returned.
     * If none is positive, the result of the last layer checked is returned, or 0 when no kind-3
     * layer is visible.
     */
    public static final int pickHit(int[] worldPos, int[] outLocalPos, int[] objectRefs) {
        int tileRef = 0;
        for (int i = 0; i < layers.length; ++i) {
            if (layers[i].kind == 3 && layers[i].visible) {
                tileRef = layers[i].collidesWith(worldPos, outLocalPos, objectRefs);
                if (tileRef > 0) {
                    return tileRef;
                }
            }
        }
        return tileRef;
    }

    /**
     * Uses the same search order and return rule as pickHit, but calls resolveCollision with the
     * direction and type outputs.
     */
    public static final int pickHitWithFlag(int[] worldPos, int[] outPos, int[] directionOut,
            int[] typeOut) {
        int tileRef = 0;
        for (int i = 0; i < layers.length; ++i) {
            if (layers[i].kind == 3 && layers[i].visible) {
                tileRef = layers[i].resolveCollision(worldPos, outPos, directionOut, typeOut);
                if (tileRef > 0) {
                    return tileRef;
                }
            }
        }
        return tileRef;
    }

    public static final void paintLayers(Graphics g) {
        TileScroller.paint(g);

        for (int i = 0; i < layers.length; ++i) {
            if (layers[i].kind != 1 && layers[i].visible) {
                layers[i].draw(g);
            }
        }

    }

    /**
     * Runs once, after every layer is built. It spawns a character for each active actor whose
     * type descends from 4 or equals 18 or 60.
     */
    private static final void refreshEntities() {
        for (int i = 0; i < Actor.activeCount; ++i) {
            Actor actor = Actor.getUnit(i);
            if (TableData.isAncestor(actor.type, 4) || actor.type == 18 || actor.type == 60) {
                CharacterManager.spawnCharacter(actor);
            }
        }

    }

    public static final boolean loadStep() {
        try {
            // A null array means the header has not been read yet, so the sprite part of the
            // stream is still being consumed.
            if (layers != null) {
                // The completion check runs before any read, so a map with three layers finishes
                // on the fourth call after the header.
                if (loadedCount == layers.length) {
                    ResourceLoader2.closeStream(stream);
                    stream = null;
                    TileScroller.setViewSize(GameEngine.screenWidth, GameEngine.screenHeight);
                    refreshEntities();
                    return true;
                } else {
                    switch (stream.readByte()) {
                        case 1:
                            layers[loadedCount++] = new MapLayer(stream);
                            return false;
                        case 2:
                            ++objectLayerCount;
                            // The type-2 layer is built from its index before reading objects.
                            // objectLayerCount tallies these layers.
                            layers[loadedCount] = new MapLayer(loadedCount);
                            layers[loadedCount++].readObjects(stream);
                            return false;
                        case 3:
                            layers[loadedCount++] = new MapLayer(stream, 3);
                            return false;
                        // A tag of any other value consumes one byte but builds no layer, so
                        // loadedCount does not advance on that call.
                        default:
                            return false;
                    }
                }
            } else if (!SpriteLoader.loadStep(stream)) {
                return false;
            } else {
                try {
                    // Header layout: one byte for the layer count, then a short for width and a
                    // short for height.
                    layers = new MapLayer[stream.readByte()];
                    layerWidth = stream.readShort();
                    layerHeight = stream.readShort();
                    return false;
                } catch (IOException e) {
                    try {
                        e.printStackTrace();
                        ResourceLoader2.closeStream(stream);
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                        return true;
                    }

                    return true;
                }
            }
        } catch (IOException e) {
            try {
                e.printStackTrace();
                ResourceLoader2.closeStream(stream);
                return true;
            } catch (IOException closeError) {
                closeError.printStackTrace();
                return true;
            }
        }
    }

    /**
     * Each kind uses its own visibility setter; a layer whose kind is not 1, 2 or 3 is left
     * unchanged.
     */
    public static final void setLayerFlag(int index, boolean flag) {
        MapLayer layer = getLayer(index);
        switch (layer.kind) {
            case 1:
                layer.setVisibleAndMarkDirty(flag);
                break;
            case 2:
                layer.setVisibleAll(flag);
                break;
            case 3:
                layer.setVisible(flag);
        }

    }

    public static final void paintSprites(Graphics g, int mode, int originX, int originY, int clipX,
            int clipY, int clipW, int clipH) {
        for (int i = 0; i < layers.length; ++i) {
            if (layers[i].kind == 1 && layers[i].visible) {
                // The origin is narrowed to short, and the clip rectangle is passed as left, top,
                // right and bottom edges.
                layers[i].drawGrid(g, (short) originX, (short) originY, clipX, clipY, clipX + clipW, clipY + clipH);
            }
        }

    }
}
