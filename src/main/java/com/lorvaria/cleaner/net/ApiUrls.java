/*
 * Shared endpoint constants: three base URLs, a default type of 1, and a test file path under
 * PathConstants.TEST_FILE_PATH.
 */
package com.lorvaria.cleaner.net;

import com.lorvaria.cleaner.constants.PathConstants;

import java.io.File;

public interface ApiUrls
{
	String TOOL_BASE_URL = "http://tool.service.example/";

	String MAIN_BASE_URL = "http://main.example/";

	String TEST_BASE_URL = "http://test.service.example/";

	int DEFAULT_TYPE = 1;

	String TEST_FILE_PATH = PathConstants.TEST_FILE_PATH + File.separator + "test.txt";
}
