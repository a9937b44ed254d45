package com.obmevan.hinolms.models;

import java.util.List;

/**
 * Plain holder built in code, not from JSON, pairing a resource type (its MIME type) with its
 * resources.
 */
public class Type {
    private final String name;
    private final List<Resource> resources;

    public String getName() {
        return name;
    }

    public List<Resource> getResources() {
        return resources;
    }

    /**
     * The list is kept by reference, not copied, so later changes to it show through
     * getResources().
     */
    public Type(String name, List<Resource> resources) {
        this.name = name;
        this.resources = resources;
    }
}
