/**
 * A FollowerPoint that also carries a kind code.
 */
class FollowerMarker extends FollowerPoint {
    byte kind;
}
