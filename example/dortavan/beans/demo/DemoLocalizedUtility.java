package dortavan.beans.demo;

import dortavan.util.DLocalizedUtility;

/**
 * Character widths of the example project: characters below U+0100 are one column wide,
 * the others two.
 */
public class DemoLocalizedUtility extends DLocalizedUtility {

    protected boolean doIsStandardWidthChar(String c) {
        // Only the first char is examined; an empty string is not standard width, so its width is
        // 2.
        return c.length() > 0 && c.charAt(0) < 0x100;
    }

    protected int doGetCharWidth(String c) {
        return doIsStandardWidthChar(c) ? 1 : 2;
    }

    protected String doConvertToLocalizedString(String str) {
        return str;
    }
}
