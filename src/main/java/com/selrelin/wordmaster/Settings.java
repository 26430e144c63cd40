/*
 * Process-wide settings toggles, filled from preferences by Utils.loadSettings.
 */
package com.selrelin.wordmaster;

class Settings {
    static boolean soundsEnabled = true;
    static boolean clearWrongWordEnabled;
    static boolean timedGameEnabled;
}
