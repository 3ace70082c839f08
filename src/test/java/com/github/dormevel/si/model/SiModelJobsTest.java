/*
 * Unit tests for SiModel jobs: suite creation, indexing, lookups by id, name and suite regex,
 * extracting one test together with the tests it runs, target reset, syntax checks, appending
 * config stores, and replacing profile values with variables. Each test builds its model from the
 * command and test factories. The steps within a test depend on their order: reIndex is called
 * after each change to the test list and before the lookups and extractions that follow.
 */
package com.github.dormevel.si.model;

import com.github.dormevel.si.SiUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class SiModelJobsTest {

    /**
     * Public so SiRecorderTest can import it statically; each call yields a new random id, yet
     * list assertions still match because ids play no part in equality.
     */
    public static SiModelCommand command(String command, String target, String value) {
        SiModelCommand c = new SiModelCommand();
        c.setCommand(command);
        c.setTarget(target);
        c.setValue(value);
        return c;
    }

    /**
     * A null suite passes through as is, and the tests use it for tests outside any suite.
     */
    private static SiModelTest test(String name, String suite, SiModelCommand... commands) {
        SiModelTest t = new SiModelTest();
        t.setName(name);
        t.setSuite(suite);
        t.getCommands().addAll(Arrays.asList(commands));
        return t;
    }

    /**
     * Passes only when syntaxCheck throws a RuntimeException whose message starts with
     * expectedStart. fail throws an AssertionError, which the catch does not take, so a missing
     * exception still fails the test.
     */
    private static void assertSyntaxError(SiModel model, String expectedStart) {
        try {
            model.syntaxCheck();
            fail("expected " + expectedStart);
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(expectedStart));
        }
    }

    @Test
    public void suitesIndexesExtractionAndTargets() {
        SiModel model = new SiModel();
        SiModelTest login = test("login", "smoke", command("open", "/login", ""));
        SiModelTest buy = test("buy", "shop", command("run", "login", ""), command("click", "id=buy", ""));
        // "other" has an empty suite name, so createSuites yields only the smoke and shop suites
        // checked below.
        model.getTests().addAll(Arrays.asList(login, buy, test("other", "", command("click", "id=x", ""))));
        model.createSuites();
        model.reIndex();
        model.syntaxCheck();

        assertEquals(2, model.getSuites().size());
        assertSame(buy, model.getSiModelTestById(buy.getId()));
        assertSame(login, model.getSiModelTestByName("login"));
        // "sh.*" matches only shop, while "s.*" matches both smoke and shop, giving 2.
        assertEquals("shop", model.getSiModelSuiteListBySuiteNameRegex("sh.*").get(0).getName());
        assertEquals(2, model.getSiModelSuiteListBySuiteNameRegex("s.*").size());

        // buy runs login, so the extract holds buy then login, plus both their suites.
        SiModel extracted = model.extractSiModelForTest("buy");
        assertEquals("Extracted for buy", extracted.getName());
        assertEquals(Arrays.asList(buy, login), extracted.getTests());
        assertEquals(2, extracted.getSuites().size());
        // An unknown test name yields null, not an empty model.
        assertNull(model.extractSiModelForTest("nobody"));
        // checkout runs buy and login while buy also runs login, a diamond; the extract still
        // holds 3 tests, so login is not added twice, and the extract passes its syntax check.
        model.appendTest(test("checkout", null, command("run", "buy", ""), command("run", "login", "")));
        // reIndex follows appendTest so the extraction below can find checkout by name.
        model.reIndex();
        SiModel diamond = model.extractSiModelForTest("checkout");
        assertEquals(3, diamond.getTests().size());
        diamond.syntaxCheck();

        // Of the tests checked below, only the click in buy matches both id=.* and suite shop. It
        // gains one target pair of its test name and "", plus the comment "buy, ", while login's
        // open step gains no targets.
        model.resetTargets("click", "id=.*", "shop");
        SiModelCommand click = buy.getCommands().get(1);
        assertEquals(Collections.singletonList(Arrays.asList("buy", "")), click.getTargets());
        assertEquals("buy, ", click.getComment());
        assertTrue(login.getCommands().get(0).getTargets().isEmpty());
        // clearTargets empties the lists that resetTargets filled.
        model.clearTargets();
        assertTrue(click.getTargets().isEmpty());
    }

    @Test
    public void syntaxCheckErrors() {
        SiModel model = new SiModel();
        SiModelTest a = test("a", null, command("open", "/", ""));
        model.getTests().add(a);
        // Adding the same object twice repeats its id, which is the first error the check reports.
        model.getTests().add(a);
        assertSyntaxError(model, "Suggested SiModelTest UUID");

        // A new test b reusing a's command object repeats that command's id.
        model.getTests().set(1, test("b", null, a.getCommands().get(0)));
        assertSyntaxError(model, "Suggested SiModelCommand UUID");

        // A fresh test with no commands has its own id, so the duplicate name "a" is what fails.
        model.getTests().set(1, test("a", null));
        assertSyntaxError(model, "Duplicated test name: [a]");

        // b runs c, which no test in the model defines.
        model.getTests().set(1, test("b", null, command("run", "c", "")));
        assertSyntaxError(model, "No such test: [c] in test [b]");
    }

    @Test
    public void appendConfigStoresTrimmedProperties() {
        SiModel model = new SiModel();
        // ${config.host} appears twice and ${config.path} once; ${user} has no config prefix.
        model.getTests().add(test("t", null, command("open", "${config.host}/${config.path}", "${user}"),
                command("type", "id=q", "${config.host}")));
        Properties properties = new Properties();
        // Given with surrounding spaces, while path is never set.
        properties.setProperty("host", "  http://localhost ");
        model.appendConfig("setup", "load", properties);

        assertEquals(2, model.getTests().size());
        SiModelTest load = model.getTests().get(1);
        assertEquals("load", load.getName());
        assertEquals("setup", model.getSuites().get(0).getName());
        // host arrives trimmed, the unset path becomes a store with an empty target, and ${user}
        // gets no store; host, though used twice, is stored once.
        assertEquals(Arrays.asList(command("store", "http://localhost", "config.host"),
                command("store", "", "config.path")), load.getCommands());
    }

    @Test
    public void extractVariablesByValuesReplacesWholeValuesOnly() {
        SiModel model = new SiModel();
        // "alice" is a whole value in the first step and a whole target in the second, while
        // "alice2" only contains it.
        SiModelTest t = test("t", "s", command("type", "id=user", "alice"), command("type", "alice", "alice2"));
        model.getTests().add(t);
        List<Map<String, String>> profiles = Collections.singletonList(Collections.singletonMap("user", "alice"));
        SiUtils.extractVariablesByValues(model, SiUtils.namesByValues(profiles));

        // Whole matches in target and value become ${user}; "alice2" is left as it was.
        assertEquals(Arrays.asList(command("type", "id=user", "${user}"), command("type", "${user}", "alice2")),
                t.getCommands());
        SiModelTest shell = model.getTests().get(1);
        assertEquals("t_shell", shell.getName());
        assertEquals("s", shell.getSuite());
        // The added shell test, in the same suite as t, stores alice into user and then runs t.
        assertEquals(Arrays.asList(command("store", "alice", "user"), command("run", "t", "")), shell.getCommands());
    }
}
