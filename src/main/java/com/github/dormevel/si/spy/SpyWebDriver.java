/*
 * Wraps a WebDriver so that page opens are recorded as "open" commands in a SiSpy model, and
 * elements found through findElement or findElements come back as SpyWebElement wrappers that
 * record their own actions. Those wrappers report the elements they touch through addHistory into
 * a static map keyed by the wrapped driver, which all instances in the process share. When history
 * spying is on, getScreenshotAs takes that history, restyles the matching visible elements, takes
 * the shot and restores their styles. quit prints the recorded model, optionally writes it to a
 * file, then ends the wrapped driver. Most other calls go straight to the wrapped driver, cast to
 * the interface they need, so a driver lacking that interface throws ClassCastException.
 */
package com.github.dormevel.si.spy;

import com.github.dormevel.common.StringTools;
import com.github.dormevel.si.model.SiModelCommand;
import com.github.dormevel.web.IElementCondition;
import com.github.dormevel.web.WebUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.HasCapabilities;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.html5.LocalStorage;
import org.openqa.selenium.html5.Location;
import org.openqa.selenium.html5.LocationContext;
import org.openqa.selenium.html5.SessionStorage;
import org.openqa.selenium.html5.WebStorage;
import org.openqa.selenium.interactions.HasInputDevices;
import org.openqa.selenium.interactions.HasTouchScreen;
import org.openqa.selenium.interactions.Interactive;
import org.openqa.selenium.interactions.Keyboard;
import org.openqa.selenium.interactions.Mouse;
import org.openqa.selenium.interactions.Sequence;
import org.openqa.selenium.interactions.TouchScreen;
import org.openqa.selenium.internal.FindsByClassName;
import org.openqa.selenium.internal.FindsByCssSelector;
import org.openqa.selenium.internal.FindsById;
import org.openqa.selenium.internal.FindsByLinkText;
import org.openqa.selenium.internal.FindsByName;
import org.openqa.selenium.internal.FindsByTagName;
import org.openqa.selenium.internal.FindsByXPath;
import org.openqa.selenium.mobile.NetworkConnection;

public class SpyWebDriver implements WebDriver, JavascriptExecutor, FindsById, FindsByClassName, FindsByLinkText, FindsByName, FindsByCssSelector, FindsByTagName, FindsByXPath, HasInputDevices, HasCapabilities, Interactive, TakesScreenshot, LocationContext, WebStorage,HasTouchScreen,
		NetworkConnection {
	/**
	 * Hash and equality come from the wrapped driver, so two wrappers around the same driver are
	 * equal, matching how the history map is keyed.
	 */
	@Override
	public int hashCode() {
		return webDriver.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj || !(obj instanceof SpyWebDriver)) {
			return false;
		}
		return webDriver.equals(((SpyWebDriver) obj).webDriver);
	}

	private final WebDriver webDriver;

	/**
	 * Each wrapper owns its own recording, so two wrappers around one driver record separately
	 * while still sharing one history set.
	 */
	private SiSpy siSpy = new SiSpy();

	public SpyWebDriver(WebDriver webDriver) {
		this.webDriver = webDriver;
	}

	@Override
	public void get(String url) {
		// Navigation runs first, so if it throws, no "open" command is recorded and the model URL
		// is unchanged.
		webDriver.get(url);
		SiModelCommand c = new SiModelCommand();
		c.setCommand("open");
		c.setTarget(url);
		siSpy.appendCommand(c);
		// The model URL is overwritten on every get, so it ends up as the last page opened.
		siSpy.getRecordedModel().setUrl(url);
	}

	@Override
	public String getCurrentUrl() {
		return webDriver.getCurrentUrl();
	}

	@Override
	public String getTitle() {
		return webDriver.getTitle();
	}

	@Override
	public List<WebElement> findElements(By by) {
		List<WebElement> els = webDriver.findElements(by);
		List<WebElement> spyEls = new ArrayList<>(els.size());
		for (WebElement el : els) {
			// Each result is wrapped with this driver and the locator used, with no parent, so its
			// recorded target is built from this locator alone; the order of results is kept.
			spyEls.add(new SpyWebElement(this, el, by, null));
		}
		return spyEls;
	}

	@Override
	public WebElement findElement(By by) {
		WebElement el = webDriver.findElement(by);
		return new SpyWebElement(this, el, by, null);
	}

	@Override
	public String getPageSource() {
		return webDriver.getPageSource();
	}

	@Override
	public void close() {
		webDriver.close();
	}

	@Override
	public void quit() {
		// History is cleared before the model is saved; a failure while printing or writing is
		// only printed, and the finally block still drops this driver's history entry and quits
		// the driver.
		try {
			// spy history
			clearHistory();
			// The file name carries the current time in milliseconds, e.g.
			// "Spy1700000000000.side".
			String fn = "Spy" + System.currentTimeMillis() + ".side";
			String s = getSiSpy().toString();
			System.out.println(fn + "\r\n\t" + s);
			if (null != getOutput()) {
				// The output value is joined to the name by plain concatenation, so it needs a
				// trailing separator to act as a directory.
				FileUtils.writeStringToFile(new File(getOutput() + fn), s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			history.remove(webDriver);
			webDriver.quit();
		}
	}

	@Override
	public Set<String> getWindowHandles() {
		return webDriver.getWindowHandles();
	}

	@Override
	public String getWindowHandle() {
		return webDriver.getWindowHandle();
	}

	@Override
	public TargetLocator switchTo() {
		return webDriver.switchTo();
	}

	@Override
	public Navigation navigate() {
		return webDriver.navigate();
	}

	@Override
	public Options manage() {
		return webDriver.manage();
	}

	@Override
	public Object executeScript(String script, Object... args) {
		// SpyWebElement arguments are replaced in place by their wrapped element, so the wrapped
		// driver receives its own element objects; this also changes the array the caller passed.
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof SpyWebElement) {
				args[i] = ((SpyWebElement) args[i]).el;
			}
		}
		return ((JavascriptExecutor) webDriver).executeScript(script, args);
	}

	@Override
	public Object executeAsyncScript(String script, Object... args) {
		// Same in-place unwrapping as executeScript.
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof SpyWebElement) {
				args[i] = ((SpyWebElement) args[i]).el;
			}
		}
		return ((JavascriptExecutor) webDriver).executeAsyncScript(script, args);
	}

	/**
	 * These locator-specific finders return unwrapped elements, so actions on them are neither
	 * recorded nor added to history.
	 */
	@Override
	public WebElement findElementById(String using) {
		return ((FindsById) webDriver).findElementById(using);
	}

	@Override
	public List<WebElement> findElementsById(String using) {
		return ((FindsById) webDriver).findElementsById(using);
	}

	@Override
	public WebElement findElementByClassName(String using) {
		return ((FindsByClassName) webDriver).findElementByClassName(using);
	}

	@Override
	public List<WebElement> findElementsByClassName(String using) {
		return ((FindsByClassName) webDriver).findElementsByClassName(using);
	}

	@Override
	public WebElement findElementByLinkText(String using) {
		return ((FindsByLinkText) webDriver).findElementByLinkText(using);
	}

	@Override
	public List<WebElement> findElementsByLinkText(String using) {
		return ((FindsByLinkText) webDriver).findElementsByLinkText(using);
	}

	@Override
	public WebElement findElementByPartialLinkText(String using) {
		return ((FindsByLinkText) webDriver).findElementByPartialLinkText(using);
	}

	@Override
	public List<WebElement> findElementsByPartialLinkText(String using) {
		return ((FindsByLinkText) webDriver).findElementsByPartialLinkText(using);
	}

	@Override
	public WebElement findElementByName(String using) {
		return ((FindsByName) webDriver).findElementByName(using);
	}

	@Override
	public List<WebElement> findElementsByName(String using) {
		return ((FindsByName) webDriver).findElementsByName(using);
	}

	@Override
	public WebElement findElementByCssSelector(String using) {
		return ((FindsByCssSelector) webDriver).findElementByCssSelector(using);
	}

	@Override
	public List<WebElement> findElementsByCssSelector(String using) {
		return ((FindsByCssSelector) webDriver).findElementsByCssSelector(using);
	}

	@Override
	public WebElement findElementByTagName(String using) {
		return ((FindsByTagName) webDriver).findElementByTagName(using);
	}

	@Override
	public List<WebElement> findElementsByTagName(String using) {
		return ((FindsByTagName) webDriver).findElementsByTagName(using);
	}

	@Override
	public WebElement findElementByXPath(String using) {
		return ((FindsByXPath) webDriver).findElementByXPath(using);
	}

	@Override
	public List<WebElement> findElementsByXPath(String using) {
		return ((FindsByXPath) webDriver).findElementsByXPath(using);
	}

	@Override
	public Keyboard getKeyboard() {
		return ((HasInputDevices) webDriver).getKeyboard();
	}

	@Override
	public Mouse getMouse() {
		return ((HasInputDevices) webDriver).getMouse();
	}

	@Override
	public Capabilities getCapabilities() {
		return ((HasCapabilities) webDriver).getCapabilities();
	}

	@Override
	public void perform(Collection<Sequence> actions) {
		((Interactive) webDriver).perform(actions);
	}

	@Override
	public void resetInputState() {
		((Interactive) webDriver).resetInputState();
	}

	/**
	 * Default highlight rule: true only for input, textarea, select, button and label, compared
	 * after trimming and lowercasing the tag; a null element or an empty tag gives false.
	 */
	private static final IElementCondition HIGHLIGHT_CONDITION = new IElementCondition() {
		@Override
		public boolean evaluate(WebDriver webDriver, WebElement element) {
			if (null == element || StringTools.isEmpty(element.getTagName())) {
				return false;
			}
			String tag = element.getTagName();
			switch (tag.trim().toLowerCase()) {
			case "input":
			case "textarea":
			case "select":
			case "button":
			case "label":
				return true;
			default:
				return false;
			}
		}
	};
	/**
	 * Shared by every wrapper in the process and keyed by the wrapped driver; each set keeps
	 * elements in first-touch order, with duplicates decided by the wrapped element's equality.
	 */
	private static final Map<WebDriver, Set<SpyWebElement>> history = new HashMap<>();
	private static IElementCondition highlightCondition = HIGHLIGHT_CONDITION;
	private static String highlightStyle = "border: solid red;";

	/**
	 * Changes the rule and style for all wrappers at once; a null condition or an empty style
	 * keeps the current value, so setHighlight(null, "outline: blue;") changes only the style.
	 */
	public static void setHighlight(IElementCondition condition, String style) {
		if (null != condition) {
			SpyWebDriver.highlightCondition = condition;
		}
		if (!StringTools.isEmpty(style)) {
			SpyWebDriver.highlightStyle = style;
		}
	}

	@Override
	public <X> X getScreenshotAs(OutputType<X> target) throws WebDriverException {
		// With history spying off, the call falls through to a plain screenshot at the end.
		if (SpyUtils.spyHistory()) {
			// highlight elements
			Set<SpyWebElement> touchedElements = clearHistory();
			Map<SpyWebElement, String> styleByElement = new LinkedHashMap<>();
			if (null != touchedElements) {
				for (SpyWebElement el : touchedElements) {
					try {
						// Calling isDisplayed on a wrapper also records a wait command and puts
						// the element back into history, which is why history is cleared again
						// after the shot.
						if (!el.isDisplayed()) {
							continue;
						}
						if (styleByElement.containsKey(el)) {
							continue;
						}
						// do highlight now
						if (highlightCondition.evaluate(el.driver, el.el)) {
							// override style
							styleByElement.put(el, WebUtils.appendAttribute(el.driver, el.el, "style", highlightStyle));
						}
					} catch (Throwable e) {
						// A failure on one element skips only that element, so one stale element
						// does not block the screenshot.
						continue;
					}
				}
			}
			try {
				// The shot runs inside try so that styles are restored and history cleared even if
				// it throws.
				return ((TakesScreenshot) webDriver).getScreenshotAs(target);
			} finally {
				try {
					// restore original style
					for (SpyWebElement el : styleByElement.keySet()) {
						try {
							// Restore errors are ignored per element so the remaining elements
							// still get their style back.
							WebUtils.setAttribute(el.driver, el.el, "style", styleByElement.get(el));
						} catch (Throwable e) {
						}
					}
				} finally {
					// Drops the history that the isDisplayed checks above added again.
					clearHistory();
				}
			}
		}
		return ((TakesScreenshot) webDriver).getScreenshotAs(target);
	}

	@Override
	public Location location() {
		return ((LocationContext) webDriver).location();
	}

	@Override
	public void setLocation(Location location) {
		((LocationContext) webDriver).setLocation(location);
	}

	@Override
	public LocalStorage getLocalStorage() {
		return ((WebStorage) webDriver).getLocalStorage();
	}

	@Override
	public SessionStorage getSessionStorage() {
		return ((WebStorage) webDriver).getSessionStorage();
	}

	@Override
	public TouchScreen getTouch() {
		return ((HasTouchScreen) webDriver).getTouch();
	}

	@Override
	public ConnectionType getNetworkConnection() {
		return ((NetworkConnection) webDriver).getNetworkConnection();
	}

	@Override
	public ConnectionType setNetworkConnection(ConnectionType type) {
		return ((NetworkConnection) webDriver).setNetworkConnection(type);
	}

	/**
	 * Calls made through the returned driver bypass recording and history.
	 */
	public WebDriver adaptee() {
		return webDriver;
	}

	public SiSpy getSiSpy() {
		return siSpy;
	}

	/**
	 * Called by SpyWebElement when history spying is on; the set for this driver is created on
	 * first use.
	 */
	void addHistory(SpyWebElement el) {
		if (!history.containsKey(webDriver)) {
			history.put(webDriver, new LinkedHashSet<SpyWebElement>());
		}
		if (!history.get(webDriver).contains(el)) {
			history.get(webDriver).add(el);
		}
	}

	/**
	 * Removes and returns the elements touched since the last clear, or null if none were
	 * recorded.
	 */
	public Set<SpyWebElement> clearHistory() {
		if (history.containsKey(webDriver)) {
			return history.remove(webDriver);
		}
		return null;
	}

	/**
	 * Path prefix for saved models; while null, quit only prints the model.
	 */
	private String output;

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}
}
