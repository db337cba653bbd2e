/*
 * Holds three analytics priority group defaults, each set to 100.
 */
package com.alsavio.fitnessfamily;

public class AppConfig {
    public static final int ANALYTICS_PRIORITY_GROUP1_DEFAULT = 100;
    public static final int ANALYTICS_PRIORITY_GROUP2_DEFAULT = 100;
    public static final int ANALYTICS_PRIORITY_GROUP3_DEFAULT = 100;
}
