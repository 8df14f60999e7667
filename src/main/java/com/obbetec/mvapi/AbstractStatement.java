package com.obbetec.mvapi;

/**
 * Adds no members; exposes the bramemex AbstractStatement under com.obbetec.mvapi, and can be
 * instantiated.
 */
public class AbstractStatement extends com.bramemex.mvapi.AbstractStatement
{
}
