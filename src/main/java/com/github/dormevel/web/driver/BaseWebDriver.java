/*
 * The objects returned by switchTo, navigate and manage belong to the real driver, as do the
 * elements from both find methods. Anything done through them therefore reaches the browser
 * without passing any subclass code, unless the subclass also overrides the method that returned
 * them. The wrapper holds no state beyond the wrapped driver, so all browser state stays in the
 * real driver.
 */
package com.github.dormevel.web.driver;

import java.util.List;
import java.util.Set;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * Hands every WebDriver method to the wrapped driver; subclasses override what they observe.
 */
public class BaseWebDriver implements WebDriver {
    /**
     * Final and set once in the constructor; a null here only fails, with a NullPointerException,
     * on the first forwarded call.
     */
    protected final WebDriver realWebDriver;

    public BaseWebDriver(WebDriver realWebDriver) {
        this.realWebDriver = realWebDriver;
    }

    @Override
    public void get(String url) {
        realWebDriver.get(url);
    }

    @Override
    public String getCurrentUrl() {
        return realWebDriver.getCurrentUrl();
    }

    @Override
    public String getTitle() {
        return realWebDriver.getTitle();
    }

    @Override
    public List<WebElement> findElements(By by) {
        // The list holds the real driver's own elements, so a subclass that observes element
        // actions must override this and findElement to wrap them.
        return realWebDriver.findElements(by);
    }

    @Override
    public WebElement findElement(By by) {
        return realWebDriver.findElement(by);
    }

    @Override
    public String getPageSource() {
        return realWebDriver.getPageSource();
    }

    @Override
    public void close() {
        realWebDriver.close();
    }

    @Override
    public void quit() {
        realWebDriver.quit();
    }

    @Override
    public Set<String> getWindowHandles() {
        return realWebDriver.getWindowHandles();
    }

    @Override
    public String getWindowHandle() {
        return realWebDriver.getWindowHandle();
    }

    @Override
    public TargetLocator switchTo() {
        return realWebDriver.switchTo();
    }

    @Override
    public Navigation navigate() {
        return realWebDriver.navigate();
    }

    @Override
    public Options manage() {
        return realWebDriver.manage();
    }
}
