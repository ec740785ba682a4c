package dortavan.beans.demo;

import java.util.ListResourceBundle;

/**
 * Resource bundle of the example project "demo", named by Environ.getResourceBundleName.
 */
public class EnvironResource extends ListResourceBundle {

    /**
     * The array is static, so one DemoLocalizedUtility is shared by every lookup of this bundle.
     * The font pairs are numbered from 0 and there are as many as userFontCount says, here 0 and
     * 1.
     */
    private static final Object[][] contents = {
        // charset of the configuration files (UndefConvertTable.txt, trend group files)
        {"configFileEncoding", "UTF-8"},
        {"localizedUtilityInstance", new DemoLocalizedUtility()},
        // fonts of the resource sheet: a name containing the key gets the family of the value
        {"userFontCount", "2"},
        {"userFontKey0", "mono"},
        {"userFontValue0", "Monospaced"},
        {"userFontKey1", "sans"},
        {"userFontValue1", "SansSerif"},
        // markers of the segment indicators
        {"markerFillStar", "\u2605"},
        {"markerStar", "\u2606"},
        {"markerFillTriangle", "\u25b2"},
        {"markerTriangle", "\u25b3"},
        {"markerFillRect", "\u25a0"},
        {"markerRect", "\u25a1"},
        {"markerFillRhombus", "\u25c6"},
        {"markerRhombus", "\u25c7"},
        {"markerFillCircle", "\u25cf"},
        {"markerCircle", "\u25cb"},
        {"markerDot", "\u30fb"},
        {"markerPlus", "+"},
        {"markerAsterisk", "*"},
        {"markerCrisscross", "\u00d7"},
        // names of the trend update types
        {"trendFulltimeUpdate", "each scroll"},
        {"trendFixEndpointUpdate1", "grid scroll 1"},
        {"trendFixEndpointUpdate2", "grid scroll 2"},
        {"trendFixEndpointUpdate3", "grid scroll 3"},
        {"trendFixEndpointUpdate4", "grid scroll 4"},
        {"trendFixEndpointUpdate5", "grid scroll 5"},
        {"trendFixEndpointUpdate6", "grid scroll 6"},
    };

    /**
     * The same array is returned on every call; ListResourceBundle builds its table from it.
     */
    protected Object[][] getContents() {
        return contents;
    }
}
