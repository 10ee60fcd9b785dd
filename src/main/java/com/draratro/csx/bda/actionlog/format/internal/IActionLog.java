package com.draratro.csx.bda.actionlog.format.internal;

import java.util.List;
import java.util.Map;

/**
 * An action log part that collects validation errors by key.
 */
public interface IActionLog {
    Map<String, List<ValidateErrorInfo>> getValidateErrors();
}
