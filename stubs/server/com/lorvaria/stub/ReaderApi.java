package com.lorvaria.stub;

/** Stand-in routes for the reader SDK's score-task API. */
public class ReaderApi {
    static void register(StubServer server) {
    }
}
