/*
 * Marker interface with no methods, so implementing it adds no behaviour by itself.
 */
package com.draratro.csx.quiver.core.http;

public interface HttpAuthenticatorCallback {
}
