/*
 * Draws the parts shown around a menu: an optional icon, two soft-key labels along the bottom
 * edge, and a layout slot for the content between them. ListMenu.loadMenu turns the icon on, fills
 * a slot through computeLayout and sets the labels, and ListMenu.paintList calls paint on every
 * frame.
 */
import javax.microedition.lcdui.Graphics;

public final class InfoPanel
{
	public static int scrollOffset;
	static PackedImage icon;
	static int iconHeight;
	public static boolean hasIcon;
	public static boolean iconCentered;
	private static String leftText;
	private static String rightText;
	
	public static void loadIcon()
	{
		// Raw mode is forced on only for this one resource load and is then put back to its
		// earlier value.
		boolean savedMode = StringTable.rawMode;
		StringTable.rawMode = true;
		icon = new PackedImage(ResourceLoader.load(33554688));
		StringTable.rawMode = savedMode;
	}

	public static void scroll(int amount)
	{
		scrollOffset += amount;
	}

	public static void paint(Graphics g)
	{
		if(hasIcon)
		{
			if(!iconCentered)
			{
				// Anchor 17 is HCENTER|TOP, so the icon hangs from half a line below the top edge;
				// anchor 3 centres it on the screen instead.
				icon.drawAligned(g, GameState.screenWidth >> 1, Renderer.font.getHeight() / 2, 17);
			}
			else
			{
				icon.drawAligned(g, GameState.screenWidth >> 1, GameState.screenHeight >> 1, 3);
			}
		}

		paintLabels(g);
	}

	public static void paintLabels(Graphics g)
	{
		int y = GameState.screenHeight - Renderer.font.getHeight() * 3 / 2;
		// In scene 12 with renderer mode 0 only one label is drawn: the right one at the right
		// edge when mirrored, otherwise the left one.
		if(Scene.sceneId == 12 && Renderer.mode == 0)
		{
			if(KeyHandler.mirrored)
			{
				Renderer.font.drawString(g, rightText, GameState.screenWidth - (Renderer.font.stringWidth(rightText) + KeyHandler.leftMargin), y);
				return;
			}

			Renderer.font.drawString(g, leftText, KeyHandler.rightMargin, y);
		}
		else
		{
			Renderer.font.drawString(g, leftText, KeyHandler.rightMargin, y);
			Renderer.font.drawString(g, rightText, GameState.screenWidth - (Renderer.font.stringWidth(rightText) + KeyHandler.rightMargin), y);
		}
	}

	public static void setLabels(int leftId, int rightId)
	{
		int swap;
		// Mirrored layouts swap the ids so each text lands on the opposite side; an id of 0 gives
		// an empty label with no table lookup.
		if(KeyHandler.mirrored)
		{
			swap = leftId;
			leftId = rightId;
			rightId = swap;
		}

		if(leftId != 0)
		{
			leftText = StringTable.get(leftId);
		}
		else
		{
			leftText = "";
		}

		if(rightId != 0)
		{
			rightText = StringTable.get(rightId);
		}
		else
		{
			rightText = "";
		}
	}

	public static void computeLayout(int slot, boolean enabled)
	{
		int lineHeight = Renderer.font.getHeight();
		int top = 0;
		// Example: font height 16, icon height 40 and a 240x320 screen give top 56, bottom space
		// 20, width 232 and height 320 - 76 = 244.
		int bottomSpace = lineHeight + lineHeight / 4;
		if(hasIcon)
		{
			top = iconHeight + Renderer.font.getHeight();
		}

		LayoutTable.kind[slot] = 4;
		LayoutTable.top[slot] = top;
		LayoutTable.width[slot] = GameState.screenWidth - 8;
		LayoutTable.height[slot] = GameState.screenHeight - (top + bottomSpace);
	}
}
