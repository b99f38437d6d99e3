import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text renderer with two modes.
 *
 * <ul>
 *   <li><b>System font mode:</b> wraps a {@link Font}.</li>
 *   <li><b>Custom glyph mode:</b> loads a glyph sprite sheet and glyph metrics from resources.</li>
 * </ul>
 *
 * <p>Constructor semantics: given a {@code long} packed value, if its top 24 bits
 * are all set, the low 40 bits contain an encoded font descriptor:</p>
 * <pre>
 *   bits [ 2: 0]  style
 *   bits [ 4: 3]  size
 *   bits [ 6: 5]  face
 *   bit    [  7]  {@code shadow} flag
 *   bits [11: 8]  {@code extraHeight} (added to height)
 *   bits [15:12]  {@code yOffset} (vertical drawing offset)
 *   bits [39:16]  {@code color} (RGB for system font)
 * </pre>
 * <p>Otherwise the high 32 bits are the glyph sheet resource id and the low
 * 32 bits the glyph data resource id.</p>
 */
public class BitmapFont {

    // ── System font fields (font is null in custom glyph mode) ─────────────
    private Font font;
    private int  color;
    public int   fixedCharWidth;
    public int   baseline;
    private boolean shadow;

    // ── Custom glyph fields (zero when system font mode) ──────────────────
    private SpriteImage glyphs;

    /**
     * Total glyphs = #regular + #special.
     */
    private int glyphCount;

    /** Character codes for regular and special glyphs, sorted ascending. */
    private int[] charCodes;

    /** For each entry of charCodes: a positive value is the regular glyph index (1-based),
     *  a negative value is the special glyph index (-1..-#special).
     */
    private int[] charIndex;

    /** Per regular-glyph sprite sheet cell origin coordinates. */
    private short[] glyphX;
    private short[] glyphY;

    /** Per regular-glyph pixel width. */
    private byte[] glyphWidth;

    /** Per regular-glyph pixel height. */
    private byte[] glyphHeight;

    /** Per regular-glyph horizontal offset from draw origin to cell top-left. */
    private byte[] glyphBearingX;

    /** Per regular-glyph vertical offset from draw origin to cell top-left. */
    private byte[] glyphBearingY;

    /** Per regular-glyph horizontal advance (before {@code charSpacing}). */
    private byte[] glyphAdvance;

    /** Extra advance added after each regular glyph. */
    private int charSpacing;

    /** Per special-glyph code byte. */
    private byte[] specialCodes;

    /** Per special-glyph width (in pixels). */
    private byte[] specialWidths;

    /** Subtracted from measured substring widths in custom glyph mode. */
    private int extraWidth;

    /** Vertical drawing offset added to the y position. */
    private int yOffset;

    /** {@code height} — extracted from the loader or computed from font metrics. */
    private int height;

    /** Accented letters. */
    private static final char[] accentedChars = "\u010d\u010c\u017e\u017d\u016f\u016e\u0159\u0158\u00e9\u00c9\u00e0\u00c0\u00f3\u00d3\u00e7\u00c7\u00e3\u00c3\u00e1\u00c1\u00fa\u00da\u00ed\u00cd\u00f1\u00d1\u00e2\u00c2\u00ea\u00ca\u00ee\u00ce\u00f4\u00d4\u00fb\u00db\u00f6\u00d6\u00e8\u00c8\u00f2\u00d2\u00fc\u00dc\u00e4\u00c4\u00f5\u00d5\u00f9\u00d9\u00ec\u00cc"
            .toCharArray();

    // ── Constructor ───────────────────────────────────────────────────────

    /**
     * @param packed  either a system font descriptor with the top 24 bits set,
     *                or {@code (glyphSheetResId << 32) | dataResId} for custom glyphs
     */
    public BitmapFont(long packed) {
        // Bits 40-63 must all be set for a system font; any other pattern is read as (sheet << 32)
        // | data, so sheet ids with all upper 24 bits set cannot be used. Face, style and size are
        // masked in place to match the MIDP Font constants, e.g. size 0, 8, 16 is medium, small,
        // large.
        if ((packed & ~0xFFFFFFFFFFL) == ~0xFFFFFFFFFFL) {
            // ── System font mode ──
            setFontInfo(
                Font.getFont(
                    (int)(packed & 0x60L),          // face: bits 5-6
                    (int)(packed & 0x07L),          // style: bits 0-2
                    (int)(packed & 0x18L)            // size: bits 3-4 (0,8,16)
                ),
                (packed & 0x80L) != 0L,             // shadow flag: bit 7
                (int)((packed & 0xF00L) >> 8),      // extraHeight: bits 8-11
                (int)((packed & 0xF000L) >> 12),    // yOffset: bits 12-15
                (int)((packed & 0xFFFFFF0000L) >> 16) // color: bits 16-39
            );
        } else {
            // ── Custom glyph mode ──
            // high 32 bits = glyph sheet resource ID
            // low 32 bits  = glyph data resource ID
            loadGlyphs((int)(packed >>> 32), (int)(packed & 0xFFFFFFFFL));
        }
    }

    /**
     * Sets up system font mode.
     *
     * <p>{@code height = font.getHeight() + extraHeight + yOffset};
     * {@code baseline = font.getBaselinePosition() + yOffset}.</p>
     */
    private void setFontInfo(Font font, boolean shadow, int extraHeight,
                             int yOffset, int color) {
        this.font      = font;
        this.color     = color;
        this.yOffset   = yOffset;
        this.shadow    = shadow;
        // yOffset is added to both height and baseline; e.g. font height 14, extraHeight 2,
        // yOffset 1 gives 17.
        this.height    = font.getHeight() + extraHeight + yOffset;
        this.baseline  = font.getBaselinePosition() + yOffset;
        // Set only in system font mode; it stays 0 for custom glyphs.
        this.fixedCharWidth = font.charWidth('W');
    }

    /**
     * Loads custom glyph sheets.
     *
     * <p>Loads the glyph sprite sheet from {@code sheetResId} and the metrics data
     * from {@code dataResId}, then builds the merged sorted {@code charCodes[]} array.</p>
     *
     * <p>Data file format:</p>
     * <pre>
     *   Header (12 bytes): 4 bytes (skip), 1 byte baseline, 1 byte height, 1 byte
     *            charSpacing, 1 byte (skip), 2 bytes #regular, 2 bytes #special
     *   UTF string of regular glyph codes (length = #regular)
     *   Regular glyph data records: 10 bytes each × #regular:
     *             short glyphX, short glyphY, byte width, byte height,
     *             byte bearingX, byte bearingY, byte advance, byte (reserved)
     *   UTF string of special glyph codes (length = #special)
     *   Special glyph data records: 2 bytes each × #special:
     *             byte code, byte width
     * </pre>
     */
    private void loadGlyphs(int sheetResId, int dataResId) {
        // Any exception ends loading silently and leaves the fields not yet assigned at their
        // defaults, so a truncated file yields a partly built font.
        try {
            // 1) Load glyph sprite sheet
            glyphs = new SpriteImage(ResourceLoader.loadResource(sheetResId));

            // 2) Load metrics data
            DataInputStream dis = new DataInputStream(
                ResourceLoader2.openStream(dataResId));

            // 3) Read metadata header (12 bytes)
            dis.readUnsignedByte();                          // [0]
            dis.readUnsignedByte();                          // [1]
            dis.readUnsignedByte();                          // [2]
            dis.readUnsignedByte();                          // [3]

            this.baseline   = dis.readUnsignedByte();        // [4] baseline
            this.height     = dis.readUnsignedByte();        // [5] height
            // Signed, so a negative value tightens spacing.
            this.charSpacing = dis.readByte();               // [6] charSpacing (signed byte)

            dis.readByte();                                  // [7] skip (signed byte)

            int regularCount = dis.readUnsignedShort();      // [8-9]
            int specialCount = dis.readUnsignedShort();      // [10-11]
            // Both counts are unsigned 16-bit, so each table holds at most 65535 entries.
            this.glyphCount   = regularCount + specialCount;

            // 4) Allocate arrays
            this.charCodes    = new int[this.glyphCount];
            this.charIndex    = new int[this.glyphCount];
            this.glyphX       = new short[regularCount];
            this.glyphY       = new short[regularCount];
            this.glyphWidth   = new byte[regularCount];
            this.glyphHeight  = new byte[regularCount];
            this.glyphBearingX = new byte[regularCount];
            this.glyphBearingY = new byte[regularCount];
            this.glyphAdvance  = new byte[regularCount];
            this.specialCodes  = new byte[specialCount];
            this.specialWidths = new byte[specialCount];

            // 5) Read regular glyph character code string (length-prefixed)
            char[] regChars = dis.readUTF().toCharArray();

            // 6) Read regular glyph data (10 bytes per glyph)
            for (int i = 0; i < regularCount; i++) {
                this.glyphX[i]       = dis.readShort();
                this.glyphY[i]       = dis.readShort();
                this.glyphWidth[i]   = dis.readByte();
                this.glyphHeight[i]  = dis.readByte();
                this.glyphBearingX[i] = dis.readByte();
                this.glyphBearingY[i] = dis.readByte();
                this.glyphAdvance[i]  = dis.readByte();
                dis.readByte();                              // [reserved]
            }

            // 7) Read special glyph character code string (length-prefixed)
            char[] specChars = dis.readUTF().toCharArray();

            // 8) Read special glyph data (2 bytes per glyph)
            for (int i = 0; i < specialCount; i++) {
                this.specialCodes[i]  = dis.readByte();
                this.specialWidths[i] = dis.readByte();
            }

            dis.close();

            // 9) Build merged sorted code array
            // Merge regChars and specChars into charCodes using merge-sort.
            // charIndex[i] stores +regularIdx (1-based) for regular glyphs,
            //   and -specIdx (1-based, negative) for special glyphs.
            int ri = 0, si = 0;
            int pos = 0;
            while (pos < this.glyphCount) {
                // Both code strings must already be sorted ascending and be at least as long as
                // their counts, or indexing throws and loading stops. On equal codes the special
                // glyph comes first. E.g. regular "AC" and special "B" give codes A, B, C with
                // indices 1, -1, 2.
                if (si == specialCount ||
                    (ri < regularCount && regChars[ri] < specChars[si])) {
                    // Regular glyph: store positive index (1-based)
                    this.charIndex[pos] = ri + 1;
                    this.charCodes[pos++] = regChars[ri++];
                } else {
                    // Special glyph: store negative index (1-based, negated)
                    this.charIndex[pos] = -(si + 1);
                    this.charCodes[pos++] = specChars[si++];
                }
            }
        } catch (Exception e) {
            // Loading errors are ignored
        }
    }

    /**
     * Binary search for a character in the sorted charCodes array.
     *
     * @return positive index (1-based) into glyph data arrays for regular glyphs,
     *         negative index (1-based, negated) for special glyphs,
     *         0 if not found
     */
    private int findGlyphIndex(char c) {
        int idx = RandomUtil.binarySearch(this.charCodes, c, -1, this.glyphCount - 1);
        if (idx >= 0) {
            // charIndex never holds 0, so a 0 return always means not found.
            return this.charIndex[idx]; // positive for regular, negative for special
        }
        return 0;
    }

    // ── Public API: metrics & measurement ──────────────────────────────────

    /** Returns the line height. */
    public int getHeight() {
        return this.height;
    }

    public int stringWidth(String text) {
        // text must not be null here, since length() is called before the null check in
        // substringWidth.
        return substringWidth(text, 0, text.length());
    }

    /**
     * <p>System font mode: delegates directly to {@code font.substringWidth()}.
     * Custom glyph mode: sums per-char widths via {@link #charWidth(char)},
     * then subtracts {@code extraWidth}.</p>
     */
    public int substringWidth(String text, int firstChar, int len) {
        if (this.font != null) {
            return this.font.substringWidth(text, firstChar, len);
        }
        int result = 0;
        // null text measures as 0 minus extraWidth.
        if (text != null) {
            int end = firstChar + len;
            for (int i = firstChar; i < end; i++) {
                result += charWidth(text.charAt(i));
            }
        }
        return result - this.extraWidth;
    }

    /**
     * <p>System font mode: delegates to {@code font.charWidth(char)}.
     * Custom glyph mode:
     * <ul>
     *   <li>char==1: returns 0 (invisible/zero-width character)</li>
     *   <li>char==2: returns 1 (narrow space)</li>
     *   <li>otherwise: if positive glyph index, returns {@code glyphAdvance + charSpacing};
     *       if negative special glyph index, returns {@code specialWidths[-1 - index]};
     *       if not found, returns 0.</li>
     * </ul>
     * </p>
     */
    public int charWidth(char ch) {
        if (this.font != null) {
            return this.font.charWidth(ch);
        }
        // Codes 1 and 2 are decided before lookup and need no glyph entry; drawChars handles them
        // the same way.
        if (ch == 1) {
            return 0;   // zero-width character
        }
        if (ch == 2) {
            return 1;   // narrow space (1px)
        }
        int width = 0;
        int idx = findGlyphIndex(ch);
        if (idx > 0) {
            // Regular glyph: use per-glyph advance (index is 1-based)
            width = this.glyphAdvance[idx - 1] + this.charSpacing;
        } else if (idx < 0) {
            // Special glyph: use the stored width directly
            width = this.specialWidths[-1 - idx];
        }
        return width;
    }

    public int charsWidth(char[] data, int offset, int len) {
        int total = 0;
        int end = offset + len;
        for (int i = offset; i < end; i++) {
            total += charWidth(data[i]);
        }
        return total;
    }

    // ── Public API: drawing ────────────────────────────────────────────────

    /**
     * <p>Renders text at ({@code xPosition}, {@code yPosition}) within the current
     * clip region, anchored TOP|LEFT.</p>
     */
    public void drawText(Graphics g, String text, int xPosition, int yPosition) {
        char[] data = text.toCharArray();
        drawChars(g, data, 0, text.length(), xPosition, yPosition,
            g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), 20);
    }

    /**
     * Draws the string with alignment anchor flags.
     */
    public void drawText(Graphics g, String text, int xPosition, int yPosition, int anchor) {
        char[] data = text.toCharArray();
        drawChars(g, data, 0, text.length(), xPosition, yPosition,
            g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), anchor);
    }

    /**
     * Core character drawing routine.
     *
     * <p>System font mode: uses {@code Graphics.drawChars()} directly, with an optional
     * black shadow; unless shadowed, {@code color} is set first, except for the
     * value {@code 16777214} (0xFFFFFE), which keeps the current color.
     * Custom glyph mode: renders each glyph by drawing sub-regions of the glyph sheet
     * image at the computed position, clipped to the given rectangle (a negative clip
     * width or height leaves that side unbounded).</p>
     */
    public void drawChars(Graphics g, char[] data, int offset, int len,
            int xPosition, int yPosition,
            int clipX, int clipY, int clipWidth, int clipHeight, int anchor) {

        // Save entry clip
        ClipStack.pushClip(g);

        try {
            // yOffset applies before the anchor adjustments in both modes.
            int drawY = yPosition + this.yOffset;

            if (this.font != null) {
                // System font mode
                int totalWidth = charsWidth(data, offset, len); // pre-compute for center/right alignment
                // MIDP anchor flags are HCENTER 1, VCENTER 2, RIGHT 8, BOTTOM 32, BASELINE 64;
                // e.g. width 40 centered at 100 starts at 80. Here BOTTOM and BASELINE are tested
                // independently, so both may subtract.
                if ((anchor & Graphics.HCENTER) > 0) {
                    xPosition -= (totalWidth >> 1);
                } else if ((anchor & Graphics.RIGHT) > 0) {
                    xPosition -= totalWidth;
                }
                if ((anchor & Graphics.BOTTOM) > 0) {
                    drawY -= this.height;
                }
                if ((anchor & Graphics.BASELINE) > 0) {
                    drawY -= this.baseline;
                } else if ((anchor & Graphics.VCENTER) > 0) {
                    drawY -= this.height >> 1;
                }
                // Apply system font
                g.setFont(this.font);
                // Shadow mode: draw shadow at offset (xPosition+1, drawY+1), restore color, then draw text
                if (this.shadow) {
                    // A shadowed font draws its text in the current graphics colour; color is not
                    // applied in that case.
                    int fontColorBackup = g.getColor();
                    g.setColor(0);  // 0 = black (shadow color)
                    g.drawChars(data, offset, len, xPosition + 1, drawY + 1, 20);
                    g.setColor(fontColorBackup);
                } else if (this.color != 0xFFFFFE) {
                    g.setColor(this.color);
                }
                // Anchors are already folded into xPosition and drawY, so TOP|LEFT is used.
                g.drawChars(data, offset, len, xPosition, drawY, Graphics.TOP | Graphics.LEFT);
            } else {
                // Custom glyph mode
                // Pre-compute total width for center/right alignment
                int totalWidth = charsWidth(data, offset, len);
                if ((anchor & Graphics.HCENTER) != 0) {
                    xPosition -= (totalWidth >> 1);
                } else if ((anchor & Graphics.RIGHT) != 0) {
                    xPosition -= totalWidth;
                }
                // Vertical anchor
                if ((anchor & Graphics.BOTTOM) != 0) {
                    drawY -= this.height;
                } else if ((anchor & Graphics.BASELINE) != 0) {
                    drawY -= this.baseline;
                } else if ((anchor & Graphics.VCENTER) > 0) {
                    drawY -= this.height >> 1;
                }
                // Draw each glyph
                int clipRight  = clipX + clipWidth;
                int clipBottom = clipY + clipHeight;
                int charEnd = offset + len;
                for (int i = offset; i < charEnd; i++) {
                    if (data[i] == 1) {
                        // Char 1 = zero-width invisible character
                        continue;
                    }
                    if (data[i] == 2) {
                        // Char 2 = 1px narrow space
                        xPosition += 1;
                        continue;
                    }
                    int idx = findGlyphIndex(data[i]);
                    if (idx > 0) {
                        // ── Regular glyph: draw from the sheet image ──
                        int gi = idx - 1;
                        byte w  = this.glyphWidth[gi];
                        byte h  = this.glyphHeight[gi];
                        byte bx = this.glyphBearingX[gi];
                        byte by = this.glyphBearingY[gi];
                        byte adv = this.glyphAdvance[gi];

                        // Compute destination top-left, then clip-intersect
                        int destX = xPosition + bx;
                        int destY = drawY + by;

                        // Intersect destination rect with the clip rect
                        int clipDestX = Math.max(destX, clipX);
                        int clipDestY = Math.max(destY, clipY);
                        int clipDestW;
                        if (clipWidth < 0) {
                            clipDestW = destX + w - clipDestX;
                        } else {
                            clipDestW = Math.min(destX + w, clipRight) - clipDestX;
                        }
                        int clipDestH;
                        if (clipHeight < 0) {
                            clipDestH = destY + h - clipDestY;
                        } else {
                            clipDestH = Math.min(destY + h, clipBottom) - clipDestY;
                        }
                        // Only draw if the intersection is non-empty
                        if (clipDestW > 0 && clipDestH > 0) {
                            // The whole sheet is drawn offset so the glyph lands at (destX,
                            // destY); this clip shows only that glyph's cell.
                            g.setClip(clipDestX, clipDestY, clipDestW, clipDestH);
                            // Draw the glyph by positioning the sheet so the glyph sub-region
                            // aligns with (destX, destY). The sheet origin is at (0,0) in our
                            // coordinate system; glyph tile (gx, gy) is at (destX - gx, destY - gy).
                            this.glyphs.draw(g,
                                xPosition + bx - this.glyphX[gi],
                                drawY + by - this.glyphY[gi]);
                        }
                        // Advance to next char position
                        xPosition += adv + this.charSpacing;
                    } else if (idx < 0) {
                        // ── Special glyph: use stored width for advance ──
                        // Special glyphs have no image; only their width
                        // moves the pen forward.
                        xPosition += this.specialWidths[-1 - idx];
                    }
                    // idx == 0: glyph not in table — no advance, no draw
                }
            }
        } catch (Exception ignored) {
            // Drawing errors are ignored
        }

        // Outside the try, so the caller's clip is restored even after a swallowed exception; it
        // must stay paired with pushClip.
        ClipStack.popClip(g);
    }

    // ── Public API: text wrapping ──────────────────────────────────────────

    /**
     * Wraps text to fit within {@code wrapWidth} pixels.
     *
     * <p>Returns a {@code char[][]} with 4 elements:</p>
     * <ol>
     *   <li>[0] — the raw char data for the full text</li>
     *   <li>[1] — per-line start offsets (packed into a char array)</li>
     *   <li>[2] — per-line lengths</li>
     *   <li>[3] — per-line pixel widths</li>
     * </ol>
     */
    public char[][] wrapText(String text, int wrapWidth) {
        int charIdx      = 0;  // index of the current char
        int lineWidth    = 0;  // accumulated pixel width of current line
        int lineStart    = 0;  // char index where current line began
        int wordEnd      = 0;  // char index of the last break position
        int totalLen     = text.length();

        // Offsets, lengths and widths are stored as chars, so each is limited to 0..65535.
        StringBuffer lineOffsets = new StringBuffer(200);
        StringBuffer lineLengths = new StringBuffer(200);
        StringBuffer lineWidths  = new StringBuffer(200);

        char[] chars = text.toCharArray();

        while (charIdx < totalLen) {
            char ch = chars[charIdx];

            // Codes 3, 11 and 12 are dropped at line start; elsewhere they mark a break point and
            // still add their width.
            switch (ch) {
                case 3:
                case 11:
                case 12:
                    // Control chars: skip if at line start, else treat as space
                    if (lineWidth == 0) {
                        charIdx++;
                        continue;
                    }
                    wordEnd = charIdx;
                    break;
                case '\n':
                    // Newline: force line break
                    lineOffsets.append((char) lineStart);
                    lineLengths.append((char) (charIdx - lineStart));
                    lineWidths.append((char) lineWidth);
                    charIdx++;
                    lineWidth = 0;
                    wordEnd   = charIdx;
                    lineStart = charIdx;
                    continue;
                case ' ':
                    wordEnd = charIdx;
                    break;
            }

            int prevLineWidth = lineWidth;
            lineWidth += charWidth(ch);

            // Strict comparison: a line reaching exactly wrapWidth wraps.
            if (lineWidth < wrapWidth) {
                charIdx++;
                continue;
            }

            // Line is too wide — wrap
            lineOffsets.append((char) lineStart);
            // The recorded width excludes the character that overflowed; a word-boundary break
            // records the width up to the break point.
            lineWidths.append((char) (lineStart == wordEnd ? prevLineWidth : charsWidth(chars, lineStart, wordEnd - lineStart)));

            // No break point since the line began, so the line breaks before the current
            // character, which starts the next line.
            if (lineStart == wordEnd) {
                // Single word wider than wrap width — force break here
                lineLengths.append((char) (charIdx - lineStart));
                wordEnd    = charIdx;
                lineWidth  = charWidth(ch);
            } else {
                // Break at word boundary
                lineLengths.append((char) (wordEnd - lineStart));
                // A space at the break belongs to neither line; a control-character break point
                // starts the next line.
                if (chars[wordEnd] == ' ') {
                    // Skip the space at the break point — don't render it
                    wordEnd++;
                }
                // Remeasures from the new line start through the current character; e.g. "ab cd"
                // overflowing at 'd' ends the line as "ab" and carries the widths of "cd".
                lineWidth = charsWidth(chars, wordEnd, charIdx + 1 - wordEnd);
            }
            lineStart = wordEnd;
            charIdx++;
        }

        // Finalize the last line
        if (totalLen - lineStart > 0) {
            lineOffsets.append((char) lineStart);
            lineLengths.append((char) (totalLen - lineStart));
            lineWidths.append((char) charsWidth(chars, lineStart, totalLen - lineStart));
        }

        return new char[][] {
            chars,
            lineOffsets.toString().toCharArray(),
            lineLengths.toString().toCharArray(),
            lineWidths.toString().toCharArray()
        };
    }

}
