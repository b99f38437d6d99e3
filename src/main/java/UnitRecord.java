/**
 * Per-unit fields, package-private, starting at zero or false.
 */
class UnitRecord extends IntBox
{
	short unitType;
	short unitSubtype;
	short unitState;
	short width;
	short height;
	int frameIndex;
	int timer;
	boolean active;
	boolean visible;
	byte flagA;
	byte flagB;
	byte flagC;
}
