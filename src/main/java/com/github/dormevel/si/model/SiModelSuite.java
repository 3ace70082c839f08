/*
 * Name starts null while the list starts empty; getTests returns the live list, and setTests swaps
 * in the given list reference without copying it.
 */
package com.github.dormevel.si.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of tests, held by their ids.
 */
public class SiModelSuite {

    private String name;
    private List<String> tests = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getTests() {
        return tests;
    }

    public void setTests(List<String> tests) {
        this.tests = tests;
    }
}
