package app.base;

import bar.SupportBar;

/**
 * Declares no members; subclasses get all behavior from SupportBar.
 */
public abstract class AppBase extends SupportBar {

}
