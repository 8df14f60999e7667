package com.obbetec.mvapi;

/**
 * Adds no members; exposes the bramemex AbstractConnection under the com.obbetec.mvapi package.
 */
public abstract class AbstractConnection extends com.bramemex.mvapi.AbstractConnection {}
