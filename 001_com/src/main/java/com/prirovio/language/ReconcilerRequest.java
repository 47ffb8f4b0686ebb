/*
 * Carries a document's full text beside the inherited request fields.
 */
package com.prirovio.language;

public class ReconcilerRequest extends RemoteRequest{
    public String contents;
}
