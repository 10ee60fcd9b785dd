/*
 * Defines the root guide service. Its address is the base URL with "/guide" appended.
 */
package com.draratro.scalar.webapi.client.api.guide;

import com.draratro.scalar.webapi.client.AbstractRootService;
import com.draratro.scalar.webapi.client.RequestListener;

public class Guide extends AbstractRootService {

    public Guide(String urlBase, RequestListener listener) {
        // String.valueOf turns a null urlBase into "null", giving "null/guide", the same result as
        // string concatenation.
        super(new StringBuilder(String.valueOf(urlBase)).append("/guide").toString(), listener);
    }

    @Override
    protected String getPackageName() {
        return getClass().getPackage().getName();
    }
}
