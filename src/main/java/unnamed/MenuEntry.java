/*
 * Stores one level entry for the menu: a slot, a display name and a kind. writeTo serializes it
 * into the owning Text's saveData, using the byte count byteSize reports.
 */
package unnamed;

public class MenuEntry {

    private final Text owner;
    public int slot;
    public int kind;
    public String name;

    public MenuEntry(Text text, int slot, String name, int type) {

        owner = text;
        kind = type;
        this.slot = slot;
        this.name = name;
    }

    public int byteSize() {
        return 2 + ((name.length()) * 2);
    }

    public int writeTo(int pos) {

        owner.saveData[pos++] = (byte) slot;
        owner.saveData[pos++] = (byte) name.length();

        // each character is split into two 7-bit parts, low part first
        for (int n = 0; n < name.length(); n++) {

            // Character 233, for example, is stored as 105 then 1.
            int m = name.charAt(n) % 128;

            owner.saveData[pos++] = (byte) m;

            m = name.charAt(n) / 128;

            owner.saveData[pos++] = (byte) m;
        }
        return pos;
    }
}
