/**
 * Reads an action code and a source selector from args, starting at offset. Source 2 targets the
 * id linked through the actor's slot-10 property, and source 1 targets the follow target of its
 * slot-7 property. Any other source targets the actor's own index. When that character has a
 * CharacterManager slot, action+89 is applied to it; otherwise nothing happens.
 */
final class ItemEvent {
   public static final void applyItemEvent(Actor actor, int offset, short[] args) {
      short action = args[offset];
      offset++;
      short source = args[offset];
      offset++;
      int targetCharacter = -1;
      if (source == 2) {
         int property = actor.findSlot(10);
         if (property != -1) {
            targetCharacter = FollowerLink.getLinkedId(property);
         }
      } else if (source == 1) {
         int property = actor.findSlot(7);
         if (property != -1) {
            targetCharacter = FollowBehavior.getTarget(property);
         }
      } else {
         targetCharacter = actor.index;
      }

      int slot = CharacterManager.findSlotByCharacter(targetCharacter);
      if (slot != -1) {
         CharacterManager.applyAction(slot, action + 89);
      }

   }
}
