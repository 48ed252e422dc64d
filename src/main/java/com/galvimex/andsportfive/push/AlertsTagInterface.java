package com.galvimex.andsportfive.push;

import java.util.List;

/** Implemented by the application: the push tags the user can switch on and off. */
public interface AlertsTagInterface {

    List<String> getAllTags();
}
