/*
 * Checks how OpenInFilter reads brace-delimited groups of key=value pairs and matches an intent or
 * a package name against them. A target matches when every key of any one group fits it, and text
 * with no braces matches nothing.
 */
package com.pelvaro.APIContainment.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenInFilterTest {

    @Test
    public void eachGroupMatchesOnItsOwnKeys() {
        OpenInFilter filter = new OpenInFilter("{action=android.intent.action.VIEW scheme=http}{package=com.example.viewer}");
        // The scheme comparison ignores case, so "HTTP" in the URI still fits scheme=http.
        assertTrue(filter.contains(new Intent(Intent.ACTION_VIEW, Uri.parse("HTTP://host/x"))));
        assertFalse(filter.contains(new Intent(Intent.ACTION_VIEW, Uri.parse("ftp://host/x"))));
        assertTrue(filter.contains("com.example.viewer"));
        // The SEND action fits no group, so this explicit intent matches only through its
        // component's package.
        Intent explicit = new Intent(Intent.ACTION_SEND).setComponent(new ComponentName("com.example.viewer", "A"));
        assertTrue(filter.contains(explicit));
        assertFalse(filter.contains("com.example.other"));
        // A space between two groups is accepted, and the package group still matches.
        assertTrue(new OpenInFilter("{action=android.intent.action.SEND} {package=com.example.viewer}").contains("com.example.viewer"));
    }

    @Test
    public void textWithoutGroupsMatchesNothing() {
        assertFalse(new OpenInFilter("").contains("com.example.viewer"));
        assertFalse(new OpenInFilter("package=com.example.viewer").contains("com.example.viewer"));
    }
}
