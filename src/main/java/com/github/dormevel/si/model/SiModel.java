/*
 * Holds a test project: tests made of commands, named suites listing test ids, urls and plugins,
 * with the lookup maps marked to be skipped by Jackson. The id, name and suite lookups are filled
 * only by reIndex, so getSiModelTestById, getSiModelTestByName, the suite regex search,
 * resetTargets and extractSiModelForTest see the lists as they were at the last reIndex call;
 * adding tests or suites later needs another reIndex. createSuites rebuilds suite membership from
 * each test's suite field, and syntaxCheck rejects duplicate ids and names and dangling run
 * targets. extractSiModelForTest and appendConfig build new models or tests from the current ones.
 */
package com.github.dormevel.si.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

public class SiModel {

    /**
     * Variables whose names start with this prefix are filled by appendConfig from properties,
     * keyed by the rest of the name.
     */
    public static final String CONFIG_PREFIX = "config.";

    /**
     * Each new instance, the copy constructor included, gets a fresh random id; syntaxCheck also
     * checks it against every test and command id.
     */
    private String id = UUID.randomUUID().toString();

    private String version = "2.0";
    private String name = "";
    private String url = "";
    private List<SiModelTest> tests = new ArrayList<>();
    private List<SiModelSuite> suites = new ArrayList<>();
    private List<String> urls = new ArrayList<>();
    private List<SiModelPlugin> plugins = new ArrayList<>();

    @JsonIgnore
    private Map<String, SiModelTest> testById = new HashMap<>();
    @JsonIgnore
    private Map<String, SiModelTest> testByName = new HashMap<>();
    @JsonIgnore
    private Map<String, SiModelSuite> suiteByName = new HashMap<>();
    @JsonIgnore
    private Map<String, List<String>> locatorNamesBylocators = new HashMap<>();
    /**
     * Insertion-ordered so appendConfig emits its store commands in the order variables are first
     * seen.
     */
    @JsonIgnore
    private Set<String> variableNameSet = new LinkedHashSet<>();

    public SiModel() {
    }

    /**
     * Copies the lists' elements, not the elements themselves, so both models share the same test
     * and suite objects. Id, version, locator map and lookups are not copied, and the new model
     * needs reIndex before any lookup.
     */
    public SiModel(SiModel siModel) {
        this.name = siModel.getName();
        this.url = siModel.getUrl();
        this.tests.addAll(siModel.getTests());
        this.suites.addAll(siModel.getSuites());
        this.urls.addAll(siModel.getUrls());
        this.plugins.addAll(siModel.getPlugins());
    }

    @Override
    public String toString() {
        // For example name shop with the default version gives shop.2.0.
        return name + "." + version;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<SiModelTest> getTests() {
        return tests;
    }

    public void setTests(List<SiModelTest> tests) {
        this.tests = tests;
    }

    public List<SiModelSuite> getSuites() {
        return suites;
    }

    public void setSuites(List<SiModelSuite> suites) {
        this.suites = suites;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public List<SiModelPlugin> getPlugins() {
        return plugins;
    }

    public void setPlugins(List<SiModelPlugin> plugins) {
        this.plugins = plugins;
    }

    public Map<String, List<String>> getLocatorNamesBylocators() {
        return locatorNamesBylocators;
    }

    public void setLocatorNamesBylocators(Map<String, List<String>> locatorNamesBylocators) {
        this.locatorNamesBylocators = locatorNamesBylocators;
    }

    /**
     * Builds new maps instead of clearing the old ones; a later test or suite with the same id or
     * name replaces an earlier one in its map.
     */
    public void reIndex() {
        testById = new HashMap<>();
        testByName = new HashMap<>();
        suiteByName = new HashMap<>();
        for (SiModelTest siModelTest : getTests()) {
            testById.put(siModelTest.getId(), siModelTest);
            testByName.put(siModelTest.getName(), siModelTest);
        }
        for (SiModelSuite siModelSuite : getSuites()) {
            suiteByName.put(siModelSuite.getName(), siModelSuite);
        }
    }

    public SiModelTest getSiModelTestById(String key) {
        return testById.get(key);
    }

    public SiModelTest getSiModelTestByName(String key) {
        return testByName.get(key);
    }

    /**
     * String.matches needs the whole name to match, so smoke.* finds smoke_login but moke does
     * not; the list follows HashMap order, not suite order.
     */
    public List<SiModelSuite> getSiModelSuiteListBySuiteNameRegex(String regex) {
        List<SiModelSuite> list = new ArrayList<>();
        for (String key : suiteByName.keySet()) {
            if (key.matches(regex)) {
                list.add(suiteByName.get(key));
            }
        }
        return list;
    }

    /**
     * Empties each command's list of target pairs; the single target string is kept.
     */
    public void clearTargets() {
        for (SiModelTest siModelTest : getTests()) {
            for (SiModelCommand siModelCommand : siModelTest.getCommands()) {
                siModelCommand.getTargets().clear();
            }
        }
    }

    /**
     * For every command whose name and target both fully match the regexes, appends a [test name,
     * empty] pair for each test id of each matching suite, and adds that name plus a comma to the
     * comment. Nothing is removed first, so a second call duplicates the pairs unless clearTargets
     * runs in between.
     */
    public void resetTargets(String cmdRegex, String tgtRegex, String suiteRegex) {
        // Any exception, such as a bad regex or a suite test id missing from testById, ends the
        // pass and is thrown on, leaving earlier commands already changed.
        try {
            for (SiModelTest siModelTest : getTests()) {
                for (SiModelCommand siModelCommand : siModelTest.getCommands()) {
                    String command = siModelCommand.getCommand();
                    String target = siModelCommand.getTarget();
                    if (command.matches(cmdRegex) && target.matches(tgtRegex)) {
                        for (String name : suiteByName.keySet()) {
                            if (name.matches(suiteRegex)) {
                                SiModelSuite siModelSuite = suiteByName.get(name);
                                for (String testId : siModelSuite.getTests()) {
                                    String testName = testById.get(testId).getName();
                                    siModelCommand.getTargets().add(Arrays.asList(testName, ""));
                                    siModelCommand.setComment(siModelCommand.getComment() + testName + ", ");
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Collects test ids per non-empty suite field in test order, then adds missing ids to existing
     * suites without duplicates, or creates a new suite. For example, tests A and B in s1 and C in
     * s2, with an existing s1 of [A], give s1 [A, B] and a new s2 [C]. Ids are never removed from
     * a suite, and suiteByName is not updated here.
     */
    public void createSuites() {
        Map<String, List<String>> testIdsBySuiteName = new HashMap<>();
        for (SiModelTest siModelTest : getTests()) {
            String suite = siModelTest.getSuite();
            if (null != suite && !suite.isEmpty()) {
                if (!testIdsBySuiteName.containsKey(suite)) {
                    testIdsBySuiteName.put(suite, new LinkedList<>());
                }
                testIdsBySuiteName.get(suite).add(siModelTest.getId());
            }
        }
        Map<String, SiModelSuite> existingSuitesByName = new HashMap<>();
        for (SiModelSuite siModelSuite : getSuites()) {
            existingSuitesByName.put(siModelSuite.getName(), siModelSuite);
        }
        for (String suiteName : testIdsBySuiteName.keySet()) {
            if (existingSuitesByName.containsKey(suiteName)) {
                for (String testId : testIdsBySuiteName.get(suiteName)) {
                    if (!existingSuitesByName.get(suiteName).getTests().contains(testId)) {
                        existingSuitesByName.get(suiteName).getTests().add(testId);
                    }
                }
            } else {
                SiModelSuite siModelSuite = new SiModelSuite();
                siModelSuite.setName(suiteName);
                siModelSuite.setTests(testIdsBySuiteName.get(suiteName));
                getSuites().add(siModelSuite);
            }
        }
    }

    /**
     * Stops at the first problem with a RuntimeException. Ids of the model, its tests and their
     * commands share one map, so any two of them with equal ids clash, and the message offers a
     * fresh random UUID to use instead.
     */
    public void syntaxCheck() {
        variableNameSet.clear();
        Map<String, Object> modelsById = new HashMap<>();
        modelsById.put(getId(), this);
        for (SiModelTest siModelTest : getTests()) {
            String siModelTestId = siModelTest.getId();
            if (modelsById.containsKey(siModelTestId)) {
                throw new RuntimeException(
                        "Suggested SiModelTest UUID [" + UUID.randomUUID().toString() + "] for [" + siModelTest.toString() + "] to resolve the conflict with [" + modelsById.get(siModelTestId).toString() + "]");
            }
            modelsById.put(siModelTestId, siModelTest);

            for (SiModelCommand siModelCommand : siModelTest.getCommands()) {
                String siModelCommandId = siModelCommand.getId();
                if (modelsById.containsKey(siModelCommandId)) {
                    throw new RuntimeException(
                            "Suggested SiModelCommand UUID [" + UUID.randomUUID().toString() + "] for [" + siModelCommand.toString() + "] in test [" + siModelTest.toString() + "] to resolve the conflict with [" + modelsById.get(siModelCommandId).toString() + "]");
                }
                modelsById.put(siModelCommandId, siModelCommand);

            }
        }

        // A local map is used instead of the index, so this check works without reIndex.
        Map<String, SiModelTest> testByName = new HashMap<>();
        for (SiModelTest test : getTests()) {
            String testName = test.getName();
            if (testByName.containsKey(test.getName())) {
                throw new RuntimeException("Duplicated test name: [" + testName + "]");
            }
            testByName.put(test.getName(), test);
        }

        // Every run command must name a test in this model; other commands are not checked.
        for (SiModelTest test : getTests()) {
            for (SiModelCommand siModelCommand : test.getCommands()) {
                if ("run".equals(siModelCommand.getCommand())) {
                    String target = siModelCommand.getTarget();
                    if (!testByName.containsKey(target)) {
                        throw new RuntimeException("No such test: [" + target + "] in test [" + test.toString() + "]");
                    }
                }
            }
        }

    }

    /**
     * Looks the root up in the name index, so reIndex must have run, and returns null for an
     * unknown name. Walks run commands breadth first to collect the root and every test it runs
     * directly or indirectly. The new model shares those test objects, gets suites only from their
     * suite fields, and is reindexed so its own lookups work.
     */
    public SiModel extractSiModelForTest(String testName) {
        SiModelTest rootTest = getSiModelTestByName(testName);
        if(null == rootTest) {
            return null;
        }
        SiModel siModel = new SiModel();
        siModel.setName("Extracted for " + rootTest.toString());
        siModel.setUrl(getUrl());
        Queue<SiModelTest> testQueue = new LinkedList<>();
        // A test already added is skipped, so a test run twice, or a cycle, is added once.
        testQueue.add(rootTest);

        while (testQueue.size() > 0) {
            SiModelTest currTest = testQueue.poll();
            if (siModel.getTests().contains(currTest)) {
                continue;
            }
            siModel.getTests().add(currTest);
            for (SiModelCommand cmd : currTest.getCommands()) {
                if ("run".equals(cmd.getCommand())) {
                    SiModelTest requiredSiModelTest = getSiModelTestByName(cmd.getTarget());
                    // A run target missing from the index stops the extraction.
                    if (null == requiredSiModelTest) {
                        throw new RuntimeException("No such test: [" + cmd.toString() + "] which is required by test [" + currTest.toString() + "]");
                    }
                    testQueue.add(requiredSiModelTest);
                }
            }
        }
        siModel.createSuites();
        siModel.reIndex();
        return siModel;
    }

    /**
     * Suites are rebuilt but the lookups are not, so the added tests are found by id or name only
     * after reIndex; set order decides their position.
     */
    public void appendTests(Set<SiModelTest> tests) {
        getTests().addAll(tests);
        createSuites();
    }

    public void appendTest(SiModelTest test) {
        getTests().add(test);
        createSuites();
    }

    /**
     * Gathers every ${...} name from all command targets and values, then builds one store command
     * for each config. name, with the trimmed property value as target. With a timeout property of
     * ' 30 ', ${config.timeout} yields store 30 into config.timeout. A missing property stores an
     * empty string.
     */
    public void appendConfig(String suiteName, String testName, Properties properties) {

        variableNameSet.clear();
        for (SiModelTest test : getTests()) {
            for (SiModelCommand siModelCommand : test.getCommands()) {
                variableNameSet.addAll(VarExpression.extractVariableNames(siModelCommand.getTarget()));
                variableNameSet.addAll(VarExpression.extractVariableNames(siModelCommand.getValue()));
            }
        }
        SiModelTest loadConfig = new SiModelTest();
        loadConfig.setSuite(suiteName);
        // A null or blank test name falls back to the new test's id.
        testName = null != testName && !testName.trim().isEmpty() ? testName : loadConfig.getId();
        loadConfig.setName(testName);
        for (String variableName : variableNameSet) {
            if (variableName.startsWith(CONFIG_PREFIX)) {
                String key = variableName.substring(CONFIG_PREFIX.length());
                String value = properties.getProperty(key);
                value = null == value ? "" : value;
                value = value.trim();

                SiModelCommand siModelCommand = new SiModelCommand();
                siModelCommand.setCommand("store");
                siModelCommand.setTarget(value);
                siModelCommand.setValue(variableName);
                loadConfig.getCommands().add(siModelCommand);
            }
        }
        // appendTest also puts the new test into suiteName through createSuites; a null or empty
        // suite name leaves it out of every suite.
        appendTest(loadConfig);
    }
}
