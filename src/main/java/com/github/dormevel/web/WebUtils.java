package com.github.dormevel.web;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * Attribute edits run in the page through the driver's JavascriptExecutor.
 */
public class WebUtils {

    /**
     * Adds value at the end of the element's attribute, and returns the attribute's value from
     * before, "" where it had none.
     */
    public static String appendAttribute(WebDriver webDriver, WebElement element, String name, String value) {
        return (String) ((JavascriptExecutor) webDriver).executeScript(
                "var old = arguments[0].getAttribute(arguments[1]) || '';"
                        + "arguments[0].setAttribute(arguments[1], old + arguments[2]); return old;",
                element, name, value);
    }

    public static void setAttribute(WebDriver webDriver, WebElement element, String name, String value) {
        ((JavascriptExecutor) webDriver).executeScript(
                "arguments[0].setAttribute(arguments[1], arguments[2]);", element, name, value);
    }
}
