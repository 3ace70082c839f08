/*
 * Holds one recorded step as mutable strings that start as "" rather than null, so toString and
 * equals never meet null unless a setter passes one. The id is a random UUID fixed at construction
 * and has no setter. Comment and the alternative targets ride along with the step but play no part
 * in equals, hash or toString.
 */
package com.github.dormevel.si.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * One step of a test. Equality and hash follow command, target and value only, so a repeated step
 * is seen as a repeat whatever its id.
 */
public class SiModelCommand {

    private String id = UUID.randomUUID().toString();
    private String comment = "";
    private String command = "";
    private String target = "";
    /**
     * Has no setter; getTargets hands out this list itself, so callers add and clear entries in
     * place.
     */
    private List<List<String>> targets = new ArrayList<>();
    private String value = "";

    @Override
    public String toString() {
        // For command "click", target "id=buy" and value "" this gives "click | id=buy | ", the
        // form SpyWebDriverTest compares against.
        return command + " | " + target + " | " + value;
    }

    @Override
    public int hashCode() {
        // Uses exactly the three fields that equals compares, so equal commands always share a
        // hash bucket.
        return Objects.hash(command, target, value);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SiModelCommand)) {
            return false;
        }
        SiModelCommand other = (SiModelCommand) obj;
        return Objects.equals(command, other.command) && Objects.equals(target, other.target)
                && Objects.equals(value, other.value);
    }

    public String getId() {
        return id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public List<List<String>> getTargets() {
        return targets;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
