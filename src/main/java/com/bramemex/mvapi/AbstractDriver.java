package com.bramemex.mvapi;

/**
 * The parent of MVDriver.
 */
public abstract class AbstractDriver {
}
