package com.fenneLin.config;

/** Another name of com.fenneLin.app.AppConfig: its fields are the same static fields. */
public class AppConfig extends com.fenneLin.app.AppConfig {
}
