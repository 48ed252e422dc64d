package com.galvimex.andsportfive.share;

/**
 * What a share sends: text only, or text with photos.
 */
public enum TypeSharing {
    TEXT,
    PHOTO
}
