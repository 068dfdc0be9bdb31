/*
 * Declares an empty helper class with no fields or methods.
 */
package com.dallero.haitun.helper;

public class SQLiteDatabaseHelper {
}
