/*
 * Adds no fields, reusing everything from GotoDefinitionRequest under a separate type.
 */
package com.prirovio.language;

public class OpenHelpRequest extends GotoDefinitionRequest {
}
