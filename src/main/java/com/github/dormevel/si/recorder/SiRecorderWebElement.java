/*
 * Wraps a real WebElement so that click, sendKeys and a true isDisplayed each append a command to
 * the driver's recorder after the real action runs. The target comes from the locator the element
 * was found with: Selenium's By text is split into strategy and value and turned into
 * strategy=value. Elements from findElement keep their locator and parent, so a relative XPath
 * child can join its parent's path; elements from findElements get neither.
 */
package com.github.dormevel.si.recorder;

import com.github.dormevel.si.model.SiModelCommand;
import com.github.dormevel.web.driver.BaseWebElement;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

/**
 * Update model webElement
 *
 */
public class SiRecorderWebElement extends BaseWebElement {
    private static Pattern p = Pattern.compile("By\\.xpath: \\.\\/\\/option\\[normalize-space\\(\\.\\) = \"(.+)\"\\]");
    public final SiRecorderWebDriver siRecorderWebDriver;
    public final By by;
    public final SiRecorderWebElement parentElement;

    public SiRecorderWebElement(WebElement realWebElement, SiRecorderWebDriver siRecorderWebDriver, By by, SiRecorderWebElement parentElement) {
        super(realWebElement);
        this.siRecorderWebDriver = siRecorderWebDriver;
        this.by = by;
        this.parentElement = parentElement;
    }

    @Override
    public void click() {
        realWebElement.click();
        SiModelCommand c = new SiModelCommand();
        c.setCommand("click");
        c.setTarget(getSiBy());
        siRecorderWebDriver.getSiRecorder().tryAppendTargetRequiredCommand(c);
    }

    @Override
    public void sendKeys(CharSequence... keysToSend) {
        realWebElement.sendKeys(keysToSend);

        // Each argument becomes its own type command, so sendKeys("a", "b") records two steps with
        // values a and b.
        for (CharSequence cs : keysToSend) {
            SiModelCommand c = new SiModelCommand();
            c.setCommand("type");
            c.setValue(cs.toString());
            c.setTarget(getSiBy());
            siRecorderWebDriver.getSiRecorder().tryAppendTargetRequiredCommand(c);
        }
    }

    @Override
    public boolean isDisplayed() {
        boolean isDisplayed = realWebElement.isDisplayed();

        if (isDisplayed) {
            SiModelCommand c = new SiModelCommand();
            c.setCommand("waitForElementVisible");
            c.setTarget(getSiBy());
            // The wait value is fixed; a command equal to the last recorded one is skipped, so
            // consecutive checks need not stack up.
            c.setValue("30000");

            if (!siRecorderWebDriver.getSiRecorder().isRepeatingLastCommand(c)) {
                siRecorderWebDriver.getSiRecorder().tryAppendTargetRequiredCommand(c);
            }
        }

        return isDisplayed;
    }

    @Override
    public List<WebElement> findElements(By by) {
        List<WebElement> realSubWebElements = realWebElement.findElements(by);
        List<WebElement> mySubWebElements = new ArrayList<>(realSubWebElements.size());

        if (null != realSubWebElements && realSubWebElements.size() > 0) {
            for (WebElement realSubWebElement : realSubWebElements) {
                mySubWebElements.add(new SiRecorderWebElement(realSubWebElement, siRecorderWebDriver, null, null));
            }
        }

        return mySubWebElements;
    }

    @Override
    public WebElement findElement(By by) {
        WebElement realSubWebElement = realWebElement.findElement(by);

        if (null == realSubWebElement) {
            return null;
        }

        return new SiRecorderWebElement(realSubWebElement, siRecorderWebDriver, by, this);
    }

    private String asOptionLabel(By by) {
        Matcher m = p.matcher(by.toString());

        if (m.matches()) {
            return "label=" + m.group(1);
        }

        // in case of other types
        return "Unsupported select option: " + by.toString();
    }

    /**
     * Returns null when there is no locator or its strategy is unsupported.
     */
    private String getSiBy() {
        String[] siBy = toSiBy(by);

        if (null == siBy) {
            return null;
        }

        // A dot-prefixed XPath under an XPath parent is relative: the dot is dropped and the rest
        // appended to the parent's full target, e.g. parent //form and child .//input give
        // xpath=//form//input, recursing up through parents.
        if (null != parentElement
                && null != parentElement.by
                && parentElement.by instanceof By.ByXPath
                && by instanceof By.ByXPath) {

            // the by contains MY xpath and should be extracted, and inherit the root path of the parent
            if (siBy[1].startsWith(".")) {
                String appendXpath = siBy[1].substring(1);
                String parentSiBy = parentElement.getSiBy();
                return parentSiBy + appendXpath;
            }
        }

        return siBy[0] + "=" + siBy[1];
    }

    /**
     * Splits at the first colon only, so "By.cssSelector: a:hover" gives ["css", "a:hover"].
     * Strategies outside the four cases give null.
     */
    public static String[] toSiBy(By by) {
        if (null == by) {
            return null;
        }

        String s = by.toString();
        String[] siBy = s.split(":", 2);

        switch (siBy[0].trim()) {
            case "By.xpath":
                siBy[0] = "xpath";
                break;
            case "By.id":
                siBy[0] = "id";
                break;
            case "By.cssSelector":
                siBy[0] = "css";
                break;
            case "By.name":
                siBy[0] = "name";
                break;
            default:
                return null;
        }

        siBy[1] = siBy[1].trim();
        return siBy;
    }
}
