/*
 * Turns literal command values and targets into variable references, and for every test that had
 * one adds a companion test that stores those literals and then runs it. extractVariablesByValues
 * takes a literal-to-name map, which namesByValues can build by inverting name-to-value maps.
 */
package com.github.dormevel.si;

import com.github.dormevel.si.model.SiModel;
import com.github.dormevel.si.model.SiModelCommand;
import com.github.dormevel.si.model.SiModelTest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SiUtils {

    public static void extractVariablesByValues(SiModel siModel, Map<String, String> varNamesByValues) {
        Set<SiModelTest> shellTests = new HashSet<>();
        for (SiModelTest siModelTest : siModel.getTests()) {
            Set<String> valuesAppearedInTest = new HashSet<>();
            for (SiModelCommand siModelCommand : siModelTest.getCommands()) {
                String commandValue = siModelCommand.getValue();
                // Only a whole-field match is replaced, so the replace always yields exactly
                // ${name}; with the map {admin=user}, a value of admin becomes ${user}, while
                // admin2 is left alone.
                if (!commandValue.isEmpty()) {
                    for (String value : varNamesByValues.keySet()) {
                        if(commandValue.equals(value)) {
                            valuesAppearedInTest.add(value);
                            commandValue = commandValue.replace(value, "${" + varNamesByValues.get(value) + "}");
                            siModelCommand.setValue(commandValue);
                        }
                    }

                }
                String commandTarget = siModelCommand.getTarget();
                if (!commandTarget.isEmpty()) {
                    for (String value : varNamesByValues.keySet()) {
                        if(commandTarget.equals(value)) {
                            valuesAppearedInTest.add(value);
                            commandTarget = commandTarget.replace(value, "${" + varNamesByValues.get(value) + "}");
                            siModelCommand.setTarget(commandTarget);
                        }
                    }

                }
            }
            // The shell test for test login is named login_shell and keeps its suite. It stores
            // each found literal under its name (store admin into user) and ends with run login.
            if(valuesAppearedInTest.size() > 0) {
                SiModelTest shellTest = new SiModelTest();
                shellTest.setName(siModelTest.getName() + "_shell");
                shellTest.setSuite(siModelTest.getSuite());
                for (String value : valuesAppearedInTest) {
                    String name = varNamesByValues.get(value);
                    SiModelCommand storeCommand = new SiModelCommand();
                    storeCommand.setCommand("store");
                    storeCommand.setTarget(value);
                    storeCommand.setValue(name);
                    shellTest.getCommands().add(storeCommand);
                }
                SiModelCommand runCommand = new SiModelCommand();
                runCommand.setCommand("run");
                runCommand.setTarget(siModelTest.getName());
                shellTest.getCommands().add(runCommand);
                shellTests.add(shellTest);
            }
        }
        // Shell tests are appended only after the loop, because adding to the tests list while the
        // for-each walks it would throw ConcurrentModificationException for an ArrayList.
        for(SiModelTest shellTest : shellTests) {
            siModel.getTests().add(shellTest);
        }
    }

    /**
     * When two names share a value the last one put wins, so [{a=x}, {b=x}] gives {x=b}; within
     * one map the winner follows HashMap order.
     */
    public static Map<String, String> namesByValues(List<Map<String, String>> pfs) {
        Map<String, String> result = new HashMap<>();
        for (Map<String, String> pf : pfs) {
            for (String name : pf.keySet()) {
                String value = pf.get(name);
                result.put(value, name);
            }
        }
        return result;
    }
}
