/*
 * headlessChromium starts Chrome from fixed paths under /usr/bin with headless switches, and
 * writePage writes a small form page into a folder. SpyWebDriverTest and SiRecorderWebDriverTest
 * use both helpers. main sets the spy and history keys in Sys.conf, then drives SpyWebDriver over
 * that page: it opens it, types into the input and clicks the nested button. It then writes
 * spy.png and quits, and SpyWebDriverTest checks that image and the Spy side file.
 */
package com.github.dormevel.si.spy;

import com.github.dormevel.common.Sys;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

/**
 * Records a short session in headless Chromium with the spy on, and saves a screenshot with the
 * touched input highlighted. Its one argument is the output folder.
 */
public class SpyExample {
    /**
     * The input's inline style lets a test check that it is restored; the button's name serves
     * By.name, and the link serves By.linkText.
     */
    static final String PAGE = "<html><body><form><input id='q' style='color: blue;'>"
            + "<button type='button' name='go'>Go</button></form><a href='#top'>top</a></body></html>";

    public static WebDriver headlessChromium() {
        // ChromeDriver reads its executable path from this JVM system property, not from Sys.conf.
        System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver");
        ChromeOptions options = new ChromeOptions();
        options.setBinary("/usr/bin/chromium");
        // The extra switches turn off background networking, component updates, sync and first-run
        // setup.
        options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking",
                "--disable-component-update", "--disable-sync", "--no-first-run");
        return new ChromeDriver(options);
    }

    public static File writePage(File folder) throws Exception {
        // Overwrites any existing page.html; Commons IO creates missing parent folders.
        File page = new File(folder, "page.html");
        FileUtils.writeStringToFile(page, PAGE, StandardCharsets.UTF_8);
        return page;
    }

    public static void main(String[] args) throws Exception {
        // With no argument, output goes under target/spy-example relative to the working
        // directory.
        File folder = new File(args.length > 0 ? args[0] : "target/spy-example");
        File page = writePage(folder);

        // Both keys are set before the first page action, so every step below is observed.
        Sys.conf.setProperty("com.github.dormevel.si.spy", "true");
        Sys.conf.setProperty("com.github.dormevel.si.spy.history", "true");
        SpyWebDriver driver = new SpyWebDriver(headlessChromium());
        // Prefix for the Spy side file, which lands directly in the folder.
        driver.setOutput(folder.getPath() + File.separator);
        driver.get(page.toURI().toString());
        driver.findElement(By.id("q")).sendKeys("hello");
        driver.findElement(By.xpath("//form")).findElement(By.xpath(".//button")).click();
        // The screenshot is taken before quit, while the browser still holds the highlighted page.
        FileUtils.writeByteArrayToFile(new File(folder, "spy.png"), driver.getScreenshotAs(OutputType.BYTES));
        driver.quit();
    }
}
