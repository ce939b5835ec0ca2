/*
 * Empty class with no members.
 */
package com.qualezo.msoft.mplussf.Managers;

public class PreferenceManager {
}
