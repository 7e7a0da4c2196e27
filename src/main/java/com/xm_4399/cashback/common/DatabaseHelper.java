/*
 * Opens the app's SQLite database "xm4399CB.db" at the given version through TASQLiteDatabase,
 * makes sure the entity tables exist, and offers thin query, insert, update and delete wrappers.
 * openDatabase passes two callbacks to the database that set the createOnOpen and dropOnOpen
 * flags, and reads those flags after openWritable returns. Create adds any missing tables. Drop
 * removes every known table, recreates the set and resets the AUTOINCREMENT counters. The
 * constructor opens the database immediately, so the helper can be used as soon as it is built.
 */
package com.xm_4399.cashback.common;

import android.content.Context;

import com.ta.util.db.TASQLiteDatabase;
import com.xm_4399.cashback.main.entity.ListAnswerResultInfos;
import com.xm_4399.cashback.main.entity.ListNineSalesInfo;
import com.xm_4399.cashback.main.entity.NoviceTaskStepInfo;
import com.xm_4399.cashback.main.entity.UserActionInfo;
import com.xm_4399.cashback.mine.entity.ArrPaymentInInfo;
import com.xm_4399.cashback.mine.entity.ArrPaymentOutInfo;
import com.xm_4399.cashback.mine.entity.ListCenterMsgInfo;
import com.xm_4399.cashback.settings.entity.ListFAQInfo;

import java.util.List;

public class DatabaseHelper {
    /**
     * Starts true, so createTables runs on every open whether or not the first callback fires.
     */
    private boolean createOnOpen = true;
    /**
     * Set only by the second callback passed to TASQLiteDatabase.
     */
    private boolean dropOnOpen = false;
    private Context context;
    private TASQLiteDatabase database;

    public DatabaseHelper(Context context, int dbVer) {
        this.context = context;
        openDatabase(dbVer);
    }

    /**
     * Drops eight tables, but createTables recreates only five of them; the nine-sales table and
     * both payment tables stay absent afterwards.
     */
    private void dropAllTables() {
        if (database.hasTable(ListAnswerResultInfos.AnswerResultInfo.class)) {
            database.dropTable(ListAnswerResultInfos.AnswerResultInfo.class);
        }
        if (database.hasTable(ListNineSalesInfo.NineSalesInfo.class)) {
            database.dropTable(ListNineSalesInfo.NineSalesInfo.class);
        }
        if (database.hasTable(ArrPaymentInInfo.PayMentInInfo.class)) {
            database.dropTable(ArrPaymentInInfo.PayMentInInfo.class);
        }
        if (database.hasTable(ArrPaymentOutInfo.PayMentOutInfo.class)) {
            database.dropTable(ArrPaymentOutInfo.PayMentOutInfo.class);
        }
        if (database.hasTable(ListFAQInfo.FaqData.class)) {
            database.dropTable(ListFAQInfo.FaqData.class);
        }
        if (database.hasTable(ListCenterMsgInfo.CenterMsgInfo.class)) {
            database.dropTable(ListCenterMsgInfo.CenterMsgInfo.class);
        }
        if (database.hasTable(NoviceTaskStepInfo.class)) {
            database.dropTable(NoviceTaskStepInfo.class);
        }
        if (database.hasTable(UserActionInfo.class)) {
            database.dropTable(UserActionInfo.class);
        }

        createTables();
        // Emptying sqlite_sequence resets AUTOINCREMENT counters, so rows in the recreated tables
        // are numbered from 1 again.
        database.delete("sqlite_sequence", "1=1", null);
    }

    private void openDatabase(int dbVer) {
        TASQLiteDatabase.TADBParams params = new TASQLiteDatabase.TADBParams();
        params.setDbName("xm4399CB.db");
        params.setDbVersion(dbVer);
        this.database = new TASQLiteDatabase(this.context, params, new Runnable() {
            @Override
            public void run() {
                createOnOpen = true;
            }
        }, new Runnable() {
            @Override
            public void run() {
                dropOnOpen = true;
            }
        });
        // The flags are read after this call, so callbacks that fire while the database opens take
        // effect here.
        database.openWritable(null);
        if (createOnOpen) {
            createTables();
        }
        if (dropOnOpen) {
            dropAllTables();
        }
    }

    private void createTables() {
        // Each hasTable check skips tables that already exist, so repeated calls create nothing
        // twice.
        if (!database.hasTable(ListAnswerResultInfos.AnswerResultInfo.class)) {
            database.creatTable(ListAnswerResultInfos.AnswerResultInfo.class);
        }
        if (!database.hasTable(ListFAQInfo.FaqData.class)) {
            database.creatTable(ListFAQInfo.FaqData.class);
        }
        if (!database.hasTable(ListCenterMsgInfo.CenterMsgInfo.class)) {
            database.creatTable(ListCenterMsgInfo.CenterMsgInfo.class);
        }
        if (!database.hasTable(NoviceTaskStepInfo.class)) {
            database.creatTable(NoviceTaskStepInfo.class);
        }
        if (!database.hasTable(UserActionInfo.class)) {
            database.creatTable(UserActionInfo.class);
        }
    }

    /**
     * Returns null on any exception, so callers see null for a failed query and an empty list for
     * a query with no rows.
     */
    public <T> List<T> query(Class<?> cla, boolean isDistinct, String selection, String groupBy, String having, String orderBy, String limit) {
        List<T> result = null;
        try {
            result = this.database.query(cla, isDistinct, selection, groupBy, having, orderBy, limit);
        } catch (Exception ex) {

        }
        return result;
    }

    public boolean delete(Class<?> cla, String whereClause) {
        // Exceptions from delete and insert reach the caller; only update turns them into false.
        return this.database.delete(cla, whereClause);
    }

    public boolean insert(Object table) {
        return database.insert(table);
    }

    public boolean update(Object table, String whereClause) {
        try {
            return database.update(table, whereClause);
        } catch (Exception eX) {
            return false;
        }
    }
}
