package com.obbetec.mvapi;

/**
 * Holds the constants used in the API.
 */
public class MVConstants extends com.bramemex.mvapi.MVConstants {
    // INHERIT from com.bramemex.mvapi.MVConstants
 }
