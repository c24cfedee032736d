package com.lorvaria.stub;

/** Stand-in routes for the cleaner service (tool-cleaner-service/api/...: abTest, tabAuditStatus, index, my/info, login, update check, ...). */
public class CleanerApi {
    static void register(StubServer server) {
    }
}
