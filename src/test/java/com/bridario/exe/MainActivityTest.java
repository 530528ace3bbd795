package com.bridario.exe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The Cordova web view of a started MainActivity. */
    public static CordovaWebView appView(MainActivity activity) throws Exception {
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return (CordovaWebView) field.get(activity);
    }

    @Test
    public void startLoadsLaunchPageAndReachesPlugins() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaWebView appView = appView(activity);
        assertEquals("https://localhost/index.html", appView.getUrl());
        for (String plugin : new String[]{"ZXLLivePlugin", "CDVRichText", "CDVGetLanuageType"}) {
            assertTrue(plugin, appView.getPluginManager().getPlugin(plugin) != null);
        }
    }
}
