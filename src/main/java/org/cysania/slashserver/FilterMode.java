/*
 * Chooses how a command applies its filter server list.
 */
package org.cysania.slashserver;

public enum FilterMode {
    BLACKLIST,
    WHITELIST,
    NONE
}
