/*
 * String identifiers for the config, push and main-module services.
 */
package com.lorvaria.cleaner.net;

public interface ServiceNames
{
	String CONFIG_SERVICE = "configcontrol_common_service";

	String PUSH_SERVICE = "push_service";

	String MAIN_MODULE = "cleaner-main";
}
