/**
 * Stores rectangles as four parallel arrays indexed by id, each with seven entries. init must run
 * first: it creates the arrays and restarts allocateId, which hands out 0, 1, 2 and so on. Every
 * accessor indexes all four arrays with the same id. copyRect overwrites the target's fields with
 * the source's. inflateRect grows a rectangle on every side. For example, (10,10,20,20) inflated
 * by 2 becomes (8,8,24,24), and a negative amount shrinks it.
 */
public class RectPool {
   public static int nextId;
   public static int[] xs;
   public static int[] ys;
   public static int[] ws;
   public static int[] hs;

   public static final void init() {
      xs = new int[7];
      ys = new int[7];
      ws = new int[7];
      hs = new int[7];
      nextId = 0;
   }

   public static final int allocateId() {
      int id = nextId;
      nextId++;
      return id;
   }

   public static final void setRect(int id, int x, int y, int width, int height) {
      xs[id] = x;
      ys[id] = y;
      ws[id] = width;
      hs[id] = height;
   }

   public static final void copyRect(int from, int to) {
      xs[to] = xs[from];
      ys[to] = ys[from];
      ws[to] = ws[from];
      hs[to] = hs[from];
   }

   public static final void inflateRect(int id, int amount) {
      xs[id] -= amount;
      ys[id] -= amount;
      ws[id] += amount * 2;
      hs[id] += amount * 2;
   }

   public static final int getX(int id) {
      return xs[id];
   }

   public static final int getY(int id) {
      return ys[id];
   }

   public static final int getWidth(int id) {
      return ws[id];
   }

   public static final int getHeight(int id) {
      return hs[id];
   }

   public static final void setX(int id, int value) {
      xs[id] = value;
   }

   public static final void setY(int id, int value) {
      ys[id] = value;
   }

   public static final void setWidth(int id, int value) {
      ws[id] = value;
   }

   public static final void setHeight(int id, int value) {
      hs[id] = value;
   }

   public static final void moveX(int id, int delta) {
      xs[id] += delta;
   }

   public static final void moveY(int id, int delta) {
      ys[id] += delta;
   }

   public static final void growWidth(int id, int delta) {
      ws[id] += delta;
   }

   public static final void growHeight(int id, int delta) {
      hs[id] += delta;
   }
}
