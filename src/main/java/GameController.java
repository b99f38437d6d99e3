/*
 * Static game loop and level state: loading and resetting a level, one tick of simulation, and one
 * frame of drawing. startLevel queues a level's data and spawns the focus actor. waitForReady then
 * blocks until loading finishes and sets up the HUD, sounds and the opening message box. Each tick
 * either runs the message box, runs the combat view, or updates characters, scrolling and draw
 * order, and it steps a 2000 ms start countdown held in countdownMs. render draws in the matching
 * mode, and resetState clears the shared static flags between levels.
 */
import javax.microedition.lcdui.Graphics;

public class GameController
{

	/**
	 * A value of -1 means there is no focus actor. startLevel sets it, and waitForReady sends it
	 * an action.
	 */
	public static int focusActorId = -1;
	public static int returnCode = 0;
	public static boolean pendingInit;
	public static boolean pendingLoad;
	public static boolean pendingExit;
	public static boolean pendingReset;
	public static boolean pendingPause;

	public static boolean menuOpen;
	public static boolean dialogOpen;
	public static boolean cutsceneActive;
	public static boolean inputLocked;

	/**
	 * -1 means no countdown is running. A positive value is the time left. 0 means time is up and
	 * the soft key labels are still sliding out.
	 */
	public static int countdownMs = -1;
	public static boolean tilesDirty;
	public static boolean hudVisible;
	public static boolean showTimer;
	public static boolean showScore;
	public static boolean showLives;
	public static boolean showMap;
	public static int mapBoundsY;

	/**
	 * Cycles through 0, 1 and 2, one step per tick.
	 */
	private static int tickPhase;
	public static int elapsedTicks;

	public static boolean debugMode;

	public static final void loadMapBounds()
	{
		SpriteAnimation sprite = new SpriteAnimation();
		sprite.setIds(0, 0);
		sprite.playSequence(7);
		sprite.computeBounds();
		// The bounds value is stored shifted left 10 bits, for example 40 becomes 40960.
		mapBoundsY = sprite.boundsBuffer[5] << 10;
	}

	public static final void startLevel(int level)
	{
		CombatView.queueAnimatorArchetype();
		SlotPool.init();
		LayerLoader.load(level);
		// The focus actor's type id is 6 plus the level, so level 2 spawns type 8.
		Actor actor = Actor.allocate(6 + level, 0, 0, (byte) -1, (byte) 0);
		focusActorId = actor.getIndex();
		CharacterManager.spawnCharacter(actor);
		SlotPool.updateAll();
		TileScroller.reset();
		elapsedTicks = 0;
		SparkEffect.activeCount = 0;
		ModeController.active = false;
		KeyInput.trackedObject = -1;
		// The countdown starts last, after the per-level counters and flags are cleared.
		beginCountdown();
	}

	public static final void resetState(boolean fullReset)
	{
		LayerLoader.reset();
		if (fullReset)
		{
			// Only a full reset also resets the sprite loader. A partial reset keeps it.
			SpriteLoader.reset();
		}

		CharacterManager.reset();
		Actor.reset();
		TileScroller.reset();
		SlotPool.release();
		countdownMs = -1;
		elapsedTicks = 0;
		SparkEffect.activeCount = 0;
		ModeController.active = false;
		hudVisible = false;
		showTimer = false;
		showScore = false;
		showLives = false;
		showMap = false;
		KeyInput.trackedObject = -1;
		CombatView.clearBackground = false;
		CombatView.active = false;
		focusActorId = -1;
		returnCode = 0;
		// Runs last, after the references above have been dropped.
		GameEngine.gc();
	}

	public static final boolean waitForReady()
	{
		boolean ready = false;

		while (!ready)
		{
			// Blocks until both steps report done in the same pass. Because && short-circuits,
			// loadStep runs only in passes where flushQueue returned true.
			ready = ArchetypeStore.flushQueue() && LayerLoader.loadStep();
		}

		if (ready)
		{
			// Post-load setup. The message box text id is offset by the current stage index.
			loadMapBounds();
			Hud.init();
			CombatView.setAnimatorArchetype();
			CharacterManager.applyActionToCharacter(focusActorId, 186);
			SoundManager.prefetchSound(184549846);
			SoundManager.prefetchSound(184549847);
			SoundManager.prefetchSound(184549848);
			SoundManager.prefetchSound(184549850);
			SoundManager.prefetchSound(184549852);
			SoundManager.prefetchSound(184549853);
			MessageBox.show(570360124 + InputLock.stageIndex);
		}

		return ready;
	}

	public static final void beginCountdown()
	{
		countdownMs = 2000;
		MessageHud.setLabels(0, 570360108);
		MessageHud.layoutLabels(true);
	}

	public static final void tickCountdown(int delta)
	{
		if (countdownMs >= 0)
		{
			MessageHud.updateTweens(delta);
			// At 0 the countdown waits for the HUD tweens to finish before going back to -1. The
			// overlay is still drawn until then.
			if (countdownMs == 0)
			{
				if (MessageHud.isIdle())
				{
					countdownMs = -1;
				}
			}
			else if (delta >= countdownMs)
			{
				// This is the final step. From 2000 with 20 ms steps, 99 ticks leave 20, and the
				// next tick slides the labels out and sets 0.
				MessageHud.slideOut();
				countdownMs = 0;
			}
			else
			{
				countdownMs -= delta;
			}
		}

	}

	public static final int tick(int deltaMs)
	{
		// The simulation runs on half the real delta; for example, 40 ms becomes 20.
		int stepMs = deltaMs >> 1;
		if (debugMode)
		{
			// cycles through the debug overlays on a fresh press of key bit 512
			int keyChanges = (KeyInput.activeKeys ^ StatusFlagNotifier.lastFlags) & 512;
			if (keyChanges > 0 && KeyInput.isPressed(512))
			{
				// Successive presses turn on debug stats, then archetype debug drawing, then map
				// debug drawing. A fourth press turns all three off.
				if (!CharacterManager.showDebugStats)
				{
					CharacterManager.showDebugStats = true;
				}
				else if (!ArchetypeStore.debugDraw)
				{
					ArchetypeStore.debugDraw = true;
				}
				else if (!MapLayer.debugDraw)
				{
					MapLayer.debugDraw = true;
				}
				else
				{
					MapLayer.debugDraw = false;
					ArchetypeStore.debugDraw = false;
					CharacterManager.showDebugStats = false;
				}
			}

			if (KeyInput.isHeld(8192))
			{
				CharacterManager.godMode = !CharacterManager.godMode;
			}

			if (KeyInput.isHeld(524288) && KeyInput.isHeld(2048))
			{
				CharacterManager.applyActionToRegion(217, 5, -1);
				CharacterManager.applyActionToRegion(218, 5, -1);
			}
		}

		// The three modes exclude each other in a tick. The countdown advances in combat and world
		// mode but not while a message box is up.
		if (MessageBox.isActive())
		{
			MessageBox.update(stepMs);
		}
		else if (CombatView.active)
		{
			CombatView.update(stepMs);
			tickCountdown(stepMs);
		}
		else
		{
			StatusFlagNotifier.updateStatusFlags(KeyInput.trackedObject);
			DebugLog.logInfo("AG_Client_tick");
			CharacterManager.updateAll(stepMs);
			TileScroller.updateScroll(stepMs);
			CharacterManager.updateDrawOrder();
			DebugLog.logDebug("updateDrawOrder");
			selectFarthestActor();
			tickCountdown(stepMs);
		}

		// The tile reset is deferred to the end of the tick, after all updates that may set the
		// flag.
		if (tilesDirty)
		{
			TileScroller.resetTiles();
			tilesDirty = false;
		}

		tickPhase = (tickPhase + 1) % 3;
		// returnCode is handed to the caller. Only resetState puts it back to 0.
		return returnCode;
	}

	// picks the qualifying actor farthest from the scroll origin
	public static final void selectFarthestActor()
	{
		// The search runs only while more than 13 spark effects are active.
		if (SparkEffect.activeCount > 13)
		{
			int maxDistance = 0;
			int farthest = -1;

			for (int index = 0; index < Actor.activeCount; ++index)
			{
				Actor actor = Actor.getUnit(index);
				int typeId = actor.getType();
				if (typeId != -1 && !actor.isDone() && TableData.isAncestor(typeId, 16) && actor.isActive()
					&& !actor.isFlagged())
				{
					int deltaX = TileScroller.scrollFrom[0] - actor.getMapX();
					int deltaY = TileScroller.scrollFrom[1] - actor.getMapY();
					// Squared distance avoids a square root. For example, deltas 3 and 4 give 25.
					// The strict > keeps the earliest index on ties and never picks an actor
					// exactly at the scroll origin.
					int distance = deltaX * deltaX + deltaY * deltaY;
					if (distance > maxDistance)
					{
						maxDistance = distance;
						farthest = index;
					}
				}
			}

			if (farthest != -1)
			{
				Actor.getUnit(farthest);
				// The chosen actor's character slot receives action 212.
				int slot = CharacterManager.findSlotByCharacter(farthest);
				CharacterManager.applyAction(slot, 212);
			}

		}
	}

	public static final void render(Graphics graphics)
	{
		if (MessageBox.isActive())
		{
			MessageBox.paint(graphics);
		}
		else
		{
			// The world layers, characters and HUD are skipped only when the combat view is active
			// and asks for a cleared background. The combat view is then drawn over whatever is
			// there.
			if (!CombatView.active || !CombatView.clearBackground)
			{
				DebugLog.logInfo("Map.Render");
				LayerLoader.paintLayers(graphics);
				DebugLog.logDebug("Map.Render");
				DebugLog.logInfo("AG_Client.paint");
				CharacterManager.paint(graphics, 0, 250);
				DebugLog.logDebug("AG_Client.paint");
				DebugLog.logInfo("Hud.render");
				Hud.paint(graphics);
				if (KeyInput.trackedObject != -1)
				{
					Actor tracked = Actor.getUnit(KeyInput.trackedObject);
					if (tracked.type == 74)
					{
						;
					}
				}

				DebugLog.logDebug("Hud.render");
			}

			CombatView.renderView(graphics);
			// The countdown overlay is drawn for every value but -1, including the 0 phase while
			// the labels slide out.
			if (countdownMs != -1)
			{
				MessageHud.renderOverlay(graphics);
			}

		}
	}
}
