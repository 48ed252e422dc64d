package com.galvimex.sportfive.model.stream;

/** A Twitter post of the home stream. */
public class TwitterItemModel extends BaseSocialItemModel {
}
