/*
 * Acts as the game's static controller. It turns raw key codes into bit masks, draws the HUD,
 * soft-key labels, loading text and cinema bars, builds menus and message boxes from int-array
 * definitions, and loads level objects from a stream one record per call. Nearly all state is
 * static fields shared between methods: openMenu sets menuId, menuType and currentMenu, which
 * handleKey and drawSoftKeys then read. Key presses collect in keysTriggered and keysHeld until
 * the rest of the game consumes them. Resource bytes come through loadResource, which first
 * resolves indirect ids through resourceIds.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instances are built from loaded byte data and used as drawable images for the header, splash and
 * full-screen image; all other members are static shared state.
 */
public final class Dialog {
	private Image image;
	private int frameIndex;
	private static int clipX;
	private static int clipY;
	private static boolean debugIndicator = false;
	private static short[] mapData;
	private static short[] mapLayer;
	private static short[] mapCollision;
	private static short[] mapObjects;
	private static short[] mapTriggers;
	private static short[] mapPaths;
	private static int mapSize;
	private static short[] mapSpawns;
	private static byte[] rawData;
	private static int rawOffset;
	public static short selectedIndex = 0;
	private static int[] cameraPosition = new int[2];
	private static int[] cameraTarget = new int[2];
	private static int fixedScale = ((Dialog) null).scaleShift << 2 << 10;
	private static int scrollValue = 0;
	private static int[] stateStack = new int[8];
	private static byte stateDepth = 0;
	private static int[] touchStart = new int[2];
	private static int[] touchCurrent = new int[2];
	private static int[] touchEnd = new int[2];
	/**
	 * Only slot 2 is read here; handleKey checks it before opening the shortcut from menus -8 and
	 * -6.
	 */
	private static boolean[] menuFlags = new boolean[3];
	private static GameCanvas canvas;
	private static boolean firstRun = true;
	private static int screenHeight;
	private static int screenWidth;
	private static Image bufferImage = null;
	private static long startTime;
	private static long lastTime;
	private static String resultText;
	private static int resultMode;
	private static int resultScore;
	private static int resultTimeMillis;
	private static int inputDelay;
	private static int resultKills;
	private static String statusCode;
	private static String statusArgument;
	private static boolean showVersion;
	private static boolean clearKeysOnRelease = false;
	private static String versionText;
	private static boolean soundEnabled;
	private static boolean vibrationEnabled;
	private static Hashtable resourceCache;
	private static boolean resourcesLoaded;
	private static Sprite cursorSprite;
	private static Layer[] layers;
	private static boolean hudHidden;
	public static boolean debugMode;
	private static Dialog splashImage;
	private static int splashX;
	private static int splashY;
	private static int splashState;
	private static final long[] timings;
	private static Random random;
	private static int ammoPrimary;
	private static int ammoSecondary;
	private static int weaponSlot;
	private static int grenadeCount;
	private static int grenadeType;
	private static Sprite grenadeIcon;
	private static Sprite healthEmpty;
	private static Sprite healthFull;
	private static Sprite healthCap;
	private static Sprite ammoIcon;
	private static Sprite hudBar;
	private static int hudBarWidth;
	private static int healthBarX;
	private static int healthLevel;
	private static int grenadeLabelWidth;
	private static boolean hudVisible;
	private static boolean healthVisible;
	/**
	 * keysCurrent is what isKeyDown tests, keysTriggered collects masks from presses and commands,
	 * and keysHeld keeps bits set while a key stays down.
	 */
	private static int keysCurrent;
	private static int keysTriggered;
	private static int keysHeld;
	private static int leftSoftKey;
	private static int rightSoftKey;
	private static int backKey;
	/**
	 * When set, the two physical soft keys swap their commands and labels.
	 */
	private static boolean softKeysSwapped;
	private static Command leftCommand;
	private static Command rightCommand;
	private static int selectCommandPriority;
	private static int backCommandPriority;
	private static int softLabelMarginSingle;
	private static int softLabelMargin;
	private static boolean keyRemapEnabled;
	/**
	 * Flat pairs of (from, to) key codes, read two at a time by handleKey.
	 */
	private static int[] keyRemap;
	private static char[] commandText;
	private static int levelWidth;
	private static int levelHeight;
	private static LevelObject[] levelObjects;
	private static DataInputStream levelStream;
	/**
	 * Number of levelObjects slots filled so far; loading is finished when it equals the array
	 * length.
	 */
	private static byte levelObjectsLoaded;
	public static byte scriptObjectCount;
	private static int score;
	private static Dialog headerImage;
	private static int headerHeight;
	private static boolean headerVisible;
	private static boolean headerCentered;
	private static String leftSoftLabel;
	private static String rightSoftLabel;
	private static int[][] debugMenus;
	/**
	 * Each row's element 0 is its menu type: 0 is a text box, 1 a list, 3 a splash, 4 an image
	 * screen; text rows also use [1] as text id, [3] and [5] as soft-key text ids and [6] as a
	 * setBoxText flag.
	 */
	private static int[][] menus;
	private static BitmapFont font;
	private static int menuType;
	private static int pendingAction;
	private static int optionId;
	private static int menuId;
	private static int menuSelection;
	public static int savedLevel;
	private static char[] cinemaCaption;
	private static int loadingTextLength;
	private static int loadingTick;
	private static String loadingText;
	private static boolean loadingDirty;
	private static boolean loadingClear;
	/**
	 * Compared with -1 so that a box id is allocated lazily on first use.
	 */
	private static int messageBoxId;
	private static int[] currentMenu;
	private static int nextBoxId;
	private static int[] boxX;
	private static int[] boxY;
	private static int[] boxWidth;
	private static int[] boxHeight;
	private static int resourceSize;
	private static byte[] preloadedData;
	private static byte[] readBuffer;
	private static String[] languageCodes;
	private static int[] resourceIds;
	private static int languageIndex;
	private static int menuScroll;
	private static int menuCursor;
	private static int menuItemHeight;
	/**
	 * A value of -1 means no list position is saved; openMenu restores the pair only when both are
	 * set.
	 */
	private static int savedMenuScroll;
	private static int savedMenuCursor;
	private static int[] imageScreenDef;
	private static Dialog screenImage;
	private static int screenTimer;
	/**
	 * openMenu treats values of 100 and above, and 8, as in-game.
	 */
	private static int gameState;
	private static BitmapFont largeFont;

	/**
	 * Returns early when there is no player (-1); the bar, ammo, health and grenade parts show
	 * only while the HUD is visible, not hidden and the player's state is non-zero.
	 */
	private static void drawHud(Graphics graphics) {
		if (getPlayerIndex() == -1) {
			return;
		}
		if (hudVisible && !hudHidden && Entity.get(getPlayerIndex()).getState() != 0) {
			hudBar.draw(graphics);
			int barX = hudBar.x;
			int barY = hudBar.y;
			// Ammo icons start half a bar width plus one icon step to the right of the bar, and
			// bounds[4] serves as the step between icons.
			int iconX = barX + ((hudBarWidth >> 1) + ammoIcon.bounds[4]);
			// Frame 0 is used for the primary slot and frame 12 otherwise; the number of icons
			// drawn equals the ammo of the active slot.
			ammoIcon.frame = weaponSlot == 0 ? 0 : 12;
			for (int index = 0; index < (weaponSlot == 0 ? ammoPrimary : ammoSecondary); index++) {
				ammoIcon.setPosition(iconX, barY);
				ammoIcon.draw(graphics);
				iconX += ammoIcon.bounds[4];
			}
			if (healthVisible) {
				int healthX = healthBarX;
				healthCap.setPosition(healthX, barY);
				healthCap.draw(graphics);
				// Ten segments sit between two caps; with healthLevel 3 there are 3 full and 7
				// empty. Both kinds advance by healthEmpty's step.
				for (int index = 0; index < 10; index++) {
					if (index >= healthLevel) {
						healthEmpty.setPosition(healthX, barY);
						healthEmpty.draw(graphics);
					} else {
						healthFull.setPosition(healthX, barY);
						healthFull.draw(graphics);
					}
					healthX += healthEmpty.bounds[4];
				}
				healthCap.setPosition(healthX, barY);
				healthCap.draw(graphics);
			}
			if (grenadeType != -1) {
				grenadeIcon.setPosition(screenWidth - 5 - (grenadeLabelWidth >> 1), hudBar.y);
				grenadeIcon.draw(graphics);
				font.drawString(graphics, new StringBuffer().append(" ").append(grenadeCount).toString(),
						screenWidth - 5 - grenadeLabelWidth, hudBar.y, 10);
			}
		}
		// Debug marker: a red 10x10 square at the right edge of the bar row.
		if (debugMode && debugIndicator) {
			graphics.setColor(16711680);
			graphics.fillRect(screenWidth - 10, hudBar.y, 10, 10);
		}
	}

	public static void handleKey(int keyCode, boolean pressed) {
		if (keyRemapEnabled && keyRemap != null) {
			// The loop does not stop on a match, so chained pairs apply in order: (a,b) followed
			// by (b,c) maps a to c.
			for (int index = 0; index < keyRemap.length; index += 2) {
				if (keyRemap[index] == keyCode) {
					keyCode = keyRemap[index + 1];
				}
			}
		}
		// The right soft key (the left one when swapped), in either sign, jumps straight to state
		// 6 from menus -8 and -6 and bypasses key mapping.
		if (menuFlags[2] && (menuId == -8 || menuId == -6)
				&& (keyCode == (softKeysSwapped ? leftSoftKey : rightSoftKey)
						|| keyCode == -(softKeysSwapped ? leftSoftKey : rightSoftKey))) {
			gameState = 6;
			setGameState(6);
			inputDelay = 0;
			return;
		}
		// On the main menu this soft key is ignored, which matches drawSoftKeys showing only one
		// label there.
		if (gameState == 12 && menuId == 0 && (keyCode == (softKeysSwapped ? leftSoftKey : rightSoftKey)
				|| keyCode == -(softKeysSwapped ? leftSoftKey : rightSoftKey))) {
			return;
		}
		// The mask is computed before the press/release split, so a release clears the same bits
		// its press set.
		int mapped = mapKey(keyCode);
		if (pressed) {
			// direction selects the command: an unswapped left key gives leftCommand. When
			// swapped, the left key gives -1 and so rightCommand.
			int direction = 1;
			int otherDirection = -1;
			if (softKeysSwapped) {
				direction = -1;
				otherDirection = 1;
			}
			boolean handled;
			boolean isLeft = keyCode == leftSoftKey || keyCode == -leftSoftKey;
			if (isLeft || keyCode == rightSoftKey || keyCode == -rightSoftKey) {
				if (!isLeft) {
					direction = otherDirection;
				}
				Command command = leftCommand;
				if (direction == -1) {
					command = rightCommand;
				}
				// The soft key counts as handled even when commandText is null and no command is
				// dispatched.
				if (null != commandText) {
					handleCommand(command);
				}
				handled = true;
			} else if (keyCode == Integer.MIN_VALUE) {
				setPaused(true);
				handled = true;
			} else if (keyCode == Integer.MIN_VALUE) {
				setPaused(false);
				handled = true;
			} else {
				handled = false;
			}
			if (handled) {
				return;
			}
			// The back key only triggers its mask and never enters keysHeld.
			if (keyCode == backKey) {
				triggerKeys(10485760);
				return;
			}
			// These two bits are trigger-only and are kept out of keysHeld.
			if (mapped != 4194304 && mapped != 2097152) {
				keysHeld |= mapped;
			}
			triggerKeys(mapped);
			return;
		}
		releaseKeys(mapped);
	}

	// Translates a key code into the game's key bit mask
	private static int mapKey(int keyCode) {
		// The cases are ASCII codes for '#', '*' and '0' to '9'.
		switch (keyCode) {
			case 35:
				return 1024;
			case 42:
				return 512;
			case 48:
				return 1048576;
			case 49:
				return 524288;
			// Keypad 2 returns its own bit 262144 plus 256, the mask given below for the UP game
			// action, so it also reads as up. Keys 4, 6, 8 and 5 combine with left, right, down
			// and fire in the same way.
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
				{
					// When getGameAction throws, action stays 0 and the key maps to the fallback
					// mask 33554432.
					int action = 0;
					try {
						action = ((Canvas) canvas).getGameAction(keyCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
					switch (action) {
						case 1:
							return 256;
						case 2:
							return 64;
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
						default:
							return 33554432;
					}
				}
		}
	}

	/**
	 * Every bit of the mask must be down, so a combined mask needs all of its keys.
	 */
	private static boolean isKeyDown(int mask) {
		if ((keysCurrent & mask) == mask) {
			return true;
		}
		return false;
	}

	private static void triggerKeys(int mask) {
		keysTriggered |= mask;
	}

	/**
	 * With clearKeysOnRelease set, releasing any key clears all held bits.
	 */
	private static void releaseKeys(int mask) {
		if (!clearKeysOnRelease) {
			keysHeld &= ~mask;
			return;
		}
		keysHeld = 0;
	}

	/**
	 * Maps a command to key masks by its priority; commands with other priorities do nothing, and
	 * so does null.
	 */
	public static void handleCommand(Command command) {
		if (command != null) {
			int priority;
			if ((priority = command.getPriority()) == selectCommandPriority) {
				triggerKeys(20971520);
				return;
			}
			if (priority == backCommandPriority) {
				triggerKeys(10485760);
			}
		}
	}

	private static void resetLevel() {
		levelWidth = 0;
		levelHeight = 0;
		levelObjectsLoaded = 0;
		scriptObjectCount = 0;
		levelObjects = null;
	}

	public static final LevelObject getLevelObject(int index) {
		// Returns null before a level has allocated its object array.
		if (levelObjects != null) {
			return levelObjects[index];
		}
		return null;
	}

	/**
	 * Requires levelObjects to be allocated. It tests only active objects of kind 3 and returns
	 * the first positive result; otherwise it returns the last tested result, or 0 if none
	 * matched.
	 */
	private static int checkTriggers(int[] first, int[] second, int[] third) {
		int result = 0;
		for (int index = 0; index < levelObjects.length; index++) {
			if (levelObjects[index].kind == 3 && levelObjects[index].active
					&& (result = levelObjects[index].test(first, second, third)) > 0) {
				return result;
			}
		}
		return result;
	}

	// Reads the level one object per call; returns true when loading is done or failed
	private static boolean loadLevelStep() {
		try {
			// Once the array exists, each call handles one record; before that, the header phase
			// below runs.
			if (levelObjects != null) {
				// After the last object the stream is closed and entities with flag 4, or of type
				// 13 or 0, are registered, ending the load.
				if (levelObjectsLoaded == levelObjects.length) {
					levelStream.close();
					levelStream = null;
					for (int index = 0; index < Entity.count; index++) {
						Entity entity;
						if (hasFlag((entity = Entity.get(index)).type, 4) || entity.type == 13 || entity.type == 0) {
							registerEntity(entity);
						}
					}
					return true;
				}
				// Each record starts with a kind byte. Kind 2 also counts a script object and is
				// constructed with its slot index before reading. An unknown kind consumes only
				// that byte and fills no slot.
				byte kind = levelStream.readByte();
				switch (kind) {
					case 1:
						levelObjects[levelObjectsLoaded++] = new LevelObject(levelStream);
						return false;
					case 2:
						scriptObjectCount++;
						levelObjects[levelObjectsLoaded] = new LevelObject(levelObjectsLoaded);
						levelObjects[levelObjectsLoaded++].read(levelStream);
						return false;
					case 3:
						levelObjects[levelObjectsLoaded++] = new LevelObject(levelStream, 3);
						return false;
					default:
						return false;
				}
			}
			// A header that fails readHeader ends this call with false (not finished).
			if (!readHeader(levelStream)) {
				return false;
			}
			try {
				// Reads the object count as a byte, then width and height as shorts; returning
				// false makes the next call start reading objects.
				byte count = levelStream.readByte();
				levelObjects = new LevelObject[count];
				levelWidth = levelStream.readShort();
				levelHeight = levelStream.readShort();
				return false;
			} catch (IOException e) {
				try {
					e.printStackTrace();
					levelStream.close();
				} catch (IOException closeError) {
					closeError.printStackTrace();
					return true;
				}
			}
			return true;
		} catch (IOException e) {
			try {
				e.printStackTrace();
				levelStream.close();
				return true;
			} catch (IOException closeError) {
				closeError.printStackTrace();
				return true;
			}
		}
	}

	private static void addScore(int amount) {
		score += amount;
	}

	private static void drawOverlay(Graphics graphics) {
		if (headerVisible) {
			if (!headerCentered) {
				// Normally the header sits at the top centre; headerCentered puts it at the screen
				// centre instead, which image screens without an image use.
				headerImage.drawAnchored(graphics, screenWidth >> 1, font.getHeight() / 2, 17);
			} else {
				headerImage.drawAnchored(graphics, screenWidth >> 1, screenHeight >> 1, 3);
			}
		}
		drawSoftKeys(graphics);
	}

	private static void drawSoftKeys(Graphics graphics) {
		// Labels sit 1.5 font heights above the bottom: with font height 12 on a 320-high screen,
		// y is 302.
		int labelY = screenHeight - font.getHeight() * 3 / 2;
		// The main menu shows one label: the right one with softLabelMarginSingle when the keys
		// are swapped, otherwise the left one.
		if (gameState == 12 && menuId == 0) {
			if (softKeysSwapped) {
				font.drawString(graphics, rightSoftLabel,
						screenWidth - (font.stringWidth(rightSoftLabel) + softLabelMarginSingle), labelY);
				return;
			}
			font.drawString(graphics, leftSoftLabel, softLabelMargin, labelY);
			return;
		}
		font.drawString(graphics, leftSoftLabel, softLabelMargin, labelY);
		font.drawString(graphics, rightSoftLabel, screenWidth - (font.stringWidth(rightSoftLabel) + softLabelMargin),
				labelY);
	}

	/**
	 * Ids are given in logical left/right order and swapped to follow the physical keys; an id of
	 * 0 gives a blank label.
	 */
	private static void setSoftKeys(int leftTextId, int rightTextId) {
		if (softKeysSwapped) {
			int swap = leftTextId;
			leftTextId = rightTextId;
			rightTextId = swap;
		}
		if (leftTextId != 0) {
			leftSoftLabel = getText(leftTextId);
		} else {
			leftSoftLabel = "";
		}
		if (rightTextId != 0) {
			rightSoftLabel = getText(rightTextId);
			return;
		}
		rightSoftLabel = "";
	}

	/**
	 * Example: font height 12 and not compact gives lineHeight 22 and bottomMargin 27. With a
	 * visible header of height 40, top is 52, so on a 240x320 screen the box is x 4, y 52, width
	 * 232, height 241.
	 */
	private static void layoutBox(int boxId, boolean compact) {
		int lineHeight;
		if (!compact) {
			lineHeight = font.getHeight() + 10;
		} else {
			lineHeight = font.getHeight();
		}
		int top = 0;
		int bottomMargin = lineHeight + lineHeight / 4;
		if (headerVisible) {
			top = headerHeight + font.getHeight();
		}
		boxX[boxId] = 4;
		boxY[boxId] = top;
		int width = screenWidth - 8;
		boxWidth[boxId] = width;
		int height = screenHeight - (top + bottomMargin);
		boxHeight[boxId] = height;
	}

	private static int[] getMenu(int id) {
		if (debugMode) {
			return debugMenus[id];
		}
		return menus[id];
	}

	private static void loadHeader() {
		headerImage = new Dialog(loadData(33554688));
	}

	/**
	 * headerImage must already be loaded, since its height is read here; saved list positions are
	 * reset before opening menu 0.
	 */
	private static void initMenus() {
		headerVisible = false;
		headerHeight = headerImage.getHeight();
		savedMenuCursor = -1;
		savedMenuScroll = -1;
		menuItemHeight = font.getHeight() + 2;
		openMenu(0);
	}

	private static void openMenu(int id) {
		// The scroll and cursor are saved when leaving list menus 1 or 2, so reopening either
		// restores them at the end of this method.
		if (menuId != id && (menuId == 2 || menuId == 1)) {
			savedMenuScroll = menuScroll;
			savedMenuCursor = menuCursor;
		}
		boolean inGame = false;
		if (gameState >= 100 || gameState == 8) {
			inGame = true;
		}
		int resolved;
		// Ids -3 and -2 resolve to 4 or 2 in game and to 3 or 1 otherwise.
		switch (id) {
			case -3:
				resolved = inGame ? 4 : 3;
				break;
			case -2:
				resolved = inGame ? 2 : 1;
				break;
			default:
				resolved = id;
				break;
		}
		menuId = resolved;
		// Negative ids are message dialogs built from text, not table rows; any other negative id
		// just sets menuType 0.
		if (resolved < 0) {
			menuType = 0;
			int current;
			if ((current = menuId) == -4) {
				if (statusCode.equals("2")) {
					String text = getText(570360224);
					showMessage(text, -2, 1009);
					return;
				}
				String text = replace(getText(570360233), "|", "\n");
				showMessage(replace(text, "%0s", statusArgument), -2, 1009);
				return;
			}
			if (current == -6) {
				String text = replace(getText(570360226), "|", "\n");
				showMessage(text, 1001, 1014);
				inputDelay = 0;
				return;
			}
			if (current == -8) {
				String text = replace(getText(570360226), "|", "\n");
				showMessage(text, 1001, 1014);
				inputDelay = 0;
				return;
			}
			if (current == -7) {
				// Builds a pipe-separated result text, adding lines only for non-zero kills, time
				// or mode. The pipes then become newlines and the text is formatted with score and
				// whole seconds; for example, 65432 ms gives 65.
				resultText = new StringBuffer().append(getText(570360220)).append("|").toString();
				if (resultKills != 0) {
					resultText = new StringBuffer().append(resultText)
							.append(format(getText(570360227), new String[]{String.valueOf(resultKills)}))
							.toString();
				}
				if (resultTimeMillis != 0) {
					resultText = new StringBuffer().append(resultText)
							.append(format(getText(570360217), new String[]{String.valueOf(resultTimeMillis / 1000)}))
							.toString();
				}
				if (resultMode != 0) {
					resultText = new StringBuffer().append(resultText)
							.append(format(getText(570360232), new String[]{String.valueOf(resultScore)}))
							.toString();
				}
				String[] values = {String.valueOf(resultScore), String.valueOf(resultTimeMillis / 1000)};
				String text = format(replace(resultText, "|", "\n"), values);
				showMessage(text, -2, 1012);
				return;
			}
			if (current == -5) {
				String text = replace(getText(570360225), "|", "\n");
				showMessage(text, -2, 1014);
			}
			return;
		}
		menuType = getMenu(menuId)[0];
		int[] menu = getMenu(menuId);
		menuSelection = 0;
		if (menu[0] == 0) {
			int[] textMenu = menu;
			if (messageBoxId == -1) {
				messageBoxId = allocateBoxId();
			}
			currentMenu = textMenu;
			headerVisible = true;
			int boxId;
			layoutBox(boxId = messageBoxId, false);
			String text;
			// This text id is a template filled with six strings, the last empty unless
			// showVersion is set.
			if (textMenu[1] == 570360229) {
				text = format(getText(570360229),
						new String[]{getText(570360076), versionText, getText(570360087), getText(570360080),
						getText(570360081),
						showVersion
						? new StringBuffer().append("$Name: COD6_20090912-0114_J $\n\n").append(getText(570360113))
						.toString() : ""});
			} else {
				text = getText(textMenu[1]);
			}
			setBoxText(text, boxId, false, false, textMenu[6] == 1, false);
			setSoftKeys(textMenu[5], textMenu[3]);
		} else if (menu[0] == 1) {
			openListMenu(menu);
		} else if (menu[0] == 3) {
			splashImage = new Dialog(loadData(570556819));
			splashState = 2;
			// Centres the splash image: a 100-wide image on a 240-wide screen gives x =
			// (240-100)>>1 = 70.
			splashX = screenWidth - splashImage.getWidth() >> 1;
			splashY = screenHeight - splashImage.getHeight() >> 1;
			startTimer(0);
			playSound(721551773, false);
		} else if (menuType == 4) {
			int[] imageMenu = menu;
			imageScreenDef = menu;
			headerVisible = false;
			screenTimer = 0;
			setSoftKeys(0, 0);
			// A negative image id shows the header in the centre instead of loading an image.
			if (imageMenu[1] >= 0) {
				screenImage = new Dialog(loadResource(imageMenu[1]));
			} else {
				headerVisible = true;
				headerCentered = true;
			}
		}
		if ((menuId == 2 || menuId == 1) && savedMenuScroll != -1 && savedMenuCursor != -1) {
			menuScroll = savedMenuScroll;
			menuCursor = savedMenuCursor;
		}
	}

	private static String selectOption(int id) {
		optionId = id;
		return getOptionLabel(id);
	}

	/**
	 * Only ids 1003 and 1004 have labels, which reflect the current sound or vibration setting;
	 * any other id gives null.
	 */
	private static String getOptionLabel(int id) {
		int textId;
		if (id == 1003) {
			textId = soundEnabled ? 570360104 : 570360105;
		} else {
			if (id != 1004) {
				return null;
			}
			textId = vibrationEnabled ? 570360106 : 570360107;
		}
		return getText(textId);
	}

	private static void continueGame() {
		// Without a saved record, the game starts at level 0 in state 7; otherwise action 9 is
		// queued and the screen closed.
		if (readSavedLevel() == -1) {
			savedLevel = 0;
			setGameState(7);
			return;
		}
		pendingAction = 9;
		closeScreen();
	}

	private static void closeScreen() {
		// Has effect only for image screens; a definition whose [2] is -2 makes the header visible
		// again.
		if (menuType == 4) {
			if (imageScreenDef[2] == -2) {
				headerVisible = true;
			}
			headerCentered = false;
			screenImage = null;
		}
	}

	private static int readSavedLevel() {
		byte[] record;
		// Returns the first byte of record (1,1), as a signed value, or -1 when there is none.
		if ((record = readRecord(1, 1)) == null) {
			return -1;
		}
		return record[0];
	}

	// Black bars at top and bottom with captions
	private static void drawCinemaBars(Graphics graphics, char[] caption) {
		// Each bar is a third of the screen high; cinemaCaption goes just above the top bar's
		// lower edge and the argument text just below the bottom bar's top edge.
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight / 3);
		graphics.fillRect(0, screenHeight - screenHeight / 3, screenWidth, screenHeight / 3);
		largeFont.drawChars(graphics, cinemaCaption, screenWidth >> 1, screenHeight / 3 - largeFont.getHeight() - 2);
		largeFont.drawChars(graphics, caption, screenWidth >> 1, screenHeight - screenHeight / 3 + 2);
	}

	private static void startLoading() {
		loadingClear = true;
		loadingTick = 0;
		if (loadingText == null) {
			loadingText = getText(570360084);
		}
		// drawLoading shows only the first length minus 3 characters, but centres them using the
		// full string's width.
		loadingTextLength = loadingText.length() - 3;
	}

	private static void drawLoading(Graphics graphics) {
		// The screen is blacked out once after startLoading; the text is redrawn whenever
		// loadingDirty is set.
		if (loadingClear) {
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			loadingClear = false;
		}
		if (loadingDirty || loadingClear) {
			largeFont.drawChars(graphics, loadingText.toCharArray(), 0, loadingTextLength,
					(screenWidth - largeFont.stringWidth(loadingText)) / 2, screenHeight - (largeFont.getHeight() << 1),
					0, 0, screenWidth, screenHeight, 0);
			loadingDirty = false;
		}
	}

	private static int getButtonLabel(int action) {
		// Actions of 1000 and above, except 1001, get one label; all others get the other.
		if (action != 1001 && action >= 1000) {
			return 570360108;
		}
		return 570360109;
	}

	private static void showMessage(String text, int leftAction, int rightAction) {
		if (messageBoxId == -1) {
			messageBoxId = allocateBoxId();
		}
		// Builds a text-menu definition on the fly, with the left action at [2] and the right
		// action at [4].
		currentMenu = new int[]{0, -1, leftAction, -1, rightAction, -1};
		headerVisible = true;
		int boxId;
		layoutBox(boxId = messageBoxId, false);
		setBoxText(text, boxId, false, false, true, false);
		// The label for rightAction is passed first, as the left text id, before setSoftKeys
		// applies any swap.
		setSoftKeys(getButtonLabel(rightAction), getButtonLabel(leftAction));
	}

	/**
	 * Ids are handed out in sequence and never reused; they index the box arrays.
	 */
	private static int allocateBoxId() {
		int id = nextBoxId;
		nextBoxId++;
		return id;
	}

	private static void copyBox(int from, int to) {
		boxX[to] = boxX[from];
		boxY[to] = boxY[from];
		boxWidth[to] = boxWidth[from];
		boxHeight[to] = boxHeight[from];
	}

	private static void offsetBoxY(int boxId, int amount) {
		boxY[boxId] += amount;
	}

	private static void growBoxHeight(int boxId, int amount) {
		boxHeight[boxId] += amount;
	}

	/**
	 * "multi" selects -1; a code not in languageCodes leaves index 0.
	 */
	private static void selectLanguage(String code) {
		languageIndex = 0;
		if ("multi".equals(code)) {
			languageIndex = -1;
			return;
		}
		for (int index = 0; index < languageCodes.length; index++) {
			if (languageCodes[index].equals(code)) {
				languageIndex = index;
				return;
			}
		}
	}

	private static byte[] loadResource(int id) {
		// Indirect ids are resolved through the resource table
		if ((id & 0x1f000000) == 100663296) {
			id = resourceIds[id & 0x7fff];
		}
		byte[] data = null;
		DataInputStream stream;
		if ((stream = openResource(id)) != null) {
			try {
				// Data preloaded by openResource is returned as it is. A known size is read in one
				// pass, and an unknown size is copied in readBuffer-sized chunks. A read error
				// leaves data null.
				if (preloadedData != null) {
					data = preloadedData;
					stream.close();
				} else if (resourceSize >= 0) {
					data = readFully(stream, resourceSize);
				} else {
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					int read;
					while ((read = stream.read(readBuffer)) != -1) {
						output.write(readBuffer, 0, read);
					}
					data = output.toByteArray();
					output.close();
					stream.close();
				}
			} catch (IOException e) {}
		}
		return data;
	}
}
