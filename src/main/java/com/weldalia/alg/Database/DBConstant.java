/*
 * Names the SQLite file, its schema version and the FRM_TABLE column names that DataBaseHelper
 * uses both to build the table and in every query.
 */
package com.weldalia.alg.Database;

public class DBConstant
{

    /**
     * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on databases that
     * already exist.
     */
    public static final int VERSION = 1;
    public static final String DATABASE_NAME = "fmr.db";

    public static final String FRM_TABLE="FRM_TABLE";
    public static final String ID="ID";

    public static final String OFFER_ID="OFFER_ID";

    public static final String PACKAGE_NAME="PACKAGE_NAME";
    public static final String INSTALLED_STATUS="INSTALLED_STATUS";
    public static final String TIMER_STATUS="TIMER_STATUS";
    public static final String REPEAT_DAY="REPEAT_DAY";
    public static final String OFFER_AMOUNT="OFFER_AMOUNT";
    public static final String DURATIOM_AMOUNT="DURATIOM_AMOUNT";
    public static final String INSTALLTION_TIME = "INSTALLTION_TIME";
    public static final String ANDROID = "android";

}
