package com.lorvaria.stub;

/** Stand-in routes for the game SDK's game list and reports. */
public class GameApi {
    static void register(StubServer server) {
    }
}
