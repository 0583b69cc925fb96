/*
 * Holds the database directory path, ending in a slash, which DatabaseHelper's constructor sets.
 */
package com.torsabex.goodmorning.videostatus2018.database;

public class DatabaseConfig {
    public static String databasePath = "";

}
