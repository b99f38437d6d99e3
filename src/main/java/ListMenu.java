/*
 * Runs a vertical text menu: loadMenu filters the entries of a packed int array into a 20-slot
 * label array and sizes the visible window, navigate moves the selection and runs actions from key
 * flags, and paintList draws the window centred under InfoPanel. allocSlot and resetLayout supply
 * the layout slot and row height that loadMenu reads, so they run before it. saveSelection and
 * restoreSelection carry the cursor across a reload, since loadMenu resets it to the top. Rows too
 * wide for the screen slide back and forth while selected and end in two dots otherwise.
 */
import javax.microedition.lcdui.Graphics;

public final class ListMenu
{
	private static String[] items = new String[20];
	private static int[] itemIds = new int[20];
	private static int itemCount;
	private static int selected;
	private static int topIndex;
	private static int visibleCount;
	private static int listY;
	private static int[] menuData;
	private static int itemHeight;
	private static int pendingSelected = -1;
	private static int pendingTop = -1;
	private static int slot;
	/**
	 * Per-row marquee state: a limit of -1 means not yet measured, -2 means the text fits, and a
	 * positive value is how many pixels it overflows.
	 */
	private static int[] scrollLimit = new int[20];
	private static int[] scrollPos = new int[20];
	private static int[] scrollDelay = new int[20];
	private static int lastSelected = -1;
	private static String highlightLabel;

	static
	{
		for(int index = 0; index < 20; ++index)
		{
			scrollLimit[index] = -1;
			scrollPos[index] = 0;
		}

		highlightLabel = null;
	}

	static void allocSlot()
	{
		slot = LayoutTable.allocate();
	}

	static void resetLayout()
	{
		pendingTop = pendingSelected = -1;
		// Two pixels above the font height; a quarter of this value is added again as the gap
		// between rows.
		itemHeight = Renderer.font.getHeight() + 2;
	}

	static void navigate(int amount)
	{
		InfoPanel.scroll(amount);
		boolean up = KeyHandler.hasFlag(256);
		boolean down = KeyHandler.hasFlag(128);
		// Both directions wrap: with 6 items and 4 visible, up from row 0 selects row 5 with row 2
		// on top, and down from row 3 with row 0 on top selects row 4 and moves the top to 1.
		if(up)
		{
			if(selected == 0)
			{
				setSelection(itemCount - 1, itemCount - visibleCount);
			}
			else
			{
				if(selected - 1 < topIndex)
				{
					setSelection(selected - 1, selected - 1);
				}
				else
				{
					setSelection(selected - 1, topIndex);
				}

			}
		}
		else if(down)
		{
			if(selected == itemCount - 1)
			{
				setSelection(0, 0);
			}
			else
			{
				if(selected + 1 >= topIndex + visibleCount)
				{
					setSelection(selected + 1, selected - visibleCount + 2);
				}
				else
				{
					setSelection(selected + 1, topIndex);
				}

			}
		}
		else if(KeyHandler.hasFlag(8388608))
		{
			Renderer.runAction(menuData[2]);
		}
		else if(KeyHandler.hasFlag(16777216))
		{
			// A value of 1000 in menuData[4] means the selected row's own id is run instead of one
			// shared action.
			if(menuData[4] == 1000)
			{
				String label;
				// A non-null result is the row's new text, so its marquee state is cleared to be
				// measured again.
				if((label = Renderer.runAction(itemIds[selected])) != null)
				{
					items[selected] = label;
					scrollLimit[selected] = -1;
					scrollPos[selected] = 0;
				}
			}
			else
			{
				Renderer.runAction(menuData[4]);
			}
		}
	}

	private static void setSelection(int newSelected, int newTop)
	{
		topIndex = newTop;
		selected = newSelected;
	}

	public static void restoreSelection()
	{
		// Both values must have been saved; clearSaved and resetLayout mark them unset with -1.
		if(pendingSelected != -1 && pendingTop != -1)
		{
			selected = pendingSelected;
			topIndex = pendingTop;
		}

	}

	public static void clearSaved()
	{
		pendingTop = pendingSelected = -1;
	}

	public static void saveSelection()
	{
		pendingSelected = selected;
		pendingTop = topIndex;
	}

	static void refreshItems()
	{
		for(int index = 0; index < itemCount; ++index)
		{
			String label;
			if((label = Renderer.refreshLabel(itemIds[index])) != null)
			{
				items[index] = label;
				scrollLimit[index] = -1;
				scrollPos[index] = 0;
			}
		}

	}

	static void paintList(Graphics g)
	{
		InfoPanel.paint(g);
		int gap = itemHeight / 4;
		int width = GameState.screenWidth;
		boolean scrollable = itemCount > visibleCount;
		int y = listY;
		int arrowGap = Renderer.scrollArrow.getHeight() / 4;
		if(scrollable)
		{
			y += Renderer.scrollArrow.getHeight() + arrowGap;
		}

		// Draws exactly visibleCount rows starting at topIndex.
		for(int index = topIndex; index < topIndex + visibleCount; ++index)
		{
			int x = (width >> 1) - (Renderer.font.stringWidth(items[index]) >> 1);
			if(index == selected)
			{
				g.setColor(13421772);
				// The selected row gets a one-pixel-high underline right below its text.
				g.drawRect(x, y + Renderer.font.getHeight(), Renderer.font.stringWidth(items[index]), 1);
			}

			// The comparison text is looked up once and cached; with flag 0 set, a row with that
			// text blinks with Scene.blinkOn instead of scrolling.
			if(GameState.flags[0] && highlightLabel == null)
			{
				highlightLabel = StringTable.get(570360229);
			}

			if(GameState.flags[0] && items[index].equals(highlightLabel))
			{
				if(Scene.blinkOn)
				{
					Renderer.font.drawString(g, items[index], x, y);
				}
				else
				{
					Renderer.font.drawString(g, "", x, y);
				}
			}
			else
			{
				// Limits are measured again while lastSelected differs from the selection, so
				// changing the selection re-measures every drawn row.
				if(scrollLimit[index] == -1 || lastSelected != selected)
				{
					int overflow;
					if((overflow = GameState.screenWidth - Renderer.font.stringWidth(items[index]) - x) < 0)
					{
						scrollLimit[index] = -overflow;
						scrollDelay[index] = 8;
					}
					else
					{
						scrollLimit[index] = -2;
					}
				}

				if(scrollLimit[index] <= 0)
				{
					Renderer.font.drawString(g, items[index], x, y);
				}
				else if(index == selected)
				{
					// Selected text that is too wide scrolls back and forth
					if(lastSelected != selected)
					{
						scrollPos[index] = 0;
						scrollDelay[index] = 8;
						lastSelected = selected;
					}

					char[] chars = items[index].toCharArray();
					// The text is shifted left by the absolute position and clipped at x. With
					// limit 7 the offset runs 0, 2, 4, 6, then jumps to -7 and climbs -5, -3, -1
					// back to 0, so the text slides out and back with 8-frame pauses at both ends.
					Renderer.font.drawChars(g, chars, 0, items[index].length(), x - Math.abs(scrollPos[index]), y, x, g.getClipY(), g.getClipWidth() - x, g.getClipHeight(), 20);
					if(scrollDelay[index] > 0)
					{
						--scrollDelay[index];
					}
					else if(scrollPos[index] < 0 && scrollPos[index] >= -2)
					{
						scrollPos[index] = 0;
						scrollDelay[index] = 8;
					}
					else
					{
						scrollPos[index] += 2;
						if(scrollPos[index] >= scrollLimit[index])
						{
							scrollPos[index] = -scrollLimit[index];
							scrollDelay[index] = 8;
						}
					}
				}
				else
				{
					// Other overflowing rows are cut short to leave room for two dots drawn where
					// the clip ends.
					int clipWidth = g.getClipWidth() - x - Renderer.font.stringWidth("..");
					Renderer.font.drawChars(g, items[index].toCharArray(), 0, items[index].length(), x, y, x, g.getClipY(), clipWidth, g.getClipHeight(), 20);
					Renderer.font.drawString(g, "..", x + clipWidth, y);
				}
			}

			y += itemHeight + gap;
		}

		// lastSelected survives the frame only if the selected row drew as a marquee; otherwise it
		// is reset so the next frame measures again.
		if(lastSelected != selected)
		{
			lastSelected = -1;
		}

		if(scrollable)
		{
			int arrowX = (width - Renderer.scrollArrow.getWidth()) / 2;
			int bottomY = y - gap;
			Renderer.scrollArrow.draw(g, arrowX, listY);
			// Transform 1 is Sprite.TRANS_MIRROR_ROT180, so the bottom arrow is the top one
			// flipped vertically.
			Renderer.scrollArrow.draw(g, arrowX, bottomY + arrowGap, 1);
		}

	}

	public static void loadMenu(int[] menu)
	{
		menuData = menu;
		int entryCount = menu[6];
		itemCount = 0;
		int unlockLevel;
		// Unlock level plus one is capped at 4; ids above 2000 appear only when id - 2000 is
		// within it, so at level 1 ids 2001 and 2002 show and 2003 does not.
		if((unlockLevel = KeyInput.getUnlockLevel() + 1) >= 5)
		{
			unlockLevel = 4;
		}

		int entry = 0;
		while(entry < entryCount)
		{
			// Entries start at index 7 as (text id, item id) pairs, and menu[6] holds their count.
			int index = 7 + (entry << 1);
			int textId = menu[index];
			int id = menu[index + 1];
			if(id <= 2000 || id - 2000 <= unlockLevel)
			{
				boolean visible = true;
				if(id == -5 && !GameState.flags[2])
				{
					visible = false;
				}
				else if(id == -4 && !GameState.flags[0])
				{
					visible = false;
				}
				else if(id == 1003 && GameState.hideFirstOption)
				{
					visible = false;
				}
				else if(id == 1004 && GameState.hideSecondOption)
				{
					visible = false;
				}
				else
				{
					// Items 1003 and 1004 show one of two texts depending on the current setting.
					if(id == 1004)
					{
						textId = Settings.isSecondOptionOn() ? 570360104 : 570360105;
					}
					else if(id == 1003)
					{
						textId = Settings.isFirstOptionOn() ? 570360102 : 570360103;
					}

					if(visible)
					{
						itemIds[itemCount] = id;
						items[itemCount] = StringTable.get(textId);
						scrollLimit[itemCount] = -1;
						scrollPos[itemCount] = 0;
						Renderer.font.stringWidth(items[itemCount]);
						++itemCount;
					}
				}
			}

			++entry;
		}

		InfoPanel.hasIcon = true;
		int height = itemHeight;
		int gap = height / 4;
		int layoutSlot = slot;
		InfoPanel.computeLayout(layoutSlot, true);
		int available = LayoutTable.height[layoutSlot];
		int totalHeight;
		// Example: row height 14 gives a gap of 3, so 5 rows need 5*17-3 = 82 pixels. If only 80
		// fit and the arrow is 8 high, the arrows take 18, (80-18)/17 = 3 rows show and the block
		// is 3*17-3+18 = 66 high.
		if((totalHeight = itemCount * (height + gap) - gap) <= LayoutTable.height[layoutSlot])
		{
			visibleCount = itemCount;
		}
		else
		{
			// Not all items fit: leave room for the scroll arrows
			int arrowSpace = (Renderer.scrollArrow.getHeight() << 1) + Renderer.scrollArrow.getHeight() / 4;
			totalHeight = (visibleCount = (available - arrowSpace) / (height + gap)) * (height + gap) - gap + arrowSpace;
		}

		// Centres the block vertically inside the slot.
		listY = LayoutTable.top[layoutSlot] + (LayoutTable.height[layoutSlot] - totalHeight) / 2;
		InfoPanel.scrollOffset = 0;
		topIndex = 0;
		selected = 0;
		// menu[5] goes to the left label and menu[3] to the right one, before mirroring.
		InfoPanel.setLabels(menu[5], menu[3]);
	}
}
