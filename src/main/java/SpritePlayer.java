import javax.microedition.lcdui.Graphics;

/**
 * Plays a sequence of frames, each one composed of graphic pieces, and offers drawing,
 * bounds and collision queries on the current frame.
 */
public final class SpritePlayer
{
	int				group;
	int				variant;

	/** Index of the current sequence within the group. */
	int				sequence;

	/** Flip and rotation flags applied to the sprite being drawn. */
	private int		flags;

	/** Position added to every piece of the frame when it is processed. */
	int				offsetX, offsetY;

	boolean			collisionOnly;

	/** The array of durations of the frames which compose the current sequence. */
	int[]			frameDurations;

	/**
	 * When reaching the last frame of a sequence, determines if the sprite must be
	 * repainted from its first frame.
	 */
	private boolean	looping;

	/** The direction in which the rendering is to proceed. */
	private int		direction;

	private int		progress;

	/** Progress value at which the current frame starts. */
	private int		prevBound;

	/** Progress value at which the current frame ends. */
	private int		bound;

	/** Total frames in the current sequence. */
	private int		frameCount;

	/** Index of the frame that is to be displayed. */
	private int		frameIndex;

	/** Total duration of the sequence. */
	private int		totalDuration;

	/** The sprite is no longer rendering frames. */
	public boolean	ended			= false;

	/** The bounding rectangle of the set of points that comprise the sprite. */
	public int[]	bounds;
	public int[]	activeBounds;

	public boolean	dirty			= false;

	private static Graphics	graphics;
	private static int[]	collisionBox	= new int[5]; 

	/**
	 * Creates an empty SpritePlayer.
	 */
	public SpritePlayer()
	{
		this(0, 0);
	}

	private SpritePlayer( int frameset, int fileCount )
	{
		
		bounds = new int[6];
		activeBounds = bounds;
		setIndices(0,0);
	}

	public final void setIndices( int g, int v )
	{
		group = g;
		variant = v;
	}


	public final void setOffset( int x, int y )
	{
		offsetX = x;
		offsetY = y;
	}


	public final void setSequenceIndex( int nSequence )
	{
		setSequence(nSequence, looping, flags);
	}


	/**
	 * Sets up a full sequence for this sprite.
	 */
	public final void setSequence( int nSeq, boolean nLoop, int nFlg )
	{
		sequence = nSeq;
		frameDurations = Dialog.sectorAnchors[group][sequence];
		frameCount = frameDurations.length;

		// Total duration is the sum of the frame durations. For {2,3,4} it is 9.
		totalDuration = 0;
		for (int i = 0; i < frameCount; ++i)
			totalDuration += frameDurations[i];

		looping = nLoop;
		setDirection(1);

		flags = nFlg;
	}


	/**
	 * Plays the current sprites frame sequence. Returns true when a non-looping sequence
	 * reaches its end during this call.
	 */
	public final boolean advance( int range )
	{
		// A finished sequence or a zero step leaves the cursor unchanged.
		if (isAtEnd() || range == 0)
		{
			ended = true;
			return false;
		}

		progress += direction * range;
		// A step may cross several frame bounds at once, so the loop keeps going until progress
		// lies inside the current frame. Forward with durations {2,3,4}: from 0, advance(6) passes
		// bound 2 and then 5, and stops in frame 2 with bound 9.
		while ( direction > 0 && progress >= bound || direction < 0 && progress <= bound )
		{
			// The last frame in the playing direction: frameCount - 1 going forward, 0 going
			// backward.
			boolean limit = ( frameIndex == ( direction > 0 ? frameCount - 1 : 0 ) );

			if (!limit)
			{
				frameIndex += direction;
				prevBound = bound;
				bound += direction * frameDurations[frameIndex];
			}
			else if (looping)
			{
				// Wraps progress by one full cycle so any overshoot carries into the restarted
				// sequence. Forward with total 9: progress 11 becomes 2.
				progress -= direction * totalDuration;
				resetPosition(direction);
			}
			else
			{
				// Without looping, progress is clamped to the end the sequence was heading to, and
				// only this path returns true.
				progress = ( direction > 0 ? totalDuration : 0 );
				return true;
			}
		}

		ended = true;
		return false;
	}


	/**
	 * Paints the sprite with the selected specular properties.
	 */
	public final void paint( Graphics g )
	{
		// graphics is held only for the duration of the draw and then cleared, since drawFrames
		// reads it from the static field.
		graphics = g;
		drawFrames(1);
		graphics = null;
	}


	/**
	 * Paints the sprite with the selected specular properties, optionally computing its
	 * bounding rectangle at the same time.
	 */
	public final void paintWithBounds( Graphics g, boolean isDebugMode )
	{
		if (!isDebugMode)
		{
			graphics = g;
			drawFrames(1);
			graphics = null;
			return;
		}

		// Starting from the extreme values lets the first piece replace them through the min and
		// max below.
		bounds[0] = Integer.MAX_VALUE;
		bounds[1] = Integer.MAX_VALUE;
		bounds[2] = Integer.MIN_VALUE;
		bounds[3] = Integer.MIN_VALUE;

		graphics = g;
		drawFrames(5);
		graphics = null;

		bounds[0] -= offsetX;
		bounds[1] -= offsetY;
		bounds[2] -= offsetX;
		bounds[3] -= offsetY;

		// Sizes here count both edges inclusively, one more than the differences stored by
		// computeBounds.
		bounds[4] = bounds[2] - bounds[0] + 1;
		bounds[5] = bounds[3] - bounds[1] + 1;
	}


	/**
	 * Computes the smallest rectangle encompassing the frame being drawn.
	 */
	public final void computeBounds()
	{
		bounds[0] = Integer.MAX_VALUE;
		bounds[1] = Integer.MAX_VALUE;
		bounds[2] = Integer.MIN_VALUE;
		bounds[3] = Integer.MIN_VALUE;

		drawFrames(4);

		bounds[0] -= offsetX;
		bounds[1] -= offsetY;
		bounds[2] -= offsetX;
		bounds[3] -= offsetY;

		// Uses the relative values when storing the size.
		bounds[4] = bounds[2] - bounds[0];
		bounds[5] = bounds[3] - bounds[1];
	}


	/**
	 * Colisões.
	 */
	public final boolean hasCollision()
	{
		Dialog.fullRedraw = false;
		drawFrames(8);
		return Dialog.fullRedraw;
	}


	/**
	 * Rewinds the sprite.
	 */
	public final void reset()
	{
		bounds[0] = 0;
		bounds[1] = 0;
		bounds[2] = 0;
		bounds[3] = 0;
		bounds[4] = 0;
		bounds[5] = 0;
		activeBounds = bounds;
		setDirection(direction);
	}


	/**
	 * Reverses the playing direction of the sprite.
	 */
	public final void reverse()
	{
		// The frame start and end are swapped and the direction is negated, from the current
		// progress.
		final int oldPrev = prevBound;
		prevBound = bound;
		bound = oldPrev;
		direction = -direction;
	}


	/**
	 * Advances to the frame indicated by seeking. The operation is relative to the
	 * direction of the proper sequence.
	 */
	public final void seekToFrame( int target )
	{
		setDirection(direction);
		int newProgress = 0;
		int start = ( direction > 0 ? 0 : frameCount - 1 );
		// Sums the durations of the frames that lie before the target in the playing direction,
		// then advances by that amount. Forward with {2,3,4}, target 2 advances by 5.
		for (int i = 0; i < direction * ( target - start ); ++i)
		{
			newProgress += frameDurations[direction * ( i - start )];
		}
		advance( newProgress );
	}


	/**
	 * Informs if the sprite's sequence has been finished already.
	 */
	public final boolean isAtEnd()
	{
		// A looping sequence is never at its end.
		return !looping && frameIndex == ( direction > 0 ? frameCount - 1 : 0 )
				&& progress == bound;
	}


	/**
	 * Obtains the number of frames of the current sequence.
	 */
	public final int getFrameCount()
	{
		return frameCount;
	}


	/**
	 * Obtains the duration of the current sequence.
	 */
	public final int getTotalDuration()
	{
		return totalDuration;
	}


	/**
	 * Sets an explicit duration for the current sequence.
	 */
	public final void setTotalDuration( int t )
	{
		totalDuration = t;
	}


	/**
	 * Processes every piece of the current frame according to the mode bits: drawing (1),
	 * collision test (2), bounds accumulation (4) or region lookup (8).
	 */
	private void drawFrames( int mode )
	{
		final short[] layerStack = Dialog.sectorLayers[group][sequence];
		final short layer = layerStack[ frameIndex ];

		final byte[] gfxs = Dialog.groupKinds[ group ];
		final short[][] gtbs = Dialog.groupNodes[ group ];
		final int[][] anps = Dialog.groupEdges[ group ];

		short next = layer;

		while (true)
		{
			// add the groups of indexes and anchors active on this graphic
			final short[] gtb = gtbs[next];
			final int[] anp = anps[next];
			int x;
			int y;
			int w;
			int h;

			// extracts indexes and positions
			for (int i = gfxs[next] - 1; i >= 0; --i)
			{
				final short mtd = gtb[i];
				final int anchor = anp[i];

				// An anchor packs x in its upper 16 bits and a signed y in its lower 16 bits. For
				// example, 0x0003FFFE gives x = 3 and y = -2.
				x = anchor >> 16;
				y = (short) anchor;

				// processes a normal index
				final boolean normal = Dialog.isNormalIndex(mtd);
				if (normal)
				{
					Dialog mutable = Dialog.getEntry(mtd, false);
					int uType = Dialog.getType( mtd );

					if ( ( uType & 4 ) == 0)
					{
						// normal
						w = mutable.getWidth();
						h = mutable.getHeight();
					}
					else
					{
						// rotated 90 degrees
						w = mutable.getHeight();
						h = mutable.getWidth();
					}
				}
				else
				{
					// the index refers to an extra rectangle
					final int i152=mtd - 152;
					w = Dialog.extraX[i152];
					h = Dialog.extraY[i152];
				}

				// Mirroring maps the span [x, x+w) onto [-(x+w), -x). With x = 5 and w = 10, it
				// becomes -15..-5.
				if ( ( flags & 2 ) != 0 )
				{
					x = -( x + w );
				}

				if ( ( flags & 1 ) != 0 )
				{
					y = -( y + h );
				}

				// Axes are swapped after mirroring, so a mirrored piece is then transposed,
				// together with its size.
				if ( ( flags & 4 ) != 0 )
				{
					final int aux = x;
					x = y;
					y = aux;

					final int aux2 = w;
					w = h;
					h = aux2;
				}

				x += offsetX;
				y += offsetY;

				// Renders, if the operation requested is composition.
				if ((mode & 1) > 0)
				{
					if (normal)
					// normal index
					{
						Dialog.getEntry(mtd, false).draw(
								graphics,
								x,
								y,
								Dialog.mixBits(flags, Dialog.getType(mtd)));
					}
					else
					{
						final int extraFlag=Dialog.extraIds[ mtd - 152 ];
						// An extra id of -1 means the rectangle is not filled when drawing.
						if (extraFlag!=-1)
						{
							graphics.setColor( extraFlag );
							graphics.fillRect( x, y, w, h );
						}
					}

				}
				// Runs a collision test.
				else if ((mode & 2) > 0)
				{
					if (!collisionOnly || Dialog.isRunning(mtd))
					{
						final int cbx = collisionBox[0];
						final int cby = collisionBox[1];
						final int cbw = collisionBox[2];
						final int cbh = collisionBox[3];
						// The overlap test is strict, so rectangles that only touch do not
						// collide. Pieces run from last to first, so the lowest matching index is
						// the one left in collisionBox[4].
						if ((cbx + cbw > x) && (cbx < x + w) && (cby + cbh > y)
								&& (cby < y + h))
						{
							collisionBox[4] = mtd;
						}
					}
				}

				else if ((mode & 8) > 0)
				{
					int flag = ( mtd >= 152 ? Dialog.extraIds[mtd - 152]
							: 0 );
					// Only rectangle pieces carry flags.
					if (mtd >= 152 && (!collisionOnly || flag == -1))
					{
						if (Dialog.dirtyFlag == (Dialog.extraFlags[mtd - 152]))
						{
							Dialog.cameraOffsetX = x - offsetX;
							Dialog.cameraOffsetY = y - offsetY;
							Dialog.clipWidth = w;
							Dialog.clipHeight = h;
							Dialog.fullRedraw = true;
							// A matched region skips bounds accumulation and the ended reset for
							// this piece. The values stored in Dialog are relative to the offset.
							continue;
						}
					}
				}

				if ((mode & 4) > 0)
				{
					final int[] auxBounds = bounds;
					auxBounds[0] = ( x < auxBounds[0] ? x : auxBounds[0] );
					auxBounds[2] = ( x + w < auxBounds[2] ? auxBounds[2] : x + w );
					auxBounds[1] = ( y < auxBounds[1] ? y : auxBounds[1] );
					auxBounds[3] = ( y + h < auxBounds[3] ? auxBounds[3] : y + h );
				}

				// Every mode except pure bounds accumulation marks the sprite as not ended.
				if (mode != 4)
				{
					ended = false;
				}
			}
			// The loop body always runs exactly once.
			break;
		}
	}


	/**
	 * Place the sprite cursor on the proper boundaries.
	 */
	private void setDirection( int direction )
	{
		resetPosition(direction);
		// The cursor is placed at the start of the first frame in the chosen direction.
		progress = prevBound;
		this.direction = direction;
	}


	/**
	 * Adjusts the playing cursor according to the direction to be followed.
	 */
	private void resetPosition( int direction )
	{
		if (direction == 1)
		{
			frameIndex = 0;
			prevBound = 0;
			bound = frameDurations[ 0 ];
		}
		else
		{
			// Backward playback starts at the end of the sequence. With {2,3,4}, prevBound is 9
			// and bound is 5.
			frameIndex = frameCount - 1;
			prevBound = totalDuration;
			bound = totalDuration - frameDurations[frameCount - 1];
		}
	}
}
