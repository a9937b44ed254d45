/*
 * Pairs a Module with a list of its courses and two counters, count and passed, all supplied by
 * the caller. Without Gson annotations, it is built in code rather than from JSON.
 */
package com.obmevan.hinolms.models;

import java.util.List;

public class Section {
    private final Module module;
    private final List<Course> courses;
    /**
     * Neither value is computed here, and nothing ties them to courses.size() or keeps passed at
     * or below count.
     */
    private final int count;
    private final int passed;

    public Module getModule() {
        return module;
    }

    public List<Course> getCourses() {
        return courses;
    }

    public int getCount() {
        return count;
    }

    public int getPassed() {
        return passed;
    }

    public Section(Module module, List<Course> courses, int count, int passed) {
        this.module = module;
        this.courses = courses;
        this.count = count;
        this.passed = passed;
    }
}
