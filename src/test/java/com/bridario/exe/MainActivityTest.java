/*
 * Starts MainActivity the way the app launches under Robolectric and checks that the Cordova page
 * and its plugins are in place. start() clears FileProvider's per-process cache, builds the
 * activity, then reports the launch page as loaded to the web view's client. The other live-app
 * tests share the same startup through start(), and they reach the Cordova view through appView().
 */
package com.bridario.exe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.content.FileProvider;
import android.webkit.WebView;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The Cordova web view of a started MainActivity. */
    public static CordovaWebView appView(MainActivity activity) throws Exception {
        // The field is declared on CordovaActivity, not MainActivity, so the lookup has to name
        // that class. Reading it by reflection works on any activity after setup.
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return (CordovaWebView) field.get(activity);
    }

    /** Starts MainActivity as Android does, the web view reporting the launch page loaded. */
    public static ActivityController<MainActivity> start() throws Exception {
        // Each test has a new data folder, while FileProvider keeps the roots it found per process.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WebView webView = (WebView) appView(controller.get()).getView();
        String url = appView(controller.get()).getUrl();
        // Robolectric's WebView loads nothing, so the client callbacks are called by hand, in the
        // order a real load fires them, with the URL the view already holds.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        return controller;
    }

    @Test
    public void startLoadsLaunchPageAndReachesPlugins() throws Exception {
        CordovaWebView appView = appView(start().get());
        assertEquals("https://localhost/index.html", appView.getUrl());
        // Each plugin name must resolve through the page's plugin manager; the name is the
        // assertion message, so a failure shows which plugin is missing.
        for (String plugin : new String[]{"ZXLLivePlugin", "CDVRichText", "CDVGetLanuageType"}) {
            assertTrue(plugin, appView.getPluginManager().getPlugin(plugin) != null);
        }
    }
}
