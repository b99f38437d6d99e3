/**
 * One keyframe of a KeyframeAnimation: fields package-private, starting at zero or false.
 */
class UnitRecord extends IntBox
{
	short startTime;
	short x;
	short y;
	short width;
	short height;
	int scrollX;
	int scrollY;
	boolean active;
	boolean visible;
	byte archetype;
	byte sequence;
	byte flagC;
}
