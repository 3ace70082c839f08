/*
 * Declares a type with no members; SiModel keeps a list of these.
 */
package com.github.dormevel.si.model;

public class SiModelPlugin {
}
