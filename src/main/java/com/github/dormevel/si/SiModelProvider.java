package com.github.dormevel.si;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.dormevel.si.model.SiModel;

public class SiModelProvider {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * The model as compact .side JSON; the lookups marked @JsonIgnore stay out.
     */
    public static String toJsonString(SiModel siModel) {
        try {
            return MAPPER.writeValueAsString(siModel);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }
}
