/*
 * Element counterpart of BaseWebDriver, wrapping a single WebElement. Each getter returns the real
 * element's value unchanged, and each action runs on the real element at once with no extra checks
 * or waits. Both find methods return raw child elements. A subclass that records nested lookups,
 * such as the form-then-button chain in SiRecorderWebDriverTest, must therefore override both to
 * wrap the children it returns.
 */
package com.github.dormevel.web.driver;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Point;
import org.openqa.selenium.Rectangle;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;

/**
 * Hands every WebElement method to the wrapped element; subclasses override what they observe.
 */
public class BaseWebElement implements WebElement {
    /**
     * Final and set only in the constructor; every forwarded call reads through it.
     */
    protected final WebElement realWebElement;

    public BaseWebElement(WebElement realWebElement) {
        this.realWebElement = realWebElement;
    }

    @Override
    public void click() {
        realWebElement.click();
    }

    @Override
    public void submit() {
        realWebElement.submit();
    }

    /**
     * The varargs array goes through as one call, so the real element sees the whole key sequence
     * at once.
     */
    @Override
    public void sendKeys(CharSequence... keysToSend) {
        realWebElement.sendKeys(keysToSend);
    }

    @Override
    public void clear() {
        realWebElement.clear();
    }

    @Override
    public String getTagName() {
        return realWebElement.getTagName();
    }

    @Override
    public String getAttribute(String name) {
        return realWebElement.getAttribute(name);
    }

    @Override
    public boolean isSelected() {
        return realWebElement.isSelected();
    }

    @Override
    public boolean isEnabled() {
        return realWebElement.isEnabled();
    }

    @Override
    public String getText() {
        return realWebElement.getText();
    }

    @Override
    public List<WebElement> findElements(By by) {
        // Children come back unwrapped, so actions on them skip any subclass override.
        return realWebElement.findElements(by);
    }

    @Override
    public WebElement findElement(By by) {
        return realWebElement.findElement(by);
    }

    @Override
    public boolean isDisplayed() {
        return realWebElement.isDisplayed();
    }

    @Override
    public Point getLocation() {
        return realWebElement.getLocation();
    }

    @Override
    public Dimension getSize() {
        return realWebElement.getSize();
    }

    @Override
    public Rectangle getRect() {
        return realWebElement.getRect();
    }

    @Override
    public String getCssValue(String propertyName) {
        return realWebElement.getCssValue(propertyName);
    }

    @Override
    public <X> X getScreenshotAs(OutputType<X> target) throws WebDriverException {
        // Any WebDriverException from the real element propagates unchanged.
        return realWebElement.getScreenshotAs(target);
    }
}
