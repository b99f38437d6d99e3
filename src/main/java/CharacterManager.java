import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Character manager.
 *
 * Manages a linear array of slots containing the spawned characters to be drawn and updated.
 * Each slot holds the table index and record id of its character, the current action state
 * and a queue of actions.
 */
public class CharacterManager
{
  ////////////////////////////////////////////////////////////////////////////////////////
  //  INTERNAL DATA
  ////////////////////////////////////////////////////////////////////////////////////////
  /**
   * Character slot array. Each slot uses SLOT_TABLE_SIZE entries.
   */
  public static short [] slots;

  /**
   * Draw order of the characters. The start of the array holds the final draw list, the
   * entries from index 100 on are used as scratch space for the middle layer and the entries
   * just below index 100 collect the back layer.
   */
  public  static short [] drawOrder;
  /**
   * Slots 0 to characterCount - 1 are always occupied. freeSlot closes gaps, so the first free
   * slot is always at characterCount.
   */
  public  static int       characterCount;       // Number of active slots
  public  static int       drawCount;            // Number of entries in the draw order

  public static boolean showDebugStats   = false; // Show the character counts on screen
  public static boolean godMode           = false; // Debug cheat: types 18 and 60 take no damage

  public static final short[] getSlots()           { return slots; }
  public static final   int getCharacterCount()    { return characterCount; }

  /////////////////////////////////////////////////////////////////////////////////////
  //  CHARACTER TABLE
  ////////////////////////////////////////////////////////////////////////////////////
  /**
   * Maximum number of slots.
   */
  private static final int MAX_SLOTS = 100;

  /**
   * Size of the character sub-slots.
   */
  private static final int NUM_SLOTS = 16;

  /**
   * Sub-slot references
   */
  public  static final int SLOT_TABLE_INDEX 	= 0;      // Index of the character's table entry
  public  static final int SLOT_CHARACTER_ID    = 1;      // The id of the character record.
  public  static final int SLOT_ACTION_STATE 	= 2;      // Index of the queued action being run
  private static final int SLOT_ACTION_QUEUE 	= 3;      // Start of the action queue, terminated by -1

  /**
   * Number of sub-slots used as an action queue.
   */
  private static final int SLOT_ACTION_COUNT = 13;

  /**
   * Number of slots in the character slot table.
   */
  private static final int SLOT_TABLE_SIZE = SLOT_ACTION_QUEUE + SLOT_ACTION_COUNT;

  /**
   * Array of character indices. Each character instance has an index in the slots array.
   */
  public static short characterSlotIndex[];

  /**
   * Array of parent links, one per table entry. Each entry either contains -1 (no active link),
   * the id of the single character linked to this entry, -3 for two linked characters or a
   * lower value for more.
   */
  public static short parentLinks[];

  ////////////////////////////////////////////////////////////////////////////////////////
  //  INITIALISATION
  ////////////////////////////////////////////////////////////////////////////////////////
  /**
   * Load character and slot data.
   *
   * @param dataInputStream <code>DataInputStream</code> stream used to load the table data.
   * @param characterTableOffset <code>int</code> Offset of the start of the character Data Table in the resource data file.
   */
  public static void initialize(DataInputStream dataInputStream, int characterTableOffset)
  {
    // Allocate slot arrays.
    slots 			      = new short[MAX_SLOTS * SLOT_TABLE_SIZE];
    // At most 99 slots are ever occupied, so each half of 100 entries can hold every collected
    // character.
    drawOrder 		    = new short[200];
    // Indexed by record id, so every record id passed to allocateSlot or findSlotByCharacter must
    // lie between 0 and 199.
    characterSlotIndex = new short[200];

    // Initialise the arrays.
    SlotTable.init();
    ArchetypeStore.init();
    Actor.initPool(characterTableOffset);
    // TableData must be loaded before parentLinks is created, because the array size comes from
    // getParentCount.
    TableData.load(dataInputStream);

    // Create the parent array.
    parentLinks = new short[TableData.getParentCount()];

    // Reset the slots (clear activity tables etc.)
    reset();
  }

  /**
   * Reset the character manager. This makes all the slots available.
   */
  public static void reset( )
  {
    // Clear the slot table.
    for (int count = 0; count < slots.length; count++)
    {
      // A -1 in SLOT_TABLE_INDEX marks a slot as free, and a -1 in the queue marks the end of the
      // queue.
      slots[count] = -1;
    }

    // Clear the draw order.
    for (int count = 0; count < drawOrder.length; count++)
    {
      drawOrder[count] = 0;
    }

    // Clear the character index table. Each character maps to an invalid slot.
    for (int count = 0; count < characterSlotIndex.length; count++)
    {
      characterSlotIndex[count] = -1;
    }
    
    // Clear the parent index table.
    for (int count = 0; count < TableData.getParentCount(); count++)
    {
      // A -1 means no character is linked to this table entry.
      parentLinks[count] = -1;
    }

    // Reset the archetype store.
    ArchetypeStore.reset( );

    // Clear the character count.
    characterCount = 0;
    drawCount      = 0;
  }

  /**
   * Set up a slot for the physical character.
   */
  public static int spawnCharacter(Actor c)
  {
    // Returns the slot the character already holds, so a second call for a spawned character
    // changes nothing.
    DebugLog.logInfo("spawnCharacter");

    // Is the character already spawned?
    int slot = findSlotByCharacter(c.getIndex());
    if (slot != -1)
    {
      return slot;
    }  

    // Allocate a new slot.
    int tableIndex = c.getType();
    slot = allocateSlot(c.getIndex(), tableIndex);
    if (slot == -1)
    {
      return -1;
    }

    // Re-initialise the action queue.
    int slotTableIndex = TableData.getTypeHandler(tableIndex);

    // Re-run the setup and initialisation actions.
    setQueuedAction(slot, slotTableIndex);
    // Action ids start at 89, so 89 is relative action 0. That is the setup entry whose slots
    // updateDrawOrder pre-clears for decorations.
    applyAction(slot, 89);

    // Reset the animation?
    int animSlot = c.findSlot(11);

    if (animSlot != -1)
    {
      // Slot 11 is set back to the actor's spawnState, so a re-spawned character restarts its
      // animation from there.
      ObjectStateHelper.setOffset(animSlot, c.spawnState);
      ObjectStateHelper.refreshState(c, animSlot);
    }

    DebugLog.logDebug("spawnCharacter");
    return slot;
  }

  /**
   * Un-spawns a character, releasing its slot.
   */
  public static void unSpawnCharacter(int slot, boolean ignoreNotAvailable, boolean removeActor)
  {
    if (slot == -1)
    {
      return;
    }

    DebugLog.logInfo("AG_Client.unSpawnCharacter");
    // The actor is looked up before freeSlot runs, because freeSlot moves the following slots down
    // into this index.
    int characterId = getCharacterId(slot);

    Actor actor = Actor.getUnit(characterId);
    int slotTable = actor.getType();

    actor = Actor.getUnit(characterId);
    
    // Clear the 'not available' state?
    if (ignoreNotAvailable)
    {
      actor.clearUnavailable();
    }
    
    // Release the actor too?
    if (removeActor)
    {
      actor.release();
    }
    
    // Release this slot for use.
    freeSlot(slot);
    DebugLog.logDebug("AG_Client.unSpawnCharacter");
  }

  /**
   * Claims the first free slot, fills in its header and links the character into parentLinks for
   * its table entry and every ancestor. Returns -1 once characterCount reaches MAX_SLOTS - 1, that
   * is 99 occupied slots.
   */
  private static int allocateSlot(int characterID, int slotTableIndex)
  {
    int index = 0;

    // Ensure there is room for an additional slot.
    if (characterCount == MAX_SLOTS - 1)
    {
      return -1;
    }

    // Find a free position
    for (int count = 0; count <= characterCount; count++)
    {
      // Occupied slots are kept packed, so this loop ends at index characterCount, which is free.
      index = count;

      if (slots[SLOT_TABLE_SIZE * index + SLOT_TABLE_INDEX] == -1)
      {
        break;
      }
    }

    // Clear the sub-slots.
    for (int count = 0; count < NUM_SLOTS; count++)
    {
      // NUM_SLOTS is 16, the same as SLOT_TABLE_SIZE (3 + 13), so the whole slot including its
      // queue is reset to -1.
      slots[SLOT_TABLE_SIZE * index + count] = -1;
    }

    // Set the invariant parts of the slot.
    slots[SLOT_TABLE_SIZE * index + SLOT_TABLE_INDEX ] = (short) slotTableIndex;
    slots[SLOT_TABLE_SIZE * index + SLOT_CHARACTER_ID] = (short) characterID;
    slots[SLOT_TABLE_SIZE * index + SLOT_ACTION_STATE] = 0;

    // Increment the slot count.
    characterCount++;

    // Store the slot index in the character record.
    characterSlotIndex[characterID] = (short) index;

    // Link the slot into the parent slot chain.
    linkSlot(slotTableIndex, characterID);
    
    // Mark this actor as being spawned
    Actor ActorSpawned = Actor.getUnit(characterID);
    ActorSpawned.setSpawned(true);

    return index;
  }

  /**
   * Removes a slot and packs the later slots down by one. Afterwards, any slot index above the
   * freed one that a caller still holds refers to a different character.
   */
  private static void freeSlot(int slot)
  {
    // Mark this actor as no longer being spawned
    Actor.getUnit(getCharacterId(slot)).setSpawned(false);
	
    // Remember the table index to unlink it from the parent chain later.
    int slotTableIndex = getTypeId(slot);
    characterSlotIndex[getCharacterId(slot)] = -1;

    // Fix up the index tables.
    for (int index = slot + 1; index < characterCount; index++)
    {
      // This runs before the copy below, while each later slot still sits at its old index.
      // Example: freeing slot 2 of 5 remaps the characters in slots 3 and 4 to 2 and 3.
      int characterID = getCharacterId(index);
      characterSlotIndex[characterID] = (short) (index - 1);
    }

    // Remove the slot from the array.
    for (int index = slot; index < characterCount - 1; index++)
    {
      int destIndex = SLOT_TABLE_SIZE * index;
      int srcIndex  = destIndex + SLOT_TABLE_SIZE;

      for (int count = 0; count < SLOT_TABLE_SIZE; count++)
      {
        slots[destIndex + count] = slots[srcIndex + count];
      }
    }

    // Mark the freed slot as available.
    int freeIndex = SLOT_TABLE_SIZE * (characterCount - 1);

    // characterCount is not lowered yet, so this is the old last slot. After the shift it
    // duplicates the slot below it and becomes the free slot.
    for (int count = 0; count < SLOT_TABLE_SIZE; count++)
    {
      slots[freeIndex + count] = -1;
    }

    // Decrement the active slot count.
    characterCount--;
    // Runs after the slot is gone and characterCount is lowered, so findParentSlot inside
    // unlinkSlot finds the remaining character and not the removed one.
    unlinkSlot(slotTableIndex);
  }

  /**
   * Despawn the character to 'free' its slot.  This is used for off screen characters or irrelevant characters
   */
  public static void despawnCharacter(int slot)
  {
    if (slot == -1)
    {
      return;
    }

    // Unlike unSpawnCharacter, this also hands the actor back with Actor.releaseUnit after
    // releasing the slot.
    int characterId = getCharacterId(slot);
    Actor character = Actor.getUnit(characterId);

    int slotTableIndex = character.getType();

    // Remove the entry from the slot.
    freeSlot(slot);

    // Mark the character as free.
    Actor.releaseUnit(character);
  }

  /**
   * Runs the action on every slot whose table entry descends from fromSlotType, skipping the
   * character whose record id equals except. The walk ends when advanceLink returns -1, which is
   * the value findLinkTarget always returns.
   */
  public static void applyActionToRegion(int action, int fromSlotType, int except)
  {
    int parentSlotIndex;
    int childSlotIndex;
    int parent;

    // Find the parent slot.
    parentSlotIndex = findParentSlot(fromSlotType);
    childSlotIndex  = findLinkTarget(fromSlotType, parentSlotIndex);

    // Loop through the identified tree of targets, running the specified
    // action on each one.
    int childId;

    for (int index = parentSlotIndex; index != childSlotIndex; index = advanceLink(fromSlotType, index))
    {
      // Repeat while the action replaced the character held in this slot.
      do
      {
        parent = getCharacterId(index);
        int slotTableIndex = getTypeId(index);

        // Is this for trigger target slot that are not the exception?
        if (TableData.isAncestor(slotTableIndex, fromSlotType))
        {
          if (except != parent)
          {
            applyAction(index,  action);
          }
        }
        
        // If the action freed this slot, packing moved the next character into the same index, and
        // the loop runs the action on that character too. A -1 means no character moved in.
        childId = getCharacterId(index);
      }
      while ((parent != childId) && (childId != -1));
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////
  // ACTION MANAGEMENT
  ////////////////////////////////////////////////////////////////////////////////////////
  /**
   * Apply an action to a slot, running the queued actions until one handles it.
   */
  public static void applyAction(int slotIndex, int action)
  {
    // Accepts the -1 that findSlotByCharacter returns, so callers may pass its result unchecked.
    if (slotIndex == -1)
    {
      return;
    }

    // Save the action state and start with the first queued action.
    int tempInt = getActionState(slotIndex);
    // The previous state is restored at the end, so a run reached from inside another run on this
    // slot returns it to the outer queue position.
    setActionState(slotIndex, 0);

    int action_type;
    int slotId, index;

    slotId       = getCharacterId(slotIndex);
    // Shifting by 4 multiplies by 16. This matches SLOT_TABLE_SIZE only while the queue holds 13
    // entries.
    index = (slotIndex << 4) + SLOT_ACTION_QUEUE;

    for (int i = 0; i < SLOT_ACTION_COUNT; i++)
    {
      // While each entry runs, the action state holds its queue position, 0 to 12.
      setActionState(slotIndex, i);

      action_type  = slots[index];

      if (action_type == -1)
      {
        break;
      }

      // Stops at the first queued entry whose table lists this action; later entries are not
      // tried.
      if (triggerAction(slotIndex, action_type, action))
      {
        break;
      }

      index++;
    }

    // Reset the action state set to the previous value.
    setActionState(slotIndex, tempInt);
  }

  /**
   * Triger the action for the specified slot.
   */
  public static boolean triggerAction(int slot, int slotTableIndex, int action)
  {
    return executeAction(slot, slotTableIndex, action);
  }

  /**
   * Looks up the action in the range of handlerActions that belongs to table entry
   * slotTableIndex and dispatches its groups. Returns false only when the entry has no such action. A found action
   * with no groups still returns true.
   */
  private static boolean executeAction(int slot, int slotTableIndex, int action)
  {
    int characterId;
    int slotType;
    Actor character;

    characterId = getCharacterId(slot);
    slotType    = getTypeId(slot);
    character   = Actor.getUnit(characterId);

    int tableIndex, endIndex;

    // Actions are stored relative to the first action id.
    action -= 89;

    // Search the table to find the entry point into the actions.
    tableIndex = TableData.handlerStarts[slotTableIndex];
    int handlerCount = TableData.getHandlerCount();
    int actionCount = TableData.getActionCount();
    endIndex   = 0;

    // handlerStarts holds the start of each entry's range in handlerActions, and a range ends at
    // the next entry's start, or at actionCount for the last entry. Example: handlerStarts[4] = 10 and
    // handlerStarts[5] = 14 search handlerActions[10] to handlerActions[13].
    if (slotTableIndex == handlerCount - 1)
    {
      endIndex = actionCount;
    }
    else
    {
      endIndex = TableData.handlerStarts[slotTableIndex + 1];
    }

    while (tableIndex < endIndex)
    {
      if (TableData.handlerActions[tableIndex] == action)
      {
        break;
      }

      tableIndex++;
    }

    // Did we find the action?
    if (tableIndex < endIndex)
    {
      // Execute the action.
      int action_slot;

      // Get the action details.
      action_slot    = TableData.groupStarts[tableIndex];
      
      endIndex       = 0;
      
      int dataMax    = 0;
      dataMax        = TableData.getGroupCount();

      // Find out where the next entry begins to know when to stop
      if (tableIndex == actionCount - 1)
      {
        // groupStarts works the same way for groups: the range runs to the next groupStarts
        // value, or to getGroupCount for the last entry.
        endIndex     = dataMax;
      }
      else
      {
        endIndex     = TableData.groupStarts[tableIndex + 1];
      }

      // Execute the actions.
      while (action_slot < endIndex)
      {
        // Trigger the sub-actions.
        short groupSlot = TableData.groups[action_slot];
        short slotValue = TableData.groupValues[action_slot++];    
        int destCategory = SlotTable.getCategory( groupSlot );

        // Category 0 uses the actor's own slot offset, 1 its shared offset, and 2 no actor offset.
        // Any other category is skipped, and so is a component the store has no room for.
        switch (destCategory)
        {
          case 0:
          case 1:
            int slotOffset = character.loadSlot(groupSlot);
            if (slotOffset != -1)
            {
              SlotTable.dispatchSlot( SlotTable.DISPATCH_INIT, character, groupSlot, slotOffset, 0, slotValue, TableData.args );
            }
            break;
            
          case 2:
            SlotTable.dispatchSlot( -1, character, groupSlot, 0, 0, slotValue, TableData.args );
            break;
        }
      }
    }
    else
    {
      // failed to find it.
      return false;
    }

    return true;
  }

  /**
   * Apply the specified action to the #Actor identified by the given character id.
   */
  public static void applyActionToCharacter(int characterID, int action)
  {
    // An unspawned character gives -1, which applyAction ignores.
    int slotIndex = findSlotByCharacter(characterID);
    applyAction(slotIndex, action);
  }

  /**
   * Find the slot that holds the specified character.
   */
  public static int findSlotByCharacter(int characterId)
  {
    // characterSlotIndex gives the slot directly, checked against the record id stored in that
    // slot. If they differ, all occupied slots are scanned.
    int characterCount;

    // Is the character id valid?
    if (characterId == -1)
    {
      return -1;
    }

    // Get the slot index from the character record.
    int slotIndex = characterSlotIndex[characterId];

    // Is the character spawned at all?
    if (slotIndex == -1)
    {
      return -1;
    }

    // Is the slot allocated to this character?
    if (characterId == getCharacterId(slotIndex))
    {
      // Return the slot index.
      return slotIndex;
    }
    
    // Loop checks all the characters to find the one.
    characterCount = getCharacterCount();

    for (slotIndex = 0; slotIndex < characterCount; slotIndex++)
    {
      if (getCharacterId(slotIndex) == characterId)
      {
        // Return the slot index.
        return slotIndex;
      }
    }

    // If here then slot is not found so stop
    return -1;
  }

  /**
   * Return the Record ID for the specified slot.  Extracted form the slot table info.
   */
  public static final int getCharacterId(int slot)
  {
    return getSlots()[(SLOT_TABLE_SIZE * slot) + SLOT_CHARACTER_ID];
  }

  /**
   * Get the table index stored in the specified slot.
   */
  public static final int getTypeId(int slot)
  {
    return getSlots()[(SLOT_TABLE_SIZE * slot) + SLOT_TABLE_INDEX];
  }

  /**
   * Find the first slot whose table entry descends from the given slot type.
   */
  public static int findParentSlot(int slotType)
  {
    // A non-negative link names the only linked character, so its slot is looked up directly. A -1
    // or a count makes this scan for the first slot whose type descends from slotType.
    int index, parent;

    // Is it a valid type?
    if (slotType == -1)
    {
      return -1;
    }
    
    // Use the link table if a single character is linked.
    parent = parentLinks[slotType];
    
    if (parent >= 0)
    {
      return findSlotByCharacter(parent);
    }
    else
    {
      // Search all slots for a matching one.
      for (index = 0; index < characterCount; index++)
      {
        if (TableData.isAncestor(getTypeId(index), slotType))
        {
          break;
        }
      }
    }

    if (index < characterCount)
    {
      return index;
    }

    return -1;
  }

  /**
   * Return the slot at which the walk over linked slots ends. Always -1.
   */
  public static int findLinkTarget(int slotType, int start)
  {
    return -1;

  }

  /**
   * Move on to the next linked slot of the given slot type.
   */
  public static int advanceLink(int slotType, int current)
  {
    // Get the next slot that can run actions
    int targetID  = parentLinks[slotType];
    // When the current slot holds the single character linked to slotType, there is no other one
    // to visit.
    int currentID = getCharacterId(current);

    // If no more just return -1
    if (targetID == currentID)
    {
      return -1;
    }

    return findNextLinked(slotType, current);
  }

  ////////////////////////////////////////////////////////////////////////////////////////
  // SPAWNER SUPPORT
  ////////////////////////////////////////////////////////////////////////////////////////
  public static boolean hasDecorationAt(int spawnerId, int posX, int posY)
  {
    // Matches the actors created from decoration records in updateDrawOrder (archetype 67), so
    // each record spawns at most one actor at a time.
    int decorId;
    Actor decor;

    /* look for a decoration at the specified location. */
    for (decorId = 0; decorId < Actor.activeCount; decorId++)
    {
      decor = Actor.getUnit(decorId);
      if ((decor.type == 67) &&
          (decor.spawnerId  == spawnerId) &&
          (decor.mapX   == posX )    &&
          (decor.mapY   == posY))
      {
        /* Found a match. */
        return true;
      }
    }

    /* No matching decoration. */
    return false;
  }

  ////////////////////////////////////////////////////////////////////////////////////////
  // DRAWING / UPDATING
  ////////////////////////////////////////////////////////////////////////////////////////
  /**
   * Update the drawing order of the characters. Order is determined by character depth and sort Layer.
   */
  public static void updateDrawOrder()
  {
    DebugLog.logInfo("updateDrawOrder_1");
    int index = 0;

    // Check Character in the screen
    for (int i = 0; i < Actor.activeCount; i++)
    {
      Actor character = Actor.getUnit(i);

      // An archetype of -1 marks an unused actor record.
      if (character.type != -1)
      {
        boolean inScreen = TileScroller.clipActorToView(character, false);
        
        // Only changes of state are handled, so spawning and despawning happen once per crossing
        // of the view edge.
        if (inScreen != character.isActive())
        {
          if (inScreen)
          {
            spawnCharacter(character);
          }
          // We are going Off Screen check if we not have a target slot then despawn
          else
          {
            boolean character_is_pooled = false;

            // What is our target slot?
            int targetSlot = character.findSlot(6);

            // A character with slot 6 keeps its slot while off screen.
            if (targetSlot == -1)
            {
              // Is this a pooled character?
              character_is_pooled = character.isDone();
              
              if (!character_is_pooled)
              {
                character_is_pooled = character.isFlagged();
              }

              // Not pooled: remove the character completely
              if (!character_is_pooled)
              {
                // unSpawnCharacter also clears the unavailable state and releases the actor.
                unSpawnCharacter(findSlotByCharacter(i), true, true);
              }
              // Pooled: only free the slot
              else
              {
                despawnCharacter(findSlotByCharacter(i));
              }
            }
          }

          character.setActive(inScreen);
        }
      }
    }
    DebugLog.logDebug("updateDrawOrder_1");


    // Spawn the decorations near the view.
    DebugLog.logInfo("updateDrawOrder_decor");
    int next_offset = 0;

    for (int i = 0; i < Actor.decorationCount; i++)
    {
      // Each decoration record has 5 ints: spawner id, x, y, size packed as width << 16 | height,
      // and flags. Example: 0x00300020 gives width 48 and height 32.
      int spawnW = ((Actor.decorations[next_offset + 3] >> 16) & 0xFFFF);
      int spawnH = ((Actor.decorations[next_offset + 3]      ) & 0xFFFF);
      
      boolean clip = TileScroller.isPointNearView(Actor.decorations[next_offset + 1], Actor.decorations[next_offset + 2], spawnW, spawnH);
      if (clip)
      {
        // This runs every frame while the record stays near the view, so records whose decoration
        // already exists are skipped.
        if (!hasDecorationAt(Actor.decorations[next_offset + 0], Actor.decorations[next_offset + 1], Actor.decorations[next_offset + 2]))
        {
          // Create the character.
          Actor character;
          // Bits 8 to 15 and 0 to 7 of the flags go to Actor.allocate, and bits 16 to 23 give the
          // draw layer.
          character = Actor.allocate(67, Actor.decorations[next_offset + 1], Actor.decorations[next_offset + 2], (byte) ((Actor.decorations[next_offset + 4] >> 8) & 0xFF), (byte) (Actor.decorations[next_offset + 4] & 0xFF));
          character.layer = (byte) ((Actor.decorations[next_offset + 4] >> 16) & 0xFF);

          // Disable the slots set by the first action group.
          int tableIndex = TableData.getTypeHandler(67);

          int tableStart = TableData.getHandlerStart(tableIndex);
          int handlerCount = TableData.getHandlerCount();
          int actionCount  = TableData.getActionCount();

          int endIndex = 0;

          if ( tableIndex < handlerCount - 1 )
          {
              endIndex = TableData.getHandlerStart(tableIndex + 1);
          }
          else
          {
              endIndex = actionCount;
          }

          for ( int j = tableStart; j < endIndex; j++ )
          {
              // Relative action 0 is action 89, the setup action run by spawnCharacter, so the
              // slots it fills are pre-cleared here. Only the first such entry is used.
              if ( TableData.getAction(j) == 0 )
              {
                  int action_slot = TableData.getGroupStart(j);

                  int T = 0;
                  T = TableData.getGroupCount();
                  int action_count = 0;

                  // A start at or past getGroupCount gives an empty range.
                  if ( action_slot < T )
                  {
                      action_count = TableData.getGroupStart(j + 1);
                  }
                  else
                  {
                      action_count = action_slot;
                  }

                  for ( ; action_slot < action_count; action_slot++ )
                  {
                      // Get the slot Specified
                      int slot = TableData.getGroupAt(action_slot);

                      if ( slot < 27 )
                      {
                          // Disable the slot
                          int slot_data = character.loadSlot(slot);
                          int slot_size = SlotTable.getSlotSize(slot);
                          
                          // Clear it
                          for (int x = 0; x < slot_size; x++)
                          {
                            Actor.statData[slot_data + x] = -1;
                          }
                      }
                  }

                  break;
              }
          }
          // Set the character instance data.
          character.spawnerId = Actor.decorations[next_offset + 0];
          character.halfWidth = (short)spawnW;
          character.halfHeight = (short)spawnH;

          character.setDecoration(true);

          // Spawn the decoration.
          spawnCharacter(character);
        }
      }
      next_offset += 5;
    }
    DebugLog.logDebug("updateDrawOrder_decor");

    // Collect the visible characters into the draw order.
    drawCount        = 0;
    // Front entries fill drawOrder from 0 upward, back entries from 99 downward, and middle
    // entries from 100 upward.
    int frontCount   = 0;
    int backCount    = 0;
    int index2       = 0;

    int iMin         = Integer.MAX_VALUE;
    int iMinIndex    = -1;

    Actor temp_character = null;

    DebugLog.logInfo("updateDrawOrder_priority");

    // Find all layer sorts and put them front most and backmost.
    for (index = 0; index < characterCount; index++)
    {
        temp_character = Actor.getUnit(getCharacterId(index));

        if (temp_character.isActive() && temp_character.isVisible() )
        {
            // What is our sort priority?
            int priority = temp_character.findSlot(16);          

            if (priority == -1)
            {
                // Sort by layer when there is more than one layer.
                if (LayerLoader.objectLayerCount > 1)
                {
                    // First layer: add to the front list
                    if (temp_character.layer == 1)
                    {
                        // Insertion step: the new entry moves down past deeper neighbours, so the
                        // front list stays in ascending order of depth.
                        drawOrder[frontCount++] = temp_character.index;

                        // Keep the front list sorted by depth
                        for (int j = frontCount - 1; j > 0 && Actor.getUnit(drawOrder[j]).getScreenY() < Actor.getUnit(drawOrder[j - 1]).getScreenY(); j--)
                        {
                        
                            short temp = drawOrder[j];
                        
                            drawOrder[j] = drawOrder[j - 1];
                            drawOrder[j - 1] = temp;
                        }
                    }

                    // Last layer: add to the back list
                    else if (temp_character.layer == LayerLoader.objectLayerCount)
                    {
                      // The first back entry lands at 99, the next at 98.
                      drawOrder[100 - backCount++ - 1] = temp_character.index;
                    }

                    // Any other layer: add to the middle list
                    else
                    {
                        drawOrder[drawCount + 100] = temp_character.index;
                        drawCount++;
                    }
                }

                // Single layer: everything goes into the middle list
                else
                {
                    drawOrder[drawCount + 100] = temp_character.index;
                    drawCount++;
                }
            }
            else
            {
              // A sort value of 0 puts the character in the back list and 1 in the front list. Any
              // other value leaves it out of this frame's draw order.
              int sort = ContextCommands.readContextValue(priority);

              if (sort == 0)
              {
                drawOrder[100 - backCount++ - 1] = temp_character.index;
              }
              else if (sort == 1)
              {
                drawOrder[frontCount++] = temp_character.index;
              }
            }
        }
    }

    iMin       = Integer.MAX_VALUE;
    index2     = 0;
    iMinIndex  = 0;

    // Depth-sorted selection sort.
    index = frontCount;

    // Selection sort: each pass takes the smallest remaining depth from index 100 upward and
    // writes it after the front list. Strict < keeps the earlier entry on equal depths, and taken
    // entries are set to -1. Front, middle and back entries together must fit in 100, or the
    // merged entries overwrite back entries before they are copied.
    while (index < frontCount + drawCount)
    {
        // Find the character with the lowest depth.
        iMin      = Integer.MAX_VALUE;

        for (index2 = 0; index2 < drawCount; index2++)
        {
            // Skip entries already taken
            if (drawOrder[index2 + 100] != -1)
            {
              int depth = Actor.getUnit(drawOrder[index2 + 100]).getScreenY();

              if (depth < iMin)
              {
                iMin = depth;
                iMinIndex = index2;
              }
            }
        }

        // Add the found character.
        drawOrder[index] = drawOrder[iMinIndex + 100];

        // Mark the entry as taken
        drawOrder[iMinIndex + 100] = -1;

        // Increment the count.
        index++;
    }

    // Include the front list in the count
    drawCount += frontCount;

    // Add the back list after the sorted characters
    while (backCount > 0)
    {
        // Copies from the lowest back index first, which holds the most recently added entry, so
        // the back list comes out in reverse order of collection and is painted last.
        drawOrder[drawCount] = drawOrder[100 - (--backCount) - 1];
        drawCount++;
    }

    DebugLog.logDebug("updateDrawOrder_priority");
  }

  /**
   * Update all characters. This involves running actions, spawning etc.
   */
  public static void updateAll(int delta)
  {
    // SlotTable.update runs before any actor updates, and resetCycles runs after all of them.
    int slot;

    // Tick a little data for the slot tables.
    SlotTable.update(delta);

    // Update all the active actors.
    for (slot = 0; slot < Actor.activeCount; slot++)
    {
      Actor character = Actor.getUnit(slot);

      if (character.isActive())
      {
    	  
        character.updateSlots(delta);
      }
    }
    SlotTable.resetCycles();
  }

  /**
   * Draw all characters in the draw order, followed by the debug counters if enabled.
   */
  public static void paint(Graphics g, int x, int y)
  {
    Actor character = null;

    // Draw the active characters.
    for (int index = 0; index < drawCount; index++)
    {
      // Entries are drawn from index 0 up, so later entries cover earlier ones.
      character = Actor.getUnit(drawOrder[index]);
      character.paintUnit(g);
    }

    if (GameController.debugMode) 
    {
        if(showDebugStats) {
             // Show available slots
              if (characterCount > 50)    { g.setColor(255, 0, 0); } 
              else                        { g.setColor(0, 255, 0); }
              // The counts turn red above 50 slots or 150 actors.
              g.drawString("Characters: " + characterCount, 10, 10, 0);

              // Show actors
              if (Actor.activeCount > 150)    { g.setColor(255, 0, 0); }
              else                { g.setColor(0, 255, 0); }
              g.drawString("TotalChars: " + Actor.activeCount, 10, 24, 0);
      
              // Show decorations
              g.drawString("Decoration: " + Actor.decorationCount, 10, 38, 0);
        }
    }

  }

  ////////////////////////////////////////////////////////////////////////////////////
  // ACTION PRIVATES
  ////////////////////////////////////////////////////////////////////////////////////
  /**
   * Get the index of the currently run action.
   */
  public static final int getActionState(int slot)
  {
    return getSlots()[(SLOT_TABLE_SIZE * slot) + SLOT_ACTION_STATE];
  }

  /**
   * Set the current action index.
   */
  public static final void setActionState(int slot, int action)
  {
    getSlots()[(SLOT_TABLE_SIZE * slot) + SLOT_ACTION_STATE] = (short) action;
  }

  /**
   * Clear any pending actions
   */
  public static void clearActions(int slot)
  {
    // Run any queued actions.
    int queueSize = getActionState(slot);

    // The action state is used as the number of entries to run. Each entry is run with action 90
    // (relative 1) and then popped.
    while (queueSize > 0)
    {
      // Run the next action.
      runQueuedAction(slot);

      // Remove the action from the queue.
      popQueuedAction(slot);
      queueSize--;
    }

    // Mark the queue as empty.
    setActionState(slot, 0);
  }

  /**
   * Set the first action of the queue.
   */
  public static void setQueuedAction(int slot,int actionType)
  {
    getSlots()[(SLOT_TABLE_SIZE * slot) + SLOT_ACTION_QUEUE] = (short) actionType;
  }

  /**
   * Execute the first queued action.
   */
  public static void runQueuedAction(int slot)
  {
    // Run the action.
    executeAction(slot, getQueuedAction(slot), 90);
  }

  /**
   * Perform the specified Procedure action.
   */
  public static final void triggerActionFor(int slotIndex, int tableIndex)
  {
    // 89 is relative action 0 in executeAction.
    triggerAction(slotIndex, tableIndex, 89);
  }

  /**
   * Return the queued action.
   */
  public static final int getQueuedAction(int slot)
  {
    return getSlots()[SLOT_TABLE_SIZE * slot + SLOT_ACTION_QUEUE];
  }

  /**
   * Add an action to the start of the queue, moving the others back.
   */
  public static void pushQueuedAction(int slot,int actionType)
  {
	short action = (short) actionType;
    int slotOffset = SLOT_TABLE_SIZE * slot;
    int index = slotOffset + SLOT_ACTION_QUEUE;
    int count = 0;

    // Moves entries 0 to 11 up by one. The entry at position 12 is lost, and when the queue was
    // full that includes the -1 terminator.
    for (count = index + SLOT_ACTION_COUNT - 1; count > index; count--)
    {
      slots[count] = slots[count - 1];
    }

    // Add the action to the queue.
    slots[index] = action;
  }

  /**
   * Pop an action off the start of the queue. Returns it while more actions remain, else -1
   * (ReleaseHeldCommand despawns on -1).
   */
  public static int popQueuedAction(int slot)
  {
    // Remove the first action from the queue.
    int slotOffset = (SLOT_TABLE_SIZE * slot + SLOT_ACTION_QUEUE);
    if (slots[slotOffset] == -1)
    {
      return -1;
    }
    short action = slots[slotOffset];

    // Shifts the queue down by one; the loop stops at the -1 that was the terminator.
    for (int index = slotOffset; index < slotOffset + SLOT_ACTION_COUNT - 1; index++)
    {
      slots[index] = slots[index + 1];

      if (slots[index] == -1)
      {
        if (index != slotOffset)
        {
          return action;
        }

        return -1;
      }
    }
    
    // Reached only when all 13 entries were in use; the last position becomes the new terminator.
    slots[slotOffset + SLOT_ACTION_COUNT - 1] = -1;

    return action;
  }

  /**
   * Link a character to its table entry and all parent entries.  This is used when adding characters to the table.
   */
  public static void linkSlot(int slotType,int characterId)
  {
    // Every table entry on the path to the root counts this character. Encoding: -1 for none, the
    // record id for one, -3 for two, and one lower for each further character (-4 for three).
    int T = slotType;
    
    do
    {
      int parentEntry = parentLinks[T];

      // No character linked yet: store the character id
      if (parentEntry == -1)
      {
        parentLinks[T] = (short)characterId;
      }
      // One character already linked: switch to a count of two
      else if (parentEntry >= 0)
      {
        parentLinks[T] = -3;
      }
      // Several characters linked: count one more
      else
      {
        parentLinks[T]--;
      }

      // getParent returns -1 above the root, which ends the walk.
      T = TableData.getParent(T);
    }
    while (T != -1);
  }

  /**
   * Unlink a table entry and all parent entries.  This is used when removing characters from the table.
   */
  public static void unlinkSlot(int slotType)
  {
    int T = slotType;
    
    do
    {
      int parentEntry = parentLinks[T];

      int parentIndex;

      // A single character was linked: clear the link
      if (parentEntry >= 0)
      {
        parentLinks[T] = -1;
      }
      // Two characters were linked: link the remaining one
      else if (parentEntry == -3)
      {
        // Runs after the removed slot is gone (see freeSlot), so the search finds the remaining
        // character.
        parentIndex    = findParentSlot(T);
        parentLinks[T] = (short)getCharacterId(parentIndex);
      }
      // Several more were linked: count one fewer
      else
      {
        parentLinks[T]++;
      }

      T = TableData.getParent(T);
    }
    while (T != -1);
  }

  /**
   * Find the slot of the next character of the specified type. This function provides walking of
   * all chained characters of a given type.
   */
  public static int findNextLinked(int slotType, int slotIndex)
  {
      // Loop through until the target has been found.
      int characterCount = getCharacterCount();

      // Returns the next slot after slotIndex whose type descends from slotType, or -1 at the end
      // of the occupied slots.
      while (slotIndex < characterCount - 1)
      {
          slotIndex++;
          int slotTableIndex = getTypeId(slotIndex);
          
          if (TableData.isAncestor(slotTableIndex, slotType))
          {
              return slotIndex;
          }
      }

      return -1;
  }
}
