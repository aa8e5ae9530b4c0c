/*
 * Saves a bucket-fill count of 500 through MyApplication's context and expects a new
 * SharedPreference to read it back.
 */
package com.fenlebex.pixelart.colorbynumber.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fenlebex.pixelart.colorbynumber.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings store keeps a value through MyApplication's context. */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceTest {
    @Test
    public void keepsAValueThroughTheAppContext() {
        Context context = MyApplication.getAppContext();
        // A second instance reads the value back, so it has to live in stored preferences and not
        // in the object.
        new SharedPreference().saveBucketFIllCount(context, 500);
        assertEquals(500, new SharedPreference().getBucketFIllCount(context));
    }
}
