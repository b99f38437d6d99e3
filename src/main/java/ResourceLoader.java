public class ResourceLoader {
    public static byte[] applyOverlay(byte[] base, byte[] overlay) {
        // A missing overlay leaves the base bytes unchanged.
        if (overlay == null) {
            return base;
        }
        return ByteArrays.spliceAt41(base, overlay);
    }

    public static byte[] loadResource(int id) {
        // Composite resources are built from a base entry and an overlay entry of the id table
        if ((id & 0x1f000000) == 100663296) {
            int tableIndex = id & 0x7fff;
            // Only ids whose bits 16 to 23 are all zero take the composite path; the overlay id
            // sits two table entries after the base id.
            if ((id & 16711680) == 0) {
                return loadOverlaidResource(ResourceLoader2.idTable[tableIndex], ResourceLoader2.idTable[tableIndex + 2]);
            }
        }
        return ResourceLoader2.loadResource(id);
    }

    public static byte[] loadOverlaidResource(int baseId, int overlayId) {
        // The base id goes back through loadResource, so a base can itself be composite.
        return applyOverlay(loadResource(baseId), ResourceLoader2.loadResource(overlayId));
    }
}
