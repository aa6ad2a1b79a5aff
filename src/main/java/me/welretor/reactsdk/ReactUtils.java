/*
 * Static helpers shared by the SDK's screens and the download service: resolving a plugin url
 * against the base-url resource, telling local plugins apart, deriving a url's module name and
 * cached bundle file, and choosing an action-bar colour.
 */
package me.welretor.reactsdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public final class ReactUtils {

    private ReactUtils() {
    }

    /**
     * @throws IllegalArgumentException on a malformed url
     */
    public static String configurePluginUrl(Resources pResources, String pUrl) {
        // A relative name such as Demo.bundle is resolved against the base's directory, while an
        // absolute url comes back unchanged.
        return URI.create(pResources.getString(R.string.react_plugin_base_url)).resolve(pUrl).toString();
    }

    public static boolean isLocal(String pUrl) {
        return StringUtils.startsWithIgnoreCase(pUrl, "local://");
    }

    public static String getModuleName(String pUrl) {
        return StringUtils.substringBefore(StringUtils.substringAfterLast(pUrl, "/"), ".");
    }

    public static File getReactFile(String pUrl, Context pContext) {
        // The name-based UUID is stable for the same url, so a later visit finds the cached
        // bundle; urls differing in any character, even case, get different files.
        String fName = UUID.nameUUIDFromBytes(pUrl.getBytes(StandardCharsets.UTF_8)) + ".bundle";
        return new File(pContext.getFilesDir(), fName);
    }

    public static int getCustomColor(String pColor, int pColorRes, Context pContext) {
        if (StringUtils.isNotBlank(pColor)) {
            try {
                // parseColor accepts forms such as #RRGGBB and #AARRGGBB; anything else throws and
                // falls through to the resource colour.
                return Color.parseColor(pColor);
            } catch (IllegalArgumentException e) {
                // not a colour: the resource is used
            }
        }
        return ContextCompat.getColor(pContext, pColorRes);
    }
}
