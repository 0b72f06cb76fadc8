package com.lxj.xpopup.core;

/**
 * Stand-in for XPopup (not served by the registry): the settings of one popup. The app only sets a
 * fresh one on each popup it shows and reads none of them, so it holds none.
 */
public class PopupInfo {
}
