/*
 * Tests SiRecorder without a browser. Commands go in through tryAppendTargetRequiredCommand and
 * profiles through addProfile. toString yields indented .side JSON, which the test parses back
 * with Jackson to check versions, commands and the added shell test. A second test checks that the
 * repeat check compares a command only with the last one appended.
 */
package com.github.dormevel.si.recorder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import static com.github.dormevel.si.model.SiModelJobsTest.command;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class SiRecorderTest {

    @Test
    public void recordsPrettySideJsonWithProfileVariables() throws Exception {
        SiRecorder recorder = new SiRecorder();
        recorder.tryAppendTargetRequiredCommand(command("open", "http://localhost/", ""));
        recorder.tryAppendTargetRequiredCommand(command("type", "id=user", "alice"));
        // The empty target is kept, but the step is recorded as "//click" with "MISSING TARGET" as
        // its target.
        recorder.tryAppendTargetRequiredCommand(command("click", "", ""));
        recorder.addProfile(Collections.singletonMap("user", "alice"));
        // A second profile with the same key does not replace the first: user still reads alice,
        // and an unknown key reads "".
        recorder.addProfile(Collections.singletonMap("user", "bob"));
        assertEquals("alice", recorder.getProfileValue("user"));
        assertEquals("", recorder.getProfileValue("password"));

        String json = recorder.toString();
        // The two-space indent before "tests" shows that toString pretty-prints.
        assertTrue(json, json.contains("\n  \"tests\" : ["));
        JsonNode model = new ObjectMapper().readTree(json);
        assertEquals("2.0", model.get("version").asText());
        // The @JsonIgnore lookup map stays out of the output.
        assertFalse(model.has("locatorNamesBylocators"));
        JsonNode commands = model.get("tests").get(0).get("commands");
        // Value "alice" was turned into ${user} through the first profile.
        assertEquals("${user}", commands.get(1).get("value").asText());
        assertEquals("//click", commands.get(2).get("command").asText());
        assertEquals("MISSING TARGET", commands.get(2).get("target").asText());
        // The shell test stores alice into user, then runs the recorded test, named recorder.
        JsonNode shell = model.get("tests").get(1);
        assertEquals("recorder_shell", shell.get("name").asText());
        assertEquals("store", shell.get("commands").get(0).get("command").asText());
        assertEquals("alice", shell.get("commands").get(0).get("target").asText());
        assertEquals("user", shell.get("commands").get(0).get("value").asText());
        assertEquals("recorder", shell.get("commands").get(1).get("target").asText());
    }

    @Test
    public void onlyAnIdenticalLastCommandIsARepeat() {
        SiRecorder recorder = new SiRecorder();
        // An empty recorder has no last command, so nothing counts as a repeat.
        assertFalse(recorder.isRepeatingLastCommand(command("waitForElementVisible", "id=a", "30000")));
        recorder.appendCommand(command("waitForElementVisible", "id=a", "30000"));
        assertTrue(recorder.isRepeatingLastCommand(command("waitForElementVisible", "id=a", "30000")));
        // Differs from the last command only in target, so it is not a repeat.
        assertFalse(recorder.isRepeatingLastCommand(command("waitForElementVisible", "id=b", "30000")));
    }
}
