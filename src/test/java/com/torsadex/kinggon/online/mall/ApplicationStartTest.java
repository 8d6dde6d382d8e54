/*
 * Starts the Application under Robolectric and checks what its start leaves behind: the core, temp
 * and download folders, the SQLite tables the app's queries use, and the queue of writable SQL
 * batches. Two batches are queued through orderlyExecWritableSQL. The first pairs an insert with
 * an empty statement; the second inserts a row and then updates it. The queue runs off the main
 * thread, so the test polls until the update is visible and then counts the rows to see which
 * batch took effect.
 */
package com.torsadex.kinggon.online.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Application's start. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void startBuildsFoldersAndDatabaseAndRunsQueuedSql() {
        // Blocks until the asynchronous init has finished, whose last step sets up Fresco, so the
        // folders and the database exist before the asserts run.
        KinggonOnlineMallApplication app = TestSupport.startedApplication();
        assertTrue(KinggonOnlineMallApplication.FILE_CORE.isDirectory());
        assertTrue(KinggonOnlineMallApplication.FILE_TEMP.isDirectory());
        assertTrue(KinggonOnlineMallApplication.FILE_DOWNLOAD.isDirectory());

        List<String> tables = new ArrayList<>();
        // sqlite_master lists every schema object; binding "table" as the argument keeps indexes
        // and views out of the names.
        try (Cursor cursor = app.execQuerySQL("SELECT name FROM sqlite_master WHERE type = ? ORDER BY name", "table")) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        // containsAll lets the database hold more tables than these four, and the list is the
        // failure message so that a missing name shows.
        assertTrue(tables.toString(), tables.containsAll(List.of(
                "ADMINISTRATIVE_REGION", "LOGIN_HISTORY", "PRODUCT_CAROUSEL", "PRODUCT_TYPE")));

        // a failing batch is rolled back; the batches after it still run
        app.orderlyExecWritableSQL(
                new KinggonOnlineMallApplication.ExecSQLInfo(
                        "INSERT INTO LOGIN_HISTORY (USERNAME, PASSWORD, LAST_LOGIN_TIME) VALUES (?, ?, ?)",
                        "someone", "123456", "2026-12-17 09:00:00"),
                new KinggonOnlineMallApplication.ExecSQLInfo(""));
        app.orderlyExecWritableSQL(
                new KinggonOnlineMallApplication.ExecSQLInfo(
                        "INSERT INTO LOGIN_HISTORY (USERNAME, PASSWORD, LAST_LOGIN_TIME) VALUES (?, ?, ?)",
                        "demo", "123456", "2026-12-17 10:00:00"),
                new KinggonOnlineMallApplication.ExecSQLInfo(
                        "UPDATE LOGIN_HISTORY SET PASSWORD = ? WHERE USERNAME = ?", "654321", "demo"));
        // The update only shows once the whole second batch has run, so this waits for it instead
        // of asserting straight away.
        TestSupport.waitUntil("the queued SQL", () -> {
            try (Cursor cursor = app.execQuerySQL("SELECT PASSWORD FROM LOGIN_HISTORY WHERE USERNAME = ?", "demo")) {
                return cursor.moveToFirst() && "654321".equals(cursor.getString(0));
            }
        });
        // One row, the demo row: the someone insert shares its batch with the empty statement and
        // leaves nothing behind.
        try (Cursor cursor = app.execQuerySQL("SELECT COUNT(*) FROM LOGIN_HISTORY")) {
            cursor.moveToFirst();
            assertEquals(1, cursor.getInt(0));
        }
    }
}
