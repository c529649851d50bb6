/*
 * Holds seven consecutive int constants, grouped in the nested ResourceIds class, for other code
 * to refer to by name; nothing in this file reads them.
 */
package app.resources;

public final class ResourceHolder {
    public final static class ResourceIds {
        public final static int resourceId1 = 0x7f0d0040;
        public final static int resourceId2 = 0x7f0d0041;
        public final static int resourceId3 = 0x7f0d0042;
        public final static int resourceId4 = 0x7f0d0043;
        public final static int resourceId5 = 0x7f0d0044;
        public final static int resourceId6 = 0x7f0d0045;
        public final static int resourceId7 = 0x7f0d0046;
    }
}
