package com.zaltaro.exitpop.image;

import java.util.Timer;

/** Runs the image loads of one popup. */
public class PopupTimer extends Timer {
}
