package com.tbruyelle.rxpermissions2;

/**
 * Stand-in for RxPermissions' permission answer (the library is not served by the registry): the
 * permission name(s) and whether they are granted.
 */
public class Permission {

    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
