package com.draratro.songpal.dsappli.util;

import java.util.LinkedHashMap;

/**
 * This class reprsent dictionary element.
 */
public class Dictionary {
    /**
     * Dictionary element
     */
    LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

    /**
     * @param key Key.
     * @return Dictionary element object.
     */
    public Object getValue(String key){
        return values.get(key);
    }

    /**
     * @param key Key.
     * @param value Value.
     */
    public void putValue(String key, Object value) {
        values.put(key, value);
    }

    /* (非 Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        // Equality requires exactly the same class, so a subclass instance never equals a
        // Dictionary. Map equality compares entries only and ignores insertion order.
        if((o != null) &&
                o.getClass().equals(this.getClass()) &&
                ((Dictionary)o).values.equals(this.values)){
            return true;
        }

        return false;
    }

    /* (非 Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int  hash = 0;

        if(values != null){
            hash = values.hashCode();
        }

        // Both equal dictionaries add the same offset, so equal objects keep equal hashes. An
        // empty map hashes to 0, so an empty Dictionary gives 581.
        hash += 581;

        return hash;
    }
}
