package com.draratro.csx.bda.remoteconfig;

/**
 * Represents parsed configuration data.
 */
public interface ParsedConfig {
}
