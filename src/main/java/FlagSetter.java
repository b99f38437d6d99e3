/**
 * Sets the actor active when the next argument is 1, otherwise inactive.
 */
final class FlagSetter {
  public static final void applyFlag(Actor actor, int index, short[] args) {
    short flag = args[index++];
    actor.setActive(flag == 1);
  }
}
