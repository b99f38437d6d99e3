/**
 * A FollowerPoint that also carries a kind code and a visibility flag.
 */
class FollowerMarker extends FollowerPoint {
    byte kind;
    boolean visible;
}
