/**
 * Places a patch block at byte offset 41 of a base array, either swapping contents in place
 * (swapRange) or writing into a fresh copy (spliceAt41).
 */
public class ByteArrays {
    private static int[] scratch = new int[3];

    public static void swapRange(byte[] base, byte[] patch){

        for(int i = 0; i < patch.length; i++){
            byte tmp = base[41+i];
            base[41+i] = patch[i];
            patch[i] = tmp;
        }

    }

    public static byte[] spliceAt41(byte[] base, byte[] patch){
        byte[] mix = new byte[base.length];

        System.arraycopy(base, 0, mix, 0, base.length);
        System.arraycopy(patch, 0, mix, 41, patch.length);

        return mix;
    }
}
