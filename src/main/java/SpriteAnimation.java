/*
 * Plays frame sequences described in ArchetypeCache. startSequence loads the per-frame durations,
 * and advance moves a tick position through them forward or backward, wrapping or stopping at the
 * end. drawFrames walks the current frame's layers and parts in one of several modes: drawing,
 * picking, accumulating bounds, or finding a marked rectangle. Bounds land in boundsBuffer
 * relative to offsetX and offsetY. The static graphics field is set only while paint or measure
 * runs. startSequence must run before advance, seeking or drawing, since they all read
 * frameDurations and the frame counters.
 */
import javax.microedition.lcdui.Graphics;

public class SpriteAnimation {
   int groupId;
   int itemId;
   int sequenceId;
   int transformFlags;
   int offsetX;
   int offsetY;
   boolean pickMode;
   int[] frameDurations;
   boolean looping;
   int direction;
   /**
    * Playback time in ticks. The current frame spans prevBoundary to boundary, and these are
    * reversed when direction is -1. Example: durations {3,5} give frame 0 the span 0..3, frame 1
    * the span 3..8, and totalLength 8.
    */
   int tickPosition;
   int prevBoundary;
   int boundary;
   int frameCount;
   int frameIndex;
   int totalLength;
   /**
    * Set by advance and cleared by any drawFrames pass except bounds-only.
    */
   public boolean advancedSinceDraw;
   /**
    * Layout: minX, minY, maxX, maxY, width, height.
    */
   public int[] boundsBuffer;
   public int[] boundsRef;
   public boolean frozen;
   public boolean enabled;
   static Graphics graphics;
   /**
    * drawPart reads a query rectangle from entries 0..3 and writes the last overlapping part into
    * entry 4.
    */
   private static int[] pickResult;
   static short[][] scratchPairs;
   static short[][] scratchTriples;

   public SpriteAnimation() {
      this(0, 0);
   }

   public SpriteAnimation(int groupId, int itemId) {
      this.advancedSinceDraw = false;
      this.boundsBuffer = new int[6];
      this.boundsRef = this.boundsBuffer;
      this.frozen = false;
      this.enabled = true;
      this.setIds(groupId, itemId);
   }

   public void setIds(int groupId, int itemId) {
      this.groupId = groupId;
      this.itemId = itemId;
   }

   public void setPosition(int x, int y) {
      this.offsetX = x;
      this.offsetY = y;
   }

   public void playSequence(int sequence) {
      this.startSequence(sequence, this.looping, this.transformFlags);
   }

   public void playSequenceWithLoop(int sequence, boolean loop) {
      this.startSequence(sequence, loop, this.transformFlags);
   }

   public void startSequence(int sequence, boolean loop, int transform) {
      this.sequenceId = sequence;
      // The durations must be loaded before restart, because resetFrameIndex reads them. A new
      // sequence always starts forward at frame 0.
      this.frameDurations = ArchetypeCache.animationDurations[this.groupId][this.sequenceId];
      this.frameCount = this.frameDurations.length;
      this.totalLength = 0;

      for (int i = 0; i < this.frameCount; i++) {
         this.totalLength += this.frameDurations[i];
      }

      this.setLooping(loop);
      this.restart(1);
      this.setTransform(transform);
   }

   public void setTransform(int transform) {
      this.sync();
      this.transformFlags = transform;
   }

   /**
    * Returns true only when a non-looping sequence reaches its end during this call. In that case
    * tickPosition is clamped and advancedSinceDraw is left unchanged. Trace with {3,5} going
    * forward from 0: advance(4) reaches tick 4, crosses 3 into frame 1 with boundary 8, and stops.
    * advance(6) then reaches 10 on the last frame. Without looping, that clamps to 8 and returns
    * true. With looping, it becomes 2 at frame 0.
    */
   public boolean advance(int ticks) {
      this.sync();
      // Zero ticks, or a sequence already at its end, moves nothing but still sets advancedSinceDraw.
      if (!this.isAtEnd() && ticks != 0) {
         this.tickPosition = this.tickPosition + this.direction * ticks;

         // One call can cross several boundaries, so a large tick count skips whole frames or
         // wraps more than once.
         while (this.direction > 0 && this.tickPosition >= this.boundary || this.direction < 0 && this.tickPosition <= this.boundary) {
            if (this.frameIndex == (this.direction > 0 ? this.frameCount - 1 : 0)) {
               if (!this.looping) {
                  this.tickPosition = this.direction > 0 ? this.totalLength : 0;
                  return true;
               }

               this.tickPosition -= this.direction * this.totalLength;
               this.resetFrameIndex(this.direction);
            } else {
               this.frameIndex += this.direction;
               this.prevBoundary = this.boundary;
               this.boundary += this.direction * this.frameDurations[this.frameIndex];
            }
         }
      }

      this.advancedSinceDraw = true;
      return false;
   }

   /**
    * Start tick of a frame in forward order; frame 0 gives 0.
    */
   public int getFrameOffset(int frame) {
      int offset = 0;

      for (int i = 0; i < frame; i++) {
         offset += this.frameDurations[i];
      }

      return offset;
   }

   public void paint(Graphics g) {
      this.sync();
      graphics = g;
      this.drawFrames(1);
      graphics = null;
   }

   /**
    * Without bounds this behaves like paint. With bounds it uses mode 5 (draw plus bounds), and
    * width and height add 1, unlike computeBounds.
    */
   public void measure(Graphics g, boolean withBounds) {
      this.sync();
      if (!withBounds) {
         graphics = g;
         this.drawFrames(1);
         graphics = null;
      } else {
         this.boundsBuffer[0] = Integer.MAX_VALUE;
         this.boundsBuffer[1] = Integer.MAX_VALUE;
         this.boundsBuffer[2] = Integer.MIN_VALUE;
         this.boundsBuffer[3] = Integer.MIN_VALUE;
         graphics = g;
         this.drawFrames(5);
         graphics = null;
         this.boundsBuffer[0] = this.boundsBuffer[0] - this.offsetX;
         this.boundsBuffer[1] = this.boundsBuffer[1] - this.offsetY;
         this.boundsBuffer[2] = this.boundsBuffer[2] - this.offsetX;
         this.boundsBuffer[3] = this.boundsBuffer[3] - this.offsetY;
         this.boundsBuffer[4] = this.boundsBuffer[2] - this.boundsBuffer[0] + 1;
         this.boundsBuffer[5] = this.boundsBuffer[3] - this.boundsBuffer[1] + 1;
      }
   }

   /**
    * The offset shift is undone after painting, so the stored position is unchanged.
    */
   public void paintAt(Graphics g, int dx, int dy) {
      this.offsetX += dx;
      this.offsetY += dy;
      this.paint(g);
      this.offsetX -= dx;
      this.offsetY -= dy;
   }

   /**
    * Uses only mode 4, so nothing is drawn, no Graphics is needed, and advancedSinceDraw keeps its
    * value.
    */
   public void computeBounds() {
      this.sync();
      this.boundsBuffer[0] = Integer.MAX_VALUE;
      this.boundsBuffer[1] = Integer.MAX_VALUE;
      this.boundsBuffer[2] = Integer.MIN_VALUE;
      this.boundsBuffer[3] = Integer.MIN_VALUE;
      this.drawFrames(4);
      this.boundsBuffer[0] = this.boundsBuffer[0] - this.offsetX;
      this.boundsBuffer[1] = this.boundsBuffer[1] - this.offsetY;
      this.boundsBuffer[2] = this.boundsBuffer[2] - this.offsetX;
      this.boundsBuffer[3] = this.boundsBuffer[3] - this.offsetY;
      this.boundsBuffer[4] = this.boundsBuffer[2] - this.boundsBuffer[0];
      this.boundsBuffer[5] = this.boundsBuffer[3] - this.boundsBuffer[1];
   }

   /**
    * Mode 8 looks for a rectangle part whose rectFlags entry equals ArchetypeStore.markerFlag. The
    * flag is cleared first so a result from an earlier call is not returned.
    */
   public boolean hitTest() {
      ArchetypeStore.useCustomBounds = false;
      this.drawFrames(8);
      return ArchetypeStore.useCustomBounds;
   }

   private void sync() {
   }

   public void clearCache() {
   }

   public void setLooping(boolean loop) {
      this.looping = loop;
   }

   /**
    * Zeros the bounds, points boundsRef back at boundsBuffer, and restarts at the first frame for
    * the current direction.
    */
   public void reset() {
      this.sync();
      this.boundsBuffer[0] = 0;
      this.boundsBuffer[1] = 0;
      this.boundsBuffer[2] = 0;
      this.boundsBuffer[3] = 0;
      this.boundsBuffer[4] = 0;
      this.boundsBuffer[5] = 0;
      this.boundsRef = this.boundsBuffer;
      this.restart(this.direction);
   }

   /**
    * Plays back the other way from the current tick: the frame's edges are exchanged and the
    * direction negated.
    */
   public void reverse() {
      this.sync();
      this.swapBoundaries();
   }

   public void swapBoundaries() {
      this.sync();
      int previous = this.prevBoundary;
      this.prevBoundary = this.boundary;
      this.boundary = previous;
      this.direction = -this.direction;
   }

   /**
    * Sums the durations of the frames before the target in playing order, then advances by that
    * amount. Forward over {3,5,2} to frame 2: 3+5=8, which reaches boundary 8 and enters frame 2.
    * Backward to frame 0: 2+5=7, so the tick goes from 10 to 3 and crosses 8 and 3 to land on
    * frame 0.
    */
   public void seekToFrame(int frame) {
      this.sync();
      this.restart(this.direction);
      int ticks = 0;
      int start = this.direction > 0 ? 0 : this.frameCount - 1;

      for (int i = 0; i < this.direction * (frame - start); i++) {
         ticks += this.frameDurations[this.direction * (i - start)];
      }

      this.advance(ticks);
   }

   public boolean isAtEnd() {
      this.sync();
      // A looping sequence is never at its end.
      return !this.looping && this.frameIndex == (this.direction > 0 ? this.frameCount - 1 : 0) && this.tickPosition == this.boundary;
   }

   public int getFrameCount() {
      this.sync();
      return this.frameCount;
   }

   public int getTotalLength() {
      this.sync();
      return this.totalLength;
   }

   /**
    * Overrides the summed length without changing the durations, and advance wraps by this value.
    */
   public void setTotalLength(int length) {
      this.totalLength = length;
   }

   // mode bits: 1 draw, 2 pick, 4 accumulate bounds, 8 look up a marked rectangle
   private void drawFrames(int mode) {
      // Layers are visited from last to first, as are the parts within each layer.
      ArchetypeCache.sendEvent(this.groupId, this.itemId);
      short frame = ArchetypeCache.animationSprites[this.groupId][this.sequenceId][this.frameIndex];
      short[] layers = ArchetypeCache.frameSprites[this.groupId][frame];
      int[] layerOffsets = ArchetypeCache.frameSpriteKeys[this.groupId][frame];
      short[] paletteOffsets = null;
      byte palette = ArchetypeCache.characterPalettes[this.groupId][this.itemId];
      if (palette != -1) {
         short[] paletteSprites = ArchetypeCache.spritemapSprites[palette];
         paletteOffsets = ArchetypeCache.spritemapOffsets[palette];
      }

      byte[] layerPartCounts = ArchetypeCache.layerSpriteCounts[this.groupId];
      short[][] layerParts = ArchetypeCache.layerSprites[this.groupId];
      int[][] layerPartOffsets = ArchetypeCache.layerSpriteKeys[this.groupId];

      for (int layerSlot = ArchetypeCache.frameLayerCounts[this.groupId][frame] - 1; layerSlot >= 0; layerSlot--) {
         short layer = layers[layerSlot];
         int layerOffset = layerOffsets[layerSlot];
         // offsets are packed as two signed 16-bit values: x in the high half, y in the low half
         short layerX = (short)(layerOffset >> 16);
         short layerY = (short)(layerOffset & 65535);
         short[] parts = layerParts[layer];
         int[] partOffsets = layerPartOffsets[layer];
         if (palette == -1) {
            for (int p = layerPartCounts[layer] - 1; p >= 0; p--) {
               short part = parts[p];
               int partOffset = partOffsets[p];
               int partX = layerX + (short)(partOffset >> 16);
               int partY = layerY + (short)(partOffset & 65535);
               // Each drawn part overwrites textPad, so the value that remains comes from the last
               // part visited.
               if (MenuList.drawingItems) {
                  MenuList.textPad = partX;
               }

               this.drawPart(mode, frame, layer, part, partX, partY);
            }
         } else {
            byte partCount = layerPartCounts[layer];
            // With a palette, parts also holds per-item palette indices starting at
            // partCount*itemId. For example, 4 parts and itemId 2 read entries 8..11.
            int paletteBase = partCount * this.itemId;

            for (int p = partCount - 1; p >= 0; p--) {
               short part = parts[p];
               int partOffset = partOffsets[p];
               int partX = layerX + (short)(partOffset >> 16);
               int partY = layerY + (short)(partOffset & 65535);
               short paletteIndex = parts[paletteBase + p];
               if (paletteIndex == -1) {
                  this.drawPart(mode, frame, layer, part, partX, partY);
               } else {
                  // overlayOrder is always 0 here, so a palette entry draws the overlay sprite in
                  // place of the part, at the same position.
                  int overlayOrder = 0;
                  short overlay = paletteOffsets[paletteIndex];
                  int overlayX = 0;
                  int overlayY = 0;
                  if (overlayOrder == 0) {
                     this.drawPart(mode, frame, layer, overlay, partX + overlayX, partY + overlayY);
                  } else if (overlayOrder == 1) {
                     this.drawPart(mode, frame, layer, part, partX, partY);
                     this.drawPart(mode, frame, layer, overlay, partX + overlayX, partY + overlayY);
                  } else {
                     this.drawPart(mode, frame, layer, overlay, partX + overlayX, partY + overlayY);
                     this.drawPart(mode, frame, layer, part, partX, partY);
                  }
               }
            }
         }
      }
   }

   private void drawPart(int mode, int frame, int layer, int part, int x, int y) {
      boolean spriteImage = ArchetypeCache.isSpriteImage(part);
      int width;
      int height;
      if (spriteImage) {
         SpriteImage sprite = ArchetypeCache.getOrCreateSprite(part, false);
         // Image flag bit 4 marks an image stored on its side, so its width and height are
         // exchanged.
         if ((ArchetypeCache.getImageFlag(part) & 4) == 0) {
            width = sprite.getWidth();
            height = sprite.getHeight();
         } else {
            width = sprite.getHeight();
            height = sprite.getWidth();
         }
      } else {
         // parts from 1315 on are plain rectangles
         int rectIndex = part - 1315;
         width = ArchetypeCache.rectWidths[rectIndex];
         height = ArchetypeCache.rectHeights[rectIndex];
      }

      if (MenuList.drawingItems) {
         MenuList.baseWidth = width;
      }

      // Bit 2 mirrors across the y axis. For example, x=5 and width 10 become -15, so the part
      // covers -15..-5 instead of 5..15. Bit 1 does the same vertically, and bit 4 then swaps the
      // axes.
      if ((this.transformFlags & 2) != 0) {
         x = -(x + width);
      }

      if ((this.transformFlags & 1) != 0) {
         y = -(y + height);
      }

      if ((this.transformFlags & 4) != 0) {
         int swapX = x;
         x = y;
         y = swapX;
         int swapWidth = width;
         width = height;
         height = swapWidth;
      }

      int drawX = x + this.offsetX;
      int drawY = y + this.offsetY;
      if ((mode & 1) > 0) {
         if (spriteImage) {
            ArchetypeCache.getOrCreateSprite(part, false)
               .drawRotated(graphics, drawX, drawY, BitMixer.mix(this.transformFlags, ArchetypeCache.getImageFlag(part)));
         } else {
            int color = ArchetypeCache.rectColors[part - 1315];
            // A colour of -1 leaves the rectangle undrawn.
            if (color != -1) {
               graphics.setColor(color);
               graphics.fillRect(drawX, drawY, width, height);
            }
         }
      } else if ((mode & 2) > 0) {
         // In pickMode, only parts that isEmptyRect accepts are tested. Overlap uses strict
         // inequalities, so rectangles that only touch at an edge do not count.
         if (!this.pickMode || ArchetypeCache.isEmptyRect(part)) {
            int pickX = pickResult[0];
            int pickY = pickResult[1];
            int pickWidth = pickResult[2];
            int pickHeight = pickResult[3];
            if (pickX + pickWidth > drawX && pickX < drawX + width && pickY + pickHeight > drawY && pickY < drawY + height) {
               pickResult[4] = part;
            }
         }
      } else if ((mode & 8) > 0) {
         int rectColor = part >= 1315 ? ArchetypeCache.rectColors[part - 1315] : 0;
         // Only rectangle parts carry flags.
         if (part >= 1315 && (!this.pickMode || rectColor == -1)) {
            if (ArchetypeStore.markerFlag == ArchetypeCache.rectFlags[part - 1315]) {
               // Stored relative to the offset. The early return skips bounds and leaves advancedSinceDraw
               // unchanged.
               ArchetypeStore.boundsX = drawX - this.offsetX;
               ArchetypeStore.boundsY = drawY - this.offsetY;
               ArchetypeStore.boundsWidth = width;
               ArchetypeStore.boundsHeight = height;
               ArchetypeStore.useCustomBounds = true;
               return;
            }
         }
      }

      // The minimum corner takes the draw position and the maximum takes the far edge
      // (drawX+width), so this pass gives exclusive maxima.
      if ((mode & 4) > 0) {
         this.boundsBuffer[0] = drawX < this.boundsBuffer[0] ? drawX : this.boundsBuffer[0];
         this.boundsBuffer[2] = drawX + width < this.boundsBuffer[2] ? this.boundsBuffer[2] : drawX + width;
         this.boundsBuffer[1] = drawY < this.boundsBuffer[1] ? drawY : this.boundsBuffer[1];
         this.boundsBuffer[3] = drawY + height < this.boundsBuffer[3] ? this.boundsBuffer[3] : drawY + height;
      }

      // Every pass except bounds-only clears advancedSinceDraw, which advance sets again.
      if (mode != 4) {
         this.advancedSinceDraw = false;
      }
   }

   /**
    * resetFrameIndex puts the start edge in prevBoundary, and tickPosition copies it, giving 0
    * forward or totalLength backward.
    */
   private void restart(int newDirection) {
      this.resetFrameIndex(newDirection);
      this.tickPosition = this.prevBoundary;
      this.direction = newDirection;
   }

   private void resetFrameIndex(int newDirection) {
      // Any direction other than 1 is treated as backward.
      if (newDirection == 1) {
         this.frameIndex = 0;
         this.prevBoundary = 0;
         this.boundary = this.frameDurations[0];
      } else {
         this.frameIndex = this.frameCount - 1;
         this.prevBoundary = this.totalLength;
         this.boundary = this.totalLength - this.frameDurations[this.frameCount - 1];
      }
   }

   static {
      pickResult = new int[5];
      scratchPairs = new short[1][3];
      scratchTriples = new short[2][3];
   }
}
