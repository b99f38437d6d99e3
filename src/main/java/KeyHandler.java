/*
 * Turns raw key events into bit flags for the rest of the game. handleKey rewrites the code
 * through the optional pair table, lets the forward key switch scenes in two renderer modes, turns
 * the previous and next keys into + and - commands, and maps other keys through mapKeyToFlag into
 * keyPressed and keyHeld. A release clears bits from keyHeld only. init runs first, because
 * handleCommand tells the two commands apart only by the priorities it assigns.
 */
import javax.microedition.lcdui.Command;

public final class KeyHandler
{
	public static int keyState;
	public static int keyPressed;
	public static int keyHeld;
	public static int keyPrev;
	public static int keyNext;
	public static int keyMenu;
	public static int leftMargin = 0;
	public static int rightMargin = 0;
	public static int noKey = -1;
	public static boolean mirrored;
	private static Command plusCommand;
	private static Command minusCommand;
	private static int plusPriority;
	private static int minusPriority;
	private static boolean remapEnabled = true;
	static int[] keyMap = null;
	private static char[] emptyLabel = {' '};

	// Flags returned by mapKeyToFlag for '#' and for keys without a known game action
	private static final int KEY_GAME_ACTION = 33554432;
	private static final int KEY_HASH = 1024;

	public static void init(boolean mirror, boolean swapPriorities)
	{
		mirrored = mirror;
		// Swapping the priorities swaps which command raises which flag in handleCommand.
		if(swapPriorities)
		{
			plusPriority = 2;
			minusPriority = 1;
		}
		else
		{
			plusPriority = 1;
			minusPriority = 2;
		}

		"OK".toCharArray();
		plusCommand = new Command("+", 1, plusPriority);
		minusCommand = new Command("-", 1, minusPriority);
	}

	public static void handleKey(int keyCode, boolean pressed)
	{
		if(remapEnabled && keyMap != null)
		{
			// keyMap holds from/to pairs at even and odd indexes; with no break, each pair is
			// tested against the current code, so a later pair can remap a code an earlier pair
			// already rewrote.
			for(int index = 0; index < keyMap.length; index += 2)
			{
				if(keyMap[index] == keyCode)
				{
					keyCode = keyMap[index + 1];
				}
			}
		}

		int key = keyCode;
		// A key and its negated code count as the same key, and with mirrored on keyPrev takes the
		// forward role of keyNext.
		if(GameState.flags[2] && (Renderer.mode == -8 || Renderer.mode == -6) && (key == (mirrored ? keyPrev : keyNext) || key == -(mirrored ? keyPrev : keyNext)))
		{
			Scene.sceneId = 6;
			Scene.enter(6);
			GameState.timer = 0;
		}
		else if(Scene.sceneId != 12 || Renderer.mode != 0 || key != (mirrored ? keyPrev : keyNext) && key != -(mirrored ? keyPrev : keyNext))
		{
			// This branch is skipped in scene 12 with renderer mode 0 when the forward key
			// arrives, so that key is swallowed there.
			int flag = mapKeyToFlag(key);
			if(pressed)
			{
				boolean handled;
				dispatch:
				{
					sendCommand:
					{
						int direction = 1;
						int otherDirection = -1;
						if(mirrored)
						{
							direction = -1;
							otherDirection = 1;
						}

						// keyPrev keeps the starting direction and keyNext takes the other one, so
						// unmirrored keyPrev sends plus and keyNext minus, and mirroring reverses
						// both.
						if(key != keyPrev && key != -keyPrev)
						{
							if(key != keyNext && key != -keyNext)
							{
								if(key == Integer.MIN_VALUE)
								{
									AudioControl.setEnabled(true);
									break sendCommand;
								}

								if(key == Integer.MIN_VALUE)
								{
									AudioControl.setEnabled(false);
									break sendCommand;
								}

								handled = false;
								break dispatch;
							}

							direction = otherDirection;
						}

						Command command = plusCommand;
						if(direction == -1)
						{
							command = minusCommand;
						}

						if(null != emptyLabel)
						{
							handleCommand(command);
						}
					}

					handled = true;
				}

				if(!handled)
				{
					if(key == keyMenu)
					{
						addFlag(10485760);
					}
					else
					{
						// Every key but the menu key lands in keyPressed; keyHeld also keeps it
						// unless the flag is one of these two values.
						int heldFlag = flag;
						if(flag != 4194304 && heldFlag != 2097152)
						{
							keyHeld |= flag;
						}

						addFlag(flag);
					}
				}
			}
			else
			{
				// A release clears only keyHeld; bits already in keyPressed stay.
				clearFlag(flag);
			}
		}
	}

	// Maps a key code to its input flag bits, digits and '*'/'#' directly,
	// other keys through their game action
	private static int mapKeyToFlag(int keyCode)
	{
		int action = 0;

		// Keypad 2, 4, 6 and 8 carry the bit of the matching game action plus one of their own, so
		// 262400 is 262144|256 and 256 is what UP yields; 5 gives 16810000, both bits of FIRE's
		// 16777232 plus 32768.
		switch(keyCode)
		{
		case 35:
			return KEY_HASH;
		case 42:
			return 512;
		case 48:
			return 1048576;
		case 49:
			return 524288;
		case 50:
			return 262400;
		case 51:
			return 131072;
		case 52:
			return 65600;
		case 53:
			return 16810000;
		case 54:
			return 16416;
		case 55:
			return 8192;
		case 56:
			return 4224;
		case 57:
			return 2048;
		default:
			try
			{
				// If getGameAction throws, action stays 0 and the key falls to the default flag.
				action = GameState.canvas.getGameAction(keyCode);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// These are the MIDP Canvas game actions: UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8 and
			// GAME_A to GAME_D 9 to 12.
			switch(action)
			{
			case 1:
				return 256;
			case 2:
				return 64;
			case 3:
			case 4:
			case 7:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			default:
				return KEY_GAME_ACTION;
			case 5:
				return 32;
			case 6:
				return 128;
			case 8:
				return 16777232;
			case 9:
				return 8;
			case 10:
				return 4;
			case 11:
				return 2;
			case 12:
				return 1;
			}
		}
	}

	public static boolean isPaused()
	{
		return (keyHeld & 512) == 512;
	}

	public static boolean hasFlag(int flag)
	{
		// True only when every bit of flag is set in keyState, so a multi-bit flag needs all of
		// its bits.
		return (keyState & flag) == flag;
	}

	private static void addFlag(int flag)
	{
		keyPressed |= flag;
	}

	public static void clearFlag(int flag)
	{
		// With releaseAll on, any release wipes every held bit, not just this key's.
		if(!GameState.releaseAll)
		{
			keyHeld &= ~flag;
		}
		else
		{
			keyHeld = 0;
		}
	}

	public static void resetFlags()
	{
		keyState = 0;
	}

	public static void handleCommand(Command command)
	{
		if(command != null)
		{
			int priority;
			// Commands are matched by priority alone: the plus priority adds 20971520 and the
			// minus one adds 10485760, the same flag the menu key raises.
			if((priority = command.getPriority()) == plusPriority)
			{
				addFlag(20971520);
			}
			else if(priority == minusPriority)
			{
				addFlag(10485760);
			}
		}
	}
}
