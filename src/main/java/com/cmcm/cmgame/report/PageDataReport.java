/*
 * Sends caller-supplied data under the table fixed at construction; the package-private
 * constructor means only this package can create new tables.
 */
package com.cmcm.cmgame.report;

/**
 * A report whose data (a query string) the game page supplies; each subclass names its table.
 */
public class PageDataReport {
    private final String table;

    PageDataReport(String table) {
        this.table = table;
    }

    public void report(String data) {
        ReportManager.send(table, data);
    }
}
