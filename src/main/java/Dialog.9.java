/*
 * Loads packed game resources and holds the static state shared by archetype data, widget sprites,
 * menus and sound settings. openStream turns an integer id into either a classpath resource named
 * by hex digits or an entry cut from a section file whose offset table loadChunkTable reads, and
 * readString and the preloading code build on that. loadHeaders has to run before preloadPending,
 * encodeId or the cache accessors, because it fills the tables they index and allocates the
 * per-group arrays that preloadPending fills lazily. preloadPending drains a queue of (group,
 * subtype) pairs, reading each group's tables once and then handing resource data to cached Dialog
 * entries in two passes. Widgets are 1-based slot ids over the sprites array, initMenu filters and
 * centres menu items described by an int array, and playEffect gates sound and vibration by the
 * current settings.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Stack;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Dialog {

        /**
         * Per-entry image; preloadPending queues an entry's resource for loading only while this
         * is null.
         */
        private Image image;

        /**
         * Flag word; bit 24 + type is tested in preloadPending to skip entries whose data for that
         * type is already set.
         */
        private int flags;

        private static int counter;
        private static boolean initialized = false;
        private static boolean running = false;
        private static short[] layerTiles;
        private static short[] layerFlags;
        private static short[] tileProperties;
        private static byte[] tileTypes;
        private static short[] objectTable;
        private static short[] objectParams;
        private static int frameTime = 0;
        private static int viewSize = Dialog.defaultViewSize;
        private static int viewLimit = 512;
        private static byte displayMode = 0;
        /**
         * Options gated in initMenu: index 0 enables item code -4 and index 2 enables item code
         * -5.
         */
        private static boolean[] unlockedOptions = new boolean[3];
        private static int stage = 0;
        private static boolean firstRun = true;
        private static boolean loaded = false;
        private static int screenWidth;
        private static int screenHeight;
        private static long startTime;
        private static long lastFrameTime;
        private static Thread thread;
        private static String message;
        private static String title;
        private static boolean soundUnsupported = false;
        private static boolean vibrationUnsupported = false;
        private static boolean paused = false;
        private static boolean soundOn;
        private static boolean vibrationOn;
        private static long pauseTime;
        public static boolean debug;
        private static Random random;
        private static Stack stateStack;
        private static int stateTimer;
        private static Command command;
        private static char[] textBuffer;
        private static Effect[] effects;
        private static DataInputStream dataStream;
        private static int menuOffset;
        private static boolean menuOpen;
        private static Dialog menuFrame;
        private static Font2 font;
        private static int[] regionTops;
        private static int[] regionHeights;
        private static int currentEntry;
        private static boolean testLocalisation;
        private static int preloadIndex;
        private static boolean preloadPaused;
        private static int openSection;
        /**
         * Count of bytes consumed from sectionStream so far, kept equal to the real stream
         * position so openStream can work out how far to read ahead.
         */
        private static int streamPosition;
        /**
         * Entry ids of the open section, tagged with the section number and bit 29; entryOffsets
         * holds one more element than this, the last being the end offset.
         */
        private static int[] entryIds;
        private static int[] entryOffsets;
        private static DataInputStream sectionStream;
        private static byte[] entryBuffer;
        private static int[] languageSections;
        private static int[] resourceAliases;
        private static int languageIndex;
        private static byte[] archetypeCodes;
        private static int archetypeCount;
        private static boolean preloading;
        private static short[] blockSizes;
        /**
         * Dialog entries shared through cacheSlot, so several of the 152 references may point at
         * the same one of these 91 objects.
         */
        private static Dialog[] cache;
        private static byte[] archetypeIds;
        private static byte[] subtypes;
        private static short[] cacheSlot;
        static int[] extraIds;
        static short[] extraX;
        static short[] extraY;
        static byte[] extraFlags;
        private static boolean[] loadedGroups;
        private static short[] groupCounts;
        static byte[][] groupKinds;
        static short[][][] groupNodes;
        static int[][][] groupEdges;
        private static short[] subCounts;
        private static short[][] sectorWidths;
        static short[][][] sectorLayers;
        static int[][][] sectorAnchors;
        private static byte[] groupDepths;
        private static boolean[][] builtFlags;
        private static byte[][][] builtData;
        public static int collisionState;
        /**
         * One flag per sprite slot; widget ids handed out by allocSlot are this index plus one.
         */
        private static byte[] slotUsed;
        private static SpritePlayer[] sprites;
        private static int requestedPairCount;
        /**
         * Requested pairs stored as two bytes each, value then group, with requestedPairCount
         * pairs in use.
         */
        private static byte[] requestedPairs;
        private static boolean requestsHandled;
        private static boolean showBounds;
        private static String[] menuLabels;
        private static int[] menuItemIds;
        private static int menuCount;
        private static int menuSelection;
        private static int menuScroll;
        private static int menuVisibleCount;
        private static int menuTop;
        private static int[] menuData;
        private static int menuItemHeight;
        private static int menuRegion;
        private static long menuOpenTime;
        private static int[] menuLabelCache;
        private static int[] menuLabelScroll;
        private static int activeTrack;
        private static boolean stateChanged;
        private static int gameMode;

    /**
     * Ids matching the alias pattern under mask 0x1f000000 are first swapped for
     * resourceAliases[id & 0x7fff], so an alias entry may itself name either kind of resource.
     * Both caches of the previous entry are cleared before anything is read. An IOException yields
     * null.
     */
    public static DataInputStream openStream(int id) {
        if ((id & 0x1f000000) == 100663296) {
            id = resourceAliases[id & 0x7fff];
        }
        currentEntry = -1;
        entryBuffer = null;
        try {
            // Ids with bit 29 set name an entry inside a packed section file
            if ((id & 0x20000000) != 0) {
                // Bits 16 to 23 hold the section number and the low 15 bits the entry within it;
                // section 0xFF stands for the section of the current language.
                int section = (id >>> 16) & 0xFF;
                int entry = id & 0x7fff;

                if (section == 0xFF) {
                    section = languageSections[languageIndex] & 0x7fff;
                }

                if (section != openSection) {
                    loadChunkTable(section);
                }

                // The search compares only the low 15 bits, since the stored ids carry the section
                // and bit-29 tags in their high bits.
                int count = 0;
                while (count < entryIds.length && (entryIds[count] & 0x7fff) != entry) {
                    count++;
                }

                int position = entryOffsets[count];
                // Offsets are absolute positions in the section file, and each entry ends where
                // the next one starts.
                int length = entryOffsets[count + 1] - position;

                // The section stream only reads forward; reopen it to go back
                if (position < streamPosition) {
                    loadChunkTable(section);
                }

                int bytesToSkip;
                // Read past the bytes, as skip may move fewer than asked.
                if ((bytesToSkip = position - streamPosition) > 0) {
                    sectionStream.readFully(new byte[bytesToSkip]);
                }

                // A zero-length entry becomes a single zero byte, which readString treats as the
                // empty string.
                if (length == 0) {
                    entryBuffer = new byte[1];
                } else {
                    entryBuffer = readBytes(sectionStream, length);
                }

                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(entryBuffer));
                // Both the skipped bytes and the entry's bytes were consumed, so the tracked
                // position moves past both.
                streamPosition += bytesToSkip + length;

                return stream;
            } else {
                // The plain form names the resource by the hex digits of the low 15 bits, so id
                // 0x1A3 opens "/1a3".
                String path = new StringBuffer().append("/")
                    .append(Integer.toHexString(id & 0x7fff))
                    .toString();

                InputStream is;
                if ((is = path.getClass().getResourceAsStream(path)) == null) {
                    return null;
                }
                return new DataInputStream(is);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Closes any previous section stream, opens the plain resource for the section number (without
     * bit 29, so openStream takes its classpath branch) and reads the offset table. It leaves
     * sectionStream positioned at the first data byte, with streamPosition matching that position.
     * An IOException is swallowed, which can leave the tables partly filled.
     */
    private static void loadChunkTable(int section) {
        try {
            if (sectionStream != null) {
                sectionStream.close();
            }

            sectionStream = openStream(openSection = section & 0x7fff);

            int header = sectionStream.readUnsignedShort();
            // Header bit 15 means ids run consecutively from one stored start id. Bit 14 means
            // offsets are ints rather than unsigned shorts.
            boolean sequential = (header & 0x8000) != 0;
            boolean wideOffsets = (header & 0x4000) != 0;

            entryIds = new int[header = sectionStream.readUnsignedShort()];
            entryOffsets = new int[header + 1];
            // The table size is counted from the two header shorts (4 bytes), one short per offset
            // and the trailing int end offset. For example, 3 entries with narrow offsets and
            // stored ids give 4 + 6 + 4 = 14, plus 6 more for the ids, for 20 bytes.
            streamPosition = 4 + (header << 1) + 4;

            if (wideOffsets) {
                streamPosition += header << 1;
            }

            int firstId = 0;
            if (sequential) {
                firstId = sectionStream.readUnsignedShort();
                streamPosition += 2;
            }

            for (int i = 0; i < header; i++) {
                if (sequential) {
                    entryIds[i] = firstId + i;
                } else {
                    entryIds[i] = sectionStream.readUnsignedShort();
                    streamPosition += 2;
                }

                // The tags are added so the stored ids have the same form as the ids openStream
                // receives.
                entryIds[i] |= (openSection << 16) | 0x20000000;
                entryOffsets[i] = wideOffsets ? sectionStream.readInt() : sectionStream.readUnsignedShort();
            }

            // The final end offset is always read as an int, whatever the wide flag says.
            entryOffsets[header] = sectionStream.readInt();
        } catch (IOException e) {
        }
    }

    /**
     * Returns the entry's bytes decoded as UTF-8, or null for id 0, id 0x7FFF or any exception
     * while loading or decoding. With testLocalisation set, ids in the language section return
     * their decimal id instead of the text.
     */
    private static String readString(int id) {
        if (testLocalisation && (id & 0x20000000) != 0 && ((id >> 16) & 0xFF) == 0xFF) {
            return String.valueOf(id);
        }

        if (id != 0 && id != 0x7FFF) {
            try {
                byte[] data = loadBytes(id);
                if (data.length == 1 && data[0] == 0) {
                    return "";
                }
                return new String(data, "UTF-8");
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Reads the archetype header resource once: four block sizes, 152 four-byte records (cache
     * slot short, archetype byte, subtype byte) and 38 nine-byte extras (int id, two shorts, flag
     * byte). It then allocates the empty per-group tables for 10 groups. loadedGroups is assigned
     * last, so if an earlier read fails it stays null and the next call retries the whole read.
     */
    private static void loadHeaders() {
        if (loadedGroups != null) {
            return;
        }

        try {
            DataInputStream stream = openStream(50332075);

            blockSizes = new short[4];
            for (int i = 0; i < 4; i++) {
                blockSizes[i] = stream.readShort();
            }

            cache = new Dialog[91];

            cacheSlot = new short[152];
            archetypeIds = new byte[152];
            subtypes = new byte[152];
            for (int i = 0; i < 152; i++) {
                cacheSlot[i] = stream.readShort();
                archetypeIds[i] = stream.readByte();
                subtypes[i] = stream.readByte();
            }

            extraIds = new int[38];
            extraX = new short[38];
            extraY = new short[38];
            extraFlags = new byte[38];
            for (int i = 0; i < 38; i++) {
                extraIds[i] = stream.readInt();
                extraX[i] = stream.readShort();
                extraY[i] = stream.readShort();
                extraFlags[i] = stream.readByte();
            }

            loadedGroups = new boolean[10];
            groupCounts = new short[10];
            groupKinds = new byte[10][];
            groupNodes = new short[10][][];
            groupEdges = new int[10][][];
            subCounts = new short[10];
            sectorWidths = new short[10][];
            sectorLayers = new short[10][][];
            sectorAnchors = new int[10][][];
            groupDepths = new byte[10];
            builtFlags = new boolean[10][];
            builtData = new byte[10][][];

            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks archetypeCodes as byte pairs (group, subtype) for the first archetypeCount pairs,
     * loading each group's tables the first time the group appears and building each subtype once.
     * It clears the queue when done. preloading stays true for the duration, so other code can
     * tell that loading is under way.
     */
    public static void preloadPending() {
        preloading = true;

        for (int i = 0; i < archetypeCount; i++) {
            byte group = archetypeCodes[i << 1];
            byte subtype = archetypeCodes[(i << 1) + 1];

            try {
                if (!loadedGroups[group]) {
                    // The group is marked before reading, so a group whose read throws is not
                    // attempted again.
                    loadedGroups[group] = true;
                    DataInputStream stream = openStream(group + 50332076);

                    short groupCount = stream.readShort();
                    groupCounts[group] = groupCount;
                    groupKinds[group] = new byte[groupCount];
                    groupNodes[group] = new short[groupCount][];
                    groupEdges[group] = new int[groupCount][];

                    for (int j = 0; j < groupCount; j++) {
                        byte numKinds = stream.readByte();
                        groupKinds[group][j] = numKinds;

                        groupEdges[group][j] = new int[numKinds];
                        groupNodes[group][j] = new short[numKinds];

                        for (int k = 0; k < numKinds; k++) {
                            groupNodes[group][j][k] = stream.readShort();
                            // Two shorts are packed high then low into one int, with the low half
                            // masked so its sign does not spill. Shorts 1 and -1 give 0x0001FFFF.
                            groupEdges[group][j][k] = (stream.readShort() << 16) | (stream.readShort() & 0xFFFF);
                        }
                    }

                    short totalCount = stream.readShort();
                    subCounts[group] = totalCount;

                    sectorWidths[group] = new short[totalCount];
                    sectorLayers[group] = new short[totalCount][];
                    sectorAnchors[group] = new int[totalCount][];

                    for (int j = 0; j < totalCount; j++) {
                        byte width = stream.readByte();
                        sectorWidths[group][j] = width;
                        sectorLayers[group][j] = new short[width];
                        sectorAnchors[group][j] = new int[width];

                        for (int k = 0; k < width; k++) {
                            sectorLayers[group][j][k] = stream.readShort();
                            // Anchors are stored scaled up by 10.
                            sectorAnchors[group][j][k] = stream.readShort() * 10;
                        }
                    }

                    byte levels = stream.readByte();
                    groupDepths[group] = levels;

                    builtFlags[group] = new boolean[levels];
                    builtData[group] = new byte[levels][];

                    for (int j = 0; j < levels; j++) {
                        byte[] buffer;
                        int blockLen = stream.readUnsignedShort();
                        // Each level block starts with its bit count at bytes 0 to 1, followed by
                        // the stored short at bytes 2 to 3 and the bit mask from byte 4, which
                        // takes (blockLen + 7) / 8 bytes. A count of 152 needs 19 mask bytes.
                        int bufferSize = blockLen + 4;
                        byte[] data = buffer = new byte[bufferSize];
                        writeShort(data, 0, (short) blockLen);
                        stream.readFully(data, 2, 2 + (blockLen + 7) / 8);

                        builtData[group][j] = buffer;
                    }

                    short[] remap = null;
                    // Each node list is widened to one block of baseCount entries per level, and
                    // the first block is a copy of the nodes just read.
                    for (int j = 0; j < groupCount; j++) {
                        int baseCount = groupKinds[group][j];
                        short[] base = groupNodes[group][j];
                        groupNodes[group][j] = new short[baseCount * levels];
                        short[] extended = groupNodes[group][j];

                        for (int k = 0; k < baseCount; k++) {
                            extended[k] = base[k];
                        }

                        int offset = baseCount;
                        for (int level = 1; level < levels; level++) {
                            for (int k = 0; k < baseCount; k++) {
                                int index = 0;
                                while (index < remap.length && remap[index] != extended[k]) {
                                    index++;
                                }
                                if (index < remap.length) {
                                    extended[offset++] = (short) index;
                                } else {
                                    extended[offset++] = -1;
                                }
                            }
                        }
                    }

                    stream.close();
                    yieldThread();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // builtFlags makes each (group, subtype) pair run the two passes at most once. An
            // exception in the group load above is printed and does not stop this part.
            if (!builtFlags[group][subtype]) {
                builtFlags[group][subtype] = true;

                byte[] bits;
                // The accumulator uses the same layout as a level block: the total of 91 slots at
                // offset 0, a count of set bits at offset 2 and the mask from byte 4. Sixteen
                // bytes cover 4 + 12 mask bytes, which is 96 bits.
                writeShort(bits = new byte[16], 0, (short) 91);
                byte[] accumulator = bits;
                int processed = 0;

                // Pass 0 collects the resources still missing, pass 1 hands the data to each entry
                for (int pass = 0; pass < 2; pass++) {
                    for (int index = 0; index < 152; index++) {
                        if (isBitSet(builtData[group][subtype], index)) {
                            // processed counts across both passes, so the thread yields before
                            // every 15th handled entry.
                            if (processed % 15 == 0) {
                                yieldThread();
                            }
                            processed++;

                            short archetypeRef = cacheSlot[index];
                            Dialog archetype = getEntry(index, true);
                            byte archetypeType = archetypeIds[index];
                            // Only entries whose flag bit for this type is still clear are
                            // handled. Type 2, for example, tests bit 26.
                            if ((archetype.flags & 1 << archetypeType + 24) == 0) {
                                if (pass == 0) {
                                    if (archetype.image == null) {
                                        int wordIndex = archetypeRef;
                                        int added = 0;
                                        int byteOffset = 4 + wordIndex / 8;
                                        byte currentByte = accumulator[byteOffset];
                                        // A slot shared by several references is marked and
                                        // counted only once, because added stays 0 when its bit is
                                        // already set.
                                        if (!isBitSet(accumulator, wordIndex)) {
                                            accumulator[byteOffset] = (byte) (currentByte | 1 << wordIndex % 8);
                                            added = 1;
                                        }
                                        writeShort(accumulator, 2, (short) (readUnsignedShort2(accumulator) + added));
                                    } else {
                                        archetype.setData((byte[]) null, archetypeType);
                                    }
                                } else {
                                    int encodedRef = encodeId(archetypeRef);
                                    byte[] archetypeData = loadBytes(encodedRef);
                                    archetype.setData(archetypeData, archetypeType);
                                }
                            }
                        }
                    }

                    if (pass == 0) {
                        // The array is sized by the distinct-slot count kept at offset 2, and each
                        // marked slot index is turned into a resource id through encodeId.
                        int[] archetypeRefs = new int[readUnsignedShort2(accumulator)];
                        int idx = 0;
                        for (int index = 0; index < 91; index++) {
                            if (isBitSet(accumulator, index)) {
                                archetypeRefs[idx++] = encodeId(index);
                            }
                        }

                        int[] refs = archetypeRefs;
                        byte[][] buffers = new byte[archetypeRefs.length][];
                        preloadIndex = 0;

                        // preloadIndex is static, so other code can see how far this loop has got.
                        // While preloadPaused is set, the loop polls every 100 ms before loading
                        // the next resource, and it yields after every fifth.
                        while (preloadIndex < refs.length) {
                            while (preloadPaused) {
                                try {
                                    Thread.sleep(100L);
                                } catch (InterruptedException e) {
                                }
                            }

                            buffers[preloadIndex] = loadBytes(refs[preloadIndex]);

                            if (preloadIndex % 5 == 0) {
                                Thread.yield();
                            }

                            preloadIndex++;
                        }
                    }
                }
            }

            System.gc();
        }

        // Clearing the count consumes the queue, so a second call does nothing until new pairs are
        // queued.
        archetypeCount = 0;
        preloading = false;
    }

    /**
     * References below 152 are archetype table entries; 152 and above address the extras table.
     */
    static boolean isNormalIndex(int index) {
        return index < 152;
    }

    /**
     * True for an extras reference whose id is -1. Reference 155, for example, checks extraIds[3].
     */
    static boolean isEmptyExtra(int idx) {
        return idx >= 152 && extraIds[idx - 152] == -1;
    }

    private static void yieldThread() {
        try {
            Thread.yield();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void putEntry(int ref, Dialog entry) {
        cache[cacheSlot[ref]] = entry;
    }

    /**
     * Looks up through cacheSlot, so references sharing a slot share one entry. With
     * createIfMissing, an empty slot gets a new Dialog stored in it.
     */
    static Dialog getEntry(int ref, boolean createIfMissing) {
        Dialog entry = cache[cacheSlot[ref]];
        if (createIfMissing && entry == null) {
            entry = new Dialog();
            putEntry(ref, entry);
        }
        return entry;
    }

    static byte getType(int ref) {
        return archetypeIds[ref];
    }

    /**
     * Finds which of the four blocks holds index by subtracting block sizes in turn, then adds
     * that block number in the bits from 16 up, together with the full index, to a fixed base.
     * With sizes 40 and 30, index 50 is 10 past the first block, so its block number is 1. index
     * must be below the sum of the four sizes, or the walk runs past blockSizes.
     */
    private static int encodeId(int index) {
        int section = 0;
        int remaining = index;
        while (remaining >= blockSizes[section]) {
            remaining -= blockSizes[section];
            section++;
        }

        return 571081142 + (section << 16) + index;
    }

    /**
     * Claims the first free of 133 slots and returns its 1-based id, or -1 when all are taken.
     */
    private static int allocSlot() {
        for (int i = 0; i < 133; i++) {
            if (slotUsed[i] == 0) {
                slotUsed[i] = 1;
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * Stops the sprite, resets its indices to 0, 0 and releases it before marking the slot free
     * again.
     */
    private static void freeSlot(int refId) {
        SpritePlayer sprite;
        (sprite = sprites[refId - 1]).stop();
        sprite.setIndices(0, 0);
        sprite.release();
        slotUsed[refId - 1] = 0;
    }

    private static void setWidgetGroup(int refId, int group, int variant) {
        sprites[refId - 1].setIndices(group, variant);
    }

    private static void setWidgetSequence(int refId, int sequence, int flags, boolean loop) {
        sprites[refId - 1].setSequence(sequence, loop, flags);
    }

    /**
     * withBounds is passed on as true only when it equals 1. In debug with showBounds on, the full
     * bounds are outlined in yellow and the active bounds in red if dirty or green otherwise.
     * dirty is cleared after every draw, so a mark set by setWidgetSelected lasts one paint.
     */
    private static void drawWidget(int refId, int x, int y, int withBounds, Graphics g) {
        SpritePlayer sprite;
        (sprite = sprites[refId - 1]).setOffset(x, y);

        sprite.paintWithBounds(g, withBounds == 1);

        if (debug && showBounds) {
            g.setColor(255, 255, 0);
            g.drawRect(sprite.bounds[0] + x, sprite.bounds[1] + y, sprite.bounds[4], sprite.bounds[5]);
            g.setColor(sprite.dirty ? 255 : 0, sprite.dirty ? 0 : 255, 0);
            g.drawRect(sprite.activeBounds[0] + x, sprite.activeBounds[1] + y, sprite.activeBounds[4], sprite.activeBounds[5]);
        }

        sprite.dirty = false;
    }

    private static boolean hasWidgetCollision(int p1, int refId) {
        // collisionState is set to 2 before the sprite is queried.
        collisionState = 2;
        return sprites[refId - 1].hasCollision();
    }

    private static int getWidgetX(int refId) {
        return sprites[refId - 1].activeBounds[0];
    }

    private static int getWidgetY(int refId) {
        return sprites[refId - 1].activeBounds[1];
    }

    private static int getWidgetWidth(int refId) {
        return sprites[refId - 1].activeBounds[2];
    }

    private static int getWidgetHeight(int refId) {
        return sprites[refId - 1].activeBounds[3];
    }

    private static int[] getWidgetBounds(int refId) {
        SpritePlayer sprite = sprites[refId - 1];

        // Each value is shifted left 10 bits into fixed point with 10 fraction bits, so 3 becomes
        // 3072.
        return new int[] {
            sprite.activeBounds[0] << 10,
            sprite.activeBounds[1] << 10,
            sprite.activeBounds[2] << 10,
            sprite.activeBounds[3] << 10
        };
    }

    /**
     * Same conversion as getWidgetBounds but written into the caller's array, which must hold at
     * least four elements.
     */
    private static void fillWidgetBounds(int refId, int[] bounds) {
        SpritePlayer sprite = sprites[refId - 1];

        bounds[0] = sprite.activeBounds[0] << 10;
        bounds[1] = sprite.activeBounds[1] << 10;
        bounds[2] = sprite.activeBounds[2] << 10;
        bounds[3] = sprite.activeBounds[3] << 10;
    }

    private static void setWidgetSelected(int refId, boolean selected) {
        sprites[refId - 1].dirty = selected;
    }

    /**
     * A duplicate pair is ignored, but requestsHandled is cleared in either case. Values are
     * stored as bytes, and the caller must keep the pair count within half the length of
     * requestedPairs.
     */
    private static void addPair(int value, int group) {
        requestsHandled = false;
        for (int i = 0; i < requestedPairCount; i++) {
            int offset = i << 1;
            if (requestedPairs[offset] == value && requestedPairs[offset + 1] == group) {
                return;
            }
        }

        int offset = requestedPairCount << 1;
        requestedPairs[offset] = (byte) value;
        requestedPairs[offset + 1] = (byte) group;
        requestedPairCount++;
    }

    private static void setCursor(int a, int b) {
        menuScroll = b;
        menuSelection = a;
    }

    /**
     * Labels for which lookupLabel returns null keep their old text. A replaced label has its
     * cache reset to -1 and its scroll to 0.
     */
    private static void refreshLabels() {
        for (int i = 0; i < menuCount; i++) {
            String label;
            if ((label = lookupLabel(menuItemIds[i])) != null) {
                menuLabels[i] = label;
                menuLabelCache[i] = -1;
                menuLabelScroll[i] = 0;
            }
        }
    }

    /**
     * menuData holds the soft-key ids at [3] and [5], the pair count at [6], and (label id, item
     * code) pairs from [7] on. Items that pass the filters are loaded and measured. The menu is
     * then centred in menuRegion, or cut to as many items as fit inside the frame padding.
     */
    private static void initMenu(int[] data) {
        menuData = data;
        int fields = menuData[6];
        menuCount = 0;
        // Codes above 2000 count up from 2001, and one is shown only if its offset is within
        // readPending() + 1, capped at 4. If readPending returns 1, codes 2001 and 2002 appear and
        // 2003 does not.
        int maxVisible = readPending() + 1;
        if (maxVisible >= 5) {
            maxVisible = 4;
        }
        for (int i = 0; i < fields; i++) {
            int j = 7 + (i << 1);
            int labelId = menuData[j];
            int itemCode = menuData[j + 1];
            // Code -3 is hidden only when both sound and vibration are unsupported. Codes 1003 and
            // 1004 are the sound and vibration toggles, and their labels are chosen from the
            // current setting.
            if ((itemCode <= 2000 || itemCode - 2000 <= maxVisible) && (itemCode != -5 || unlockedOptions[2]) && (itemCode != -4 || unlockedOptions[0]) && (itemCode != -3 || !soundUnsupported || !vibrationUnsupported) && (itemCode != 1003 || !soundUnsupported) && (itemCode != 1004 || !vibrationUnsupported)) {
                if (itemCode == 1004) {
                    labelId = vibrationOn ? 570360106 : 570360107;
                } else if (itemCode == 1003) {
                    labelId = soundOn ? 570360104 : 570360105;
                }
                menuItemIds[menuCount] = itemCode;
                menuLabels[menuCount] = readString(labelId);
                menuLabelCache[menuCount] = -1;
                menuLabelScroll[menuCount] = 0;
                font.prepare(menuLabels[menuCount]);
                menuCount++;
            }
        }
        menuOpen = true;
        int scrollAmount = menuItemHeight;
        int endGap = scrollAmount / 4;
        int region;
        layoutItem(region = menuRegion, true);
        int maxHeight = regionHeights[region];
        int maxScroll;
        // The full height is n items with a quarter-item gap between each. With a height of 20 the
        // gap is 5, so 4 items need 4 * 25 - 5 = 95 pixels.
        if ((maxScroll = menuCount * (scrollAmount + endGap) - endGap) <= regionHeights[region]) {
            menuVisibleCount = menuCount;
        } else {
            // Frame padding is twice the frame's padding plus a quarter of it, so a padding of 8
            // gives 18.
            int framePadding = (menuFrame.getPadding() << 1) + menuFrame.getPadding() / 4;
            menuVisibleCount = (maxHeight - framePadding) / (scrollAmount + endGap);
            maxScroll = menuVisibleCount * (scrollAmount + endGap) - endGap + framePadding;
        }
        // Centres the used height in the region. In the fitting case that height leaves out the
        // frame padding.
        menuTop = regionTops[region] + (regionHeights[region] - maxScroll) / 2;

        menuOffset = 0;
        menuScroll = 0;
        menuSelection = 0;

        setSoftKeyLabels(menuData[5], menuData[3]);
        menuOpenTime = System.currentTimeMillis();
    }

    /**
     * True for the first 1000 ms after initMenu recorded menuOpenTime.
     */
    private static boolean isFresh() {
        return System.currentTimeMillis() - menuOpenTime <= 1000L;
    }

    /**
     * Stores the sound setting, and turning it on also turns vibration off. The settings are then
     * saved.
     */
    private static void setFullScreen(boolean b) {
        soundOn = b;
        if (b) {
            vibrationOn = false;
        }
        saveSettings();
    }

    private static void playEffect(int soundId, boolean loop) {
        int i;
        // Only the single id equal to the base counts here: looping it records it as the active
        // track, and playing it once clears the track to -1.
        if ((i = soundId - 184549709) >= 0 && i < 1) {
            if (loop) {
                activeTrack = soundId;
            } else {
                activeTrack = -1;
            }
        }
        if (soundOn) {
            if (i >= 0 && i < 1) {
                playSound(soundId, loop);
            }
        }
        // Vibration fires only when loop is false.
        if (vibrationOn && !loop) {
            vibrate();
        }
    }

    /**
     * The first call loops the base id, which by playEffect's rule makes activeTrack equal to that
     * positive id, so the second call plays it again.
     */
    private static void pause() {
        paused = true;

        playEffect(184549709, true);

        if (activeTrack > 0) {
            playEffect(activeTrack, true);
        }
    }

    /**
     * Ors bit 2 of a with bits of a shifted by b >> 2 and masked to bits 1 and 0, then xors the
     * result with b. For b below 4 there is no shift, so the result is b ^ (a & 7). For a = 3 and
     * b = 4 it gives 4 ^ 3 = 7.
     */
    public static int mixBits(int a, int b) {
        return b ^ (a & 4 | a << (b >> 2) & 2 | a >> (b >> 2) & 1);
    }

    /**
     * Marks the state as changed and restarts its timer. Modes of 100 and above drop to 8 and all
     * others to 6.
     */
    private static void resetLevel(int a) {
        setState(a);
        stateChanged = true;
        stateTimer = 0;
        if (gameMode >= 100) {
            gameMode = 8;
        } else {
            gameMode = 6;
        }
    }

}
