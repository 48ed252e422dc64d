package com.smartadserver.android.library.model;

/**
 * Stand-in for the Smart AdServer SDK's loaded ad. The stand-in never delivers an ad, so no
 * instance is ever made; the type only appears in the "loaded" callbacks.
 */
public class SASAdElement {
}
