/*
 * Starts `WebStandIn` once for the class, then checks what `HttpUtil.load` returns for host-name
 * URLs. Both tests rely on that start.
 */
package com.xm.gorilla.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WebStandIn;

/** HttpUtil reaches the web stand-in by the host names the code names. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @BeforeClass
    public static void startWeb() throws Exception {
        WebStandIn.start();
    }

    @Test
    public void loadsByHostNameOverHttpAndHttps() {
        assertTrue(HttpUtil.load("http://www.appserver.example/config.json").contains("\"tip_list\""));
        // This is the overload that takes a charset name, here over https.
        assertTrue(HttpUtil.load("https://www.appserver.example/config.json", "UTF-8").contains("\"version\""));
    }

    @Test
    public void missingDocumentGivesNoData() {
        // An absent document must give null, not an empty string.
        assertNull(HttpUtil.load("http://www.appserver.example/no-such-document.json"));
    }
}
