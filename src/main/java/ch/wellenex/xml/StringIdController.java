/*
 * Maps between two parallel arrays, where index i pairs stringIds[i] with names[i]. Lookups go by
 * index, by name or by string ID, and a value that is not found gives "" or -1. The arrays are
 * stored as given, so later changes to them by the caller show through here.
 */
package ch.wellenex.xml;

public class StringIdController {
    private String[] stringIds;
    private String[] names;
    
    public StringIdController(String[] stringIds, String[] names) {
        this.stringIds = stringIds;
        this.names = names;
    }
    
    public String[] getNames() {
        return names;
    }
    
    public String[] getStringIds() {
        return stringIds;
    }
    
    public String getStringID(int id) {
        if(id >= 0 && id < stringIds.length) {
            return stringIds[id];
        } else {
            return "";
        }        
    }
    
    /**
     * Translates a name to its string ID through the shared index, e.g. names {"Red","Blue"} and
     * stringIds {"r","b"}: "Blue" is index 1, giving "b".
     */
    public String getStringID(String name) {
        int id = getIdFromName(name);
        
        if(id < 0) {
            return "";
        } else {
            return stringIds[id];
        }
    }
    
    /**
     * Linear scan where the first match wins if an ID repeats; a null argument throws on equals.
     */
    public int getID(String stringID) {
        int count = stringIds.length;
        
        for(int i = 0; i < count; i++) {
            if(stringID.equals(stringIds[i])) return i;
        }
        
        return -1;
    }
    
    public int getIdFromName(String name) {
        int count = names.length;
        
        for(int i = 0; i < count; i++) {
            if(name.equals(names[i])) return i;
        }
        
        return -1;
    }
    
    public String getName(int id) {
        if(id >= 0 && id < names.length) {
            return names[id];
        } else {
            return "";
        } 
    }

    public String getName(String stringID) {
        int id = getID(stringID);
        
        if(id < 0) {
            return "";
        } else {
            return names[id];
        }
    }

    
}
