/*
 * Holds fixed ad settings as constants. PlacementId gives integer names for placements 0 through
 * 11, and AD_CONFIG_JSON is a JSON text keyed by those same integers. The JSON has one adCtrl
 * object with two arrays: params pairs each placement_id with a switch flag, and providers gives
 * each placement_id an ordered ad_provider_list. Each list entry has an ad_provider_type number
 * and an ad_provider_placement string. A control_version of 4 sits beside adCtrl at the top level.
 * The interface only declares data and has no methods that read or parse it.
 */
package com.lorvaria.cleaner.ad;

/**
 * 包含广告相关的配置
 */
public interface AdConfig {

    /**
     * 广告推广位
     */
    interface PlacementId {
        /**
         * Placement 0 has switch true and a provider list of four entries, with types in the order
         * 105, 2, 104, 3; it has no type 0 entry. Only the type 2 entry carries ad_provider_width
         * "280" and ad_provider_height "250", and both are stored as strings rather than numbers.
         * Only the type 3 entry carries ad_provider_publisher_id. The JSON writes the number 0
         * itself rather than referring to this constant, so changing the constant means changing
         * placement_id in both the params and providers arrays.
         */
        int placementId0 = 0;
        /**
         * Placement 1 has switch true and the same four-entry list as placement 0 (types 105, 2,
         * 104, 3). The only difference is the placement strings, which end in 1. Placements 0 and
         * 1 are the only two lists that start with type 105 and have no type 0 entry.
         */
        int placementId1 = 1;
        /**
         * Placement 2 has switch true and five entries in the order 0, 105, 2, 104, 3. Compared
         * with placement 1, it only adds a type 0 entry at the front. Like every type 0, 105 and
         * 104 entry in the JSON, that entry has just a placement string, with no size or publisher
         * fields.
         */
        int placementId2 = 2;
        /**
         * Placement 3 has switch true and five entries in the order 0, 105, 2, 3, 104. It is the
         * only list where type 3 comes before type 104; every other list that has both puts 104
         * first. Bear this in mind if the code reading the JSON gives meaning to list position.
         */
        int placementId3 = 3;
        /**
         * placementIdAlt3 has the value 3, the same as placementId3. Both names therefore select
         * the same params entry and the same provider list, and the JSON has no separate entry for
         * this name. A collection keyed by these values would hold one key for the two names.
         */
        int placementIdAlt3 = 3;
        /**
         * Placement 4 has switch true and five entries in the order 0, 2, 105, 104, 3. Here, and
         * in placements 5, 7, 8, 10 and 11, type 2 comes directly after type 0 and before 105. In
         * placements 2 and 3, by contrast, 105 comes before 2.
         */
        int placementId4 = 4;
        /**
         * Placement 5 has switch true and the same five-entry order as placement 4: 0, 2, 105,
         * 104, 3. Its placement strings end in 5, and its type 2 entry carries the same "280" and
         * "250" size strings.
         */
        int placementId5 = 5;
        /**
         * Placement 6 has switch true but only three entries: types 0, 2 and 3, in that order. It
         * has neither a type 105 nor a type 104 entry. Its type 2 entry still carries the "280" by
         * "250" size strings, and its type 3 entry carries the publisher id.
         */
        int placementId6 = 6;
        /**
         * Placement 7 has switch true and five entries ordered 0, 2, 105, 104, 3, matching
         * placements 4 and 5, with placement strings ending in 7.
         */
        int placementId7 = 7;
        /**
         * Placement 8 has switch true and five entries ordered 0, 2, 105, 104, 3, the same layout
         * as placement 7, with placement strings ending in 8.
         */
        int placementId8 = 8;
        /**
         * Placement 9 has switch true and three entries: types 0, 104 and 3. It is the only
         * placement with no type 2 entry, so no entry in its list has ad_provider_width or
         * ad_provider_height. It also has no type 105 entry.
         */
        int placementId9 = 9;
        /**
         * Placement 10 has switch true and five entries ordered 0, 2, 105, 104, 3, with placement
         * strings ending in 10.
         */
        int placementId10 = 10;
        /**
         * Placement 11 is the highest id; it has switch true and five entries ordered 0, 2, 105,
         * 104, 3. Its type 2 entry is indented differently inside the string, which changes only
         * whitespace in the JSON text, not the parsed content.
         */
        int placementId11 = 11;
    }

    /**
     * Lists every placement twice. First, in params, all twelve ids from 0 to 11 have "switch":
     * true. Then, in providers, there is one object per id in ascending order, 54 provider entries
     * in all. Type 2 entries are the only ones with width and height, always the strings "280" and
     * "250" across all eleven of them. Type 3 entries are the only ones with a publisher id, the
     * same string in all twelve lists. Some lines end with ", " and others with ","; JSON ignores
     * that whitespace.
     */
    public static final String AD_CONFIG_JSON = "{\n" +
            "    \"adCtrl\": [\n" +
            "        {\n" +
            "            \"params\": [\n" +
            "                {\n" +
            "                    \"placement_id\": 0, \n" +
            "                    \"switch\": true\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"placement_id\": 1, \n" +
            "                    \"switch\": true\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"placement_id\": 2, \n" +
            "                    \"switch\": true\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"placement_id\": 3, \n" +
            "                    \"switch\": true\n" +
            "                },\n" +
            "                {\n" +
            "                    \"placement_id\": 4,\n" +
            "                    \"switch\": true\n" +
            "                },\n" +
            "                {\n" +
            "                    \"placement_id\": 5,\n" +
            "                    \"switch\": true\n" +
            "                },\n" +
            "                {\n" +
            "                    \"placement_id\": 6,\n" +
            "                    \"switch\": true\n" +
            "                },\n" +
            "                {\n" +
            "                    \"placement_id\": 7,\n" +
            "                    \"switch\": true\n" +
            "                },\n" +
            "                {\n" +
            "                    \"placement_id\": 8,\n" +
            "                    \"switch\": true\n" +
            "                },\n" +
            "                {\n" +
            "                    \"placement_id\": 9,\n" +
            "                    \"switch\": true\n" +
            "                },\n" +
            "                {\n" +
            "                    \"placement_id\": 10,\n" +
            "                    \"switch\": true\n" +
            "                },\n" +
            "                {\n" +
            "                    \"placement_id\": 11,\n" +
            "                    \"switch\": true\n" +
            "                }\n" +
            "            ], \n" +
            "            \"providers\": [\n" +
            "                {\n" +
            "                    \"placement_id\": 0, \n" +
            "                    \"ad_provider_list\": [\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_105_PLACEMENT_ID_0\",\n" +
            "                            \"ad_provider_type\": 105\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_ID_0\", \n" +
            "                            \"ad_provider_width\": \"280\", \n" +
            "                            \"ad_provider_height\": \"250\", \n" +
            "                            \"ad_provider_type\": 2\n" +
            "                        }, \n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_104_PLACEMENT_ID_0\", \n" +
            "                            \"ad_provider_type\": 104\n" +
            "                        }, \n" +
            "                        {\n" +
            "                            \"ad_provider_publisher_id\": \"PROVIDER_3_PUBLISHER_ID\", \n" +
            "                            \"ad_provider_placement\": \"PROVIDER_3_PLACEMENT_ID_0\", \n" +
            "                            \"ad_provider_type\": 3\n" +
            "                        }\n" +
            "                    ]\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"placement_id\": 1, \n" +
            "                    \"ad_provider_list\": [\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_105_PLACEMENT_ID_1\",\n" +
            "                            \"ad_provider_type\": 105\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_ID_1\", \n" +
            "                            \"ad_provider_width\": \"280\", \n" +
            "                            \"ad_provider_height\": \"250\", \n" +
            "                            \"ad_provider_type\": 2\n" +
            "                        }, \n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_104_PLACEMENT_ID_1\", \n" +
            "                            \"ad_provider_type\": 104\n" +
            "                        }, \n" +
            "                        {\n" +
            "                            \"ad_provider_publisher_id\": \"PROVIDER_3_PUBLISHER_ID\", \n" +
            "                            \"ad_provider_placement\": \"PROVIDER_3_PLACEMENT_ID_1\", \n" +
            "                            \"ad_provider_type\": 3\n" +
            "                        }\n" +
            "                    ]\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"placement_id\": 2, \n" +
            "                    \"ad_provider_list\": [\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"FACEBOOK_PLACEMENT_ID_2\", \n" +
            "                            \"ad_provider_type\": 0\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_105_PLACEMENT_ID_2\", \n" +
            "                            \"ad_provider_type\": 105\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_ID_2\", \n" +
            "                            \"ad_provider_width\": \"280\", \n" +
            "                            \"ad_provider_height\": \"250\", \n" +
            "                            \"ad_provider_type\": 2\n" +
            "                        }, \n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_104_PLACEMENT_ID_2\", \n" +
            "                            \"ad_provider_type\": 104\n" +
            "                        }, \n" +
            "                        {\n" +
            "                            \"ad_provider_publisher_id\": \"PROVIDER_3_PUBLISHER_ID\", \n" +
            "                            \"ad_provider_placement\": \"PROVIDER_3_PLACEMENT_ID_2\", \n" +
            "                            \"ad_provider_type\": 3\n" +
            "                        }\n" +
            "                    ]\n" +
            "                }, \n" +
            "                {\n" +
            "                    \"placement_id\": 3, \n" +
            "                    \"ad_provider_list\": [\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"FACEBOOK_PLACEMENT_ID_3\", \n" +
            "                            \"ad_provider_type\": 0\n" +
            "                        }, \n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_105_PLACEMENT_ID_3\", \n" +
            "                            \"ad_provider_type\": 105\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_ID_3\", \n" +
            "                            \"ad_provider_width\": \"280\", \n" +
            "                            \"ad_provider_height\": \"250\", \n" +
            "                            \"ad_provider_type\": 2\n" +
            "                        }, \n" +
            "                        {\n" +
            "                            \"ad_provider_publisher_id\": \"PROVIDER_3_PUBLISHER_ID\", \n" +
            "                            \"ad_provider_placement\": \"PROVIDER_3_PLACEMENT_ID_3\", \n" +
            "                            \"ad_provider_type\": 3\n" +
            "                        }, \n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_104_PLACEMENT_ID_3\", \n" +
            "                            \"ad_provider_type\": 104\n" +
            "                        }\n" +
            "                    ]\n" +
            "                },\n" +
            "                {\n" +
            "                    \"placement_id\": 4,\n" +
            "                    \"ad_provider_list\": [\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"FACEBOOK_PLACEMENT_ID_4\",\n" +
            "                            \"ad_provider_type\": 0\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_ID_4\",\n" +
            "                            \"ad_provider_width\": \"280\",\n" +
            "                            \"ad_provider_height\": \"250\",\n" +
            "                            \"ad_provider_type\": 2\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_105_PLACEMENT_ID_4\",\n" +
            "                            \"ad_provider_type\": 105\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_104_PLACEMENT_ID_4\",\n" +
            "                            \"ad_provider_type\": 104\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_publisher_id\": \"PROVIDER_3_PUBLISHER_ID\",\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_3_PLACEMENT_ID_4\",\n" +
            "                            \"ad_provider_type\": 3\n" +
            "                        }\n" +
            "                    ]\n" +
            "                },\n" +
            "                {\n" +
            "                    \"placement_id\": 5,\n" +
            "                    \"ad_provider_list\": [\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"FACEBOOK_PLACEMENT_ID_5\",\n" +
            "                            \"ad_provider_type\": 0\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_ID_5\",\n" +
            "                            \"ad_provider_width\": \"280\",\n" +
            "                            \"ad_provider_height\": \"250\",\n" +
            "                            \"ad_provider_type\": 2\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_105_PLACEMENT_ID_5\",\n" +
            "                            \"ad_provider_type\": 105\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_104_PLACEMENT_ID_5\",\n" +
            "                            \"ad_provider_type\": 104\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_publisher_id\": \"PROVIDER_3_PUBLISHER_ID\",\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_3_PLACEMENT_ID_5\",\n" +
            "                            \"ad_provider_type\": 3\n" +
            "                        }\n" +
            "                    ]\n" +
            "                },\n" +
            "                {\n" +
            "                    \"placement_id\": 6,\n" +
            "                    \"ad_provider_list\": [\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"FACEBOOK_PLACEMENT_ID_6\",\n" +
            "                            \"ad_provider_type\": 0\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_ID_6\",\n" +
            "                            \"ad_provider_width\": \"280\",\n" +
            "                            \"ad_provider_height\": \"250\",\n" +
            "                            \"ad_provider_type\": 2\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_publisher_id\": \"PROVIDER_3_PUBLISHER_ID\",\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_3_PLACEMENT_ID_6\",\n" +
            "                            \"ad_provider_type\": 3\n" +
            "                        }\n" +
            "                    ]\n" +
            "                },\n" +
            "                {\n" +
            "                    \"placement_id\": 7,\n" +
            "                    \"ad_provider_list\": [\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"FACEBOOK_PLACEMENT_ID_7\",\n" +
            "                            \"ad_provider_type\": 0\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_ID_7\",\n" +
            "                            \"ad_provider_width\": \"280\",\n" +
            "                            \"ad_provider_height\": \"250\",\n" +
            "                            \"ad_provider_type\": 2\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_105_PLACEMENT_ID_7\",\n" +
            "                            \"ad_provider_type\": 105\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_104_PLACEMENT_ID_7\",\n" +
            "                            \"ad_provider_type\": 104\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_publisher_id\": \"PROVIDER_3_PUBLISHER_ID\",\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_3_PLACEMENT_ID_7\",\n" +
            "                            \"ad_provider_type\": 3\n" +
            "                        }\n" +
            "                    ]\n" +
            "                },\n" +
            "                {\n" +
            "                    \"placement_id\": 8,\n" +
            "                    \"ad_provider_list\": [\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"FACEBOOK_PLACEMENT_ID_8\",\n" +
            "                            \"ad_provider_type\": 0\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_ID_8\",\n" +
            "                            \"ad_provider_width\": \"280\",\n" +
            "                            \"ad_provider_height\": \"250\",\n" +
            "                            \"ad_provider_type\": 2\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_105_PLACEMENT_ID_8\",\n" +
            "                            \"ad_provider_type\": 105\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_104_PLACEMENT_ID_8\",\n" +
            "                            \"ad_provider_type\": 104\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_publisher_id\": \"PROVIDER_3_PUBLISHER_ID\",\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_3_PLACEMENT_ID_8\",\n" +
            "                            \"ad_provider_type\": 3\n" +
            "                        }\n" +
            "                    ]\n" +
            "                },\n" +
            "                {\n" +
            "                    \"placement_id\": 9,\n" +
            "                    \"ad_provider_list\": [\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"FACEBOOK_PLACEMENT_ID_9\",\n" +
            "                            \"ad_provider_type\": 0\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_104_PLACEMENT_ID_9\",\n" +
            "                            \"ad_provider_type\": 104\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_publisher_id\": \"PROVIDER_3_PUBLISHER_ID\",\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_3_PLACEMENT_ID_9\",\n" +
            "                            \"ad_provider_type\": 3\n" +
            "                        }\n" +
            "                    ]\n" +
            "                },\n" +
            "                {\n" +
            "                    \"placement_id\": 10,\n" +
            "                    \"ad_provider_list\": [\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"FACEBOOK_PLACEMENT_ID_10\",\n" +
            "                            \"ad_provider_type\": 0\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_ID_10\",\n" +
            "                            \"ad_provider_width\": \"280\",\n" +
            "                            \"ad_provider_height\": \"250\",\n" +
            "                            \"ad_provider_type\": 2\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_105_PLACEMENT_ID_10\",\n" +
            "                            \"ad_provider_type\": 105\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_104_PLACEMENT_ID_10\",\n" +
            "                            \"ad_provider_type\": 104\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_publisher_id\": \"PROVIDER_3_PUBLISHER_ID\",\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_3_PLACEMENT_ID_10\",\n" +
            "                            \"ad_provider_type\": 3\n" +
            "                        }\n" +
            "                    ]\n" +
            "                },\n" +
            "                {\n" +
            "                    \"placement_id\": 11,\n" +
            "                    \"ad_provider_list\": [\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"FACEBOOK_PLACEMENT_ID_11\",\n" +
            "                            \"ad_provider_type\": 0\n" +
            "                        },\n" +
            "                        {\n" +
            "                           \"ad_provider_placement\": \"ca-app-pub-XXXXXXXXXXXXXXXX/ADMOB_UNIT_ID_11\",\n" +
            "                           \"ad_provider_width\": \"280\",\n" +
            "                           \"ad_provider_height\": \"250\",\n" +
            "                           \"ad_provider_type\": 2\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_105_PLACEMENT_ID_11\",\n" +
            "                            \"ad_provider_type\": 105\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_104_PLACEMENT_ID_11\",\n" +
            "                            \"ad_provider_type\": 104\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"ad_provider_publisher_id\": \"PROVIDER_3_PUBLISHER_ID\",\n" +
            "                            \"ad_provider_placement\": \"PROVIDER_3_PLACEMENT_ID_11\",\n" +
            "                            \"ad_provider_type\": 3\n" +
            "                        }\n" +
            "                    ]\n" +
            "                }\n" +
            "\n" +
            "            ]\n" +
            "        }\n" +
            "    ], \n" +
            "    \"control_version\": 4\n" +
            "}";
}
