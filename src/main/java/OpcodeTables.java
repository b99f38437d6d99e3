/**
 * Packed int tables; two table sets that differ only at index 3.
 */
public class OpcodeTables {

    /**
     * Both table sets hold these same arrays, so editing an entry changes it for both modes.
     */
    private static final int[] soundPromptEntries = { 1, -1, 1000, 0, 1000, 570360106, 2, 570360103, 1008, 570360102, 1007 };
    private static final int[] introImageEntries = { 4, 570819069, 17 };
    private static final int[] introHeaderEntries = { 4, -1, -2 };
    /**
     * Public and non-final, so writes through mainEntries or altEntries show in both table sets.
     */
    public static int[] mainEntries = { 1, -1, 8, 570360109, 1000, 570360106, 7, 570360319, -5, 570360075, 1016, 570360324, -4, 570360091, -3, 570360092, 6, 570360093, 5, 570360094, 8 };
    public static int[] altEntries = { 1, 570360081, 1005, 570360108, 1000, 570360106, 5, 570360095, 1005, 570360096, 10, 570360091, -3, 570360092, 6, 570360080, 7 };
    private static final int[] restartConfirmEntries = { 0, 570360090, -2, 570360107, 1006, 570360110, 1 };
    private static final int[] levelSelectEntries = { 1, 570360075, -2, 570360108, 1000, 570360106, 20, 570360114, 2000, 570360115, 2001, 570360116, 2002, 570360117, 2003, 570360118, 2004, 570360119, 2005, 570360120, 2006, 570360121, 2007, 570360122, 2008, 570360123, 2009, 0, 2010, 0, 2011, 0, 2012, 0, 2013, 0, 2014, 0, 2015, 0, 2016, 0, 2017, 0, 2018, 0, 2019 };
    private static final int[] exitConfirmEntries = { 0, 570360087, -2, 570360107, 1001, 570360110, 1 };
    private static final int[] quitConfirmEntries = { 0, 570360086, -2, 570360107, 1002, 570360110, 1 };
    private static final int[] helpEntries = { 0, 570360325, -2, 570360108, 1000, 0, 0 };
    private static final int[] aboutEntries = { 0, 570360337, -2, 570360108, 1000, 0, 0 };
    /**
     * In every table starting with 1, the length is 7 plus twice the value at index 6. Here 4
     * gives 15 ints, settingsEntries has 3 and 13 ints, and gameSettingsEntries has 2 and 11 ints.
     */
    private static final int[] debugSettingsEntries = { 1, -1, -2, 570360108, 1000, 570360106, 4, 0, 1003, 0, 1004, 570360084, 14, 570360082, 1013 };
    private static final int[] gameSettingsEntries = { 1, -1, -2, 570360108, 1000, 570360106, 2, 0, 1003, 0, 1004 };
    /**
     * Matches debugSettingsEntries except for 3 at index 6 and the final pair dropped.
     */
    private static final int[] settingsEntries = { 1, -1, -2, 570360108, 1000, 570360106, 3, 0, 1003, 0, 1004, 570360084, 14 };
    private static final int[] resetConfirmEntries = { 0, 570360089, -3, 570360107, 1011, 570360110, 1 };
    /**
     * Holds a single value, unlike the other tables.
     */
    private static final int[] splashEntries = { 3 };
    private static final int[] failedEntries = { 0, 570360097, 1002, 570360107, 1006, 570360110, 1 };
    private static final int[] completeEntries = { 0, 570360098, 1002, 570360107, 1010, 570360110, 1 };
    private static final int[] gameCompleteEntries = { 0, 570360101, 1000, 0, 1002, 570360106, 1 };

    /** Tables used when {@link GameController#debugMode} is set. */
    public static final int[][] debugTables = {
        soundPromptEntries, mainEntries, altEntries, debugSettingsEntries, gameSettingsEntries,  // [ 0‑4 ]
        aboutEntries, helpEntries, quitConfirmEntries, exitConfirmEntries, levelSelectEntries,  // [ 5‑9 ]
        restartConfirmEntries, splashEntries, failedEntries, completeEntries, resetConfirmEntries,  // [10‑14]
        gameCompleteEntries, introImageEntries, introHeaderEntries                              // [15‑17]
    };

    /** Tables used otherwise; differs only at index 3 (settingsEntries instead of debugSettingsEntries). */
    public static final int[][] normalTables = {
        soundPromptEntries, mainEntries, altEntries, settingsEntries, gameSettingsEntries,
        aboutEntries, helpEntries, quitConfirmEntries, exitConfirmEntries, levelSelectEntries,
        restartConfirmEntries, splashEntries, failedEntries, completeEntries, resetConfirmEntries,
        gameCompleteEntries, introImageEntries, introHeaderEntries
    };

    /**
     * Returns the table at the given index from the set chosen by {@link GameController#debugMode}.
     */
    public static int[] getTable(int index) {
        // index must be 0-17 or an exception is thrown. The mode is checked on every call, so a
        // caller holding an earlier result keeps the old set's array.
        if (GameController.debugMode) {
            return debugTables[index];
        }
        return normalTables[index];
    }
}
