package com.galvimex.andsportfive.bo;

/** An item of a time line (live ticker event or social post) that can be sorted by its date. */
public interface ItemDateable {

    /** The item's time in epoch milliseconds. */
    long getItemDate();
}
