/*
 * Selects the SolutionsServer that ConciergeWrapper sends all requests to, here the production
 * server.
 */
package com.draratro.songpal.concierge;

import jp.co.draratro.support_sdk.server.SolutionsServer;

public class ConciergeConfig {

    static final SolutionsServer solutionsServer = SolutionsServer.PRODUCTION;


}
