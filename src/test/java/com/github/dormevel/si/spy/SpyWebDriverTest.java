/*
 * Browser tests for SpyWebDriver on the page from SpyExample. The example test runs main and
 * checks for a red highlight in spy.png and for open, type and click in that order in the Spy side
 * file. The other test checks several things on one page. The highlight leaves the input's style
 * attribute as it was. setHighlight changes both which elements are marked and the style used.
 * Turning history off leaves no green in the next screenshot. A click on a link found by text is
 * recorded in commented-out form. Screenshots are scanned pixel by pixel for a color.
 */
package com.github.dormevel.si.spy;

import com.github.dormevel.common.Sys;
import com.github.dormevel.si.model.SiModelCommand;
import com.github.dormevel.web.IElementCondition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.IntPredicate;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;
import org.openqa.selenium.By;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.WebElement;

/**
 * setHighlight is static, so the example, which expects the default red border, runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SpyWebDriverTest {
    /**
     * The shifts pull the red, green and blue bytes out of a packed ARGB int; 0xFFFF0000 gives
     * 255, 0 and 0, so it passes RED, and the loose bounds admit blended pixels.
     */
    private static final IntPredicate RED = rgb -> (rgb >> 16 & 255) > 200 && (rgb >> 8 & 255) < 60 && (rgb & 255) < 60;
    /**
     * Mirrors RED with the green channel high; 0xFF00FF00 passes.
     */
    private static final IntPredicate GREEN = rgb -> (rgb >> 8 & 255) > 200 && (rgb >> 16 & 255) < 60 && (rgb & 255) < 60;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Sys.conf is static, so both keys are removed after each test to keep the spy off for later
     * tests.
     */
    @After
    public void spyOff() {
        Sys.conf.remove("com.github.dormevel.si.spy");
        Sys.conf.remove("com.github.dormevel.si.spy.history");
    }

    /**
     * Scans column by column and returns at the first matching pixel; false only once every pixel
     * has failed.
     */
    private static boolean shows(byte[] png, IntPredicate color) throws Exception {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (color.test(image.getRGB(x, y))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void example_recordsAndHighlightsTouchedElements() throws Exception {
        // main quits its own driver, so this test only reads the files left in the folder.
        SpyExample.main(new String[] {folder.getRoot().getPath()});

        assertTrue(shows(FileUtils.readFileToByteArray(new File(folder.getRoot(), "spy.png")), RED));
        File[] sides = folder.getRoot().listFiles((dir, name) -> name.matches("Spy\\d+\\.side"));
        assertEquals(1, sides.length);
        String side = FileUtils.readFileToString(sides[0], StandardCharsets.UTF_8);
        // (?s) lets the dots cross line breaks, so the pattern demands open, type and click in
        // this order across the pretty-printed JSON.
        assertTrue(side, side.matches("(?s).*\"command\" : \"open\",\\s+\"target\" : \"file:.*page\\.html\".*"
                + "\"command\" : \"type\",\\s+\"target\" : \"id=q\",.*\"value\" : \"hello\".*"
                + "\"command\" : \"click\",\\s+\"target\" : \"xpath=//form//button\".*"));
    }

    @Test
    public void highlightRestoresStyleFollowsSettingsAndDisablesLinkTextClick() throws Exception {
        File page = SpyExample.writePage(folder.getRoot());
        Sys.conf.setProperty("com.github.dormevel.si.spy", "true");
        Sys.conf.setProperty("com.github.dormevel.si.spy.history", "true");
        SpyWebDriver driver = new SpyWebDriver(SpyExample.headlessChromium());
        // The finally block quits the browser even when an assertion fails.
        try {
            driver.get(page.toURI().toString());
            WebElement q = driver.findElement(By.id("q"));
            q.sendKeys("a");
            // Red shows after typing, while the element's style attribute still reads its original
            // value.
            assertTrue(shows(driver.getScreenshotAs(OutputType.BYTES), RED));
            assertEquals("color: blue;", q.getAttribute("style"));

            IElementCondition buttons = (webDriver, element) -> "button".equals(element.getTagName());
            // From here only elements whose tag is button get the green border.
            SpyWebDriver.setHighlight(buttons, "border: solid rgb(0, 255, 0);");
            // Typing into the input again no longer draws a border, so no red remains in the next
            // screenshot.
            q.sendKeys("b");
            driver.findElement(By.name("go")).click();
            byte[] png = driver.getScreenshotAs(OutputType.BYTES);
            assertTrue(shows(png, GREEN));
            assertFalse(shows(png, RED));

            driver.findElement(By.name("go")).click();
            // With history switched off, the next screenshot shows no green, though the button was
            // just clicked.
            Sys.conf.setProperty("com.github.dormevel.si.spy.history", "false");
            assertFalse(shows(driver.getScreenshotAs(OutputType.BYTES), GREEN));

            // A click on an element found by link text is recorded as "//click" with "MISSING
            // TARGET", the same form as for an empty target.
            driver.findElement(By.linkText("top")).click();
            List<SiModelCommand> commands = driver.getSiSpy().getRecordedModelTest().getCommands();
            assertEquals("//click | MISSING TARGET | ", commands.get(commands.size() - 1).toString());
        } finally {
            driver.quit();
        }
    }
}
