package app.base;

import androidx.appcompat.app.ActionBar;

/**
 * Declares no members; subclasses get all behavior from ActionBar.
 */
public abstract class AppBase extends ActionBar {

}
