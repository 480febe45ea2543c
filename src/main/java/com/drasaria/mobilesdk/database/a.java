/*
 * Declares an empty public class with no fields or methods.
 */
package com.drasaria.mobilesdk.database;

public class a {}
