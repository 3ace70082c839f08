/*
 * Finds ${name} references in a string, where the name is one or more characters without braces.
 */
package com.github.dormevel.si.model;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VarExpression {

    public final static Pattern pattern;

    static {
        String varRegex = "(\\$\\{([^\\{\\}]+)\\})";
        pattern = Pattern.compile(varRegex);
    }

    /**
     * Returns each distinct name once; ${a}-${b}${a} gives {a, b}, and ${} is not matched.
     */
    public static Set<String> extractVariableNames(String s) {
        Set<String> variableNameSet = new HashSet<>();
        Matcher matcher = pattern.matcher(s);
        while (matcher.find()) {
            variableNameSet.add(matcher.group(2));
        }
        return variableNameSet;
    }
}
