package com.galvimex.sportfive.model.stream;

/** A Instagram post of the home stream. */
public class InstagramItemModel extends BaseSocialItemModel {
}
