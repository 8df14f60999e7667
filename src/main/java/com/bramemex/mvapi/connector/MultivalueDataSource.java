package com.bramemex.mvapi.connector;

/**
 * A source of MultiValue data; it declares no members.
 */
public class MultivalueDataSource {
}
