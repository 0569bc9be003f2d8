/* Stand-in for AppUpdater's display choice (see AppUpdater). */
package com.github.javiersantos.appupdater.enums;

/**
 * The library also offers other values.
 */
public enum Display {
    DIALOG
}
