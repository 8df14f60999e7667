package com.obbetec.mvapi;

/**
 * Adds no members; its parent is the bramemex AbstractStatement, not a driver class.
 */
public abstract class AbstractDriver extends com.bramemex.mvapi.AbstractStatement {}
