/*
 * Keeps one SQLiteOpenHelper for the app and offers static helpers over its database: three region
 * tables, a shopping cart and a browsing history, the last two keyed by product_id. Each static
 * helper first gets the shared instance through getInstance, opens the database with
 * getReadableDatabase, then runs SQL, mostly through NBSSQLiteInstrumentation. Cart writes go
 * through replaceRows, so addToCart and addCartItems overwrite the row with the same product_id
 * instead of adding a second one. Several helpers close the database in their finally block, so
 * the next call reopens it through getReadableDatabase.
 */
package app.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalderel.hcz.bean.GoodsDetailBean;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

public class AppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Shared helper, created lazily by getInstance; the Context passed on the first call is the
     * one it keeps.
     */
    private static AppDatabaseHelper instance = null;

    private AppDatabaseHelper(Context context) {
        // Schema version 2: a fresh install goes through onCreate, and a database still at version
        // 1 goes through onUpgrade.
        super(context, "hcz.db", null, 2);
    }

    /**
     * synchronized so two threads calling at once cannot both see null and build two helpers;
     * after the first call the context argument is ignored.
     */
    public synchronized static AppDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Builds all five tables on a fresh database; IF NOT EXISTS turns each statement into a no-op
     * when its table already exists.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // db is typed SQLiteDatabase, so this test is false for any non-null db and the else
        // branch runs the statement through NBSSQLiteInstrumentation; the same pattern repeats for
        // each statement in this class.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS T_PROVINCE (_ID INTEGER PRIMARY KEY AUTOINCREMENT, REGION_ID TEXT, LOCAL_NAME TEXT, P_REGION_ID TEXT, BK_ID TEXT)");
        } else {
            NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS T_PROVINCE (_ID INTEGER PRIMARY KEY AUTOINCREMENT, REGION_ID TEXT, LOCAL_NAME TEXT, P_REGION_ID TEXT, BK_ID TEXT)");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS T_CITY (_ID INTEGER PRIMARY KEY AUTOINCREMENT, REGION_ID TEXT, LOCAL_NAME TEXT, P_REGION_ID TEXT, BK_ID TEXT)");
        } else {
            NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS T_CITY (_ID INTEGER PRIMARY KEY AUTOINCREMENT, REGION_ID TEXT, LOCAL_NAME TEXT, P_REGION_ID TEXT, BK_ID TEXT)");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS T_DISTRICT (_ID INTEGER PRIMARY KEY AUTOINCREMENT, REGION_ID TEXT, LOCAL_NAME TEXT, P_REGION_ID TEXT, BK_ID TEXT)");
        } else {
            NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS T_DISTRICT (_ID INTEGER PRIMARY KEY AUTOINCREMENT, REGION_ID TEXT, LOCAL_NAME TEXT, P_REGION_ID TEXT, BK_ID TEXT)");
        }
        // Cart rows are keyed by product_id, so a replace with an existing product_id overwrites
        // that row; quantity is stored as TEXT but is summed and read back with getInt.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS t_shopping_car (product_id VARCHAR(128), good_id VARCHAR(128), biku_id VARCHAR(128), quantity TEXT, PRIMARY KEY (product_id) )");
        } else {
            NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS t_shopping_car (product_id VARCHAR(128), good_id VARCHAR(128), biku_id VARCHAR(128), quantity TEXT, PRIMARY KEY (product_id) )");
        }
        // One history entry per product_id; insertOrUpdateHistory refreshes create_time and the
        // price fields when a product is seen again.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS t_user_history (product_id VARCHAR(128), good_id VARCHAR(128), biku_id VARCHAR(128), good_name TEXT,good_pic TEXT,good_price VARCHAR(20),good_mrkprice VARCHAR(20),good_rebate VARCHAR(20),create_time varchar(50), PRIMARY KEY (product_id) )");
        } else {
            NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS t_user_history (product_id VARCHAR(128), good_id VARCHAR(128), biku_id VARCHAR(128), good_name TEXT,good_pic TEXT,good_price VARCHAR(20),good_mrkprice VARCHAR(20),good_rebate VARCHAR(20),create_time varchar(50), PRIMARY KEY (product_id) )");
        }
    }

    /**
     * Runs in one transaction and handles only oldVersion 1, adding the three region tables; the
     * cart and history tables are not touched here. Any other oldVersion reaches default and
     * commits an empty transaction.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.beginTransaction();
            switch (oldVersion) {
                case 1:
                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL("CREATE TABLE IF NOT EXISTS T_PROVINCE (_ID INTEGER PRIMARY KEY AUTOINCREMENT, REGION_ID TEXT, LOCAL_NAME TEXT, P_REGION_ID TEXT, BK_ID TEXT)");
                    } else {
                        NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS T_PROVINCE (_ID INTEGER PRIMARY KEY AUTOINCREMENT, REGION_ID TEXT, LOCAL_NAME TEXT, P_REGION_ID TEXT, BK_ID TEXT)");
                    }
                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL("CREATE TABLE IF NOT EXISTS T_CITY (_ID INTEGER PRIMARY KEY AUTOINCREMENT, REGION_ID TEXT, LOCAL_NAME TEXT, P_REGION_ID TEXT, BK_ID TEXT)");
                    } else {
                        NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS T_CITY (_ID INTEGER PRIMARY KEY AUTOINCREMENT, REGION_ID TEXT, LOCAL_NAME TEXT, P_REGION_ID TEXT, BK_ID TEXT)");
                    }
                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL("CREATE TABLE IF NOT EXISTS T_DISTRICT (_ID INTEGER PRIMARY KEY AUTOINCREMENT, REGION_ID TEXT, LOCAL_NAME TEXT, P_REGION_ID TEXT, BK_ID TEXT)");
                    } else {
                        NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS T_DISTRICT (_ID INTEGER PRIMARY KEY AUTOINCREMENT, REGION_ID TEXT, LOCAL_NAME TEXT, P_REGION_ID TEXT, BK_ID TEXT)");
                        break;
                    }
                    break;
                default :
                    break;
            }
            // Reached only if every statement ran; on an exception the error is printed,
            // endTransaction rolls the work back, and no exception leaves this method.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Returns an open Cursor that the caller must close, or null only when getReadableDatabase
     * returns null; getCartTotal, getCartQuantity and addToCart all read through it.
     */
    public static Cursor query(Context context, String sql, String[] strSelection) {
        SQLiteDatabase db = getInstance(context).getReadableDatabase();
        if (db != null) {
            if (!(db instanceof SQLiteDatabase)) {
                return db.rawQuery(sql, strSelection);
            }
            return NBSSQLiteInstrumentation.rawQuery(db, sql, strSelection);
        }
        return null;
    }

    /**
     * Sums quantity over every cart row, e.g. rows holding 2 and 3 give 5. An aggregate always
     * yields one row, and on an empty cart SUM is NULL, which getInt reads as 0; any exception
     * also leaves total at 0.
     */
    public static int getCartTotal(Context context) {
        Cursor cursor = null;
        int total = 0;
        try {
            cursor = query(context, "select sum(quantity) from t_shopping_car", null);
            if (cursor != null) {
                cursor.moveToFirst();
                total = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return total;
    }

    /**
     * Runs the fixed per-product query with sel as its binding, so sel must hold exactly one
     * product_id; returns that row's quantity, or 0 when no row matches or the read fails.
     */
    public static int getCartQuantity(Context context, String sql, String[] sel) {
        SQLiteDatabase db = getInstance(context).getReadableDatabase();
        Cursor cursor = null;
        int total = 0;
        if (db != null) {
            try {
                cursor = query(context, "select quantity from t_shopping_car where product_id = ?", sel);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        total = cursor.getInt(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // The database is closed after reading; the next helper call reopens it through
                // getReadableDatabase.
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
        }
        return total;
    }

    /**
     * Returns how many rows sql yields with sel bound; insertIfNotExists and insertOrUpdateHistory
     * use it as an existence test. Returns 0 only when db is null, and query exceptions are not
     * caught here but reach the caller's catch.
     */
    public static int count(Context context, String sql, String[] sel) {
        SQLiteDatabase db = getInstance(context).getReadableDatabase();
        if (db != null) {
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.rawQuery(sql, sel);
            } else {
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, sel);
            }
            int count = cursor.getCount();
            cursor.close();
            return count;
        }
        return 0;
    }

    /**
     * Runs insertSql with insertSel only when sql with sel matches no row, and returns true only
     * when that insert ran; a match or an error returns false.
     */
    public static boolean insertIfNotExists(Context context, String sql, String insertSql, String[] sel, String[] insertSel) {

        SQLiteDatabase db = getInstance(context).getReadableDatabase();
        boolean result = false;
        if (db != null) {
            try {
                int isEx = count(context, sql, sel);
                if (isEx <= 0) {
                    db.execSQL(insertSql, insertSel);
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    // Inserts the row if the query finds none, otherwise refreshes the existing history entry
    public static boolean insertOrUpdateHistory(Context context, String sql, String insertSql, String[] sel, String[] insertSel, String[] updateSel) {

        // Returns true only for the insert; the update path returns false even when it succeeds.
        // updateSel must follow the update's placeholder order: create_time, good_name,
        // good_price, good_mrkprice, good_rebate, then product_id.
        SQLiteDatabase db = getInstance(context).getReadableDatabase();
        boolean result = false;
        if (db != null) {
            try {
                int isEx = count(context, sql, sel);
                if (isEx <= 0) {
                    db.execSQL(insertSql, insertSel);
                    result = true;
                } else {
                    db.execSQL("update t_user_history set create_time = ?,good_name=?,good_price=?,good_mrkprice=?,good_rebate=? where  product_id = ?", updateSel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Takes parallel comma-separated lists, e.g. proid "p1,p2", goodid "g1,g2", bkid "b1,b2",
     * quantitys "1,3", and builds one row per index, so p1 gets quantity 1 and p2 gets 3.
     * Quantities replace existing ones instead of adding to them.
     */
    public static boolean addCartItems(Context context, String proid, String goodid, String bkid, String quantitys) {
        boolean isOK = false;
        String[] proarr = proid.split(",");
        String[] bkarr = bkid.split(",");
        String[] goodarr = goodid.split(",");
        String[] quantityarr = quantitys.split(",");
        int proLen = proarr.length;
        int bkLen = bkarr.length;
        int goodLen = goodarr.length;
        int quanLen = quantityarr.length;
        // All four lists must split to the same length; otherwise nothing is written, an error is
        // logged and false is returned.
        if (proLen == bkLen && proLen == goodLen && proLen == quanLen) {
            ContentValues[] values = new ContentValues[proLen];
            ContentValues value = null;
            for (int i = 0; i < proLen; i++) {
                value = new ContentValues();
                value.put("product_id", proarr[i]);
                value.put("good_id", goodarr[i]);
                value.put("biku_id", bkarr[i]);
                value.put("quantity", quantityarr[i]);
                values[i] = value;
            }
            isOK = replaceRows(context, "t_shopping_car", values);
        } else {
            LogUtils.error("MySQLiteUtils", "");
        }

        return isOK;
    }

    /**
     * With params null, sql runs once with no bindings; otherwise it runs once per element, each
     * time bound to that single element, so sql must hold exactly one placeholder. All runs share
     * one transaction, so a failure partway through rolls back the earlier runs and returns false.
     */
    public static boolean executeBatch(Context context, String sql, String[] params) {
        boolean isOK = false;
        SQLiteDatabase db = getInstance(context).getReadableDatabase();
        if (db != null) {
            try {
                db.beginTransaction();
                if (params == null) {
                    db.execSQL(sql, new Object[]{});
                } else {
                    int maxCnt = params.length;
                    for (int i = 0; i < maxCnt; i++) {
                        db.execSQL(sql, new String[]{params[i]});
                    }
                }
                db.setTransactionSuccessful();
                isOK = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
        }
        return isOK;
    }

    /**
     * Replaces each ContentValues row in table inside one transaction, overwriting any row with
     * the same key. Returns true once the loop finishes without an exception; on an exception
     * nothing is committed and false is returned.
     */
    public static boolean replaceRows(Context context, String table, ContentValues[] values) {
        SQLiteDatabase db = getInstance(context).getReadableDatabase();
        boolean isOK = false;
        if (db != null) {
            try {
                db.beginTransaction();
                for (ContentValues value : values) {
                    if (!(db instanceof SQLiteDatabase)) {
                        db.replace(table, null, value);
                    } else {
                        NBSSQLiteInstrumentation.replace(db, table, null, value);
                    }
                }
                db.setTransactionSuccessful();
                isOK = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
        }
        return isOK;
    }

    /**
     * Adds quantity to the cart quantity already stored for data's product_id and writes the sum
     * back through replaceRows; a product not yet in the cart starts from 0.
     */
    public static boolean addToCart(Context context, GoodsDetailBean data, String quantity) {
        SQLiteDatabase db = getInstance(context).getReadableDatabase();
        boolean result = false;
        if (db != null) {
            int quantityInt = 0;
            Cursor cursor = null;
            try {
                cursor = query(context, "select quantity from t_shopping_car where product_id = ?", new String[]{data.getProduct_id()});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        quantityInt = cursor.getInt(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // The database is closed after the read; replaceRows below reopens it through
                // getInstance.
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }

            ContentValues[] arr = new ContentValues[1];
            ContentValues values = new ContentValues();
            values.put("product_id", data.getProduct_id());
            values.put("good_id", data.getGoods_id());
            values.put("biku_id", data.getBiku_id());
            // Integer.parseInt is outside any try, so a non-numeric quantity throws
            // NumberFormatException to the caller.
            int count = quantityInt + Integer.parseInt(quantity);
            // Caps the cart quantity at 99, e.g. 97 already stored plus "5" gives 102, which is
            // stored as 99.
            if (count > 99) {
                count = 99;
            }
            values.put("quantity", count);
            arr[0] = values;
            result = replaceRows(context, "t_shopping_car", arr);
        }
        return result;
    }

}
