/*
 * A test has a random UUID id that is fixed at construction and has no setter, a name and suite
 * that both start null, and an ordered command list that starts empty. getCommands returns the
 * live list, so the tests add steps through it; setCommands swaps in the given list reference
 * without copying it.
 */
package com.github.dormevel.si.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A named list of commands; a non-empty suite name groups it in SiModel.createSuites().
 */
public class SiModelTest {

    private String id = UUID.randomUUID().toString();
    private String name;
    private String suite;
    private List<SiModelCommand> commands = new ArrayList<>();

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSuite() {
        return suite;
    }

    public void setSuite(String suite) {
        this.suite = suite;
    }

    public List<SiModelCommand> getCommands() {
        return commands;
    }

    public void setCommands(List<SiModelCommand> commands) {
        this.commands = commands;
    }
}
