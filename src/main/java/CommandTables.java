/**
 *
 * CommandTables - holds static command table arrays.
 *
 */
public final class CommandTables {

    private static final int[] tableC = new int[] { 1, -1, 1000, 0, 1000, 570360106, 2, 570360103, 1008, 570360102, 1007 };

    private static final int[] tableD = new int[] { 4, 570556839, 17 };

    private static final int[] tableE = new int[] { 4, -1, -2 };

    /**
     * Public and mutable; loadConfig overwrites entry 9 of A and entry 16 of B when the demo is
     * enabled.
     */
    public static int[] commandTableA = new int[] { 1, -1, 8, 570360109, 1000, 570360106, 7, 570360237, -5, 570360075, 1016, 570360229, -4, 570360091, -3, 570360092, 6, 570360093, 5, 570360094, 8 };

    public static int[] commandTableB = new int[] { 1, 570360081, 1005, 570360108, 1000, 570360106, 5, 570360095, 1005, 570360096, 10, 570360091, -3, 570360092, 6, 570360080, 7 };

    private static final int[] tableF = new int[] { 0, 570360090, -2, 570360107, 1006, 570360110, 1 };

    private static final int[] tableG = new int[] { 1, 570360075, -2, 570360108, 1000, 570360106, 20, 570360113, 2000, 570360114, 2001, 570360115, 2002, 570360116, 2003, 570360117, 2004, 0, 2005, 0, 2006, 0, 2007, 0, 2008, 0, 2009, 0, 2010, 0, 2011, 0, 2012, 0, 2013, 0, 2014, 0, 2015, 0, 2016, 0, 2017, 0, 2018, 0, 2019 };

    private static final int[] tableH = new int[] { 0, 570360087, -2, 570360107, 1001, 570360110, 1 };

    private static final int[] tableI = new int[] { 0, 570360086, -2, 570360107, 1002, 570360110, 1 };

    private static final int[] tableJ = new int[] { 0, 570360232, -2, 570360108, 1000, 0, 0 };

    private static final int[] tableK = new int[] { 0, 570360247, -2, 570360108, 1000, 0, 0 };

    /**
     * tableN is tableL without its last two values, and tableM is tableL without its last four.
     */
    private static final int[] tableL = new int[] { 1, -1, -2, 570360108, 1000, 570360106, 4, 0, 1003, 0, 1004, 570360084, 14, 570360082, 1013 };

    private static final int[] tableM = new int[] { 1, -1, -2, 570360108, 1000, 570360106, 2, 0, 1003, 0, 1004 };

    private static final int[] tableN = new int[] { 1, -1, -2, 570360108, 1000, 570360106, 3, 0, 1003, 0, 1004, 570360084, 14 };

    private static final int[] tableO = new int[] { 0, 570360089, -3, 570360107, 1011, 570360110, 1 };

    private static final int[] tableP = new int[] { 3 };

    private static final int[] tableQ = new int[] { 0, 570360097, 1002, 570360107, 1006, 570360110, 1 };

    private static final int[] tableR = new int[] { 0, 570360098, 1002, 570360107, 1010, 570360110, 1 };

    private static final int[] tableS = new int[] { 0, 570360101, 1000, 0, 1002, 570360106, 1 };

    /**
     * Both sets hold the same array objects except slot 3 (tableL here, tableN in mainTables), so
     * writes to a shared table show through either set.
     */
    private static int[][] altTables = new int[][] { tableC, commandTableA, commandTableB, tableL, tableM, tableK, tableJ, tableI, tableH, tableG, tableF, tableP, tableQ, tableR, tableO, tableS, tableD, tableE };

    private static int[][] mainTables = new int[][] { tableC, commandTableA, commandTableB, tableN, tableM, tableK, tableJ, tableI, tableH, tableG, tableF, tableP, tableQ, tableR, tableO, tableS, tableD, tableE };

    /**
     * tableId must be 0 to 17; DebugFlags.useAltTables picks the set on every call.
     */
    public static int[] getTable(int tableId) {
        if (DebugFlags.useAltTables) {
            return altTables[tableId];
        }
        return mainTables[tableId];
    }
}
