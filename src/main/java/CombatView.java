/*
 * Shows a dialogue panel with a character animation that slides in from off the left edge, plays
 * up to three text messages in turn and slides back out. startSequence or startWithSteps lays out
 * PanelFrame, starts the first text and chains two tweens; update then moves through its stages
 * each tick: slide in, panel open, text, panel close, slide out, then inactive. The text window is
 * a RectPool rectangle inside the panel frame, and renderView draws only while active.
 */
import javax.microedition.lcdui.Graphics;

public class CombatView {
    private static int windowId;
    private static SpriteAnimation animator;
    private static int baseY = 20;
    private static Tween[] tweens;
    /**
     * Message numbers shown in order; a -1 ends the list early, and at most three are read.
     */
    private static int[] phaseSteps;
    private static int phaseIndex;
    private static SpriteImage frameImage;
    private static boolean finishing;
    public static boolean active;
    public static boolean hideAll = false;
    public static boolean clearBackground = false;
    private static long startTime = -1L;
    /**
     * Filled by saveTextState and read back when showPhaseMessage restores.
     */
    private static int[] savedTextState = new int[10];

    public static void init() {
        windowId = RectPool.allocateId();
        PanelFrame.init();
        frameImage = new SpriteImage(ResourceLoader2.loadResource(33554945));
        animator = new SpriteAnimation();

        tweens = new Tween[3];
        for (int i = 0; i < 3; ++i) {
            tweens[i] = new Tween();
        }

        phaseSteps = new int[] { -1, -1, -1 };
        phaseIndex = 0;
        active = false;
    }

    public static void queueAnimatorArchetype() {
        ArchetypeStore.queueArchetype(8, 0);
    }

    public static void setAnimatorArchetype() {
        animator.setIds(8, 0);
    }

    public static void saveTextState() {
        TextScroller.saveState(savedTextState);
    }

    public static void startCurrentPhase() {
        showPhaseMessage(phaseSteps[phaseIndex], true);
    }

    /**
     * step0 is not read here; step1 becomes the first message. A negative seqIndex sets hideAll
     * and plays sequence seqIndex + 1, so -1 plays 0.
     */
    public static void startSequence(int step0, int step1, int seqIndex) {
        phaseSteps[0] = step1;
        phaseSteps[1] = -1;
        phaseSteps[2] = -1;
        phaseIndex = 0;
        hideAll = seqIndex < 0;
        active = true;
        finishing = false;
        animator.playSequence(seqIndex + 1);
        animator.computeBounds();
        PanelFrame.frameImage = frameImage;
        PanelFrame.borderColor = 0;
        PanelFrame.padding = 3176193;
        PanelFrame.x = 10;
        PanelFrame.width = GameEngine.screenWidth - 20;
        PanelFrame.height = GameEngine.screenHeight - (animator.boundsBuffer[5] + 10);
        PanelFrame.visible = false;
        PanelFrame.y = GameEngine.screenHeight - (PanelFrame.height + 20);
        // Example: screen height 320 and animation height 60 give panel height 250, y 320 - 270 =
        // 50 and baseY 50 - 40 = 10, so the character stands over the panel's top edge.
        baseY = PanelFrame.y - animator.boundsBuffer[5] * 2 / 3;
        PanelFrame.startOpenAnimation();
        showPhaseMessage(step1, false);
        // First tween moves x from a full animation width off the left edge to one sixth off; the
        // second continues from there to twice the panel x.
        tweens[0].start(-animator.boundsBuffer[4], -animator.boundsBuffer[4] / 6, 600, 0);
        tweens[1].start(tweens[0].getTarget(), 2 * PanelFrame.x, 350, 400);
        tweens[0].setNext(tweens[1]);
        tweens[1].setNext(null);
        animator.setPosition(tweens[0].getValue(), baseY);
    }

    public static void showPhaseMessage(int phaseNum, boolean isRestore) {
        // The text window is the panel inset by the frame width on every side. Message strings are
        // numbered from 570360143, and the resource is unloaded once the text has been handed
        // over.
        RectPool.setX(windowId, PanelFrame.x + PanelFrame.getFrameWidth());
        RectPool.setWidth(windowId, PanelFrame.width - PanelFrame.getFrameWidth() * 2);
        RectPool.setY(windowId, PanelFrame.y + PanelFrame.getFrameWidth());
        RectPool.setHeight(windowId, PanelFrame.height - PanelFrame.getFrameWidth() * 2);
        if (!isRestore) {
            TextScroller.startText(
                ResourceLoader2.getString(570360143 + phaseNum), windowId,
                true, false, false, hideAll);
        } else {
            // A restore reuses the text state saved by saveTextState.
            TextScroller.restoreText(
                ResourceLoader2.getString(570360143 + phaseNum), windowId,
                true, false, false, savedTextState);
        }
        ResourceLoader2.unload(570360143 + phaseNum);
    }

    /**
     * id lands in the parameter startSequence ignores, so step0 shows first; setting all three
     * steps afterward lets step1 and step2 follow it.
     */
    public static void startWithSteps(int id, int seqIndex, int step0, int step1, int step2) {
        startSequence(id, step0, seqIndex);
        phaseSteps[0] = step0;
        phaseSteps[1] = step1;
        phaseSteps[2] = step2;
        phaseIndex = 0;
    }

    public static void update(int dt) {
        if (!active) {
            return;
        }

        // Closing: wait for the panel's close animation, then restart both tweens to slide the
        // character back off the left edge; when that ends the view turns inactive, held and
        // active keys are cleared and SlotPool.lastTime is set to now.
        if (finishing) {
            if (!PanelFrame.isReady()) {
                PanelFrame.update(dt);
                if (PanelFrame.isReady()) {
                    PanelFrame.visible = false;
                    tweens[0].start(0, -animator.boundsBuffer[4] / 7, 100, 0);
                    tweens[1].start(tweens[0].getTarget(), -animator.boundsBuffer[4], 350, 400);
                    tweens[0].setNext(tweens[1]);
                    tweens[1].setNext(null);
                }
            } else if (tweens[0].isFinished()) {
                active = false;
                KeyInput.clearHeld();
                KeyInput.activeKeys = 0;
                SlotPool.lastTime = System.currentTimeMillis();
            } else {
                tweens[0].update(dt);
            }
        } else {
            // The panel becomes visible on the tick the slide-in tween ends, and the panel
            // animation and text wait until then.
            if (!tweens[0].isFinished()) {
                tweens[0].update(dt);
                if (tweens[0].isFinished()) {
                    PanelFrame.visible = true;
                }
            }

            if (tweens[0].isFinished()) {
                if (!PanelFrame.isReady()) {
                    PanelFrame.update(dt);
                } else {
                    TextScroller.updateText(dt);
                    // Each finished message moves to the next step; reaching index 3 or a -1 step
                    // starts closing instead.
                    if (TextScroller.finished) {
                        ++phaseIndex;
                        if (phaseIndex != phaseSteps.length
                        && phaseSteps[phaseIndex] != -1) {
                            showPhaseMessage(phaseSteps[phaseIndex], false);
                        } else {
                            PanelFrame.startCloseAnimation();
                            finishing = true;
                        }
                    }
                }
            }
        }

        // Runs on every active tick, so x follows tweens[0] through every stage.
        animator.setPosition(tweens[0].getValue(), baseY);
        animator.advance(dt);
    }

    /**
     * Draw order: optional black fill, panel frame, text once the panel is ready, then the
     * animation on top. hideAll hides the frame and the animation but not the text.
     */
    public static void renderView(Graphics graphics) {
        if (!active) {
            return;
        }

        if (clearBackground) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        }

        if (PanelFrame.visible) {
            if (!hideAll) {
                PanelFrame.drawFrame(graphics);
            }

            if (PanelFrame.isReady()) {
                TextScroller.paintText(graphics);
            }
        }

        if (!hideAll) {
            animator.paint(graphics);
        }

    }
}
