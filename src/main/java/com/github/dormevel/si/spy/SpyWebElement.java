/*
 * Wraps one element found through a SpyWebDriver, passing each call to the wrapped element and
 * recording commands into the driver's SiSpy model. click, sendKeys and isDisplayed (when it
 * returns true) record commands; when history spying is on, every listed action and query except
 * getScreenshotAs, toString and the equality methods also adds the element to the driver's history
 * for screenshot highlighting. A command's target is built from the locator that found the element
 * and, for nested XPath lookups, from the parent element's target. Elements found through a
 * wrapper are wrapped again with it as parent, forming a chain.
 */
package com.github.dormevel.si.spy;

import com.github.dormevel.si.model.SiModelCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Point;
import org.openqa.selenium.Rectangle;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Coordinates;
import org.openqa.selenium.interactions.Locatable;
import org.openqa.selenium.remote.FileDetector;
import org.openqa.selenium.remote.RemoteWebElement;

public class SpyWebElement extends RemoteWebElement {

	/**
	 * Equality follows the wrapped element, so wrappers from repeated lookups of one element count
	 * as one in the history set.
	 */
	@Override
	public int hashCode() {
		return el.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj || !(obj instanceof SpyWebElement)) {
			return false;
		}
		return el.equals(((SpyWebElement) obj).el);
	}

	public final SpyWebDriver driver;
	public final WebElement el;
	public final By by;
	public final SpyWebElement parentEl;

	public SpyWebElement(WebDriver driver, WebElement el, By by, SpyWebElement parentEl) {
		// The driver is cast here, so passing anything but a SpyWebDriver throws
		// ClassCastException.
		this.driver = (SpyWebDriver) driver;
		this.el = el;
		this.by = by;
		this.parentEl = parentEl;
	}

	@Override
	public <X> X getScreenshotAs(OutputType<X> target) throws WebDriverException {
		return el.getScreenshotAs(target);
	}

	public void click() {
		// The click runs first, so a failed click records nothing.
		el.click();
		SiModelCommand c = new SiModelCommand();
		c.setCommand("click");
		c.setTarget(getSiBy());
		driver.getSiSpy().tryAppendTargetRequiredCommand(c);
		if (SpyUtils.spyHistory()) {
			driver.addHistory(this);
		}
	}

	public void submit() {
		// Submit and clear record no command; they only add to history.
		el.submit();
		if (SpyUtils.spyHistory()) {
			driver.addHistory(this);
		}
	}

	public void sendKeys(CharSequence... keysToSend) {
		el.sendKeys(keysToSend);
		// Each argument becomes its own "type" command, e.g. sendKeys("ab", "cd") records two
		// commands with values "ab" and "cd".
		for (CharSequence cs : keysToSend) {
			SiModelCommand c = new SiModelCommand();
			c.setCommand("type");
			c.setValue(cs.toString());
			c.setTarget(getSiBy());
			driver.getSiSpy().tryAppendTargetRequiredCommand(c);
		}
		if (SpyUtils.spyHistory()) {
			driver.addHistory(this);
		}
	}

	public void clear() {
		el.clear();
		if (SpyUtils.spyHistory()) {
			driver.addHistory(this);
		}
	}

	public String getTagName() {
		if (SpyUtils.spyHistory()) {
			driver.addHistory(this);
		}
		return el.getTagName();
	}

	public String getAttribute(String name) {
		if (SpyUtils.spyHistory()) {
			driver.addHistory(this);
		}
		return el.getAttribute(name);
	}

	public boolean isSelected() {
		if (SpyUtils.spyHistory()) {
			driver.addHistory(this);
		}
		return el.isSelected();
	}

	public boolean isEnabled() {
		if (SpyUtils.spyHistory()) {
			driver.addHistory(this);
		}
		return el.isEnabled();
	}

	public String getText() {
		if (SpyUtils.spyHistory()) {
			driver.addHistory(this);
		}
		return el.getText();
	}

	public List<WebElement> findElements(By by) {
		if (SpyUtils.spyHistory()) {
			driver.addHistory(this);
		}
		List<WebElement> subEls = el.findElements(by);
		List<WebElement> spies = new ArrayList<>(subEls.size());
		for (WebElement subEl : subEls) {
			spies.add(new SpyWebElement(driver, subEl, by, this));
		}
		return spies;
	}

	public WebElement findElement(By by) {
		if (SpyUtils.spyHistory()) {
			driver.addHistory(this);
		}
		return new SpyWebElement(driver, el.findElement(by), by, this);
	}

	public boolean isDisplayed() {
		if (SpyUtils.spyHistory()) {
			driver.addHistory(this);
		}
		// A wait is recorded only when the element is visible, with value "30000", and is skipped
		// when isRepeatingLastCommand reports a repeat, so a polling loop does not record a wait
		// on every check.
		boolean isDisplayed = el.isDisplayed();
		if (isDisplayed) {
			SiModelCommand c = new SiModelCommand();
			c.setCommand("waitForElementVisible");
			c.setTarget(getSiBy());
			c.setValue("30000");
			if (!driver.getSiSpy().isRepeatingLastCommand(c)) {
				driver.getSiSpy().tryAppendTargetRequiredCommand(c);
			}
		}
		return isDisplayed;
	}

	public Point getLocation() {
		if (SpyUtils.spyHistory()) {
			driver.addHistory(this);
		}
		return el.getLocation();
	}

	public Dimension getSize() {
		if (SpyUtils.spyHistory()) {
			driver.addHistory(this);
		}
		return el.getSize();
	}

	public Rectangle getRect() {
		if (SpyUtils.spyHistory()) {
			driver.addHistory(this);
		}
		return el.getRect();
	}

	public String getCssValue(String propertyName) {
		if (SpyUtils.spyHistory()) {
			driver.addHistory(this);
		}
		return el.getCssValue(propertyName);
	}

	public Coordinates getCoordinates() {
		if (SpyUtils.spyHistory()) {
			driver.addHistory(this);
		}
		// Casts the wrapped element to Locatable, so an element without it throws
		// ClassCastException.
		return ((Locatable) el).getCoordinates();
	}

	public void setFileDetector(FileDetector detector) {
		if (SpyUtils.spyHistory()) {
			driver.addHistory(this);
		}
		((RemoteWebElement) el).setFileDetector(detector);
	}

	@Override
	public String toString() {
		return el.toString();
	}

	/**
	 * Matches the text of an XPath option locator, e.g. By.xpath: .//option[normalize-space(.) =
	 * "Red"] gives "label=Red"; any other locator yields the "Unsupported select option" message.
	 */
	private static Pattern p = Pattern.compile("By\\.xpath: \\.\\/\\/option\\[normalize-space\\(\\.\\) = \"(.+)\"\\]");

	private String asOptionLabel(By by) {
		Matcher m = p.matcher(by.toString());
		if (m.matches()) {
			return "label=" + m.group(1);
		}
		return "Unsupported select option: " + by.toString();
	}

	private String getSiBy() {
		// A locator type that toSiBy does not map leaves the target null.
		String[] siBy = toSiBy(by);
		if (null == siBy) {
			return null;
		}
		// sub element
		if (null != parentEl) {
			// Only an XPath child of an XPath parent whose path starts with "." is joined to the
			// parent; e.g. parent "//form" and child ".//input" give "xpath=//form" + "//input" =
			// "xpath=//form//input", and the parent call recurses up the whole chain.
			if (parentEl.by instanceof By.ByXPath && by instanceof By.ByXPath) {
				if (siBy[1].startsWith(".")) {
					String appendXpath = siBy[1].substring(1);
					// parent
					String parentSiBy = parentEl.getSiBy();
					return parentSiBy + appendXpath;
				}
			}
		}
		// Any other case uses the element's own locator, e.g. By.id: q gives "id=q".
		return siBy[0] + "=" + siBy[1];
	}

	/**
	 * Splits the locator text at the first colon, e.g. "By.id: q" gives {"id", "q"}. Other locator
	 * types give null, and their actions are recorded as disabled steps with "MISSING TARGET".
	 */
	public static String[] toSiBy(By by) {
		String s = by.toString();
		// The limit of 2 keeps any later colons in the value, e.g. "By.cssSelector: a:hover"
		// splits into "By.cssSelector" and " a:hover", then becomes {"css", "a:hover"}.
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
		// Drops the space that follows the colon in the locator text.
		siBy[1] = siBy[1].trim();
		return siBy;
	}
}
