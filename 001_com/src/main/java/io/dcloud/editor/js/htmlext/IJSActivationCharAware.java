/*
 * Receives the character that triggered assist and whether it was triggered automatically.
 */
package io.dcloud.editor.js.htmlext;

public interface IJSActivationCharAware {
    void setActivationChar(char activationChar);

    void setAutoActivated(boolean autoActivated);
}
