package com.draratro.songpal.localplayer.mediadb.provider;

/**
 * The interface for Favorite's operator
 */
public interface IFavoriteOperator {
    /**
     * Removes all items from Favorite
     */
    void clear();

    /**
     * Replaces items with all given id array
     *
     * @param ids the array of favorite item
     * @return true if succeeds, otherwise false
     */
    boolean replaceAll(long[] ids);

    /**
     * Adds the item into Favorite
     *
     * @param id the favorite item id
     * @return true if succeeds, otherwise false
     */
    boolean add(long id);

    /**
     * Restores Favorite from the backup
     */
    void restore();

    /**
     * Removes the item from Favorite
     *
     * @param id the favorite item id
     * @return the number of row affected
     */
    int remove(long id);
}
