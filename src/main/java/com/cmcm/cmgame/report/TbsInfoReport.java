/*
 * Fixes the table to "tbs_info"; report(data) queues the data unchanged.
 */
package com.cmcm.cmgame.report;

/**
 * Page-supplied report to the table "tbs_info".
 */
public class TbsInfoReport extends PageDataReport {
    public TbsInfoReport() {
        super("tbs_info");
    }
}
