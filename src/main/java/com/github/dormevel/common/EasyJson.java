/*
 * Reformats JSON text by parsing it into a Jackson tree with one shared ObjectMapper and writing
 * that tree back through the default pretty printer; a parse failure is rethrown unchecked,
 * keeping its Jackson cause.
 */
package com.github.dormevel.common;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class EasyJson {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Returns the same JSON, indented. Invalid JSON throws IllegalArgumentException.
     */
    public static String prettyJson(String json) {
        try {
            return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(MAPPER.readTree(json));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
