/*
 * Accumulates recorded steps in a model holding one test, named after a timestamp, whose command
 * list callers append to or insert into. Commands lacking a target are still kept, with a //
 * prefix and a placeholder target. Profile maps are collected alongside, and toString uses them to
 * extract variables by value before rendering the model as pretty JSON. The constructor runs
 * reset, which every other method relies on for the test at index 0.
 */
package com.github.dormevel.si.recorder;

import com.github.dormevel.common.EasyJson;
import com.github.dormevel.common.Reporter;
import com.github.dormevel.common.StringTools;
import com.github.dormevel.si.SiModelProvider;
import com.github.dormevel.si.SiUtils;
import com.github.dormevel.si.model.SiModel;
import com.github.dormevel.si.model.SiModelCommand;
import com.github.dormevel.si.model.SiModelTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * generate model
 *
 */
public class SiRecorder {
    private SiModel recordedModel;
    private List<Map<String, String>> pfList;

    public SiRecorder() {
        reset();
    }

    /**
     * Builds a fresh model whose test at index 0 is the one the append, insert and lookup methods
     * use, and drops all profiles.
     */
    public void reset() {
        recordedModel = new SiModel();
        recordedModel.setName(Reporter.getTimestamp());
        recordedModel.getTests().add(new SiModelTest());
        recordedModel.getTests().get(0).setName("recorder");
        recordedModel.getTests().get(0).setCommands(new ArrayList<SiModelCommand>());
        pfList = new ArrayList<>();

    }

    public void appendCommand(SiModelCommand siModelCommand) {
        recordedModel.getTests().get(0).getCommands().add(siModelCommand);
    }

    /**
     * An empty target turns, for example, command click into //click with target MISSING TARGET.
     */
    public void tryAppendTargetRequiredCommand(SiModelCommand siModelCommand) {
        if (StringTools.isEmpty(siModelCommand.getTarget())) {
            siModelCommand.setCommand("//" + siModelCommand.getCommand());
            siModelCommand.setTarget("MISSING TARGET");
        }

        recordedModel.getTests().get(0).getCommands().add(siModelCommand);
    }

    public void insertCommand(int index, SiModelCommand siModelCommand) {
        recordedModel.getTests().get(0).getCommands().add(index, siModelCommand);
    }

    public SiModel getRecordedModel() {
        return recordedModel;
    }

    public SiModelTest getRecordedModelTest() {
        return recordedModel.getTests().get(0);
    }

    @Override
    public String toString() {
        try {
            // Extraction runs only while the model has exactly one test; a failure is printed and
            // the JSON is still returned.
            if (1 == recordedModel.getTests().size()) {
                SiUtils.extractVariablesByValues(recordedModel, SiUtils.namesByValues(pfList));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return EasyJson.prettyJson(SiModelProvider.toJsonString(recordedModel));
    }

    public void addProfile(Map<String, String> pf) {
        pfList.add(pf);
    }

    /**
     * Profiles are searched in insertion order, so the first map holding the key wins; a key found
     * nowhere yields an empty string.
     */
    public String getProfileValue(String key) {
        for (Map<String, String> pf : pfList) {
            if (pf.containsKey(key)) {
                return pf.get(key);
            }
        }

        return "";
    }

    public void clearProfiles() {
        pfList.clear();
    }

    /**
     * A null target never counts as a repeat, and neither does anything when the list is empty.
     */
    public boolean isRepeatingLastCommand(SiModelCommand c) {
        if (null == c.getTarget()) {
            return false;
        }

        List<SiModelCommand> commands = getRecordedModelTest().getCommands();

        if (null != commands && commands.size() > 0) {
            SiModelCommand lastCommand = commands.get(commands.size() - 1);
            return lastCommand.equals(c);
        }

        return false;
    }
}
