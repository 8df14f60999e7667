package com.obbetec.mvapi.utility;

/**
 * Adds no members; exposes the library's MVString under com.obbetec.mvapi.
 */
public class MVString extends com.bramemex.mvapi.utility.MVString {
}
