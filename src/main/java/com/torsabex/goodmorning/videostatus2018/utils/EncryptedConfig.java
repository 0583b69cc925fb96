/*
 * Holds the encoded inputs that AppUtils passes to decrypt, one public static field per
 * configuration value, plus a content-scheme URI constant. The fields are not final, so anything
 * assigning them before initKeys runs changes what is decrypted.
 */
package com.torsabex.goodmorning.videostatus2018.utils;

import android.net.Uri;

public class EncryptedConfig {

    public static String emptyValue = "";

    /**
     * Paired in AppUtils with a fixed string to produce secretKeyA; the other enc* fields feed
     * their AppUtils fields the same way.
     */
    public static String encKeyPrefix = "LykFy2EwRPqH8EIG4y271w==";
    public static final Uri contentUri = Uri.parse("content://");
    public static String encBaseUrl = "da3z20/2Z5HwKqFTkAdGTj5uNwVh5BQoWjCcNBmxIfs=";
    public static String encPathSuffix = "EyBN87lOC/NpPCUVLdMdOA==";

    public static String encAdPrefix = "vSjBkdp9Kg1gwFMiWJyYIQ==";

    public static String encAdSuffix = "Qbv6cN/A3FiOaQ90BYMvuA==";

    public static String encKeySuffix = "Qujs/aF4pOTUg7DWPdwgNQ==";

    public static String encImageKey = "WJpy9rsMm4Hk1YIsfliNBA==";

    public static String encVideoKey = "nIUvInR9+MbCCCtDYDT4lA==";

    public static String encPromoKey = "UoFmuEdz8cI2aoxdnQJFgA==";

    public static String encPromoSuffix = "ZUF8Abr5qHh4Y0qU8P+itg==";

    public static String encShareKey = "oFCQLIW8IePrtZsmDqSZ/Q==";

    public static String encAnalyticsKey = "QJhk4RuhYHu+hBLs7GCscQ==";

    public static String blankValue = "";

    public static String encDownloadKey = "prV3LDdWEQRC/YgC//cSKA==";
    public static String encDownloadPrefix = "PFmxOfIikM6jG+uoN4N9Og==";

    public static String encDownloadSuffix = "8/TTQaQrBnVHRF+s6n8h2g==";
}
