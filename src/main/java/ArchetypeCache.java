/*
 * Keeps sprite metadata and per-archetype animation data in parallel static arrays and loads or
 * releases sprite images on demand. init reads the shared tables once from one resource stream and
 * must run before the other methods, which index those arrays. Callers queue (archetype,
 * character) pairs with queueArchetype and load them as a batch with loadQueuedArchetypes, which
 * reads the archetype's layers, frames, animations and character sprite sets before decoding that
 * character's images. unloadCharacter reverses this: it releases images that no loaded character
 * still uses, and discards the archetype data once none of its characters remain loaded. Image
 * sprites share one SpriteImage per tint slot, and a flag byte picks the image within it.
 */
import java.io.DataInputStream;

/**
 * Loads and unloads sprite archetypes and their characters from the packed sprite resources.
 */
public class ArchetypeCache {
    /**
     * Pending pairs are stored flat, with the archetype at 2i and the character at 2i+1, so the 40
     * bytes hold at most 20 pairs until loadQueuedArchetypes empties the queue.
     */
    private static byte[] queuedKeys = new byte[40];
    /**
     * Counts pairs, not bytes; the next pair is written at queuedCount*2.
     */
    private static int queuedCount = 0;

    /**
     * True only while loadQueuedArchetypes is working through the queue.
     */
    public static boolean loading = false;
    /**
     * Number of tint entries in each of the five packs; getResourceId walks these to find the pack
     * that a tint index falls in.
     */
    static short[] packCounts;
    /**
     * Length-prefixed byte tables indexed by tintPalettes values; loadCharacter passes one of them
     * to ByteArrays.swapRange around the decoding of an image.
     */
    static byte[][] palettes;
    /**
     * Per tint slot, the id used as the bit index in loadCharacter's request set and passed to
     * getResourceId.
     */
    static short[] tintSpriteIds;
    /**
     * One SpriteImage per tint slot, created on demand by getOrCreateSprite and set back to null
     * by dumpCharacter once it has no flags left; every image sprite mapped to the same slot
     * shares it.
     */
    static SpriteImage[] tintSprites;
    /**
     * Per tint slot, an index into palettes, or -1 when the image bytes are decoded without a
     * swap.
     */
    static byte[] tintPalettes;
    /**
     * Per image sprite (0..1314), the tint slot it uses.
     */
    static short[] imageSpriteTints;
    /**
     * Per image sprite, the flag byte that selects its image within the shared SpriteImage.
     */
    static byte[] imageSpriteFlags;
    static byte[] imageSpriteAux;
    /**
     * Rect sprite tables are indexed by sprite id minus 1315; a color of 0xFFFFFFFF marks an empty
     * rect for isEmptyRect.
     */
    static int[] rectColors;
    static short[] rectWidths;
    static short[] rectHeights;
    static byte[] rectFlags;
    /**
     * Each spritemap has spritemapSizes entries, and each entry pairs a sprite id with an offset.
     */
    static short[] spritemapSizes;
    static short[][] spritemapSprites;
    static short[][] spritemapOffsets;
    /**
     * The per-archetype tables below get one slot per archetype in init, and loadArchetype fills
     * the slots one archetype at a time; archetypeLoaded tells which slots currently hold data.
     */
    static boolean[] archetypeLoaded;
    static short[] layerCounts;
    static byte[][] layerSpriteCounts;
    /**
     * After loadArchetype, each layer holds layerSpriteCounts entries per character: character 0's
     * original sprite ids come first, then the remapped entries for each further character.
     */
    static short[][][] layerSprites;
    /**
     * Each key packs two shorts from the stream into one int, with the first short in the high
     * half.
     */
    static int[][][] layerSpriteKeys;
    static short[] frameCount;
    static byte[][] frameLayerCounts;
    static short[][][] frameSprites;
    static int[][][] frameSpriteKeys;
    static short[] animationCount;
    static short[][] animationFrames;
    static short[][][] animationSprites;
    /**
     * Animation step durations, stored as ten times the short read from the stream.
     */
    static int[][][] animationDurations;
    static byte[] characterCount;
    /**
     * Per archetype and character, whether loadCharacter has decoded that character's images.
     */
    static boolean[][] characterLoaded;
    /**
     * Per archetype and character, a bit set over image sprite indices that names the images the
     * character needs.
     */
    static byte[][][] characterSpriteSets;
    /**
     * Per archetype and character, a byte that loadArchetype uses as a spritemap index when it
     * remaps that character's layer sprites.
     */
    static byte[][] characterPalettes;

    /**
     * archetypeLoaded is allocated near the end of init, so an exception while the earlier tables
     * are read leaves this false, and a later init call reads the stream again.
     */
    public static boolean isInitialized() {
        return archetypeLoaded != null;
    }

    public static void init() {
        // Makes init idempotent: once it has succeeded, further calls return at once.
        if (isInitialized())
            return;
        try {
            logTrace("init() begin");

            logStep("init() acquiring data input stream");
            DataInputStream input = ResourceLoader2.openStream(50332182);
            ResourceLoader2.unload(50332182);

            logStep("init() reading palettes");
            // The palette, pack, tint, image sprite, rect sprite, spritemap and archetype counts
            // are fixed in the code instead of being read, so the stream must match them exactly;
            // the reads below consume fields strictly in this order.
            int paletteCount = 1;
            int i;
            logStep("init() paletteCount == " + paletteCount);
            palettes = new byte[paletteCount][];
            for (i = 0; i < paletteCount; i++) {
                // Each palette is stored as a short length followed by that many bytes.
                palettes[i] = new byte[input.readShort()];
                input.read(palettes[i]);
            }

            logStep("init() reading pack info");
            int packCount = 5;
            logStep("init() packCount == " + packCount);
            packCounts = new short[packCount];
            for (i = 0; i < packCount; i++)
                packCounts[i] = input.readShort();

            logStep("init() reading spriteimage info");
            // This count is not stored here. 609 reappears as the size of the tint request bit set
            // in loadCharacter.
            int imageCount = 609;
            logStep("init() imageCount == " + imageCount);

            logStep("init() reading tints");
            int tintCount = 791;
            logStep("init() tintCount == " + tintCount);
            tintSpriteIds = new short[tintCount];
            tintPalettes = new byte[tintCount];
            tintSprites = new SpriteImage[tintCount];
            // Each tint record is a short sprite id followed by a byte palette index: three bytes.
            for (i = 0; i < tintCount; i++) {
                tintSpriteIds[i] = input.readShort();
                tintPalettes[i] = input.readByte();
            }

            logStep("init() reading imagesprites");
            int imagespriteCount = 1315;
            logStep("init() imagespriteCount == " + imagespriteCount);
            imageSpriteTints = new short[imagespriteCount];
            imageSpriteFlags = new byte[imagespriteCount];
            imageSpriteAux = new byte[imagespriteCount];
            // Each image sprite record is a short tint slot, a flag byte and one further byte:
            // four bytes.
            for (i = 0; i < imagespriteCount; i++) {
                imageSpriteTints[i] = input.readShort();
                imageSpriteFlags[i] = input.readByte();
                imageSpriteAux[i] = input.readByte();
            }

            logStep("init() reading rectsprites");
            int rectspriteCount = 31;
            logStep("init() rectspriteCount == " + rectspriteCount);
            rectColors = new int[rectspriteCount];
            rectWidths = new short[rectspriteCount];
            rectHeights = new short[rectspriteCount];
            rectFlags = new byte[rectspriteCount];
            // Each rect sprite record is an int color, a short width, a short height and a flag
            // byte: nine bytes.
            for (i = 0; i < rectspriteCount; i++) {
                rectColors[i] = input.readInt();
                rectWidths[i] = input.readShort();
                rectHeights[i] = input.readShort();
                rectFlags[i] = input.readByte();
            }

            int spriteCount = imagespriteCount+rectspriteCount;
            logStep("init() spriteCount == " + spriteCount);

            logStep("init() reading spritemaps");
            int spritemapCount = 1;
            logStep("init() spritemapCount == " + spritemapCount);
            spritemapSizes = new short[spritemapCount];
            spritemapSprites = new short[spritemapCount][];
            spritemapOffsets = new short[spritemapCount][];
            // loadArchetype looks up a sprite's position in each spritemap's sprite list.
            for (short s = 0; s < spritemapCount; s++) {
                short entrySize = input.readShort();
                spritemapSizes[s] = entrySize;
                spritemapSprites[s] = new short[entrySize];
                spritemapOffsets[s] = new short[entrySize];
                // Entries are interleaved pairs of shorts, sprite id first and offset second.
                for (i = 0; i < entrySize; i++) {
                    spritemapSprites[s][i] = input.readShort();
                    spritemapOffsets[s][i] = input.readShort();
                }
            }

            logStep("init() loading archetypes shell");
            int archetypeCount = 10;
            logStep("init() archetypeCount == " + archetypeCount);

            // The per-archetype slots start empty; loadArchetype fills them and dumpArchetype
            // clears them.
            archetypeLoaded = new boolean[archetypeCount];
            layerCounts = new short[archetypeCount];
            layerSpriteCounts = new byte[archetypeCount][];
            layerSprites = new short[archetypeCount][][];
            layerSpriteKeys = new int[archetypeCount][][];
            frameCount = new short[archetypeCount];
            frameLayerCounts = new byte[archetypeCount][];
            frameSprites = new short[archetypeCount][][];
            frameSpriteKeys = new int[archetypeCount][][];
            animationCount = new short[archetypeCount];
            animationFrames = new short[archetypeCount][];
            animationSprites = new short[archetypeCount][][];
            animationDurations = new int[archetypeCount][][];
            characterCount = new byte[archetypeCount];
            characterLoaded = new boolean[archetypeCount][];
            characterSpriteSets = new byte[archetypeCount][][];
            characterPalettes = new byte[archetypeCount][];

            logStep("init() closing data input stream");
            input.close();

            logReturn("init() return");
        } catch(Exception ex){
            logError(ex, "in SG_Home.init()");
            ex.printStackTrace();
        }
    }

    public static void loadQueuedArchetypes(){
        loading = true;
        // Pairs are processed in the order they were queued, and queuedCount is read on every
        // iteration.
        for(int i = 0;i<queuedCount;i++){
            byte archetype = queuedKeys[i*2 + 0];
            byte character = queuedKeys[i*2 + 1];

            pause();

            logTrace("loadArchetypeCharacter() begin");

            logLoad("loadArchetypeCharacter() loading (if necessary) archetype,character", archetype, character);

            //Ensure that the necessary archetype has been loaded
            loadArchetype(archetype);

            //Ensure that the necessary (archetype,character) has been loaded
            loadCharacter(archetype, character);

            // Requests a garbage collection after each pair, so memory released while loading can
            // be reclaimed before the next pair.
            System.gc();

            logReturn("loadNextArchetypeCharacter() return");
        }
        // The queue is emptied only after every pair has been processed.
        queuedCount = 0;
        loading = false;
    }

    /**
     * Queues an (archetype,character) pair for loading by loadQueuedArchetypes().
     */
    public static void queueArchetype(int archetype, int character) {
        // A 21st pair queued before loadQueuedArchetypes runs would index past the 40 bytes and
        // throw ArrayIndexOutOfBoundsException; ids are cast to byte, so values outside -128..127
        // wrap around.
        queuedKeys[queuedCount*2 + 0] = (byte) archetype;
        queuedKeys[queuedCount*2 + 1] = (byte) character;
        queuedCount++;
    }

    public static void unloadCharacter(int enclosingArchetype, int character) {
        // A -1 for either id means there is nothing to unload.
        if (enclosingArchetype == -1 || character == -1)
            return;

        pause();

        logTrace("dumpArchetypeCharacter() begin");

        //Dump the character by unloading any unneeded sprites.
        logLoad("dumpArchetypeCharacter() dumping (if necessary) archetype,character", enclosingArchetype, character);
        // archetypeLoaded is checked first because characterLoaded is null for an archetype that
        // is not loaded. dumpCharacter returns true only when the character really was loaded, so
        // the archetype check below runs only after an actual unload.
        if (archetypeLoaded[enclosingArchetype] && dumpCharacter(enclosingArchetype, character)) {
            //Dump the enclosing archetype only when none of its characters is still loaded.

            boolean supportingCharactersStillNeeded = false;
            // dumpCharacter has already cleared this character's flag, so this scan can only find
            // other characters of the same archetype.
            for (int iCharacter = 0; iCharacter < characterCount[enclosingArchetype]; iCharacter++)
                if (characterLoaded[enclosingArchetype][iCharacter]) {
                    supportingCharactersStillNeeded = true;
                    break;
                }

            if (!supportingCharactersStillNeeded) {
                dumpArchetype(enclosingArchetype);
            } else
                logArchetype("dumpArchetypeCharacter() leaving intact enclosing archetype", enclosingArchetype, "");
        }

        logReturn("dumpArchetypeCharacter() return");
    }

    /**
     * Ids below 1315 index the image sprite tables. Ids from 1315 upward index the rect tables at
     * id minus 1315, so with 31 rect sprites the valid rect ids are 1315..1345.
     */
    static boolean isSpriteImage(int id) {
        return id < 1315;
    }

    static boolean isRectSprite(int id) {
        return id >= 1315;
    }

    static boolean isEmptyRect(int id) {
        // Example: id 1320 checks rectColors[5], and it counts as empty only when that color is
        // 0xFFFFFFFF.
        return isRectSprite(id) && rectColors[id - 1315] == 0xFFFFFFFF;
    }

    private static void loadArchetype(int archetype) {
        try {
            // The flag is set before reading starts, so a repeated request returns at once.
            if (!archetypeLoaded[archetype]) {
                archetypeLoaded[archetype] = true;

                logStep("loadArchetype() acquiring data input stream");
                // Each archetype has its own resource, at a fixed base id plus the archetype
                // number.
                DataInputStream input = ResourceLoader2.openStream(50332183 + archetype);
                ResourceLoader2.unload(50332183 + archetype);

                logArchetype("loadArchetype() loading archetype", archetype, "");

                int i,j,l,m,k;

                logStep("loadArchetype() reading layers");
                short block0LayerCount = input.readShort();
                layerCounts[archetype] = block0LayerCount;
                layerSpriteCounts[archetype] = new byte[block0LayerCount];
                layerSprites[archetype] = new short[block0LayerCount][];
                layerSpriteKeys[archetype] = new int[block0LayerCount][];
                for (i = 0; i < block0LayerCount; i++) {
                    byte block1SpriteCount = input.readByte();
                    layerSpriteCounts[archetype][i] = block1SpriteCount;
                    layerSpriteKeys[archetype][i] = new int[block1SpriteCount];
                    layerSprites[archetype][i] = new short[block1SpriteCount];
                    for (j = 0; j < block1SpriteCount; j++) {
                        layerSprites[archetype][i][j] = input.readShort();
                        // The low short is masked to 16 bits so that its sign does not spill into
                        // the high half. Example: high 1 and low -2 give 0x0001FFFE; without the
                        // mask, the OR with -2 would give -2.
                        layerSpriteKeys[archetype][i][j] = (input.readShort() << 16) | (0xFFFF & input.readShort());
                    }
                }

                logStep("loadArchetype() reading frames");
                short block0FrameCount = input.readShort();
                frameCount[archetype] = block0FrameCount;
                frameLayerCounts[archetype] = new byte[block0FrameCount];
                frameSprites[archetype] = new short[block0FrameCount][];
                frameSpriteKeys[archetype] = new int[block0FrameCount][];
                for (i = 0; i < block0FrameCount; i++) {
                    byte block1SpriteCount = input.readByte();
                    frameLayerCounts[archetype][i] = block1SpriteCount;
                    frameSprites[archetype][i] = new short[block1SpriteCount];
                    frameSpriteKeys[archetype][i] = new int[block1SpriteCount];
                    for (j = 0; j < block1SpriteCount; j++) {
                        frameSprites[archetype][i][j] = input.readShort();
                        // Same two-short packing as the layer keys above.
                        frameSpriteKeys[archetype][i][j] = (input.readShort() << 16) | (0xFFFF & input.readShort());
                    }
                }

                logStep("loadArchetype() reading animations");
                short block0AnimationCount = input.readShort();
                animationCount[archetype] = block0AnimationCount;
                animationFrames[archetype] = new short[block0AnimationCount];
                animationSprites[archetype] = new short[block0AnimationCount][];
                animationDurations[archetype] = new int[block0AnimationCount][];
                for (j = 0; j < block0AnimationCount; j++) {
                    byte block1SpriteCount = input.readByte();
                    // animationFrames holds the number of steps in each animation, not frame ids.
                    animationFrames[archetype][j] = block1SpriteCount;
                    animationSprites[archetype][j] = new short[block1SpriteCount];
                    animationDurations[archetype][j] = new int[block1SpriteCount];
                    for (k = 0; k < block1SpriteCount; k++) {
                        animationSprites[archetype][j][k] = input.readShort();
                        // Example: a stored 7 becomes a duration of 70.
                        animationDurations[archetype][j][k] = 10 * input.readShort();
                    }
                }

                logStep("loadArchetype() reading characters");
                byte block0CharacterCount = input.readByte();
                characterCount[archetype] = block0CharacterCount;
                characterLoaded[archetype] = new boolean[block0CharacterCount];    // none loaded
                characterSpriteSets[archetype] = new byte[block0CharacterCount][];
                characterPalettes[archetype] = new byte[block0CharacterCount];
                for (i = 0; i < block0CharacterCount; i++) {
                    // Each character record is a bit set read by BitSetUtil followed by its
                    // spritemap byte.
                    characterSpriteSets[archetype][i] = BitSetUtil.readBitSet(input);
                    characterPalettes[archetype][i] = input.readByte();
                }

                // Extend each layer's sprite list with the spritemap-remapped sprites of every further character.
                for (l = 0; l < block0LayerCount; l++) {
                    byte block1SpriteCount = layerSpriteCounts[archetype][l];
                    short[] block1Sprites = layerSprites[archetype][l];
                    // The layer is reallocated with block1SpriteCount slots per character.
                    // Example: 3 sprites and 2 characters give 6 slots; slots 0..2 keep the
                    // original ids and slots 3..5 hold character 1's entries.
                    layerSprites[archetype][l] = new short[block1SpriteCount*characterCount[archetype]];
                    short[] block2SpritesNew = layerSprites[archetype][l];
                    for (i = 0; i < block1SpriteCount; i++)
                        block2SpritesNew[i] = block1Sprites[i];
                    k = block1SpriteCount;
                    // Character 0 keeps the original ids, so remapping starts at character 1; k
                    // carries on across characters, so each character fills the next block of
                    // block1SpriteCount slots.
                    for (i = 1; i < characterCount[archetype]; i++) {
                        byte swapIndex = characterPalettes[archetype][i];
                        // characterPalettes picks the spritemap, and init reads only one
                        // spritemap, so only index 0 resolves.
                        short[] swapSprites = spritemapSprites[swapIndex];
                        for (j = 0; j < block1SpriteCount; j++, k++) {
                            // Linear search for the original sprite id in the spritemap's sprite
                            // list. The stored value is its position m in that list, or -1 when
                            // the id is not listed.
                            for (m = 0; m < swapSprites.length; m++)
                                if (swapSprites[m] == block2SpritesNew[j])
                                    break;
                            if (m < swapSprites.length)
                                block2SpritesNew[k] = (short) m;
                            else
                                block2SpritesNew[k] = -1;
                        }
                    }
                }

                logStep("loadArchetype() closing data input stream");
                input.close();

                // Gives other threads a turn after each archetype load.
                yieldThread(100);
            } else
                logCount("loadArchetype() no need to load - already loaded is archetype", archetype);
        } catch(Exception ex){
            logError(ex, "in SG_Home.loadArchetype()");
            ex.printStackTrace();
        }
    }

    /**
     * Drops the archetype's arrays so they can be collected. layerCounts, frameCount,
     * animationCount and characterCount keep their last values, so readers check archetypeLoaded
     * before relying on them.
     */
    private static void dumpArchetype(int archetype) {
        if (archetypeLoaded[archetype]) {
            logArchetype("dumpArchetype() now dumping archetype", archetype, "");

            archetypeLoaded[archetype] = false;
            layerSpriteCounts[archetype] = null;
            layerSprites[archetype] = null;
            layerSpriteKeys[archetype] = null;
            frameLayerCounts[archetype] = null;
            frameSprites[archetype] = null;
            frameSpriteKeys[archetype] = null;
            animationFrames[archetype] = null;
            animationSprites[archetype] = null;
            animationDurations[archetype] = null;
            characterLoaded[archetype] = null;
            characterSpriteSets[archetype] = null;
            characterPalettes[archetype] = null;
        } else
            logCount("dumpArchetype() no need to dump - already not loaded is archetype", archetype);
    }

    private static void yieldThread(int ms){
        try{
            Thread.yield();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private static void loadCharacter(int enclosingArchetype, int character) {
        if (!characterLoaded[enclosingArchetype][character]) {
            logArchetype("loadCharacter() loading character", character, "");

            // Marked as loaded before any image is read.
            characterLoaded[enclosingArchetype][character] = true;

            SpriteImage destSprite;

            // One bit per tint id (609 bits), set in the first pass for images whose bytes must be
            // requested from ResourceLoader2; a tint shared by several images is therefore
            // requested only once.
            byte[] loadRequestedImageSet = BitSetUtil.createBitSet(609);   // no imageNums requested
            int[] imageToLoad = null;
            final int LOAD_UNUSED_IMAGES_PASS = 0;
            final int SCAN_FOR_USAGE_PASS = 1;
            // tickCount is not reset between the passes, so yields happen at the 1st, 16th, 31st
            // and later marked images, counted over both passes.
            int tickCount = 0;

            /**
             * The first pass marks the images that must be fetched from the resource manager and
             * requests them; the second pass decodes those images and releases them again.
             */
            for (int pass = LOAD_UNUSED_IMAGES_PASS; pass <= SCAN_FOR_USAGE_PASS; pass++) {
                for (int imageIndex = 0; imageIndex < 1315; imageIndex++) {
                    if (BitSetUtil.getBit(characterSpriteSets[enclosingArchetype][character], imageIndex)) {
                        // Show some signs of life, but don't degrade performance
                        if (tickCount % 15 == 0)
                            yieldThread(100);
                        tickCount++;

                        int tintId = getTintId(imageIndex);
                        // Image sprites that share a tint slot share this SpriteImage, and
                        // imageFlag tells its images apart, so the flag test below skips images
                        // that are already decoded, including ones another character loaded.
                        destSprite = getOrCreateSprite(imageIndex,true);
                        
                        byte imageFlag = getImageFlag(imageIndex);
                        if (!destSprite.isFlagSet(imageFlag)) {
                            if (pass == LOAD_UNUSED_IMAGES_PASS) {
                                // In pass 0, an unloaded image only has its tint bit set so that
                                // its bytes get fetched; otherwise loadImage is called with null
                                // bytes for this flag.
                                if (destSprite.isUnloaded(imageFlag)) {
                                    BitSetUtil.setBit(loadRequestedImageSet, tintId, true);
                                } else {
                                    destSprite.loadImage(null, imageFlag);
                                }
                            } else {
                                // Pass 1 runs after ResourceLoader2.loadAll has received every
                                // requested id, and fetches the bytes for each image whose flag is
                                // still unset.
                                byte[] spriteBytes = ResourceLoader2.loadResource(getResourceId(tintId));
                                // When the tint slot has a palette, ByteArrays.swapRange is
                                // applied to the bytes with that palette before decoding, and the
                                // same call is applied again after decoding.
                                if(tintPalettes[imageSpriteTints[imageIndex]] != -1) {
                                    ByteArrays.swapRange(spriteBytes, palettes[tintPalettes[imageSpriteTints[imageIndex]]]);
                                }
                                destSprite.loadImage(spriteBytes, imageFlag);
                                if(tintPalettes[imageSpriteTints[imageIndex]] != -1) {
                                    ByteArrays.swapRange(spriteBytes, palettes[tintPalettes[imageSpriteTints[imageIndex]]]);
                                }
                            }
                        }
                    }
                }
                if (pass == LOAD_UNUSED_IMAGES_PASS) {
                    // The request set becomes an array of resource ids, sized by the number of set
                    // bits and filled by scanning tints in ascending order.
                    imageToLoad = new int[BitSetUtil.getBitCount(loadRequestedImageSet)];
                    int n = 0;
                    for (int tint = 0; tint < 609; tint++)
                        if (BitSetUtil.getBit(loadRequestedImageSet, tint))
                            imageToLoad[n++] = getResourceId(tint);
                    logCount("loadCharacter() loading this number of images from ResMgr", imageToLoad.length);
                    ResourceLoader2.loadAll(imageToLoad);
                } else {
                    logCount("loadCharacter() freeing this number of images from ResMgr", imageToLoad.length);
                    // The ids requested after pass 0 are released once decoding is done; pass 0
                    // always assigns imageToLoad before pass 1 reads it.
                    ResourceLoader2.unloadAll(imageToLoad);
                }
            }

            return;
        } else {
            logCount("loadCharacter() no need to load - already loaded is character", character);
        }
    }

    private static boolean dumpCharacter(int enclosingArchetype, int character) {
        if (characterLoaded[enclosingArchetype][character]) {
            // Cleared first so that the usage scan below ignores this character.
            characterLoaded[enclosingArchetype][character] = false;
            logArchetype("dumpCharacter() dumping character", character, "");

            logStep("dumpCharacter() searching for and losing references to unneeded images");

            SpriteImage sprite;

            // Every existing sprite is examined, not only those in this character's set, so
            // sprites that earlier dumps left unused are released as well.
            for (int imageIndex = 0; imageIndex < 1315; imageIndex++) {
                sprite = getOrCreateSprite(imageIndex,false);
                if (sprite == null) {
                    continue;
                }
                boolean utilFound = false;

                // Scans all 10 archetype slots; the break leaves the character loop, and the
                // !utilFound condition then ends the archetype loop.
                for (int nextArchetype = 0; nextArchetype < 10 && !utilFound; nextArchetype++)
                    if (archetypeLoaded[nextArchetype])
                        for (int nextCharacter = 0; nextCharacter < characterCount[nextArchetype]; nextCharacter++)
                            if (characterLoaded[nextArchetype][nextCharacter])
                                if (BitSetUtil.getBit(characterSpriteSets[nextArchetype][nextCharacter], imageIndex)) {
                                    utilFound = true;
                                    break;
                                }

                if (!utilFound) {
                    // Only this image's flag is unloaded. The shared SpriteImage leaves
                    // tintSprites only once it has no flags left, so other images of the same tint
                    // slot keep it.
                    sprite.unload(getImageFlag(imageIndex));
                    if (!sprite.hasFlags()) {
                        setSpriteImage(imageIndex, null);
                    }
                }
            }

            // true tells unloadCharacter that the character was loaded, so its archetype may now
            // have no loaded characters.
            return true;
        }
        else {
            logCount("dumpCharacter() no need to dump - already not loaded is character", character);
            return false;
        }
    }

    /**
     * Stores by tint slot, so this replaces the sprite for every image mapped to that slot.
     */
    static void setSpriteImage(int imageIndex, SpriteImage sprite){
        tintSprites[imageSpriteTints[imageIndex]] = sprite;
    }
    
    /**
     * With create false this returns null for an empty slot; with create true it allocates a new
     * SpriteImage and stores it.
     */
    static SpriteImage getOrCreateSprite(int imageIndex, boolean create){
        SpriteImage spriteImage = tintSprites[imageSpriteTints[imageIndex]];
        if (create && spriteImage == null) {
            spriteImage = new SpriteImage();
            setSpriteImage(imageIndex,spriteImage);
        }
        return spriteImage;
    }
    
    static int getTintId(int imageIndex){
        return tintSpriteIds[imageSpriteTints[imageIndex]];
    }

    static byte getImageFlag(int imageIndex){
        return imageSpriteFlags[imageIndex];
    }

    /**
     * Finds the pack holding tintIndex by subtracting pack sizes in turn, then adds 65536 per
     * skipped pack and the full tintIndex, not the remainder, to a fixed base. Example: with
     * packCounts[0] = 200, tint 250 leaves 50 in pack 1 when packCounts[1] > 50, giving base +
     * 65536 + 250. tintIndex must be below the sum of the five counts, or the loop reads past
     * packCounts.
     */
    static int getResourceId(int tintIndex){
        int resourceId = 571015713;
        int packIndex = 0;
        int index = tintIndex;
        while(index>=packCounts[packIndex]){
            index -= packCounts[packIndex];
            packIndex++;
        }
        resourceId += packIndex*65536;
        resourceId += tintIndex;
        return resourceId;
    }
    
    static void pause(){
    }

    private static void logTrace(String messageText){
    }
    
    private static void logStep(String messageText){
    }
    private static void logLoad(String messageText, int enclosingArchetype, int character){
    }
    
    private static void logCount(String messageText, int otherCount){
    }
    
    private static void logArchetype(String messageText, int enclosingArchetype, String messageText2){
    }
    
    private static void logReturn(String messageText){
    }
    
    private static void logError(Exception ex, String messageText){
    }
    
    static void sendEvent(int enclosingArchetype, int character){
    }
}
