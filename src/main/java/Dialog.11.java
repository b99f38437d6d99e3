/*
 * Reads and updates per-unit records kept in the shared Unit.state int array, where each record is
 * addressed by a base slot index plus a fixed field offset. The combat and behaviour routines work
 * out values from unit positions and links, then store them through one-line setters that each
 * write a single offset. updateDirection binds a unit's sprite link record to a SpritePlayer in
 * itemSlots, whose numbers are stored one-based, and then recomputes the unit's half extents. The
 * static scratch arrays are shared by every call, so their contents hold only until the next call
 * overwrites them.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class Dialog
{
    private Image image;
    private static short[] slotByHandle;
    /**
     * Bounds the scans in findNearestUnit and chooseTarget, which visit units through handleAt(0)
     * up to handleAt(activeUnitCount - 1).
     */
    private static int activeUnitCount;
    private static boolean active = false;
    private static short[] groupStarts;
    private static short[] shortBuffer;
    private static int currentIndex;
    private static byte[] dataBuffer;
    private static int dataLength;
    private static byte[] byteBuffer2;
    public static short flagValue = 0;
    public static short offsetY1 = 0;
    public static short viewRight = 0;
    public static short viewBottom = 0;
    private static int[] anchorPos = new int[2];
    private static int[] timeSlots = new int[2];
    // minX is still 0 when this initializer runs
    private static int defaultZoom = Dialog.minX << SCROLL_SLOWDOWN << DENOMINATOR;
    private static int dragTicks = 0;
    /**
     * Copies defaultZoom once, at class initialization.
     */
    private static int currentZoom = defaultZoom;
    private static int bufferSize = TOUCH_BUFFER_SIZE;
    private static byte activeCount = -1;
    private static boolean[] channelFlags = new boolean[3];
    private static int idleThreshold = 0;
    public static Thread[] workerThreads = new Thread[9];
    private static boolean running = true;
    private static boolean dirty = false;
    public static Display display;
    private static int halfWidth;
    private static int cursorX;
    private static int cellSize;
    private static int cursorWidth;
    private static int cursorHeight;
    private static int cursorExtent;
    private static int canvasVariance;
    private static int cameraX = 0;
    private static int cameraY = 0;
    private static int lastX;
    private static int itemIndex;
    private static int cursor;
    private static int lineIndex;
    private static int coins;
    private static int boxX;
    private static int boxY;
    private static int boxWidth;
    private static int boxHeight;
    private static int lastSlot;
    private static int cursorTarget;
    private static int lastTouchX;
    private static int lastTouchY;
    private static int layoutV;
    /**
     * When set together with active, damage to units of type 13 or 0 is forced to zero in
     * applyDamage.
     */
    public static boolean debugView;
    private static int activeSlot;
    public static byte difficulty;
    public static int dirtyFlag;
    /**
     * Chooses the active bounds of a re-sequenced sprite: the sprite's own bounds when false, or
     * the whole camera clip rectangle when true.
     */
    public static boolean fullRedraw;
    public static int cameraOffsetX;
    public static int cameraOffsetY;
    public static int clipWidth;
    public static int clipHeight;
    /**
     * Marked 1 by updateDirection when an existing player is reused for the same sprite, variant
     * and animation.
     */
    private static byte[] slotUsed;
    /**
     * Players are referred to by one-based numbers elsewhere, so a stored number n is read as
     * itemSlots[n - 1].
     */
    private static SpritePlayer[] itemSlots;
    /**
     * Scale factors that multiply table offsets in spawnFromTable; minX also scales the speed in
     * initUnit.
     */
    public static int minX;
    public static int minY;
    /**
     * Read by aimAt at angle / 45 and angle / 45 + 6, so angles from 0 to 359 need at least 14
     * entries.
     */
    private static int[] angleLookup;
    private static int[] deltaBuffer;
    private static int[] positionBuffer;
    private static int[] neighborBuffer;
    private static int[] directionBuffer;
    private static int[] angleBuffer;

    /**
     * The record at slot holds health at +1, the accepted hit source at +4 (-1 accepts any), a
     * marker flag at +5, a regen timer at +6 and a marker handle at +7. A hit is ignored unless
     * health and damage are both positive. With health 10, damage 4 leaves 6 and takes the
     * non-lethal branch; damage 12 clamps to 0 and finishes the unit.
     */
    private static void applyDamage(Unit unit, int slot, int damage, int hitSource)
    {
        if(debugView && active && (unit.getType() == 13 || unit.getType() == 0))
        {
            damage = 0;
        }
        int health = Unit.state[slot + 1];
        int source = Unit.state[slot + 4];
        if(health > 0 && damage > 0 && (source == -1 || source == hitSource))
        {
            int remaining;
            if((remaining = health - damage) <= 0)
            {
                remaining = 0;
                applyToSlot(unit.getId(), 81);
                unit.finish();
                int shotLink;
                // A link of kind 4 holds a child handle at +2 (written by spawnFromTable), so the
                // child is finished together with its owner.
                if((shotLink = unit.findLink(4)) != -1)
                {
                    Unit.findUnit(Unit.state[shotLink + 2]).finish();
                }
            }
            else
            {
                applyToSlot(unit.getId(), 83);
                // A marker is considered only when the record's flag is 1 and the unit is active.
                int spawn = (Unit.state[slot + 5] == 1 ? 1 : 0);
                if(spawn != 0 && unit.isActive())
                {
                    int hUnit = Unit.state[slot + 7];
                    Unit previous = (hUnit > -1 ? Unit.findUnit(hUnit) : null);
                    int applyLink;
                    // an existing marker already bound to this unit is reused
                    if(previous != null && previous.kind == 25
                            && (applyLink = previous.findLink(7)) != -1 && Unit.state[applyLink + 5] == unit.handle)
                    {
                        spawn = 0;
                    }
                    if(spawn != 0)
                    {
                        // The new marker's link 7 stores this unit's id in its bottom field, which
                        // is the value checked above on later hits, so repeated hits reuse one
                        // marker.
                        Unit marker = Unit.createUnit(25, unit.getX(), unit.getY(), unit.team, (byte)0);
                        setupUnit(marker);
                        marker.setActive(true);
                        Unit.state[slot + 7] = marker.handle;
                        int link = marker.allocLink(7);
                        setDepth(link, 0);
                        setAlpha(link, 0);
                        setRight(link, 0);
                        setHeight(link, 1);
                        setBottom(link, unit.getId());
                    }
                }
            }
            // Only hit sources 0 to 2 map to their own actions, 85 to 87.
            if(hitSource < 3)
            {
                applyToSlot(unit.getId(), hitSource + 85);
            }
            // The regen timer restarts on every accepted hit, lethal or not.
            setRegenTimer(slot, 0);
            setHealth(slot, remaining);
            return;
        }
    }

    private static void setHealth(int index, int health)
    {
        Unit.state[index + 1] = health;
    }

    private static void setRegenTimer(int index, int timer)
    {
        Unit.state[index + 6] = timer;
    }

    /**
     * When the unit has a kind-10 link, that channel follows the angle and the angle is stored at
     * +2. The record's +3 flag picks between snapping to eight table directions and the continuous
     * sinLookup pair.
     */
    private static void aimAt(Unit unit, int slot, int angle)
    {
        int channel;
        if((channel = unit.findLink(10)) != -1)
        {
            updateChannel(unit, channel, angle);
            Unit.state[slot + 2] = angle;
        }
        if(Unit.state[slot + 3] == 1)
        {
            // eight fixed directions, 45 degrees apart
            setTargetAngle(slot, angleLookup[angle / 45]);
            setTurnRate(slot, angleLookup[angle / 45 + 6]);
        }
        else
        {
            setTargetAngle(slot, sinLookup(angle));
            // The second component reads the angle shifted by 90 and negated.
            setTurnRate(slot, -sinLookup(angle + 90));
        }
    }

    /**
     * The same offsets mean different things in different record kinds, so +1 is a length here,
     * health in applyDamage and a frame, direction or sprite in other setters.
     */
    private static void setLength(int index, int value)
    {
        Unit.state[index + 1] = value;
    }

    private static void setPhase(int index, int value)
    {
        Unit.state[index + 3] = value;
    }

    private static void setTargetAngle(int index, int targetAngle)
    {
        Unit.state[index + 4] = targetAngle;
    }

    private static void setTurnRate(int index, int turnSpeed)
    {
        Unit.state[index + 5] = turnSpeed;
    }

    private static int getFireTimer(int index)
    {
        return Unit.state[index + 8];
    }

    private static void setFireTimer(int index, int delay)
    {
        Unit.state[index + 8] = delay;
    }

    private static int getReloadTimer(int index)
    {
        return Unit.state[index + 9];
    }

    private static void setReloadTimer(int index, int burstCount)
    {
        Unit.state[index + 9] = burstCount;
    }

    /**
     * Stores the start and target positions, then the travel time at +9 and the distance at +10.
     * The time is distance shifted left by 10 divided by speed times minX: distance 2048 at speed
     * 2 with minX 1 gives 1048576.
     */
    private static void initUnit(int slot, Unit unit, int targetX, int targetY)
    {
        int x1 = unit.getX();
        int y1 = unit.getY();
        Unit.state[slot + 1] = x1;
        Unit.state[slot + 2] = y1;
        Unit.state[slot + 3] = targetX;
        Unit.state[slot + 4] = targetY;
        int meterPerSec = Unit.state[slot + 5] * minX;
        int[] delta = new int[2];
        delta[0] = x1 - targetX;
        delta[1] = y1 - targetY;
        // The distance is at least 1, so a unit that already stands on its target still gets a
        // positive distance.
        int distance = Math.max(vectorLength(delta), 1);
        int timer = (distance << 10) / meterPerSec;
        Unit.state[slot + 9] = timer;
        Unit.state[slot + 10] = distance;
        int iconSlot = unit.findLinkedSlot(21);
        // Only when the +7 flag is 1 and a kind-21 link exists does the sprite's timing follow the
        // move.
        if(Unit.state[slot + 7] == 1 && iconSlot != -1)
        {
            // stretch the animation so that it lasts as long as the move
            int spriteIndex = Unit.state[iconSlot + 5];
            SpritePlayer player = itemSlots[spriteIndex - 1];
            int[] durations = player.frameDurations;
            int total = player.getDuration();
            int sum = 0;
            for(int k = 0; k < durations.length; k++)
            {
                // Multiplying before dividing keeps precision, but truncation can lose time:
                // durations 3, 3, 4 with total 10 and timer 25 become 7, 7, 10.
                durations[k] = durations[k] * timer / total;
                sum += durations[k];
            }
            // The real sum, 24 in that example, is stored rather than the timer.
            player.setDuration(sum);
        }
    }

    private static void setFrame(int base, int frame)
    {
        Unit.state[base + 1] = frame;
    }

    private static void setOriginY(int index, int baseLink)
    {
        Unit.state[index + 2] = baseLink;
    }

    private static void setAnimState(int index, int animState)
    {
        Unit.state[index + 5] = animState;
    }

    private static void setMoveDir(int index, int dir)
    {
        Unit.state[index + 1] = dir;
    }

    private static void setMoveSpeed(int index, int val)
    {
        Unit.state[index + 2] = val;
    }

    private static int getProgress(int index)
    {
        return Unit.state[index + 9];
    }

    private static void setAltTimer(int index, int value)
    {
        Unit.state[index + 9] = value;
    }

    private static void setAltCount(int index, int amount)
    {
        Unit.state[index + 10] = amount;
    }

    /**
     * Picks or reuses a SpritePlayer for the unit's kind-21 link and sequences it to the new
     * direction. It does nothing unless the direction differs from the one stored at +1 or force
     * is set.
     */
    private static void updateDirection(Unit unit, int index, int direction, boolean force)
    {
        int iconSlot;
        // For kind 74, a link state of 3 clears pendingTarget; otherwise a pending target
        // overrides the requested direction.
        if(unit.kind == 74 && (iconSlot = unit.findLinkedSlot(21)) != -1 && Unit.state[iconSlot + 1] == 3)
        {
            unit.pendingTarget = -1;
        }
        if(unit.pendingTarget != -1)
        {
            direction = unit.pendingTarget;
        }
        int linkSlot;
        if((direction != Unit.state[index + 1] || force) && (linkSlot = unit.findLinkedSlot(21)) != -1)
        {
            boolean forced = true;
            int playerSlot;
            // A link flag of 1 means the player is shared by sprite and variant, so a matching
            // player is searched for before a new one is allocated. Otherwise the player stored at
            // +5 is used directly.
            if(Unit.state[linkSlot + 4] == 1)
            {
                int spriteId = Unit.state[linkSlot + 1];
                int variant = Unit.state[linkSlot + 2];
                // reuse a player that already shows this sprite and animation
                int found = -1;
                // Scans all 133 players, and the first match wins.
                for(int k = 0; k < 133; k++)
                {
                    SpritePlayer candidate = itemSlots[k];
                    if(candidate.spriteId == spriteId && candidate.variant == variant && candidate.animation == direction)
                    {
                        slotUsed[k] = 1;
                        found = k + 1;
                        break;
                    }
                }
                playerSlot = found;
                if(found == -1)
                {
                    playerSlot = allocSlot();
                }
                else
                {
                    // A reused player already shows this animation, so it is set up again only
                    // when force is set.
                    forced = false;
                }
                // setAnimStage writes +5, the same field the else branch reads back.
                setAnimStage(linkSlot, playerSlot);
                setWidgetGroup(playerSlot, spriteId, variant);
            }
            else
            {
                playerSlot = Unit.state[linkSlot + 5];
            }
            // Both operands are plain booleans, so the non-short-circuit OR behaves like ||.
            if(forced | force)
            {
                setWidgetSequence(playerSlot, direction, Unit.state[index + 4], Unit.state[index + 2] == 1);
                int px = unit.getX() >> 10;
                int py = unit.getY() >> 10;
                SpritePlayer player = itemSlots[playerSlot - 1];
                player.setOffset(px, py);
                player.computeBounds();
                dirtyFlag = 1;
                // After a restart the bounds are computed again, and activeBounds then shares the
                // same array as bounds.
                player.restart();
                if(!fullRedraw)
                {
                    player.computeBounds();
                    player.activeBounds = player.bounds;
                }
                else
                {
                    // Six entries: left, top, right and bottom of the camera clip, then its width
                    // and height.
                    player.activeBounds = new int[6];
                    player.activeBounds[0] = cameraOffsetX;
                    player.activeBounds[1] = cameraOffsetY;
                    player.activeBounds[2] = cameraOffsetX + clipWidth;
                    player.activeBounds[3] = cameraOffsetY + clipHeight;
                    player.activeBounds[4] = clipWidth;
                    player.activeBounds[5] = clipHeight;
                }
                // half extents of the sprite bounds
                unit.halfWidth = (short)Math.max(Math.abs(itemSlots[playerSlot - 1].bounds[0]), Math.abs(itemSlots[playerSlot - 1].bounds[2]));
                unit.halfHeight = (short)Math.max(Math.abs(itemSlots[playerSlot - 1].bounds[1]), Math.abs(itemSlots[playerSlot - 1].bounds[3]));
                // Reached only after the player is set up again, so a reused player without force
                // leaves the stored direction unchanged.
                Unit.state[index + 1] = direction;
            }
        }
    }

    /**
     * Forcing re-sequences the player for the current direction even when nothing has changed.
     */
    private static void refreshDirection(Unit unit, int index)
    {
        updateDirection(unit, index, Unit.state[index + 1], true);
    }

    private static void setOrientation(int index, int facing)
    {
        Unit.state[index + 4] = facing;
    }

    /**
     * Returns the handle of the nearest live unit on the wanted side, or -1 if there is none. A
     * candidate must lie within maxDistance on each axis, and its Manhattan sum must beat a limit
     * that starts at twice maxDistance: with 100, offsets 90 and 90 pass the box, and the sum 180
     * is below 200.
     */
    private static int findNearestUnit(Unit exclude, boolean wantEnemy, int primaryType, int secondaryType, int maxDistance, int filter)
    {
        int ownerId = exclude.getId();
        short bestId = -1;
        int minDist = maxDistance << 1;
        positionBuffer[0] = exclude.getX();
        positionBuffer[1] = exclude.getY();
        // A distinct secondary type that is not -1 lets secondary matches count until the first
        // primary match is seen.
        int singleTypes = (primaryType != secondaryType && secondaryType != -1 ? 0 : 1);
        for(int j = 0; j < activeUnitCount; j++)
        {
            Unit u = Unit.findUnit(handleAt(j));
            int u_type = u.getType();
            if(u.handle != ownerId && !u.isDead() && u.isEnemy() == wantEnemy)
            {
                int matchKind = 0;
                if(matchesType(u_type, primaryType))
                {
                    matchKind = 1;
                }
                else if(singleTypes == 0 && matchesType(u_type, secondaryType))
                {
                    matchKind = 2;
                }
                if(matchKind > 0)
                {
                    neighborBuffer[0] = u.getX();
                    neighborBuffer[1] = u.getY();
                    deltaBuffer[0] = Math.abs(neighborBuffer[0] - exclude.getX());
                    deltaBuffer[1] = Math.abs(neighborBuffer[1] - exclude.getY());
                    if(deltaBuffer[0] < maxDistance && deltaBuffer[1] < maxDistance)
                    {
                        // the first primary match lifts the distance limit
                        if(singleTypes == 0 && matchKind == 1)
                        {
                            minDist = Integer.MAX_VALUE;
                            singleTypes = 1;
                        }
                        int dist;
                        // Excluding negative sums rules out totals that overflowed int.
                        if((dist = deltaBuffer[0] + deltaBuffer[1]) >= 0 && dist < minDist)
                        {
                            bestId = u.handle;
                            minDist = dist;
                        }
                    }
                }
            }
        }
        return bestId;
    }

    /**
     * Sides are taken from the chased unit when a kind-7 link exists, and from the unit itself
     * otherwise.
     */
    private static void chooseTarget(Unit unit, int slot)
    {
        int ownerId = unit.getId();
        int chaseLink;
        boolean onlyEnemies;
        if((chaseLink = unit.findLink(7)) != -1)
        {
            onlyEnemies = Unit.findUnit(Unit.state[chaseLink + 5]).isEnemy();
        }
        else
        {
            onlyEnemies = unit.isEnemy();
        }
        int newTarget;
        // An inactive unit with a range at +4 uses the box-limited search. Otherwise every active
        // candidate is considered with no distance limit.
        if(!unit.isActive() && Unit.state[slot + 4] != -1)
        {
            newTarget = findNearestUnit(unit, onlyEnemies, Unit.state[slot + 1], Unit.state[slot + 2], Unit.state[slot + 4], 0);
        }
        else
        {
            int primaryType = Unit.state[slot + 1];
            int secondaryType = Unit.state[slot + 2];
            int selfId = unit.getId();
            short bestId = -1;
            int maxDistance = Integer.MAX_VALUE;
            positionBuffer[0] = unit.getX();
            positionBuffer[1] = unit.getY();
            int singleTypes = (primaryType != secondaryType && secondaryType != -1 ? 0 : 1);
            for(int j = 0; j < activeUnitCount; j++)
            {
                Unit u = Unit.findUnit(handleAt(j));
                int u_type = u.getType();
                if(u.handle != selfId && !u.isDead() && u.isEnemy() == onlyEnemies)
                {
                    int matchKind = 0;
                    if(matchesType(u_type, primaryType))
                    {
                        matchKind = 1;
                    }
                    else if(singleTypes == 0 && matchesType(u_type, secondaryType))
                    {
                        matchKind = 2;
                    }
                    if(matchKind > 0 && u.isActive())
                    {
                        // Resetting the limit lets a primary match replace any secondary one found
                        // earlier, however close that one was.
                        if(singleTypes == 0 && matchKind == 1)
                        {
                            maxDistance = Integer.MAX_VALUE;
                            singleTypes = 1;
                        }
                        neighborBuffer[0] = u.getX();
                        neighborBuffer[1] = u.getY();
                        deltaBuffer[0] = neighborBuffer[0] - unit.getX();
                        deltaBuffer[1] = neighborBuffer[1] - unit.getY();
                        int dist;
                        if((dist = Math.abs(deltaBuffer[0]) + Math.abs(deltaBuffer[1])) >= 0 && dist < maxDistance)
                        {
                            bestId = u.handle;
                            maxDistance = dist;
                        }
                    }
                }
            }
            newTarget = bestId;
        }
        // Actions 157 and 158 are sent only when the chosen target changes, 157 for a new target
        // and 158 when the target is lost.
        if(newTarget != Unit.state[slot + 5])
        {
            setTargetSlot(slot, newTarget);
            if(newTarget != -1)
            {
                applyToSlot(ownerId, 157);
            }
            else
            {
                applyToSlot(ownerId, 158);
            }
        }
        if(newTarget != -1)
        {
            // Facing is updated unless a chase link exists with its +4 flag set to 1.
            if(chaseLink == -1 || Unit.state[chaseLink + 4] != 1)
            {
                Unit u = Unit.findUnit(newTarget);
                int x = unit.getX();
                int y = unit.getY();
                int targetX = u.getX();
                int targetY = u.getY();
                // The vector points from the target to this unit and is measured against the fixed
                // reference (0, 1024).
                directionBuffer[0] = x - targetX;
                directionBuffer[1] = y - targetY;
                angleBuffer[0] = 0;
                angleBuffer[1] = 1024;
                // When both positions are equal there is no direction, so the old facing is kept.
                if((directionBuffer[0] != 0 || directionBuffer[1] != 0))
                {
                    int targetAngle;
                    // A positive x component mirrors the result to 360 minus the angle, so the two
                    // sides of the reference give different angles.
                    if(directionBuffer[0] > 0)
                    {
                        targetAngle = 360 - angleBetween(directionBuffer, angleBuffer);
                    }
                    else
                    {
                        targetAngle = angleBetween(directionBuffer, angleBuffer);
                    }
                    // The channel and the stored facing are written only when the angle actually
                    // changes.
                    if(targetAngle != getFacing(slot))
                    {
                        int channel;
                        if((channel = unit.findLink(10)) != -1)
                        {
                            updateChannel(unit, channel, targetAngle);
                        }
                        setAngle(slot, targetAngle);
                    }
                }
            }
        }
    }

    private static void setTargetSlot(int slot, int value)
    {
        Unit.state[slot + 5] = value;
    }

    private static int getFacing(int slot)
    {
        return Unit.state[slot + 6];
    }

    private static void setAngle(int slot, int angle)
    {
        Unit.state[slot + 6] = angle;
    }

    private static void setSprite(int slot, int value)
    {
        Unit.state[slot + 1] = value;
    }

    /**
     * Walks every unit handle from 0 below Unit.unitCount. Each unit of kind 13 copies the owner's
     * direction, and its kind-10 channel is set to 270 when the owner is kind 0 and to 90
     * otherwise.
     */
    private static void syncPeers(Unit owner, int chainLength)
    {
        for(int j = 0; j < Unit.unitCount; j++)
        {
            Unit peer;
            if((peer = Unit.findUnit(j)).kind == 13)
            {
                peer.dirX = owner.dirX;
                peer.dirY = owner.dirY;
                int p;
                if((p = peer.findLink(10)) != -1)
                {
                    if(owner.kind == 0)
                    {
                        updateChannel(peer, p, 270);
                    }
                    else
                    {
                        updateChannel(peer, p, 90);
                    }
                }
            }
        }
    }

    /**
     * Reads eight shorts starting at tileOffset: type, an unread entry, x offset, y offset, active
     * flag, link flag, parent flag and angle.
     */
    private static void spawnFromTable(Unit src, int tileOffset, short[] tileSrc)
    {
        short type = tileSrc[tileOffset];
        // the entry after the type is not read here
        tileOffset += 2;
        short offsetX = tileSrc[tileOffset];
        tileOffset += 1;
        short offsetY = tileSrc[tileOffset];
        tileOffset += 1;
        short activeFlag = tileSrc[tileOffset];
        tileOffset += 1;
        short linkFlag = tileSrc[tileOffset];
        tileOffset += 1;
        short parentFlag = tileSrc[tileOffset];
        tileOffset += 1;
        short angleValue = tileSrc[tileOffset];
        // dx and dy hold the scaled x and y offsets. They are used both as the
        // spawn offset and as the link's stored offset.
        int dx = offsetX * minX;
        int dy = offsetY * minY;
        int x = src.getX();
        int y = src.getY();
        if(type == 51)
        {
            // scatter by up to five units in fixed point
            x += (randomInt(10) - 5) << 10;
            y += (randomInt(10) - 5) << 10;
        }
        Unit u = Unit.createUnit(type, x + dx, y + dy, src.getTeam(), (byte)0);
        u.setActive(activeFlag == 1);
        u.spawnerId = src.spawnerId;
        setupUnit(u);
        if(linkFlag == 1)
        {
            // A new unit whose handle is lower than its spawner's gets its linked state from
            // clipToView.
            if(u.handle < src.handle)
            {
                u.setLinked(clipToView(u, false));
            }
            // The kind-7 link follows the same layout as the marker in applyDamage, but with
            // height 0 unless a parent link is made below.
            int link = u.allocLink(7);
            setDepth(link, dx);
            setAlpha(link, dy);
            setRight(link, angleValue);
            setHeight(link, 0);
            setBottom(link, src.getId());
            if(parentFlag == 1)
            {
                // The spawner's kind-4 link stores the child's id at +2, which applyDamage reads
                // to finish the child when the spawner dies.
                int parentLink = src.allocLink(4);
                setOriginY(parentLink, u.getId());
                setHeight(link, 1);
                setFrame(parentLink, 1);
            }
        }
    }

    private static void setAnchorX(int base, int anchor)
    {
        Unit.state[base + 2] = anchor;
    }

    private static void setSubState(int base, int substate)
    {
        Unit.state[base + 3] = substate;
    }

    /**
     * Offset +1 of a sprite link record holds the sprite id that updateDirection matches against
     * players.
     */
    public static final int getSpriteId(int u)
    {
        return Unit.state[u + 1];
    }

    /**
     * Offset +5 holds the one-based player number that updateDirection reads back.
     */
    private static void setAnimStage(int base, int stage)
    {
        Unit.state[base + 5] = stage;
    }
}
