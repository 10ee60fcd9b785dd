/*
 * Mutable holder for a dialog's width and height in dp, with equality and hashing based on both
 * fields, so two sizes with equal values match as map or set keys.
 */
package com.draratro.snc.ad.param;

public final class VOCIDialogSize {
    public int widthDp;
    public int heightDp;

    public VOCIDialogSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /**
     * Builds a new size purely from the arguments and ignores this instance's current fields.
     */
    public final VOCIDialogSize copy(int widthDp, int heightDp) {
        return new VOCIDialogSize(widthDp, heightDp);
    }

    public final int getHeightDp() {
        return this.heightDp;
    }

    public final int getWidthDp() {
        return this.widthDp;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof VOCIDialogSize) {
                VOCIDialogSize size = (VOCIDialogSize) obj;
                if (this.widthDp == size.widthDp && this.heightDp == size.heightDp) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: width 320 and height 480 give 320*31+480 = 10400; only the two compared fields
        // are used, so equal sizes always share a hash.
        return this.widthDp * 31 + this.heightDp;
    }

    @Override
    public String toString() {
        return "VOCIDialogSize(widthDp=" + this.widthDp + ", heightDp=" + this.heightDp + ")";
    }
}
