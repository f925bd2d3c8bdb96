/*
 * Checks how HttpUtil.url rewrites a request address from a system property and the stored access
 * token. With the property cleared the address comes back unchanged, and with it set the scheme
 * and host are swapped and the token is appended.
 */
package com.dorvafen.www.dorvafen.myutils.uploadimage;

import static com.dorvafen.www.dorvafen.TestSupport.context;
import static org.junit.Assert.assertEquals;

import com.dorvafen.www.dorvafen.myutils.commonutils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Test
    public void theBackendSettingReplacesSchemeAndHostAndTheTokenIsAdded() {
        // Clear the property first so an override left by another test cannot change the baseline,
        // where the URL must come back exactly as given.
        System.clearProperty(HttpUtil.BACKEND_PROPERTY);
        String url = "https://api.app.example/v1/user/search.html?page=2";
        assertEquals(url, HttpUtil.url(url, context()).toString());

        SPUtils.put(context(), "access_token", "t1");
        System.setProperty(HttpUtil.BACKEND_PROPERTY, "http://127.0.0.1:8080");
        try {
            assertEquals("http://127.0.0.1:8080/v1/user/search.html?page=2&access_token=t1", HttpUtil.url(url, context()).toString());
        } finally {
            // Cleared in finally so a failed assertion cannot leave the override active for later
            // tests in the same JVM.
            System.clearProperty(HttpUtil.BACKEND_PROPERTY);
        }
    }
}
