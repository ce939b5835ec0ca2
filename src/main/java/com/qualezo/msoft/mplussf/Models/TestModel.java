/*
 * Holds a single name, set once by the constructor and read through getName.
 */
package com.qualezo.msoft.mplussf.Models;

/**
 * Row model of TestAdapter.
 */
public class TestModel {
    private String name;

    public TestModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
