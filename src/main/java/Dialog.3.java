/*
 * Runs one step of the component system that drives game units. The single entry point takes a
 * kind, a unit, a component id and the offset of that component's record in the shared Unit.data
 * array. Kind 0 advances the component by a per-id time step, kind 3 draws it, kind 1 fills the
 * record from script arguments and sets it up, and kind 2 tears it down and marks its fields unset
 * with -32767; any other kind runs a script command whose parameters come from a short array at
 * argIndex. Cases reach other components of the same or related units through findComponent
 * offsets, and report back to scripts with numbered events through applyToSlot, postSlotEvent and
 * broadcastEvent. They share static state: the active-unit list, scratch vectors for collision
 * tests, the item sprite slots, and the HUD and ammo counters.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state used by the command handler is static; the handler works only on these statics and the
 * Unit pool.
 */
public final class Dialog {
	private Image image;
	private int flags;
	/**
	 * Per-slot records of 16 shorts each. Entry 0 holds a type checked with isLinkedTo, and
	 * entries 3 to 15 hold the 13-entry action queue that command 46 shifts.
	 */
	private static short[] slotRecords;
	/**
	 * Number of slots scanned through unitAtSlot by the weapon and target-seeking updates.
	 */
	private static int counter;
	private static int drawCount;
	private static boolean loaded = false;
	private static boolean active = false;
	private static short[] slotByHandle;
	private static short[] parentTypes;
	private static short[] groupStarts;
	private static short[] keys;
	private static short[] valueStats;
	private static int currentIndex;
	public static int frameIndex;
	private static byte[] dataBuffer;
	private static int dataLength;
	private static short[] argValues;
	private static short[] accumulators;
	private static byte[] byteBuffer2;
	public static short viewLeft = 0;
	public static short viewTop = 0;
	public static short viewRight = 0;
	public static short viewBottom = 0;
	private static int[] anchorPos = new int[2];
	private static int[] currentOffset = new int[2];
	/**
	 * minX times 4 in 10-bit fixed point, evaluated once when the class initialises; later
	 * assignments to minX do not change it. It is the lower bound for currentZoom.
	 */
	private static int defaultZoom = Dialog.minX << 2 << 10;
	private static int dragTicks = 0;
	private static int currentZoom = defaultZoom;
	private static int bufferSize = 512;
	/**
	 * Up to eight registered unit offsets, packed from index 0; entries past activeCount hold -1
	 * once an entry has been removed.
	 */
	private static int[] activeUnits = new int[8];
	/**
	 * Index of the last used entry in activeUnits; -1 means the list is empty.
	 */
	private static byte activeCount = -1;
	/**
	 * Set to 1 when the first unit registers or when the touched unit's drag update starts, and
	 * back to 0 when the front entry leaves activeUnits.
	 */
	private static byte dragState = 0;
	/**
	 * Scratch for the swept test in the collision update: this unit's motion relative to the other
	 * unit, per axis.
	 */
	private static int[] deltaVector = new int[2];
	/**
	 * Scratch exit times per axis for the same swept test, where 1024 means the whole step.
	 */
	private static int[] exitTimes = new int[2];
	private static boolean[] channelFlags = new boolean[3];
	private static MainCanvas canvas;
	public static COD6 midlet;
	private static int idleThreshold = 0;
	public static Thread[] workerThreads = new Thread[9];
	public static int pendingActions;
	private static boolean dirty = false;
	public static Display display;
	private static int screenHeight;
	private static int screenWidth;
	private static int halfHeight;
	private static int halfWidth;
	public static int frameCounter = 0;
	private static String demoUrl;
	private static int cursorX;
	private static int cellSize;
	private static int cursorWidth;
	private static int cursorHeight;
	private static int cursorExtent;
	private static String currentText;
	private static int cameraY = 0;
	private static int lastX;
	private static int itemIndex;
	private static SpritePlayer hudRenderer;
	private static int cursor;
	private static MenuItem2[] menuItems;
	private static int[] menuState;
	private static int lineIndex;
	private static boolean fadingOut;
	private static boolean fading;
	private static boolean noPortrait;
	private static boolean dialogModal;
	private static int coins;
	private static boolean finished;
	private static int boxMargin;
	private static int boxY;
	private static int boxWidth;
	private static int boxHeight;
	private static int spacing;
	private static int cursorTarget;
	private static int lastTouchX;
	private static int lastTouchY;
	private static int attemptCount;
	public static boolean debugView;
	private static int activeSlot;
	private static int healthMax;
	private static int primaryAmmo;
	private static int secondaryAmmo;
	private static int weaponMode;
	private static int baseValue;
	private static int healthBars;
	private static boolean dirty2;
	private static boolean autoAdvance;
	private static int defaultTarget;
	private static Effect[] behaviourRules;
	public static byte difficulty;
	public static int cameraOffsetX;
	public static int cameraOffsetY;
	/**
	 * Sprite players addressed by 1-based slot numbers stored in component records, so every
	 * lookup subtracts one.
	 */
	private static SpritePlayer[] itemSlots;
	private static int currentSound;
	public static int minX;
	public static int minY;
	/**
	 * Scratch arrays for the collision update; they are overwritten for every pair of units
	 * tested.
	 */
	private static int[] edgeFlagsA;
	private static int[] edgeFlagsB;
	private static int[] edgeCornersA;
	private static int[] edgeCornersB;
	private static int[] edgeBoundsA;
	private static int[] edgePointsA;
	private static int[] edgePointsB;
	private static int[] edgeBoundsB;
	private static int followRange;
	private static int bestTarget;
	/**
	 * Scratch points for the weapon's line test: A is the shooter, B the aim target and C the
	 * candidate blocker.
	 */
	private static int[] sweepPointA;
	private static int[] sweepPointB;
	private static int[] sweepPointC;
	private static int[] sweepDelta;
	private static int[] sweepVector;
	private static int[] sweepResult;
	private static int[] sweepBounds;
	private static int[] deltaBuffer;
	private static int[] sweepScratch;
	private static int[] positionBuffer;
	private static int[] neighborBuffer;
	/**
	 * Distance, in 10-bit fixed point, that command 64 moves a spawned shot ahead of the carrier
	 * in its facing direction.
	 */
	private static int spawnOffset;
	/**
	 * Set by command 25; a nonzero value makes command 24 return early for most requests.
	 */
	private static int soundFilter;
	/**
	 * Counts live health-bar components: raised in their init and lowered in their release.
	 */
	private static int selectionCounter;

	// kind 0 updates a component, 3 draws it, 1 initialises it, 2 releases it; any other kind runs a script command
	public static final void handleCommand(int kind, Unit unit, int id, int base, int extra, int argIndex, Object arg) {
		if (kind == 0) {
			// The update runs only while the record's first word is 0. byteBuffer2[id] of 1
			// suppresses the id, 2 takes the time step from argValues, and anything else takes it
			// from accumulators. The step s1 is fixed point: in the movement case a step of 1024
			// applies a full unit of speed.
			if (Unit.data[base] == 0 && byteBuffer2[id] != 1) {
				short s1;
				if (byteBuffer2[id] == 2) {
					s1 = argValues[id];
				} else {
					s1 = accumulators[id];
				}
				switch (id) {
				case 0: {
					clipToView(unit, true);
					return;
				}
				case 1: {
					int i6 = base;
					Unit unit1 = unit;
					int c1;
					// A unit whose health (field 1 of component 12) has dropped to 0 or below gets
					// pose -1 and no further pose handling this step.
					if ((c1 = unit.findComponent(12)) != -1 && Unit.data[c1 + 1] <= 0) {
						unit1.pose = -1;
						return;
					}
					// Type 0 units are given component 13 through addComponent on every update, as
					// they are in init.
					if (unit1.type == 0 || unit1.type == 0) {
						addComponent(unit1, 13);
					}
					// The pose is shifted by -1, 0 or +1 according to where defaultTarget stands,
					// in pixels, against the upper and lower thirds of the view. Example: view top
					// 0 and bottom 300 give a band of 100, so a target at y 50 gives -1, at 250
					// gives +1 and at 150 gives 0.
					int i7 = Unit.get(defaultTarget).getY() >> 10;
					int i8 = (viewBottom - viewTop) / 3;
					int i9 = 0;
					if (i7 < viewTop + i8) {
						i9 = -1;
					} else if (i7 > viewBottom - i8) {
						i9 = 1;
					}
					// Only a change of pose touches component 8, which is flagged (field 2 set to
					// 1) and turned to the new direction with a forced update.
					if (unit1.pose != Unit.data[i6 + 1] + i9) {
						unit1.pose = Unit.data[i6 + 1] + i9;
						int c2;
						if ((c2 = unit1.findComponent(8)) != -1) {
							Unit.data[c2 + 2] = 1;
							updateDirection(unit1, c2, Unit.data[i6 + 1] + i9, true);
						}
					}
					return;
				}
				case 2: {
					int i6 = base;
					Unit unit1 = unit;
					int b_31 = unit.hasOffset();
					int f_31;
					// Acts only for the unit that peekTouch reports; for every other unit the view
					// target is left alone.
					if ((f_31 = peekTouch()) == b_31) {
						// The first update of a drag sets dragState to 1 and adopts the record's
						// zoom from field 4, never below defaultZoom.
						if (dragState == 0) {
							dragState = 1;
							if ((currentZoom = Unit.data[i6 + 4]) < defaultZoom) {
								currentZoom = defaultZoom;
							}
						}
						int i7 = Unit.data[i6 + 1];
						int i8 = Unit.data[i6 + 2];
						int i9;
						int i10;
						// While dragState is 1, the target is the unit's origin plus the fixed
						// offset in fields 1 and 2.
						if (dragState == 1) {
							i9 = i7 + unit1.originX;
							i10 = i8 + unit1.originY;
						} else {
							int c1;
							// Without a movement component, the raw offset becomes an immediate
							// target. Otherwise the offset is pushed along the movement direction
							// by field 3 times the speed, both in 10-bit fixed point. Example:
							// field 3 of 512 and speed 2048 give 1024, so a direction of (1024, 0)
							// adds 1024 to x.
							if ((c1 = Unit.get(f_31).findComponent(9)) == -1) {
								setTarget(i7, i8, true);
								return;
							}
							int i11 = Unit.data[i6 + 3] * Unit.data[c1 + 1] >> 10;
							i9 = i7 + (i11 * Unit.data[c1 + 4] >> 10);
							i10 = i8 + (i11 * Unit.data[c1 + 5] >> 10);
							// A zero lead leaves the current target untouched.
							if (i9 == Unit.data[i6 + 1] && i10 == Unit.data[i6 + 2]) {
								return;
							}
						}
						setTarget(i9, i10, false);
					}
					return;
				}
				case 3:
					return;
				case 4: {
					int i6 = base;
					Unit unit1 = unit;
					// Field 1 enables carrying and field 2 holds the carried unit's id.
					if (Unit.data[i6 + 1] == 1 && Unit.data[i6 + 2] != -1) {
						Unit unit2;
						int c1;
						// A carried unit whose attach component has field 1 set to 1 is placed at
						// the carrier's position plus the attach offset. Attach field 4 set to 1
						// ends the work here, leaving the carrier's facing alone.
						if ((c1 = (unit2 = Unit.get(Unit.data[i6 + 2])).findComponent(7)) != -1) {
							if (Unit.data[c1 + 1] == 1) {
								unit2.setX(unit1.getX() + Unit.data[c1 + 2]);
								unit2.setY(unit1.getY() + Unit.data[c1 + 3]);
							}
							if (Unit.data[c1 + 4] == 1) {
								return;
							}
						}
						int c2 = unit1.findComponent(8);
						int c3 = unit1.findComponent(9);
						// With movement, animation and facing components on the carrier and a
						// facing on the carried unit, the carrier's facing is set to its own
						// movement angle. If that angle differs from the carried unit's facing by
						// more than 45 either way, the carried unit's facing is used instead: 100
						// against 40 gives 40.
						if (c2 != -1 && c3 != -1) {
							int c4 = unit1.findComponent(10);
							int c5 = unit2.findComponent(10);
							if (c4 != -1 && c5 != -1) {
								int i7 = Unit.data[c3 + 2];
								int i8 = Unit.data[c5 + 1];
								int i9 = i7;
								if (i7 - i8 > 45) {
									i9 = i8;
								} else if (i7 - i8 < -45) {
									i9 = i8;
								}
								updateTarget(unit1, c4, i9);
							}
						}
					}
					return;
				}
				case 5:
					updateAim(unit, base);
					return;
				case 6: {
					int i6 = base;
					Unit unit1 = unit;
					int b_31 = unit.hasOffset();
					// Collision component. Field 1 is the type of unit to test against (-1 skips
					// the scan), field 2 set to 1 turns off positional push-back, field 3 set to 1
					// also tests behaviour rules, and field 5 is the collision sprite chosen in
					// init.
					int c1 = unit1.findComponent(9);
					int i7 = Unit.data[i6 + 1];
					if (c1 != -1 && Unit.data[i6 + 5] != -1) {
						int i8 = Unit.data[c1 + 1];
						// Nothing is tested while the movement speed is 0 or below. edgeCornersA
						// is the move origin stored before the last movement step and edgeCornersB
						// the current position, so each test sweeps the unit's box along that
						// step.
						if (i8 > 0) {
							edgeCornersA[0] = moveOriginX(c1);
							edgeCornersA[1] = moveOriginY(c1);
							edgeCornersB[0] = unit1.getX();
							edgeCornersB[1] = unit1.getY();
							copyBounds(Unit.data[i6 + 5], edgeBoundsA);
							int i10 = 0;
							int i11 = 0;
							int i13 = 0;
							int i14 = 0;
							// The box is widened by 2048 (two pixels in 10-bit fixed point) on
							// every side. It is handed to the first active kind-3 behaviour rule
							// whose resolveCollision returns above 0; the loop body is empty
							// because the condition itself stops at that rule.
							if (Unit.data[i6 + 3] == 1) {
								int[] is;
								(is = new int[4])[0] = edgeBoundsA[0] - 2048;
								is[1] = edgeBoundsA[1] - 2048;
								is[2] = edgeBoundsA[2] + 2048;
								is[3] = edgeBoundsA[3] + 2048;
								int[] ad_21 = edgeCornersA;
								int[] ae_21 = edgeCornersB;
								int[] ac_21 = edgeFlagsB;
								int[] is1 = is;
								int[] is2 = ae_21;
								int[] is3 = ad_21;
								int i15 = 0;
								for (int i16 = 0; i16 < behaviourRules.length && (behaviourRules[i16].kind != 3
										|| !behaviourRules[i16].active
										|| (i15 = behaviourRules[i16].resolveCollision(is3, is2, is1, ac_21)) <= 0); i16++) {
								}
								i14 = i15;
								// On a positive result, edgeCornersB is taken as the unit's
								// position; a result of 2 marks both axes blocked.
								if (i15 > 0) {
									unit1.setX(edgeCornersB[0]);
									unit1.setY(edgeCornersB[1]);
									if (i14 == 2) {
										i11 = 1;
										i10 = 1;
									}
								}
							}
							// Clears the recorded contact before the scan; a blocking hit below
							// records the index of the unit hit.
							setSelection(i6, -1);
							if (i7 != -1) {
								// Push-back is on unless field 2 is 1.
								int i15 = Unit.data[i6 + 2] != 1 ? 1 : 0;
								for (int i16 = 0; i16 < Unit.count; i16++) {
									Unit unit2;
									int a_310 = (unit2 = Unit.get(i16)).getType();
									// Candidates must be active, not this unit, and linked to the
									// wanted type; when this unit is type 13 they must also be on
									// screen.
									if (unit2.isActive() && i16 != b_31
											&& (unit1.type != 13 || unit2.isOnScreen())
											&& isLinkedTo(a_310, i7)) {
										int[] ab_21 = edgeFlagsA;
										edgeFlagsA[1] = 0;
										ab_21[0] = 0;
										int[] af_21 = edgeBoundsA;
										int i17 = i15;
										Unit unit3 = unit2;
										int[] is = af_21;
										int i18 = 0;
										int c2;
										int i19;
										// The other unit takes part only if it has a collision
										// sprite. If its own field 2 is 1, it can be overlapped
										// without pushing this unit back.
										if ((c2 = unit3.findComponent(6)) != -1
												&& (i19 = Unit.data[c2 + 5]) != -1) {
											int i20 = Unit.data[c2 + 2] == 1 ? 1 : 0;
											edgePointsA[0] = unit3.getX();
											edgePointsA[1] = unit3.getY();
											edgePointsB[0] = edgePointsA[0];
											edgePointsB[1] = edgePointsA[1];
											copyBounds(i19, edgeBoundsB);
											int c3;
											// A moving other unit is swept from its own move
											// origin, so the motion of both units during the step
											// counts.
											if ((c3 = unit3.findComponent(9)) != -1) {
												edgePointsA[0] = moveOriginX(c3);
												edgePointsA[1] = moveOriginY(c3);
											}
											// rangesOverlap on the current boxes decides contact
											// (result 1); only then is the swept test run to find
											// which axis entered first.
											if (rangesOverlap(is, edgeCornersB, edgeBoundsB, edgePointsB)) {
												i18 = 1;
												int[] ac_21 = edgeFlagsB;
												int[] ab_22 = edgeFlagsA;
												int[] ad_21 = edgeCornersA;
												int[] ae_21 = edgeCornersB;
												int[] ai_21 = edgeBoundsB;
												int[] ag_21 = edgePointsA;
												int[] ah_21 = edgePointsB;
												int[] is1 = ag_21;
												int[] is2 = ai_21;
												int[] is3 = ae_21;
												int[] is4 = ad_21;
												int[] is5 = is;
												int[] is6 = ab_22;
												int[] is7 = ac_21;
												// Swept box test: deltaVector is this unit's motion
												// relative to the other unit. For each axis, is6
												// gets the entry time and exitTimes the exit time,
												// both scaled so 1024 means the whole step. An axis
												// already separated and moving apart keeps MIN_VALUE
												// for entry and MAX_VALUE for exit.
												deltaVector[0] = ah_21[0] - is1[0] - (is3[0] - is4[0]);
												deltaVector[1] = ah_21[1] - is1[1] - (is3[1] - is4[1]);
												is6[1] = Integer.MIN_VALUE;
												is6[0] = Integer.MIN_VALUE;
												int[] l_21 = exitTimes;
												exitTimes[1] = Integer.MAX_VALUE;
												l_21[0] = Integer.MAX_VALUE;
												for (int i21 = 0; i21 < 2; i21++) {
													if (is4[i21] + is5[i21 + 2] < is1[i21] + is2[i21]
															&& deltaVector[i21] < 0) {
														is6[i21] = (is4[i21] + is5[i21 + 2]
																- (is1[i21] + is2[i21]) << 10)
																/ deltaVector[i21];
													} else if (is1[i21] + is2[i21 + 2] < is4[i21] + is5[i21]
															&& deltaVector[i21] > 0) {
														is6[i21] = (is4[i21] + is5[i21]
																- (is1[i21] + is2[i21 + 2]) << 10)
																/ deltaVector[i21];
													}
													if (is1[i21] + is2[i21 + 2] > is4[i21] + is5[i21]
															&& deltaVector[i21] < 0) {
														exitTimes[i21] = (is4[i21] + is5[i21]
																- (is1[i21] + is2[i21 + 2]) << 10)
																/ deltaVector[i21];
													} else if (is4[i21] + is5[i21 + 2] > is1[i21] + is2[i21]
															&& deltaVector[i21] > 0) {
														exitTimes[i21] = (is4[i21] + is5[i21 + 2]
																- (is1[i21] + is2[i21]) << 10)
																/ deltaVector[i21];
													}
												}
												// The step overlaps from the latest entry time to
												// the earliest exit time; edgeFlagsB[0] keeps that
												// entry time for the push-back below.
												is7[0] = Math.max(is6[0], is6[1]);
												is7[1] = Math.min(exitTimes[0], exitTimes[1]);
												// An axis without an entry time is lifted to
												// MAX_VALUE, so the comparison below ranks it as
												// entering after any timed axis.
												if (is6[0] == Integer.MIN_VALUE) {
													is6[0] = Integer.MAX_VALUE;
												}
												if (is6[1] == Integer.MIN_VALUE) {
													is6[1] = Integer.MAX_VALUE;
												}
												// A hit needs a timed entry no later than the
												// earliest exit. Result 4 means equal entry times, 2
												// means x entered first and 3 means y entered first.
												if (is7[0] != Integer.MIN_VALUE && is7[0] <= is7[1]) {
													if (edgeFlagsA[0] == edgeFlagsA[1]) {
														i18 = 4;
													} else if (edgeFlagsA[0] < edgeFlagsA[1]) {
														i18 = 2;
													} else {
														i18 = 3;
													}
													int[] ab_23 = edgeFlagsA;
													edgeFlagsA[1] = 0;
													ab_23[0] = 0;
													// The flags are rebuilt from the result: 2 sets the
													// x flag, 3 the y flag and 4 both. A pass-through
													// other unit leaves both flags clear.
													if (i20 == 0) {
														if (i18 == 2 || i18 == 4) {
															edgeFlagsA[0] = 1;
														}
														if (i18 == 3 || i18 == 4) {
															edgeFlagsA[1] = 1;
														}
														// Push-back moves the position back along the step
														// to 128 before the entry time. Example: entry 640
														// gives a factor of 512, so a move from x 0 to 4096
														// ends at 2048. Equal flags pull back both axes;
														// otherwise only the flagged axis is pulled back.
														if (i17 != 0) {
															int i21 = edgeFlagsB[0];
															int[] ab_24 = edgeFlagsA;
															int[] ad_22 = edgeCornersA;
															int[] ae_22 = edgeCornersB;
															int[] is8 = ad_22;
															int[] is9 = ab_24;
															int i22 = i21;
															i22 -= 128;
															if (is9[0] == is9[1]) {
																ae_22[0] = is8[0] + ((ae_22[0] - is8[0]) * i22 >> 10);
																ae_22[0] = ae_22[0];
																ae_22[1] = is8[1] + ((ae_22[1] - is8[1]) * i22 >> 10);
																ae_22[1] = ae_22[1];
															} else if (is9[0] > is9[1]) {
																ae_22[0] = is8[0] + ((ae_22[0] - is8[0]) * i22 >> 10);
																ae_22[0] = ae_22[0];
															} else {
																ae_22[1] = is8[1] + ((ae_22[1] - is8[1]) * i22 >> 10);
																ae_22[1] = ae_22[1];
															}
														}
													}
													// The other unit's collision sprite is marked
													// selected while the swept test reports a hit, and
													// cleared otherwise.
													setWidgetSelected(i19, true);
												} else {
													setWidgetSelected(i19, false);
												}
											}
										}
										int i20 = i18;
										// Results 2 to 4 record the other unit as the contact and
										// apply the push-back position. Blocked flags accumulate
										// over all contacts, except that a positive behaviour-rule
										// result forces both on.
										if (i18 > 1) {
											setSelection(i6, i16);
											if (edgeFlagsA[0] != 0 || edgeFlagsA[1] != 0) {
												unit1.setX(edgeCornersB[0]);
												unit1.setY(edgeCornersB[1]);
												if (i14 == 0) {
													i10 |= edgeFlagsA[0];
													i11 |= edgeFlagsA[1];
												} else {
													i11 = 1;
													i10 = 1;
												}
											}
											// A hit on x sends event 75 to this unit, and 77 to
											// the other when matchesChannel accepts it. A hit on y
											// sends 76 and 78. Result 4 sends all of them.
											if (i20 == 2 || i20 == 4) {
												applyToSlot(b_31, 75);
												if (matchesChannel(unit2, unit1.getType())) {
													applyToSlot(i16, 77);
												}
											}
											if (i20 == 3 || i20 == 4) {
												applyToSlot(b_31, 76);
												if (matchesChannel(unit2, unit1.getType())) {
													applyToSlot(i16, 78);
												}
											}
										}
										// Any contact this step counts as touching; the first step
										// of touching sends 79 and latches the touching flag.
										if (i20 > 0) {
											if (getTouching(i6) == 0) {
												applyToSlot(b_31, 79);
												setTouching(i6, 1);
											}
											i13 = 1;
										}
									}
								}
								// Touching in the last step but not in this one sends 80 and
								// clears the latch, so 79 and 80 always alternate.
								if (getTouching(i6) == 1 && i13 == 0) {
									applyToSlot(b_31, 80);
									setTouching(i6, 0);
								}
							}
							// The blocked flags go to fields 6 and 7 of the movement component,
							// where the movement update reads them to keep the move origin fixed
							// on a blocked axis.
							Unit.data[c1 + 6] = i10;
							Unit.data[c1 + 7] = i11;
						}
					}
					return;
				}
				case 7: {
					int i6 = base;
					Unit unit1 = unit;
					int i7;
					Unit unit2;
					int c1;
					// Attach component: field 5 is the parent unit. Following happens only when
					// the parent has a carry component whose unit has this unit's type.
					if ((i7 = Unit.data[i6 + 5]) != -1 && (c1 = (unit2 = Unit.get(i7)).findComponent(4)) != -1
							&& unit1.type == Unit.get(Unit.data[c1 + 2]).type) {
						// Field 1 set to 1 places this unit at the parent's position plus the
						// offset in fields 2 and 3; field 4 set to 1 copies the parent's facing.
						if (Unit.data[i6 + 1] == 1 && i7 != -1) {
							unit1.setX(unit2.getX() + Unit.data[i6 + 2]);
							unit1.setY(unit2.getY() + Unit.data[i6 + 3]);
						}
						if (Unit.data[i6 + 4] == 1) {
							int c2 = unit1.findComponent(10);
							int c3 = unit2.findComponent(10);
							if (c2 != -1 && c3 != -1) {
								updateTarget(unit1, c2, Unit.data[c3 + 1]);
							}
						}
					}
					return;
				}
				case 8: {
					short s2 = s1;
					Unit unit1 = unit;
					// Sprite animation: the slot comes from field 5 of draw component 21, whose
					// field 4 set to 1 freezes the sprite once it has ended.
					int a_71 = unit.findDrawComponent(21);
					int i6 = -1;
					if (a_71 != -1) {
						i6 = Unit.data[a_71 + 5];
					}
					if (i6 != -1) {
						if (Unit.data[a_71 + 4] == 1) {
							if (itemSlots[i6 - 1].ended) {
								return;
							}
						}
						short s3 = s2;
						// The sprite advances by the step; on reaching its end this component is
						// disabled and event 74 is sent.
						itemSlots[i6 - 1].advance(s3);
						if (itemSlots[i6 - 1].isAtEnd()) {
							unit1.disableComponent(8);
							applyToSlot(unit1.hasOffset(), 74);
						}
						// Off-screen units with field 3 set still have their sprite placed in view
						// coordinates and refreshed.
						if (!unit1.isOnScreen() && Unit.data[a_71 + 3] == 1) {
							int i8 = (unit1.getX() >> 10) - viewLeft;
							int i9 = (unit1.getY() >> 10) - viewTop;
							SpritePlayer sprite;
							(sprite = itemSlots[i6 - 1]).setPosition(i8, i9);
							sprite.refresh();
						}
					}
					return;
				}
				case 9: {
					short s2 = s1;
					int i6 = base;
					Unit unit1 = unit;
					int i7;
					// The distance this step is speed (field 1) times the step, scaled down by
					// 1024, split by the direction vector in fields 4 and 5, where 1024 is unit
					// length. Example: speed 2048 and step 512 give 1024, and a direction of (724,
					// 724) moves 724 on each axis.
					int i8 = (i7 = Unit.data[i6 + 1] * s2 >> 10) * Unit.data[i6 + 4] >> 10;
					int i9 = i7 * Unit.data[i6 + 5] >> 10;
					int c1 = unit1.getX();
					int d1 = unit1.getY();
					int i10 = c1 + i8;
					int i11 = d1 + i9;
					// The move origin takes the position before the move only on axes not flagged
					// as blocked by the collision update, so a blocked axis keeps sweeping from
					// the older point.
					if (Unit.data[i6 + 6] == 0) {
						setMoveOriginX(i6, c1);
					}
					if (Unit.data[i6 + 7] == 0) {
						setMoveOriginY(i6, d1);
					}
					unit1.setX(i10);
					unit1.setY(i11);
					return;
				}
				case 10:
					return;
				case 11: {
					short s2 = s1;
					int i6 = base;
					Unit unit1 = unit;
					// Timer: the first time field 5 is -1, it stores the starting value from field
					// 1 for later repeats.
					if (Unit.data[i6 + 5] == -1) {
						int i7 = Unit.data[i6 + 1];
						Unit.data[i6 + 5] = i7;
					}
					int i7;
					// A negative field 1 keeps the timer idle. Otherwise the step is subtracted,
					// and on reaching 0 or below the component is disabled and the event in field
					// 2 plus 72 is sent.
					if ((i7 = Unit.data[i6 + 1]) >= 0) {
						int i8 = i7 - s2;
						setTimer(i6, i8);
						if (i8 <= 0) {
							unit1.disableComponent(11);
							applyToSlot(unit1.hasOffset(), Unit.data[i6 + 2] + 72);
							// Field 4 counts the remaining runs. While it stays above 0, the timer
							// restarts from field 5 and is re-enabled; once it runs out, field 3
							// set to 1 removes the component.
							int i9 = Unit.data[i6 + 4] - 1;
							Unit.data[i6 + 4] = i9;
							if (i9 > 0) {
								setTimer(i6, Unit.data[i6 + 5]);
								unit1.enableComponent(11);
								return;
							}
							if (Unit.data[i6 + 3] == 1) {
								unit1.removeComponent(11);
							}
						}
					}
					return;
				}
				case 12: {
					short s2 = s1;
					int i6 = base;
					int i7;
					// Regeneration runs only while health (field 1) is above 0 and below the
					// maximum (field 2). Field 6 gathers steps; once past 512, field 3 is added to
					// health, capped at the maximum. Example: 40 of 50 with a gain of 20 becomes
					// 50. Init halves the gain.
					if ((i7 = Unit.data[base + 1]) > 0 && i7 < Unit.data[i6 + 2]) {
						int i8;
						if ((i8 = Unit.data[i6 + 6] + s2) > 512) {
							int i9;
							if ((i9 = i7 + Unit.data[i6 + 3]) > Unit.data[i6 + 2]) {
								i9 = Unit.data[i6 + 2];
							}
							setHealth(i6, i9);
							i8 = 0;
						}
						setRegenTimer(i6, i8);
					}
					return;
				}
				case 13:
					return;
				case 14: {
					short s2 = s1;
					int i6 = base;
					Unit unit1 = unit;
					int b_31 = unit.hasOffset();
					int i7;
					// Weapon: once the shot count passes field 3 minus 1, the burst is spent.
					// Field 8 then counts reload time up to field 2, after which the count resets
					// and event 164 is sent.
					if ((i7 = getShotCount(i6)) > Unit.data[i6 + 3] - 1) {
						int i8;
						if ((i8 = Unit.data[i6 + 8] + s2) > Unit.data[i6 + 2]) {
							i8 = 0;
							setShotCount(i6, 0);
							applyToSlot(b_31, 164);
						}
						Unit.data[i6 + 8] = i8;
						return;
					}
					// Field 10 is the firing switch set by commands 36 and 37. Field 7 gathers
					// time, and a shot needs it above field 1 plus an aim component, whose field 5
					// is the aim target.
					if (Unit.data[i6 + 10] == 1) {
						int i8;
						int c1;
						if ((i8 = Unit.data[i6 + 7] + s2) > Unit.data[i6 + 1]
								&& (c1 = unit1.findComponent(5)) != -1) {
							int i9 = Unit.data[c1 + 5];
							int i10 = getAimAngle(c1);
							// Only even shot counts (0, 2, 4...) spawn a visible projectile;
							// damage is applied on every shot that finds a target.
							int i11 = i7 % 2 == 0 ? 1 : 0;
							int i12 = i10;
							int i13 = i9;
							int i14 = i6;
							Unit unit2 = unit1;
							if (i13 != -1) {
								sweepPointA[0] = unit2.getX();
								sweepPointA[1] = unit2.getY();
								int a_71;
								// A sprite with flag 2 is drawn with the camera offset, so the
								// shot starts from that shifted point.
								if ((a_71 = unit2.findDrawComponent(21)) != -1
										&& checkSpriteFlag(2, Unit.data[a_71 + 5])) {
									sweepPointA[0] += cameraOffsetX << 10;
									sweepPointA[1] += cameraOffsetY << 10;
								}
								int c2;
								// An attached shooter uses its parent as the shooter for
								// exclusions, visibility and layer.
								if ((c2 = unit2.findComponent(7)) != -1) {
									unit2 = Unit.get(Unit.data[c2 + 5]);
								}
								Unit unit3 = Unit.get(i13);
								sweepPointB[0] = unit3.getX();
								sweepPointB[1] = unit3.getY();
								int i15 = -1;
								int i16 = Unit.data[i14 + 5];
								int i17 = 0;
								int i18 = -1;
								int c3 = unit2.findComponent(16);
								int c4 = unit3.findComponent(16);
								// With field 6 nonzero, slot units linked to type 38 are tested as
								// blockers, or type 34 when the shot is type 27 and the target's
								// partner component is active. The shooter, what it carries, its
								// parent and its partner are skipped, though the partner is tested
								// when it is also the target's partner.
								if (Unit.data[i14 + 6] != 0) {
									if (c3 != -1) {
										i18 = Unit.data[c3 + 3];
									}
									if (c4 != -1 && Unit.data[c4 + 1] == 1) {
										i17 = i16 == 27 ? 1 : 0;
										if (i18 == Unit.data[c4 + 3]) {
											i18 = -1;
										}
									}
									int i19 = i18;
									int i20 = i17 != 0 ? 34 : 38;
									Unit unit4 = unit2;
									int b_32 = unit4.hasOffset();
									short s3 = -1;
									int i22 = -1;
									int i23 = -1;
									int i24 = 1024;
									int c5;
									if ((c5 = unit4.findComponent(4)) != -1) {
										i22 = Unit.data[c5 + 2];
									}
									int c6;
									if ((c6 = unit4.findComponent(7)) != -1) {
										i23 = Unit.data[c6 + 5];
									}
									for (int i26 = 0; i26 < counter; i26++) {
										Unit unit5;
										int c7;
										int i27;
										if ((unit5 = Unit.get(unitAtSlot(i26))).isActive()
												&& unit5.id != b_32
												&& unit5.id != i22
												&& unit5.id != i23
												&& unit5.id != i19
												&& isLinkedTo(unit5.getType(), i20)
												&& (c7 = unit5.findComponent(6)) != -1
												&& Unit.data[c7 + 2] != 1
												&& (i27 = Unit.data[c7 + 5]) != -1) {
											sweepPointC[0] = unit5.getX();
											sweepPointC[1] = unit5.getY();
											copyBounds(i27, sweepBounds);
											int c8;
											int a_72;
											// A blocker that carries a hostile unit with a sprite
											// has its box enlarged to cover that sprite too.
											if ((c8 = unit5.findComponent(4)) != -1
													&& Unit.data[c8 + 2] != -1
													&& Unit.get(Unit.data[c8 + 2]).isHostile()
													&& (a_72 = Unit.get(Unit.data[c8 + 2])
															.findDrawComponent(21)) != -1) {
												int[] is = getSpriteBounds(Unit.data[a_72 + 5]);
												sweepBounds[0] = Math.min(sweepBounds[0], is[0]);
												sweepBounds[1] = Math.min(sweepBounds[1], is[1]);
												sweepBounds[2] = Math.max(sweepBounds[2], is[2]);
												sweepBounds[3] = Math.max(sweepBounds[3], is[3]);
											}
											int a1;
											// findOverlapTime gives the fraction of the line at
											// which the blocker is met, 1024 being the target. The
											// nearest blocker at or below the best so far wins,
											// and ties go to the later slot.
											if ((a1 = findOverlapTime(sweepPointA, sweepPointB,
													sweepPointC, sweepBounds, sweepResult)) <= i24) {
												s3 = unit5.id;
												i24 = a1;
												setWidgetSelected(i27, true);
											}
										}
									}
									sweepResult[0] = i24;
									i15 = s3;
									// With no blocker, the shot reaches the aim target itself.
									if (s3 == -1) {
										i15 = i13;
									}
								} else {
									int i19;
									Unit unit4;
									int c5;
									int i20;
									// Without the blocker scan, a type-27 shot whose target has an
									// active partner component tests only that partner, starting
									// from a full line of 1024.
									if (i16 == 27
											&& (i19 = c4 != -1 ? Unit.data[c4 + 3] : -1) != -1
											&& Unit.data[c4 + 1] == 1
											&& (c5 = (unit4 = Unit.get(i19)).findComponent(6)) != -1
											&& (i20 = Unit.data[c5 + 5]) != -1) {
										sweepResult[0] = 1024;
										sweepPointC[0] = unit4.getX();
										sweepPointC[1] = unit4.getY();
										copyBounds(i20, sweepBounds);
										int a1;
										if ((a1 = findOverlapTime(sweepPointA, sweepPointB, sweepPointC, sweepBounds,
												sweepResult)) <= sweepResult[0]) {
											i15 = unit4.id;
											sweepResult[0] = a1;
											setWidgetSelected(i20, true);
										}
									}
									if (i15 == -1) {
										i15 = i13;
									}
								}
								if (i15 != -1) {
									sweepDelta[0] = sweepPointA[0] - sweepPointB[0];
									sweepDelta[1] = sweepPointA[1] - sweepPointB[1];
									Unit unit4 = Unit.get(i15);
									// The visible projectile is made only on even shots while the
									// shooter is on screen. If a blocker was hit, the end point is
									// pulled in along the line: a hit time of 512 puts it halfway.
									if (i11 != 0 && unit2.isOnScreen()) {
										if (i15 != i13) {
											sweepPointB[0] = sweepPointA[0]
													+ ((sweepPointB[0] - sweepPointA[0]) * sweepResult[0] >> 10);
											sweepPointB[1] = sweepPointA[1]
													+ ((sweepPointB[1] - sweepPointA[1]) * sweepResult[0] >> 10);
										}
										Unit unit5;
										(unit5 = Unit.create(i16, sweepPointA[0], sweepPointA[1],
												unit2.layer, (byte) 0)).setActive(true);
										addUnit(unit5);
										int c5;
										if ((c5 = unit5.findComponent(15)) != -1) {
											sweepVector[0] = 0;
											sweepVector[1] = 1024;
											if (sweepDelta[0] > 0) {
												angleBetween(sweepDelta, sweepVector);
											} else {
												angleBetween(sweepDelta, sweepVector);
											}
											// The new projectile flies to the end point and faces
											// the shooter's aim angle.
											setProjectileTarget(c5, unit5, sweepPointB[0], sweepPointB[1]);
										}
										int c6;
										if ((c6 = unit5.findComponent(10)) != -1) {
											updateTarget(unit5, c6, i12);
										}
									}
									int c5;
									// Damage comes from field 4, and its last argument is 0 for
									// shot types 27 and 50 and 1 otherwise. The hit unit then gets
									// event 168 when the shooter lies at larger x, and 166
									// otherwise.
									if ((c5 = unit4.findComponent(12)) != -1) {
										applyDamage(unit4, c5, Unit.data[i14 + 4],
												i16 != 27 && i16 != 50 ? 1 : 0);
									}
									int i19 = sweepDelta[0] > 0 ? 168 : 166;
									applyToSlot(unit4.hasOffset(), i19);
								}
							}
							// After each shot the fire timer restarts and the count rises; the
							// shot that spends the burst sends 163.
							i8 = 0;
							i7++;
							setShotCount(i6, i7);
						}
						Unit.data[i6 + 7] = i8;
						if (i7 > Unit.data[i6 + 3] - 1) {
							applyToSlot(b_31, 163);
						}
					}
					return;
				}
				case 15: {
					short s2 = s1;
					int i6 = base;
					Unit unit1 = unit;
					// Projectile flight: field 8 is elapsed time and field 9 the duration. The
					// distance covered is field 5 times minX times elapsed, scaled down by 1024.
					// It is spread along the line from start (fields 1, 2) to end (fields 3, 4) by
					// dividing by the line length in field 10.
					int i7 = Unit.data[i6 + 8] + s2;
					Unit.data[i6 + 8] = i7;
					int i8 = Unit.data[i6 + 9];
					int i9 = Unit.data[i6 + 5] * minX;
					long l1 = i9 * i7 >> 10;
					int i11 = Unit.data[i6 + 1];
					int i12 = Unit.data[i6 + 2];
					int i13 = Unit.data[i6 + 3];
					int i14 = Unit.data[i6 + 4];
					int i15;
					// A zero length or a duration below 2 cannot be stepped, so event 190 is sent
					// at once without moving.
					if ((i15 = Unit.data[i6 + 10]) != 0 && i8 >> 1 != 0) {
						long l2 = l1 * (i13 - i11) / i15;
						long l3 = l1 * (i14 - i12) / i15;
						int i16 = i11 + (int) l2;
						int i17 = i12 + (int) l3;
						int i18 = 0;
						// Field 6 set to 1 adds an arc that peaks at 24576 (24 pixels) halfway
						// through. Example: duration 1000 and elapsed 250 give a lift of 250 times
						// 24576 divided by 500, which is 12288.
						if (Unit.data[i6 + 6] == 1) {
							i18 = (i7 > i8 >> 1 ? i8 - i7 : i7) * 24576 / (i8 >> 1);
						}
						unit1.setX(i16);
						unit1.setY(i17 - i18);
						// Once elapsed passes the duration, the unit snaps to the end point, drops
						// the component and sends 190.
						if (i7 > i8) {
							unit1.setX(Unit.data[i6 + 3]);
							unit1.setY(Unit.data[i6 + 4]);
							unit1.removeComponent(15);
							applyToSlot(unit1.hasOffset(), 190);
						}
						return;
					}
					applyToSlot(unit1.hasOffset(), 190);
					return;
				}
				case 16:
					return;
				case 17: {
					short s2 = s1;
					int i6 = base;
					// Frame timer: runs only when draw component 22 has a track, counting field 5
					// up by the step and wrapping to 0 at field 3.
					int a_71 = unit.findDrawComponent(22);
					int i7 = -1;
					if (a_71 != -1) {
						i7 = Unit.data[a_71 + 3];
					}
					if (i7 != -1) {
						int i8 = Unit.data[i6 + 5] + s2;
						if (i8 >= Unit.data[i6 + 3]) {
							i8 = 0;
						}
						setFrameTimer(i6, i8);
					}
					return;
				}
				case 18: {
					int i6 = base;
					Unit unit1 = unit;
					// Target seeking: field 1 is the current target and field 2 the range. A new
					// search starts when there is no target, when the target is within one minX
					// pixel, or when the summed axis distance passes the range.
					int i7 = (bestTarget = Unit.data[i6 + 1]) == -1 ? 1 : 0;
					if (bestTarget != -1) {
						Unit unit2 = Unit.get(bestTarget);
						int[] is;
						(is = new int[2])[0] = Math.abs(unit1.getX() - unit2.getX());
						is[1] = Math.abs(unit1.getY() - unit2.getY());
						int i8;
						if ((i8 = is[0] + is[1]) <= 1 * minX << 10 || i8 > Unit.data[i6 + 2]) {
							i7 = 1;
						}
						// The measured distance is stored on every step the current target is
						// checked.
						setTargetDistance(i6, i8);
					}
					if (i7 != 0) {
						int c1;
						if ((c1 = unit1.findComponent(9)) != -1) {
							boolean b_41 = unit1.isHostile();
							int i8 = 1 * minX;
							int i9 = 10 * minX;
							int i10 = i8;
							boolean z1 = b_41;
							Unit unit2 = unit1;
							int i11 = i10 << 10;
							int i12 = i9 << 10;
							int b_31 = unit2.hasOffset();
							short s2 = -1;
							positionBuffer[0] = unit2.getX();
							positionBuffer[1] = unit2.getY();
							int i14 = 0;
							// Candidates are slot units other than this one, not destroyed, of the
							// same hostility and linked to type 49. Each axis distance must be
							// under 10 minX pixels, the sum must lie above 1 and at most 10 minX
							// pixels, and runScripts on the two positions must return 0.
							for (int i15 = 0; i15 < counter; i15++) {
								Unit unit3;
								int a_310 = (unit3 = Unit.get(unitAtSlot(i15))).getType();
								if (unit3.id != b_31 && !unit3.isDestroyed()
										&& unit3.isHostile() == z1
										&& isLinkedTo(a_310, 49)) {
									neighborBuffer[0] = unit3.getX();
									neighborBuffer[1] = unit3.getY();
									deltaBuffer[0] = Math.abs(neighborBuffer[0] - unit2.getX());
									deltaBuffer[1] = Math.abs(neighborBuffer[1] - unit2.getY());
									int i16;
									if (deltaBuffer[0] < i12
											&& deltaBuffer[1] < i12
											&& (i16 = deltaBuffer[0] + deltaBuffer[1]) > i11
											&& i16 <= i12
											&& runScripts(positionBuffer, neighborBuffer, sweepScratch) == 0) {
										i14++;
									}
								}
							}
							// The matches are counted first, then one index is drawn (0 when there
							// is a single match), and a second pass with the same tests picks that
							// match. The two passes must test identically or the index would land
							// on a different unit.
							if (i14 > 0) {
								if (i14 == 1) {
									i14--;
								} else {
									i14 = random(i14);
								}
								int i15 = 0;
								for (int i16 = 0; i16 < counter && i15 <= i14; i16++) {
									Unit unit3;
									int a_310 = (unit3 = Unit.get(unitAtSlot(i16))).getType();
									if (unit3.id != b_31 && !unit3.isDestroyed()
											&& unit3.isHostile() == z1
											&& isLinkedTo(a_310, 49)) {
										neighborBuffer[0] = unit3.getX();
										neighborBuffer[1] = unit3.getY();
										deltaBuffer[0] = Math.abs(neighborBuffer[0] - unit2.getX());
										deltaBuffer[1] = Math.abs(neighborBuffer[1] - unit2.getY());
										int i17;
										if (deltaBuffer[0] < i12
												&& deltaBuffer[1] < i12
												&& (i17 = deltaBuffer[0] + deltaBuffer[1]) > i11
												&& i17 <= i12
												&& runScripts(positionBuffer, neighborBuffer, sweepScratch) == 0) {
											if (i15 == i14) {
												s2 = unit3.id;
											}
											i15++;
										}
									}
								}
							}
							bestTarget = s2;
							setTargetUnit(i6, bestTarget);
							// For a found target with a collision sprite, the box's longer axis is
							// chosen. If this unit lies within the box's span on that axis,
							// closestPoint gets that span at the nearer short-axis edge; otherwise
							// it gets the short-axis span at the nearer long-axis end.
							if (bestTarget != -1) {
								Unit unit3 = Unit.get(bestTarget);
								int[] is = { unit1.getX(), unit1.getY() };
								int[] is1 = { unit3.getX(), unit3.getY() };
								int c2;
								int i16;
								if ((c2 = unit3.findComponent(6)) != -1
										&& (i16 = Unit.data[c2 + 5]) != -1) {
									int[] is2 = getSpriteBounds(i16);
									int[] is3 = is2;
									is2[0] += is1[0];
									is3[1] += is1[1];
									is3[2] += is1[0];
									is3[3] += is1[1];
									int i17 = 0;
									int i18 = 1;
									int[] is4 = { 0, 0, 0, 0 };
									if (is3[2] - is3[0] < is3[3] - is3[1]) {
										i17 = 1;
										i18 = 0;
									}
									if (is[i17] > is3[i17] && is[i17] < is3[i17 + 2]) {
										is4[i17] = is3[i17];
										is4[i17 + 2] = is3[i17 + 2];
										if (is[i18] < is3[i18]) {
											int i19 = is3[i18];
											is4[i18 + 2] = i19;
											is4[i18] = i19;
										} else {
											int i19 = is3[i18 + 2];
											is4[i18 + 2] = i19;
											is4[i18] = i19;
										}
									} else {
										is4[i18] = is3[i18];
										is4[i18 + 2] = is3[i18 + 2];
										if (is[i17] < is3[i17]) {
											int i19 = is3[i17];
											is4[i17 + 2] = i19;
											is4[i17] = i19;
										} else {
											int i19 = is3[i17 + 2];
											is4[i17 + 2] = i19;
											is4[i17] = i19;
										}
									}
									closestPoint(is4, is, is1);
								}
								int[] is2 = { is[0] - is1[0], is[1] - is1[1] };
								int[] is3 = { 0, 1024 };
								// angleBetween measures the vector from the aim point to this unit
								// against (0, 1024); a positive x difference uses 360 minus that,
								// so the heading covers the full circle.
								int i17 = is2[0] > 0 ? 360 - angleBetween(is2, is3) : angleBetween(is2, is3);
								is2[0] = Math.abs(unit1.getX() - unit3.getX());
								is2[1] = Math.abs(unit1.getY() - unit3.getY());
								setTargetDistance(i6, is2[0] + is2[1]);
								applyToSlot(unit1.hasOffset(), 174);
								int i18 = Unit.data[c1 + 3];
								// The move mode is zeroed while the new angle is applied and then
								// restored.
								setMoveMode(c1, 0);
								setMoveAngle(unit1, c1, i17);
								setMoveMode(c1, i18);
								return;
							}
						}
						// Event 175 reports a failed search, as 174 reports success.
						applyToSlot(unit1.hasOffset(), 175);
					}
					return;
				}
				case 19: {
					int i6 = base;
					Unit unit1 = unit;
					if (Unit.data[i6 + 1] >= 0) {
						Unit unit2 = Unit.get(Unit.data[i6 + 1]);
						int[] is;
						(is = new int[2])[0] = Math.abs(unit1.getX() - unit2.getX());
						is[1] = Math.abs(unit1.getY() - unit2.getY());
						int i7 = is[0] + is[1];
						// Follow: field 1 is the unit followed. On every step the summed axis
						// distance exceeds followRange, event 158 is broadcast to type 71.
						if (i7 > followRange) {
							broadcastEvent(158, 71, -1);
						}
						return;
					}
					// A negative field 1 adopts defaultTarget once that is set.
					if (defaultTarget >= 0) {
						setFollowTarget(i6, defaultTarget);
					}
					return;
				}
				case 20: {
					Unit unit1 = unit;
					int c1;
					if ((c1 = unit.findComponent(12)) != -1) {
						// HUD: healthBars is health out of 10, rounded up. Example: 33 of 100
						// gives 330 divided by 100, which is 3 with a remainder, so 4.
						healthMax = Unit.data[c1 + 2];
						healthBars = 10;
						int i6;
						healthBars = (i6 = Unit.data[c1 + 1]) * 10 / healthMax;
						if (i6 * 10 % healthMax != 0) {
							healthBars++;
						}
						autoAdvance = false;
					}
					// Type 13 shows the current weapon mode. Type 0 shows field 5 of its weapon
					// component (-1 without one) and turns on autoAdvance. Any other type shows
					// -1.
					if (unit1.getType() == 13) {
						applyState(weaponMode);
						return;
					} else if (unit1.getType() == 0) {
						autoAdvance = true;
						int c2;
						if ((c2 = unit1.findComponent(14)) != -1) {
							applyState(Unit.data[c2 + 5]);
							return;
						} else {
							applyState(-1);
							return;
						}
					}
					applyState(-1);
					break;
				}
				default:
					break;
				}
				return;
			}
			return;
		} else if (kind == 3) {
			// Draw runs, like update, only while the record's first word is 0; arg is the Graphics
			// to draw on.
			if (Unit.data[base] != 0) {
				return;
			}
			switch (id) {
			case 21: {
				Graphics graphics = (Graphics) arg;
				int i6 = base;
				Unit unit1 = unit;
				// World positions are 10-bit fixed point: shifting right by 10 gives pixels, and
				// subtracting the view's top-left corner gives screen coordinates.
				int i7 = unit.getX() >> 10;
				int i8 = unit1.getY() >> 10;
				int i9 = i7 - viewLeft;
				int i10 = i8 - viewTop;
				if (unit1.isOnScreen()) {
					drawWidget(Unit.data[i6 + 5], i9, i10, Unit.data[i6 + 3], graphics);
				}
				return;
			}
			case 22:
				return;
			case 23: {
				Graphics graphics = (Graphics) arg;
				int i6 = base;
				Unit unit1 = unit;
				int i7 = unit.getX() >> 10;
				int i8 = unit1.getY() >> 10;
				int i9 = i7 - viewLeft;
				int i10 = i8 - viewTop;
				int c1;
				if ((c1 = unit1.findComponent(12)) != -1) {
					int i11 = Unit.data[i6 + 2];
					int i12 = Unit.data[c1 + 1];
					int i13 = Unit.data[c1 + 2];
					// The bar is not drawn at 0 or at full health. The frame counts down with
					// health: with 10 frames and health 3 of 10, it is frame 10 − 3 = 7. Health below
					// one frame's share (1 of 100) shows the last frame, 9.
					if (i12 != 0 && i12 != i13) {
						int i14 = Math.min(itemSlots[i11 - 1].getFrameCount() - 1, itemSlots[i11 - 1].getFrameCount()
								- itemSlots[i11 - 1].getFrameCount() * i12 / i13);
						if (unit1.isOnScreen()) {
							int i15 = i14;
							itemSlots[i11 - 1].setFrame(i15);
							// The bar is drawn 23 pixels above the unit's anchor.
							drawWidget(i11, i9, i10 - 23, 0, graphics);
						}
					}
				}
				break;
			}
			default:
				break;
			}
			return;
		} else if (kind == 1) {
			// Init: dataBuffer[id + 24] is one more than the number of script-set fields, and
			// dataBuffer[id] is the record length. Fields from 1 onward take the argument shorts.
			// -32767 in an argument keeps the current value, except that a current value that is
			// still unset becomes 0.
			byte b1 = dataBuffer[id + 21 + 3];
			int[] is = Unit.getData();
			for (int i6 = 1; i6 < b1; i6++) {
				short s1;
				if ((s1 = ((short[]) (short[]) arg)[argIndex + i6 - 1]) != -32767) {
					is[i6 + base] = s1;
				} else if (is[i6 + base] == -32767) {
					is[i6 + base] = 0;
				}
			}
			switch (id) {
			case 0:
				unit.setRemoved(true);
				break;
			case 1: {
				Unit unit1 = unit;
				// Only type 0 units get component 13.
				if (unit.type != 0 && unit1.type != 0) {
					break;
				}
				addComponent(unit1, 13);
				break;
			}
			case 2: {
				int i6 = base;
				Unit unit1 = unit;
				// The offsets are scaled by minX and minY, and the zoom by minX, before the update
				// reads them.
				int i7 = Unit.data[i6 + 1] * minX;
				Unit.data[i6 + 1] = i7;
				int i8 = Unit.data[i6 + 2] * minY;
				Unit.data[i6 + 2] = i8;
				int i9 = Unit.data[i6 + 4] * minX;
				Unit.data[i6 + 4] = i9;
				Unit unit2 = unit1;
				byte b_51;
				done: {
					rejected: {
						// Registration succeeds only while fewer than 8 units are listed and the
						// unit's id is not already present. The first registration starts a drag
						// (dragState 1). A registered unit sets an immediate view target at its
						// origin plus offset.
						if (activeCount < 7) {
							for (byte b2 = 0; b2 <= activeCount; b2++) {
								if (activeUnits[b2] == unit2.id) {
									break rejected;
								}
							}
							if (activeCount == -1) {
								dragState = 1;
							}
							activeUnits[++activeCount] = unit2.hasOffset();
							b_51 = activeCount;
							break done;
						}
					}
					b_51 = -1;
				}
				if (b_51 >= 0) {
					setTarget(unit1.originX + Unit.data[i6 + 1], unit1.originY + Unit.data[i6 + 2], true);
				}
				break;
			}
			case 3:
				unit.disableComponent(3);
				break;
			case 5: {
				int i6 = base;
				Unit unit1 = unit;
				// Aim target and lock start cleared, field 4 is scaled by minX, and the aim is
				// resolved once.
				setAimTarget(i6, -1);
				setAimLock(i6, -1);
				int i7 = Unit.data[i6 + 4] * minX;
				Unit.data[i6 + 4] = i7;
				updateAim(unit1, i6);
				break;
			}
			case 6: {
				int i6 = base;
				int a_71;
				// The collision sprite is the draw sprite of component 21, or -1 when there is
				// none.
				if ((a_71 = unit.findDrawComponent(21)) != -1) {
					setCollisionSprite(i6, Unit.data[a_71 + 5]);
					break;
				}
				setCollisionSprite(i6, -1);
				break;
			}
			case 8:
				setAngle(unit, base);
				break;
			case 9: {
				int i6 = base;
				Unit unit1 = unit;
				// Movement starts from the current position at speed field 1 times minX and angle
				// 0.
				setMoveOriginX(i6, unit1.getX());
				setMoveOriginY(i6, unit1.getY());
				setSpeed(i6, Unit.data[i6 + 1] * minX);
				setMoveAngle(unit1, i6, 0);
				break;
			}
			case 10: {
				int i6 = base;
				Unit unit1 = unit;
				// Facing state is cleared, the facing is set from field 1, and the component is
				// left disabled.
				int i7 = Unit.data[i6 + 1];
				setFacingState(i6, -1);
				updateTarget(unit1, i6, i7);
				unit1.disableComponent(10);
				break;
			}
			case 11: {
				int i6 = base;
				if (Unit.data[base + 1] < 0) {
					// A negative field 1 becomes a random start value, random of minus that value.
					setTimer(i6, random(-Unit.data[i6 + 1]));
				}
				break;
			}
			case 12: {
				// The regeneration gain in field 3 is halved.
				int i7 = Unit.data[base + 3] / 2;
				Unit.data[base + 3] = i7;
				break;
			}
			case 13:
				unit.disableComponent(13);
				break;
			case 14: {
				int i6 = base;
				// The fire interval (field 1) and the damage (field 4) are doubled.
				int i7 = Unit.data[base + 1] << 1;
				Unit.data[base + 1] = i7;
				int i8 = Unit.data[i6 + 4] << 1;
				Unit.data[i6 + 4] = i8;
				break;
			}
			case 16: {
				int i6 = base;
				Unit unit1 = unit;
				// Partner and partner distance start cleared, and the component is left disabled.
				setPartnerDistance(i6, -1);
				setPartner(i6, -1);
				unit1.disableComponent(16);
				break;
			}
			case 17: {
				int i6 = base;
				Unit unit1 = unit;
				int i7 = Unit.data[i6 + 1];
				int a_71 = unit1.findDrawComponent(22);
				if (a_71 != -1) {
					Unit.data[i6 + 1] = i7;
				}
				setFrameTimer(i6, 0);
				break;
			}
			case 18: {
				int i6 = base;
				// bestTarget is a shared static and is reset here as well as in the record.
				bestTarget = -1;
				setTargetUnit(i6, bestTarget);
				setTargetDistance(i6, -1);
				break;
			}
			case 19: {
				setFollowTarget(base, defaultTarget);
				break;
			}
			case 20:
				dirty2 = true;
				break;
			case 21: {
				int i6 = base;
				// Field 4 set to 0 means the component owns its sprite slot. A missing slot (0 or
				// unset) is allocated, and the sprite starts with animation field 1 and frame
				// field 2; the frame is forced to 0 when the animation is 0.
				if (Unit.data[base + 4] == 0) {
					int i7;
					if ((i7 = Unit.data[i6 + 5]) == 0 || i7 == -32767) {
						i7 = allocSlot();
						setSpriteSlot(i6, i7);
					}
					int i8 = Unit.data[i6 + 1];
					int i9 = Unit.data[i6 + 2];
					if (i8 == 0) {
						i9 = 0;
					}
					initSprite(i7, i8, i9);
				}
				break;
			}
			case 22: {
				int i6 = base;
				int i7;
				// A missing track (0 or unset) is stored as -1, which the update treats as no
				// track.
				if ((i7 = Unit.data[base + 3]) != 0 && i7 != -32767) {
					break;
				}
				setAnimTrack(i6, -1);
				break;
			}
			case 23: {
				int i6 = base;
				// Each health bar gets its own sprite slot with animation 5.
				int i_31 = allocSlot();
				setBarSprite(i6, i_31);
				initSprite(i_31, 5, 0);
				setupItem(i_31, 9, 0, false);
				selectionCounter++;
				break;
			}
			default:
				break;
			}
			// Fields past the script-set ones that are still unset become 0. Example: a record of
			// length 6 with 3 script fields zeroes fields 4 and 5 unless a case above set them.
			byte b2 = dataBuffer[id];
			for (int i6 = b1; i6 < b2; i6++) {
				if (Unit.data[i6 + base] == -32767) {
					Unit.data[i6 + base] = 0;
				}
			}
			return;
		} else if (kind == 2) {
			switch (id) {
			case 1: {
				unit.pose = -1;
				break;
			}
			case 2: {
				int b_31 = unit.hasOffset();
				// The unit's offset is removed from activeUnits and later entries shift down one
				// place. Removing the front entry ends the drag and sends event 162 to the new
				// front unit, if any.
				for (byte b1 = 0; b1 < 8; b1++) {
					if (activeUnits[b1] == b_31) {
						activeUnits[b1] = -1;
						for (byte b2 = b1; b2 < 7; b2++) {
							activeUnits[b2] = activeUnits[b2 + 1];
						}
						activeUnits[7] = -1;
						activeCount--;
						if (b1 == 0) {
							dragState = 0;
							if (activeCount > -1) {
								applyToSlot(activeUnits[0], 162);
							}
						}
					}
				}
				break;
			}
			case 3: {
				unit.setRemoved(true);
				break;
			}
			case 4:
				setCarriedUnit(base, -1);
				break;
			case 7:
				setAttachParent(base, -1);
				break;
			case 21: {
				int i6 = base;
				int i7 = Unit.data[base + 5];
				// Only an owned sprite slot (field 4 of 0) is freed; a slot the component does not
				// own is left allocated.
				if (Unit.data[i6 + 4] == 0) {
					freeSlot(i7);
				}
				setSpriteSlot(i6, -32767);
				break;
			}
			case 22: {
				int i6 = base;
				setAnimTrack(i6, -32767);
				break;
			}
			case 23: {
				int i6 = base;
				int i7 = Unit.data[base + 2];
				freeSlot(i7);
				setBarSprite(i6, -32767);
				selectionCounter--;
				break;
			}
			default:
				break;
			}
			// Every field after the first becomes -32767, the unset marker that init replaces.
			byte b1 = dataBuffer[id];
			for (int i6 = 1; i6 < b1; i6++) {
				Unit.data[i6 + base] = -32767;
			}
			return;
		} else {
			// Script commands: arg is the command's short array and argIndex points at its first
			// parameter.
			switch (id) {
			case 24: {
				short[] ss = (short[]) (short[]) arg;
				int i6 = argIndex;
				Unit unit1 = unit;
				short s1 = ss[i6];
				i6++;
				short s2 = ss[i6];
				// s1 is turned into a sound id by a fixed offset. A nonzero soundFilter returns
				// early unless that id is 0, and filter 1 also lets s1 of 0 through. A negative s1
				// stops the current sound.
				int i7 = s1 + 184549709;
				if (soundFilter == 1) {
					if (i7 != 0 && i7 != 0 && i7 != 184549709) {
						return;
					}
				} else if (soundFilter == 2) {
					if (i7 != 0 && i7 != 0) {
						return;
					}
				} else if (soundFilter == 3 && i7 != 0 && i7 != 0) {
					return;
				}
				if (s1 < 0) {
					stopSound();
					currentSound = -1;
					return;
				}
				// Sounds play only for on-screen units or types linked to 5; s2 of 1 is passed as
				// playSound's flag.
				if (unit1.isOnScreen() || isLinkedTo(unit1.getType(), 5)) {
					playSound(i7, s2 == 1);
				}
				return;
			}
			case 25:
				soundFilter = ((short[]) (short[]) arg)[argIndex];
				return;
			case 26:
				unit.setActive(((short[]) (short[]) arg)[argIndex] == 1);
				return;
			case 27: {
				short[] ss = (short[]) (short[]) arg;
				int i6 = argIndex;
				Unit unit1 = unit;
				short s1 = ss[i6];
				int c1 = unit1.findComponent(6);
				int i8;
				if (c1 != -1 && (i8 = Unit.data[c1 + 5]) != -1) {
					int[] is = getSpriteBounds(i8);
					int[] is1 = { unit1.getX(), unit1.getY() };
					int[] is2 = new int[4];
					int[] is3 = new int[2];
					// Adds every pooled unit linked to type s1 whose draw sprite box overlaps this
					// unit's collision box; units without a draw sprite are skipped.
					for (int i9 = 0; i9 < Unit.poolSize; i9++) {
						Unit unit2;
						if ((unit2 = Unit.get(i9)).type != -1 && isLinkedTo(unit2.type, s1)) {
							is3[0] = unit2.getX();
							is3[1] = unit2.getY();
							int a_71;
							if ((a_71 = unit2.findDrawComponent(21)) != -1) {
								int i10 = Unit.data[a_71 + 5];
								copyBounds(i10, is2);
							}
							if (a_71 != -1 && rangesOverlap(is, is1, is2, is3)) {
								addUnit(unit2);
							}
						}
					}
				}
				return;
			}
			case 28: {
				short[] ss = (short[]) (short[]) arg;
				// The first parameter is skipped; s6 of 1 clears the old dialog first.
				int i6 = argIndex;
				i6++;
				short s1 = ss[i6];
				i6++;
				short s2 = ss[i6];
				i6++;
				short s3 = ss[i6];
				i6++;
				short s4 = ss[i6];
				i6++;
				short s5 = ss[i6];
				i6++;
				short s6 = ss[i6];
				if (s6 == 1) {
					clearDialog();
				}
				short s7 = s3;
				short s8 = s2;
				short s9 = s1;
				short s10 = s4;
				short s11 = s10;
				short s12 = s9;
				menuState[0] = s12;
				menuState[1] = -1;
				menuState[2] = -1;
				lineIndex = 0;
				// A negative portrait index hides the portrait; otherwise the HUD renderer shows
				// animation index plus 1.
				noPortrait = s11 < 0;
				fading = true;
				fadingOut = false;
				hudRenderer.setAnimation(s11 + 1);
				hudRenderer.refresh();
				coins = 3176193;
				// The box is inset 10 pixels on each side. Example: a 320-pixel screen height
				// gives a box 300 tall, so boxY is 320 minus 310, which is 10. The cursor sits two
				// thirds of metrics[5] above that.
				boxMargin = 10;
				boxWidth = screenWidth - 20;
				boxHeight = screenHeight - 20;
				finished = true;
				cursor = (boxY = screenHeight - (boxHeight + 10)) - (hudRenderer.metrics[5] << 1) / 3;
				loadDialogText(s12, false);
				// Two menu items slide in as a chain: item 0 starts first, and item 1 starts from
				// item 0's value and is linked through next.
				menuItems[0].start(-hudRenderer.metrics[4], -hudRenderer.metrics[4] / 6, 600, 0);
				MenuItem2 lg = menuItems[1];
				MenuItem2 lg1 = menuItems[0];
				lg.start(lg1.value >> 10, 2 * boxMargin, 350, 400);
				MenuItem2 lg2 = menuItems[0];
				MenuItem2 lg3 = menuItems[1];
				lg2.next = lg3;
				menuItems[1].next = null;
				hudRenderer.setPosition(menuItems[0].getValue(), cursor);
				// The full menu state is written only after loadDialogText has run with just the
				// text id set and the other two entries at -1.
				menuState[0] = s9;
				menuState[1] = s8;
				menuState[2] = s7;
				lineIndex = 0;
				dialogModal = s5 != 0;
				return;
			}
			case 29: {
				Unit unit1 = unit;
				int c1;
				// Reports 157 when the aim component has a target, and 158 when it has none or
				// there is no aim component.
				if ((c1 = unit.findComponent(5)) != -1) {
					if (Unit.data[c1 + 5] != -1) {
						applyToSlot(unit1.id, 157);
						return;
					}
					applyToSlot(unit1.id, 158);
					return;
				}
				applyToSlot(unit1.id, 158);
				return;
			}
			case 30: {
				short[] ss = (short[]) (short[]) arg;
				int i6 = argIndex;
				Unit unit1 = unit;
				short s1 = ss[i6];
				i6++;
				short s2 = ss[i6];
				i6++;
				short s3 = ss[i6];
				int c1;
				if ((c1 = unit1.findComponent(9)) != -1) {
					// A value of -1 leaves speed or angle unchanged, while the move mode is always
					// written. Speed is scaled by minX.
					if (s1 != -1) {
						setSpeed(c1, s1 * minX);
					}
					if (s2 != -1) {
						setMoveAngle(unit1, c1, s2);
					}
					setMoveMode(c1, s3);
				}
				return;
			}
			case 31: {
				short[] ss = (short[]) (short[]) arg;
				int i6 = argIndex;
				Unit unit1 = unit;
				short s1 = ss[i6];
				i6++;
				short s2 = ss[i6];
				i6++;
				short s3;
				// A facing mode of 2 is stored as 3.
				if ((s3 = ss[i6]) == 2) {
					s3 = 3;
				}
				int c1;
				if ((c1 = unit1.findComponent(10)) != -1) {
					Unit.data[c1 + 3] = s3;
					if (s2 != -1) {
						short s4 = s2;
						int i7 = c1;
						Unit unit2 = unit1;
						int c2;
						// With an animation component, the base direction s2 is stored and the
						// animation is turned to it plus the frame for the current facing.
						if ((c2 = unit1.findComponent(8)) != -1) {
							Unit.data[i7 + 2] = s4;
							setAnimBase(c2, Unit.data[i7 + 5]);
							updateDirection(unit2, c2, s4 + angleToFrame(i7, Unit.data[i7 + 1]), false);
						}
					}
					if (s1 != -1) {
						updateTarget(unit1, c1, s1);
					}
				}
				return;
			}
			case 32: {
				short[] ss = (short[]) (short[]) arg;
				int i6 = argIndex;
				Unit unit1 = unit;
				short s1 = ss[i6];
				i6++;
				short s2 = ss[i6];
				i6++;
				short s3 = ss[i6];
				int c1;
				if ((c1 = unit1.findComponent(7)) != -1) {
					setAttachFollowPosition(c1, s1);
					setAttachOffset(c1, s2);
					setAttachFollowRotation(c1, s3);
					// When following rotation, the parent's movement angle is re-applied to the
					// parent and copied to this unit's facing. Otherwise the facing follows the
					// aim angle when there is one above -1.
					if (s3 == 1) {
						int i7 = Unit.data[c1 + 5];
						Unit unit2;
						int c2 = (unit2 = Unit.get(i7)).findComponent(9);
						int c3 = unit1.findComponent(10);
						if (c2 != -1 && c3 != -1) {
							setMoveAngle(unit2, c2, Unit.data[c2 + 2]);
							updateTarget(unit1, c3, Unit.data[c2 + 2]);
						}
						return;
					}
					int c2 = unit1.findComponent(10);
					int c3 = unit1.findComponent(5);
					int i7;
					if (c2 != -1 && c3 != -1 && (i7 = getAimAngle(c3)) > -1) {
						updateTarget(unit1, c2, i7);
					}
				}
				return;
			}
			case 33: {
				int c1;
				Unit unit1;
				// Acts on the carried unit only when its layer is enabled.
				if ((c1 = unit.findComponent(4)) != -1
						&& layerAt((unit1 = Unit.get(Unit.data[c1 + 2])).getLayer()).isEnabled()) {
					unit1.setLayered(false);
				}
				return;
			}
			case 34: {
				int c1;
				Unit unit1;
				if ((c1 = unit.findComponent(4)) != -1
						&& layerAt((unit1 = Unit.get(Unit.data[c1 + 2])).getLayer()).isEnabled()) {
					unit1.setLayered(true);
				}
				return;
			}
			case 35: {
				short[] ss = (short[]) (short[]) arg;
				int i6 = argIndex;
				Unit unit1 = unit;
				short s1 = ss[i6];
				int c1;
				if ((c1 = unit1.findComponent(4)) != -1) {
					setCarryState(c1, s1);
				}
				return;
			}
			case 36: {
				Unit unit1 = unit;
				int c1;
				if ((c1 = unit.findComponent(14)) != -1) {
					setFiring(c1, 1);
					// Turning fire on with a spent burst sends 163 at once.
					if (getShotCount(c1) > Unit.data[c1 + 3] - 1) {
						applyToSlot(unit1.id, 163);
					}
				}
				return;
			}
			case 37: {
				int c1;
				if ((c1 = unit.findComponent(14)) != -1) {
					setFiring(c1, 0);
				}
				return;
			}
			case 38: {
				Unit unit1 = unit;
				int c1;
				if ((c1 = unit.findComponent(4)) != -1) {
					// Frees the carried unit's slot and then this unit's own slot; command 39
					// frees only the carried one and drops the carry component.
					releaseAt(findSlot(Unit.data[c1 + 2]));
				}
				releaseAt(findSlot(unit1.hasOffset()));
				return;
			}
			case 39: {
				Unit unit1 = unit;
				int c1;
				if ((c1 = unit.findComponent(4)) != -1) {
					releaseAt(findSlot(Unit.data[c1 + 2]));
					unit1.removeComponent(4);
				}
				return;
			}
			case 40:
				cursorTarget = 108;
				return;
			case 41:
				cursorTarget = 109;
				return;
			case 42: {
				short[] ss = (short[]) (short[]) arg;
				int i6 = argIndex;
				Unit unit1 = unit;
				short s1 = ss[i6];
				int c1;
				int c2;
				// The partner is the unit in field 4 of the collision component, accepted only
				// when linked to type 36. s1 of 1 stores the absolute y gap as the partner
				// distance; any other value stores the x gap.
				if ((c1 = unit1.findComponent(16)) != -1 && (c2 = unit1.findComponent(6)) != -1) {
					int i7;
					Unit unit2 = Unit.get(i7 = Unit.data[c2 + 4]);
					if (i7 != -1 && isLinkedTo(unit2.getType(), 36)) {
						setPartner(c1, i7);
						Unit.data[c1 + 2] = s1;
						setPartnerDistance(c1, Math.abs(s1 == 1 ? unit2.getY() - unit1.getY()
								: unit2.getX() - unit1.getX()));
					}
				}
				return;
			}
			case 43: {
				Unit unit1 = unit;
				int c1;
				int i6;
				if ((c1 = unit.findComponent(16)) != -1 && (i6 = Unit.data[c1 + 3]) != -1) {
					Unit unit2 = Unit.get(i6);
					int i7 = Unit.data[c1 + 2];
					int c2 = unit1.findComponent(6);
					int c3 = unit2.findComponent(6);
					if (c2 != -1 && c3 != -1) {
						int i8 = Unit.data[c2 + 5];
						int i9 = Unit.data[c3 + 5];
						int i10 = unit1.getX() >> 10;
						int i11 = unit1.getY() >> 10;
						int i12 = unit2.getX() >> 10;
						int i13 = unit2.getY() >> 10;
						// Alignment holds when the gap along the chosen axis is within the stored
						// distance plus 128 and the sprite extents overlap on the other axis;
						// event 171 is then sent. Otherwise the partner is dropped and 172 is
						// sent.
						if (i7 == 1) {
							int i14 = unit2.getY() - unit1.getY();
							if (Math.abs(i14) <= Unit.data[c1 + 4] + 128
									&& spriteLeft(i8) + i10 <= spriteRight(i9) + i12
									&& spriteRight(i8) + i10 >= spriteLeft(i9) + i12) {
								setAligned(c1, 1);
								applyToSlot(unit1.hasOffset(), 171);
								return;
							}
						} else {
							int i14 = unit2.getX() - unit1.getX();
							if (Math.abs(i14) <= Unit.data[c1 + 4] + 128
									&& spriteTop(i8) + i11 <= spriteBottom(i9) + i13
									&& spriteBottom(i8) + i11 >= spriteTop(i9) + i13) {
								setAligned(c1, 1);
								applyToSlot(unit1.hasOffset(), 171);
								return;
							}
						}
					}
				}
				setAligned(c1, 0);
				setPartner(c1, -1);
				applyToSlot(unit1.hasOffset(), 172);
				return;
			}
			case 44: {
				int c1;
				if ((c1 = unit.findComponent(16)) != -1) {
					setAligned(c1, 0);
				}
				return;
			}
			case 45: {
				short[] ss = (short[]) (short[]) arg;
				int i6 = argIndex;
				Unit unit1 = unit;
				short s1 = ss[i6];
				int a1;
				if ((a1 = findSlot(unit1.hasOffset())) != -1) {
					// Replaces the whole queue with s1 and starts it.
					clearActionQueue(a1);
					resetAction(a1);
					queueAction(a1, s1);
					startAction(a1, s1);
				}
				return;
			}
			case 46: {
				short[] ss = (short[]) (short[]) arg;
				int i6 = argIndex;
				Unit unit1 = unit;
				short s1 = ss[i6];
				i6++;
				short s2 = ss[i6];
				int a1;
				if ((a1 = findSlot(unit1.hasOffset())) != -1) {
					// s2 of 1 empties the queue first; either way s1 goes to the front and starts.
					if (s2 == 1) {
						clearActionQueue(a1);
					}
					short s3 = s1;
					int i7 = a1;
					short s4 = s3;
					int i8;
					// shift the slot's queued entries back by one and put the new one first
					for (int i9 = (i8 = (i7 << 4) + 3) + 13 - 1; i9 > i8; i9--) {
						slotRecords[i9] = slotRecords[i9 - 1];
					}
					slotRecords[i8] = (short) s4;
					startAction(a1, s1);
				}
				return;
			}
			case 47: {
				short[] ss = (short[]) (short[]) arg;
				int i6 = argIndex;
				Unit unit1 = unit;
				short s1 = ss[i6];
				int a1;
				if ((a1 = findSlot(unit1.hasOffset())) != -1) {
					// Drops the current action and moves to the next queued one. An empty queue
					// releases the slot, and s1 nonzero starts the next action at once.
					clearActionQueue(a1);
					resetAction(a1);
					int m = nextQueued(a1);
					if (m == -1) {
						releaseAt(a1);
						return;
					}
					if (s1 != 0) {
						startAction(a1, peekAction(a1));
					}
				}
				return;
			}
			case 48: {
				short[] ss = (short[]) (short[]) arg;
				int i6 = argIndex;
				Unit unit1 = unit;
				short s1 = ss[i6];
				i6++;
				short s2 = ss[i6];
				int c1;
				int a1;
				// Same steering as the target-seeking update, but the target comes from findTarget
				// with this unit's hostility, type s2 and range s1 times minX.
				if ((c1 = unit1.findComponent(9)) != -1
						&& (a1 = findTarget(unit1, unit1.isHostile(), s2, -1, s1 * minX, 0)) != -1) {
					Unit unit2 = Unit.get(a1);
					int[] is = { unit1.getX(), unit1.getY() };
					int[] is1 = { unit2.getX(), unit2.getY() };
					int c2;
					int i8;
					if ((c2 = unit2.findComponent(6)) != -1 && (i8 = Unit.data[c2 + 5]) != -1) {
						int[] is2 = getSpriteBounds(i8);
						int[] is3 = is2;
						is2[0] += is1[0];
						is3[1] += is1[1];
						is3[2] += is1[0];
						is3[3] += is1[1];
						int i9 = 0;
						int i10 = 1;
						int[] is4 = { 0, 0, 0, 0 };
						if (is3[2] - is3[0] < is3[3] - is3[1]) {
							i9 = 1;
							i10 = 0;
						}
						if (is[i9] > is3[i9] && is[i9] < is3[i9 + 2]) {
							is4[i9] = is3[i9];
							is4[i9 + 2] = is3[i9 + 2];
							if (is[i10] < is3[i10]) {
								int i11 = is3[i10];
								is4[i10 + 2] = i11;
								is4[i10] = i11;
							} else {
								int i11 = is3[i10 + 2];
								is4[i10 + 2] = i11;
								is4[i10] = i11;
							}
						} else {
							is4[i10] = is3[i10];
							is4[i10 + 2] = is3[i10 + 2];
							if (is[i9] < is3[i9]) {
								int i11 = is3[i9];
								is4[i9 + 2] = i11;
								is4[i9] = i11;
							} else {
								int i11 = is3[i9 + 2];
								is4[i9 + 2] = i11;
								is4[i9] = i11;
							}
						}
						closestPoint(is4, is, is1);
					}
					int[] is2 = { is[0] - is1[0], is[1] - is1[1] };
					int[] is3 = { 0, 1024 };
					int i9 = is2[0] > 0 ? 360 - angleBetween(is2, is3) : angleBetween(is2, is3);
					applyToSlot(unit1.hasOffset(), 174);
					int i10 = Unit.data[c1 + 3];
					setMoveMode(c1, 0);
					setMoveAngle(unit1, c1, i9);
					setMoveMode(c1, i10);
					return;
				}
				applyToSlot(unit1.hasOffset(), 175);
				return;
			}
			case 49: {
				Unit unit1 = unit;
				int i6 = 0;
				int c1;
				// Sends 174 when the target-seeking component holds a target, and 175 otherwise.
				if ((c1 = unit1.findComponent(18)) != -1) {
					int i7 = Unit.data[c1 + 1];
					if (i7 != -1) {
						i6 = 1;
					}
				}
				if (i6 != 0) {
					applyToSlot(unit1.hasOffset(), 174);
					return;
				}
				applyToSlot(unit1.hasOffset(), 175);
				return;
			}
			case 50: {
				short[] ss = (short[]) (short[]) arg;
				int i6 = argIndex;
				Unit unit1 = unit;
				short s1 = ss[i6];
				i6++;
				short s2 = ss[i6];
				int c1 = unit1.findComponent(6);
				int i8;
				if (c1 != -1 && (i8 = Unit.data[c1 + 5]) != -1) {
					int[] is = getSpriteBounds(i8);
					int[] is1 = { unit1.getX(), unit1.getY() };
					int[] is2 = new int[4];
					int[] is3 = new int[2];
					// Posts event s1 plus 72 to each slot of type s2, other than this unit, whose
					// draw sprite box overlaps this unit's collision box.
					int j1 = firstSlotOfType(s2);
					int i10 = j1;
					while (i10 != -1) {
						while (true) {
							int i13;
							if ((i13 = unitAtSlot(i10)) != unit1.id && isLinkedTo(slotRecords[i10 << 4], s2)) {
								Unit unit2 = Unit.get(i13);
								is3[0] = unit2.getX();
								is3[1] = unit2.getY();
								int a_71;
								if ((a_71 = unit2.findDrawComponent(21)) != -1) {
									copyBounds(Unit.data[a_71 + 5], is2);
								}
								if (rangesOverlap(is, is1, is2, is3)) {
									postSlotEvent(i10, s1 + 72);
								}
							}
							// If handling the event changed the unit in the slot, the same slot is
							// checked again for its new unit; an emptied slot moves on.
							int i14 = unitAtSlot(i10);
							if (i13 == i14 || i14 == -1) {
								i10 = nextSlotOfType(s2, i10);
								break;
							}
						}
					}
				}
				return;
			}
			case 51: {
				short[] ss = (short[]) (short[]) arg;
				int i6 = argIndex;
				Unit unit1 = unit;
				short s1 = ss[i6];
				i6++;
				short s2 = ss[i6];
				int i7 = -1;
				// s2 picks the receiver: 2 the parent from the attach component, 1 the carried
				// unit, anything else this unit.
				if (s2 == 2) {
					int c1;
					if ((c1 = unit1.findComponent(7)) != -1) {
						i7 = Unit.data[c1 + 5];
					}
				} else if (s2 == 1) {
					int c1;
					if ((c1 = unit1.findComponent(4)) != -1) {
						i7 = Unit.data[c1 + 2];
					}
				} else {
					i7 = unit1.id;
				}
				int a1;
				if ((a1 = findSlot(i7)) != -1) {
					postSlotEvent(a1, s1 + 72);
				}
				return;
			}
			case 52: {
				short[] ss = (short[]) (short[]) arg;
				int i6 = argIndex;
				Unit unit1 = unit;
				short s1 = ss[i6];
				i6++;
				// Broadcasts event s1 plus 72 to the type in the second parameter, passing this
				// unit's id.
				broadcastEvent(s1 + 72, ss[i6], unit1.id);
				return;
			}
			case 53: {
				short[] ss = (short[]) (short[]) arg;
				int i6 = argIndex;
				Unit unit1 = unit;
				short s1 = ss[i6];
				i6++;
				short s2 = ss[i6];
				i6++;
				short s3 = ss[i6];
				int a1;
				clearActionQueue(a1 = findSlot(unit1.hasOffset()));
				resetAction(a1);
				// Replaces the queue with s2 when s1 is larger than random(1024), and with s3
				// otherwise, so a larger s1 favours s2.
				if (s1 > random(1024)) {
					queueAction(a1, s2);
					startAction(a1, s2);
					return;
				}
				queueAction(a1, s3);
				startAction(a1, s3);
				return;
			}
			case 54:
				unit.removeComponent(((short[]) (short[]) arg)[argIndex]);
				return;
			case 55: {
				short[] ss = (short[]) (short[]) arg;
				int i6 = argIndex;
				Unit unit1 = unit;
				short s1 = ss[i6];
				i6++;
				short s2 = ss[i6];
				if (s2 > 0) {
					// A positive s2 steps the pose by one; otherwise the pose is set to s1.
					unit1.pose++;
					return;
				}
				unit1.pose = s1;
				return;
			}
			case 56: {
				short[] ss = (short[]) (short[]) arg;
				int i6 = argIndex;
				short s1 = ss[i6];
				i6++;
				short s2 = ss[i6];
				i6++;
				short s3 = ss[i6];
				i6++;
				i6++;
				short s4 = ss[i6];
				i6++;
				short s5 = ss[i6];
				Unit unit1;
				// Parameters are type, x, y, one skipped entry, layer, and an active flag of 1.
				addUnit(unit1 = Unit.create(s1, s2, s3, (byte) s4, (byte) 0));
				unit1.setActive(s5 == 1);
				return;
			}
			case 57:
				spawnFromTable(unit, argIndex, (short[]) (short[]) arg);
				return;
			case 58: {
				short[] ss = (short[]) (short[]) arg;
				int i6 = argIndex;
				Unit unit1 = unit;
				short s1 = ss[i6];
				i6++;
				i6++;
				i6++;
				i6++;
				i6++;
				i6++;
				i6++;
				i6++;
				short s2 = ss[i6];
				i6++;
				int i7 = 0;
				// Counts units of type s1 and, while fewer than the limit in parameter 9 exist,
				// runs spawnFromTable with the table starting at the second parameter (argIndex
				// plus 1).
				for (int i8 = 0; i8 < Unit.count; i8++) {
					Unit unit2 = Unit.get(i8);
					if (unit2.type == s1) {
						i7++;
					}
				}
				if (i7 < s2) {
					spawnFromTable(unit1, i6 - 9, ss);
				}
				return;
			}
			case 59: {
				short[] ss = (short[]) (short[]) arg;
				int i6 = argIndex;
				short s1 = ss[i6];
				i6++;
				short s2;
				// Only indexes below 10 with values of 0 or less are written.
				if ((s2 = ss[i6]) <= 0 && s1 < 10) {
					setGlobalVar(s1, s2);
				}
				return;
			}
			case 60: {
				short[] ss = (short[]) (short[]) arg;
				int i6 = argIndex;
				Unit unit1 = unit;
				short s1 = ss[i6];
				// defaultTarget becomes this unit when s1 is 1, and the touched unit otherwise.
				defaultTarget = s1 == 1 ? unit1.hasOffset() : peekTouch();
				return;
			}
			case 61: {
				Unit unit1 = unit;
				// Switching to mode 1 needs secondary ammo, while switching back to 0 always
				// works. The HUD state follows the mode, and events 182 and 181 report each
				// switch.
				if (weaponMode == 0) {
					if (secondaryAmmo > 0) {
						weaponMode = 1;
						applyState(1);
						applyToSlot(unit1.hasOffset(), 182);
						return;
					}
				} else {
					weaponMode = 0;
					applyState(0);
					applyToSlot(unit1.hasOffset(), 181);
				}
				return;
			}
			case 62: {
				short[] ss = (short[]) (short[]) arg;
				int i6 = argIndex;
				Unit unit1 = unit;
				short s1 = ss[i6];
				i6++;
				short s2 = ss[i6];
				int i7 = 0;
				if (s1 == 0) {
					// Event 198 is sent only when an ammo count rises.
					if (primaryAmmo < s2) {
						i7 = 1;
					}
					primaryAmmo = s2;
				} else if (s1 == 1) {
					if (secondaryAmmo < s2) {
						i7 = 1;
					}
					secondaryAmmo = s2;
				}
				if (i7 != 0) {
					applyToSlot(unit1.hasOffset(), 198);
				}
				return;
			}
			case 63: {
				Unit unit1 = unit;
				// Running out of secondary ammo sends 181, the same event as switching back to
				// mode 0.
				if (--secondaryAmmo <= 0) {
					applyToSlot(unit1.hasOffset(), 181);
				}
				return;
			}
			case 64: {
				Unit unit1 = unit;
				// Nothing fires when the current mode has no ammo. The carrier needs a carried
				// unit that has an aim component.
				if (weaponMode == 0 && primaryAmmo <= 0 || weaponMode == 1 && secondaryAmmo <= 0) {
					return;
				}
				int c1;
				Unit unit2;
				int c2;
				if ((c1 = unit1.findComponent(4)) != -1
						&& (c2 = (unit2 = Unit.get(Unit.data[c1 + 2])).findComponent(5)) != -1) {
					int i6;
					if ((i6 = Unit.data[c2 + 5]) == -1) {
						int c3 = unit2.getX();
						int d1 = unit2.getY();
						int c4;
						// Without an aim target, a carrier lacking a facing component fires at the
						// carried unit's own spot. Otherwise the shot appears spawnOffset ahead,
						// clamped to the view: facings from 136 to 224 go down, 225 to 315 left,
						// 45 to 135 right, and anything else up. Example: facing 90 moves x right,
						// at most to viewRight.
						if ((c4 = unit1.findComponent(10)) == -1) {
							i6 = unit2.hasOffset();
						} else {
							int i7;
							if ((i7 = Unit.data[c4 + 1]) <= 315 && i7 >= 45) {
								if (i7 > 135 && i7 < 225) {
									if ((d1 += spawnOffset) >> 10 > viewBottom) {
										d1 = viewBottom << 10;
									}
								} else if (i7 > 180) {
									if ((c3 -= spawnOffset) >> 10 < viewLeft) {
										c3 = viewLeft << 10;
									}
								} else if ((c3 += spawnOffset) >> 10 > viewRight) {
									c3 = viewRight << 10;
								}
							} else if ((d1 -= spawnOffset) >> 10 < viewTop) {
								d1 = viewTop << 10;
							}
							Unit unit3;
							// Mode 0 spawns type 29 and mode 1 type 30. The new unit becomes the
							// carried unit's carry target with carry state 0, and 183 is sent.
							if (weaponMode == 0) {
								unit3 = Unit.create(29, c3, d1, unit1.getLayer(), (byte) 0);
							} else {
								unit3 = Unit.create(30, c3, d1, unit1.getLayer(), (byte) 0);
							}
							addUnit(unit3);
							int d2;
							setCarriedUnit(d2 = unit2.findAnyComponent(4), unit3.hasOffset());
							setCarryState(d2, 0);
							applyToSlot(unit1.hasOffset(), 183);
						}
					}
					// With a target, the shot is placed at the target, lowered to the bottom of
					// its draw sprite.
					if (i6 != -1) {
						Unit unit3;
						int c3 = (unit3 = Unit.get(i6)).getX();
						int d1 = unit3.getY();
						int a_71;
						if ((a_71 = unit3.findDrawComponent(21)) != -1) {
							d1 += spriteBottom(Unit.data[a_71 + 5]) << 10;
						}
						Unit unit4;
						if (weaponMode == 0) {
							unit4 = Unit.create(29, c3, d1, unit1.getLayer(), (byte) 0);
						} else {
							unit4 = Unit.create(30, c3, d1, unit1.getLayer(), (byte) 0);
						}
						addUnit(unit4);
						int d2;
						setCarriedUnit(d2 = unit2.findAnyComponent(4), unit4.hasOffset());
						setCarryState(d2, 0);
						applyToSlot(unit1.hasOffset(), 183);
					}
				}
				return;
			}
			case 65: {
				short[] ss = (short[]) (short[]) arg;
				int i6 = argIndex;
				Unit unit1 = unit;
				short s1 = ss[i6];
				int c1 = unit1.getX();
				int d1 = unit1.getY();
				int a_71;
				// Flag-2 sprites spawn from the camera-shifted point.
				if ((a_71 = unit1.findDrawComponent(21)) != -1 && checkSpriteFlag(2, Unit.data[a_71 + 5])) {
					c1 += cameraOffsetX << 10;
					d1 += cameraOffsetY << 10;
				}
				int i7 = c1;
				int i8 = d1;
				int i10 = 0;
				byte b1;
				// The new unit's layer is the index of the first active kind-2 behaviour rule, or
				// -1 when there is none.
				while (true) {
					if (i10 >= behaviourRules.length) {
						b1 = -1;
						break;
					}
					if (behaviourRules[i10].kind == 2 && behaviourRules[i10].active) {
						b1 = (byte) i10;
						break;
					}
					i10++;
				}
				Unit unit2;
				addUnit(unit2 = Unit.create(s1, i7, i8, b1, (byte) 0));
				int c2;
				int c3;
				int i11;
				// A projectile component on the new unit is pointed at this unit's aim target, and
				// its facing follows the same heading.
				if ((c2 = unit2.findComponent(15)) != -1
						&& (c3 = unit1.findComponent(5)) != -1
						&& (i11 = Unit.data[c3 + 5]) != -1) {
					Unit unit3 = Unit.get(i11);
					int[] is = new int[2];
					int[] is1 = new int[2];
					is[0] = c1 - unit3.getX();
					is[1] = d1 - unit3.getY();
					is1[0] = 0;
					is1[1] = 1024;
					int i12 = is[0] > 0 ? 360 - angleBetween(is, is1) : angleBetween(is, is1);
					setProjectileTarget(c2, unit2, unit3.getX(), unit3.getY());
					int c4;
					if ((c4 = unit2.findComponent(10)) != -1) {
						updateTarget(unit2, c4, i12);
					}
				}
				return;
			}
			case 66: {
				short[] ss = (short[]) (short[]) arg;
				int i6 = argIndex;
				Unit unit1 = unit;
				short s1 = ss[i6];
				i6++;
				short s2 = ss[i6];
				i6++;
				short s3 = ss[i6];
				i6++;
				short s4 = ss[i6];
				int b_31 = unit1.hasOffset();
				int[] is = new int[2];
				// Area damage: s1 times minX is the radius compared with vectorLength of the gap,
				// s2 the linked type, s3 the damage and s4 its flag.
				int i8 = s1 * minX;
				for (int i9 = 0; i9 < Unit.poolSize; i9++) {
					Unit unit2;
					int a_310;
					if (i9 != b_31
							&& (a_310 = (unit2 = Unit.get(i9)).getType()) != -1 && i9 != b_31
							&& !unit2.isDestroyed() && isLinkedTo(a_310, s2)) {
						is[0] = unit1.getX() - unit2.getX();
						is[1] = unit1.getY() - unit2.getY();
						int a1;
						if ((a1 = vectorLength(is)) >= 0 && a1 < i8) {
							int c1;
							if ((c1 = unit2.findComponent(12)) != -1) {
								int c2;
								// Unless s4 is 1, a unit with an active partner is spared when the
								// line from this unit to it crosses the partner's box (overlap
								// time at most 1024).
								if (s4 != 1 && (c2 = unit2.findComponent(16)) != -1 && Unit.data[c2 + 1] == 1) {
									int[] is1 = { unit1.getX(), unit1.getY() };
									int[] is2 = { unit2.getX(), unit2.getY() };
									int i10;
									if ((i10 = Unit.data[c2 + 3]) != -1 && findSlot(i10) != -1) {
										Unit unit3;
										int c3 = (unit3 = Unit.get(i10)).findComponent(6);
										int i11 = Unit.data[c3 + 5];
										int[] is3 = new int[2];
										if (findOverlapTime(is1, is2, new int[] { unit3.getX(), unit3.getY() },
												getSpriteBounds(i11), is3) <= 1024) {
											continue;
										}
									}
								}
								applyDamage(unit2, c1, s3, s4);
								// The hit unit gets event 168 when the gap is zero or the heading
								// from it to this unit is past 180, and 166 otherwise.
								int i10 = 168;
								if (a1 != 0) {
									int[] is1 = { 0, 1024 };
									i10 = (is[0] > 0 ? 360 - angleBetween(is, is1) : angleBetween(is, is1)) > 180
											? 168 : 166;
								}
								applyToSlot(unit2.hasOffset(), i10);
							} else if (a_310 == 75) {
								broadcastEvent(198, 75, -1);
							}
						}
					}
				}
				return;
			}
			case 67: {
				short[] ss = (short[]) (short[]) arg;
				int i6 = argIndex;
				Unit unit1 = unit;
				short s1 = ss[i6];
				int b_31 = unit1.hasOffset();
				int[] is = new int[2];
				// Sends 212 to every unit linked to s1 within 3 minX pixels.
				int i8 = 3 * minX;
				int i10 = i8 << 10;
				for (int i11 = 0; i11 < Unit.poolSize; i11++) {
					Unit unit2;
					int a_310;
					if (i11 != b_31
							&& (a_310 = (unit2 = Unit.get(i11)).getType()) != -1 && i11 != b_31
							&& !unit2.isDestroyed() && isLinkedTo(a_310, s1)) {
						is[0] = unit1.getX() - unit2.getX();
						is[1] = unit1.getY() - unit2.getY();
						int a1;
						if ((a1 = vectorLength(is)) >= 0 && a1 < i10) {
							applyToSlot(unit2.hasOffset(), 212);
						}
					}
				}
				return;
			}
			case 68:
				primaryAmmo--;
				return;
			case 69:
				// The fourth and later attempts broadcast 201 to type 10; earlier ones broadcast
				// 200.
				if (++attemptCount > 3) {
					broadcastEvent(201, 10, -1);
					return;
				}
				broadcastEvent(200, 10, -1);
				return;
			case 70: {
				short[] ss = (short[]) (short[]) arg;
				int i6 = argIndex;
				short s1 = ss[i6];
				i6++;
				short s2;
				// A non-negative s2 sets the mode directly. A negative one is taken relative to
				// baseValue, and only when baseValue is positive: baseValue 5 and s2 of -2 give 3.
				if ((s2 = ss[i6]) >= 0) {
					setMode(s1, s2);
					return;
				}
				if (baseValue > 0) {
					setMode(s1, baseValue + s2);
				}
				return;
			}
			case 71: {
				short[] ss = (short[]) (short[]) arg;
				int i6 = argIndex;
				short s1 = ss[i6];
				i6++;
				short s2 = ss[i6];
				i6++;
				short s3 = ss[i6];
				int i7 = 0;
				// Counts active units linked to s1; more than s2 of them broadcasts s3 plus 72 to
				// type 5.
				for (int i8 = 0; i8 < Unit.count; i8++) {
					Unit unit1;
					if ((unit1 = Unit.get(i8)).isActive() && isLinkedTo(unit1.type, s1)) {
						i7++;
					}
				}
				if (i7 > s2) {
					broadcastEvent(s3 + 72, 5, -1);
				}
				break;
			}
			default:
				break;
			}
		}
	}
}
