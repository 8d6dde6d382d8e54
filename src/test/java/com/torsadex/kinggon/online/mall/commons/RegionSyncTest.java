/*
 * Starts the application, which syncs the administrative regions into its local database, then
 * polls the ADMINISTRATIVE_REGION table until it has rows. Each row is flattened to type, id, name
 * and parent id, so one list comparison covers the whole tree: provinces with parent 0, cities
 * under their province and districts under their city.
 */
package com.torsadex.kinggon.online.mall.commons;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.torsadex.kinggon.online.mall.KinggonOnlineMallApplication;
import com.torsadex.kinggon.online.mall.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start syncs the administrative regions from the stand-in server (which the test
 * Application starts first), through HttpService, its interceptors and the Gson converter.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionSyncTest {

    @Test
    public void appStartFillsRegionsWithTheirParents() {
        KinggonOnlineMallApplication app = TestSupport.startedApplication();
        List<String> rows = new ArrayList<>();
        // The sync finishes some time after start, so rows is cleared and rebuilt on every poll,
        // and the wait ends at the first read that finds rows.
        TestSupport.waitUntil("the synced regions", () -> {
            rows.clear();
            // Ordering by type and then id makes the comparison independent of insertion order,
            // and try-with-resources closes each poll's cursor.
            try (Cursor cursor = app.execQuerySQL("SELECT FTYPE, ROW_ID, FNAME, FSUB_ID FROM ADMINISTRATIVE_REGION ORDER BY FTYPE, ROW_ID")) {
                while (cursor.moveToNext()) {
                    rows.add(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2) + " " + cursor.getString(3));
                }
            }
            return !rows.isEmpty();
        });
        assertEquals(List.of(
                "1 330000 浙江省 0", "1 440000 广东省 0",
                "2 330100 杭州市 330000", "2 330200 宁波市 330000", "2 440100 广州市 440000", "2 440300 深圳市 440000",
                "3 330102 上城区 330100", "3 330106 西湖区 330100", "3 330203 海曙区 330200", "3 330212 鄞州区 330200",
                "3 440104 越秀区 440100", "3 440106 天河区 440100", "3 440304 福田区 440300", "3 440305 南山区 440300"),
                rows);
    }
}
