/*
 * Empty class with no members, so it holds no state or behavior.
 */
package com.qualezo.msoft.mplussf.Dialogs;

public class QuestionDialogHelper {
}
