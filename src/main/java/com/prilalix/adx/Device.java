package com.prilalix.adx;

/**
 * The audio-jack reader that QDDrveSo.initADX sets up before loading the drivers; the drivers
 * themselves talk to it, so it carries no state of its own.
 */
public class Device {
}
