package com.lorvaria.stub;

/** Stand-in routes for the scene SDK's back end (sign-in page, news, video news, withdraw). */
public class SceneApi {
    static void register(StubServer server) {
    }
}
