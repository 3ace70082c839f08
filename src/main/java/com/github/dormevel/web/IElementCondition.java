package com.github.dormevel.web;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/**
 * Decides whether an element, seen through its driver, meets a condition.
 */
public interface IElementCondition {

    boolean evaluate(WebDriver webDriver, WebElement element);
}
