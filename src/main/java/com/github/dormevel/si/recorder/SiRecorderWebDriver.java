/*
 * Wraps a real WebDriver so that, while the enabled property in the system configuration is the
 * string true, navigations are recorded as open commands in its own SiRecorder and the recording
 * is dumped on quit. Found elements come back wrapped so their actions record too; findElement
 * passes its locator along, findElements does not.
 */
package com.github.dormevel.si.recorder;

import com.github.dormevel.common.Sys;
import com.github.dormevel.si.model.SiModelCommand;
import com.github.dormevel.web.driver.BaseWebDriver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * Update model recordWebDriver
 *
 */
public class SiRecorderWebDriver extends BaseWebDriver {
    private static final String KEY = SiRecorderWebDriver.class.getName();
    private static final String ENABLED_KEY = KEY + ".enabled";

    /**
     * Looked up on every call rather than cached here.
     */
    public static boolean enabled() {
        return "true".equals(Sys.conf.getProperty(ENABLED_KEY));
    }

    private SiRecorder siRecorder;

    public SiRecorderWebDriver(WebDriver realWebDriver) {
        super(realWebDriver);
        siRecorder = new SiRecorder();
    }

    @Override
    public void get(String url) {
        super.get(url);
        if (enabled()) {
            SiModelCommand c = new SiModelCommand();
            c.setCommand("open");
            c.setTarget(url);
            siRecorder.tryAppendTargetRequiredCommand(c);
            // The last opened URL also becomes the model's base URL.
            siRecorder.getRecordedModel().setUrl(url);
        }
    }

    /**
     * Prints the JSON under a millisecond-stamped .side name and, if output is set, writes it to
     * output plus that name, joined without a separator. The real driver is quit in finally even
     * if writing fails.
     */
    @Override
    public void quit() {
        try {
            if (enabled()) {
                String fn = "SiRecorder" + System.currentTimeMillis() + ".side";
                String s = getSiRecorder().toString();
                System.out.println(fn + "\r\n\t" + s);

                if (null != getOutput()) {
                    FileUtils.writeStringToFile(new File(getOutput() + fn), s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.quit();
        }
    }

    @Override
    public List<WebElement> findElements(By by) {
        List<WebElement> realWebElements = realWebDriver.findElements(by);
        List<WebElement> myElements = new ArrayList<>();

        if (null != realWebElements && realWebElements.size() > 0) {
            for (WebElement realWebElement : realWebElements) {
                // With no locator and no parent, steps recorded from these elements carry no
                // target.
                myElements.add(new SiRecorderWebElement(realWebElement, this, null, null));
            }
        }
        return myElements;
    }

    @Override
    public WebElement findElement(By by) {
        WebElement realWebElement = realWebDriver.findElement(by);

        if (null == realWebElement) {
            return null;
        }

        return new SiRecorderWebElement(realWebElement, this, by, null);
    }

    public SiRecorder getSiRecorder() {
        return siRecorder;
    }

    private String output;

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }
}
