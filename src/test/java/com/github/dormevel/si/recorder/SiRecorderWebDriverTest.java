/*
 * End-to-end test of SiRecorderWebDriver on a local page in headless Chromium. Nothing is recorded
 * until the enabled key is set in Sys.conf. After that, driver actions and nested element actions
 * are recorded, and quit writes exactly one SiRecorder<digits>.side file into the output folder.
 * The commands of the first recorded test are read back as "command target value" strings and
 * compared in order.
 */
package com.github.dormevel.si.recorder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.dormevel.common.Sys;
import com.github.dormevel.si.spy.SpyExample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.WebElement;

public class SiRecorderWebDriverTest {
    /**
     * The switch key is the driver's class name plus ".enabled".
     */
    private static final String ENABLED_KEY = SiRecorderWebDriver.class.getName() + ".enabled";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Sys.conf is static and shared, so the key is removed after each test to keep recording off
     * for later tests.
     */
    @After
    public void disable() {
        Sys.conf.remove(ENABLED_KEY);
    }

    @Test
    public void recordsWhileEnabledAndWritesSideOnQuit() throws Exception {
        String url = SpyExample.writePage(folder.getRoot()).toURI().toString();
        SiRecorderWebDriver driver = new SiRecorderWebDriver(SpyExample.headlessChromium());
        // The prefix ends in a separator, and the side file is then found directly inside the
        // folder.
        driver.setOutput(folder.getRoot().getPath() + File.separator);

        driver.get(url);
        // The switch is not yet set, so this first get leaves the recording empty.
        assertTrue(driver.getSiRecorder().getRecordedModelTest().getCommands().isEmpty());

        Sys.conf.setProperty(ENABLED_KEY, "true");
        driver.get(url);
        driver.findElement(By.id("q")).sendKeys("hello");
        // The nested lookup is recorded as a single click whose xpath joins //form and .//button
        // into xpath=//form//button.
        driver.findElement(By.xpath("//form")).findElement(By.xpath(".//button")).click();
        WebElement q = driver.findElement(By.id("q"));
        // Two identical isDisplayed calls give a single waitForElementVisible step with 30000, as
        // the expected list shows.
        q.isDisplayed();
        q.isDisplayed();
        // Failed lookups still throw NoSuchElementException, and no step for them appears in the
        // file.
        assertThrows(NoSuchElementException.class, () -> driver.findElement(By.id("none")));
        assertThrows(NoSuchElementException.class, () -> q.findElement(By.id("none")));
        driver.quit();

        File[] sides = folder.getRoot().listFiles((dir, name) -> name.matches("SiRecorder\\d+\\.side"));
        assertEquals(1, sides.length);
        List<String> recorded = new ArrayList<>();
        for (JsonNode c : new ObjectMapper().readTree(sides[0]).get("tests").get(0).get("commands")) {
            recorded.add(c.get("command").asText() + " " + c.get("target").asText() + " " + c.get("value").asText());
        }
        // Steps with an empty value end in a trailing space, as open and click do here.
        assertEquals(Arrays.asList("open " + url + " ", "type id=q hello", "click xpath=//form//button ",
                "waitForElementVisible id=q 30000"), recorded);
    }
}
