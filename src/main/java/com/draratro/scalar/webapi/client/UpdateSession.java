/*
 * Marker interface with no members.
 */
package com.draratro.scalar.webapi.client;

public abstract interface UpdateSession
{
}
